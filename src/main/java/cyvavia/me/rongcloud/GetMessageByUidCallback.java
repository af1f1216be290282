/*
 * Message result callback; the found message reaches Dart as the map built by
 * MessageMapper.toMap(Message).
 */
package cyvavia.me.rongcloud;

import io.flutter.plugin.common.MethodChannel;
import io.rong.imlib.model.Message;

class GetMessageByUidCallback extends FlutterResultCallback<Message> {
    GetMessageByUidCallback(RongCloudPlugin plugin, MethodChannel.Result result) {
        super(plugin, result);
    }
}
