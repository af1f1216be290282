/*
 * Each run increments plugin.timerTicks, emits EVENT_RECORD_TIMER with the new count and posts
 * itself again, so it repeats for as long as it stays posted.
 */
package cyvavia.me.rongcloud;

/**
 * The recording timer: each tick counts and reports itself, then posts the next one.
 */
class RecordTimerTask implements Runnable {
    private final RongCloudPlugin plugin;

    RecordTimerTask(RongCloudPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        plugin.timerTicks++;
        plugin.sendEvent("EVENT_RECORD_TIMER", plugin.timerTicks);
        plugin.handler.postDelayed(this, plugin.timerIntervalMs);
    }
}
