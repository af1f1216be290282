/*
 * Wraps one named event as a map of eventName and eventData and hands it to the plug-in's event
 * sink when run, so an event can be queued from any thread and delivered on the one that runs the
 * task. If no sink is attached at that moment, the event is logged and dropped rather than kept
 * for later.
 */
package cyvavia.me.rongcloud;

import android.util.Log;

import java.util.HashMap;

/**
 * Hands one event to the plug-in's event sink, on the thread that runs it.
 */
class EventDispatchTask implements Runnable {
    private final RongCloudPlugin plugin;
    private final String eventName;
    private final Object eventData;

    EventDispatchTask(RongCloudPlugin plugin, String eventName, Object eventData) {
        this.plugin = plugin;
        this.eventName = eventName;
        this.eventData = eventData;
    }

    @Override
    public void run() {
        // The sink is read when the task runs, not when it is built, so its state at that moment
        // decides whether the event goes out.
        if (plugin.eventSink == null) {
            Log.d(RongCloudPlugin.logTag, "no listener, dropping event " + eventName);
            return;
        }
        // These two keys are what the test host reads back from each event, eventName and
        // eventData.
        HashMap event = new HashMap();
        event.put("eventName", eventName);
        event.put("eventData", eventData);
        plugin.eventSink.success(event);
    }
}
