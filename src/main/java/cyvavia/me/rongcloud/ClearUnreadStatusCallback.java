/*
 * A Boolean-typed FlutterResultCallback with no overrides; answering once, on the main thread, is
 * inherited.
 */
package cyvavia.me.rongcloud;

import io.flutter.plugin.common.MethodChannel;

class ClearUnreadStatusCallback extends FlutterResultCallback<Boolean> {
    ClearUnreadStatusCallback(RongCloudPlugin plugin, MethodChannel.Result result) {
        super(plugin, result);
    }
}
