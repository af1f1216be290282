/*
 * Registered on the application, it sees every activity's lifecycle but acts only when the
 * plug-in's own activity is destroyed; all other callbacks are empty. Both cleanup calls get null
 * for the call and the result, as there is no Dart call to answer. In the tests, a startPlayVoice
 * still pending at destruction is then answered with a cancel error.
 */
package cyvavia.me.rongcloud;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Releases the player and the recorder when the plug-in's own activity is destroyed, then
 * unregisters itself, as a recreated activity registers a new plug-in.
 */
class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private final RongCloudPlugin plugin;

    LifecycleCallbacks(RongCloudPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Compared by reference, so the destruction of any other activity, even one of the same
        // class, is ignored.
        if (activity == plugin.activity) {
            plugin.stopPlayback(null, null);
            plugin.handleCancelRecordVoice(null, null);
            // Unregistering after the cleanup keeps this stale plug-in from reacting to the
            // destruction of later activities.
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
