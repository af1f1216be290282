/*
 * Answers no Flutter result: both outcomes become an onMessageSent event map carrying the
 * messageId, with success true, or with success false plus the error code's numeric value. The
 * test matches this event to the message by the messageId in sendMessage's answer.
 */
package cyvavia.me.rongcloud;

import io.rong.imlib.RongIMClient;

import java.util.HashMap;

/**
 * Tells Dart the outcome of sendMessage through the event onMessageSent.
 */
class SendMessageSentCallback extends RongIMClient.SendMessageCallback {
    private final RongCloudPlugin plugin;

    SendMessageSentCallback(RongCloudPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onSuccess(Integer messageId) {
        HashMap event = new HashMap();
        event.put("messageId", messageId);
        event.put("success", true);
        plugin.sendEvent("onMessageSent", event);
    }

    @Override
    public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
        HashMap event = new HashMap();
        event.put("messageId", messageId);
        event.put("success", false);
        // Only the numeric value is sent here, whereas FlutterResultCallback also sends the code's
        // name.
        event.put("errorCode", errorCode.getValue());
        plugin.sendEvent("onMessageSent", event);
    }
}
