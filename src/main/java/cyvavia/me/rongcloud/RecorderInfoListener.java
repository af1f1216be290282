package cyvavia.me.rongcloud;

import android.media.MediaRecorder;
import android.util.Log;

/**
 * Logs what the recorder reports.
 */
class RecorderInfoListener implements MediaRecorder.OnInfoListener {
    private final RongCloudPlugin plugin;

    RecorderInfoListener(RongCloudPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onInfo(MediaRecorder recorder, int what, int extra) {
        Log.d(RongCloudPlugin.logTag, "recorder info what=" + what + " extra=" + extra);
    }
}
