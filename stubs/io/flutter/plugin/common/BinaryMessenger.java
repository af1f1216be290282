// Stands in for the Flutter engine's BinaryMessenger: it keeps the handler that each channel sets,
// by the channel's name, so the host reaches them there.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, Object> handlers = new HashMap<>();

    void setHandler(String channel, Object handler) {
        handlers.put(channel, handler);
    }

    /**
     * Flutter's BinaryMessenger is an interface without this getter.
     */
    public Object getHandler(String channel) {
        return handlers.get(channel);
    }
}
