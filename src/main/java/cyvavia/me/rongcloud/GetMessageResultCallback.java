/*
 * Message-typed callback with inherited behaviour: a message becomes a map, and an error becomes
 * its code's value and name.
 */
package cyvavia.me.rongcloud;

import io.flutter.plugin.common.MethodChannel;
import io.rong.imlib.model.Message;

class GetMessageResultCallback extends FlutterResultCallback<Message> {
    GetMessageResultCallback(RongCloudPlugin plugin, MethodChannel.Result result) {
        super(plugin, result);
    }
}
