/*
 * Runs as a JUnit test under Robolectric. main launches it through JUnitCore, and run registers
 * the plug-in with a fake registrar, then feeds standard-input lines to call, advancing the main
 * looper one second after each. RongCloudPluginTest reuses the same instance methods with print
 * off, reading answers from Reply and events from the events list. After each call, permission
 * requests are answered by reading the shadow activity's last request and notifying every listener
 * the plug-in added.
 */
package cyvavia.me.rongcloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Does Flutter's part: registers the plug-in over an activity, listens on rongcloud.message and
 * hands the plug-in one call a line from standard input (`method JSON`), printing the answers
 * and events. It also plays the device: a second passes after each call, permission requests are
 * allowed, and every media file plays for one second.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /**
     * Holds the handlers the plug-in sets, looked up by channel name: rongcloud for calls and
     * rongcloud.message for events.
     */
    final BinaryMessenger messenger = new BinaryMessenger();
    /**
     * Listeners the plug-in adds through the registrar; allowPermissions notifies every one of
     * them.
     */
    final List<PluginRegistry.RequestPermissionsResultListener> permissionListeners = new ArrayList<>();
    /**
     * Every event the plug-in emits, in arrival order; the tests search it from the end to find
     * the latest event of a given name.
     */
    final List<Map> events = new ArrayList<>();
    ActivityController<Activity> controller;
    Activity activity;
    boolean print;
    /**
     * The request answered last, so the same request object is never answered twice across calls.
     */
    private ShadowActivity.PermissionsRequest answeredRequest;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ExampleHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status is 0 only when every test passed, so a calling script can check it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws IOException {
        print = true;
        register();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            // Splits at the first run of whitespace, so `connect {"token":"alice"}` gives the
            // method connect and a map argument, while a line with no second part calls with null.
            String[] parts = line.trim().split("\\s+", 2);
            // A blank line leaves an empty first part and is skipped.
            if (parts[0].isEmpty()) continue;
            try {
                call(parts[0], parts.length > 1 ? fromJson(new JSONTokener(parts[1]).nextValue()) : null);
            } catch (JSONException e) {
                // A parse failure is printed and the loop goes on without calling the plug-in.
                System.out.println(parts[0] + " -> bad JSON: " + e.getMessage());
            }
            // Advancing the looper lets posted replies, timer ticks and playback completion run,
            // one second at a time.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    /**
     * Registers the plug-in as Flutter does and listens on its event channel.
     */
    void register() {
        // setup drives the activity through to resumed, so the plug-in registers over a live
        // activity.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        // Every data source reports a 1000 ms duration and no preparation delay, so any playback
        // completes after one second of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        RongCloudPlugin.registerWith(new PluginRegistry.Registrar() {
            @Override
            public Activity activity() {
                return activity;
            }

            @Override
            public BinaryMessenger messenger() {
                return messenger;
            }

            @Override
            public void addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener) {
                permissionListeners.add(listener);
            }
        });
        ((EventChannel.StreamHandler) messenger.getHandler("rongcloud.message")).onListen(null, event -> {
            events.add((Map) event);
            if (print) System.out.println("event " + event);
        });
    }

    /**
     * Hands one call to the plug-in, and answers the permission request that it makes.
     */
    Reply call(String method, Object arguments) {
        Reply reply = new Reply(method);
        try {
            ((MethodChannel.MethodCallHandler) messenger.getHandler("rongcloud")).onMethodCall(new MethodCall(method, arguments), reply);
        } catch (RuntimeException e) {
            // As Flutter's channel does, an exception comes back as an error answer.
            reply.error("error", e.toString(), null);
        }
        // Checked after every call, since any call may have asked for a permission along the way.
        allowPermissions();
        return reply;
    }

    /**
     * Answers a new permission request as a user tapping Allow.
     */
    private void allowPermissions() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Nothing to do when no request has been made yet or when the latest request is the one
        // already answered.
        if (request == null || request == answeredRequest) return;
        answeredRequest = request;
        // Granting on the shadow application makes later permission checks pass too, not just the
        // listener callback.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, and PackageManager.PERMISSION_GRANTED is 0, so every entry
        // reads as granted.
        int[] granted = new int[request.requestedPermissions.length];
        for (PluginRegistry.RequestPermissionsResultListener listener : permissionListeners) {
            listener.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
    }

    /**
     * Turns org.json values into the plain maps, lists and scalars a method channel would deliver,
     * recursing into objects and arrays.
     */
    private static Object fromJson(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) json).get(key)));
            }
            return map;
        } else if (json instanceof JSONArray) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(fromJson(((JSONArray) json).get(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes Java null; strings, Booleans and numbers stay as org.json parsed
        // them, so 1 arrives as an Integer.
        return json == JSONObject.NULL ? null : json;
    }

    /**
     * One call's answer, printed when it comes.
     */
    class Reply implements MethodChannel.Result {
        final String method;
        /**
         * Set only by success; it stays null after an error or notImplemented.
         */
        Object value;
        String error;
        /**
         * True once any answer has arrived; the tests use it to tell a pending call, such as
         * startPlayVoice before playback ends, from an answered one.
         */
        boolean answered;

        Reply(String method) {
            this.method = method;
        }

        @Override
        public void success(Object result) {
            value = result;
            show(String.valueOf(result));
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            error = errorCode + ": " + errorMessage;
            show("error " + error);
        }

        @Override
        public void notImplemented() {
            error = "not implemented";
            show(error);
        }

        private void show(String answer) {
            answered = true;
            if (print) System.out.println(method + " -> " + answer);
        }
    }
}
