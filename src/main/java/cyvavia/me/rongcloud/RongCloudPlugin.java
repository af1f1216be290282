/*
 * Bridges a Flutter app to the RongCloud IM client library on Android, over the "rongcloud" method
 * channel and the "rongcloud.message" event channel. onMethodCall picks a handler by exact method
 * name; each handler parses the call arguments, calls RongIMClient, and answers either at once
 * through FlutterResults or later through a callback object that holds this plugin and the result.
 * The listener methods turn client events into maps and hand them to sendEvent, which dispatches
 * them on the UI thread. The constructor, run once from registerWith, sets up push and initializes
 * the client only in the main process, then registers itself as every client listener. Voice
 * recording and playback keep their pending Flutter results in fields, so a start call is answered
 * only when a later finish, cancel, completion or permission answer arrives.
 */
package cyvavia.me.rongcloud;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.typingmessage.TypingStatus;
import io.rong.message.RecallNotificationMessage;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushNotificationMessage;
import io.rong.push.pushconfig.PushConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * RongCloudPlugin
 */
public class RongCloudPlugin implements
        MethodChannel.MethodCallHandler,
        PluginRegistry.RequestPermissionsResultListener,
        EventChannel.StreamHandler,
        RongIMClient.ConnectionStatusListener,
        RongIMClient.ChatRoomActionListener,
        RongIMClient.OnReceiveMessageListener,
        RongIMClient.TypingStatusListener,
        RongIMClient.ReadReceiptListener,
        RongIMClient.RecallMessageListener,
        RongIMClient.OnRecallMessageListener
{
    /**
     * Log tag used by logDebug; it is package-visible, so other classes in this package can log
     * under the same tag.
     */
    static String logTag = "RongCloud";
    /**
     * Push settings that initPushConfig fills from manifest metadata before the constructor builds
     * the PushConfig; each string stays null when its key is absent, and the flag stays false.
     */
    private static boolean fcmEnabled;
    private static String miPushAppId;
    private static String miPushAppKey;
    private static String meizuPushAppId;
    private static String meizuPushAppKey;

    private static String oppoPushAppKey;
    private static String oppoPushAppSecret;
    /**
     * The single object made by registerWith; getActivity reads its activity, and sendEvent goes
     * through getActivity, so events depend on this being set.
     */
    private static RongCloudPlugin instance;

    /**
     * Called when the Dart side stops listening; clears the sink that onListen stored.
     */
    @Override
    public void onCancel(Object arguments) {
        eventSink = null;
    }

    /**
     * enumToLowerName lower-cases the status name, and a null status is sent as an empty string.
     */
    private void handleGetCurrentConnectionStatus(MethodCall call, MethodChannel.Result result) {
        logDebug("getCurrentConnectionStatus");
        FlutterResults.success(result, enumToLowerName(RongIMClient.getInstance().getCurrentConnectionStatus()));
    }

    private void handleDisconnect(MethodCall call, MethodChannel.Result result) {
        RongIMClient.getInstance().disconnect();
        FlutterResults.success(result, true);
        FlutterResults.clear();
    }

    /**
     * GetConversationListCallback holds this plugin and the result, and answers the call once the
     * client delivers the list.
     */
    private void handleGetConversationList(MethodCall call, MethodChannel.Result result) {
        RongIMClient.getInstance().getConversationList(new GetConversationListCallback(this, result));
    }

    /**
     * Posts a local notification for a private conversation; only the title, content and object
     * name come from Dart, while the target id, target user name and zero received time are fixed.
     */
    private void handleSendNotification(MethodCall call, MethodChannel.Result result) {
        logDebug("sendNotification");
        String pushTitle = call.argument("pushTitle");
        String pushContent = call.argument("pushContent");
        String objName = call.argument("objName");

        PushNotificationMessage pushNotificationMessage = new PushNotificationMessage();
        pushNotificationMessage.setConversationType(RongPushClient.ConversationType.PRIVATE);
        pushNotificationMessage.setPushTitle(pushTitle);
        pushNotificationMessage.setPushContent(pushContent);
        pushNotificationMessage.setObjectName(objName);
        pushNotificationMessage.setTargetId("8");
        pushNotificationMessage.setTargetUserName("targetUserName");
        pushNotificationMessage.setReceivedTime(0);
        pushNotificationMessage.setSourceType(PushNotificationMessage.PushSourceType.LOCAL_MESSAGE);
        RongPushClient.sendNotification(activity, pushNotificationMessage ,0);
        FlutterResults.success(result, true);
    }


    /**
     * cancelAll removes every notification this app has posted, not just the ones this plugin
     * created.
     */
    private void handleClearNotifications(MethodCall call, MethodChannel.Result result) {
        ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        FlutterResults.success(result, true);
    }

    private void handleGetHistoryMessages(MethodCall call, MethodChannel.Result result) {
        // The type string is upper-cased so it matches an enum constant name: "private" becomes
        // PRIVATE for valueOf, a name with no constant makes valueOf throw
        // IllegalArgumentException, and a missing argument throws NullPointerException at
        // toString. The handlers below that take a type all use this same conversion.
        String type = call.argument("type").toString().toUpperCase();
        String targetId = call.argument("targetId").toString();
        // Numbers go through toString and parseInt, so both an int and a numeric string such as
        // "20" are accepted; non-numeric text throws NumberFormatException.
        int oldestMessageId = Integer.parseInt(call.argument("oldestMessageId").toString());
        int count = Integer.parseInt(call.argument("count").toString());
        RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.valueOf(type), targetId, oldestMessageId, count, new HistoryMessagesCallback(this, result));
    }

    private void handleGetMessage(MethodCall call, MethodChannel.Result result) {
        int messageId = Integer.parseInt(call.argument("messageId").toString());
        RongIMClient.getInstance().getMessage(messageId, new GetMessageResultCallback(this, result));
    }

    private void handleGetMessageByUid(MethodCall call, MethodChannel.Result result) {
        // The lookup key is the message's unique id string, read from the "messageUId" argument.
        String id = call.argument("messageUId").toString();
        RongIMClient.getInstance().getMessageByUid(id, new GetMessageByUidCallback(this, result));
    }

    private void handleInsertMessage(MethodCall call, MethodChannel.Result result) {
        String type = call.argument("type").toString().toUpperCase();
        String targetId = call.argument("targetId").toString();
        String senderUserId = call.argument("senderUserId").toString();
        // The content map is turned into message content by MessageMapper.toMessage, and the
        // sender id comes from the caller rather than from the logged-in user.
        HashMap contentMap = call.argument("content");
        RongIMClient.getInstance().insertMessage(Conversation.ConversationType.valueOf(type), targetId, senderUserId, MessageMapper.toMessage(contentMap), new InsertMessageCallback(this, result));
    }

    private void handleSetMessageExtra(MethodCall call, MethodChannel.Result result) {
        int messageId = Integer.parseInt(call.argument("messageId").toString());
        String value = call.argument("value").toString();
        RongIMClient.getInstance().setMessageExtra(messageId, value, new SetMessageExtraCallback(this, result));
    }

    private void handleDeleteMessages(MethodCall call, MethodChannel.Result result) {
        // Each id is converted through toString and parseInt, so the list [3, "4"] gives {3, 4},
        // and an empty list gives an empty array that is passed on as it is.
        ArrayList args = call.argument("messageIds");
        int[] messageIds = new int[args.size()];
        int i = 0;
        for (Object messageId : args) {
            messageIds[i] = Integer.parseInt(messageId.toString());
            i++;
        }
        RongIMClient.getInstance().deleteMessages(messageIds, new DeleteMessagesCallback(this, result));
    }

    private void handleClearMessages(MethodCall call, MethodChannel.Result result) {
        String type = call.argument("type").toString().toUpperCase();
        String targetId = call.argument("targetId").toString();
        RongIMClient.getInstance().clearMessages(Conversation.ConversationType.valueOf(type), targetId, new ClearMessagesCallback(this, result));
    }

    private void handleRemoveConversation(MethodCall call, MethodChannel.Result result) {
        String type = call.argument("type").toString().toUpperCase();
        String targetId = call.argument("targetId").toString();
        RongIMClient.getInstance().removeConversation(Conversation.ConversationType.valueOf(type), targetId, new RemoveConversationCallback(this, result));
    }

    private void handleClearMessagesUnreadStatus(MethodCall call, MethodChannel.Result result) {
        String type = call.argument("type").toString().toUpperCase();
        String targetId = call.argument("targetId").toString();
        RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.valueOf(type), targetId, new ClearUnreadStatusCallback(this, result));
    }

    private void handleContentUriToFileUri(MethodCall call, MethodChannel.Result result) {
        Uri contentUri = Uri.parse(call.arguments().toString());
        // Queries only the file path column of rows whose MIME type is JPEG or PNG, ordered by
        // modification date with no DESC, so the order is ascending.
        Cursor cursor = activity.getApplicationContext().getContentResolver().query(contentUri,
                new String[]{MediaStore.Images.ImageColumns.DATA},
                MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);
        // A null cursor is answered as an error with an empty code and message.
        if (cursor == null) {
            FlutterResults.error(result, "", "", null);
            return;
        }
        // When no row matches, imgPath stays empty and is still sent as a success, so callers must
        // check for an empty string.
        String imgPath = "";
        if (cursor.moveToNext()) {
            String path = cursor.getString(0);
            imgPath = Uri.fromFile(new File(path)).toString();
        }
        cursor.close();
        FlutterResults.success(result, imgPath);
    }

    private void handleGetTotalUnreadCount(MethodCall call, MethodChannel.Result result) {
        RongIMClient.getInstance().getTotalUnreadCount(new TotalUnreadCountCallback(this, result));
    }

    private void handleGetUnreadCount(MethodCall call, MethodChannel.Result result) {
        String type = call.argument("type").toString().toUpperCase();
        String targetId = call.argument("targetId").toString();
        RongIMClient.getInstance().getUnreadCount(Conversation.ConversationType.valueOf(type), targetId, new UnreadCountCallback(this, result));
    }

    private void handleSetConversationToTop(MethodCall call, MethodChannel.Result result) {
        String type = call.argument("type").toString().toUpperCase();
        String targetId = call.argument("targetId").toString();
        // Boolean.parseBoolean accepts only "true" in any case, so true and "TRUE" pin the
        // conversation and any other value unpins it.
        boolean isTop = Boolean.parseBoolean(call.argument("isTop").toString());
        RongIMClient.getInstance().setConversationToTop(Conversation.ConversationType.valueOf(type), targetId, isTop, new SetConversationTopCallback(this, result));
    }

    /**
     * Initializes the client with the app key passed from Dart, in whichever process runs the
     * call; the constructor's main-process check does not apply here.
     */
    private void handleInit(MethodCall call, MethodChannel.Result result) {
        String appKey = call.argument("appKey");
        RongIMClient.init(activity.getApplication(), appKey);
        FlutterResults.success(result, true);
    }

    private void handleLogout(MethodCall call, MethodChannel.Result result) {
        RongIMClient.getInstance().logout();
        FlutterResults.success(result, true);
    }

    private void handleGetTextMessageDraft(MethodCall call, MethodChannel.Result result) {
        String type = call.argument("type").toString().toUpperCase();
        String targetId = call.argument("targetId").toString();
        RongIMClient.getInstance().getTextMessageDraft(Conversation.ConversationType.valueOf(type), targetId, new GetTextMessageDraftCallback(this, result));
    }

    private void handleSaveTextDraft(MethodCall call, MethodChannel.Result result) {
        String type = call.argument("type").toString().toUpperCase();
        String targetId = call.argument("targetId").toString();
        String content = call.argument("content").toString();
        RongIMClient.getInstance().saveTextMessageDraft(Conversation.ConversationType.valueOf(type), targetId, content, new SaveTextDraftCallback(this, result));
    }

    private void handleClearTextDraft(MethodCall call, MethodChannel.Result result) {
        String type = call.argument("type").toString().toUpperCase();
        String targetId = call.argument("targetId").toString();
        RongIMClient.getInstance().clearTextMessageDraft(Conversation.ConversationType.valueOf(type), targetId, new ClearTextMessageDraftCallback(this, result));
    }

    private void handleSendReadReceipt(MethodCall call, MethodChannel.Result result) {
        String type = call.argument("type").toString().toUpperCase();
        String targetId = call.argument("targetId").toString();
        String timestamp = call.argument("timestamp").toString();
        // The timestamp is parsed as a long, and the receipt is handed to the client without a
        // callback.
        RongIMClient.getInstance().sendReadReceiptMessage(Conversation.ConversationType.valueOf(type), targetId, Long.parseLong(timestamp));
        // The call is answered with 1 at once, without waiting for the receipt to be delivered.
        FlutterResults.success(result, 1);
    }

    private void handleSendTypingStatus(MethodCall call, MethodChannel.Result result) {
        String type = call.argument("type").toString().toUpperCase();
        String targetId = call.argument("targetId").toString();
        String typingContentType;
        // When typingContentType is not given, the text message type "RC:TxtMsg" is reported
        // instead.
        if (call.hasArgument("typingContentType")) {
            typingContentType = call.argument("typingContentType").toString();
        } else {
            typingContentType = "RC:TxtMsg";
        }

        RongIMClient.getInstance().sendTypingStatus(
                Conversation.ConversationType.valueOf(type), targetId, typingContentType);
        FlutterResults.success(result, true);
    }

    private void handleGetConversationNotificationStatus(MethodCall call, MethodChannel.Result result) {
        String type = call.argument("type").toString().toUpperCase();
        String targetId = call.argument("targetId").toString();
        RongIMClient.getInstance().getConversationNotificationStatus(Conversation.ConversationType.valueOf(type), targetId, new GetNotificationStatusCallback(this, result));
    }

    private void handleSetNotificationStatus(MethodCall call, MethodChannel.Result result) {
        String type = call.argument("type").toString().toUpperCase();
        String targetId = call.argument("targetId").toString();
        // isBlock is unboxed in the test below, so a missing argument throws NullPointerException;
        // true maps to DO_NOT_DISTURB and false to NOTIFY.
        Boolean isBlock = call.argument("isBlock");
        Conversation.ConversationNotificationStatus status;
        if (isBlock) {
            status = Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
        } else {
            status = Conversation.ConversationNotificationStatus.NOTIFY;
        }
        RongIMClient.getInstance().setConversationNotificationStatus(Conversation.ConversationType.valueOf(type), targetId, status, new SetNotificationStatusCallback(this, result));
    }


    private void handleRecallMessage(MethodCall call, MethodChannel.Result result) {
        int messageId = Integer.parseInt(call.argument("messageId").toString());
        logDebug("recallMessage messageId=" + messageId);
        // The recall starts with a lookup by id, and GetMessageCallback receives the found message
        // together with this call's result.
        RongIMClient.getInstance().getMessage(messageId, new GetMessageCallback(this, result));
    }

    /**
     * Reads a string from the app's own manifest metadata under the given key.
     */
    private static String readMetaDataString(Context context, String key) {
        final String packageName = context.getPackageName();
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                // A missing key reads as null, as when there is no metadata at all.
                return applicationInfo.metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name is only logged, and the method falls through to return null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Missing metadata, a missing key and a failed package lookup all read as false.
     */
    private static boolean readMetaDataBoolean(Context context, String key) {
        final String packageName = context.getPackageName();
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                return applicationInfo.metaData.getBoolean(key, false);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }


    static private void logDebug(String log) {
        Log.d(logTag, "android log : " + log);
    }


    /**
     * Finds this process's name by matching its pid among the running app processes. It returns
     * null when nothing matches, and callers then treat the process as a non-main one, because
     * TextUtils.equals with the package name and null is false.
     */
    private static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo process : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return null;
    }

    /**
     * Must run before the PushConfig is built, because the builder reads these static fields. Each
     * key the manifest does not define leaves its field null, or false for the flag.
     */
    private static void initPushConfig(Context context) {
        miPushAppId = RongCloudPlugin.readMetaDataString(context, "XIMAOMI_PUSH_APP_ID");
        miPushAppKey = RongCloudPlugin.readMetaDataString(context, "XIMAOMI_PUSH_APP_KEY");

        oppoPushAppKey = RongCloudPlugin.readMetaDataString(context, "OPPO_PUSH_APP_KEY");
        oppoPushAppSecret = RongCloudPlugin.readMetaDataString(context, "OPPO_PUSH_APP_SECRET");

        meizuPushAppId = RongCloudPlugin.readMetaDataString(context, "MEIZU_PUSH_APP_ID");
        meizuPushAppKey = RongCloudPlugin.readMetaDataString(context, "MEIZU_PUSH_APP_KEY");

        fcmEnabled = RongCloudPlugin.readMetaDataBoolean(context, "RONG_CLOUD_ENABLE_FCM");
    }


    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        // Creating the instance runs the constructor's client setup, so registering the plugin is
        // also what starts the IM client.
        instance = new RongCloudPlugin(registrar.activity());

        // These channel names must match the Dart side: "rongcloud" carries method calls and
        // "rongcloud.message" carries events.
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "rongcloud");
        final EventChannel eventChannel = new EventChannel(registrar.messenger(), "rongcloud.message");

        // One object serves as the method handler, the stream handler and the permission listener,
        // so all of them share the recording and playback state.
        channel.setMethodCallHandler(instance);
        eventChannel.setStreamHandler(instance);

        registrar.addRequestPermissionsResultListener(instance);
    }


    /**
     * Sets up the recording file, configures push and initializes the client when running in the
     * main process, registers this object for every client event, and hooks activity lifecycle
     * callbacks.
     */
    private RongCloudPlugin(Activity activity) {
        this.activity = activity;

        // Every recording writes to this one file in the app's files directory, so each new
        // recording replaces the last one.
        recordFile = new File(activity.getFilesDir(), "imlibrecord.amr");
        String curProcessName = getCurrentProcessName(activity.getApplicationContext());
        // Only the main process, whose name equals the package name, configures push and
        // initializes the client. Other processes of the app skip that step but still register the
        // listeners below.
        if (TextUtils.equals(activity.getPackageName(), curProcessName)) {
            initPushConfig(activity);
            RongPushClient.setPushConfig(
                    new PushConfig.Builder()
                            .enableMiPush(miPushAppId, miPushAppKey)
                            .enableHWPush(true)
                            .enableOppoPush(oppoPushAppKey, oppoPushAppSecret)
                            .enableVivoPush(true)
                            .enableMeiZuPush(meizuPushAppId, meizuPushAppKey)
                            .enableFCM(fcmEnabled)
                            .build());
            Application application = activity.getApplication();
            // A non-empty key read from the file is used for init; a missing file, an empty file
            // or a read error falls back to init without a key.
            String appKey = this.readAppKeyFile();
            if (appKey != null && ! appKey.isEmpty()) {
                RongIMClient.init(application, appKey);
            } else {
                RongIMClient.init(application);
            }
        }

        // Listeners are registered in every process and after any init above, each pointing at
        // this instance.
        RongIMClient.setConnectionStatusListener(this);
        RongIMClient.setOnReceiveMessageListener(this);
        RongIMClient.setRecallMessageListener(this);
        RongIMClient.setOnRecallMessageListener(this);
        RongIMClient.setChatRoomActionListener(this);
        RongIMClient.setReadReceiptListener(this);
        RongIMClient.setTypingStatusListener(this);

        this.activity.getApplication().registerActivityLifecycleCallbacks(new LifecycleCallbacks(this));
    }

    /**
     * Read the AppKey of the RongCloud from "rongcloud_appkey.dat" in the app's
     * "flutter" directory, if that file exists.
     */
    private String readAppKeyFile() {
        // getDir adds the "app_" prefix, so this resolves to the app_flutter directory inside the
        // app's private data directory, and creates it if it is missing.
        String flutterDir = activity.getDir("flutter", Context.MODE_PRIVATE).getPath();
        File appKeyFile = new File(flutterDir, "rongcloud_appkey.dat");

        if (appKeyFile.exists()) {
            try {
                // The buffer is sized to the file length and filled by a single read.
                byte[] content = new byte[(int) appKeyFile.length()];
                FileInputStream fin = new FileInputStream(appKeyFile);

                fin.read(content);
                fin.close();

                return new String(content, "UTF-8");
            } catch (Exception e) {
                // Any failure while reading or decoding is logged and ends in the null return
                // below, the same as a missing file.
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Returns the activity of the registered plugin instance.
     */
    public static Activity getActivity() {
        // Throws NullPointerException if it is called before registerWith has set the instance.
        return instance.activity;
    }

    private void handleStartRecordVoice(MethodCall call, MethodChannel.Result result) {
        // Stored before the permission check, so onRequestPermissionsResult can answer this same
        // call.
        recordResult = result;

        // Ask for the recording permissions first; the answer arrives in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (activity.checkSelfPermission("android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED
                || activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)) {
            // Both permissions are requested together under RC_PERMISSIONS. This call is then
            // answered from onRequestPermissionsResult, and no recording starts on this path.
            activity.requestPermissions(new String[]{"android.permission.RECORD_AUDIO",
                    "android.permission.WRITE_EXTERNAL_STORAGE"}, RC_PERMISSIONS);
            return;
        }

        // A start that arrives while already recording is routed to handleCancelRecordVoice
        // instead of opening a second recorder.
        if (recorder != null) {
            handleCancelRecordVoice(call, result);
            return;
        }

        startRecordTimer();
        // The start time, in milliseconds since the epoch, is the base for the duration that
        // handleFinishRecordVoice reports.
        recordStartTime = new Date().getTime();

        // The setters follow MediaRecorder's required order: source, then format, then encoder and
        // channel settings, then the output file, all before prepare. Calling them out of order
        // throws IllegalStateException. The result is mono AMR narrowband audio at 8000 Hz.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setAudioChannels(1);
        recorder.setAudioSamplingRate(8000);
        recorder.setOnErrorListener(new RecorderErrorListener(this));
        recorder.setOnInfoListener(new RecorderInfoListener(this));
        recorder.setOutputFile(recordFile.toString());

        // If prepare fails, the recorder is released and cleared so that a later start is not
        // routed to cancel, and this call gets the error.
        try {
            recorder.prepare();
        } catch (IOException ex) {
            recorder.release();
            recorder = null;
            FlutterResults.error(result, "IOException encountered", call.method, ex);
            return;
        }

        // From here recordResult stays pending until finish or cancel answers it.
        recorder.start();
        recordResult = result;
    }

    /**
     * Stops and discards the current recording, if any.
     */
    public void handleCancelRecordVoice(MethodCall call, MethodChannel.Result result) {
        // With nothing recording, the cancel still succeeds, and no pending start call is touched.
        if (recorder == null) {
            FlutterResults.success(result, true);
            return;
        }

        stopRecordTimer();

        try {
            // stop throws a RuntimeException when no valid audio was captured; the exception is
            // logged so that release still runs.
            recorder.stop();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
        recorder.release();
        recorder = null;
        // This cancel call is answered before the pending start call is failed.
        FlutterResults.success(result, true);
        // The pending startRecordVoice call gets the error, unless it is this call.
        FlutterResults.error(recordResult, "Canceled", "Record was canceled by user.", "");
    }


    /**
     * Stops the recording and answers two calls: the pending startRecordVoice receives {"success":
     * true, "data": {type "voice", base64 of the file bytes, file URI, duration in seconds}}, and
     * this call receives true. With nothing recording, this call gets false and nothing else
     * happens.
     */
    public void handleFinishRecordVoice(MethodCall call, MethodChannel.Result result) {
        if (recorder == null) {
            FlutterResults.success(result, false);
            return;
        }

        stopRecordTimer();

        try {
            // The exception from stop is caught so that release still runs before the file is
            // read. Stop throws when no audio was captured; the broken file is then deleted, so
            // reading it fails and both calls get the error.
            recorder.stop();
        } catch (RuntimeException ex) {
            recordFile.delete();
            ex.printStackTrace();
        }
        recorder.release();
        recorder = null;

        try {
            HashMap ret = new HashMap();
            FileInputStream fis = new FileInputStream(this.recordFile);

            byte[] buffer = new byte[(int) this.recordFile.length()];

            fis.read(buffer);
            fis.close();

            HashMap message = new HashMap();

            ret.put("data", message);
            message.put("type", "voice");
            // Base64.DEFAULT wraps its output with line breaks, so the encoded string spans
            // several lines.
            message.put("base64", Base64.encodeToString(buffer, Base64.DEFAULT));
            message.put("uri", Uri.fromFile(this.recordFile).toString());

            // A started second counts as a whole one: 2500 ms gives 3.
            double seconds = Math.ceil((new Date().getTime() - recordStartTime) / (double) MS_PER_SECOND);
            message.put("duration", (int) seconds);
            ret.put("success", true);

            recordResult.success(ret);
            FlutterResults.success(result, true);
        } catch (IOException ex) {
            FlutterResults.error(result, "IOException encountered", call.method, ex);
            FlutterResults.error(recordResult, "IOException encountered", call.method, ex);

            ex.printStackTrace();
        }

        // Cleared after either outcome, and the next startRecordVoice stores a new one.
        recordResult = null;
    }

    /**
     * Restarts the recording timer with a zero tick count.
     */
    private void startRecordTimer() {
        // The pending tick is removed before a new one is posted, and the tick count restarts at
        // zero.
        stopRecordTimer();
        timerTicks = 0;

        // The first tick runs after timerIntervalMs, which is 1000 ms.
        handler.postDelayed(timerTask, timerIntervalMs);
    }

    /**
     * Cancels any pending recording timer tick.
     */
    private void stopRecordTimer() {
        // removeCallbacks drops every queued post of timerTask; a tick that is already running is
        // not interrupted.
        handler.removeCallbacks(timerTask);
    }

    /**
     * Events are posted to the UI thread through the registered activity, and with no activity the
     * event is dropped. EventDispatchTask carries the event name and data.
     */
    void sendEvent(String eventName, Object eventData) {
        final Activity activity = RongCloudPlugin.getActivity();
        if (activity == null) return;

        activity.runOnUiThread(new EventDispatchTask(this, eventName, eventData));
    }

    /**
     * The identity check ignores a completion from a player that stopPlayback or a newer
     * startPlayback has already replaced. The matching call is answered with null, and the player
     * is released.
     */
    void onPlayerCompleted(MediaPlayer player) {
        if (this.player == player) {
            playerResult.success(null);
            playerResult = null;
            this.player.release();
            this.player = null;
        }
    }

    /**
     * Any current playback is stopped first with a null result, which fails that playback's
     * pending call with "Canceled".
     */
    public void startPlayback(MethodCall call, MethodChannel.Result result) {
        if (player != null) {
            stopPlayback(call, null);
        }

        // The whole argument is the URI string, not a map.
        String uri = call.arguments.toString();

        player = MediaPlayer.create(activity, Uri.parse(uri));
        // create answers null for a URI that cannot be played.
        if (player == null) {
            FlutterResults.error(result, "IOException encountered", call.method, uri);
            return;
        }
        // Held until the completion listener answers it or stopPlayback fails it.
        playerResult = result;

        player.setOnCompletionListener(new PlayerCompletionListener(this));
        player.start();
    }

    /**
     * Fails the pending startPlayVoice call, then stops and releases the player. This call is
     * answered with true even when nothing was playing.
     */
    public void stopPlayback(MethodCall call, MethodChannel.Result result) {
        if (player != null) {
            playerResult.error("Canceled", "Record was canceled by user.", "");
            playerResult = null;
            player.stop();
            player.release();
            player = null;
        }
        FlutterResults.success(result, true);
    }

    @Override
    public boolean onMessageRecalled(Message message, RecallNotificationMessage recallNotificationMessage) {
        logDebug("onMessageRecalled message=" + message.toString() + " recallNotificationMessage=" + recallNotificationMessage.toString());
        HashMap event = new HashMap();
        event.put("messageId", message.getMessageId());
        event.put("targetId", message.getTargetId());
        this.sendEvent("onMessageRecalled", event);
        return false;
    }


    private void handleSendMessage(MethodCall call, MethodChannel.Result result) {
        String type = call.argument("type").toString().toUpperCase();
        String targetId = call.argument("targetId").toString();
        HashMap contentMap = call.argument("content");
        // pushContent and pushData must both be present, because toString on a missing argument
        // throws NullPointerException.
        String pushContent = call.argument("pushContent").toString();
        String pushData = call.argument("pushData").toString();
        // Two callbacks are passed: SendMessageSentCallback gets only this plugin, and
        // SendMessageCallback holds the result that answers the call.
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.valueOf(type), targetId, MessageMapper.toMessage(contentMap), pushContent, pushData, new SendMessageSentCallback(this), new SendMessageCallback(this, result));
    }

    private void handleSendImageMessage(MethodCall call, MethodChannel.Result result) {
        String type = call.argument("type").toString().toUpperCase();
        String targetId = call.argument("targetId").toString();
        HashMap contentMap = call.argument("content");
        String pushContent = call.argument("pushContent").toString();
        String pushData = call.argument("pushData").toString();
        // Image messages go through sendImageMessage, with a single SendImageMessageCallback that
        // answers the call.
        RongIMClient.getInstance().sendImageMessage(Conversation.ConversationType.valueOf(type), targetId, MessageMapper.toMessage(contentMap), pushContent, pushData, new SendImageMessageCallback(this, result));
    }

    public void handleGetConversation(MethodCall call, MethodChannel.Result result) {
        String type = call.argument("type").toString().toUpperCase();
        String targetId = call.argument("targetId").toString();
        RongIMClient.getInstance().getConversation(Conversation.ConversationType.valueOf(type), targetId, new ConversationCallback(this, result));
    }

    public void handleGetConversationListByPage(MethodCall call, MethodChannel.Result result) {
        long startTime = Long.parseLong(call.argument("startTime").toString());
        int count = Integer.parseInt(call.argument("count").toString());
        logDebug("getConversationListByPage startTime = " + startTime + " count = " + count);
        // Lists every conversation type explicitly, so each listed type is included in the page
        // that starts at startTime and holds up to count entries.
        RongIMClient.getInstance().getConversationListByPage(
                new ConversationPageCallback(this, result),
                startTime,
                count,
                Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.DISCUSSION,
                Conversation.ConversationType.GROUP,
                Conversation.ConversationType.CHATROOM,
                Conversation.ConversationType.CUSTOMER_SERVICE,
                Conversation.ConversationType.SYSTEM,
                Conversation.ConversationType.APP_PUBLIC_SERVICE,
                Conversation.ConversationType.PUBLIC_SERVICE,
                Conversation.ConversationType.PUSH_SERVICE,
                Conversation.ConversationType.ENCRYPTED
        );
    }

    /**
     * Connects only from the main process, where the constructor initializes the client; the token
     * argument is required.
     */
    private void handleConnect(MethodCall call, MethodChannel.Result result) {
        String curProcessName = getCurrentProcessName(activity.getApplicationContext());
        if (TextUtils.equals(activity.getPackageName(), curProcessName)) {
            RongIMClient.connect(call.argument("token").toString(), new ConnectCallback(this, result));
        }
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink eventSink) {
        // Stores the sink for the events that sendEvent dispatches, until onCancel clears it.
        this.eventSink = eventSink;
    }

    @Override
    public boolean onReceived(Message message, int left) {
        // Each received message is sent as {"message": mapped message, "left": left}, with left
        // forwarded unchanged from the client; the method returns false.
        HashMap messageMap = MessageMapper.toMap(message);
        HashMap msg = new HashMap();
        msg.put("message", messageMap);
        msg.put("left", left);
        sendEvent("RongIMClient.OnReceiveMessageListener.onReceived", msg);
        return false;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        logDebug("onMethodCall = " + call.method);
        Log.d("MediaRecord", "onMethodCall = " + call.method);

        if (call.method.equals("init")) {
            this.handleInit(call, result);
        } else if (call.method.equals("connect")) {
            this.handleConnect(call, result);
        } else if (call.method.equals("startRecordVoice")) {
            this.handleStartRecordVoice(call, result);
        } else if (call.method.equals("finishRecordVoice")) {
            this.handleFinishRecordVoice(call, result);
        } else if (call.method.equals("cancelRecordVoice")) {
            this.handleCancelRecordVoice(call, result);
        } else if (call.method.equals("sendMessage")) {
            this.handleSendMessage(call, result);
        } else if (call.method.equals("startPlayVoice")) {
            this.startPlayback(call, result);
        } else if (call.method.equals("stopPlayVoice")) {
            this.stopPlayback(call, result);
        } else if (call.method.equals("disconnect")) {
            this.handleDisconnect(call, result);
        } else if (call.method.equals("logout")) {
            this.handleLogout(call, result);
        } else if (call.method.equals("getConversationListByPage")) {
            this.handleGetConversationListByPage(call, result);
        } else if (call.method.equals("getConversationList")) {
            this.handleGetConversationList(call, result);
        } else if (call.method.equals("getConversation")) {
            this.handleGetConversation(call, result);
        } else if (call.method.equals("getHistoryMessages")) {
            this.handleGetHistoryMessages(call, result);
        } else if (call.method.equals("clearMessagesUnreadStatus")) {
            this.handleClearMessagesUnreadStatus(call, result);
        } else if (call.method.equals("removeConversation")) {
            this.handleRemoveConversation(call, result);
        } else if (call.method.equals("sendImageMessage")) {
            this.handleSendImageMessage(call, result);
        } else if (call.method.equals("getCurrentConnectionStatus")) {
            this.handleGetCurrentConnectionStatus(call, result);
        } else if (call.method.equals("sendNotification")) {
            this.handleSendNotification(call, result);
        } else if (call.method.equals("clearNotifications")) {
            this.handleClearNotifications(call, result);
        } else if (call.method.equals("getMessage")) {
            this.handleGetMessage(call, result);
        } else if (call.method.equals("getMessageByUId")) {
            this.handleGetMessageByUid(call, result);
        } else if (call.method.equals("insertMessage")) {
            this.handleInsertMessage(call, result);
        } else if (call.method.equals("setMessageExtra")) {
            this.handleSetMessageExtra(call, result);
        } else if (call.method.equals("deleteMessages")) {
            this.handleDeleteMessages(call, result);
        } else if (call.method.equals("clearMessages")) {
            this.handleClearMessages(call, result);
        } else if (call.method.equals("contentUriToFileUri")) {
            this.handleContentUriToFileUri(call, result);
        } else if (call.method.equals("getTotalUnreadCount")) {
            this.handleGetTotalUnreadCount(call, result);
        } else if (call.method.equals("getUnreadCount")) {
            this.handleGetUnreadCount(call, result);
        } else if (call.method.equals("setConversationToTop")) {
            this.handleSetConversationToTop(call, result);
        } else if (call.method.equals("getTextMessageDraft")) {
            this.handleGetTextMessageDraft(call, result);
        } else if (call.method.equals("saveTextMessageDraft")) {
            this.handleSaveTextDraft(call, result);
        } else if (call.method.equals("clearTextMessageDraft")) {
            this.handleClearTextDraft(call, result);
        } else if (call.method.equals("sendReadReceiptMessage")) {
            this.handleSendReadReceipt(call, result);
        } else if (call.method.equals("sendTypingStatus")) {
            this.handleSendTypingStatus(call, result);
        } else if (call.method.equals("getConversationNotificationStatus")) {
            this.handleGetConversationNotificationStatus(call, result);
        } else if (call.method.equals("setConversationNotificationStatus")) {
            this.handleSetNotificationStatus(call, result);
        } else if (call.method.equals("recallMessage")) {
            this.handleRecallMessage(call, result);
        } else {
            result.notImplemented();
        }
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        // Other request codes return false, so other permission listeners can handle them.
        if (requestCode != RC_PERMISSIONS) {
            return false;
        }

        // If request is cancelled, the result arrays are empty.
        if ((results.length > 0) && (results[0] == PackageManager.PERMISSION_GRANTED)) {
            // permission was granted.
            Map ret = new HashMap();
            // Only results[0], the audio permission, is checked, so {GRANTED, DENIED} still
            // reports success true. The start call is answered with {"success": flag} only, and
            // recording begins on a later startRecordVoice.
            ret.put("success", true);
            FlutterResults.success(this.recordResult, ret);

        } else {
            // permission denied
            Map ret = new HashMap();
            ret.put("success", false);
            FlutterResults.success(this.recordResult, ret);
        }
        // Returning true marks this request as handled.
        return true;
    }

    @Override
    public void onChanged(ConnectionStatus connectionStatus) {
        // The status is sent as its lower-cased name under "EVENT_CONNECTION_STATUS_ONCHANGED".
        logDebug("onChanged : " + connectionStatus.toString());
        this.sendEvent("EVENT_CONNECTION_STATUS_ONCHANGED", enumToLowerName(connectionStatus));
    }

    @Override
    public void onTypingStatusChanged(Conversation.ConversationType type, String targetId,
                                      Collection<TypingStatus> typingStatusSet) {
        // A null typing set is sent as an empty list.
        ArrayList statusList = new ArrayList();
        if (typingStatusSet != null) {
            for (TypingStatus status : typingStatusSet) {
                HashMap statusMap = new HashMap();
                statusMap.put("userId", status.getUserId());
                statusMap.put("typingContentType", status.getTypingContentType());
                // sentTime is sent as a decimal string, not a number.
                statusMap.put("sentTime", String.valueOf(status.getSentTime()));
                statusList.add(statusMap);
            }
        }

        HashMap res = new HashMap();
        res.put("conversationType", enumToLowerName(type));
        res.put("targetId", targetId);
        res.put("typingStatusSet", statusList);

        this.sendEvent("EVENT_TYPING_STATUS_CHANGED", res);
    }

    /**
     * Returns the constant's toString in lower case, or an empty string for null.
     */
    static String enumToLowerName(Enum e) {
        if (e != null) {
            return e.toString().toLowerCase();
        }
        return "";
    }

    @Override
    public void onReadReceiptReceived(Message message) {
        // The event carries the conversation type, the target id and the message's sent time.
        HashMap result = new HashMap();
        result.put("conversationType", enumToLowerName(message.getConversationType()));
        result.put("targetId", message.getTargetId());
        result.put("messageTime", message.getSentTime());
        this.sendEvent("EVENT_READ_RECEIPT_RECEIVED", result);
    }

    @Override
    public void onJoined(String chatRoomId) {
        // Each chat room event carries the room id under "chatroomId".
        HashMap ret = new HashMap();
        ret.put("chatroomId", chatRoomId);
        this.sendEvent("onChatRoomJoined", ret);
    }

    @Override
    public void onJoining(String chatRoomId) {
        HashMap ret = new HashMap();
        ret.put("chatroomId", chatRoomId);
        this.sendEvent("onChatRoomJoining", ret);
    }

    @Override
    public void onError(String chatRoomId, RongIMClient.ErrorCode errorCode) {
        HashMap ret = new HashMap();
        ret.put("chatroomId", chatRoomId);
        // The error code is sent as its numeric value.
        ret.put("errorCode", errorCode.getValue());
        this.sendEvent("onChatRoomJoinFailed", ret);
    }

    @Override
    public void onQuited(String chatRoomId) {
        HashMap ret = new HashMap();
        ret.put("chatroomId", chatRoomId);
        this.sendEvent("onChatRoomQuited", ret);
    }

    /**
     * Receipt requests and responses are received but not forwarded to Dart.
     */
    @Override
    public void onMessageReceiptRequest(Conversation.ConversationType conversationType, String s, String s1) {

    }

    @Override
    public void onMessageReceiptResponse(Conversation.ConversationType conversationType, String s, String s1, HashMap<String, Long> hashMap) {

    }

    @Override
    public void onMessageRecalled(int messageId, RecallNotificationMessage recallNotificationMessage) {
        // This id-only recall callback is only logged; the Message overload above is the one that
        // sends the event.
        logDebug("onMessageRecalled messageId=" + messageId + " " + recallNotificationMessage.getOperatorId() + " " + recallNotificationMessage.getRecallTime() + " " + recallNotificationMessage.getOriginalObjectName());
    }

    static final String simpleName = "J";

    /**
     * Request code for the recording permission request, checked in onRequestPermissionsResult.
     */
    private static final int RC_PERMISSIONS = 200;
    private static final int MS_PER_SECOND = 1000;

    /**
     * Reset to zero by startRecordTimer.
     */
    int timerTicks;
    /**
     * Created along with the plugin and bound to the Looper of the thread that constructs it, so
     * timer ticks run on that thread.
     */
    Handler handler = new Handler();
    /**
     * Set by onListen and set to null by onCancel.
     */
    EventChannel.EventSink eventSink;

    /**
     * Fixed at construction; used for the UI thread, permissions, files, notifications and the
     * content resolver.
     */
    final Activity activity;
    /**
     * The pending startRecordVoice call, answered by finish, cancel or the permission callback.
     */
    private MethodChannel.Result recordResult;
    private File recordFile;
    /**
     * Milliseconds since the epoch when recording started.
     */
    private long recordStartTime;
    /**
     * Non-null only between a successful start and the next finish or cancel.
     */
    private MediaRecorder recorder;
    /**
     * The current player, or null when nothing is playing; it pairs with playerResult.
     */
    private MediaPlayer player;
    private MethodChannel.Result playerResult;
    /**
     * One tick per second.
     */
    final int timerIntervalMs = MS_PER_SECOND;
    /**
     * RecordTimerTask receives this plugin; startRecordTimer posts it and stopRecordTimer removes
     * it.
     */
    private Runnable timerTask = new RecordTimerTask(this);
}
