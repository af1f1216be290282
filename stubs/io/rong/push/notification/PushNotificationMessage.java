// Stands in for the IM client library's PushNotificationMessage; plain data for the in-memory replacement.
package io.rong.push.notification;

import io.rong.push.RongPushClient;

public class PushNotificationMessage {
    public enum PushSourceType { LOCAL_MESSAGE }

    private RongPushClient.ConversationType conversationType;
    private String pushTitle;
    private String pushContent;
    private String objectName;
    private String targetId;
    private String targetUserName;
    private long receivedTime;
    private PushSourceType sourceType;

    public void setConversationType(RongPushClient.ConversationType type) { this.conversationType = type; }
    public void setPushTitle(String pushTitle) { this.pushTitle = pushTitle; }
    public void setPushContent(String pushContent) { this.pushContent = pushContent; }
    public void setObjectName(String objectName) { this.objectName = objectName; }
    public void setTargetId(String targetId) { this.targetId = targetId; }
    public void setTargetUserName(String targetUserName) { this.targetUserName = targetUserName; }
    public void setReceivedTime(long receivedTime) { this.receivedTime = receivedTime; }
    public void setSourceType(PushSourceType sourceType) { this.sourceType = sourceType; }

    /**
     * Only title and content can be read back here; the library's class also has getters for the
     * other fields.
     */
    public String getPushTitle() { return pushTitle; }
    public String getPushContent() { return pushContent; }
}
