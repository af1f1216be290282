// Stands in for the IM client library's RongIMClient (and its messaging server); a small in-memory replacement.
package io.rong.imlib;

import android.app.Application;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationNotificationStatus;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.typingmessage.TypingStatus;
import io.rong.message.RecallNotificationMessage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RongIMClient {
    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus status);

        enum ConnectionStatus { CONNECTED, DISCONNECTED }
    }

    public interface ChatRoomActionListener {
        void onJoined(String chatRoomId);
        void onJoining(String chatRoomId);
        void onQuited(String chatRoomId);
        void onError(String chatRoomId, ErrorCode code);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface TypingStatusListener {
        void onTypingStatusChanged(ConversationType type, String targetId, Collection<TypingStatus> typingStatusSet);
    }

    public interface ReadReceiptListener {
        void onReadReceiptReceived(Message message);
        void onMessageReceiptRequest(ConversationType type, String targetId, String messageUId);
        void onMessageReceiptResponse(ConversationType type, String targetId, String messageUId,
                HashMap<String, Long> respondUserIdList);
    }

    public interface RecallMessageListener {
        void onMessageRecalled(int messageId, RecallNotificationMessage notification);
    }

    public interface OnRecallMessageListener {
        boolean onMessageRecalled(Message message, RecallNotificationMessage notification);
    }

    public enum ErrorCode {
        /**
         * The names and the values 1 to 5 belong to this stub; the library's ErrorCode has its
         * own, larger set of codes and numbers.
         */
        APP_KEY_MISSING(1), TOKEN_INCORRECT(2), NOT_CONNECTED(3), MESSAGE_NOT_FOUND(4), CONVERSATION_NOT_FOUND(5);

        private final int value;

        ErrorCode(int value) { this.value = value; }

        public int getValue() { return value; }
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);
        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);
        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    private static RongIMClient instance;
    private static ConnectionStatusListener connectionStatusListener;
    private static OnReceiveMessageListener receiveMessageListener;
    private static RecallMessageListener recallMessageListener;
    private static OnRecallMessageListener onRecallMessageListener;
    private static ChatRoomActionListener chatRoomActionListener;
    private static ReadReceiptListener readReceiptListener;
    private static TypingStatusListener typingStatusListener;

    private final Application application;
    private String appKey;
    private String userId;
    private ConnectionStatus status = ConnectionStatus.DISCONNECTED;
    private final Map<Integer, Message> messages = new LinkedHashMap<>();
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private int nextId = 1;
    private long lastTime;

    private RongIMClient(Application application) {
        this.application = application;
    }

    public static void init(Application application, String appKey) {
        init(application);
        instance.appKey = appKey;
    }

    /** A different Application gets a fresh client; the same one keeps its client (and key). */
    public static void init(Application application) {
        // The one-argument init sets no key here, unlike the library, which reads the app key from
        // the manifest. connect then fails with APP_KEY_MISSING unless the same Application kept
        // an earlier key.
        if (instance == null || instance.application != application) {
            instance = new RongIMClient(application);
        }
    }

    public static RongIMClient getInstance() {
        if (instance == null) instance = new RongIMClient(null);
        return instance;
    }

    public static void connect(String token, ResultCallback<String> callback) {
        RongIMClient client = getInstance();
        if (client.appKey == null || client.appKey.isEmpty()) {
            callback.onError(ErrorCode.APP_KEY_MISSING);
        } else if (token == null || token.isEmpty()) {
            callback.onError(ErrorCode.TOKEN_INCORRECT);
        } else {
            // The token itself becomes the user id and is returned. The library asks the server
            // and returns the user id that the token belongs to.
            client.userId = token;
            client.setStatus(ConnectionStatus.CONNECTED);
            callback.onSuccess(token);
        }
    }

    public static void setConnectionStatusListener(ConnectionStatusListener l) { connectionStatusListener = l; }
    public static void setOnReceiveMessageListener(OnReceiveMessageListener l) { receiveMessageListener = l; }
    public static void setRecallMessageListener(RecallMessageListener l) { recallMessageListener = l; }
    public static void setOnRecallMessageListener(OnRecallMessageListener l) { onRecallMessageListener = l; }
    public static void setChatRoomActionListener(ChatRoomActionListener l) { chatRoomActionListener = l; }
    public static void setReadReceiptListener(ReadReceiptListener l) { readReceiptListener = l; }
    public static void setTypingStatusListener(TypingStatusListener l) { typingStatusListener = l; }

    public ConnectionStatus getCurrentConnectionStatus() { return status; }

    /** Disconnects but keeps the user id, so the local store still answers. */
    public void disconnect() {
        setStatus(ConnectionStatus.DISCONNECTED);
    }

    /** Disconnects and forgets the user. */
    public void logout() {
        userId = null;
        setStatus(ConnectionStatus.DISCONNECTED);
    }

    private void setStatus(ConnectionStatus s) {
        status = s;
        if (connectionStatusListener != null) connectionStatusListener.onChanged(s);
    }

    private boolean signedIn(ResultCallback<?> callback) {
        if (userId == null) callback.onError(ErrorCode.NOT_CONNECTED);
        return userId != null;
    }

    private long now() {
        long t = System.currentTimeMillis();
        lastTime = t <= lastTime ? lastTime + 1 : t;
        return lastTime;
    }

    private static String key(ConversationType type, String targetId) {
        return type + "|" + targetId;
    }

    private static boolean in(Message m, ConversationType type, String targetId) {
        return m.getConversationType() == type && m.getTargetId().equals(targetId);
    }

    private Conversation find(ConversationType type, String targetId) {
        return conversations.get(key(type, targetId));
    }

    private Conversation obtain(ConversationType type, String targetId) {
        return conversations.computeIfAbsent(key(type, targetId), k -> new Conversation(type, targetId));
    }

    private Message store(ConversationType type, String targetId, String sender, MessageContent content) {
        Message m = new Message(nextId++, UUID.randomUUID().toString(), type, targetId, sender, now(), content);
        messages.put(m.getMessageId(), m);
        obtain(type, targetId).setLatestMessage(m);
        return m;
    }

    private boolean toSelf(ConversationType type, String targetId) {
        return userId != null && type == ConversationType.PRIVATE && userId.equals(targetId);
    }

    private List<Conversation> sorted(Collection<Conversation> list) {
        List<Conversation> out = new ArrayList<>(list);
        Collections.sort(out, (a, b) -> a.isTop() != b.isTop() ? (a.isTop() ? -1 : 1)
                : Long.compare(b.getSentTime(), a.getSentTime()));
        return out;
    }

    /** The server's delivery of a sent message to the one online recipient (the signed-in user). */
    private void deliver(Message sent) {
        // The stub has no server. Only a private message to the signed-in user's own id comes back
        // as received, and messages to anyone else are never delivered.
        if (!toSelf(sent.getConversationType(), sent.getTargetId())) return;
        Message received = store(sent.getConversationType(), sent.getTargetId(), sent.getSenderUserId(),
                sent.getContent());
        Conversation c = find(sent.getConversationType(), sent.getTargetId());
        c.setUnreadMessageCount(c.getUnreadMessageCount() + 1);
        if (receiveMessageListener != null) receiveMessageListener.onReceived(received, 0);
    }

    public void sendMessage(ConversationType type, String targetId, MessageContent content,
            String pushContent, String pushData, SendMessageCallback sendCallback,
            ResultCallback<Message> resultCallback) {
        // pushContent and pushData are ignored here.
        if (!signedIn(resultCallback)) {
            sendCallback.onError(0, ErrorCode.NOT_CONNECTED);
            return;
        }
        Message m = store(type, targetId, userId, content);
        resultCallback.onSuccess(m);
        sendCallback.onSuccess(m.getMessageId());
        deliver(m);
    }

    public void sendImageMessage(ConversationType type, String targetId, MessageContent content,
            String pushContent, String pushData, ResultCallback<Message> callback) {
        if (!signedIn(callback)) return;
        // Nothing is uploaded: the content is stored as given and the push arguments are ignored,
        // whereas the library uploads the image before sending it.
        Message m = store(type, targetId, userId, content);
        callback.onSuccess(m);
        deliver(m);
    }

    public void insertMessage(ConversationType type, String targetId, String senderUserId,
            MessageContent content, ResultCallback<Message> callback) {
        if (signedIn(callback)) callback.onSuccess(store(type, targetId, senderUserId, content));
    }

    public void getHistoryMessages(ConversationType type, String targetId, int oldestMessageId,
            int count, ResultCallback<List<Message>> callback) {
        if (!signedIn(callback)) return;
        List<Message> all = new ArrayList<>(messages.values());
        List<Message> out = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0 && out.size() < count; i--) {
            Message m = all.get(i);
            if (in(m, type, targetId) && (oldestMessageId == -1 || m.getMessageId() < oldestMessageId)) out.add(m);
        }
        callback.onSuccess(out);
    }

    public void getMessage(int messageId, ResultCallback<Message> callback) {
        if (!signedIn(callback)) return;
        Message m = messages.get(messageId);
        if (m == null) callback.onError(ErrorCode.MESSAGE_NOT_FOUND);
        else callback.onSuccess(m);
    }

    public void getMessageByUid(String uid, ResultCallback<Message> callback) {
        if (!signedIn(callback)) return;
        for (Message m : messages.values()) {
            if (m.getUId().equals(uid)) {
                callback.onSuccess(m);
                return;
            }
        }
        callback.onError(ErrorCode.MESSAGE_NOT_FOUND);
    }

    public void setMessageExtra(int messageId, String value, ResultCallback<Boolean> callback) {
        if (!signedIn(callback)) return;
        Message m = messages.get(messageId);
        if (m == null) {
            callback.onError(ErrorCode.MESSAGE_NOT_FOUND);
            return;
        }
        m.setExtra(value);
        callback.onSuccess(true);
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        if (!signedIn(callback)) return;
        for (int id : messageIds) {
            Message gone = messages.remove(id);
            Conversation c = gone == null ? null : find(gone.getConversationType(), gone.getTargetId());
            if (c == null) continue;
            Message latest = null;
            for (Message m : messages.values()) {
                if (in(m, c.getConversationType(), c.getTargetId())) latest = m;
            }
            c.setLatestMessage(latest);
        }
        callback.onSuccess(true);
    }

    public void clearMessages(ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        if (!signedIn(callback)) return;
        messages.values().removeIf(m -> in(m, type, targetId));
        Conversation c = find(type, targetId);
        if (c != null) {
            c.setLatestMessage(null);
            c.setUnreadMessageCount(0);
        }
        callback.onSuccess(true);
    }

    public void getConversationList(ResultCallback<List<Conversation>> callback) {
        if (signedIn(callback)) callback.onSuccess(sorted(conversations.values()));
    }

    public void getConversationListByPage(ResultCallback<List<Conversation>> callback, long startTime, int count,
            ConversationType... types) {
        if (!signedIn(callback)) return;
        List<ConversationType> wanted = Arrays.asList(types);
        List<Conversation> picked = new ArrayList<>();
        for (Conversation c : conversations.values()) {
            if (wanted.contains(c.getConversationType()) && (startTime == 0 || c.getSentTime() < startTime)) {
                picked.add(c);
            }
        }
        List<Conversation> out = sorted(picked);
        callback.onSuccess(new ArrayList<>(out.subList(0, Math.max(0, Math.min(count, out.size())))));
    }

    public void getConversation(ConversationType type, String targetId, ResultCallback<Conversation> callback) {
        if (!signedIn(callback)) return;
        Conversation c = find(type, targetId);
        if (c == null) callback.onError(ErrorCode.CONVERSATION_NOT_FOUND);
        else callback.onSuccess(c);
    }

    public void removeConversation(ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        if (!signedIn(callback)) return;
        // This also deletes the conversation's messages, whereas the library's removeConversation
        // only takes it off the list and keeps its messages.
        messages.values().removeIf(m -> in(m, type, targetId));
        conversations.remove(key(type, targetId));
        callback.onSuccess(true);
    }

    public void setConversationToTop(ConversationType type, String targetId, boolean isTop,
            ResultCallback<Boolean> callback) {
        if (!signedIn(callback)) return;
        obtain(type, targetId).setTop(isTop);
        callback.onSuccess(true);
    }

    public void clearMessagesUnreadStatus(ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        if (!signedIn(callback)) return;
        Conversation c = find(type, targetId);
        if (c != null) c.setUnreadMessageCount(0);
        callback.onSuccess(true);
    }

    public void getTotalUnreadCount(ResultCallback<Integer> callback) {
        if (!signedIn(callback)) return;
        int total = 0;
        for (Conversation c : conversations.values()) total += c.getUnreadMessageCount();
        callback.onSuccess(total);
    }

    public void getUnreadCount(ConversationType type, String targetId, ResultCallback<Integer> callback) {
        if (!signedIn(callback)) return;
        Conversation c = find(type, targetId);
        callback.onSuccess(c == null ? 0 : c.getUnreadMessageCount());
    }

    public void getTextMessageDraft(ConversationType type, String targetId, ResultCallback<String> callback) {
        if (!signedIn(callback)) return;
        Conversation c = find(type, targetId);
        callback.onSuccess(c == null ? null : c.getDraft());
    }

    public void saveTextMessageDraft(ConversationType type, String targetId, String content,
            ResultCallback<Boolean> callback) {
        if (!signedIn(callback)) return;
        obtain(type, targetId).setDraft(content);
        callback.onSuccess(true);
    }

    public void clearTextMessageDraft(ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        if (!signedIn(callback)) return;
        Conversation c = find(type, targetId);
        if (c != null) c.setDraft(null);
        callback.onSuccess(true);
    }

    public void getConversationNotificationStatus(ConversationType type, String targetId,
            ResultCallback<ConversationNotificationStatus> callback) {
        if (!signedIn(callback)) return;
        Conversation c = find(type, targetId);
        callback.onSuccess(c == null ? ConversationNotificationStatus.NOTIFY : c.getNotificationStatus());
    }

    public void setConversationNotificationStatus(ConversationType type, String targetId,
            ConversationNotificationStatus status, ResultCallback<ConversationNotificationStatus> callback) {
        if (!signedIn(callback)) return;
        obtain(type, targetId).setNotificationStatus(status);
        callback.onSuccess(status);
    }

    public void recallMessage(Message message, String pushContent, ResultCallback<RecallNotificationMessage> callback) {
        if (!signedIn(callback)) return;
        Message m = messages.get(message.getMessageId());
        if (m == null) {
            callback.onError(ErrorCode.MESSAGE_NOT_FOUND);
            return;
        }
        RecallNotificationMessage notification = new RecallNotificationMessage(userId, now(), m.getContent().getObjectName());
        m.setContent(notification);
        callback.onSuccess(notification);
        if (!toSelf(m.getConversationType(), m.getTargetId())) return;
        if (recallMessageListener != null) recallMessageListener.onMessageRecalled(m.getMessageId(), notification);
        if (onRecallMessageListener != null) onRecallMessageListener.onMessageRecalled(m, notification);
    }

    public void sendReadReceiptMessage(ConversationType type, String targetId, long timestamp) {
        // Nothing leaves the device. Only a receipt in the user's own private conversation reaches
        // the listener, as a message with id 0, no UId and no content.
        if (toSelf(type, targetId) && readReceiptListener != null) {
            readReceiptListener.onReadReceiptReceived(new Message(0, null, type, targetId, userId, timestamp, null));
        }
    }

    public void sendTypingStatus(ConversationType type, String targetId, String typingContentType) {
        // As with receipts, only typing in the user's own private conversation is reported, and
        // only to this listener.
        if (toSelf(type, targetId) && typingStatusListener != null) {
            List<TypingStatus> set = new ArrayList<>();
            set.add(new TypingStatus(userId, typingContentType, System.currentTimeMillis()));
            typingStatusListener.onTypingStatusChanged(type, targetId, set);
        }
    }
}
