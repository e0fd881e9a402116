/*
 * Turns command messages from the Hyphenate chat SDK into local effects. handleCmdMessage reads
 * the action string from the message body and picks one branch; some branches run at once, and
 * others are posted to a main-looper Handler after a delay of 200 to 800 ms. Branches build local
 * tip messages and store them in conversations, write read receipts as JSON onto original
 * messages, remove recalled messages, open web or chat screens, or post EventBus events for other
 * screens. One lazily created instance holds the application context, the Handler and its own
 * creation time, which the read-ack branch uses to choose a longer delay soon after startup.
 * Static helpers also build and send outgoing command messages for logout and for opening a chat.
 */
package app.attachment.videoupload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.fanya.common.model.OpenClassInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.activity.SplashActivity;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.PacketReceiveInfo;
import com.elnoren.mobile.chat.bean.BaseUser;
import com.elnoren.mobile.chat.bean.MsgReadUserInfo;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.course.screenRecorder.ScreenCaptureConfig;
import com.elnoren.mobile.exam.bean.LiveControlConfig;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.push.po.AppAlert;
import com.elnoren.mobile.push.po.AppAlertData;
import com.elnoren.mobile.push.po.AppAlertInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.gartetor.loader.Result;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.EasyUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.swipeback.AppContext;
import app.base.lifecycle.AppLifecycleManager;
import app.json.GsonFactory;
import app.datalist.BaseManager;
import app.datalist.ThreadPools;
import app.cache.store.Logger2;
import app.imaging.GsonProvider;
import app.chat.api.IsupResultBodyApi;
import chat.model.GroupWrapper;
import app.chat.model.ConversationUpdateEvent;
import app.chat.model.SendResultEvent;
import app.chat.model.StuFeedbackEvent;
import app.chat.model.SubjectHolder;
import app.chat.util.ChatMessageFactory;
import app.chat.util.ChatSettingStore;
import app.chat.util.ChatLauncher;
import app.chat.util.GroupWebHelper;
import app.chat.util.LogcatUploader;
import app.chat.util.MsgReadInfoManager;
import app.chat.util.TipMessageHelper;
import app.account.LogoutEvent;
import d.g.w.screencast.ScreenPushLauncher;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.net.ApiClient;
import app.base2.util.StringUtils2;
import app.core.main.profile.settings.SettingsPrefs;
import app.screencapture.ScreenCaptureEvent;
import live.stream.config.ControlConfigHolder;
import live.stream.config.LiveParamsHolder;
import app.web.WebMessageEvent;
import app.config.ApiHosts;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * 处理环信CMD消息
 */
@NBSInstrumented
public class ChatCmdManager extends BaseManager {
    /**
     * Bound to the main looper, so every Runnable posted by the dispatch branches runs on the UI
     * thread.
     */
    public Handler handler;
    /**
     * Set on the first getInstance call and returned unchanged on every later call.
     */
    public static ChatCmdManager instance;
    public static final String TAG = "ChatCmdManager";

    /**
     * Shared pool from ThreadPools, used by updateReadUserInfo for writing the updated message.
     */
    public static Executor executor = ThreadPools.getExecutor();

    // 管理器创建时间
    public long startTime = System.currentTimeMillis();

    /**
     * BaseManager stores the context and exposes it as the context field used by the screen
     * launches and string lookups below; getInstance always passes the application context here.
     */
    public ChatCmdManager(Context context) {
        super(context);
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns the shared manager, creating it from the caller's application context on first use;
     * later calls ignore the argument.
     */
    public static ChatCmdManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChatCmdManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Static bridge giving code that holds only a manager reference access to the context kept by
     * BaseManager.
     */
    public static Context contextOf(ChatCmdManager manager) {
        return manager.context;
    }

    /**
     * Delegates to the private startActivities, which starts each intent in turn from the given
     * activity.
     */
    public static void startActivitiesFor(ChatCmdManager manager, Activity activity, Intent[] intents) {
        manager.startActivities(activity, intents);
    }

    /**
     * Delegates to the private openWebAlert; a null data argument does nothing.
     */
    public static void showAlertFor(ChatCmdManager manager, AppAlertData data) {
        manager.openWebAlert(data);
    }

    /**
     * Dispatches on the action string with one equals chain; an unknown action, or one whose
     * branch is empty, falls through with no effect. Branches that read other chat state are
     * posted with a delay instead of running inline. Because the Runnables capture message, the
     * same EMMessage is read later on the main thread.
     */
    public void handleCmdMessage(final EMMessage message) {
        EMCmdMessageBody body = (EMCmdMessageBody) message.getBody();
        String action = body.action();
        // Logs the action, recipient and message id for every command before dispatching.
        Logger2.getLogger().getPrinter().i(TAG, "handlerCmdMsg action = " + action + "chatid = " + message.getTo() + " id=" + message.getMsgId());
        if ("silentTalk".equals(action)) {
            // Mute changes only concern groups, so a one-to-one message ends processing here.
            if (message.getChatType() != EMMessage.ChatType.GroupChat)
                return;
            try {
                // Looks up the group addressed by the message and hands it to
                // ChatManager.isInvalidGroup; a HyphenateException from either call is printed and
                // swallowed.
                EMGroup groupFromServer = ChatManager.fetchGroup(message.getTo());
                ChatManager.isInvalidGroup(groupFromServer);
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        }

        //环信聊天撤回功能
        else if ("REVOKE_FLAG".equals(action)) {
            // 这是一个撤回消息
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 600 ms later on the main thread; recallMessage looks up the original
                    // message by id in its conversation and removes it.
                    recallMessage(message);
                }
            }, 600);
        }
        // 紅包接收
        else if ("redPacketReceive".equals(action)) {
            try {
                // The data attribute holds a PacketReceiveInfo as JSON; the one-argument
                // getStringAttribute is declared to throw HyphenateException, which the catch
                // below handles.
                String redPackInfo = message.getStringAttribute("data");
                PacketReceiveInfo packetReceiveInfo = GsonProvider.getGson().fromJson(redPackInfo, PacketReceiveInfo.class);
                String currentPuid = AccountManager.getInstance().getCurrentAccount().getPuid();
                String packetPuid = packetReceiveInfo.getCreateId();
                // Only the creator of the packet records a local message. For example, if the
                // current puid is 1001 and createId is 1001, a red-packet message is built from
                // the command and saved as read; for any other createId nothing is stored.
                if (currentPuid.equals(packetPuid)) {
                    EMMessage redPackMessage = GroupWebHelper.createRedPacketMessage(message, packetReceiveInfo);
                    ChatManager.saveReadMessage(redPackMessage);
                }
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        }
        // 创建讨论组或群聊
        else if ("CMD_CHAT_CREATE".equals(action)) {
        }
        // 开启会话
        else if ("CMD_OPEN_CHAT".equals(action)) {
            // The branch acts only when SettingsPrefs.mode is 0; for any other mode the command is
            // ignored.
            if (SettingsPrefs.mode == 0) {
                if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                    String chatId = message.getTo();
                    // Course info arrives as the attribute set by sendOpenChat. When it parses to
                    // a non-null ChatCourseInfo, the chat is not opened directly, and the method
                    // returns after starting the course lookup.
                    String courseJsonStr = message.getStringAttribute("chatCourseInfo", null);
                    if (!TextUtils.isEmpty(courseJsonStr)) {
                        ChatCourseInfo chatCourseInfo = GsonProvider.getGson().fromJson(courseJsonStr, ChatCourseInfo.class);
                        if (chatCourseInfo != null) {
                            fetchOpenClassAndNotify(chatId, chatCourseInfo);
                            return;
                        }
                    }
                    // Without usable course info, the group chat screen opens straight away from
                    // the application context.
                    ChattingActivity.startGroupChat(context, chatId);
                } else {
                    // For one-to-one chats, the sender becomes the chat peer.
                    String from = message.getFrom();
                    ChatLauncher.startChat(context, from, null);
                }
            }
        }
        // 加入聊天组
        else if ("CMD_JOIN_CHAT_GROUP".equals(action)) {
            try {
                JSONObject data = message.getJSONObjectAttribute("data");

            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        }
        // 聊天组邀请
        else if ("CMD_GROUP_CHAT_INVITATION".equals(action)) {
            try {
                // getJSONObjectAttribute throws HyphenateException when data cannot be read, and
                // in that case no invitation tip is stored.
                JSONObject data = message.getJSONObjectAttribute("data");
                handleGroupInvitation(message, data);
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        }
        // 接收消息后的回执动作
        else if ("CMD_READ_ACK".equals(action)) {
            // The read sync waits 800 ms within the first 15 s after this manager was created and
            // 300 ms afterwards. For example, a command arriving 5000 ms after startTime waits 800
            // ms, and one arriving at 20000 ms waits 300 ms.
            long timeDiff = System.currentTimeMillis() - startTime;
            long delayTime = 300;
            if (timeDiff < 15 * 1000) {
                delayTime = 800;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    syncReadState(message);
                }
            }, delayTime);
        }
        // 强制退出
        else if ("CMD_LOGOUT_USER".equals(action)) {
            // A forced logout only posts a LogoutEvent; whatever subscribes to that event performs
            // the logout.
            EventBus.getDefault().post(new LogoutEvent());
        }
        // 自己发送的群聊消息，已被阅读
        else if ("CMD_GROUP_MSG_READ".equals(action)) {
            // A group read receipt for one of this user's messages is applied 300 ms later by
            // handleReadReceipt.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleReadReceipt(message);
                }
            }, 300);
        }
        // 对方忙线
        else if ("CMD_CALL_END_REASON_BUSY".equals(action)) {
            // Adds a local busy-line text to the conversation with the caller through
            // VoiceCallManager.
            handleCallBusy(message);
        }
        // 对方通话被其他应用中断
        else if ("CMD_CALL_END_REASON_OTHER_APP".equals(action)) {
            // This call-end reason produces a tip message instead of a plain text.
            handleCallOtherApp(message);
        } else if ("CMD_CALL_END_DISCONNECT".equals(action)) {
            // A disconnect is checked for repeats before any text is written.
            handleCallDisconnect(message);
        }
        // App弹窗信息
        else if ("CMD_APP_ALERT".equals(action)) {
            // Shows a dialog described by the alertData attribute, only when the app is in the
            // foreground.
            handleAppAlert(message);
        } else if ("CMD_STOP_SHARE_TEACHER_SCREEN".equals(action)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // These defaults are used when data is absent or a key is missing. Because the
                    // getters run in order, a failure on a later key keeps the values already
                    // read: if classId is missing, screenShareType is set but classId and courseId
                    // stay empty.
                    int screenShareType = 0;
                    String classId = "";
                    String courseId = "";
                    try {
                        JSONObject jsonData = message.getJSONObjectAttribute("data");
                        if (jsonData != null) {
                            screenShareType = jsonData.getInt("screenShareType");
                            classId = jsonData.getString("classId");
                            courseId = jsonData.getString("courseId");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Dispatched even when parsing failed, so the launcher always receives a
                    // command, holding the defaults in that case.
                    ScreenPushLauncher.dispatchCommand(context, screenShareType, (classId == null) ? "" : classId, (courseId == null) ? "" : courseId);
                }
            }, 300);
        } else if ("CMD_SCREEN_CAST".equals(action)) {
            try {
                // Numeric ext values are read as Long here. A value of another boxed type throws
                // ClassCastException, and a missing key throws NullPointerException on unboxing;
                // the catch below handles both.
                Map<String, Object> params = message.ext();
                long type = (long) params.get("type");
                long status = (long) params.get("status");
                // Only types 0 and 1 start a cast, and status is passed on as the screen index.
                if (type == 0 || type == 1) {
                    handleScreenCast(status);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("CMD_COURSE_CHAT_FEEDBACK".equals(action)) {
        } else if ("CMD_MESSAGE_UPLOAD_LOGCAT".equals(action)) {
            // Uploads the device log on request; no message data is read.
            uploadLogcat();
        } else if ("CMD_WEB_BROWSER".equals(action)) {
            // Opens a web page described by the content attribute, only when type is 0.
            openWebBrowser(message);
        } else if ("CMD_GROUP_CHAT_SHOW_READ".equals(action)) {
            // Read-display toggles only apply to groups.
            if (message.getChatType() != EMMessage.ChatType.GroupChat)
                return;
            handleGroupShowRead(message);
        } else if ("CMD_MESSAGE_HINT".equals(action)) {
            // Both hint variants are ignored outside group chats.
            if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                handleMessageHint(message);
            }
        } else if ("CMD_MESSAGE_HINT_NEW".equals(action)) {
            if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                handleMessageHintNew(message);
            }
        } else if ("CMD_EXAM_LIVE_STREAMER".equals(action)) {
            // The two exam sync commands, the screen-capture command and the web message notice
            // are each deferred 200 ms. Each is then republished as an EventBus event built from
            // an ext attribute.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 考试直播主信息同步
                    handleLiveParams(message);
                }
            }, 200);
        } else if ("CMD_EXAM_LIVE_CONTROL".equals(action)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 考试直播控制信息同步
                    handleLiveControl(message);
                }
            }, 200);
        } else if ("CMD_EXAM_SCREEN_CAPTURE".equals(action)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 考试截屏同步
                    handleScreenCapture(message);
                }
            }, 200);
        } else if ("CMD_NOTIFY_WEB_MSG".equals(action)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleWebMsg(message);
                }
            }, 200);
        }
    }

    /**
     * Marks messages read up to the command's timestamp, but only when the command came from the
     * current user's own uid, meaning another client of the same account reports a read. A missing
     * timestamp reads as 0 and ends processing. A missing conversationId falls back to the
     * command's own conversation only for commands this device sent.
     */
    private void syncReadState(EMMessage message) {
        Logger2.getLogger().getPrinter().i(TAG, "msgReadSync...");
        long time = message.getLongAttribute("timestamp", 0);
        if (time == 0) {
            return;
        }
        String conversationId = message.getStringAttribute("conversationId", null);
        Logger2.getLogger().getPrinter().i(TAG, "msgReadSync..." + conversationId);
        if (TextUtils.isEmpty(conversationId)) {
            if (message.direct() == EMMessage.Direct.SEND) {
                conversationId = message.conversationId();
            } else {
                return;
            }
        }
        // conversationType 1 means a group and any other explicit value means one-to-one; -1, the
        // value when the attribute is absent, lets the SDK derive the type from the message id and
        // chat type.
        int conversationType = message.getIntAttribute("conversationType", -1);
        EMConversation.EMConversationType type;
        if (conversationType != -1) {
            if (conversationType == 1) {
                type = EMConversation.EMConversationType.GroupChat;
            } else {
                type = EMConversation.EMConversationType.Chat;
            }
        } else {
            type = EMConversation.msgType2ConversationType(message.getMsgId(), message.getChatType());
        }
        String currentUid = AccountManager.getInstance().getCurrentAccount().getUid();
        if (TextUtils.equals(currentUid, message.getFrom())) {
            // 这是客户端之间的同步动作，用来同步已读消息数的
            ReadSyncManager.getInstance().markAllMsgRead(conversationId, type, time);
        }
    }

    /**
     * Triggered by CMD_MESSAGE_UPLOAD_LOGCAT; it logs and then hands off to LogcatUploader.
     */
    private void uploadLogcat() {
        Logger2.getLogger().getPrinter().i(TAG, "onCMDUploadLogcat...");
        LogcatUploader.uploadLogcat();
    }

    /**
     * 展示开课弹窗
     *
     * @param groupName 群组名称
     */
    private void showCourseOpenDialog(String groupName, ChatCourseInfo info) {
        // Works against whichever Activity the lifecycle manager reports as current; with no
        // activity, or with the app in the background, the dialog is dropped.
        Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }
        if (!EasyUtils.isAppRunningForeground(activity)) {
            return;
        }
        // On the splash screen, the request goes back to fetchOpenClassAndNotify. Its background
        // step polls every 3 s until the current activity is no longer a SplashActivity and then
        // calls this method again, so the server lookup runs a second time.
        if (activity instanceof SplashActivity) {
            fetchOpenClassAndNotify(groupName, info);
        } else {
            // Otherwise the dialog task runs on that activity's UI thread and receives the
            // manager, the activity, the course info and the group name.
            activity.runOnUiThread(new CourseOpenDialogTask(this, activity, info, groupName));
        }
    }

    /**
     * Asks the chat API whether the course for groupName has opened and, when the status is 1 and
     * data is present, shows the open-course dialog. The check runs on a TaskExecutor background
     * thread and blocks while a SplashActivity is current, sleeping 3000 ms per check, so the
     * callback fires only after the splash is left. Any exception or other status yields null, and
     * onComplete then does nothing.
     */
    private void fetchOpenClassAndNotify(final String groupName, final ChatCourseInfo info) {
        TaskExecutor.getInstance().submit(new BackgroundTask<OpenClassInfo>() {
            @Override
            public OpenClassInfo doInBackground() {
                try {
                    IsupResultBodyApi api = ApiClient.build(ApiHosts.CHAT).create(IsupResultBodyApi.class);
                    // execute() is Retrofit's synchronous call, so this line has to stay inside
                    // doInBackground; the first argument is passed as an empty string.
                    Response<Result<OpenClassInfo>> response = api.isupCourse("", groupName).execute();
                    if (response != null && response.body() != null) {
                        if (response.body().getStatus() == 1) {
                            OpenClassInfo openClassInfo = response.body().getData();
                            if (openClassInfo != null) {
                                Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
                                // An InterruptedException from sleep lands in the catch below and
                                // returns null, so no dialog is shown.
                                while (activity instanceof SplashActivity) {
                                    Thread.sleep(3000);
                                    activity = AppLifecycleManager.getInstance().getCurrentActivity();
                                }
                                return openClassInfo;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).addCallback(new TaskCallback<OpenClassInfo>() {
            @Override
            public void onComplete(OpenClassInfo openClassInfo) {
                // The fetched object only gates the dialog; showCourseOpenDialog receives the
                // original group name and course info.
                if (openClassInfo != null) {
                    showCourseOpenDialog(groupName, info);
                }
            }

            // Errors get no handling, so a failed lookup shows nothing.
            @Override
            public void onError(Throwable t) {

            }
        });
    }

    /**
     * Adds a local text in the conversation with the command's sender saying the line was busy;
     * the true flag is passed through to VoiceCallManager.
     */
    public void handleCallBusy(final EMMessage message) {
        String tip = "忙线未接听";
        VoiceCallManager.receiveTextMessage(tip, message.getFrom(), true);
    }

    /**
     * Builds a tip object instead of plain text and sends it into the sender's conversation.
     */
    public void handleCallOtherApp(final EMMessage message) {
        String tip = "对方通话被其他应用中断";
        ChatMessageTip chatMessageTip = new ChatMessageTip();
        chatMessageTip.setMsg(tip);
        VoiceCallManager.sendTipMessage(chatMessageTip, message.getFrom());
    }

    /**
     * Skips a disconnect that ChatManager.isRepeatCallEnd reports for the same caller and call
     * session. The cancelled text is written only when VoiceCallManager reports no active call.
     */
    public void handleCallDisconnect(EMMessage message) {
        Logger2.getLogger().getPrinter().log("onCallEndDisconnect..");
        if (ChatManager.isRepeatCallEnd(message.getFrom(), message.getStringAttribute("callSessionId", null))) {
            return;
        }
        String tip = "对方已取消";
        if (!VoiceCallManager.isActive()) {
            VoiceCallManager.receiveTextMessage(tip, message.getFrom(), true);
        }
    }

    /**
     * Only type 0 is handled, and a missing type reads as -1 and returns. The content attribute is
     * WebViewerParams JSON that is passed whole to WebAppViewerActivity.
     */
    public void openWebBrowser(EMMessage message) {
        int type = message.getIntAttribute("type", -1);
        if (type != 0) {
            return;
        }
        String content = message.getStringAttribute("content", null);
        if (TextUtils.isEmpty(content))
            return;

        ChatSettingStore artConfig = ChatSettingStore.getInstance(context);
        // Clears the ChatSettingStore flag before the page opens.
        artConfig.setFlag(false);
        WebViewerParams paramsInfo = GsonProvider.getGson().fromJson(content, WebViewerParams.class);
        String url = paramsInfo.getUrl();

        Intent intent = new Intent(AppContext.getContext(), WebAppViewerActivity.class);
        // NEW_TASK is required because the start comes from the application context, not from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("webViewerParams", paramsInfo);
        AppContext.getContext().startActivity(intent);
    }

    /**
     * Sends a one-to-one CMD_LOGOUT_USER command to chatId, which handleCmdMessage turns into a
     * LogoutEvent on receipt.
     */
    public static void sendLogoutCmd(String chatId) {
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        EMCmdMessageBody cmdBody = new EMCmdMessageBody("CMD_LOGOUT_USER");
        cmdMsg.addBody(cmdBody);
        cmdMsg.setTo(chatId);
        cmdMsg.setChatType(EMMessage.ChatType.Chat);
        EMClient.getInstance().chatManager().sendMessage(cmdMsg);
    }

    /**
     * Stores a locally built message. When the current Hyphenate user owns the group, the message
     * is saved as already read; otherwise saveMessageToConversation stores it under chatId. A
     * group unknown to the local group manager counts as not owned.
     */
    private void sendGroupMessage(EMMessage message, String chatId) {
        EMGroup group = EMClient.getInstance().groupManager().getGroup(chatId);
        String currentUserName = EMClient.getInstance().getCurrentUser();
        boolean isOwner = group != null && TextUtils.equals(currentUserName, group.getOwner());
        if (isOwner) {
            ChatManager.saveReadMessage(message);
        } else {
            ChatManager.saveMessageToConversation(message, chatId);
        }
    }

    /**
     * 更新聊天内容已读信息
     */
    public void updateReadUserInfo(EMMessage oriMessage, String msgId, String uid, long time, String chatId) {
        // Finds the reader's entry in the per-message list from MsgReadInfoManager and stamps its
        // read time once; an entry that already holds a positive time, or no entry for uid, leaves
        // everything unchanged. The in-memory entry is updated and a SendResultEvent posted first.
        // The whole list is then written back as JSON into the msgReadUserInfoList attribute on
        // the shared executor.
        if (oriMessage == null)
            return;
        List<MsgReadUserInfo> readInfos = MsgReadInfoManager.getInstance().getReadInfos(msgId, oriMessage);
        MsgReadUserInfo readUserInfo = null;
        if (readInfos != null) {
            for (int i = 0; i < readInfos.size(); i++) {
                MsgReadUserInfo info = readInfos.get(i);
                // For example, with entries for uids 7 and 9 and a receipt from uid 9 whose entry
                // still has time 0, entry 9 is chosen and the loop stops.
                if (TextUtils.equals(info.getFromUid(), uid)) {
                    readUserInfo = info;
                    if (info.getTime() > 0) {
                        // 说明之前已经设置过了
                        return;
                    }
                    break;
                }
            }
        }
        if (readUserInfo == null)
            return;
        readUserInfo.setTime(time);
        EventBus.getDefault().post(new SendResultEvent(chatId));
        TaskExecutor.getInstance().submitOn(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                // readUserInfo is the same object as the list element, so the serialized list
                // already holds the new time.
                String json = GsonProvider.getGson().toJson(readInfos);
                oriMessage.setAttribute("msgReadUserInfoList", json);
                EMClient.getInstance().chatManager().updateMessage(oriMessage);
                return null;
            }
        }, executor).execute();
    }

    /**
     * Resolves the original message from the receipt's msgId through the local chat store; without
     * it there is nothing to mark. groupId, time and fromUid from the receipt select the event
     * target, the read time and the reader.
     */
    private void handleReadReceipt(EMMessage message) {
        String msgId = message.getStringAttribute("msgId", null);
        EMMessage oriMessage = EMClient.getInstance().chatManager().getMessage(msgId);
        if (oriMessage == null)
            return;
        String chatId = message.getStringAttribute("groupId", null);
        // A missing time reads as 0; updateReadUserInfo only skips entries with a positive time,
        // so such an entry can be stamped again by a later receipt.
        long time = message.getLongAttribute("time", 0);
        String uid = message.getStringAttribute("fromUid", null);
        String puid = message.getStringAttribute("fromPuid", null);
        updateReadUserInfo(oriMessage, msgId, uid, time, chatId);
    }

    /**
     * Builds a type-10 tip from the data JSON and decides where it goes using two optional uid
     * lists, showConversationListUser and showMessageListUser. A list that is present but empty,
     * or that lacks the current uid, sets its flag to 0; an absent key keeps the flag at 1.
     */
    private void handleMessageHintNew(EMMessage message) {
        String cmdInfo = (String) message.ext().get("data");
        if (TextUtils.isEmpty(cmdInfo))
            return;
        try {
            JSONObject jsonObject = new JSONObject(cmdInfo);
            String currentUid = AccountManager.getInstance().getCurrentAccount().getUid();
            // 未指定名单时默认可见
            int conversationVisible = 1;
            if (jsonObject.has("showConversationListUser")) {
                String showConversationListUserStr = jsonObject.optString("showConversationListUser");
                List<String> listUserUid = GsonProvider.getGson().fromJson(showConversationListUserStr, new TypeToken<List<String>>() {
                }.getType());
                // For example, showConversationListUser ["5","8"] gives 1 when the current uid is
                // 8 and 0 when it is 3.
                conversationVisible = !StringUtils2.isEmpty(listUserUid) && listUserUid.contains(currentUid) ? 1 : 0;
            }
            int messageVisible = 1;
            if (jsonObject.has("showMessageListUser")) {
                String showMessageListUserStr = jsonObject.optString("showMessageListUser");
                List<String> listUserUid = GsonProvider.getGson().fromJson(showMessageListUserStr, new TypeToken<List<String>>() {
                }.getType());
                messageVisible = !StringUtils2.isEmpty(listUserUid) && listUserUid.contains(currentUid) ? 1 : 0;
            }
            EMMessage chatMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
            EMTextMessageBody body = new EMTextMessageBody(" ");

            // The tip takes every field Gson can map from data; then msg is cleared, its text
            // placed in msgTip from the msg key, and type set to 10.
            ChatMessageTip chatMessageTip = GsonProvider.getGson().fromJson(cmdInfo, ChatMessageTip.class);
            chatMessageTip.setMsg(null);
            chatMessageTip.setMsgTip(jsonObject.optString("msg"));
            chatMessageTip.setType(10);
            chatMessage.setAttribute("chatMessageTip", GsonProvider.getGson().toJson(chatMessageTip));

            chatMessage.addBody(body);
            chatMessage.setFrom(message.getFrom());
            chatMessage.setTo(message.getTo());
            chatMessage.setChatType(message.getChatType());
            chatMessage.setMsgTime(message.getMsgTime());

            // Both flags 1 store the tip through sendGroupMessage. Conversation visible but
            // message hidden saves a ChatMessageFactory placeholder from the current user at the
            // command's time. Conversation hidden but message visible saves the tip as read. Both
            // flags 0 store nothing.
            if (conversationVisible == 1) {
                if (messageVisible == 1) {
                    sendGroupMessage(chatMessage, message.getTo());
                } else {
                    EMMessage placeholderMessage = ChatMessageFactory.create();
                    placeholderMessage.setFrom(currentUid);
                    placeholderMessage.setTo(message.getTo());
                    placeholderMessage.setMsgTime(message.getMsgTime());
                    ChatManager.saveReadMessage(placeholderMessage);
                }
            } else {
                if (messageVisible == 1) {
                    ChatManager.saveReadMessage(chatMessage);
                }
            }

            // Both events are posted whenever no exception occurs, even when nothing was stored.
            EventBus.getDefault().post(new ConversationUpdateEvent());
            EventBus.getDefault().post(new SendResultEvent(message.getTo()));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * showRead 1 and 0 give the on and off notices; any other value gives the notice that read
     * display was switched off because the group has more than 200 members. A missing attribute
     * throws, and no tip is added.
     */
    private void handleGroupShowRead(EMMessage message) {
        String showTip = "";
        try {
            int showRead = message.getIntAttribute("showRead");
            if (showRead == 1) {
                showTip = "本群已开启显示消息已读状态功能";
            } else if (showRead == 0) {
                showTip = "本群已关闭显示消息已读状态功能";
            } else {
                showTip = "群聊人数超过200，已关闭显示消息已读功能";
            }
            sendChatTip(message, showTip);
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the plain hint text as a tip when it is present.
     */
    private void handleMessageHint(EMMessage message) {
        String hint = (String) message.ext().get("hint");
        if (!TextUtils.isEmpty(hint)) {
            sendChatTip(message, hint);
        }
    }

    /**
     * Wraps hintMsg in a ChatMessageTip JSON attribute on a text message whose body is a single
     * space. Sender, target, chat type and timestamp are copied from the command. Any exception is
     * printed and logged, and in that case no events are posted.
     */
    private void sendChatTip(EMMessage message, String hintMsg) {
        try {
            EMMessage chatMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
            EMTextMessageBody body = new EMTextMessageBody(" ");
            ChatMessageTip chatMessageTip = new ChatMessageTip();
            chatMessageTip.setMsg(hintMsg);
            chatMessage.setAttribute("chatMessageTip", GsonProvider.getGson().toJson(chatMessageTip));
            chatMessage.addBody(body);
            chatMessage.setFrom(message.getFrom());
            chatMessage.setTo(message.getTo());
            chatMessage.setChatType(message.getChatType());
            chatMessage.setMsgTime(message.getMsgTime());
            sendGroupMessageNotify(chatMessage, message.getTo());
            EventBus.getDefault().post(new ConversationUpdateEvent());
            EventBus.getDefault().post(new SendResultEvent(message.getTo()));
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.getLogger().getPrinter().i(TAG, "createChatMessageTip. e = " + e);
        }
    }

    /**
     * Same owner split as sendGroupMessage, but a non-owner goes through
     * saveMessageOrDeleteConversation instead.
     */
    private void sendGroupMessageNotify(EMMessage message, String chatId) {
        EMGroup group = EMClient.getInstance().groupManager().getGroup(chatId);
        String currentUserName = EMClient.getInstance().getCurrentUser();
        boolean isOwner = group != null && TextUtils.equals(currentUserName, group.getOwner());
        if (isOwner) {
            ChatManager.saveReadMessage(message);
        } else {
            ChatManager.saveMessageOrDeleteConversation(message, chatId);
        }
    }

    /**
     * Removes the recalled message named by msgId from the command's conversation and cancels its
     * notification first. For groups, it also clears the message from the at-me and read-state
     * stores and posts a SubjectHolder. A missing conversation or message stops early; a missing
     * msgId attribute throws HyphenateException, which is swallowed.
     */
    private void recallMessage(EMMessage message) {
        try {
            String msgId = message.getStringAttribute("msgId");

            String chatId = message.conversationId();
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(chatId);
            if (conversation == null) {
                return;
            }

            final EMMessage oriMessage = conversation.getMessage(msgId, true);
            if (oriMessage == null) {
                return;
            }
            // oriMessage is still referenced after removeMessage and serves below as the anchor
            // for the owner tip.
            ChatManager.messageNotifier.cancel(oriMessage);

            conversation.removeMessage(msgId);

            String groupId = null;
            if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                groupId = message.getTo();
                AtMeChatGroupStore.getInstance(context).removeGroupMember(groupId, msgId);
                ReadStateStore.getInstance(context).clearMessage(groupId, msgId);
                EventBus.getDefault().post(new SubjectHolder(groupId));
            }

            // msgId_from is compared with the current uid. The owner tip is inserted only when
            // they match, the command was received in a group, and the command's sender is the
            // group owner. The tip is timed 1 ms after the original message.
            String fromUid = message.getStringAttribute("msgId_from", null);
            if (!TextUtils.isEmpty(fromUid)) {
                String currentUid = AccountManager.getInstance().getCurrentAccount().getUid();
                if (TextUtils.equals(currentUid, fromUid)) {
                    if (message.direct() == EMMessage.Direct.RECEIVE && groupId != null) {
                        GroupWrapper group = ChatManager.getGroupInfo(groupId);
                        if (TextUtils.equals(message.getFrom(), group.getOwner())) {
                            // 群主撤回了自己发的消息时插入一条提示
                            TipMessageHelper.insertTip(oriMessage, context.getString(R.string.owner_withdrew_a_message), oriMessage.getMsgTime() + 1);
                        }
                    }
                }
            }

            EventBus.getDefault().post(new SendResultEvent(chatId));
            EventBus.getDefault().post(new ConversationUpdateEvent());
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses alertData into AppAlert and requires both its alert and data parts. Any missing
     * piece, no current activity, the app in the background, or a finishing activity drops the
     * alert. Otherwise the dialog task is posted to the main handler.
     */
    public void handleAppAlert(EMMessage message) {
        String data = message.getStringAttribute("alertData", null);
        if (TextUtils.isEmpty(data))
            return;
        AppAlert appAlert = GsonProvider.getGson().fromJson(data, AppAlert.class);
        if (appAlert == null)
            return;
        AppAlertInfo alert = appAlert.getAlert();
        if (alert == null)
            return;
        AppAlertData appData = appAlert.getData();
        if (appData == null)
            return;
        Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
        if (activity == null || !EasyUtils.isAppRunningForeground(activity)) {
            return;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        handler.post(new AppAlertDialogTask(this, activity, alert, appAlert, appData));
    }

    /**
     * 打开推送的Alert指向的页面
     */

    private void openWebAlert(AppAlertData data) {
        // Copies only the url and toolbar type from the alert data into fresh viewer params and
        // launches the web viewer from the manager's context.
        if (data == null) {
            return;
        }
        WebViewerParams paramsInfo = new WebViewerParams();
        paramsInfo.setUrl(data.getUrl());
        paramsInfo.setToolbarType(data.getToolbarType());
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("webViewerParams", paramsInfo);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 屏幕分享命令
     */
    private void handleScreenCast(long screenIndex) {
        // The status value from CMD_SCREEN_CAST becomes the screen index, narrowed to int; the
        // empty string, true and null arguments are fixed values.
        ClassCastScreenManager.getInstance().handleCast(context, "", true, (int) screenIndex, null);
    }

    /**
     * 发送打开会话的CMD消息
     */
    public void sendOpenChat(String chatId, boolean isGroupChat, ChatCourseInfo info) {
        // Counterpart of the CMD_OPEN_CHAT branch: the course info is serialized by Gson and
        // attached as a JSON object under chatCourseInfo, which the receiving branch reads with
        // getStringAttribute. A null info serializes to "null", which JSONObject rejects, so the
        // command goes out without the attribute, and the receiver then opens the chat directly.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        if (isGroupChat) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else {
            message.setChatType(EMMessage.ChatType.Chat);
        }
        EMCmdMessageBody body = new EMCmdMessageBody("CMD_OPEN_CHAT");
        try {
            JSONObject jsonObject = new JSONObject(GsonProvider.getGson().toJson(info));
            message.setAttribute("chatCourseInfo", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.addBody(body);
        message.setTo(chatId);
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    /**
     * Turns the invitation data into a tip of type 4 when there is no department name and type 5
     * when there is one, stored at the command's time. When a department name is present and the
     * current uid appears in listUser, a second welcome tip formatted with that name is stored and
     * the group notice is marked read.
     */
    private void handleGroupInvitation(EMMessage message, JSONObject data) {
        ChatMessageTip chatMessageTip = GsonProvider.getGson().fromJson(data.toString(), ChatMessageTip.class);
        String deptName = chatMessageTip.getDeptName();
        chatMessageTip.setType(TextUtils.isEmpty(deptName) ? 4 : 5);

        EMMessage chatMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
        EMTextMessageBody body = new EMTextMessageBody(" ");
        chatMessage.setAttribute("chatMessageTip", GsonProvider.getGson().toJson(chatMessageTip));
        chatMessage.addBody(body);
        chatMessage.setFrom(message.getFrom());
        chatMessage.setTo(message.getTo());
        chatMessage.setChatType(message.getChatType());
        chatMessage.setMsgTime(message.getMsgTime());
        sendGroupMessageNotify(chatMessage, message.getTo());
        if (!TextUtils.isEmpty(deptName)) {
            List<BaseUser> listUser = chatMessageTip.getListUser();
            if (listUser != null) {
                String currentUid = AccountManager.getInstance().getCurrentAccount().getUid();
                boolean isTeacher = false;
                for (BaseUser baseUser : listUser) {
                    if (TextUtils.equals(baseUser.getUid(), currentUid)) {
                        isTeacher = true;
                        break;
                    }
                }
                if (isTeacher) {
                    ChatMessageTip teacherTip = new ChatMessageTip();
                    teacherTip.setMsg(String.format(context.getString(R.string.message_welcome_msg), deptName));
                    EMMessage teacherChatMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
                    EMTextMessageBody teacherTextBody = new EMTextMessageBody(" ");
                    teacherChatMessage.setAttribute("chatMessageTip", GsonProvider.getGson().toJson(teacherTip));
                    teacherChatMessage.addBody(teacherTextBody);
                    teacherChatMessage.setFrom(message.getFrom());
                    teacherChatMessage.setTo(message.getTo());
                    teacherChatMessage.setChatType(message.getChatType());
                    // The extra 1 ms orders the welcome tip after the invitation tip when messages
                    // are sorted by time.
                    teacherChatMessage.setMsgTime(message.getMsgTime() + 1);
                    sendGroupMessageNotify(teacherChatMessage, message.getTo());
                    GroupNoticeStore.getInstance(context).markRead(message.getTo());
                }
            }
        }
        EventBus.getDefault().post(new ConversationUpdateEvent());
        EventBus.getDefault().post(new SendResultEvent(message.getTo()));
    }

    /**
     * Posts a StuFeedbackEvent for the command's conversation when aid is present; stuFeedback
     * defaults to 0.
     */
    private void handleStuFeedback(EMMessage message) {
        String aid = message.getStringAttribute("aid", null);
        int stuFeedback = message.getIntAttribute("stuFeedback", 0);
        if (!TextUtils.isEmpty(aid)) {
            String chatId = message.conversationId();
            EventBus.getDefault().post(new StuFeedbackEvent(chatId, aid, stuFeedback));
        }
    }

    /**
     * Reads a JSON string from the description ext key, parses it with GsonFactory, and posts a
     * LiveParamsHolder only when parsing gives an object; a missing or empty string posts nothing.
     */
    private void handleLiveParams(EMMessage message) {
        String data = (String) message.ext().get("description");
        data = !TextUtils.isEmpty(data) ? data : "";
        LiveParams params = null;
        if (!TextUtils.isEmpty(data)) {
            params = GsonFactory.fromJson(data, LiveParams.class);
        }
        if (params != null) {
            EventBus.getDefault().post(new LiveParamsHolder(params));
        }
    }

    /**
     * Forwards the raw webMsg string unchanged when it is non-empty.
     */
    private void handleWebMsg(EMMessage message) {
        String data = (String) message.ext().get("webMsg");
        data = !TextUtils.isEmpty(data) ? data : "";
        if (StringUtils2.isNotEmpty(data)) {
            EventBus.getDefault().post(new WebMessageEvent(data));
        }
    }

    /**
     * Same pattern as handleLiveParams, using the controlConfig key and a ControlConfigHolder
     * event.
     */
    private void handleLiveControl(EMMessage message) {
        String controlConfig = (String) message.ext().get("controlConfig");
        controlConfig = !TextUtils.isEmpty(controlConfig) ? controlConfig : "";
        LiveControlConfig params = null;
        if (!TextUtils.isEmpty(controlConfig)) {
            params = GsonFactory.fromJson(controlConfig, LiveControlConfig.class);
        }
        if (params != null) {
            EventBus.getDefault().post(new ControlConfigHolder(params));
        }
    }

    /**
     * Same pattern, using the captureConfig key and posting a ScreenCaptureEvent.
     */
    private void handleScreenCapture(EMMessage message) {
        String captureConfig = (String) message.ext().get("captureConfig");
        captureConfig = !TextUtils.isEmpty(captureConfig) ? captureConfig : "";
        ScreenCaptureConfig params = null;
        if (!TextUtils.isEmpty(captureConfig)) {
            params = GsonFactory.fromJson(captureConfig, ScreenCaptureConfig.class);
        }
        if (params != null) {
            EventBus.getDefault().post(new ScreenCaptureEvent(params));
        }
    }

    /**
     * Starts each intent from the given activity in array order; a null array does nothing.
     */
    private void startActivities(Activity activity, Intent[] intents) {
        if (intents != null) {
            for (Intent intent : intents) {
                activity.startActivity(intent);
            }
        }
    }
}
