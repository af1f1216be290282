/*
 * Message result callback; the inserted message is answered as its map, which the test compares
 * with the conversation's latestMessage.
 */
package cyvavia.me.rongcloud;

import io.flutter.plugin.common.MethodChannel;
import io.rong.imlib.model.Message;

class InsertMessageCallback extends FlutterResultCallback<Message> {
    InsertMessageCallback(RongCloudPlugin plugin, MethodChannel.Result result) {
        super(plugin, result);
    }
}
