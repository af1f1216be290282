/*
 * Answers with the notification status enum as its lower-case name, such as do_not_disturb in the
 * tests, through toFlutter's enum branch.
 */
package cyvavia.me.rongcloud;

import io.flutter.plugin.common.MethodChannel;
import io.rong.imlib.model.Conversation;

class GetNotificationStatusCallback extends FlutterResultCallback<Conversation.ConversationNotificationStatus> {
    GetNotificationStatusCallback(RongCloudPlugin plugin, MethodChannel.Result result) {
        super(plugin, result);
    }
}
