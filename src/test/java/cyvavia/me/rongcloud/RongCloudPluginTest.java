/*
 * Drives the plug-in end to end through ExampleHost with printing off: each test gets a newly
 * registered plug-in, makes calls, and checks the Reply fields and the recorded events. The
 * helpers build argument maps in the shape the plug-in reads, with type private and a targetId. ok
 * fails on any error or missing answer, and event returns the latest data for a name. Recording
 * and playback rely on advancing the main looper, since their answers and timer ticks are posted
 * rather than immediate.
 */
package cyvavia.me.rongcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import io.flutter.plugin.common.EventChannel;
import io.rong.imlib.RongIMClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RongCloudPluginTest {
    /**
     * Replaced in one test so that a second plug-in registers after the settings change.
     */
    private ExampleHost host = new ExampleHost();

    /**
     * Runs before every test, so each starts with a new activity, a new plug-in and an empty
     * events list.
     */
    @Before
    public void register() {
        host.register();
    }

    @Test
    public void registrationReadsPushSettingsAndTheKeyFile() throws IOException {
        // With neither init nor a key file, connect fails.
        assertNotNull(host.call("connect", args("token", "alice")).error);

        Context context = host.activity.getApplicationContext();
        Bundle metaData = new Bundle();
        // Push settings come from the application's meta-data, which is read at registration, so
        // they are set before the second register.
        metaData.putString("XIMAOMI_PUSH_APP_ID", "mi-id");
        metaData.putString("XIMAOMI_PUSH_APP_KEY", "mi-key");
        ApplicationInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo;
        info.metaData = metaData;
        // The key file sits in the app's flutter directory; once it exists, connect succeeds
        // without calling init.
        try (FileOutputStream out = new FileOutputStream(new File(context.getDir("flutter", Context.MODE_PRIVATE), "rongcloud_appkey.dat"))) {
            out.write("file-key".getBytes("UTF-8"));
        }
        // A new host registers a new plug-in, which reads the meta-data and the key file afresh.
        host = new ExampleHost();
        host.register();

        assertEquals("alice", ok("connect", args("token", "alice")));
        String logs = ShadowLog.getLogs().toString();
        // The push settings are checked only through the log; no Oppo settings were given, so none
        // are logged.
        assertTrue(logs.contains("mi-id") && logs.contains("mi-key"));
        assertFalse(logs.contains("Oppo"));
    }

    @Test
    public void initThenConnect() {
        assertEquals(true, ok("init", args("appKey", "key")));
        assertEquals("alice", ok("connect", args("token", "alice")));
        // The status change comes as an event as well as through getCurrentConnectionStatus.
        assertEquals("connected", event("EVENT_CONNECTION_STATUS_ONCHANGED"));
        assertEquals("connected", ok("getCurrentConnectionStatus", null));
        // An empty token is refused.
        assertNotNull(host.call("connect", args("token", "")).error);
    }

    @Test
    public void disconnectAndLogout() {
        connect("alice");
        assertEquals(true, ok("disconnect", null));
        assertEquals("disconnected", ok("getCurrentConnectionStatus", null));
        assertEquals(true, ok("logout", null));
        // The latest status event after logout reads disconnected.
        assertEquals("disconnected", event("EVENT_CONNECTION_STATUS_ONCHANGED"));
        // Once logged out, a call that needs the connection fails.
        assertNotNull(host.call("getConversationList", null).error);
    }

    @Test
    public void sendMessageAndFindIt() {
        connect("alice");
        Map first = send("bob", "one");
        assertEquals("alice", first.get("senderUserId"));
        assertEquals("one", ((Map) first.get("content")).get("content"));
        // The onMessageSent event carries the same messageId as sendMessage's answer.
        assertEquals(first.get("messageId"), ((Map) event("onMessageSent")).get("messageId"));
        assertEquals(true, ((Map) event("onMessageSent")).get("success"));
        send("bob", "two");
        Map third = send("bob", "three");

        List list = (List) ok("getConversationList", null);
        assertEquals(1, list.size());
        // There is one conversation with bob, and its latestMessage map equals the third send's
        // answer field for field.
        assertEquals(third, ((Map) list.get(0)).get("latestMessage"));
        assertEquals("bob", ((Map) ok("getConversation", conversation("bob"))).get("targetId"));
        // Asking for one message older than the third gives the second.
        List history = (List) ok("getHistoryMessages", conversation("bob", "oldestMessageId", third.get("messageId"), "count", 1));
        assertEquals("two", ((Map) ((Map) history.get(0)).get("content")).get("content"));
        assertEquals(first, ok("getMessage", args("messageId", first.get("messageId"))));
        assertEquals(first, ok("getMessageByUId", args("messageUId", first.get("messageUId"))));
    }

    @Test
    public void sendImageAndInsertMessage() {
        connect("alice");
        Map image = (Map) ok("sendImageMessage", message("bob", args("type", "image", "uri", "file:///sdcard/a.jpg")));
        assertEquals("file:///sdcard/a.jpg", ((Map) image.get("content")).get("uri"));
        // insertMessage records a message from another sender, and it becomes the conversation's
        // latest message.
        Map inserted = (Map) ok("insertMessage", conversation("bob", "senderUserId", "carol", "content", args("type", "text", "content", "hi")));
        assertEquals("carol", inserted.get("senderUserId"));
        assertEquals(inserted, ((Map) ok("getConversation", conversation("bob"))).get("latestMessage"));
    }

    @Test
    public void conversationPages() {
        connect("alice");
        send("a", "1");
        send("b", "2");
        send("c", "3");
        List page = (List) ok("getConversationListByPage", args("startTime", 0, "count", 2));
        // Pages come newest first, so two items from time 0 give c, then b.
        assertEquals(Arrays.asList("c", "b"), targets(page));
        // The next page starts at the last item's sentTime and excludes that item, leaving only a.
        Object startTime = ((Map) page.get(1)).get("sentTime");
        assertEquals(Arrays.asList("a"), targets((List) ok("getConversationListByPage", args("startTime", startTime, "count", 2))));
    }

    @Test
    public void topAndRemoveConversation() {
        connect("alice");
        send("a", "1");
        send("b", "2");
        assertEquals(true, ok("setConversationToTop", conversation("a", "isTop", true)));
        // Although b was sent later, the pinned a comes first.
        assertEquals(Arrays.asList("a", "b"), targets((List) ok("getConversationList", null)));
        assertEquals(true, ok("removeConversation", conversation("a")));
        assertEquals(Arrays.asList("b"), targets((List) ok("getConversationList", null)));
    }

    @Test
    public void extraDeleteAndClearMessages() {
        connect("alice");
        Object id1 = send("bob", "1").get("messageId");
        Object id2 = send("bob", "2").get("messageId");
        Object id3 = send("bob", "3").get("messageId");
        assertEquals(true, ok("setMessageExtra", args("messageId", id3, "value", "seen")));
        assertEquals("seen", ((Map) ok("getMessage", args("messageId", id3))).get("extra"));
        // Message ids are taken as numbers or as numeric text; id2 goes in as a string.
        assertEquals(true, ok("deleteMessages", args("messageIds", new ArrayList<>(Arrays.asList(id1, String.valueOf(id2))))));
        assertNotNull(host.call("getMessage", args("messageId", id1)).error);
        assertNotNull(host.call("getMessage", args("messageId", id2)).error);
        assertEquals(true, ok("clearMessages", conversation("bob")));
        // With oldestMessageId -1 and count 10, no history is left after clearMessages.
        assertEquals(0, ((List) ok("getHistoryMessages", conversation("bob", "oldestMessageId", -1, "count", 10))).size());
    }

    @Test
    public void unreadCounts() {
        connect("alice");
        // A message sent to oneself comes back through the receive listener and counts as unread.
        send("alice", "to me");
        Map received = (Map) ((Map) event("RongIMClient.OnReceiveMessageListener.onReceived")).get("message");
        assertEquals("to me", ((Map) received.get("content")).get("content"));
        assertEquals(1, ok("getUnreadCount", conversation("alice")));
        assertEquals(1, ok("getTotalUnreadCount", null));
        assertEquals(true, ok("clearMessagesUnreadStatus", conversation("alice")));
        assertEquals(0, ok("getTotalUnreadCount", null));
    }

    @Test
    public void drafts() {
        connect("alice");
        assertEquals(true, ok("saveTextMessageDraft", conversation("bob", "content", "half a thought")));
        assertEquals("half a thought", ok("getTextMessageDraft", conversation("bob")));
        assertEquals(true, ok("clearTextMessageDraft", conversation("bob")));
        // A cleared draft reads back as null.
        assertNull(ok("getTextMessageDraft", conversation("bob")));
    }

    @Test
    public void notificationStatus() {
        connect("alice");
        send("bob", "1");
        // Statuses come back as lower-case enum names; isBlock true gives do_not_disturb.
        assertEquals("do_not_disturb", ok("setConversationNotificationStatus", conversation("bob", "isBlock", true)));
        assertEquals("do_not_disturb", ok("getConversationNotificationStatus", conversation("bob")));
        assertEquals("notify", ok("setConversationNotificationStatus", conversation("bob", "isBlock", false)));
    }

    @Test
    public void recallMessage() {
        connect("alice");
        Object id = send("alice", "oops").get("messageId");
        Map recall = (Map) ok("recallMessage", args("messageId", id));
        assertEquals("recall", recall.get("type"));
        assertEquals("alice", recall.get("operatorId"));
        // originalObjectName is the recalled message's type name, RC:TxtMsg for text.
        assertEquals("RC:TxtMsg", recall.get("originalObjectName"));
        assertEquals(id, ((Map) event("onMessageRecalled")).get("messageId"));
        // An unknown id fails at the lookup step, before any recall is tried.
        assertNotNull(host.call("recallMessage", args("messageId", 999)).error);
    }

    @Test
    public void readReceiptAndTypingStatus() {
        connect("alice");
        // The timestamp goes in as a string and comes back in the event as a long.
        assertEquals(1, ok("sendReadReceiptMessage", args("type", "private", "targetId", "alice", "timestamp", "1234")));
        assertEquals(1234L, ((Map) event("EVENT_READ_RECEIPT_RECEIVED")).get("messageTime"));
        assertEquals(true, ok("sendTypingStatus", conversation("alice")));
        Map typing = (Map) ((List) ((Map) event("EVENT_TYPING_STATUS_CHANGED")).get("typingStatusSet")).get(0);
        assertEquals("alice", typing.get("userId"));
        assertEquals("RC:TxtMsg", typing.get("typingContentType"));
    }

    @Test
    public void recordVoice() throws IOException {
        // With nothing recording, cancel still succeeds while finish answers false.
        assertEquals(true, ok("cancelRecordVoice", null));
        assertEquals(false, ok("finishRecordVoice", null));
        // The first start answers at once with a success map; the next start stays pending until
        // the recording ends.
        assertEquals(args("success", true), ok("startRecordVoice", null));
        ExampleHost.Reply unread = host.call("startRecordVoice", null);
        // With no recording file written, finish fails, and the pending start is answered with the
        // same error.
        assertEquals("IOException encountered: finishRecordVoice", host.call("finishRecordVoice", null).error);
        assertEquals("IOException encountered: finishRecordVoice", unread.error);
        ExampleHost.Reply start = host.call("startRecordVoice", null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // One second of looper time gives exactly one timer tick.
        assertEquals(1, event("EVENT_RECORD_TIMER"));
        // The test writes the recording file itself, three bytes, before finishing.
        try (FileOutputStream out = new FileOutputStream(new File(host.activity.getFilesDir(), "imlibrecord.amr"))) {
            out.write(new byte[]{1, 2, 3});
        }
        assertEquals(true, ok("finishRecordVoice", null));
        Map voice = (Map) ((Map) start.value).get("data");
        // The bytes 1, 2, 3 encode to AQID; trim drops any line break the encoder appends.
        assertEquals("AQID", ((String) voice.get("base64")).trim());
        assertTrue(voice.get("uri").toString().endsWith("imlibrecord.amr"));
        // Duration is at least 1 after one second of recording.
        assertTrue((Integer) voice.get("duration") >= 1);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Two more seconds add no tick, so finishing stopped the timer.
        assertEquals(1, event("EVENT_RECORD_TIMER"));

        ExampleHost.Reply canceled = host.call("startRecordVoice", null);
        assertEquals(true, ok("cancelRecordVoice", null));
        // Cancelling answers the pending start with a cancel error.
        assertEquals("Canceled: Record was canceled by user.", canceled.error);
    }

    @Test
    @Config(shadows = RecorderCapturingNothing.class)
    public void recordingThatCapturedNothing() throws IOException {
        // As in recordVoice, a first start comes before the one that stays pending.
        ok("startRecordVoice", null);
        try (FileOutputStream out = new FileOutputStream(new File(host.activity.getFilesDir(), "imlibrecord.amr"))) {
            out.write(new byte[]{1});
        }
        ExampleHost.Reply start = host.call("startRecordVoice", null);
        // stop throws here, so finish fails even though the file exists, and the pending start
        // gets the same error.
        assertEquals("IOException encountered: finishRecordVoice", host.call("finishRecordVoice", null).error);
        assertEquals("IOException encountered: finishRecordVoice", start.error);
        // A new start after the failure is pending again rather than refused.
        assertFalse(host.call("startRecordVoice", null).answered);
    }

    @Implements(MediaRecorder.class)
    public static class RecorderCapturingNothing extends ShadowMediaRecorder {
        // On a device, stop throws when no audio was captured.
        @Implementation
        protected void stop() {
            throw new RuntimeException("stop failed");
        }
    }

    @Test
    public void playVoice() {
        ExampleHost.Reply played = host.call("startPlayVoice", "file:///sdcard/a.amr");
        // Playback answers only on completion, after the one second each file lasts.
        assertFalse(played.answered);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(played.answered && played.error == null);

        ExampleHost.Reply stopped = host.call("startPlayVoice", "file:///sdcard/a.amr");
        assertEquals(true, ok("stopPlayVoice", null));
        // Stopping answers the pending play with the same cancel error that recording uses.
        assertEquals("Canceled: Record was canceled by user.", stopped.error);

        ExampleHost.Reply destroyed = host.call("startPlayVoice", "file:///sdcard/a.amr");
        // Destroying the activity runs LifecycleCallbacks, which stops playback and so answers the
        // pending play.
        host.controller.pause().stop().destroy();
        assertEquals("Canceled: Record was canceled by user.", destroyed.error);
    }

    @Test
    public void contentUriToFileUri() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        assertEquals("file:///sdcard/DCIM/a.jpg", ok("contentUriToFileUri", "content://media/external/images/media/1"));
        // An authority with no provider gives an error answer.
        assertNotNull(host.call("contentUriToFileUri", "content://nobody/1").error);
    }

    @Test
    public void notifications() {
        // sendNotification shows one notification carrying the push title and content as its title
        // and text.
        assertEquals(true, ok("sendNotification", args("pushTitle", "Bob", "pushContent", "hello", "objName", "RC:TxtMsg")));
        NotificationManager manager = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Bob", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("hello", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // clearNotifications removes everything shown.
        assertEquals(true, ok("clearNotifications", null));
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void chatRoomEvents() {
        // The handler on rongcloud is the plug-in itself, which also takes chat-room callbacks.
        RongIMClient.ChatRoomActionListener plugin = (RongIMClient.ChatRoomActionListener) host.messenger.getHandler("rongcloud");
        plugin.onJoining("room");
        assertEquals(args("chatroomId", "room"), event("onChatRoomJoining"));
        plugin.onJoined("room");
        assertEquals(args("chatroomId", "room"), event("onChatRoomJoined"));
        plugin.onQuited("room");
        assertEquals(args("chatroomId", "room"), event("onChatRoomQuited"));
        plugin.onError("room", RongIMClient.ErrorCode.NOT_CONNECTED);
        // A join failure carries the error code's numeric value.
        assertEquals(args("chatroomId", "room", "errorCode", RongIMClient.ErrorCode.NOT_CONNECTED.getValue()), event("onChatRoomJoinFailed"));
    }

    @Test
    public void mistakes() {
        // An unknown method is answered with notImplemented.
        assertEquals("not implemented", host.call("noSuchMethod", null).error);
        connect("alice");
        // An unknown conversation type fails.
        assertNotNull(host.call("getConversation", args("type", "nosuch", "targetId", "bob")).error);
        // video is no type toMessage knows, so sendMessage errors.
        assertNotNull(host.call("sendMessage", message("bob", args("type", "video"))).error);

        // After Dart cancels the stream, events are dropped until it listens again.
        ((EventChannel.StreamHandler) host.messenger.getHandler("rongcloud.message")).onCancel(null);
        int before = host.events.size();
        send("bob", "unheard");
        assertEquals(before, host.events.size());
    }

    /** Stands in for the device's media store: one JPEG row. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor gets whatever columns were asked for and a single row holding the path,
            // so a query should name exactly one column.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"/sdcard/DCIM/a.jpg"});
            return cursor;
        }

        // Nothing else is asked of the media store here.
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    /**
     * Fails the test unless the call was answered without error, then returns the answer's value;
     * a still-pending call fails the answered check.
     */
    private Object ok(String method, Object arguments) {
        ExampleHost.Reply reply = host.call(method, arguments);
        assertNull(method, reply.error);
        assertTrue(method, reply.answered);
        return reply.value;
    }

    /**
     * Searches from the newest event, so the latest one of that name wins; throws if there is
     * none.
     */
    private Object event(String name) {
        for (int i = host.events.size() - 1; i >= 0; i--) {
            if (name.equals(host.events.get(i).get("eventName"))) return host.events.get(i).get("eventData");
        }
        throw new AssertionError("no event " + name);
    }

    private void connect(String userId) {
        ok("init", args("appKey", "key"));
        ok("connect", args("token", userId));
    }

    private Map send(String targetId, String text) {
        return (Map) ok("sendMessage", message(targetId, args("type", "text", "content", text)));
    }

    /**
     * Wraps the content in a conversation map and sets pushContent and pushData alongside it.
     */
    private static Map message(String targetId, Map content) {
        return conversation(targetId, "content", content, "pushContent", "", "pushData", "");
    }

    /**
     * type and targetId are put last, so they override the same keys in more.
     */
    private static HashMap conversation(String targetId, Object... more) {
        HashMap map = args(more);
        map.put("type", "private");
        map.put("targetId", targetId);
        return map;
    }

    private static List targets(List conversations) {
        Object[] targets = new Object[conversations.size()];
        for (int i = 0; i < targets.length; i++) targets[i] = ((Map) conversations.get(i)).get("targetId");
        return Arrays.asList(targets);
    }

    /**
     * Keys and values alternate; an odd count throws ArrayIndexOutOfBoundsException on the last
     * key.
     */
    private static HashMap args(Object... keysAndValues) {
        HashMap map = new HashMap();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put(keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }
}
