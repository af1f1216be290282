/*
 * Integer result callback; the count passes through toFlutter unchanged as a number.
 */
package cyvavia.me.rongcloud;

import io.flutter.plugin.common.MethodChannel;

class TotalUnreadCountCallback extends FlutterResultCallback<Integer> {
    TotalUnreadCountCallback(RongCloudPlugin plugin, MethodChannel.Result result) {
        super(plugin, result);
    }
}
