/*
 * Every answer passes through answer, which first records the result in a process-wide set and
 * then runs the reply directly on the main thread or posts it to the main looper. Because the
 * result is recorded before the reply runs, a second answer that arrives while the first is still
 * queued is already refused. clear empties the set for all callers at once.
 */
package cyvavia.me.rongcloud;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Answers Flutter results on the main thread, each at most once.
 */
class FlutterResults {
    /**
     * Results already answered. Weak keys let an entry vanish once the result is no longer
     * referenced, and the synchronized wrapper lets SDK threads add entries concurrently.
     */
    private static final Set<MethodChannel.Result> answered =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<MethodChannel.Result, Boolean>()));

    /**
     * The value should already be channel-ready; callers such as FlutterResultCallback convert it
     * first.
     */
    static void success(final MethodChannel.Result result, final Object value) {
        answer(result, new Runnable() {
            @Override
            public void run() {
                result.success(value);
            }
        });
    }

    static void error(final MethodChannel.Result result, final String code, final String message, Object details) {
        // A channel carries only plain values, so the details go on as text.
        final String text = details == null ? null : details.toString();
        answer(result, new Runnable() {
            @Override
            public void run() {
                result.error(code, message, text);
            }
        });
    }

    /**
     * Forgets the results answered so far.
     */
    static void clear() {
        // The set is static, so this forgets answers made for every plug-in instance, not just
        // one.
        answered.clear();
    }

    private static void answer(MethodChannel.Result result, Runnable reply) {
        // A null result is skipped before it is recorded, so null never enters the set.
        if (result == null) return;
        // SDK callbacks may fire more than once; only the first answer goes on.
        if (!answered.add(result)) {
            Log.w(RongCloudPlugin.logTag, "result already answered, dropping a second answer");
            return;
        }
        // Flutter expects channel replies on the platform's main thread, while SDK callbacks may
        // arrive on other threads, so those replies are posted instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            reply.run();
        } else {
            new Handler(Looper.getMainLooper()).post(reply);
        }
    }
}
