/*
 * Forwards the media player's completion to plugin.onPlayerCompleted with the player that
 * finished, keeping no state of its own.
 */
package cyvavia.me.rongcloud;

import android.media.MediaPlayer;

/**
 * Hands a finished player back to the plug-in.
 */
class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    private final RongCloudPlugin plugin;

    PlayerCompletionListener(RongCloudPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        plugin.onPlayerCompleted(player);
    }
}
