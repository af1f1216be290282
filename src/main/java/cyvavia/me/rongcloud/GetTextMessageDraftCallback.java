/*
 * String result callback; a null draft passes through toFlutter as null, which the drafts test
 * expects.
 */
package cyvavia.me.rongcloud;

import io.flutter.plugin.common.MethodChannel;

class GetTextMessageDraftCallback extends FlutterResultCallback<String> {
    GetTextMessageDraftCallback(RongCloudPlugin plugin, MethodChannel.Result result) {
        super(plugin, result);
    }
}
