/*
 * Boolean result callback with no overrides; the plain Boolean passes straight through toFlutter.
 */
package cyvavia.me.rongcloud;

import io.flutter.plugin.common.MethodChannel;

class SaveTextDraftCallback extends FlutterResultCallback<Boolean> {
    SaveTextDraftCallback(RongCloudPlugin plugin, MethodChannel.Result result) {
        super(plugin, result);
    }
}
