/*
 * Fixes FlutterResultCallback to Boolean, and toFlutter passes a Boolean through as it is, so Dart
 * receives true or false.
 */
package cyvavia.me.rongcloud;

import io.flutter.plugin.common.MethodChannel;

class ClearTextMessageDraftCallback extends FlutterResultCallback<Boolean> {
    ClearTextMessageDraftCallback(RongCloudPlugin plugin, MethodChannel.Result result) {
        super(plugin, result);
    }
}
