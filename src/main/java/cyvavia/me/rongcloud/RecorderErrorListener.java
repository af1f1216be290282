/*
 * On any recorder error, logs the what and extra codes, then cancels through
 * handleCancelRecordVoice with a null call and result, as no Dart call is being answered here.
 */
package cyvavia.me.rongcloud;

import android.media.MediaRecorder;
import android.util.Log;

/**
 * Cancels the recording when the recorder fails.
 */
class RecorderErrorListener implements MediaRecorder.OnErrorListener {
    private final RongCloudPlugin plugin;

    RecorderErrorListener(RongCloudPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onError(MediaRecorder recorder, int what, int extra) {
        Log.e(RongCloudPlugin.logTag, "recorder error what=" + what + " extra=" + extra);
        plugin.handleCancelRecordVoice(null, null);
    }
}
