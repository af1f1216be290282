// Stands in for the IM client library's PushConfig: which push vendors are enabled, with their ids.
package io.rong.push.pushconfig;

import java.util.ArrayList;
import java.util.List;

public class PushConfig {
    /** One line per enabled vendor, with its ids. */
    public final List<String> enabledVendors = new ArrayList<>();

    public static class Builder {
        private final PushConfig config = new PushConfig();

        private Builder enable(boolean on, String vendor) {
            if (on) config.enabledVendors.add(vendor);
            return this;
        }

        public Builder enableMiPush(String appId, String appKey) {
            return enable(appId != null && appKey != null, "MiPush appId=" + appId + " appKey=" + appKey);
        }

        public Builder enableHWPush(boolean enable) {
            return enable(enable, "HWPush");
        }

        public Builder enableOppoPush(String appKey, String appSecret) {
            return enable(appKey != null && appSecret != null, "OppoPush appKey=" + appKey + " appSecret=" + appSecret);
        }

        public Builder enableVivoPush(boolean enable) {
            return enable(enable, "VivoPush");
        }

        public Builder enableMeiZuPush(String appId, String appKey) {
            return enable(appId != null && appKey != null, "MeiZuPush appId=" + appId + " appKey=" + appKey);
        }

        public Builder enableFCM(boolean enable) {
            return enable(enable, "FCM");
        }

        public PushConfig build() {
            return config;
        }
    }
}
