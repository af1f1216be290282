/*
 * Integer-typed FlutterResultCallback; Dart receives the count as a plain number, such as 1 in the
 * unread test.
 */
package cyvavia.me.rongcloud;

import io.flutter.plugin.common.MethodChannel;

class UnreadCountCallback extends FlutterResultCallback<Integer> {
    UnreadCountCallback(RongCloudPlugin plugin, MethodChannel.Result result) {
        super(plugin, result);
    }
}
