/*
 * Message result callback; the sent message is answered as a map, with its content converted
 * according to its type.
 */
package cyvavia.me.rongcloud;

import io.flutter.plugin.common.MethodChannel;
import io.rong.imlib.model.Message;

class SendMessageCallback extends FlutterResultCallback<Message> {
    SendMessageCallback(RongCloudPlugin plugin, MethodChannel.Result result) {
        super(plugin, result);
    }
}
