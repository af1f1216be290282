/*
 * Enum-typed callback: the new notification status is answered as its lower-case enum name, for
 * example notify or do_not_disturb.
 */
package cyvavia.me.rongcloud;

import io.flutter.plugin.common.MethodChannel;
import io.rong.imlib.model.Conversation;

class SetNotificationStatusCallback extends FlutterResultCallback<Conversation.ConversationNotificationStatus> {
    SetNotificationStatusCallback(RongCloudPlugin plugin, MethodChannel.Result result) {
        super(plugin, result);
    }
}
