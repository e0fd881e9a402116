package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.arch.lifecycle.ViewModelProviders;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.widget.ChatInputBar;
import com.elnoren.mobile.chat.viewmodel.ChattingViewModel;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveService;
import com.elnoren.mobile.live.OpenLiveActivity;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import app.base.lifecycle.BaseActivity;
import app.contacts.ContactCache;
import app.contacts.ContactSelectCallback;
import app.contacts.dao.ContactPersonInfoDao;
import app.datalist.ListRequestCodes;
import app.web.WebLauncher;
import app.attachment.videoupload.LiveStatusManager;
import app.lib.base.util.PermissionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import android.widget.ImageView;
import com.elnoren.study.screencast.view.ScreenCastController;
import chat.model.GroupWrapper;

/**
 * The chat screen of one conversation: a one-to-one chat (extra "imUsername", or the uid of the
 * "personInfo" extra) or a group chat (extra "imGroupName"). It lists the conversation's messages,
 * sends text messages through the chat manager and refreshes when messages arrive, or are sent or
 * revoked elsewhere (processChatMessage, notifyRevoked).
 */
public class ChattingActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "ChattingActivity";
    public static final String EXTRA_USERNAME = "imUsername";
    public static final String EXTRA_GROUP_NAME = "imGroupName";
    public static final String EXTRA_PERSON_INFO = "personInfo";
    /** Local broadcast: the messages of the conversation in EXTRA_CONVERSATION_ID changed. */
    public static final String ACTION_MESSAGES_CHANGED = "com.elnoren.mobile.chat.ACTION_MESSAGES_CHANGED";
    public static final String EXTRA_CONVERSATION_ID = "conversationId";
    /** Optional extra: the conversation type (a ConversationInfo TYPE_ value). */
    public static final String EXTRA_CHAT_TYPE = "chatType";
    /** Result of a chat opened from a chat picker (extraFrom requestCode17) once a message was sent. */
    public static final int RESULT_MESSAGE_SENT = 2;

    public String conversationId;
    public boolean isGroupChat;
    public EMConversation conversation;
    public EMGroup group;
    public ContactPersonInfo personInfo;
    public int from;
    /** The conversation type, a ConversationInfo TYPE_ value (TYPE_CHAT_COURSE for a course chat). */
    public int chatType;

    public TextView tvTitle;
    public Button btnLeft;
    public Button btnRight;
    public ListView lvMessages;
    public EditText etMessage;
    public Button btnSend;
    public MessageAdapter adapter;
    /** The loaded group with its chat data; null for a one-to-one chat or before it is loaded. */
    public GroupWrapper imGroup;
    /** Shown while a request of the screen runs. */
    public View loadingView;
    /** Icon beside the title (hidden unless a subclass shows it). */
    public ImageView titleIcon;
    /** Title-bar button that ends the running activity of a group (hidden unless shown). */
    public Button btnEndActive;
    /** Bar telling that only the owner and admins may speak. */
    public View silentBar;
    /** Controls of a running screen cast (hidden unless shown). */
    public ScreenCastController screenCastController;
    /** Caches the peer's contact, so rows of that uid skip the repository. */
    public ChattingViewModel chattingViewModel;
    /** Bar telling of activities of the group the user has not opened (hidden unless shown). */
    public ActiveTipHolder activeTipHolder;
    /** The text field, its send button and the quick actions above them. */
    public ChatInputBar chatInputBar;
    public final List<EMMessage> messages = new ArrayList<>();
    public Handler handler = new Handler(Looper.getMainLooper());
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Starts the chat screen with the extras already in the intent ("imUsername" or
     * "imGroupName"); a context that is not an Activity starts it in a new task.
     */
    public static void start(Context context, Intent intent) {
        intent.setClass(context, ChattingActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the group chat of the IM group groupId.
     */
    public static void startGroupChat(Context context, String groupId) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_GROUP_NAME, groupId);
        start(context, intent);
    }

    /**
     * Called once a message sent outside the chat screen was accepted: an open chat screen of its
     * conversation shows it.
     */
    public static void processChatMessage(Context context, EMMessage message) {
        notifyMessagesChanged(context, message.conversationId());
    }

    /**
     * Called once the revoke command cmdMessage was sent: an open chat screen of its conversation
     * drops the revoked message from its list.
     */
    public static void notifyRevoked(Context context, EMMessage cmdMessage) {
        notifyMessagesChanged(context, cmdMessage.conversationId());
    }

    private static void notifyMessagesChanged(Context context, String conversationId) {
        if (context == null || TextUtils.isEmpty(conversationId)) {
            return;
        }
        Intent intent = new Intent(ACTION_MESSAGES_CHANGED);
        intent.putExtra(EXTRA_CONVERSATION_ID, conversationId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public BroadcastReceiver messagesChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(conversationId, intent.getStringExtra(EXTRA_CONVERSATION_ID))) {
                refreshMessages();
            }
        }
    };

    public EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> list) {
            onConversationMessages(list);
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> list) {
            for (final EMMessage message : list) {
                if (TextUtils.equals(conversationId, message.conversationId())) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleCmdMessage(message);
                        }
                    });
                }
            }
        }

        @Override
        public void onMessageRead(List<EMMessage> list) {
            onConversationMessages(list);
        }

        @Override
        public void onMessageDelivered(List<EMMessage> list) {
            onConversationMessages(list);
        }

        @Override
        public void onMessageRecalled(List<EMMessage> list) {
            onConversationMessages(list);
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
            if (TextUtils.equals(conversationId, message.conversationId())) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshMessages();
                    }
                });
            }
        }
    };

    /**
     * Refreshes the list when one of the messages (which come on any thread) is of this
     * conversation.
     */
    private void onConversationMessages(List<EMMessage> list) {
        for (EMMessage message : list) {
            if (TextUtils.equals(conversationId, message.conversationId())) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshMessages();
                    }
                });
                return;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatting);
        tvTitle = findViewById(R.id.tvTitle);
        btnLeft = findViewById(R.id.btnLeft);
        btnRight = findViewById(R.id.btnRight);
        lvMessages = findViewById(R.id.lvMessages);
        etMessage = findViewById(R.id.etMessage);
        btnSend = findViewById(R.id.btnSend);
        loadingView = findViewById(R.id.viewLoading);
        titleIcon = findViewById(R.id.ivTitleIcon);
        btnEndActive = findViewById(R.id.btnEndActive);
        silentBar = findViewById(R.id.llSilentBar);
        screenCastController = findViewById(R.id.screenCastController);
        activeTipHolder = new ActiveTipHolder(findViewById(R.id.llActiveTip));
        chatInputBar = findViewById(R.id.chatInputBar);
        chatInputBar.setOnQuickActionClickListener(new ChatInputBar.OnQuickActionClickListener() {
            @Override
            public void onQuickActionClick(int id, Object data) {
                ChattingActivity.this.onQuickActionClick(id, data);
            }
        });
        btnLeft.setOnClickListener(this);
        btnSend.setOnClickListener(this);

        Intent intent = getIntent();
        from = intent.getIntExtra(ListRequestCodes.extraFrom, 0);
        personInfo = intent.getParcelableExtra(EXTRA_PERSON_INFO);
        String groupName = intent.getStringExtra(EXTRA_GROUP_NAME);
        if (!TextUtils.isEmpty(groupName)) {
            conversationId = groupName;
            isGroupChat = true;
        } else {
            conversationId = intent.getStringExtra(EXTRA_USERNAME);
            if (TextUtils.isEmpty(conversationId) && personInfo != null) {
                conversationId = personInfo.getUid();
            }
        }
        // Without a peer or a group there is no conversation to show.
        if (TextUtils.isEmpty(conversationId)) {
            finish();
            return;
        }
        conversation = EMClient.getInstance().chatManager().getConversation(conversationId,
                isGroupChat ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat,
                true);
        chatType = intent.getIntExtra(EXTRA_CHAT_TYPE, 0);
        if (chatType == 0) {
            // Without the extra, the type saved in the conversation's ext field, else single/group.
            ConversationInfo info = ConversationInfo.fromJsonStr(conversation.getExtField());
            chatType = info != null ? info.getType()
                    : isGroupChat ? ConversationInfo.TYPE_CHAT_GOURP : ConversationInfo.TYPE_CHAT_SINGLE;
        }
        chattingViewModel = ViewModelProviders.of(this).get(ChattingViewModel.class);
        if (personInfo != null) {
            chattingViewModel.setChatInfo(conversationId, personInfo);
        }
        registerCourseUser();
        adapter = new MessageAdapter();
        lvMessages.setAdapter(adapter);
        if (isGroupChat) {
            loadGroupInfo(conversationId);
        }
        tvTitle.setText(getChatTitle());
        updateRightButton();
        refreshMessages();
        showWelcomeMessages();
        loadUnfinishedActiveTip();
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        LocalBroadcastManager.getInstance(this).registerReceiver(messagesChangedReceiver,
                new IntentFilter(ACTION_MESSAGES_CHANGED));
    }

    @Override
    public void onDestroy() {
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messagesChangedReceiver);
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view == btnLeft) {
            onBackPressed();
        } else if (view == btnSend) {
            String text = etMessage.getText().toString();
            if (!TextUtils.isEmpty(text.trim())) {
                sendTextMessage(text);
                etMessage.setText("");
            }
        }
    }

    /**
     * The title: the group's name, else the peer's shown name, else the conversation id.
     */
    public String getChatTitle() {
        if (group != null && !TextUtils.isEmpty(group.getGroupName())) {
            return group.getGroupName();
        }
        if (personInfo != null) {
            return personInfo.getShowName(this);
        }
        return conversationId;
    }

    public boolean isGroupMode() {
        return isGroupChat;
    }

    /**
     * True when the current user is the owner or an admin of this group.
     */
    public boolean isManager() {
        if (group == null) {
            return false;
        }
        String user = EMClient.getInstance().getCurrentUser();
        return user != null && (user.equals(group.getOwner())
                || (group.getAdminList() != null && group.getAdminList().contains(user)));
    }

    /**
     * True for a group chat the current user manages: such a user may mention everyone.
     */
    public boolean isSelfConversation() {
        return isGroupChat && isManager();
    }

    /**
     * Loads the group from the group manager's store.
     */
    public void loadGroupInfo(String groupId) {
        onGroupLoaded(EMClient.getInstance().groupManager().getGroup(groupId));
    }

    public void onGroupLoaded(EMGroup group) {
        this.group = group;
        if (group == null) {
            imGroup = null;
        } else {
            imGroup = group instanceof GroupWrapper ? (GroupWrapper) group : new GroupWrapper(group);
        }
        tvTitle.setText(getChatTitle());
    }

    /**
     * A plain chat has no action on the right of the title bar.
     */
    public void updateRightButton() {
        btnRight.setVisibility(View.GONE);
    }

    public void refreshRightButton() {
        updateRightButton();
    }

    /**
     * Command messages are not listed; one of this conversation (a revoke, for example) may have
     * changed its messages.
     */
    public void handleCmdMessage(EMMessage message) {
        refreshMessages();
    }

    /**
     * Shows the conversation's messages, the latest at the bottom, and marks them read.
     */
    public void refreshMessages() {
        messages.clear();
        for (EMMessage message : conversation.getAllMessages()) {
            if (message.getType() != EMMessage.Type.CMD) {
                messages.add(message);
            }
        }
        conversation.markAllMessagesAsRead();
        adapter.notifyDataSetChanged();
        lvMessages.setSelection(messages.size() - 1);
        queryUnknownSenders();
    }

    /**
     * Sends text to this conversation through the chat manager. A chat opened from a chat
     * picker answers RESULT_MESSAGE_SENT, so the picker closes after it.
     */
    public void sendTextMessage(String text) {
        sendMessage(EMMessage.createTxtSendMessage(text, conversationId), null, false);
    }

    /**
     * Sends message to this conversation through the chat manager; resend is true for a message
     * that failed before. The attachment is the one the message carries (null for plain text).
     * Answers true once the message is handed to the chat manager.
     */
    public boolean sendMessage(EMMessage message, Attachment attachment, boolean resend) {
        if (resend) {
            message.setStatus(EMMessage.Status.CREATE);
        }
        if (isGroupChat) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                onSendStatusChanged();
            }

            @Override
            public void onError(int code, String error) {
                onSendStatusChanged();
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        EMClient.getInstance().chatManager().sendMessage(message);
        if (from == ListRequestCodes.requestCode17) {
            setResult(RESULT_MESSAGE_SENT);
        }
        refreshMessages();
        return true;
    }

    /**
     * Called when a quick action above the input is clicked, with its id and data. A plain chat
     * shows none.
     */
    public void onQuickActionClick(int id, Object data) {
    }

    /**
     * Puts the contact of a course's own sender into chattingViewModel, so its messages show a
     * name. A plain chat has none.
     */
    public void registerCourseUser() {
    }

    /**
     * Sends the picture at path to this conversation; a missing file sends nothing.
     */
    public void sendImage(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
        message.setTo(conversationId);
        message.addBody(new EMImageMessageBody(file));
        sendMessage(message, null, false);
    }

    /**
     * Shows messages a new conversation starts with. A plain chat has none.
     */
    public void showWelcomeMessages() {
    }

    /**
     * Shows a tip about activities of the group the user has not opened yet. A plain chat has no
     * such activities.
     */
    public void loadUnfinishedActiveTip() {
    }

    /**
     * Starts the live described by params (the JSON of a LiveParams): with permission in the live
     * service, else the page asking for it.
     */
    public void openLive(String params) {
        LiveParams liveParams = LiveStatusManager.parseParams(params);
        if (liveParams == null) {
            return;
        }
        onStartLive(params);
        if (PermissionHelper.hasPermission(this)) {
            Intent intent = new Intent(this, LiveService.class);
            intent.putExtra("flag", "live");
            intent.putExtra("liveParams", liveParams);
            intent.putExtra("subTitle", liveParams.getLiveTitle());
            startService(intent);
        } else {
            startActivity(new Intent(this, OpenLiveActivity.class));
        }
    }

    /**
     * Called with the params of a live this screen starts, before it starts.
     */
    public void onStartLive(String params) {
    }

    /**
     * Opens url in the web viewer with title; the result comes back with requestCode.
     */
    public void openWebPage(String url, String title, int requestCode) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        startActivityForResult(WebLauncher.buildIntent(this, title, url), requestCode);
    }

    private void onSendStatusChanged() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    refreshMessages();
                }
            }
        });
    }

    /**
     * Looks up the senders of the listed messages that are not in the contact cache, so the rows
     * show their names.
     */
    private void queryUnknownSenders() {
        List<String> uids = new ArrayList<>();
        for (EMMessage message : messages) {
            String uid = message.getFrom();
            if (!TextUtils.isEmpty(uid) && !uids.contains(uid) && ContactCache.getInstance().getByUid(uid) == null) {
                uids.add(uid);
            }
        }
        if (uids.isEmpty()) {
            return;
        }
        queryContactsByIds(uids, new ContactSelectCallback() {
            @Override
            public void onPersonChecked(ContactPersonInfo person) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onConfirm() {
            }
        });
    }

    /**
     * Reads the contacts of the uids from the contact store in the background and caches them.
     * On the main thread the callback gets onPersonChecked for each one found, or onConfirm when
     * none was found.
     */
    public void queryContactsByIds(Collection<String> ids, final ContactSelectCallback callback) {
        final List<String> uids = new ArrayList<>(ids);
        if (executor.isShutdown()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<ContactPersonInfo> persons = ContactPersonInfoDao.getInstance(getApplicationContext()).listByUids(uids);
                for (ContactPersonInfo person : persons) {
                    ContactCache.getInstance().put(person);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        if (persons.isEmpty()) {
                            callback.onConfirm();
                            return;
                        }
                        for (ContactPersonInfo person : persons) {
                            callback.onPersonChecked(person);
                        }
                    }
                });
            }
        });
    }

    /**
     * The views of the unfinished-activities bar.
     */
    public static class ActiveTipHolder {
        /** Groups whose tip the user closed; it stays hidden for them while the app runs. */
        public static final Set<String> dismissedIds = new HashSet<>();
        public View layout;
        public TextView tvTip;
        public ImageView ivClose;

        public ActiveTipHolder(View layout) {
            this.layout = layout;
            tvTip = layout.findViewById(R.id.tvActiveTip);
            ivClose = layout.findViewById(R.id.ivActiveTipClose);
        }
    }

    /**
     * Rows of the message list: the sender's name and the text of the message.
     */
    public class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            EMMessage message = getItem(position);
            String sender = message.getFrom();
            ContactPersonInfo person = sender == null ? null : ContactCache.getInstance().getByUid(sender);
            if (person != null) {
                sender = person.getShowName(parent.getContext());
            }
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(sender);
            String text;
            if (message.getBody() instanceof EMTextMessageBody) {
                text = ((EMTextMessageBody) message.getBody()).getMessage();
            } else {
                text = "[" + message.getType() + "]";
            }
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(text);
            return convertView;
        }
    }
}
