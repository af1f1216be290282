/*
 * Message result callback; toFlutter maps the sent message, whose image content carries its uri as
 * a string.
 */
package cyvavia.me.rongcloud;

import io.flutter.plugin.common.MethodChannel;
import io.rong.imlib.model.Message;

class SendImageMessageCallback extends FlutterResultCallback<Message> {
    SendImageMessageCallback(RongCloudPlugin plugin, MethodChannel.Result result) {
        super(plugin, result);
    }
}
