/*
 * Every outcome goes through FlutterResults, so the reply lands on the main thread and a second
 * callback for the same result is dropped. Subclasses mostly just fix T. GetMessageCallback
 * overrides onSuccess and uses the stored plugin and result to chain a further client call that
 * answers the same result.
 */
package cyvavia.me.rongcloud;

import io.flutter.plugin.common.MethodChannel;
import io.rong.imlib.RongIMClient;

/**
 * Answers a Flutter result with what the IM client gives: the value, as a channel carries it, or
 * the error code's value and name.
 */
class FlutterResultCallback<T> extends RongIMClient.ResultCallback<T> {
    final RongCloudPlugin plugin;
    final MethodChannel.Result result;

    FlutterResultCallback(RongCloudPlugin plugin, MethodChannel.Result result) {
        this.plugin = plugin;
        this.result = result;
    }

    @Override
    public void onSuccess(T value) {
        // The value is converted before answering, e.g. a Message becomes a map and an enum
        // becomes its lower-case name.
        FlutterResults.success(result, MessageMapper.toFlutter(value));
    }

    @Override
    public void onError(RongIMClient.ErrorCode errorCode) {
        // The code is sent as decimal text, so a value of 5 arrives as "5", and the enum name
        // arrives as the message.
        FlutterResults.error(result, String.valueOf(errorCode.getValue()), errorCode.name(), null);
    }
}
