/*
 * String result callback; the string reaches Dart unchanged, as in the test where connect answers
 * with alice.
 */
package cyvavia.me.rongcloud;

import io.flutter.plugin.common.MethodChannel;

class ConnectCallback extends FlutterResultCallback<String> {
    ConnectCallback(RongCloudPlugin plugin, MethodChannel.Result result) {
        super(plugin, result);
    }
}
