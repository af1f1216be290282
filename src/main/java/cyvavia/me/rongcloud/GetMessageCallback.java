/*
 * onError stays inherited, so a failed lookup is answered with its error code and recallMessage is
 * never reached. On success, the same result passes to the inner callback, which answers it once
 * with the notification's map or with the recall's error.
 */
package cyvavia.me.rongcloud;

import io.flutter.plugin.common.MethodChannel;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.RecallNotificationMessage;

/**
 * The recall's first step: recalls the loaded message and answers the call with the recall
 * notification.
 */
class GetMessageCallback extends FlutterResultCallback<Message> {
    GetMessageCallback(RongCloudPlugin plugin, MethodChannel.Result result) {
        super(plugin, result);
    }

    @Override
    public void onSuccess(Message message) {
        RongIMClient.getInstance().recallMessage(message, "",
                new FlutterResultCallback<RecallNotificationMessage>(plugin, result));
    }
}
