// Stands in for the IM client library's Message; plain data for the in-memory replacement.
package io.rong.imlib.model;

public class Message {
    private final int messageId;
    private final String uid;
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final String senderUserId;
    private final long sentTime;
    private String extra;
    private MessageContent content;

    public Message(int messageId, String uid, Conversation.ConversationType conversationType, String targetId,
            String senderUserId, long sentTime, MessageContent content) {
        this.messageId = messageId;
        this.uid = uid;
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.senderUserId = senderUserId;
        this.sentTime = sentTime;
        this.content = content;
    }

    public int getMessageId() { return messageId; }
    public String getUId() { return uid; }
    public Conversation.ConversationType getConversationType() { return conversationType; }
    public String getTargetId() { return targetId; }
    public String getSenderUserId() { return senderUserId; }
    public long getSentTime() { return sentTime; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
    public MessageContent getContent() { return content; }
    public void setContent(MessageContent content) { this.content = content; }

    @Override
    public String toString() {
        return "Message{id=" + messageId + ", type=" + conversationType + ", target=" + targetId
                + ", objectName=" + (content == null ? null : content.getObjectName()) + "}";
    }
}
