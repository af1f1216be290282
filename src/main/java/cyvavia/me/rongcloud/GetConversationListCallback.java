/*
 * List-of-conversations callback: each conversation becomes a map, so Dart gets a list of maps,
 * which is empty when the client returns an empty list.
 */
package cyvavia.me.rongcloud;

import io.flutter.plugin.common.MethodChannel;
import io.rong.imlib.model.Conversation;

import java.util.List;

class GetConversationListCallback extends FlutterResultCallback<List<Conversation>> {
    GetConversationListCallback(RongCloudPlugin plugin, MethodChannel.Result result) {
        super(plugin, result);
    }
}
