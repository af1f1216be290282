/*
 * Only logs the recorder's info codes and never acts on them, so information such as a reached
 * size or duration limit changes nothing here.
 */
package cyvavia.me.rongcloud;

import android.media.MediaRecorder;
import android.util.Log;

/**
 * Logs what the recorder reports.
 */
class RecorderInfoListener implements MediaRecorder.OnInfoListener {
    // The plug-in hands itself in, as to its other listeners; logging needs nothing of it.
    RecorderInfoListener(RongCloudPlugin plugin) {
    }

    @Override
    public void onInfo(MediaRecorder recorder, int what, int extra) {
        Log.d(RongCloudPlugin.logTag, "recorder info what=" + what + " extra=" + extra);
    }
}
