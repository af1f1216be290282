// Stands in for the IM client library's Conversation; plain data for the in-memory replacement.
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType {
        PRIVATE, DISCUSSION, GROUP, CHATROOM, CUSTOMER_SERVICE, SYSTEM, APP_PUBLIC_SERVICE, PUBLIC_SERVICE,
        PUSH_SERVICE, ENCRYPTED
    }

    public enum ConversationNotificationStatus { DO_NOT_DISTURB, NOTIFY }

    private final ConversationType conversationType;
    private final String targetId;
    private int unreadMessageCount;
    private boolean top;
    private String draft;
    private Message latestMessage;
    private ConversationNotificationStatus notificationStatus = ConversationNotificationStatus.NOTIFY;

    public Conversation(ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

    public ConversationType getConversationType() { return conversationType; }
    public String getTargetId() { return targetId; }
    public int getUnreadMessageCount() { return unreadMessageCount; }
    public void setUnreadMessageCount(int count) { this.unreadMessageCount = count; }
    public boolean isTop() { return top; }
    public void setTop(boolean top) { this.top = top; }
    public String getDraft() { return draft; }
    public void setDraft(String draft) { this.draft = draft; }
    /** The sent time of the latest message, 0 when there is none. */
    public long getSentTime() { return latestMessage == null ? 0 : latestMessage.getSentTime(); }
    public Message getLatestMessage() { return latestMessage; }
    public void setLatestMessage(Message latestMessage) { this.latestMessage = latestMessage; }
    public ConversationNotificationStatus getNotificationStatus() { return notificationStatus; }
    public void setNotificationStatus(ConversationNotificationStatus status) { this.notificationStatus = status; }
}
