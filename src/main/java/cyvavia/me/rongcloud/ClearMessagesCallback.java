/*
 * Boolean result callback: success sends the Boolean unchanged, and failure sends the error code's
 * value and name.
 */
package cyvavia.me.rongcloud;

import io.flutter.plugin.common.MethodChannel;

class ClearMessagesCallback extends FlutterResultCallback<Boolean> {
    ClearMessagesCallback(RongCloudPlugin plugin, MethodChannel.Result result) {
        super(plugin, result);
    }
}
