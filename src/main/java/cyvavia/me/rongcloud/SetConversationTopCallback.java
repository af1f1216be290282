/*
 * Boolean-typed result callback; main-thread delivery and single answering both come from
 * FlutterResultCallback.
 */
package cyvavia.me.rongcloud;

import io.flutter.plugin.common.MethodChannel;

class SetConversationTopCallback extends FlutterResultCallback<Boolean> {
    SetConversationTopCallback(RongCloudPlugin plugin, MethodChannel.Result result) {
        super(plugin, result);
    }
}
