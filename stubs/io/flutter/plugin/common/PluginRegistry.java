// Stands in for the Flutter engine's PluginRegistry: what a plug-in gets when it is registered.
package io.flutter.plugin.common;

import android.app.Activity;

public interface PluginRegistry {
    interface Registrar {
        Activity activity();

        BinaryMessenger messenger();

        void addRequestPermissionsResultListener(RequestPermissionsResultListener listener);
    }

    interface RequestPermissionsResultListener {
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
