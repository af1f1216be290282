/*
 * Boolean-typed FlutterResultCallback; the result is answered once, with true, false or an error.
 */
package cyvavia.me.rongcloud;

import io.flutter.plugin.common.MethodChannel;

class RemoveConversationCallback extends FlutterResultCallback<Boolean> {
    RemoveConversationCallback(RongCloudPlugin plugin, MethodChannel.Result result) {
        super(plugin, result);
    }
}
