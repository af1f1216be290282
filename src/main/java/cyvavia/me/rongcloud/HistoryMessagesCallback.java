/*
 * List-of-messages callback; toFlutter maps each message, so Dart receives a list of message maps
 * in the client's order.
 */
package cyvavia.me.rongcloud;

import io.flutter.plugin.common.MethodChannel;
import io.rong.imlib.model.Message;

import java.util.List;

class HistoryMessagesCallback extends FlutterResultCallback<List<Message>> {
    HistoryMessagesCallback(RongCloudPlugin plugin, MethodChannel.Result result) {
        super(plugin, result);
    }
}
