/*
 * Boolean result callback that inherits everything; an error is answered with the code's numeric
 * value as text and the code's name.
 */
package cyvavia.me.rongcloud;

import io.flutter.plugin.common.MethodChannel;

class DeleteMessagesCallback extends FlutterResultCallback<Boolean> {
    DeleteMessagesCallback(RongCloudPlugin plugin, MethodChannel.Result result) {
        super(plugin, result);
    }
}
