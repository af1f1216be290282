// Stands in for the IM client library's RongPushClient: no vendor push service runs here, so the config is
// only kept and logged; local notifications are real Android notifications.
package io.rong.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;
import io.rong.push.notification.PushNotificationMessage;
import io.rong.push.pushconfig.PushConfig;

public class RongPushClient {
    private static final String CHANNEL_ID = "rongcloud";
    private static PushConfig pushConfig;

    /**
     * Only PRIVATE is defined in this stub, while the library's enum also lists group, chatroom
     * and other conversation types.
     */
    public enum ConversationType { PRIVATE }

    public static void setPushConfig(PushConfig config) {
        pushConfig = config;
        for (String vendor : config.enabledVendors) {
            Log.i("RongCloudStub", "push enabled: " + vendor);
        }
    }

    /** Posts a notification with the push title and content under the given id. */
    public static void sendNotification(Context context, PushNotificationMessage message, int notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "RongCloud", NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify(notificationId, new Notification.Builder(context, CHANNEL_ID)
                .setContentTitle(message.getPushTitle())
                .setContentText(message.getPushContent())
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .build());
    }
}
