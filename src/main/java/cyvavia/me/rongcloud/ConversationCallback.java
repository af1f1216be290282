/*
 * Conversation result callback; the value reaches Dart as the map from MessageMapper.toMap, with
 * latestMessage included when present.
 */
package cyvavia.me.rongcloud;

import io.flutter.plugin.common.MethodChannel;
import io.rong.imlib.model.Conversation;

class ConversationCallback extends FlutterResultCallback<Conversation> {
    ConversationCallback(RongCloudPlugin plugin, MethodChannel.Result result) {
        super(plugin, result);
    }
}
