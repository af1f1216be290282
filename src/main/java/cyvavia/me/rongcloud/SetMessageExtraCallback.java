/*
 * Boolean result callback; both the value and any error go to Dart through FlutterResults.
 */
package cyvavia.me.rongcloud;

import io.flutter.plugin.common.MethodChannel;

class SetMessageExtraCallback extends FlutterResultCallback<Boolean> {
    SetMessageExtraCallback(RongCloudPlugin plugin, MethodChannel.Result result) {
        super(plugin, result);
    }
}
