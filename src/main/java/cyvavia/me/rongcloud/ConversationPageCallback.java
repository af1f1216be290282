/*
 * Typed for a list of conversations, which toFlutter converts item by item into a list of maps,
 * keeping the client's order.
 */
package cyvavia.me.rongcloud;

import io.flutter.plugin.common.MethodChannel;
import io.rong.imlib.model.Conversation;

import java.util.List;

class ConversationPageCallback extends FlutterResultCallback<List<Conversation>> {
    ConversationPageCallback(RongCloudPlugin plugin, MethodChannel.Result result) {
        super(plugin, result);
    }
}
