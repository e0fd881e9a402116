/*
 * Runs the screen for one chat room on the Hyphenate chat SDK. It joins the room, shows its
 * history through a ChatRecordManager and a ChatRecordAdapter2 built on the same messageItems
 * list, and hosts a ChatFooterFragment for typing, voice and the attachment menu. Most send paths
 * (text, expressions, voice, images, uploaded videos and attachments picked in other screens) end
 * in sendMessage(message, attachment, sendOriginal), which sets the room as recipient and hands
 * the message to the record manager. Room data fetched into emChatRoom (owner, members, the
 * all-muted flag) drives the member count label, the mention list and the input mask. SDK, event
 * bus and message bus listeners are added in onActivityCreated or onResume and removed in
 * onDestroyView, onPause or onDetach, and a per-message popup offers copy, forward, save to cloud,
 * recall, delete, mute and voice-to-text.
 */
package chat.conversation.ui;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.android.file.UriFile;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.files.Result;
import com.elnoren.files.SelectOptions;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.chat.ChatLiveInfo2;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.PopupItemButton;
import com.elnoren.mobile.chat.bean.AnswerInfoBean;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.bean.VoiceToTextCacheBean;
import com.elnoren.mobile.chat.bean.VoiceToTextResult;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.ui.ChatRoomDetailActivity;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.chat.ui.MyLocationMapActivity;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.chat.widget.ChatRecordListView;
import com.elnoren.mobile.chat.widget.VoiceRcdWindow;
import com.elnoren.mobile.chat.widget.textview.SelectTextEvent;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.notify.ui.TopicDiscussionActivity;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.gartetor.to.TData;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMChatRoomChangeListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMCursorResult;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;

import app.async.AsyncCallback;
import app.common.io.ImagePaths;
import app.common.file.PathUtils;
import app.imaging.GsonProvider;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.swipeback.view.ViewUtils2;
import common.imageloader.ImageLoader2;
import app.router.ServiceRouter;
import app.base.lifecycle.MessageBus;
import app.base.lifecycle.MessageReceiver;
import app.net.http.HttpHelper;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.image3.CollectionUtils;
import account.ConfirmCallback;
import app.mine.info.ProfileIntents;
import app.contacts.ContactSelectCallback;
import app.contacts.dao.ContactPersonInfoDao;
import app.contacts.load.UserInfoLoadManager;
import app.clipboard.ClipboardHelper;
import app.file.util.FileTypes;
import app.file.util.StorageDirs;
import app.cache.store.Logger2;
import app.files.FilesIntents;
import app.api.ApiUrls;
import app.startup.api.AttachmentConverter;
import app.swipeback.PopupManager;
import app.list.IntentRouter;
import app.list.KeyboardAwareFragment;
import app.chat.message.MessageActionCallback;
import app.chat.message.MessageItem;
import app.chat.model.ConversationUpdateEvent;
import app.chat.model.SendResultEvent;
import app.attachment.videoupload.VoiceUploadManager;
import app.attachment.videoupload.ChatManager;
import app.attachment.videoupload.ChatRecordManager;
import app.attachment.videoupload.GroupMentionManager;
import app.study.mobile.chat.manager.MessageSyncManager;
import app.attachment.videoupload.VideoAttachmentManager;
import app.study.mobile.chat.manager.VoiceAttachmentFactory;
import app.attachment.videoupload.SpeechRecognizerManager;
import app.attachment.videoupload.VoicePlayer;
import app.chat.popup.ChatFileDownloadManager;
import app.chat.popup.MessageActionPopup;
import app.chat.popup.event.ChatEventBus;
import app.chat.util.GroupWebHelper;
import app.chat.util.TipMessageHelper;
import app.chat.util.VoiceToTextCache;
import app.cloud.audio.DalneTiaFileHelper;
import app.cloud.audio.DalneTiaSaver;
import app.cloud.audio.CloudFolderChooser;
import app.cloud.audio.UploadListIntents;
import app.dalnetia.api.CloudUrls;
import app.datalist.ListRequestCodes;
import app.common.menu.BottomMenu;
import com.elnoren.mobile.common.view.BottomItem;
import app.study.mobile.image.compress.ImageCompressor;
import app.image3.FileUploader;
import app.image3.PreferenceUtils;
import app.study.mobile.media.VideoRecordHelper;
import note.detail.ChoiceActivity;
import app.note.launch.NoteLauncher;
import app.live.push.LiveManager;
import app.core.mobile.live.LiveWindowManager;
import app.launch.ResourceCache;
import app.group.listing.GroupSelectorLauncher;
import app.attachment.AttachmentTitleHelper;
import app.attachment.UploadAttachmentListener;
import attachment.context.ContextInfo;
import app.core.voice.VoiceRecorder;
import group.topic.detail.ForwardSelectFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback target for the footer input (ChatInputListener, FooterCallback), for
 * actions on message rows (MessageActionCallback) and for video upload progress (VideoListener),
 * so most public methods without a caller in this class are invoked by those collaborators.
 */
@NBSInstrumented
public class ChatRoomFragment extends KeyboardAwareFragment implements ChatInputListener, MessageActionCallback, ChatFooterFragment.FooterCallback, VideoAttachmentManager.VideoListener {
    public static final String TAG = "ChatRoomFragment";
    /**
     * The five PREF_LIVE_* keys are removed together by clearLiveSharedPrefs, which runs after
     * openLiveParamsWithPlayer opens a live stream through its second branch, the one where
     * getIsYunShi() is not 1.
     */
    public static final String PREF_LIVE_IMGROUP_ID = "sp_live_imgroup_id";
    public static final String PREF_LIVE_ANCHOR_ID = "sp_live_anchor_id";
    public static final String PREF_LIVE_CHAT_ID = "sp_live_chat_id";
    public static final String PREF_LIVE_INFO = "sp_live_info";
    public static final String PREF_LIVE_COURSE_INFO = "sp_live_course_info";

    /**
     * Request codes matched in onActivityResult; each value is distinct so a returning screen maps
     * to exactly one branch. 0xFF21 is 65313; the bare literal 65332 handled there equals 0xFF34
     * and sits in the same range.
     */
    public static final int REQUEST_CODE_CAMERA = 0xFF21;
    public static final int REQUEST_CODE_ALBUM = 0xFF22;
    /**
     * REQUEST_CODE_RESERVED_1, _3 and _4 are not matched in onActivityResult, while _2, _5 and _6
     * share the branch that reads an "attachmentList" extra and sends it through sendAttachments.
     */
    public static final int REQUEST_CODE_RESERVED_1 = 0xFF23;
    public static final int REQUEST_CODE_CHAT_ROOM_DETAIL = 0xFF24;
    public static final int REQUEST_CODE_NOTE_SELECT = 0xFF25;
    public static final int REQUEST_CODE_RESERVED_5 = 0xFF26;
    public static final int REQUEST_CODE_SPECIAL_CHAPTER = 0xFF27;
    public static final int REQUEST_CODE_RESERVED_6 = 0xFF28;
    public static final int REQUEST_CODE_TOPIC_DISCUSS = 0xFF29;

    public static final int REQUEST_CODE_RESERVED_2 = 0xFF30;

    public static final int REQUEST_CODE_GALLERY_URI = 0xFF33;


    public static final int REQUEST_CODE_LIVE = 0xFF39;

    public static final int REQUEST_CODE_RED_PACKET = 0xFF42;
    public static final int REQUEST_CODE_RESERVED_3 = 0xFF44;
    public static final int REQUEST_CODE_CHAT_GROUP = 0xFF46;
    public static final int REQUEST_CODE_WEB_VIEWER = 0xFF48;
    public static final int REQUEST_CODE_LOCAL_FILE = 0xFF49;
    public static final int REQUEST_CODE_LOCATION = 0xFF50;
    public static final int REQUEST_CODE_NOTE_DISCUSS = 0xFF51;
    public static final int REQUEST_CODE_MICROCOURSE = 0xFF52;
    public static final int REQUEST_CODE_NOTE_CREATE = 0xFF53;
    public static final int REQUEST_CODE_RESERVED_4 = 0xFF54;
    public static final int REQUEST_CODE_FORWARD_TEXT = 0xFF55;
    public static final int REQUEST_CODE_UPLOAD_FILES = 0xFF56;

    /**
     * Pause in milliseconds between attachments in sendAttachments: with three attachments the
     * third is posted about 720 ms after the first.
     */
    public static final int RECORD_DELAY_MS = 360;

    /**
     * Hyphenate conversation for chatRoomId, created on demand in onActivityCreated (the last
     * argument true). removeMessage deletes from it, onVideoUploaded and setMessageRead look
     * messages up in it, and the record manager is given it for loading.
     */
    public EMConversation conversation;
    /**
     * Despite its name this is the ChatRecordManager that loads, refreshes, sends and resends
     * messages; getChatAdapter returns it to collaborators.
     */
    public ChatRecordManager messageList;
    /**
     * The action popup most recently opened by showAttachmentMenu. It is kept so a second
     * long-press on the same message does not open another, and so refreshChatMessages can dismiss
     * it while the user is touching the list.
     */
    public MessageActionPopup popupWindow;
    /**
     * Thumbnail popup for the latest photo, created in injectViews; sendCameraPhoto loads the
     * image into it and shows it, and a tap sends the image through sendImageByPath.
     */
    public RecentImagePopupWindow popupMenu;

    /**
     * Chat room data from the SDK: first whatever getChatRoom returns in onActivityCreated, then
     * replaced by the server copy in updateChatRoomInfo. Many methods check it for null and treat
     * null as unknown (not owner, no members).
     */
    public EMChatRoom emChatRoom;
    /**
     * Mention helper: receives the room in refreshMentionRoom, parses @ targets in sendText,
     * queues uids through onFileOpen and is cleared in onDetach.
     */
    public GroupMentionManager chatHelper;
    public ChatRoomChangeListener roomListener;
    public Clazz clazz;
    /**
     * Re-entry guard for loadMembers: set before its background count starts and cleared in both
     * task callbacks, so overlapping join and exit events start only one count at a time.
     */
    public boolean membersLoading;

    public TextView tvNoMessageTip;
    public ChatRecordListView chatRecordList;
    public View loadingView;
    public TextView tvAtMe;
    public TextView tvMembersCount;
    public ViewGroup footerContainer;
    public VoiceRcdWindow voiceRecordWindow;
    public View maskView;
    public VoiceRecorder voiceRecorder;

    public ChatFooterFragment footerFragment;
    public ChatRecordAdapter2 chatAdapter;
    public int unusedCounter = 0;
    public String chatRoomId;
    public FileUploader fileCache;
    /**
     * Fragment height cached by isInRecordArea on first use; 0 means not yet measured.
     * touchThreshold is a fifth of it, e.g. 1000 px gives 200 px.
     */
    public int viewHeight = 0;
    public int touchThreshold = 0;
    /**
     * Three-thread pool passed to some TaskExecutor runs (mention refresh, paging older messages,
     * forwarding, saving to cloud, resending); other runs in this class use TaskExecutor's own
     * executor.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * The one list given to both the ChatRecordManager and the ChatRecordAdapter2 in
     * onActivityCreated.
     */
    public List<MessageItem> messageItems = new ArrayList<>();
    public long lastTime = -1;

    /**
     * Handlers created in field initializers bind to the looper of the thread that constructs the
     * fragment; uiHandler carries delayed work and results from SDK callbacks back to it.
     */
    public Handler uiHandler = new Handler();
    /**
     * Receives the countdown and timeout messages queued by onVoiceStart and cleared by
     * stopVoiceRecord.
     */
    public Handler timerHandler = new MessageHandler();
    /**
     * Given to VoiceRecorder; msg.what carries the level and is halved before it reaches the
     * window, so a what of 8 shows level 4.
     */
    public Handler voiceLevelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            voiceRecordWindow.setVoiceLevel(msg.what / 2);
        }
    };
    public NBSTraceUnit traceUnit;
    /**
     * Re-entry guard for updateChatRoomMembers. It stays true after a successful fetch and is
     * cleared when loadMembers finishes or fails, when the fetch task fails, when loadMembers
     * finds no room, and when the member count label is clicked.
     */
    public boolean membersUpdating = false;

    /**
     * Synchronized list checked by containsMember, which holds the list's lock while iterating as
     * Collections.synchronizedList requires.
     */
    public List<String> selectedUids = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Receives resources chosen in the screen opened by openMyResources. A null list counts as 0
     * and reaches sendResourceAttachments, which ignores it; 11 or more only shows the limit toast
     * and nothing is sent.
     */
    public ResourceCache.ResultCallback2 resourceCallback = new ResourceCache.ResultCallback2() {
        @Override
        public void onResult(List<Resource> resources) {
            int resourcesSize = resources == null ? 0 : resources.size();
            if (resourcesSize > 10) {
                ToastUtils2.show(getContext(), "选择数量最多为10");
            } else {
                sendResourceAttachments(resources);
            }
        }
    };
    /**
     * Receives picks from the group selector. Each handler copies the groups into its own list and
     * clears the caller's list before sending, so sendGroups works on the copy.
     */
    public GroupSelectorLauncher.GroupSelectListener groupCallback = new GroupSelectorLauncher.GroupSelectListener() {
        @Override
        public void onGroupsSelected(List<Group> groups) {
            ArrayList<Group> groupList = new ArrayList<Group>();
            groupList.addAll(groups);
            groups.clear();
            sendGroups(groupList);
        }

        @Override
        public void onTopicsSelected(List<Group> groups, List<Topic> topics, List<TopicFolder> folders, List<Group> otherGroups) {
            if (groups != null && groups.size() > 0) {
                ArrayList<Group> groupList = new ArrayList<Group>();
                groupList.addAll(groups);
                groups.clear();
                sendGroups(groupList);
            }
        }
    };

    /**
     * True means the next updateMembers call rebuilds the member list; updateMembers clears it
     * once a build has read the room, and member join or exit events set it again.
     */
    public boolean needUpdateMember = true;

    /**
     * Hook handed to the footer through setGroupUpdateListenerRef so the footer can ask this
     * fragment to rebuild the person list used for mentions.
     */
    public interface MemberDataListener {
        void refresh();
    }

    public MemberDataListener memberDataListener = new MemberDataListener() {
        @Override
        public void refresh() {
            // If updateMembers returns early (no room yet or needUpdateMember false) its LiveData
            // never emits and this observer never runs. Otherwise it may run twice: once with
            // locally known contacts and once after unknown uids are loaded.
            updateMembers().observe(ChatRoomFragment.this, list -> {
                Logger2.getInstance().persistent().i(TAG, "updateMemberData..onChanged");
                if (footerFragment != null) {
                    for (ContactPersonInfo person : list) {
                        if (person != null) {
                            // Every person is marked with manager value -1 before the list goes to
                            // the footer; the same is done in setListAllPerson.
                            person.setManager(-1);
                        }
                    }
                    footerFragment.setAllPersons(list);
                    footerFragment.notifyMentionPopup();
                }
            });
        }
    };

    /**
     * Registered with the SDK chat manager in onResume and removed in onPause, so messages
     * arriving while paused reach this screen only through the refresh in onResume.
     */
    public EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // Messages belonging to this room are marked read and saved back to the SDK store
            // before the list refreshes; messages from other conversations are left unread, but
            // the list is refreshed anyway.
            for (EMMessage message : messages) {
                if (isCurrentRoomMessage(message)) {
                    message.setUnread(false);
                    EMClient.getInstance().chatManager().updateMessage(message);
                }
            }
            refreshChatMessages();
        }

        @Override
        public void onCmdMessageReceived(final List<EMMessage> messages) {
            // Command messages are handled 100 ms later on uiHandler, so handleCmdMessage and the
            // view changes it makes run on that handler's thread.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (EMMessage message : messages) {
                        handleCmdMessage(message);
                    }
                }
            }, 100);
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {

        }

        @Override
        public void onMessageRead(List<EMMessage> list) {
            // Refreshes only when at least one read receipt is for a message addressed to this
            // room; a null entry is skipped, receipts for other chats are ignored.
            boolean need = false;
            for (EMMessage message : list) {
                if (message != null && message.getTo().equals(chatRoomId)) {
                    need = true;
                }
            }
            if (need){
                messageList.refresh();
            }
        }

        @Override
        public void onMessageDelivered(List<EMMessage> list) {

        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {

        }

    };

    /**
     * Listener added to the host activity's MessageBus in onActivityCreated and removed in
     * onDestroyView.
     */
    public MessageReceiver messageReceiver = new MessageReceiver() {
        @Override
        public void onMessage(Activity activity, int event, Bundle bundle) {
            // 14720: files chosen in the cloud disk float window
            if (event == 14720 && bundle != null) {
                String value = bundle.getString("value");
                Account acc = AccountManager.getInstance().getAccount();
                ArrayList<DalneTiaFile1> files = DalneTiaFileHelper.parseFileList(value, acc);
                // Same rule as the web viewer result in onActivityResult: more than 10 files only
                // shows the limit toast; a null parse result sends nothing.
                int fileSize = files == null ? 0 : files.size();
                if (fileSize > 10) {
                    ToastUtils2.show(getContext(), "选择电脑文件数最多为10");
                } else if (files != null) {
                    sendDalneTiaFiles(files);
                }
            }
        }
    };

    /**
     * The chatRoomId and clazz placed in the arguments are read back in onActivityCreated, which
     * calls getArguments() without a null check, so the fragment needs arguments carrying at least
     * "chatRoomId".
     */
    public static ChatRoomFragment newInstance(String chatRoomId, Clazz clazz) {
        Bundle args = new Bundle();
        args.putString("chatRoomId", chatRoomId);
        args.putParcelable("clazz", clazz);

        ChatRoomFragment fragment = new ChatRoomFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Puts the same two keys into an Intent that names this fragment class and lets IntentRouter
     * start it.
     */
    public static void launch(Context context, String chatRoomId, Clazz clazz) {
        Intent intent = new Intent(context, ChatRoomFragment.class);
        intent.putExtra("chatRoomId", chatRoomId);
        intent.putExtra("clazz", (Parcelable) clazz);
        IntentRouter.startFragment(context, intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(ChatRoomFragment.class.getName(), "com.elnoren.mobile.chat.ui.ChatRoomFragment", container);
        // Inflating with a null parent means layout parameters from container are not applied to
        // the root view; the view references are collected by injectViews before the view is
        // returned.
        View view = inflater.inflate(R.layout.activity_chat_room, null);
        injectViews(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(ChatRoomFragment.class.getName(), "com.elnoren.mobile.chat.ui.ChatRoomFragment");
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof MessageBus) {
            ((MessageBus) getActivity()).addMessageReceiver(messageReceiver);
        }
        chatHelper = new GroupMentionManager(getContext());
        chatRoomId = getArguments().getString("chatRoomId");
        clazz = getArguments().getParcelable("clazz");
        // The join is requested with a null callback, so its outcome is not observed; getChatRoom
        // on the next line may return a local copy or null until updateChatRoomInfo replaces it.
        EMClient.getInstance().chatroomManager().joinChatRoom(chatRoomId, null);
        emChatRoom = EMClient.getInstance().chatroomManager().getChatRoom(chatRoomId);

        conversation = EMClient.getInstance().chatManager().getConversation(chatRoomId, EMConversation.EMConversationType.ChatRoom, true);
        messageList = new ChatRecordManager(this.getActivity(), messageItems);
        messageList.setLoadFromWeb(true);
        messageList.setConversation(conversation);
        messageList.setAdapter(this);
        chatAdapter = new ChatRecordAdapter2(this.getActivity(), messageItems);
        chatAdapter.setCallback(this);
        Account acc = AccountManager.getInstance().getAccount();
        // getAccount() is dereferenced directly, so a logged-in account is required here.
        chatAdapter.setSelfPicUrl(acc.getPic());
        chatAdapter.setFromChatRoom(true);
        chatRecordList.setAdapter(chatAdapter);

        messageList.setListView(chatRecordList);

        footerFragment = new ChatFooterFragment();
        footerFragment.setListener(this);
        footerFragment.setGroupUpdateListenerRef(memberDataListener);
        FragmentManager manager = getChildFragmentManager();
        // commitAllowingStateLoss lets the footer be added even after state was saved, at the cost
        // of the transaction possibly being lost; the listener and callback are set on the
        // instance directly, so they do not depend on the transaction.
        manager.beginTransaction().replace(R.id.fl_footer, footerFragment).commitAllowingStateLoss();
        footerFragment.setCallback(this);

        // The recorder reports input levels through voiceLevelHandler into voiceRecordWindow.
        voiceRecorder = new VoiceRecorder(voiceLevelHandler);

        updateChatRoomInfo();

        fileCache = new FileUploader(getContext());
        // Installs the fragment-level touch handling that drives the voice recording cancel area.
        registerTouchListener();
        VideoAttachmentManager.getInstance(getContext()).addListener(this);
        roomListener = new ChatRoomChangeListener();
        footerFragment.setAtEnabled(true);
        EMClient.getInstance().chatroomManager().addChatRoomChangeListener(roomListener);
        // The member count label is shown only to the room owner; the same rule is applied again
        // in onResume and in updateMemberCount, since emChatRoom may still be unknown here.
        if (tvMembersCount != null) {
            if (isRoomOwner()) {
                tvMembersCount.setVisibility(View.VISIBLE);
            } else {
                tvMembersCount.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Registered in onActivityCreated and removed in onDetach. Only member join and exit events
     * are acted on; the other callbacks do nothing.
     */
    public class ChatRoomChangeListener implements EMChatRoomChangeListener {
        @Override
        public void onChatRoomDestroyed(String roomId, String roomName) {
        }

        @Override
        public void onMemberExited(String roomId, String roomName, String participant) {
            // Events for other rooms are filtered out by comparing the room id with chatRoomId.
            if (!TextUtils.isEmpty(roomId) && chatRoomId != null && roomId.equals(chatRoomId)) {
                Logger2.getInstance().persistent().i(TAG, "onMemberExited..");
                needUpdateMember = true;
                loadMembers();
            }
        }

        @Override
        public void onMemberJoined(String roomId, String participant) {
            if (!TextUtils.isEmpty(roomId) && chatRoomId != null && roomId.equals(chatRoomId)) {
                Logger2.getInstance().persistent().i(TAG, "onMemberJoined.." + participant);
                // The "admin" participant is skipped, matching loadMembers and updateMembers,
                // which drop it from counts and lists.
                if (TextUtils.equals("admin", participant)) {
                    return;
                }
                // Marks the person list stale and recounts; the mention list itself is rebuilt on
                // the next updateMembers call.
                needUpdateMember = true;
                loadMembers();
            }
        }

        @Override
        public void onMuteListAdded(String chatRoomId, List<String> mutes, long expireTime) {

        }

        @Override
        public void onMuteListRemoved(String chatRoomId, List<String> mutes) {

        }

        @Override
        public void onRemovedFromChatRoom(int reason, String roomId, String roomName, String participant) {

        }

        @Override
        public void onAdminAdded(String chatRoomId, String admin) {

        }

        @Override
        public void onAdminRemoved(String chatRoomId, String admin) {

        }

        @Override
        public void onOwnerChanged(String chatRoomId, String newOwner, String oldOwner) {

        }

        @Override
        public void onAnnouncementChanged(String chatRoomId, String announcement) {

        }
    }

    /**
     * Fetches the room from the server. On success it starts the member paging, stores the fresh
     * room, applies the all-muted state on uiHandler and hands the room to the mention helper;
     * onError does nothing, leaving emChatRoom as it was.
     */
    private void updateChatRoomInfo() {
        EMClient.getInstance().chatroomManager().asyncFetchChatRoomFromServer(chatRoomId, new EMValueCallBack<EMChatRoom>() {

            @Override
            public void onSuccess(EMChatRoom value) {
                Logger2.getInstance().persistent().i(TAG, "updateChatRoomInfo onSuccess");
                updateChatRoomMembers();
                emChatRoom = value;

                // setSilentMode changes views, so it is posted to uiHandler rather than run in the
                // SDK callback.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (emChatRoom != null) {
                            setSilentMode(emChatRoom.isAllMemberMuted());
                        }
                    }
                });
                refreshMentionRoom(value);
            }

            @Override
            public void onError(int error, String errorMsg) {
            }
        });
    }

    /**
     * Muted and not owner: the mask view covers the input and the footer's input state and text
     * are reset. Otherwise the mask is hidden and the hint shows the ban text only when the room
     * is muted, which in this branch means the owner is viewing a muted room.
     */
    private void setSilentMode(boolean isSilence) {
        if (isSilence && !isRoomOwner()) {
            maskView.setVisibility(View.VISIBLE);
            footerFragment.setSendEnabled(true);
            footerFragment.resetInputState();
            footerFragment.clearInput();
        } else {
            maskView.setVisibility(View.GONE);
            footerFragment.setSendEnabled(false);
            if (isSilence) {
                footerFragment.setInputHint(getString(R.string.message_member_ban));
            } else {
                footerFragment.setInputHint("");
            }
        }
    }

    /**
     * Counts room members on a background task and shows the count. The method is synchronized and
     * returns early while a count is running; with no room yet it clears membersUpdating and
     * returns.
     */
    private synchronized void loadMembers() {
        if (emChatRoom == null) {
            membersUpdating = false;
            return;
        }
        if (membersLoading) return;
        Logger2.getInstance().persistent().i(TAG, "getMembers..");
        membersLoading = true;
        TaskExecutor.getInstance().run(new BackgroundTask<Integer>() {
            @Override
            public Integer doInBackground() {
                List<String> uids = null;
                try {
                    if (emChatRoom != null) {
                        // Owner is moved to the front without being doubled, then the two system
                        // ids are dropped. Example: members [a, o, admin] with owner o becomes [o,
                        // a], giving a count of 2.
                        uids = new ArrayList<>(emChatRoom.getMemberList());
                        if (!TextUtils.isEmpty(emChatRoom.getOwner())) {
                            if (uids.contains(emChatRoom.getOwner())) {
                                uids.remove(emChatRoom.getOwner());
                            }
                            uids.add(0, emChatRoom.getOwner());
                        }

                        if (uids.contains("系统管理员")) {
                            uids.remove("系统管理员");
                        }

                        if (uids.contains("admin")) {
                            uids.remove("admin");
                        }

                    }
                } catch (Exception e) {
                    Logger2.getInstance().persistent().e(TAG, "getMembers..e = " + e);
                    e.printStackTrace();
                }
                // A null or empty list still yields 1, so the label never shows zero members from
                // this path.
                int count = 1;
                if (uids == null || uids.isEmpty()) {
                    count = 1;
                } else {
                    count = uids.size();
                }
                Logger2.getInstance().persistent().i(TAG, "getMembers..members = " + count);
                return count;
            }
        }).then(new TaskCallback<Integer>() {
            @Override
            public void onComplete(Integer data) {
                Logger2.getInstance().persistent().i(TAG, "getMembers..onComplete = " + (tvMembersCount == null));
                updateMemberCount(data == null ? 0 : data);
                membersLoading = false;
                membersUpdating = false;
            }

            @Override
            public void onError(Throwable e) {
                membersUpdating = false;
                membersLoading = false;
            }
        });
    }

    /**
     * Called when member paging finishes; same person list transformation as memberDataListener
     * but without asking the footer to refresh its mention popup.
     */
    private void setListAllPerson() {
        updateMembers().observe(this, list -> {
            Logger2.getInstance().persistent().i(TAG, "setListAllPerson..onChanged");
            if (footerFragment != null) {
                for (ContactPersonInfo person : list) {
                    if (person != null) {
                        person.setManager(-1);
                    }
                }
                footerFragment.setAllPersons(list);
            }
        });
    }

    /**
     * Called from background tasks as well as callbacks, so the label update runs through
     * runOnUiThread; the text uses the "%d人" pattern, e.g. 25 gives "25人", and visibility follows
     * isRoomOwner.
     */
    private void updateMemberCount(int count) {
        if (tvMembersCount != null) {
            getActivity().runOnUiThread(() -> {
                String countStr = String.format("%d人", Integer.valueOf(count));
                tvMembersCount.setText(countStr);
                ViewUtils2.setVisible(tvMembersCount, isRoomOwner());
            });
        }
    }

    /**
     * Builds the person list for mentions and returns LiveData for it. With no room or
     * needUpdateMember false it returns LiveData that never emits. Otherwise a background task
     * emits the contacts found locally, and a follow-up lookup emits again with the remaining uids
     * added.
     */
    private LiveData<List<ContactPersonInfo>> updateMembers() {
        Logger2.getInstance().persistent().i(TAG, "updateMembers..");
        MutableLiveData<List<ContactPersonInfo>> liveData = new MutableLiveData<>();
        List<ContactPersonInfo> listAllPerson = Collections.synchronizedList(new ArrayList<>());
        Logger2.getInstance().persistent().i(TAG, "emChatRoom == null = " + (emChatRoom == null) + " || needUpdateMember = " +
                needUpdateMember);
        if (emChatRoom == null || !needUpdateMember) {
            return liveData;
        }
        TaskExecutor.getInstance().run(() -> {
            Logger2.getInstance().persistent().i(TAG, "newJob..");
            ContactPersonInfoDao personInfo = ContactPersonInfoDao.getInstance(getContext());
            // Uids are admins followed by members, the owner moved to the front and both system
            // ids removed; List.remove(Object) drops only the first occurrence. Example: admins []
            // and members [a, o] with owner o gives [o, a].
            List<String> uids = new ArrayList<>(emChatRoom.getAdminList());
            uids.addAll(emChatRoom.getMemberList());
            String owner = emChatRoom.getOwner();
            uids.remove(owner);
            uids.add(0, owner);
            uids.remove("admin");
            uids.remove("系统管理员");
            // uids without a local contact record are loaded afterwards
            List<String> needUids = new ArrayList<>();
            for (String uid : uids) {
                ContactPersonInfo userInfo = personInfo.findByUidOrCache(uid);
                if (listAllPerson.contains(userInfo)) {
                    continue;
                }
                if (userInfo != null) {
                    listAllPerson.add(userInfo);
                } else {
                    needUids.add(uid);
                }
            }
            Logger2.getInstance().persistent().i(TAG, uids.size() + " = updateMembers..listAllPerson = " + listAllPerson.size() + "uids = " + needUids.size());
            // The first emission carries only locally known people; needUpdateMember is cleared
            // here, so concurrent calls after this point get the non-emitting LiveData.
            liveData.postValue(listAllPerson);
            needUpdateMember = false;
            updateMemberCount(uids.size());
            return needUids;
        }).then(new TaskCallback<List<String>>() {
            @Override
            public void onComplete(List<String> data) {
                Logger2.getInstance().persistent().i(TAG, "onComplete.." + data);
                // The remaining uids are loaded under the key "ChatRoomUpdateMember" and observed
                // on this fragment's lifecycle; loaded people are appended to the same
                // synchronized list and the whole list is posted again.
                UserInfoLoadManager.getInstance(getContext()).getUsersByUidForKey("ChatRoomUpdateMember", data).observe(ChatRoomFragment.this, list -> {
                    if (list != null && listAllPerson != null) {
                        listAllPerson.addAll(list);
                        Logger2.getInstance().persistent().i(TAG, "updateMembers.onChanged.listAllPerson = " + listAllPerson.size());
                        if (liveData != null) {
                            liveData.postValue(listAllPerson);
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
            }
        });
        return liveData;
    }

    /**
     * Pages through the room's members on the server and then rebuilds the person list.
     * membersUpdating keeps a second paging run from starting until one of the reset points clears
     * it.
     */
    private void updateChatRoomMembers() {
        if (membersUpdating) {
            return;
        }

        Logger2.getInstance().persistent().i(TAG, "updateChatRoomMembers..");
        membersUpdating = true;
        TaskExecutor.getInstance().run(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                if (TextUtils.isEmpty(chatRoomId)) {
                    return null;
                }
                try {
                    // fetch page by page until the cursor runs out
                    EMCursorResult<String> result = new EMCursorResult<>();
                    do {
                        result = EMClient.getInstance().chatroomManager()
                                .fetchChatRoomMembers(chatRoomId, result.getCursor(), 1000);
                    } while (result.getCursor() != null && !result.getCursor().isEmpty());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        })
                .then(new TaskCallback<Void>() {
                    @Override
                    public void onComplete(Void data) {
                        setListAllPerson();
                    }

                    @Override
                    public void onError(Throwable e) {
                        membersUpdating = false;
                    }
                });
    }

    /**
     * True when uid is non-empty and present in selectedUids; a null or empty uid returns false
     * without scanning.
     */
    public boolean containsMember(String uid) {
        synchronized (selectedUids) {
            if (!(uid == null || uid.isEmpty())) {
                for (String userId : selectedUids) {
                    if (uid.equals(userId)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public void openLiveParams(String liveInfo) {
        openLiveParamsWithPlayer(liveInfo, null);
    }

    /**
     * Starting a voice recording is refused here with a toast; nothing else happens.
     */
    @Override
    public void onRecordStart() {
        ToastUtils2.show(getContext(), "正在同步课堂中，暂不允许录音");
    }

    /**
     * Returns the record manager, not the list adapter; collaborators use it to refresh and send.
     */
    @Override
    public ChatRecordManager getChatAdapter() {
        return messageList;
    }

    public void openAlbum() {
        // Up to 9 items of media type 2, with the choose-original option; the result arrives under
        // REQUEST_CODE_ALBUM and goes through sendAlbumResult.
        AlbumSelector.create().setMediaType(2).setMaxCount(9).setSupportChooseOriginal(true).start(this, REQUEST_CODE_ALBUM);
    }

    private void openCamera() {
        JCameraConfig.Builder builder = new JCameraConfig.Builder();
        // At most 9 images and a duration setting of 10100; the result is read under
        // REQUEST_CODE_CAMERA, where opt mode 1 means images and mode 2 a video.
        builder.withMaxImage(9).withDuration(10100);
        if (VoiceCallManager.isActive()) {
            // capture only while a voice call is running
            builder.withStatus(257);
            builder.withSingleOptMessage("正在语音通话，请稍后再试");
        }
        JCameraActivity.start(getActivity(), builder.build(), REQUEST_CODE_CAMERA);
    }

    public void openLocation() {
        Intent intent = new Intent(getContext(), MyLocationMapActivity.class);
        startActivityForResult(intent, REQUEST_CODE_LOCATION);
    }

    /**
     * Builds uid-only contact entries for the topic discussion screen, owner first and not
     * doubled. With no room or an empty member list it shows a toast and returns null.
     */
    private ArrayList<ContactPersonInfo> getMemberPersonList() {
        boolean useMembers = false;
        List<String> uids = new ArrayList<>();
        if (emChatRoom != null) {
            uids = new ArrayList<>(emChatRoom.getMemberList());
            if (!uids.isEmpty()) {
                useMembers = true;
                uids.remove(emChatRoom.getOwner());
                uids.add(0, emChatRoom.getOwner());
            }
        }

        if (!useMembers) {
            ToastUtils2.show(getContext(), "获取聊天室信息失败！请稍后重试！");
            return null;
        }

        ArrayList<ContactPersonInfo> members = new ArrayList<>();
        for (String uid : uids) {
            ContactPersonInfo info = new ContactPersonInfo();
            info.setUid(uid);
            members.add(info);
        }
        return members;
    }

    public void openNoteSelector() {
        // Registers separate request codes for creating a new note and selecting existing ones;
        // both are handled in onActivityResult.
        NoteLauncher.startSelectNoteLimited(getActivity(), this, REQUEST_CODE_NOTE_CREATE, REQUEST_CODE_NOTE_SELECT, null, 0, 10);
    }

    public void openNoteDiscuss() {
        // The created note comes back under REQUEST_CODE_NOTE_DISCUSS and is sent like a newly
        // created note.
        NoteLauncher.startNoteWithAttachments(getContext(), this, 8, null, null, false, false, false, false, false, null, true, REQUEST_CODE_NOTE_DISCUSS);
    }


    private void openMicroCourseSelector() {
        Intent intent = new Intent(getContext(), ChoiceActivity.class);
        intent.putExtra("choiceModel", true);
        // Empty preselection lists, so the chooser opens with nothing selected; chosen items
        // return under REQUEST_CODE_MICROCOURSE as an "attachmentList".
        intent.putExtra("mSelectedFixedItemList", new ArrayList());
        intent.putExtra("selectedItems", new ArrayList());
        IntentRouter.startFragmentForResult(this, intent, REQUEST_CODE_MICROCOURSE);
    }

    public void openChatGroups() {
        Intent intent = new Intent(getContext(), MyChatGroupsActivity.class);
        // Opens the chat group list in choice mode marked as coming from a chat room; the picks
        // come back under REQUEST_CODE_CHAT_GROUP with a limit of 10.
        intent.putExtra(ListRequestCodes.KEY_FROM, ListRequestCodes.FROM_CHAT_ROOM);
        intent.putExtra("choiceModel", true);
        startActivityForResult(intent, REQUEST_CODE_CHAT_GROUP);
    }

    public void openTopicDiscussion() {
        // Aborts when the member list is unavailable or empty; getMemberPersonList has already
        // shown the toast in the null case.
        ArrayList<ContactPersonInfo> members = getMemberPersonList();
        if (members == null || members.isEmpty()) {
            return;
        }

        Intent intent = new Intent(getContext(), TopicDiscussionActivity.class);
        SelPersonInfo to = new SelPersonInfo();
        to.list_person.addAll(members);
        intent.putExtra("selPersonInfo", to);
        startActivityForResult(intent, REQUEST_CODE_TOPIC_DISCUSS);
    }

    @Override
    public void notifyDataSetChanged() {
        chatAdapter.notifyDataSetChanged();
    }


    private void openWebViewer() {
        // The web page's result comes back under REQUEST_CODE_WEB_VIEWER as a "value" string
        // parsed into cloud files, with the same 10-file limit.
        WebViewerParams params = new WebViewerParams();
        params.setUrl(CloudUrls.getDefaultUploadKeyUrl());
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_CODE_WEB_VIEWER);
    }

    private void openLocalFilePicker() {
        SelectOptions options = new SelectOptions();
        startActivityForResult(FilesIntents.createIntent(getContext(), options), REQUEST_CODE_LOCAL_FILE);
    }

    private void openDalneTiaFileSelector() {
        // Allows up to 10 picks, resources and resource folders included. Each picked object is
        // sent through its own one-element call to sendDalneTiaFiles or sendResourceAttachments;
        // other object types are skipped.
        CloudSelectRules rules = new CloudSelectRules();
        rules.setMaxCount(10);
        rules.setSupportExp(new ArrayList<>());
        rules.setChooseResource(1);
        rules.setChooseSuKe(1);
        rules.setResourceFolderSelectable(true);
        rules.setSubscribeSupportExp(ResourceSelectorFragment.allSupportedCataIds());
        IDalneTiaService dalneTiaService = ServiceRouter.getInstance().navigation(IDalneTiaService.class);
        dalneTiaService.pickFiles(this, rules)
                .observe(this, new Observer<List<Object>>() {
                    @Override
                    public void onChanged(@Nullable List<Object> objects) {
                        if (objects != null) {
                            for (Object obj : objects) {
                                if (obj instanceof DalneTiaFile1) {
                                    List<DalneTiaFile1> fileList = new ArrayList<>();
                                    fileList.add((DalneTiaFile1) obj);
                                    sendDalneTiaFiles(fileList);
                                } else if (obj instanceof Resource) {
                                    List<Resource> resources = new ArrayList<>();
                                    resources.add((Resource) obj);
                                    sendResourceAttachments(resources);
                                }
                            }
                        }
                    }
                });
    }

    public void openSyncPpt() {

    }

    public void openMyResources() {
        // The result reaches resourceCallback through ResourceCache; the callback is registered
        // even when no intent could be built.
        Intent intent = ResourceSelectorFragment.newIntent(getContext(), ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal());
        if (intent != null) {
            startActivityForResult(intent, REQUEST_CODE_SPECIAL_CHAPTER);
        }
        ResourceCache.getInstance().setCallback(resourceCallback);
    }

    public void openGroupPicker() {
        // The listener is set on the launcher singleton before the selector starts, so picks
        // arrive in groupCallback.
        GroupSelectorLauncher.getInstance().setSelectListener(groupCallback);
        GroupSelectorLauncher.startGroupSelector(getContext());
    }

    private void openFileChooser() {
        // Menu items are matched by their displayed title, so the strings compared in onItemClick
        // must stay the same as those built in buildFileMenuItems.
        BottomMenu fragment = new BottomMenu();
        fragment.setItems(activity, buildFileMenuItems());
        fragment.show(chatRecordList);
        fragment.setOnItemClickListener(new BottomMenu.OnItemClickListener() {
            @Override
            public void onItemClick(String title) {
                if (StringUtils3.equals(title, activity.getResources().getString(com.gartetor.R.string.pupop_window_local_file))) {
                    openLocalFilePicker();
                } else if (StringUtils3.equals(title, activity.getResources().getString(com.gartetor.R.string.pc_file))) {
                    openWebViewer();
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private List<BottomItem> buildFileMenuItems() {
        List<BottomItem> items = new ArrayList<>();
        items.add(new BottomItem(activity.getResources().getString(com.gartetor.R.string.pc_file)));
        items.add(new BottomItem(activity.getResources().getString(com.gartetor.R.string.pupop_window_local_file)));
        return items;
    }

    /**
     * Removing the pending countdown and timeout messages keeps a stopped recording from getting
     * late countdown updates or a second stop from the timeout; the window is hidden and the
     * footer is put back to its released state.
     */
    private void stopVoiceRecord() {
        timerHandler.removeMessages(MessageHandler.MSG_TIMEOUT);
        timerHandler.removeMessages(MessageHandler.MSG_COUNTDOWN);
        voiceRecordWindow.setVisibility(View.GONE);
        footerFragment.setVoiceReleaseState();
    }

    /**
     * Resolves the picked URIs to files, uploads videos and compresses then sends images. A null
     * selection or null file list ends it; URIs of entries without a URI are skipped.
     */
    private void sendAlbumResult(AlbumResult result) {
        if (result.getSelectedList() == null) {
            return;
        }
        List<Uri> selectedList = result.getSelectedList();
        UriFile.factory().createLoader().loadUriFiles(getContext(), selectedList).observe(this, files -> {
            if (files == null) {
                return;
            }
            List<Uri> videoUris = new ArrayList<>();
            List<Uri> imageUris = new ArrayList<>();
            List<String> imagePaths = new ArrayList<>();
            for (UriFile file : files) {
                if (file.getUri() == null) {
                    continue;
                }
                // Videos are recognised by file extension and set aside for VideoAttachmentManager
                // rather than compressed.
                if (FileTypes.isVideo(FileTypes.getExtension(file.getName()))) {
                    videoUris.add(file.getUri());
                    continue;
                }
                // Each image needs a compressed output path; an image whose path comes back empty
                // is dropped without notice.
                String path = ImagePaths.getCompressedPath(file.getUri().getPath());
                if (!TextUtils.isEmpty(path)) {
                    imageUris.add(file.getUri());
                    imagePaths.add(path);
                }
            }
            ImageCompressor.compress(getContext(), imageUris, imagePaths).observe(this, success -> {
                // Images are sent only when compression reports Boolean.TRUE, each from its
                // compressed path with the album's choose-original flag.
                if (success == Boolean.TRUE) {
                    for (String imagePath : imagePaths) {
                        if (!TextUtils.isEmpty(imagePath)) {
                            sendImageFile(new File(imagePath), result.isChooseOriginal());
                        }
                    }
                }
                // The video upload runs inside the compression callback, after the image step,
                // whether or not compression succeeded.
                if (!CollectionUtils.isEmpty(new Collection[]{videoUris})) {
                    VideoAttachmentManager.getInstance(getContext()).uploadUris(getActivity(), videoUris);
                }
            });
        });
    }

    /**
     * Offers the most recent photo as a quick-send popup. The item must be newer than the stored
     * last-picture time and taken within ten minutes; its time is then stored so the same photo is
     * offered once.
     */
    public void sendCameraPhoto() {
        if (fileCache == null) {
            return;
        }
        AlbumItem item = fileCache.getLatestAlbumItem(getActivity());
        if (item == null) return;
        long lastPicTime = getLastPictureTime();
        // Camera results store the current time before they are handled, so a photo just taken
        // through openCamera fails this check and is not offered again.
        if (item.getTokenTime() <= lastPicTime) {
            return;
        }
        // only offer pictures taken within the last ten minutes
        if (System.currentTimeMillis() - item.getTokenTime() > 600000) {
            return;
        }
        setLastPictureTime(item.getTokenTime());

        String mediaPath = item.getMediaPath();
        if (StringUtils3.isEmpty(mediaPath)) {
            mediaPath = item.getMediaPath();
        }
        if (StringUtils3.isEmpty(mediaPath)) {
            return;
        }
        // The popup appears after 300 ms and is dismissed at 5300 ms, so it shows for about five
        // seconds. Offsets are converted from dp, e.g. at density 2 the 12 dp and 136 dp become 24
        // px and 272 px.
        Glide.with(this).load(mediaPath).into(popupMenu.imageView);
        popupMenu.bindClickValue(mediaPath);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                popupMenu.showAsDropDown(chatRecordList,
                        -DensityUtils.dp2px(getContext(), 12.0F),
                        -DensityUtils.dp2px(getContext(), 136.0F),
                        Gravity.END);
                PopupManager.getInstance().show(popupMenu);
            }
        }, 300);

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    popupMenu.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 5300);
    }

    /**
     * Reloads the list from the manager; while the user is touching the list the open action popup
     * is dismissed first, on uiHandler.
     */
    public void refreshChatMessages() {
        if (chatRecordList.isTouching()) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
        }
        messageList.refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshChatList(SendResultEvent event) {
        if (!TextUtils.equals(event.getText(), chatRoomId)) {
            return;
        }

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshChatMessages();
            }
        }, 100);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the addMessageReceiver call made in onActivityCreated.
        if (getActivity() instanceof MessageBus) {
            if (messageReceiver != null) {
                ((MessageBus) getActivity()).removeMessageReceiver(messageReceiver);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleanup for the registrations made in onActivityCreated; fileCache is released and
        // nulled, which sendCameraPhoto checks before use.
        chatHelper.clearMentions();
        VideoAttachmentManager.getInstance(getContext()).removeListener(this);
        EMClient.getInstance().chatroomManager().removeChatRoomListener(roomListener);
        fileCache.release();
        fileCache = null;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(ChatRoomFragment.class.getName(), this);
        super.onPause();
        // Paired with onResume: the SDK message listener and EventBus subscriptions are active
        // only while resumed, and the posted event dismisses any text selection on rows.
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        EventBus.getDefault().unregister(this);
        ChatEventBus.getInstance().post(new SelectTextEvent("dismissAllIns"));
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(ChatRoomFragment.class.getName(), "com.elnoren.mobile.chat.ui.ChatRoomFragment");
        super.onResume();
        // Owner visibility is reapplied because emChatRoom may have been fetched since the view
        // was created.
        if (tvMembersCount != null) {
            if (isRoomOwner()) {
                tvMembersCount.setVisibility(View.VISIBLE);
            } else {
                tvMembersCount.setVisibility(View.GONE);
            }
        }
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        // Refreshing after adding the listener picks up messages that arrived while paused.
        refreshChatMessages();

        EventBus.getDefault().register(this);
        NBSFragmentSession.fragmentSessionResumeEnd(ChatRoomFragment.class.getName(), "com.elnoren.mobile.chat.ui.ChatRoomFragment");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateChatList(ConversationUpdateEvent event) {
        chatAdapter.notifyDataSetChanged();
    }


    /**
     * Stored in the "recent_picture" preferences; the default 0 lets any album item pass the
     * newer-than check on first use.
     */
    public long getLastPictureTime() {
        SharedPreferences pref = getContext().getSharedPreferences("recent_picture", Context.MODE_PRIVATE);
        return pref.getLong("last_picture_time", 0);
    }

    /**
     * commit() writes synchronously on the calling thread.
     */
    public void setLastPictureTime(long time) {
        SharedPreferences pref = getContext().getSharedPreferences("recent_picture", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("last_picture_time", time);
        editor.commit();
    }

    public void openRedPacket2() {
        Intent intent = new Intent(getContext(), CreateRedPacketFragment.class);
        RedPaperParam param = new RedPaperParam();
        // Stype "10" and the source key mark the red packet as created from a course chat room;
        // the class id and name are added only when clazz is known. The result comes back under
        // REQUEST_CODE_RED_PACKET.
        param.setStype("10");
        if (clazz != null) {
            param.setSid(clazz.id);
            param.setName(clazz.name);
        }
        intent.putExtra(ListRequestCodes.KEY_FROM, ListRequestCodes.FROM_COURSE_CHAT_ROOM);
        intent.putExtra("attachs", param);
        IntentRouter.startSwipeBackForResult(this, intent, REQUEST_CODE_RED_PACKET);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openRedPacket(ContextInfo con) {
        if (con.getContext() == getContext()) {
            GroupWebHelper.openRedPacket(getContext(), con.getName(), ListRequestCodes.FROM_COURSE_CHAT_ROOM);
        }
    }

    public void clearLiveSharedPrefs() {
        PreferenceUtils.remove(getContext(), PREF_LIVE_IMGROUP_ID);
        PreferenceUtils.remove(getContext(), PREF_LIVE_CHAT_ID);
        PreferenceUtils.remove(getContext(), PREF_LIVE_INFO);
        PreferenceUtils.remove(getContext(), PREF_LIVE_ANCHOR_ID);
        PreferenceUtils.remove(getContext(), PREF_LIVE_COURSE_INFO);
    }

    /**
     * Dispatches results from the screens opened above; most branches require RESULT_OK and
     * non-null data before sending anything.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CAMERA) {
            // Stored before the result code is checked, so even a cancelled camera session resets
            // the quick-send photo cutoff.
            setLastPictureTime(System.currentTimeMillis());
            if (resultCode == Activity.RESULT_OK) {
                JCameraResult result = data.getParcelableExtra("data");
                if (result != null) {
                    int mode = result.getOptMode();
                    if (mode == 1) {
                        List<Uri> imageUris = result.getImageUris();
                        if (imageUris == null || imageUris.isEmpty()) {
                            return;
                        }
                        for (Uri uri : imageUris) {
                            sendImageByPath(uri.getSchemeSpecificPart());
                        }
                    } else if (mode == 2) {
                        sendVideoUri(result.getVideoUri());
                    }
                }
            }
        }
        else if (requestCode == REQUEST_CODE_CHAT_ROOM_DETAIL) {
            // A result code of 2 from the room details screen finishes the host activity.
            if (resultCode == 2) {
                getActivity().finish();
            }
        } else if (requestCode == REQUEST_CODE_ALBUM) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                sendAlbumResult(AlbumSelector.parseResult(data));
            }
        }
        else if (requestCode == REQUEST_CODE_NOTE_SELECT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Selected notes travel through DataHolder under the id in "_note_data_holder_id";
                // a missing id or holder leaves the list empty and nothing is sent.
                String dataId = data.getStringExtra("_note_data_holder_id");
                List<Parcelable> selectedNotes = new ArrayList<>();
                if (!TextUtils.isEmpty(dataId)) {
                    DataHolder holder = DataHolder.obtain(dataId, SelectNoteData.class);
                    if (holder != null) {
                        SelectNoteData value = (SelectNoteData) holder.getData();
                        if (value != null) {
                            selectedNotes.addAll(value);
                        }
                    }
                }

                // The limit counts selected items, not attachments: three notebooks expanding to
                // five attachments each pass the check and send 15 attachments.
                if (selectedNotes.size() > 10) {
                    ToastUtils2.show(getContext(), "选择笔记数最多为10");
                    return;
                }

                List<Attachment> attachValues = new ArrayList<>();
                if (!selectedNotes.isEmpty()) {
                    for (Parcelable o : selectedNotes) {
                        if (o instanceof NoteBook) {
                            NoteBook note = (NoteBook) o;
                            List<Attachment> list = app.mobile.core.attachment.AttachmentConverter.toAttachmentsFromNoteBook(activity, note);
                            if (list != null && !list.isEmpty()) {
                                attachValues.addAll(list);
                            }
                        } else if (o instanceof Note || o instanceof NoteInfo) {
                            Note note = (Note) o;
                            Account acc = AccountManager.getInstance().getAccount();
                            Attachment attachment = AttachmentConverter.fromNote(activity, note, acc);
                            if (attachment != null) {
                                attachValues.add(attachment);
                            }
                        }
                    }
                }
                if (!attachValues.isEmpty()) {
                    sendAttachments(attachValues);
                }
            }

        } else if (requestCode == REQUEST_CODE_NOTE_CREATE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Note newNote = data.getParcelableExtra("note");
                if (newNote != null) {
                    sendNoteAttachment(newNote);
                }
            }
        } else if (requestCode == REQUEST_CODE_RESERVED_5 || requestCode == REQUEST_CODE_RESERVED_6
                || requestCode == REQUEST_CODE_TOPIC_DISCUSS || requestCode == REQUEST_CODE_RESERVED_2
                || requestCode == REQUEST_CODE_LOCATION || requestCode == REQUEST_CODE_MICROCOURSE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<Attachment> attachmentValues = data.getParcelableArrayListExtra("attachmentList");
                sendAttachments(attachmentValues);
            }
        } else if (requestCode == REQUEST_CODE_LIVE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ChatLiveInfo2 chatLiveInfo2 = data.getParcelableExtra("chatLiveInfo");
                // joinLive runs 100 ms later on uiHandler.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        joinLive(chatLiveInfo2);
                    }
                }, 100);
            }
        } else if (requestCode == REQUEST_CODE_RED_PACKET) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Attachment att = data.getParcelableExtra("attachment");
                sendAttachment(att);
            }
        }
        else if (requestCode == REQUEST_CODE_CHAT_GROUP) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<ConversationInfo> choiceItems = data.getParcelableArrayListExtra("selectedItems");
                int selectedSize = choiceItems == null ? 0 : choiceItems.size();
                // More than 10 chats only shows the limit toast; a null list sends nothing.
                if (selectedSize > 10) {
                    ToastUtils2.show(getContext(), "选择群聊数最多为10");
                } else if (choiceItems != null) {
                    sendConversations(choiceItems);
                }
            }

        } else if (requestCode == REQUEST_CODE_WEB_VIEWER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String value = data.getStringExtra("value");
                Account acc = AccountManager.getInstance().getAccount();
                ArrayList<DalneTiaFile1> files = DalneTiaFileHelper.parseFileList(value, acc);
                int fileSize = files == null ? 0 : files.size();
                if (fileSize > 10) {
                    ToastUtils2.show(getContext(), "选择电脑文件数最多为10");
                } else if (files != null) {
                    sendDalneTiaFiles(files);
                }
            }
        } else if (requestCode == REQUEST_CODE_GALLERY_URI) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                sendVideoUri(uri);
            }
        } else if (requestCode == 65332) {
            if (resultCode == Activity.RESULT_OK) {
                String path = data.getStringExtra("video_uri");
                // The path extra is turned into a file URI before upload.
                Uri videoUri = Uri.fromFile(new File(path));
                sendVideoUri(videoUri);
            }
        } else if (requestCode == REQUEST_CODE_LOCAL_FILE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Result result = data.getParcelableExtra("result");
                ArrayList<Uri> fileList = null;
                if (result != null) {
                    fileList = result.getFileUriList();
                }
                if (fileList != null && !fileList.isEmpty()) {
                    // Local files go through two screens: they are first uploaded to the
                    // "/Upload-Files" destination with mode 2, and the uploaded file records
                    // return under REQUEST_CODE_UPLOAD_FILES, where they are turned into
                    // attachments.
                    UploadParams params = new UploadParams();
                    params.setDestination("/Upload-Files");
                    params.setMode(2);
                    Intent intent = UploadListIntents.createIntent(getContext(), fileList, params);
                    startActivityForResult(intent, REQUEST_CODE_UPLOAD_FILES);
                }
            }
        } else if (requestCode == REQUEST_CODE_UPLOAD_FILES) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<DalneTiaFile1> files = data.getParcelableArrayListExtra("data");
                if (files != null && !files.isEmpty()) {
                    sendAttachments(DalneTiaFileHelper.toAttachments(files));
                }
            }
        } else if (requestCode == REQUEST_CODE_NOTE_DISCUSS) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Note newNote = data.getParcelableExtra("note");
                if (newNote != null) {
                    sendNoteAttachment(newNote);
                }
            }
        }
    }

    /**
     * Paths from the camera result and the quick-send popup are sent without the original-image
     * flag; an empty path is ignored.
     */
    private void sendImageByPath(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        File imageFile = new File(imagePath);
        sendImageFile(imageFile, false);
    }

    /**
     * The mention helper is given the room on the pool, and the adapter redraws afterwards on the
     * callback.
     */
    private void refreshMentionRoom(EMChatRoom chatRoom) {
        TaskExecutor.getInstance().run(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                chatHelper.setChatRoom(chatRoom);
                return null;
            }
        }, executor).then(new TaskCallback<Void>() {
            @Override
            public void onComplete(Void data) {
                chatAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    public void initVoiceToText() {
        // Only creates or fetches the recognizer singleton so it is ready before the first
        // conversion.
        SpeechRecognizerManager.getInstance(getContext());
    }

    /**
     * Produces {"general":0,"chatid":<room id>}; a JSON failure returns an empty string.
     */
    public String getLiveChatInfo() {
        try {
            JSONObject object = new JSONObject();
            object.put("general", 0);
            object.put("chatid", chatRoomId);
            return NBSJSONObjectInstrumentation.toString(object);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    // The lower fifth of the fragment counts as outside the cancel area while recording
    public boolean isInRecordArea(int y) {
        // Height is measured once, on the first call. With a 1000 px fragment the threshold is 200
        // px, so y of 800 or more counts as inside and smaller y marks the recording for cancel.
        if (viewHeight == 0) {
            viewHeight = getView().getHeight();
            touchThreshold = viewHeight / 5;
        }
        return y >= viewHeight - touchThreshold;
    }

    public void registerTouchListener() {
        // While the footer reports recording, every event is consumed: moves toggle the cancel
        // state unless the window is hidden, and an up or cancel stops recording. When not
        // recording the listener returns false so other handlers get the event.
        getView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (footerFragment.isRecording()) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        if (voiceRecordWindow.getVisibility() == View.GONE) {
                            return true;
                        }
                        if (isInRecordArea((int) event.getY())) {
                            voiceRecordWindow.setCancelRecord(false);
                        } else {
                            voiceRecordWindow.setCancelRecord(true);
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        stopVoiceRecord();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * False until emChatRoom is known; otherwise compares the room owner with the logged-in uid.
     */
    public boolean isRoomOwner() {
        if (emChatRoom == null) {
            return false;
        }
        return emChatRoom.getOwner().equals(AccountManager.getInstance().getAccount().getUid());
    }

    /**
     * Status 0 means no cached text; convertVoiceToText sets 2 while converting and 1 when shown,
     * and toggleVoiceText switches between 1 and 0.
     */
    private int getVoiceTextStatus(String msgId) {
        VoiceToTextCacheBean bean = VoiceToTextCache.getInstance().get(msgId);
        if (bean != null) {
            return bean.getShowStatus();
        }
        return 0;
    }

    public void copyText(String text) {
        // The label is null; the toast uses the host activity.
        ClipboardHelper.from(getContext()).setClip(ClipData.newPlainText(null, text));
        ToastUtils2.show(activity, R.string.copy_success_tip);
    }

    /**
     * Looks up views and installs their listeners; onActivityCreated uses these fields afterwards.
     */
    private void injectViews(View view) {
        Logger2.getInstance().i(TAG, "injectViews");
        tvNoMessageTip = (TextView) view.findViewById(R.id.tv_no_message_tip);
        tvAtMe = (TextView) view.findViewById(R.id.tvAtMe);
        tvMembersCount = (TextView) view.findViewById(R.id.tvChatRoomMembersCount);
        chatRecordList = (ChatRecordListView) view.findViewById(R.id.lv_chat_his);
        voiceRecordWindow = (VoiceRcdWindow) view.findViewById(R.id.window_voice_rcd);
        maskView = view.findViewById(com.gartetor.R.id.vMask);
        footerContainer = (ViewGroup) view.findViewById(R.id.fl_footer);
        loadingView = view.findViewById(R.id.viewLoading);
        tvMembersCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Clicking the count clears membersUpdating, so the next updateChatRoomMembers
                // call can page members again.
                membersUpdating = false;
                Intent intent = new Intent(getContext(), ChatRoomDetailActivity.class);
                intent.putExtra("chatRoomId", chatRoomId);
                startActivityForResult(intent, REQUEST_CODE_CHAT_ROOM_DETAIL);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        chatRecordList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the list collapses the footer's input panels and dismisses text
                // selection on rows; returning false lets the list scroll normally.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    footerFragment.resetInputState();
                    ChatEventBus.getInstance().post(new SelectTextEvent("dismissAllIns"));
                }
                return false;
            }
        });
        chatRecordList.initHeader();
        chatRecordList.setOnRefreshListener(new ChatRecordListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh loads older messages on the pool between a 200 ms and a 500 ms
                // pause, about 700 ms minimum, and the header is closed in the callback.
                TaskExecutor.getInstance().run(new BackgroundTask<Boolean>() {
                    @Override
                    public Boolean doInBackground() {
                        SystemClock.sleep(200L);
                        messageList.loadMoreMessages();
                        messageList.refreshAfterLoadMore();
                        SystemClock.sleep(500L);
                        return false;
                    }
                }, executor).then(new TaskCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean data) {
                        chatRecordList.onRefreshComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
            }
        });
        popupMenu = new RecentImagePopupWindow(getContext());
        popupMenu.setListener(new RecentImagePopupWindow.OnImageSelectedListener() {
            @Override
            public void onImageSelected(String path) {
                sendImageByPath(path);
            }
        });
        // The second loading view hides after 800 ms, when the list is made visible; nothing
        // happens if the host is already destroyed.
        View secondLoadingView = view.findViewById(R.id.viewLoading2);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CommonUtils2.isDestroyed(getContext())) {
                    return;
                }
                chatRecordList.setVisibility(View.VISIBLE);
                secondLoadingView.setVisibility(View.GONE);
            }
        }, 800L);
    }

    /**
     * Wraps a single note so it goes through sendNotes; null is ignored.
     */
    private void sendNoteAttachment(Note note) {
        if (note == null) {
            return;
        }
        ArrayList<Note> notes = new ArrayList<>();
        notes.add(note);
        sendNotes(notes);
    }

    /**
     * Needs the voice file locally. With it, status 2 is cached, the recognizer runs, and on
     * success the text is cached as shown and stored on the message as "voiceToTextShow" so it
     * survives the cache. Without it, a toast is shown and the file is downloaded for a later
     * attempt.
     */
    private void convertVoiceToText(EMMessage message) {
        String localUrl = ((EMVoiceMessageBody) message.getBody()).getLocalUrl();
        File file = new File(localUrl);
        if (file.exists() && file.isFile()) {
            String msgId = message.getMsgId();
            VoiceToTextCacheBean bean = new VoiceToTextCacheBean();
            bean.setId(msgId);
            bean.setShowStatus(2);
            chatAdapter.notifyDataSetChanged();
            VoiceToTextCache.getInstance().put(msgId, bean);
            VoicePlayer.convertVoiceToText(getContext(), localUrl, new AsyncCallback() {
                @Override
                public void onPostExecute(Object result) {
                    // The pending entry is removed before the destroyed check, so a conversion
                    // finishing after the screen closes leaves no stale converting state.
                    VoiceToTextCache.getInstance().remove(msgId);
                    if (CommonUtils2.isDestroyed(getContext())) {
                        return;
                    }
                    if (result != null) {
                        TData data = (TData) result;
                        if (data.getResult() == 1) {
                            VoiceToTextResult textResult = (VoiceToTextResult) data.getData();
                            String id = message.getMsgId();
                            VoiceToTextCacheBean textBean = new VoiceToTextCacheBean();
                            textBean.setId(id);
                            textBean.setText(textResult.getResult());
                            textBean.setShowStatus(1);
                            VoiceToTextCache.getInstance().put(id, textBean);
                            // updateMessage persists the attribute, which toggleVoiceText reads
                            // back when the cache has no entry.
                            message.setAttribute("voiceToTextShow", textResult.getResult());
                            EMClient.getInstance().chatManager().updateMessage(message);
                        } else {
                            ToastUtils2.show(getContext(), data.getErrorMsg());
                        }
                    }
                    chatAdapter.notifyDataSetChanged();
                }
            });
        } else {
            ToastUtils2.show(getContext(), "操作失败,请稍候重试");
            TaskExecutor.getInstance().run(new BackgroundTask<Void>() {
                @Override
                public Void doInBackground() {
                    ChatFileDownloadManager.downloadVoiceFile(message);
                    return null;
                }
            }, executor).then(new TaskCallback<Void>() {
                @Override
                public void onComplete(Void data) {
                    // The event reaches updateChatList, redrawing rows now that the file is
                    // present.
                    EventBus.getDefault().post(new ConversationUpdateEvent());
                }

                @Override
                public void onError(Throwable e) {
                }
            });
        }
    }

    /**
     * Forwards a message that carries no attachment. Voice messages are uploaded first, images are
     * resolved to a local file and forwarded as a picture, text goes to the forward screen in mode
     * 4, and other types are wrapped as a message body.
     */
    private void forwardWithoutAttachment(EMMessage message) {
        if (message.getType() == EMMessage.Type.VOICE) {
            forwardVoice(message);
            return;
        }
        if (message.getType() == EMMessage.Type.IMAGE) {
            loadingView.setVisibility(View.VISIBLE);
            TaskExecutor.getInstance().run(new BackgroundTask<File>() {
                @Override
                public File doInBackground() {
                    EMImageMessageBody body = (EMImageMessageBody) message.getBody();
                    // An empty local URL returns null at once, so no download is tried in that
                    // case.
                    if (TextUtils.isEmpty(body.getLocalUrl())) {
                        return null;
                    }
                    File file = new File(body.getLocalUrl());
                    if (file.exists() && file.isFile()) {
                        return file;
                    }
                    String remoteUrl = body.getRemoteUrl();
                    String cachePath = PathUtils.getCacheFilePath(remoteUrl);
                    File cacheFile = new File(cachePath);
                    if (cacheFile.exists() && cacheFile.isFile()) {
                        return cacheFile;
                    }
                    try {
                        // Passing Integer.MIN_VALUE for both sizes is Glide's original-size
                        // target; the downloaded file is moved into the cache path and returned,
                        // or returned where it is if the rename fails.
                        File downloaded = Glide.with(getContext().getApplicationContext()).asFile().load(remoteUrl)
                                .submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                        if (downloaded != null && downloaded.exists() && downloaded.isFile()) {
                            if (downloaded.renameTo(cacheFile)) {
                                return cacheFile;
                            }
                            return downloaded;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                    // After a failed download the thumbnail path is used; onComplete forwards it
                    // only if that file exists.
                    return new File(body.thumbnailLocalPath());
                }
            }, executor).then(new TaskCallback<File>() {
                @Override
                public void onComplete(File file) {
                    loadingView.setVisibility(View.GONE);
                    if (file != null && file.exists() && file.isFile()) {
                        new EMImageMessageBody(file).setSendOriginalImage(true);
                        ((EMImageMessageBody) message.getBody()).getRemoteUrl();
                        forwardPicture(file.getPath(), "");
                    }
                }

                @Override
                public void onError(Throwable e) {
                    loadingView.setVisibility(View.GONE);
                }
            });
        } else if (message.getType() == EMMessage.Type.TXT) {
            String text = ((EMTextMessageBody) message.getBody()).getMessage();
            SourceData data = new SourceData();
            ArrayList<String> texts = new ArrayList<>();
            texts.add(text);
            data.setTextContent(texts);
            startForward(4, data, null, REQUEST_CODE_FORWARD_TEXT);
        } else {
            forwardMessageBody(message.getType(), message.getBody());
        }
    }

    /**
     * The attachment is saved into the cloud folder the user chooses; the saver's message is
     * toasted whatever the code.
     */
    private void saveAttachmentToCloud(Attachment attachment) {
        CloudFolderChooser.openChooser(getContext(), new CloudFolderChooser.FolderChooseListener() {
            @Override
            public void onChosen(DalneTiaFile1 folder, DalneTiaFile1 parentFolder) {
                DalneTiaSaver.getInstance(getContext()).saveAttachment(getContext(), attachment, folder, parentFolder, new DalneTiaSaver.ResultListener2() {
                    @Override
                    public void onResult(int code, String msg) {
                        ToastUtils2.show(getContext(), msg);
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Deletion is local: the message is removed from the conversation and the list reloads.
     */
    private void confirmDelete(EMMessage message) {
        new CustomerDialog(getContext()).setMessage(R.string.del_chat_message_tip)
                .setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeMessage(message);
                        messageList.refresh();
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    private void recallMessage(EMMessage message) {
        boolean isOwner = isRoomOwner();
        // members may only recall their own messages within one day
        if (!isOwner && message.direct() == EMMessage.Direct.SEND) {
            long msgTime = message.getMsgTime();
            if (System.currentTimeMillis() - msgTime > 86400000L) {
                ToastUtils2.showRes(getContext(), R.string.can_recall_messages);
                return;
            }
        }
        // Recall is a command message carrying action "REVOKE_FLAG" and the target msgId; when the
        // owner recalls someone else's message it also carries the sender and time.
        EMMessage cmdMessage = EMMessage.createSendMessage(EMMessage.Type.CMD);
        cmdMessage.setChatType(EMMessage.ChatType.ChatRoom);
        cmdMessage.addBody(new EMCmdMessageBody("REVOKE_FLAG"));
        cmdMessage.setTo(chatRoomId);
        cmdMessage.setAttribute("msgId", message.getMsgId());
        if (isOwner && message.direct() != EMMessage.Direct.SEND) {
            cmdMessage.setAttribute("msgId_from", message.getFrom());
            cmdMessage.setAttribute("msgId_time", message.getMsgTime());
        }
        cmdMessage.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onError(int code, String error) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils2.show(getContext(), "撤回失败");
                    }
                });
            }

            @Override
            public void onSuccess() {
                // On success the message is removed locally, other screens are notified, and the
                // sync manager forgets it.
                removeMessage(message);
                messageList.refresh();
                ChattingActivity.notifyRevoked(getContext(), cmdMessage);
                MessageSyncManager.getInstance(getContext()).remove(message);
                if (isOwner && message.direct() != EMMessage.Direct.SEND) {
                    // The tip gets the original time plus 1 ms, e.g. a message at 1000 gives a tip
                    // at 1001, so it sorts right after where the recalled message was.
                    TipMessageHelper.insertTip(message, getString(R.string.withdrew_a_member_message),
                            message.getMsgTime() + 1L);
                }
                // The toast on failure and the final refresh both go through uiHandler rather than
                // running in the SDK callback.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshChatMessages();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        EMClient.getInstance().chatManager().sendMessage(cmdMessage);
    }

    /**
     * Sends an attachment as a text message with a JSON copy of it. Null is ignored. Type 15 needs
     * its chat course part: without one nothing is sent, and with message status 1 the message is
     * only saved locally.
     */
    public void sendAttachment(Attachment attachment) {
        if (attachment == null) {
            return;
        }
        if (attachment.getAttachmentType() == 15) {
            AttChatCourse chatCourse = attachment.getAtt_chat_course();
            if (chatCourse == null) {
                return;
            }
            if (chatCourse.getMsgStatus() == 1) {
                ChatManager.saveMessage(buildAttachmentMessage(attachment), false);
                messageList.refresh();
                return;
            }
        } else if (attachment.getAttachmentType() == 19) {
            // Type 19 first fires a GET to the notify URL built from the red packet's id on the
            // pool, then falls through to the normal send; a failing request is only printed.
            String url = ApiUrls.getAttachmentNotifyUrl(attachment.getAtt_red_packet().getId());
            TaskExecutor.getInstance().run(new BackgroundTask<Void>() {
                @Override
                public Void doInBackground() {
                    try {
                        HttpHelper.get(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }, executor).execute();
        }
        // Both sides of the Gson check serialize the attachment; the title helper supplies the
        // bracketed display text.
        Gson gson = GsonProvider.getGson();
        sendAttachmentMessage(attachment, !(gson instanceof Gson) ? gson.toJson(attachment) : NBSGsonInstrumentation.toJson(gson, attachment),
                AttachmentTitleHelper.getTitle(attachment));
    }

    @Override
    public void onFileOpen(String uid) {
        chatHelper.queueMention(uid);
    }

    // Counts down the last ten seconds of a voice recording, then stops it at 60 seconds
    @Override
    public void onVoiceStart() {
        // Nine countdown messages: i from 51 to 59 posts values 9 down to 1 at 51 s to 59 s; the
        // timeout fires at 60.2 s.
        for (int i = 51; i < 60; i++) {
            Message message = new Message();
            message.what = MessageHandler.MSG_COUNTDOWN;
            message.arg1 = 60 - i;
            timerHandler.sendMessageDelayed(message, i * 1000);
        }
        timerHandler.sendEmptyMessageDelayed(MessageHandler.MSG_TIMEOUT, 60200L);
    }

    /**
     * A cached entry flips between shown and hidden (status 1 becomes 0, anything else becomes 1).
     * Without a cache entry, stored text on the message is restored as shown; only when neither
     * exists is a new conversion started.
     */
    private void toggleVoiceText(EMMessage message) {
        String msgId = message.getMsgId();
        VoiceToTextCacheBean bean = VoiceToTextCache.getInstance().get(msgId);
        if (bean != null) {
            bean.setShowStatus(bean.getShowStatus() == 1 ? 0 : 1);
            chatAdapter.notifyDataSetChanged();
        } else {
            String text = message.getStringAttribute("voiceToTextShow", null);
            if (!TextUtils.isEmpty(text)) {
                VoiceToTextCacheBean textBean = new VoiceToTextCacheBean();
                textBean.setId(msgId);
                textBean.setText(text);
                textBean.setShowStatus(1);
                VoiceToTextCache.getInstance().put(msgId, textBean);
                chatAdapter.notifyDataSetChanged();
                return;
            }
            convertVoiceToText(message);
        }
    }

    /**
     * Builds a ready-to-store message by hand, with sender, recipient, chat type and time set
     * here, because sendAttachment stores it with ChatManager.saveMessage instead of sending it
     * through sendMessage.
     */
    private EMMessage buildAttachmentMessage(Attachment attachment) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        EMTextMessageBody body = new EMTextMessageBody("欢迎使用");
        try {
            Gson gson = GsonProvider.getGson();
            message.setAttribute("attachment",
                    new JSONObject(!(gson instanceof Gson) ? gson.toJson(attachment)
                            : NBSGsonInstrumentation.toJson(gson, attachment)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.addBody(body);
        message.setFrom(AccountManager.getInstance().getAccount().getUid());
        message.setTo(chatRoomId);
        message.setChatType(EMMessage.ChatType.ChatRoom);
        message.setMsgTime(System.currentTimeMillis());
        return message;
    }

    /**
     * Gets a local copy of the voice file and saves it to the cloud. Sent messages copy their own
     * file; received ones copy it when present, download when status is SUCCESS without a file or
     * FAIL, and give up for any other status.
     */
    private void saveVoiceToCloud(EMMessage message) {
        loadingView.setVisibility(View.VISIBLE);
        TaskExecutor.getInstance().run(new BackgroundTask<File>() {
            @Override
            public File doInBackground() {
                EMFileMessageBody body = (EMVoiceMessageBody) message.getBody();
                if (message.direct() == EMMessage.Direct.SEND) {
                    return copyVoiceToTemp(new File(body.getLocalUrl()));
                }
                boolean needDownload = true;
                if (message.status() == EMMessage.Status.SUCCESS) {
                    File file = new File(body.getLocalUrl());
                    if (file.exists() && file.isFile()) {
                        return copyVoiceToTemp(new File(body.getLocalUrl()));
                    }
                    System.err.println("file not exist");
                } else if (message.status() != EMMessage.Status.FAIL) {
                    needDownload = false;
                }
                if (needDownload) {
                    ChatFileDownloadManager.downloadVoiceFile(message);
                    File file = new File(body.getLocalUrl());
                    if (file.exists() && file.isFile()) {
                        return copyVoiceToTemp(new File(body.getLocalUrl()));
                    }
                }
                return null;
            }
        }, executor).then(new TaskCallback<File>() {
            @Override
            public void onComplete(File file) {
                loadingView.setVisibility(View.GONE);
                if (file != null && file.isFile()) {
                    saveFileToCloud(file);
                } else {
                    ToastUtils2.show(getContext(), "保存失败！");
                }
            }

            @Override
            public void onError(Throwable e) {
                loadingView.setVisibility(View.GONE);
                ToastUtils2.show(getContext(), "保存失败！");
            }
        });
    }

    public boolean sendMessage(EMMessage message) {
        return sendMessage(message, false);
    }

    private void sendNoteBooks(ArrayList<NoteBook> noteBooks) {
        // Each notebook expands into its attachments, all sent through one sendAttachments call.
        if (noteBooks != null && !noteBooks.isEmpty()) {
            List<Attachment> attachments = new ArrayList<>();
            for (NoteBook book : noteBooks) {
                List<Attachment> bookAttachments = app.mobile.core.attachment.AttachmentConverter.toAttachmentsFromNoteBook(getContext(), book);
                if (bookAttachments != null && !bookAttachments.isEmpty()) {
                    attachments.addAll(bookAttachments);
                }
            }
            sendAttachments(attachments);
        }
    }

    /**
     * Same file resolution as saveVoiceToCloud, then builds a voice attachment named after the
     * sender and uploads it before forwarding. The loading view stays up on success and is hidden
     * by uploadAndForward's callbacks.
     */
    private void forwardVoice(EMMessage message) {
        loadingView.setVisibility(View.VISIBLE);
        TaskExecutor.getInstance().run(new BackgroundTask<Attachment>() {
            @Override
            public Attachment doInBackground() {
                EMVoiceMessageBody body = (EMVoiceMessageBody) message.getBody();
                ContactPersonInfo info = null;
                File file;
                if (message.direct() == EMMessage.Direct.SEND) {
                    file = copyVoiceToTemp(new File(body.getLocalUrl()));
                } else {
                    boolean needDownload = false;
                    if (message.status() == EMMessage.Status.SUCCESS) {
                        File localFile = new File(body.getLocalUrl());
                        if (localFile.exists() && localFile.isFile()) {
                            file = copyVoiceToTemp(new File(body.getLocalUrl()));
                        } else {
                            System.err.println("file not exist");
                            file = null;
                            needDownload = true;
                        }
                    } else if (message.status() != EMMessage.Status.FAIL) {
                        file = null;
                    } else {
                        file = null;
                        needDownload = true;
                    }
                    if (needDownload) {
                        ChatFileDownloadManager.downloadVoiceFile(message);
                        File localFile = new File(body.getLocalUrl());
                        if (localFile.exists() && localFile.isFile()) {
                            file = copyVoiceToTemp(new File(body.getLocalUrl()));
                        }
                    }
                }
                if (file != null) {
                    String from = message.getFrom();
                    try {
                        info = ContactPersonInfoDao.getInstance(getContext().getApplicationContext()).findByUidOrCache(from);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // Contact lookup failures are swallowed, so the name falls back to the
                    // placeholder when the lookup throws or finds nothing.
                    String name = info != null ? info.getName() : "未命名";
                    return VoiceAttachmentFactory.getInstance().createAttachment(file, body.getLength(), name + "的语音消息");
                }
                return null;
            }
        }, executor).then(new TaskCallback<Attachment>() {
            @Override
            public void onComplete(Attachment attachment) {
                if (CommonUtils2.isDestroyed(getContext())) {
                    return;
                }
                if (attachment != null) {
                    uploadAndForward(message, attachment);
                } else {
                    loadingView.setVisibility(View.GONE);
                    ToastUtils2.show(getContext(), "转发失败！");
                }
            }

            @Override
            public void onError(Throwable e) {
                loadingView.setVisibility(View.GONE);
                ToastUtils2.show(getContext(), "转发失败！");
            }
        });
    }

    private void saveToCloud(EMMessage message, Attachment attachment) {
        // With an attachment the attachment itself is saved; otherwise the message's image or
        // voice file is.
        if (attachment != null) {
            saveAttachmentToCloud(attachment);
        } else {
            saveMessageToCloud(message);
        }
    }

    private void confirmRecall(EMMessage message) {
        new CustomerDialog(getContext()).setMessage(R.string.withdraw_chat_message_tip)
                .setPositiveButton(R.string.message_notice_recall, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        recallMessage(message);
                        // This refresh runs right after the command is queued; the success
                        // callback refreshes again once the recall completes.
                        messageList.refresh();
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    private void removeMessage(EMMessage message) {
        conversation.removeMessage(message.getMsgId());
    }

    /**
     * The resend button of a failed message row.
     */
    @Override
    public boolean isRevokable(EMMessage message, boolean flag) {
        resendMessage(message, flag);
        return true;
    }

    @Override
    public void setMessageRead(EMMessage message, boolean read) {
        // getMessage with true marks the message read in the SDK store; the returned message is
        // not used.
        if (read && conversation != null) {
            conversation.getMessage(message.getMsgId(), true);
        }
    }

    /**
     * Resends on the pool with the loading view shown; the view is hidden when it finishes or
     * fails.
     */
    public void resendMessage(EMMessage message, boolean flag) {
        loadingView.setVisibility(View.VISIBLE);
        TaskExecutor.getInstance().run(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                messageList.resend(message, flag);
                return null;
            }
        }, executor).then(new TaskCallback<Void>() {
            @Override
            public void onComplete(Void data) {
                if (CommonUtils2.isDestroyed(getContext())) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    private void sendResourceAttachments(List<Resource> resources) {
        // Resources that cannot be converted are dropped; the rest are sent with RECORD_DELAY_MS
        // spacing.
        if (resources != null && !resources.isEmpty()) {
            ArrayList<Attachment> attachments = new ArrayList<>();
            for (Resource resource : resources) {
                Attachment attachment = AttachmentConverter.fromResource(resource, AccountManager.getInstance().getAccount());
                if (attachment != null) {
                    attachments.add(attachment);
                }
            }
            sendAttachments(attachments);
        }
    }

    private void saveMessageToCloud(EMMessage message) {
        // Only image and voice messages are handled; showAttachmentMenu offers the save button
        // without an attachment only for those two types.
        if (message.getType() == EMMessage.Type.IMAGE) {
            saveImageToCloud(message);
        } else if (message.getType() == EMMessage.Type.VOICE) {
            saveVoiceToCloud(message);
        }
    }

    public void sendExpression(ExpressionInfo info) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        // The body is the description in brackets; the "expression_id" attribute marks it as an
        // expression, which showAttachmentMenu checks to leave out copy and forward.
        EMTextMessageBody body = new EMTextMessageBody("[" + info.getDescription() + "]");
        message.setAttribute("expression_id", info.getResName());
        message.addBody(body);
        sendMessage(message);
    }

    @Override
    public void onFileDownload(String uid) {
        startActivity(ProfileIntents.createProfileIntentForIds(getContext(), null, uid));
    }

    private void sendNotes(ArrayList<Note> notes) {
        if (notes != null && !notes.isEmpty()) {
            ArrayList<Attachment> attachments = new ArrayList<>();
            for (Note note : notes) {
                Attachment attachment = AttachmentConverter.fromNote(getContext(), note, AccountManager.getInstance().getAccount());
                if (attachment != null) {
                    attachments.add(attachment);
                }
            }
            sendAttachments(attachments);
        }
    }

    /**
     * Same file resolution as the image branch of forwardWithoutAttachment, except each found file
     * is copied to a timestamped temp file before saving.
     */
    private void saveImageToCloud(EMMessage message) {
        loadingView.setVisibility(View.VISIBLE);
        TaskExecutor.getInstance().run(new BackgroundTask<File>() {
            @Override
            public File doInBackground() {
                EMImageMessageBody body = (EMImageMessageBody) message.getBody();
                if (TextUtils.isEmpty(body.getLocalUrl())) {
                    return null;
                }
                File file = new File(body.getLocalUrl());
                if (file.isFile()) {
                    return copyImageToTemp(file);
                }
                String remoteUrl = body.getRemoteUrl();
                String cachePath = PathUtils.getCacheFilePath(remoteUrl);
                File cacheFile = new File(cachePath);
                if (cacheFile.isFile()) {
                    return copyImageToTemp(cacheFile);
                }
                try {
                    File downloaded = Glide.with(getContext().getApplicationContext()).asFile().load(remoteUrl)
                            .submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                    if (downloaded != null && downloaded.isFile()) {
                        if (downloaded.renameTo(cacheFile)) {
                            return copyImageToTemp(cacheFile);
                        }
                        return copyImageToTemp(downloaded);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                File thumbnail = new File(body.thumbnailLocalPath());
                return copyImageToTemp(thumbnail);
            }
        }, executor).then(new TaskCallback<File>() {
            @Override
            public void onComplete(File file) {
                loadingView.setVisibility(View.GONE);
                if (file != null && file.isFile()) {
                    saveFileToCloud(file);
                } else {
                    ToastUtils2.show(getContext(), "保存失败！");
                }
            }

            @Override
            public void onError(Throwable e) {
                loadingView.setVisibility(View.GONE);
                ToastUtils2.show(getContext(), "保存失败！");
            }
        });
    }

    // Sends the attachments one by one on the main thread, spaced by RECORD_DELAY_MS
    public void sendAttachments(List<Attachment> attachments) {
        if (attachments != null && !attachments.isEmpty()) {
            // The loop runs in the background so the pauses do not block the main thread; with 10
            // attachments the last is posted 9 × 360 = 3240 ms after the first.
            TaskExecutor.getInstance().run(new BackgroundTask<Void>() {
                @Override
                public Void doInBackground() {
                    for (Attachment attachment : attachments) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                sendAttachment(attachment);
                            }
                        });
                        SystemClock.sleep(RECORD_DELAY_MS);
                    }
                    return null;
                }
            }).execute();
        }
    }

    /**
     * Uploads the voice attachment as type 26 for this room and forwards the uploaded version on
     * success; failure and cancel hide the loading view and toast, skipped if the screen is gone.
     */
    private void uploadAndForward(EMMessage message, Attachment attachment) {
        UploadAttachment upload = new UploadAttachment();
        upload.setAttachment(attachment);
        upload.setAttachmentType(26);
        upload.setFrom(ListRequestCodes.FROM_CHAT_ROOM);
        upload.setId(chatRoomId);
        VoiceUploadManager.getInstance(getContext()).enqueueWithCallback(upload, new UploadAttachmentListener() {
            @Override
            public void onUploadFailed(UploadAttachment uploadAttachment) {
                if (CommonUtils2.isDestroyed(getContext())) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                ToastUtils2.show(getContext(), "转发失败！");
            }

            @Override
            public void onUploadSuccess(UploadAttachment uploadAttachment) {
                if (CommonUtils2.isDestroyed(getContext())) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                forwardAttachment(message, uploadAttachment.getAttachment());
            }

            @Override
            public void onUploadCancel(UploadAttachment uploadAttachment) {
                if (CommonUtils2.isDestroyed(getContext())) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                ToastUtils2.show(getContext(), "转发失败！");
            }

            @Override
            public void onUploadProgress(UploadAttachment uploadAttachment, int progress, int total) {
            }

            @Override
            public void onUploadStart(UploadAttachment uploadAttachment) {
            }
        });
    }

    private void sendConversations(ArrayList<ConversationInfo> conversations) {
        if (conversations != null && !conversations.isEmpty()) {
            ArrayList<Attachment> attachments = new ArrayList<>();
            for (ConversationInfo info : conversations) {
                // Chats that cannot be converted are dropped before sending.
                Attachment attachment = AttachmentConverter.fromConversation(info);
                if (attachment != null) {
                    attachments.add(attachment);
                }
            }
            sendAttachments(attachments);
        }
    }

    private void sendGroups(ArrayList<Group> groups) {
        if (groups != null && !groups.isEmpty()) {
            ArrayList<Attachment> attachments = new ArrayList<>();
            for (Group group : groups) {
                // Groups that cannot be converted are dropped before sending.
                Attachment attachment = AttachmentConverter.fromGroup(group);
                if (attachment != null) {
                    attachments.add(attachment);
                }
            }
            sendAttachments(attachments);
        }
    }

    private void forwardMessage(EMMessage message, Attachment attachment) {
        if (attachment != null) {
            forwardAttachment(message, attachment);
            return;
        }
        forwardWithoutAttachment(message);
    }

    /**
     * Forward mode 2 with one picture described by its local path and URL.
     */
    private void forwardPicture(String localPath, String imageUrl) {
        List<ForwardPictureInfo> pictures = new ArrayList<>();
        ForwardPictureInfo info = new ForwardPictureInfo();
        info.setLocalPath(localPath);
        info.setImgUrl(imageUrl);
        pictures.add(info);
        SourceData data = new SourceData();
        data.setPictureInfoList(pictures);
        startForward(2, data, null, 16539);
    }

    /**
     * Finishes the upload started in onVideoStarted: the placeholder is found by the message id
     * stored as the task's remote id, its temp path is cleared, the uploaded attachment is added
     * as JSON, and the same message is sent.
     */
    @Override
    public void onVideoUploaded(VideoAttachmentManager.VideoInfo task, Attachment attachment) {
        if (TextUtils.isEmpty(task.getRemoteId())) {
            return;
        }
        String msgId = task.getRemoteId();
        EMMessage message = conversation.getMessage(msgId, true);
        message.setAttribute("temp_video_path", "");
        Gson gson = GsonProvider.getGson();
        String json = !(gson instanceof Gson) ? gson.toJson(attachment) : NBSGsonInstrumentation.toJson(gson, attachment);
        try {
            message.setAttribute("attachment", new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(message, attachment, false);
    }

    public void handleCmdMessage(EMMessage message) {
        // "silentTalk" applies the room-wide mute only when the command is a chat room message
        // addressed to this room; a missing "silent" attribute throws and is caught. Other
        // actions, "redPacketReceive" included, refresh the list when addressed to this room.
        String action = ((EMCmdMessageBody) message.getBody()).action();
        if ("silentTalk".equals(action)) {
            try {
                if (emChatRoom == null || message.getChatType() != EMMessage.ChatType.ChatRoom
                        || !TextUtils.equals(emChatRoom.getId(), message.getTo())) {
                    return;
                }
                setSilentMode(message.getIntAttribute("silent") == 1);
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        } else if ("redPacketReceive".equals(action)) {
            if (message.getTo().equals(chatRoomId)) {
                refreshChatMessages();
            }
        } else if (message.getTo().equals(chatRoomId)) {
            refreshChatMessages();
        }
    }

    private void sendDalneTiaFiles(List<DalneTiaFile1> files) {
        // Null results from the converter are not filtered here; sendAttachment ignores them.
        if (files != null && !files.isEmpty()) {
            List<Attachment> attachments = new ArrayList<>();
            for (DalneTiaFile1 file : files) {
                attachments.add(AttachmentConverter.fromCloudFile(file));
            }
            sendAttachments(attachments);
        }
    }

    /**
     * Parses the live JSON into LiveParams and opens it with one of two launchers; only the second
     * clears the stored live preferences. Any parse or launch exception is printed and swallowed.
     */
    public void openLiveParamsWithPlayer(String liveInfo, String extra) {
        try {
            JSONObject object = new JSONObject(liveInfo);
            Gson gson = GsonProvider.getGson();
            String json = NBSJSONObjectInstrumentation.toString(object);
            LiveParams params = !(gson instanceof Gson) ? gson.fromJson(json, LiveParams.class)
                    : NBSGsonInstrumentation.fromJson(gson, json, LiveParams.class);
            if (params == null) {
                return;
            }
            if (params.getIsYunShi() == 1) {
                app.course.LiveLauncher.launchLiveChecked(getContext(), params, params.getLiveTitle(), true);
            } else {
                app.live.push.LiveLauncher.openLiveFromJson(getContext(), liveInfo, extra);
                clearLiveSharedPrefs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoStarted(VideoAttachmentManager.VideoInfo task) {
        // A task without a remote id gets a local text placeholder holding the video URI, and the
        // placeholder's message id becomes the task's remote id, which onVideoUploaded uses to
        // find it; a task that already has one gets none.
        if (TextUtils.isEmpty(task.getRemoteId())) {
            // placeholder message shown while the video uploads
            EMMessage message = EMMessage.createTxtSendMessage("[视频]", chatRoomId);
            message.setAttribute("temp_video_path", task.getUri());
            ChatManager.saveMessage(message, false);
            task.setRemoteId(message.getMsgId());
            messageList.refreshToBottom();
        }
    }

    /**
     * Image and voice messages can always be forwarded. Text without an attachment can; type 19
     * cannot; type 15 needs a chat course with type 4 or atype 14; other attachments can unless
     * their notice tag is "homework". Other message types cannot.
     */
    private boolean canForward(EMMessage message, Attachment attachment) {
        EMMessage.Type type = message.getType();
        if (type != EMMessage.Type.IMAGE && type != EMMessage.Type.VOICE) {
            if (type == EMMessage.Type.TXT) {
                if (attachment == null) {
                    return true;
                }
                if (attachment.getAttachmentType() == 19) {
                    return false;
                }
                if (attachment.getAttachmentType() == 15) {
                    AttChatCourse chatCourse = attachment.getAtt_chat_course();
                    return chatCourse != null
                            && (chatCourse.getType() == 4 || chatCourse.getAtype() == 14);
                }
                return attachment.getAtt_notice() == null || !"homework".equals(attachment.getAtt_notice().getTag());
            }
            return false;
        }
        return true;
    }

    @Override
    public void onVideoFailed(VideoAttachmentManager.VideoInfo task, String error) {
        // Errors for a destroyed host are dropped; an empty error shows nothing.
        if (CommonUtils2.isDestroyed(getContext())) {
            return;
        }
        if (!TextUtils.isEmpty(error)) {
            ToastUtils2.show(getContext(), error);
        }
    }

    /**
     * Compares the message's conversation id with chatRoomId; TextUtils.equals treats two nulls as
     * equal.
     */
    public boolean isCurrentRoomMessage(EMMessage message) {
        String conversationId = message.conversationId();
        if (TextUtils.equals(chatRoomId, conversationId)) {
            return true;
        }
        return false;
    }

    /**
     * Saves the file by URI into the folder the user picks; cancelling does nothing.
     */
    private void saveFileToCloud(File file) {
        CloudFolderChooser.openChooser(getContext(), new CloudFolderChooser.FolderChooseListener() {
            @Override
            public void onChosen(DalneTiaFile1 folder, DalneTiaFile1 parentFolder) {
                DalneTiaSaver.getInstance(getContext())
                        .saveUri(getContext(), Uri.fromFile(file), folder, parentFolder, new DalneTiaSaver.ResultListener2() {
                            @Override
                            public void onResult(int code, String msg) {
                                ToastUtils2.show(getContext(), msg);
                            }
                        });
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Source type 9 with the attachment and a bare account holding only the sender's uid.
     */
    private void forwardAttachment(EMMessage message, Attachment attachment) {
        SourceData data = new SourceData();
        data.setSourceType(9);
        data.setChatAttachment(attachment);
        Account account = new Account();
        account.setUid(message.getFrom());
        data.setUser(account);
        AttachmentConverter.forward(getContext(), data);
    }

    /**
     * Copies into the "temp" cache subdirectory under a name with a fourteen-digit timestamp, so
     * two copies within the same second share one name. A missing or non-file source returns null.
     */
    private File copyVoiceToTemp(File file) {
        if (file != null && file.isFile()) {
            File directory = StorageDirs.cacheSubdirectory(getContext(), "temp").getDirectory();
            if (!directory.exists()) {
                directory.mkdirs();
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date();
            File target = new File(directory, "语音" + format.format(date) + ".amr");
            CommonUtils2.copyFile(file, target);
            return target;
        }
        return null;
    }

    @Override
    public void onSmileSelected(SmileUtils.SmileData smile) {
        footerFragment.insertSmiley(smile);
    }

    @Override
    public void onExpressionSelected(ExpressionInfo info) {
        sendExpression(info);
    }

    @Override
    public void onFileSelected(int itemId) {
        // For the video item the recorder is prepared and the checks below still run.
        if (itemId == R.string.attach_video) {
            VideoRecordHelper.prepare(getActivity());
        }
        // -1 selects the quick-send photo instead of a menu entry.
        if (itemId == -1) {
            sendCameraPhoto();
            return;
        }
        if (itemId == R.string.attach_take_pic) {
            openCamera();
        } else if (itemId == R.string.album_title) {
            openAlbum();
        } else if (itemId == R.string.attach_red_packet) {
            openRedPacket2();
        } else if (itemId == R.string.attach_note) {
            openNoteSelector();
        } else if (itemId == R.string.attach_my) {
            openMyResources();
        } else if (itemId == com.gartetor.R.string.attach_yun_pan) {
            openDalneTiaFileSelector();
        } else if (itemId == R.string.attach_topic) {
            openTopicDiscussion();
        } else if (itemId == R.string.attach_sync_ppt) {
            openSyncPpt();
        } else if (itemId == R.string.attach_group) {
            openGroupPicker();
        } else if (itemId == R.string.attach_chat_group) {
            openChatGroups();
        } else if (itemId == R.string.attach_location) {
            openLocation();
        } else if (itemId == R.string.attach_local_file) {
            // The meeting item is ignored; the remaining ids open the note discussion or
            // micro-course choosers, and unknown ids do nothing.
            openFileChooser();
        } else if (itemId != R.string.attach_meeting) {
            if (itemId == R.string.attach_note_discuss) {
                openNoteDiscuss();
            } else if (itemId == R.string.attach_microcourse) {
                openMicroCourseSelector();
            }
        }
    }

    @Override
    public void onMessageSent(CharSequence text, ChatMsgReply reply, ConfirmCallback callback) {
        sendText(text, callback);
    }

    public void sendText(CharSequence text, ConfirmCallback callback) {
        String content = text.toString();
        // Text that is blank after trimming is refused with a toast.
        if (TextUtils.isEmpty(content.trim())) {
            ToastUtils2.show(getContext(), "不能发送空白消息");
            return;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setChatType(EMMessage.ChatType.ChatRoom);
        message.addBody(new EMTextMessageBody(content));
        // Mention targets are parsed on the serial executor, one task at a time, and stored as the
        // JSON array "atToInfo" before the message is sent in the callback.
        TaskExecutor.getSerialInstance().run(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                try {
                    List<AtToInfo> atList = chatHelper.parseAtTargets(content);
                    if (atList != null && !atList.isEmpty()) {
                        Gson gson = GsonProvider.getGson();
                        String json = !(gson instanceof Gson) ? gson.toJson(atList) : NBSGsonInstrumentation.toJson(gson, atList);
                        message.setAttribute("atToInfo", new JSONArray(json));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).then(new TaskCallback<Object>() {
            @Override
            public void onComplete(Object result) {
                Logger2.getInstance().log("onComplete o");
                // The footer's confirm callback runs only when sendMessage reports success.
                if (sendMessage(message)) {
                    if (callback != null) {
                        callback.onConfirm();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger2.getInstance().log("throwable = " + e.toString());
            }
        });
    }

    public boolean sendMessage(EMMessage message, boolean sendOriginal) {
        return sendMessage(message, null, sendOriginal);
    }

    /**
     * Builds the long-press menu for a message row. Buttons depend on owner status, direction,
     * message type, status, attachment kind and the voice-to-text state, and are added in list
     * order with delete last.
     */
    @Override
    public void showAttachmentMenu(View view, EMMessage message, Attachment attachment) {
        footerFragment.hideKeyboard();
        footerFragment.hideInputPanels();
        MessageActionPopup popup = new MessageActionPopup(getContext());
        // A popup already showing for the same message id is left open and no new one is shown.
        if (popupWindow != null && popupWindow.isShowing() && TextUtils.equals(message.getMsgId(), popupWindow.getMessageId())) {
            Logger2.getInstance().log("popupToobar..isShow");
            return;
        }
        popupWindow = popup;
        popup.setMessage(message);
        popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        popup.setOutsideTouchable(true);
        EMMessage.Type type = message.getType();
        List<PopupItemButton> buttons = new ArrayList<>();
        // Mute is offered to the room owner on messages from others.
        if (isRoomOwner() && message.direct() == EMMessage.Direct.RECEIVE) {
            buttons.add(PopupItemButton.BUTTON_MUTE);
        }
        // Save to cloud needs a cloud file, video or voice attachment, or an image or voice
        // message.
        if (attachment != null && (attachment.getAtt_dalnetia() != null || attachment.getAtt_video() != null || attachment.getAtt_voice() != null)
                || type == EMMessage.Type.IMAGE || type == EMMessage.Type.VOICE) {
            buttons.add(PopupItemButton.BUTTON_SAVE_TO_CLOUD);
        }
        int voiceTextStatus = getVoiceTextStatus(message.getMsgId());
        // Convert to text appears for successfully received or sent voice messages only when no
        // conversion state is cached.
        if (type == EMMessage.Type.VOICE && message.status() == EMMessage.Status.SUCCESS && voiceTextStatus == 0) {
            buttons.add(PopupItemButton.BUTTON_TO_TEXT);
        }
        boolean isCallMessage;
        // Plain text without attachment gets copy and forward unless it is an expression or
        // carries "attChatCall" true; other messages use canForward.
        if (type == EMMessage.Type.TXT && attachment == null) {
            String expressionId = null;
            try {
                expressionId = message.getStringAttribute("expression_id");
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
            isCallMessage = message.getBooleanAttribute("attChatCall", false);
            if (TextUtils.isEmpty(expressionId) && !isCallMessage) {
                buttons.add(PopupItemButton.BUTTON_COPY);
                buttons.add(PopupItemButton.BUTTON_FORWARD);
            }
        } else {
            if (canForward(message, attachment)) {
                buttons.add(PopupItemButton.BUTTON_FORWARD);
            }
            isCallMessage = false;
        }
        // Recall needs the message to be one's own or the viewer to be owner, not a call message,
        // status SUCCESS, and not an attachment of type 19.
        if ((message.direct() == EMMessage.Direct.SEND || isRoomOwner()) && !isCallMessage && message.status() == EMMessage.Status.SUCCESS
                && (attachment == null || attachment.getAttachmentType() != 19)) {
            buttons.add(PopupItemButton.BUTTON_WITHDRAW);
        }
        buttons.add(PopupItemButton.BUTTON_DELETE);
        for (int i = 0; i < buttons.size(); i++) {
            PopupItemButton button = buttons.get(i);
            switch (button) {
                case BUTTON_COPY:
                    popup.addAction(R.string.topiclist_code_Copy, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            copyText(((EMTextMessageBody) message.getBody()).getMessage());
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
                case BUTTON_SAVE_TO_CLOUD:
                    popup.addAction(R.string.save_to_cloud, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            saveToCloud(message, attachment);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
                case BUTTON_FORWARD:
                    popup.addAction(R.string.grouplist_forward, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            forwardMessage(message, attachment);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
                case BUTTON_DELETE:
                    popup.addAction(R.string.common_menu_delete, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            confirmDelete(message);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
                case BUTTON_WITHDRAW:
                    popup.addAction(R.string.message_notice_recall, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            confirmRecall(message);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
                case BUTTON_TO_TEXT:
                    popup.addAction(voiceTextStatus == 1 ? R.string.convert_to_text_hide
                            : R.string.convert_to_text, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            toggleVoiceText(message);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
                case BUTTON_MUTE:
                    popup.addAction(R.string.chat_room_text_remove, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            muteMember(message.getFrom(), false);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
        popup.refreshItems();
        popup.showAboveAnchor(view, message.direct() == EMMessage.Direct.RECEIVE);
        PopupManager.getInstance().show(popup);
    }

    @Override
    public void showTextMenu(View view, EMMessage message, String text) {
        // Menu for the converted voice text: copy the text or hide it again through
        // toggleVoiceText.
        MessageActionPopup popup = new MessageActionPopup(getContext());
        popup.addAction(R.string.topiclist_code_Copy, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                copyText(text);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        popup.addAction(R.string.convert_to_text_hide, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                toggleVoiceText(message);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        popup.refreshItems();
        popup.showAboveAnchor(view, message.direct() == EMMessage.Direct.RECEIVE);
        PopupManager.getInstance().show(popup);
    }

    /**
     * Central send: sets chat room type and recipient, passes the attachment and original flag to
     * the record manager and logs an analytics event.
     */
    public boolean sendMessage(EMMessage message, Attachment attachment, boolean sendOriginal) {
        message.setChatType(EMMessage.ChatType.ChatRoom);
        message.setTo(chatRoomId);
        messageList.send(message, attachment, sendOriginal);
        MobclickAgent.onEvent(getContext(), "sendMessage");
        return true;
    }

    public void sendVoice(String filePath, String fileName, String voiceLength, boolean sendOriginal) {
        // A missing file is ignored; voiceLength must be a decimal integer string, or
        // Integer.parseInt throws.
        if (!new File(filePath).exists()) {
            return;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
        message.setTo(chatRoomId);
        int length = Integer.parseInt(voiceLength);
        message.addBody(new EMVoiceMessageBody(new File(filePath), length));
        sendMessage(message);
    }

    public void sendImageFile(File file, boolean sendOriginal) {
        if (!file.exists()) {
            return;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
        message.setTo(chatRoomId);
        EMImageMessageBody body = new EMImageMessageBody(file);
        message.addBody(body);
        // The body is marked to send the original image; sendOriginal is passed on to the record
        // manager separately.
        body.setSendOriginalImage(true);
        sendMessage(message, sendOriginal);
    }

    public void sendAttachmentMessage(Attachment attachment, String attachmentJson, String displayText) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setChatType(EMMessage.ChatType.ChatRoom);
        // The display text appears in brackets as the body; the parsed JSON goes into the
        // "attachment" attribute, and a JSON error sends the message without it.
        message.addBody(new EMTextMessageBody("[" + displayText + "]"));
        try {
            message.setAttribute("attachment", new JSONObject(attachmentJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(message, attachment, false);
    }

    private void sendVideoUri(Uri uri) {
        // Progress comes back through onVideoStarted, onVideoUploaded and onVideoFailed.
        VideoAttachmentManager.getInstance(getContext()).uploadUri(getActivity(), uri, null);
    }

    public void joinLive(ChatLiveInfo2 info) {
        LiveParams params = new LiveParams();
        // puid must be a decimal integer string.
        params.setPuid(Integer.parseInt(info.getPuid()));
        params.setStreamName(info.getStreamName());
        params.setVdoid(info.getVdoid());
        params.setPushUrl(info.getPushUrl());
        params.setViewerName(info.getViewerName());
        params.setPullUrl(info.getPullUrl());
        params.setChatRoomId(info.getChatRoomId());
        params.setLiveTitle(info.getLiveTitle());
        params.setLiveIntroduce(info.getLiveIntroduce());
        params.setIconUrl(info.getIconUrl());
        params.setUserName(info.getUserName());
        Gson gson = GsonProvider.getGson();
        String json = !(gson instanceof Gson) ? gson.toJson(params) : NBSGsonInstrumentation.toJson(gson, params);
        // With the player window already open on equal params a dialog is shown; with different
        // params the player switches; another window type shows the close tip; with no window the
        // stream opens through openLiveParamsWithPlayer.
        if (LiveWindowManager.isShowing()) {
            if (LiveWindowManager.getShowingType() == LiveWindowManager.TYPE_PLAYER) {
                if (params.equals(LiveManager.getInstance().getLivePlayer().getLiveParams())) {
                    CustomerDialog dialog = new CustomerDialog(getContext());
                    dialog.setMessage("此直播正在观看")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                }
                            });
                    dialog.show();
                    return;
                }
                try {
                    LiveManager.getInstance().getLivePlayer().switchLive(params, params.getLiveTitle());
                } catch (LiveException e) {
                    Logger2.getInstance().e("live_tag", Log.getStackTraceString(e));
                }
            } else {
                LiveWindowManager.showCloseTip(getContext());
            }
        } else {
            openLiveParamsWithPlayer(json, null);
            ContactPersonInfo person = new ContactPersonInfo();
            person.setName(info.getUserName());
            person.setPic(info.getIconUrl());
        }
    }

    private boolean isPlainAttachmentType(EMMessage message, Attachment attachment) {
        if (attachment != null) {
            int attachmentType = attachment.getAttachmentType();
            if (attachmentType == 8 || attachmentType == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same as copyVoiceToTemp with a ".jpg" name.
     */
    private File copyImageToTemp(File file) {
        if (file != null && file.isFile()) {
            File directory = StorageDirs.cacheSubdirectory(getContext(), "temp").getDirectory();
            if (!directory.exists()) {
                directory.mkdirs();
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date();
            File target = new File(directory, "图片" + format.format(date) + ".jpg");
            CommonUtils2.copyFile(file, target);
            return target;
        }
        return null;
    }

    private void forwardMessageBody(EMMessage.Type type, EMMessageBody body) {
        // Wraps the type and body so openForwardChatMessage can hand them to the forward selector.
        ChatMessageBody messageBody = new ChatMessageBody();
        messageBody.setType(type);
        messageBody.setMessageBody(body);
        openForwardChatMessage(messageBody);
    }

    public void openForwardChatMessage(ChatMessageBody body) {
        Intent intent = new Intent(getContext(), ForwardSelectFragment.class);
        Bundle bundle = new Bundle();
        bundle.putInt(ListRequestCodes.KEY_FROM, ListRequestCodes.FROM_MESSAGE);
        bundle.putInt(ListRequestCodes.KEY_FORWARD_FROM, ListRequestCodes.FROM_MESSAGE);
        bundle.putInt(ListRequestCodes.KEY_FORWARD_TYPE, ListRequestCodes.TYPE_MESSAGE);
        // The body is passed both inside a one-element list and on its own under "EMMessageBody".
        ArrayList<ChatMessageBody> bodies = new ArrayList<>();
        bodies.add(body);
        bundle.putParcelableArrayList("chatMessageBodyList", bodies);
        bundle.putParcelable("EMMessageBody", body);
        bundle.putBoolean("choiceModel", false);
        intent.putExtras(bundle);
        IntentRouter.startFragment(getContext(), intent);
    }

    public void startForward(int forwardMode, SourceData data, ArrayList<Attachment> attachments, int requestCode) {
        // attachments may be null; it is stored as given.
        Intent intent = new Intent(getContext(), ForwardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("sourceData", data);
        bundle.putInt("forwardMode", forwardMode);
        bundle.putParcelableArrayList("attachments", attachments);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    // Mutes the member in this chat room for one day
    public void muteMember(String uid, boolean flag) {
        // Null or empty uid or room id does nothing; toasts for both outcomes are posted through
        // uiHandler.
        if (uid != null && !uid.isEmpty()) {
            String roomId = chatRoomId;
            if (roomId != null && !roomId.isEmpty()) {
                List<String> members = new ArrayList<>();
                members.add(uid);
                EMClient.getInstance().chatroomManager()
                        .asyncMuteChatRoomMembers(chatRoomId, members, 86400000L, new EMValueCallBack<EMChatRoom>() {
                            @Override
                            public void onSuccess(EMChatRoom room) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils2.show(getContext(), "移出成功");
                                    }
                                });
                            }

                            @Override
                            public void onError(int code, String error) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils2.show(getContext(), "移出失败");
                                    }
                                });
                            }
                        });
            }
        }
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public String getChatId() {
        return chatRoomId;
    }

    @Override
    public boolean isGroupChat() {
        return false;
    }

    @Override
    public String getMessageContent(EMMessage message) {
        return "";
    }

    @Override
    public void onUploadComplete(int type, File file, String fileName, long length) {
    }

    @Override
    public void onCourseButtonClick(int type, Object result) {
    }

    @Override
    public void onContactSelected(ContactPersonInfo info) {
    }

    @Override
    public void onAnswerSelected(EMMessage message, AnswerInfoBean.AnswerItemBean bean) {
    }

    @Override
    public void showPreview(String uid, ContactSelectCallback callback) {
    }

    @Override
    public void onVideoUpdated(VideoAttachmentManager.VideoInfo task) {
    }

    @Override
    public void onInputTypeChanged(int type) {
    }

    @Override
    public void showHint(String tip) {
    }

    @Override
    public void openUrl(String url) {
    }

    @Override
    public void setEditable(boolean visible) {
    }

    @Override
    public void onInputCleared() {
    }

    @Override
    public void hideKeyboard() {
        footerFragment.hideKeyboard();
    }

    @Override
    public void onPanelVisibilityChanged(int height) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The instrumentation calls in this and the lifecycle overrides below bracket the
        // framework calls and do not change behaviour.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, ChatRoomFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(ChatRoomFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(ChatRoomFragment.class.getName());
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(ChatRoomFragment.class.getName(), "com.elnoren.mobile.chat.ui.ChatRoomFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(ChatRoomFragment.class.getName(), "com.elnoren.mobile.chat.ui.ChatRoomFragment");
    }

    /**
     * Handles the timer messages queued by onVoiceStart: the timeout stops recording only if it is
     * still running, and countdown messages show their arg1 value in the window.
     */
    public class MessageHandler extends Handler {
        public static final int MSG_TIMEOUT = 9;
        public static final int MSG_COUNTDOWN = 10;

        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            if (what == MSG_TIMEOUT) {
                if (footerFragment.isRecording()) {
                    stopVoiceRecord();
                }
            } else if (what == MSG_COUNTDOWN) {
                voiceRecordWindow.setCountdown(message.arg1);
            }
        }
    }
}
