package app.attachment.videoupload;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.SparseArray;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.attachment.bean.AttCourseInfo;
import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.MessageSpecies;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.course.persistence.db.ClazzCache;
import com.elnoren.mobile.course.persistence.db.ClazzCacheDatabase;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.R;
import com.gartetor.to.TData;
import com.gartetor.to.TMsgList;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.EMLog;

import app.api.ApiUrls;
import app.async.AsyncCallback;
import app.async.ListDataLoader;
import app.async.SimpleAsyncCallback;
import app.attachment.AttachmentTitleHelper;
import app.base.lifecycle.AppLifecycleManager;
import app.cache.OperationCallback;
import app.cache.store.Logger2;
import app.chat.model.IntStringPair;
import app.chat.model.PlaceholderF;
import app.chat.model.PlaceholderL;
import app.chat.model.PlaceholderR2;
import app.chat.model.PlaceholderS2;
import app.chat.util.ChatMessageFactory;
import app.chat.util.ChatMessageTipParser;
import app.chat.util.ConversationLoadHelper;
import app.chat.util.ConversationLoader;
import app.chat.util.GroupPushManager;
import app.chat.util.SpannableHelper;
import com.android.common.utils.NetworkUtils;
import app.util.ResultCallable;
import app.util.TaskRunner;
import app.contacts.ContactCache;
import app.contacts.ContactSearcher;
import app.contacts.dao.ContactPersonInfoDao;
import app.contacts.load.UserLoadManager;
import app.datalist.ThreadPools;
import app.image3.JsonUtil;
import app.imaging.GsonProvider;
import app.net.ApiClient;
import app.remind.RemindSender;
import app.swipeback.AppContext;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.base2.task.TaskHandle;
import app.todo.sync.ChatMessageSender;
import app.util2.PhoneUtil;
import app.util2.PinyinUtil;
import chat.api.ChatApi;
import chat.model.ConversationWrapper;
import chat.model.GroupWrapper;
import course.remote.db.ClazzCacheDao;
import course.resource.store.CourseResourceDao;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConversationManager {
    public static final int ACTION_LOAD = 1;
    public static final int MAX_CONVERSATIONS = 1000;
    /**
     * 90 days in milliseconds: 1000 * 60 * 60 * 24 * 90 = 7,776,000,000, which needs the long
     * literal to avoid int overflow.
     */
    public static final long MESSAGE_EXPIRE_MS = 1000L * 60 * 60 * 24 * 90;
    public static ClazzCacheDao clazzCacheDao;
    public static CourseResourceDao resourceCache;
    public static final String TAG = "ConversationManager";
    public static ConversationManager instance;
    public static final String GROUP_VERSION_KEY = "sp_chat_group_version";
    public static Executor queryExecutor = ThreadPools.create(3, 3, 9999);
    public static Executor unreadExecutor = ThreadPools.createDefault();
    public static Executor listExecutor = ThreadPools.create(5, 5, 9999);
    public static Executor updateExecutor = ThreadPools.createDefault();
    public static HashSet<String> pendingGroupIds = new HashSet<String>();
    public static int LOAD_BATCH_SIZE = 100;

    private static final String API_BASE_URL = "https://api.example/";

    public TaskHandle cancelToken;
    public TaskHandle<Boolean> loadTask;
    public TaskHandle<Boolean> unreadTask2;
    public final List<String> pendingIds = new ArrayList<>();
    public boolean unreadLoading = false;
    public long lastUnreadTime = 0L;
    public boolean firstLoad = true;
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what == ACTION_LOAD) {
                loadUnReadMsgCount();
            }
        }
    };
    public CopyOnWriteArrayList<String> waitLoadQueue = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<String> waitLoadPersonQueue = new CopyOnWriteArrayList<>();
    public boolean loadingQueue = false;
    public boolean personLoading = false;
    public Context context;
    public ConversationOrderStore conversationStore;
    public ChatCourseInfoManager chatStore;
    public MessageSpeciesManager messageManager;
    public ConversationFolderManager folderManager;
    public GroupChatInfoManager groupCache;
    public SharedPreferences prefs;

    public ConversationManager(Context context) {
        this.context = context;
        conversationStore = ConversationOrderStore.getInstance(context);
        chatStore = ChatCourseInfoManager.getInstance(context);
        messageManager = new MessageSpeciesManager(context);
        folderManager = ConversationFolderManager.getInstance(context);
        groupCache = GroupChatInfoManager.getInstance(context);
        prefs = context.getSharedPreferences("chat_info", Context.MODE_PRIVATE);
        clazzCacheDao = ClazzCacheDatabase.getInstance(context).getClazzCacheDao();
        resourceCache = CourseResourceDao.getInstance(context);
    }

    public static ConversationManager getDefaultInstance() {
        return getInstance(AppLifecycleManager.getInstance().getApplication());
    }

    public static ConversationManager getInstance(Context context) {
        if (context == null) {
            context = AppLifecycleManager.getInstance().getApplication();
        }
        // Keeps the application context, so the singleton does not hold on to an activity.
        if (instance == null) {
            instance = new ConversationManager(context.getApplicationContext());
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    public void setSyncCallback(TaskHandle cancelToken) {
        this.cancelToken = cancelToken;
    }

    /**
     * 加载会话列表
     *
     * @param conversationInfoList
     * @param keyword
     */
    public void loadConversationsFiltered(List<ConversationInfo> conversationInfoList, String keyword) {
        loadConversationList(conversationInfoList, keyword, true);
    }

    public void stopConversations() {
        conversationStore.clear();
    }

    public void loadLocalConversations(List<ConversationInfo> conversationInfoList) {
        List<String> listContactid = Collections.synchronizedList(new ArrayList<String>());
        List<String> listGroupId = new ArrayList<>();
        List<ConversationWrapper> conversationWrappers = null;
        try {
            conversationWrappers = ConversationLoader.loadConversations();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (conversationWrappers == null) {
            return;
        }
        for (ConversationWrapper emConversation : conversationWrappers) {
            if (emConversation.isGroup()) {
                continue;
            }
            ConversationInfo conversationInfo = buildConversationInfoByType(emConversation, listGroupId, listContactid, 0);
            // Type 11 and non-positive types are left out of this list. Groups are skipped before
            // building.
            if (conversationInfo != null && conversationInfo.getType() > 0 && conversationInfo.getType() != 11) {
                conversationInfoList.add(conversationInfo);
            }
        }
        fetchGroups(listGroupId);
        loadUsers(listContactid);
    }

    /**
     * 判断是否有 @
     *
     * @param conversationId
     * @return
     */
    private boolean isAtMe(String conversationId) {
        List<String> atMessageIds = ChatManager.getInstance(context.getApplicationContext()).getAtMessageIds(conversationId);
        return atMessageIds != null && !atMessageIds.isEmpty();
    }

    private boolean hasJoinedSmart(String conversationId) {
        List<String> replyMessageIds = ChatManager.getInstance(context.getApplicationContext()).getReplyMessageIds(conversationId);
        return replyMessageIds != null && !replyMessageIds.isEmpty();
    }

    public boolean isSmartGroup(String conversationInfo) {
        List<String> replyMessageIds = ChatManager.getInstance(context.getApplicationContext()).getUnreadMessageIds(conversationInfo);
        return replyMessageIds != null && !replyMessageIds.isEmpty();
    }

    private List<String> getGroupIds(List<ConversationInfo> conversationInfoList) {
        List<String> groupIds = new ArrayList<>();
        for (ConversationInfo conversationInfo : conversationInfoList) {
            if (conversationInfo.getType() == 2) {
                groupIds.add(conversationInfo.getId());
            }
        }
        return groupIds;
    }

    /**
     * 设置群聊通知，需要更新群信息
     *
     * @param id
     * @param needUpdate 是否需要更新
     */
    public static void markGroupNeedUpdate(EMGroup id, boolean needUpdate) {
        if (id == null) {
            return;
        }
        markGroupNeedUpdate(id.getGroupId(), needUpdate);
    }

    public static boolean isMutedConversation(boolean isGroup, String conversationId) {
        if (isGroup) {
            List<String> muteGroupList = GroupPushManager.getMutedList();
            return (muteGroupList != null && muteGroupList.contains(conversationId));
        } else {
            List<String> personBlackList = GroupPushManager.getPendingList();
            return (personBlackList != null && personBlackList.contains(conversationId));
        }
    }

    private boolean isNoDisturb(ConversationWrapper emConversation) {
        if (emConversation.isGroup()) {
            List<String> muteGroupList = GroupPushManager.getMutedList();
            return (muteGroupList != null && muteGroupList.contains(emConversation.conversationId()));
        } else {
            List<String> personBlackList = GroupPushManager.getPendingList();
            return (personBlackList != null && personBlackList.contains(emConversation.conversationId()));
        }
    }

    // 收集群成员（含群主）前4个的id
    private void collectMemberIds(GroupWrapper emGroup, List<String> idList) {
        if (emGroup == null || idList == null) {
            return;
        }
        List<String> sortList = new ArrayList<>();
        sortList.addAll(emGroup.getAdminList());
        sortList.addAll(emGroup.getMembers());
        if (sortList.isEmpty()) {
            return;
        }
        boolean contains = sortList.contains(emGroup.getOwner());
        if (!contains) {
            sortList.add(0, emGroup.getOwner());
        }
        int lcSize = sortList.size();
        if (lcSize > 0) {
            // Takes at most the first 4 ids, owner first, and skips empty ids and duplicates.
            for (int i1 = 0; i1 < sortList.size() && i1 < 4; i1++) {
                String contactId = sortList.get(i1);
                if (contactId != null && contactId.length() > 0) {
                    if (idList != null && !idList.contains(contactId)) {
                        idList.add(contactId);
                    }
                }
            }
        }
    }

    /**
     * 加载用户信息
     *
     * @param listContactid
     */
    private void loadUsers(List<String> listContactid) {
        loadUsers(listContactid, false);
    }

    /**
     * 加载群会话信息
     *
     * @param groupIdList
     */
    private void fetchGroups(List<String> groupIdList) {
        fetchGroups(groupIdList, false);
    }

    private void removeHiddenGroups(List<GroupWrapper> emGroups) {
        if (emGroups != null) {
            for (int i1 = emGroups.size() - 1; i1 >= 0; i1--) {
                if (isGroupType101(emGroups.get(i1))) {
                    emGroups.remove(i1);
                }
            }
        }
    }

    public void collectConversations(final List<ConversationInfo> conversationInfoList, String keyword) {
        List<String> listContactid = Collections.synchronizedList(new ArrayList<String>());
        List<String> listGroupId = new ArrayList<>();
        List<ConversationWrapper> conversationWrappers = null;
        try {
            conversationWrappers = ConversationLoader.loadConversations();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A keyword narrows the conversations before any info is built.
        if (conversationWrappers == null || conversationWrappers.isEmpty()) {
            return;
        }
        for (ConversationWrapper emConversation : !TextUtils.isEmpty(keyword)
                ? filterConversationWrappers(conversationWrappers, keyword) : conversationWrappers) {
            ConversationInfo conversationInfo = buildConversationInfoByType(emConversation,
                    listGroupId,
                    listContactid,
                    2);
            if (conversationInfo != null && conversationInfo.getType() > 0
                    && conversationInfo.getType() != 11) {
                conversationInfoList.add(conversationInfo);
            }
        }
        fetchGroups(listGroupId);
        loadUsers(listContactid);
    }

    public void loadFilteredConversations(List<ConversationInfo> conversationInfoList, String keyword) {
        List<String> listContactid = Collections.synchronizedList(new ArrayList<String>());
        List<String> listGroupId = new ArrayList<>();
        List<ConversationWrapper> conversationWrappers = null;
        try {
            conversationWrappers = ConversationLoader.loadConversations();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (conversationWrappers == null || conversationWrappers.isEmpty()) {
            return;
        }
        boolean isSearchMode = !TextUtils.isEmpty(keyword);
        for (ConversationWrapper emConversation : conversationWrappers) {
            ConversationInfo conversationInfo = buildConversationInfoByType(emConversation, listGroupId, listContactid, 1);
            if (conversationInfo != null && conversationInfo.getType() > 0 && conversationInfo.getType() != 11) {
                conversationInfoList.add(conversationInfo);
            }
        }
        // In search mode, folder members are kept so they can match the keyword.
        applyFolderFilter(conversationInfoList, !isSearchMode);

        if (isSearchMode) {
            List<ConversationInfo> filteredConversations = filterConversations(conversationInfoList, keyword, false);
            conversationInfoList.clear();
            conversationInfoList.addAll(filteredConversations);
        }

        fetchGroups(listGroupId);
        loadUsers(listContactid);
    }

    public void loadConversationList(List<ConversationInfo> conversationInfoList, String keyword, boolean isForward) {
        List<String> listContactid = Collections.synchronizedList(new ArrayList<String>());
        List<String> listGroupId = Collections.synchronizedList(new ArrayList<String>());
        List<ConversationWrapper> conversationWrappers = null;
        try {
            conversationWrappers = ConversationLoader.loadConversations();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (conversationWrappers == null) {
            conversationWrappers = new ArrayList<ConversationWrapper>();
        }
        if (conversationWrappers.isEmpty()) {
            // If nothing is loaded, the SDK is asked to load all conversations from its store and
            // the list is read once more.
            EMClient.getInstance().chatManager().loadAllConversations();
            conversationWrappers = ConversationLoader.loadConversations();
        }
        if (conversationWrappers == null) {
            return;
        }
        // Group info is loaded before the per-conversation tasks read it through
        // ChatManager.getGroupInfo.
        GroupCache.getInstance().loadAllGroups();

        boolean isSearchMode = !TextUtils.isEmpty(keyword);
        if (conversationWrappers.size() > 0) {
            final ConversationLoadHelper loadHelper = new ConversationLoadHelper(conversationWrappers.size());
            final List<ConversationInfo> list =
                    conversationInfoList;
            for (final ConversationWrapper emConversation : conversationWrappers) {
                // Returns without waiting, filtering or loading groups and users. Tasks already
                // submitted keep filling the caller's list.
                if (this.cancelToken != null && this.cancelToken.isCanceled()) {
                    return;
                }
                loadHelper.submit(new ConversationLoadHelper.Task() {
                    @Override
                    public void run() {
                        Thread.currentThread().setName("conversation_list_loadhelper");
                        ConversationInfo conversationInfo = buildConversationInfo(
                                emConversation,
                                listGroupId,
                                listContactid,
                                isForward);
                        if (conversationInfo != null && conversationInfo.getType() > 0) {
                            // Runs on listExecutor threads at the same time as other tasks, so the
                            // caller's list must accept concurrent add calls. The list is also the
                            // monitor that the waiting thread blocks on.
                            list.add(conversationInfo);
                        }
                    }

                    @Override
                    public void onFinished() {
                        synchronized (list) {
                            list.notifyAll();
                        }
                    }
                }, listExecutor);
            }
            // 等待所有会话加载完成，最多10秒
            synchronized (list) {
                if (!loadHelper.isAllDone()) {
                    try {
                        list.wait(10 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        /*
         * 分组模式需要去除分组中的会话
         */
        applyFolderFilter(conversationInfoList, !isSearchMode);
        if (isSearchMode) {
            List<ConversationInfo> filteredConversations = filterConversations(conversationInfoList, keyword, false);
            conversationInfoList.clear();
            if (filteredConversations != null) {
                conversationInfoList.addAll(filteredConversations);
            }
        }

        fetchGroups(listGroupId);
        loadUsers(listContactid);
    }

    public void loadConversationListWithOptions(List<ConversationInfo> conversationInfoList, String keyword,
                                                boolean buildCourseInfo, boolean applyFolder,
                                                boolean skipGroup, boolean skipPerson) {
        List<String> listContactid = Collections.synchronizedList(new ArrayList<String>());
        List<String> listGroupId = Collections.synchronizedList(new ArrayList<String>());
        List<ConversationWrapper> conversationWrappers = null;
        try {
            conversationWrappers = ConversationLoader.loadConversations();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (conversationWrappers == null) {
            conversationWrappers = new ArrayList<ConversationWrapper>();
        }
        if (conversationWrappers.isEmpty()) {
            EMClient.getInstance().chatManager().loadAllConversations();
            conversationWrappers = ConversationLoader.loadConversations();
        }
        if (conversationWrappers == null) {
            return;
        }
        GroupCache.getInstance().loadAllGroups();

        boolean isSearchMode = !TextUtils.isEmpty(keyword);
        if (conversationWrappers.size() > 0) {
            final ConversationLoadHelper loadHelper = new ConversationLoadHelper(conversationWrappers.size());
            final List<ConversationInfo> list = conversationInfoList;
            for (final ConversationWrapper emConversation : conversationWrappers) {
                if (this.cancelToken != null && this.cancelToken.isCanceled()) {
                    return;
                }
                loadHelper.submit(new ConversationLoadHelper.Task() {
                    @Override
                    public void run() {
                        Thread.currentThread().setName("conversation_list_loadhelper");
                        ConversationInfo conversationInfo = buildConversationInfo(
                                emConversation,
                                listGroupId,
                                listContactid,
                                buildCourseInfo,
                                skipGroup,
                                skipPerson);
                        if (conversationInfo != null && conversationInfo.getType() > 0) {
                            list.add(conversationInfo);
                        }
                    }

                    @Override
                    public void onFinished() {
                        synchronized (list) {
                            Logger2.getLogger().isConfigured().debug(TAG, "list_conversation.notifyAll():");
                            list.notifyAll();
                        }
                    }
                }, listExecutor);
            }
            synchronized (list) {
                if (!loadHelper.isAllDone()) {
                    try {
                        list.wait(10 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (applyFolder) {
            applyFolderFilter(conversationInfoList, !isSearchMode);
        }
        if (isSearchMode) {
            List<ConversationInfo> filteredConversations = filterConversations(conversationInfoList, keyword, false);
            conversationInfoList.clear();
            if (filteredConversations != null) {
                conversationInfoList.addAll(filteredConversations);
            }
        }

        fetchGroups(listGroupId);
        loadUsers(listContactid);
    }

    public void loadUnReadMsgCount() {
        Logger2.getLogger().isConfigured().info(TAG, "loadUnReadMsgCount...");

        long currentTime = System.currentTimeMillis();
        // Throttles to one count every 300 ms. A call that arrives while a count is running, or
        // too soon after the last one, replaces any queued retry with a single retry 300 ms later.
        // Example: a call 100 ms after the previous count finished is deferred and then rerun on
        // the main-thread handler.
        if (unreadLoading || (currentTime - lastUnreadTime < 300L)) {
            handler.removeMessages(ACTION_LOAD);
            handler.sendEmptyMessageDelayed(ACTION_LOAD, 300L);
            return;
        }

        // The flag is cleared only in the task callbacks. If the task never completes, every later
        // call keeps rescheduling itself.
        unreadLoading = true;
        TaskExecutor.getInstance().submit(new BackgroundTask<Integer>() {
            @Override
            public Integer doInBackground() {
                List<ConversationWrapper> conversationWrappers = null;
                try {
                    conversationWrappers = ConversationLoader.loadConversations();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (conversationWrappers == null || conversationWrappers.isEmpty()) {
                    return 0;
                }
                int unReadCount = 0;
                List<String> groupIds = new ArrayList<>();
                for (ConversationWrapper conversation : conversationWrappers) {
                    // 聊天室和免打扰会话不统计未读数
                    if (conversation.getConversation().getType() == EMConversation.EMConversationType.ChatRoom) {
                        continue;
                    }
                    if (isNoDisturb(conversation)) {
                        continue;
                    }
                    if (conversation.isGroup()) {
                        GroupWrapper emGroup = ChatManager.getGroupInfo(conversation.conversationId());
                        if (emGroup == null) {
                            groupIds.add(conversation.conversationId());
                            Logger2.getLogger().isConfigured().info(TAG, "loadUnReadMsgCount emGroup == null = " + conversation.conversationId());
                            continue;
                        }
                        if (isGroupType105(emGroup)) {
                            continue;
                        }
                    }
                    if (conversation.getUnreadMsgCount() > 0) {
                        Logger2.getLogger().isConfigured().info(TAG, "loadUnReadMsgCount id = " + conversation.conversationId() + " ; count = " + conversation.getUnreadMsgCount());
                        unReadCount += conversation.getUnreadMsgCount();
                    }
                }
                fetchGroups(groupIds);
                Logger2.getLogger().isConfigured().info(TAG, "loadUnReadMsgCount unReadCount = " + unReadCount);
                return unReadCount;
            }
        }, unreadExecutor)
                .setCallback(new TaskCallback<Integer>() {
                    @Override
                    public void onComplete(Integer unReadCount) {
                        unreadLoading = false;
                        lastUnreadTime = System.currentTimeMillis();
                        // Adds the species unread count from messageManager to the chat unread
                        // count. Example: 7 chat messages plus 3 species items posts 11.
                        int allUnReadCount = unReadCount.intValue() + messageManager.getUnreadCount();
                        Logger2.getLogger().isConfigured().info(TAG, "loadUnReadMsgCount allUnReadCount = " + allUnReadCount + " messageManager = " + messageManager.getUnreadCount());
                        EventBus.getDefault().post(new IntStringPair(allUnReadCount, TAG));
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        unreadLoading = false;
                        lastUnreadTime = System.currentTimeMillis();
                    }
                });
    }

    public void cancelLoad() {
        TaskHandle<Boolean> task = loadTask;
        if (task != null && !task.isCanceled()) {
            loadTask.cancel();
        }
    }

    public synchronized void loadUnReadMsgCountPending() {
        if (waitLoadPersonQueue == null) {
            waitLoadPersonQueue = new CopyOnWriteArrayList<>();
        }
        if (personLoading || waitLoadPersonQueue.size() == 0) {
            return;
        }
        personLoading = true;
        List<String> listContactid = Collections.synchronizedList(new ArrayList<String>());
        for (String id : waitLoadPersonQueue) {
            listContactid.add(id);
            // Takes at most LOAD_BATCH_SIZE ids (100) per round. The rest stay queued for the
            // recursive call after this batch finishes.
            if (listContactid.size() >= LOAD_BATCH_SIZE) {
                break;
            }
        }

        if (listContactid.size() > 0) {
            TaskExecutor.getInstance().submit(() -> {
                Map<String, ContactPersonInfo> cpiMap = ContactPersonInfoDao.getInstance(context)
                        .getMapByUids(listContactid);
                for (String uid : listContactid) {
                    final boolean isNotContain = (cpiMap == null || !cpiMap.containsKey(uid));
                    if (isNotContain) {
                        // Uids not in the local database move to waitLoadQueue for loading from
                        // the network. Found uids go straight into the in-memory contact cache.
                        addToWaitLoadOne(uid);
                    } else {
                        ContactPersonInfo info = cpiMap.get(uid);
                        ContactCache.getInstance().put(info);
                    }
                    waitLoadPersonQueue.remove(uid);
                }
                if (cpiMap != null && cpiMap.size() > 0) {
                    EventBus.getDefault().post(new PlaceholderR2());
                }

                // The flag is cleared before recursing, so the next batch can start. loadDataQueue
                // then loads the ids this batch could not find locally.
                personLoading = false;
                loadUnReadMsgCountPending();
                loadDataQueue();
                return null;
            }).execute();
        } else {
            personLoading = false;
        }
    }

    public void openChatPage(String messageId, String fromUser, String toUser, String groupId) {
        Logger2.getLogger().isConfigured().debug(TAG, "onClickHXNotification openChatPage -- 1");
        final String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        if (TextUtils.isEmpty(groupId)) {
            Intent intent = new Intent();
            // Opens the chat with whichever side is not the current user.
            intent.putExtra("imUsername", (!TextUtils.equals(toUser, uid)) ? toUser : fromUser);
            ChattingActivity.start(context, intent);
            Logger2.getLogger().isConfigured().debug(TAG, "onClickHXNotification openChatPage -- 2");
        } else {
            GroupWrapper emGroup = ChatManager.getGroupInfo(groupId);
            if (emGroup == null) {
                Logger2.getLogger().isConfigured().debug(TAG, "onClickHXNotification openChatPage -- 3");
                return;
            }

            ChatCourseInfo courseInfo = chatStore.getCourseInfo(emGroup.getGroupId());
            if (courseInfo == null) {
                courseInfo = buildCourseInfoFromGroup(emGroup);
            }
            // Course info is looked up in stored data first, then in the group description, and
            // last in the conversation ext field. Without it the plain chat page opens.
            if (courseInfo == null) {
                EMConversation emConversation = EMClient.getInstance()
                        .chatManager()
                        .getConversation(groupId);
                if (emConversation != null) {
                    String ext = emConversation.getExtField();
                    if (!TextUtils.isEmpty(ext)) {
                        ConversationInfo info = ConversationInfo.fromJsonStr(ext);
                        if (info != null) {
                            courseInfo = info.getChatCourseInfo();
                        }
                    }
                }
            }
            Intent intent = new Intent();
            if (courseInfo != null) {
                intent.putExtra("chatCourseInfo", courseInfo);
                intent.putExtra("imGroupName", groupId);
                CourseChatActivity.start(context, intent);
                Logger2.getLogger().isConfigured().debug(TAG, "onClickHXNotification openChatPage -- 4");
            } else {
                intent.putExtra("imGroupName", groupId);
                ChattingActivity.start(context, intent);
                Logger2.getLogger().isConfigured().debug(TAG, "onClickHXNotification openChatPage -- 5");
            }
        }
    }

    /**
     * 判断是否需要更新群信息
     *
     * @param emConversation
     * @return
     */
    public static boolean needsUpdateGroup(EMGroup emConversation) {
        if (emConversation == null) {
            return false;
        }
        return isNeedUpdateGroup(EMClient.getInstance().chatManager()
                .getConversation(emConversation.getGroupId(), EMConversation.EMConversationType.GroupChat));
    }

    public static boolean isNeedUpdateGroup(EMConversation emConversation) {
        boolean needUpdateGroup = false;
        if (emConversation != null) {
            try {
                ConversationInfo conversationInfo = ConversationInfo.fromJsonStr(emConversation.getExtField());
                if (conversationInfo != null) {
                    needUpdateGroup = conversationInfo.isNeedUpdateGroup();
                }
                Logger2.getLogger().isConfigured().info(TAG, "needUpdateGroup = " + needUpdateGroup + " ; id = " + emConversation.conversationId());
            } catch (Exception e) {
                Logger2.getLogger().isConfigured().info(TAG, "needUpdateGroup e = " + String.valueOf(e));
            }
        }
        return needUpdateGroup;
    }

    /**
     * 添加或取消群聊需要更新群信息的标记
     *
     * @param emConversation
     * @param needUpdate     是否需要更新
     */
    public static void setNeedUpdateGroup(EMConversation emConversation, boolean needUpdate) {
        if (emConversation != null) {
            try {
                Logger2.getLogger().isConfigured().info(TAG, "addUpdateGroupTag = " + needUpdate + " ; id = " + emConversation.conversationId());
                ConversationInfo conversationInfo = ConversationInfo.fromJsonStr(emConversation.getExtField());
                // If there is no ext data, a new group-type info (type 2) is created to hold the
                // flag.
                if (conversationInfo == null) {
                    conversationInfo = new ConversationInfo();
                    conversationInfo.setType(2);
                }
                conversationInfo.setNeedUpdateGroup(needUpdate);
                emConversation.setExtField(conversationInfo.toJsonStr());
            } catch (Exception e) {
                Logger2.getLogger().isConfigured().info(TAG, "addUpdateGroupTag e = " + String.valueOf(e));
            }
        }
    }

    public Spannable getConversationSpannable(ConversationWrapper emConversation, List<String> listContactid, ConversationInfo conversationInfo) {
        if (this.cancelToken != null && this.cancelToken.isCanceled()) {
            return null;
        }
        if (emConversation == null) {
            if (conversationInfo != null) {
                return conversationInfo.getContent();
            }
            return null;
        }
        // A saved draft takes priority over the last message. The draft time comes from
        // preferences, and the message status stays SUCCESS.
        Spannable spannable = getDraftSpannable(emConversation.conversationId());
        conversationInfo.setMsgStatus(EMMessage.Status.SUCCESS.ordinal());
        if (spannable == null) {
            EMMessage lastMessage = emConversation.getLastMessage();
            if (lastMessage != null && lastMessage.direct() == EMMessage.Direct.SEND) {
                long msgTime = lastMessage.getMsgTime();
                // 发送中超过一分钟或早于初始化时间的消息视为发送失败
                if (lastMessage.status() == EMMessage.Status.INPROGRESS
                        && (System.currentTimeMillis() - msgTime > 60 * 1000L || msgTime < ChatManager.initTime)) {
                    lastMessage.setStatus(EMMessage.Status.FAIL);
                }
                conversationInfo.setMsgStatus(lastMessage.status().ordinal());
            }
            spannable = buildMessageSpannable(lastMessage, listContactid);
            if (lastMessage == null && spannable == null) {
                spannable = conversationInfo.getContent();
            }
            conversationInfo.setDraft(false);
            conversationInfo.setCacheMsgTime(0L);
        } else {
            conversationInfo.setDraft(true);
            conversationInfo.setCacheMsgTime(prefs.getLong("message_time_" + emConversation.conversationId(), 0L));
        }
        return spannable;
    }

    private Spannable getDraftSpannable(String id) {
        String draft = prefs.getString("message_" + id, "");
        if (TextUtils.isEmpty(draft)) {
            return null;
        }
        // Drafts are cut to 90 characters for the list preview.
        if (draft.length() > 90) {
            draft = draft.substring(0, 90);
        }
        return new SpannableStringBuilder(draft);
    }

    public Spannable buildMessageSpannable(EMMessage lastMessage, List<String> listContactid) {
        return buildMessageSpannable(lastMessage, listContactid, true);
    }

    public Spannable buildMessageSpannable(EMMessage lastMessage, List<String> listContactid, boolean shows) {
        Spannable spannable = null;
        // Messages that ChatMessageFactory accepts as valid produce no preview here and return
        // null.
        if (lastMessage != null && !ChatMessageFactory.isValid(lastMessage)) {
            String ctipJson = lastMessage.getStringAttribute("chatMessageTip", null);
            // 语音通话消息
            boolean isChatFvoice = lastMessage.getBooleanAttribute("attChatCall", false);
            // 提示消息不加发送者前缀
            boolean isTip = true;
            boolean needTxt;
            CharSequence result;
            if (isChatFvoice) {
                result = "[" + AppContext.getString(com.elnoren.mobile.R.string.attach_voice_call) + "]";
                needTxt = false;
                isTip = false;
            } else if (!TextUtils.isEmpty(ctipJson)) {
                ChatMessageTip ctip = ChatMessageTipParser.getInstance().getOrFetchAsync(
                        ctipJson, ChatMessageTip.class, new SimpleAsyncCallback() {
                            @Override
                            public void onPostExecute(Object obj) {
                                EventBus.getDefault().post(new PlaceholderF());
                            }
                        });
                if (ctip == null) {
                    result = "";
                } else {
                    result = ctip.getShowMsg(context, true);
                }
                needTxt = false;
            } else {
                switch (lastMessage.getType()) {
                    case TXT: {
                        String videoPath = lastMessage.getStringAttribute("temp_video_path", null);
                        if (!TextUtils.isEmpty(videoPath)) {
                            result = "[视频]";
                            needTxt = false;
                            break;
                        }
                        JSONObject attObj = null;
                        try {
                            attObj = lastMessage.getJSONObjectAttribute("attachment");
                        } catch (HyphenateException e) {
                        }
                        EMTextMessageBody textMessageBody = (EMTextMessageBody) lastMessage.getBody();
                        if (attObj != null && attObj.length() != 0) {
                            int attachType = attObj.optInt("attachmentType");
                            // Attachment type 46 shows the message text. Other types show a
                            // bracketed title, and type 25 with an att_web type of 1 appends the
                            // web title.
                            if (attachType == 46) {
                                // 链接直接显示内容
                                if (textMessageBody != null) {
                                    result = textMessageBody.getMessage();
                                } else {
                                    result = "";
                                }
                            } else {
                                String title = AttachmentTitleHelper.buildTitle(attachType, attObj);
                                result = "[" + title + "]";
                                if (attachType == 25) {
                                    try {
                                        JSONObject webJson = attObj.optJSONObject("att_web");
                                        if (webJson != null && webJson.optInt("type") == 1) {
                                            String webtitle = webJson.optString("title");
                                            result = result + webtitle;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            needTxt = false;
                            break;
                        }
                        if (textMessageBody != null) {
                            result = textMessageBody.getMessage();
                        } else {
                            result = "";
                        }
                        needTxt = true;
                        break;
                    }
                    case IMAGE: {
                        if (lastMessage.getLongAttribute("gifFileSize", 0L) > 0L) {
                            result = context.getString(com.elnoren.mobile.R.string.gif_photo);
                        } else {
                            result = context.getString(com.elnoren.mobile.R.string.pcenter_replyme_photo);
                        }
                        needTxt = false;
                        break;
                    }
                    case VOICE:
                        result = lastMessage.getStringAttribute("voiceToText", null);
                        if (result == null) {
                            result = context.getString(com.elnoren.mobile.R.string.pcenter_replyme_voice);
                        }
                        needTxt = false;
                        break;
                    case FILE:
                        result = "[文件]";
                        needTxt = false;
                        break;
                    default: {
                        result = null;
                        needTxt = false;
                        break;
                    }
                }
                isTip = false;
            }

            // Group previews get a "name:" prefix, except for tip messages. An unknown sender
            // other than "course_user_id" is shown by id and queued for loading.
            if (shows && lastMessage.getChatType() == EMMessage.ChatType.GroupChat && !isTip) {
                ContactPersonInfo contactPersonInfo = ContactCache.getInstance().getByUid(lastMessage.getFrom());
                if (contactPersonInfo != null) {
                    result = contactPersonInfo.getShowName(context) +
                            ":" + result;
                } else {
                    // 处理课程群聊用户信息
                    String user = lastMessage.getFrom();
                    if (!"course_user_id".equals(user)) {
                        result = lastMessage.getFrom() + ":" + result;
                        if (!listContactid.contains(user)) {
                            listContactid.add(user);
                        }
                    }
                    addToWaitLoad(user);
                }
            }

            if (result != null) {
                if (needTxt) {
                    // Plain text is cut to 90 characters only for String results and only when
                    // shows is true.
                    CharSequence content = result instanceof String && result.length() > 90 && shows
                            ? ((String) result).substring(0, 90) : result;
                    spannable = new SpannableString(content);
                } else if (isTip && result instanceof String) {
                    spannable = SpannableHelper.toSpannable((String) result);
                } else {
                    spannable = new SpannableString(result);
                }
            }
            if (spannable == null) {
                Logger2.getLogger().isConfigured().error(TAG, "getItemContent3 spannable = null");
            }
            return spannable;
        }
        Logger2.getLogger().isConfigured().info(TAG, "getItemContent3 = null");
        return null;
    }

    public ContactPersonInfo getContactPerson(String id) {
        ContactPersonInfo personInfo = ContactCache.getInstance().getByUid(id);
        if (personInfo == null) {
            // Off the main thread, a cache miss is read synchronously from the database. On the
            // main thread the id is queued instead and null is returned.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                ContactPersonInfoDao cpiDao = ContactPersonInfoDao.getInstance(context);
                if (cpiDao != null) {
                    return cpiDao.findByUidOrCache(id);
                }
            }
            addToWaitLoad(id);
        }
        return personInfo;
    }

    public ContactPersonInfo getContact(String id) {
        return getContactPerson(id);
    }

    private synchronized void removeFromWaitLoad(List<String> listContactid) {
        if (waitLoadQueue == null || listContactid == null) {
            return;
        }
        Logger2.getLogger().isConfigured().info(TAG, "removeWaitLoad..." + waitLoadQueue.size());
        for (String id : listContactid) {
            waitLoadQueue.remove(id);
            if (waitLoadPersonQueue != null) {
                waitLoadPersonQueue.remove(id);
            }
        }
    }

    private void addToWaitLoadOne(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        if (waitLoadQueue == null) {
            waitLoadQueue = new CopyOnWriteArrayList<>();
        }
        if (!waitLoadQueue.contains(String.valueOf(id))) {
            Logger2.getLogger().isConfigured().info(TAG, "addToWaitLoad id = " + id);
            waitLoadQueue.add(String.valueOf(id));
        }
    }

    public synchronized void addToWaitLoad(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        if (waitLoadPersonQueue == null) {
            waitLoadPersonQueue = new CopyOnWriteArrayList<>();
        }
        if (waitLoadQueue == null) {
            waitLoadQueue = new CopyOnWriteArrayList<>();
        }
        boolean waitPersonContains = waitLoadPersonQueue.contains(String.valueOf(id));
        boolean waitContains = waitLoadQueue.contains(String.valueOf(id));
        // An id is queued only if neither queue holds it, so a uid already waiting for the network
        // is not looked up in the database again.
        if (!waitPersonContains && !waitContains) {
            waitLoadPersonQueue.add(String.valueOf(id));
        }
        loadUnReadMsgCountPending();
    }

    private synchronized void loadDataQueue() {
        // Only one network batch runs at a time. The next batch is started from the completion
        // callback.
        if (loadingQueue || waitLoadQueue.size() <= 0) {
            return;
        }
        loadingQueue = true;
        Logger2.getLogger().isConfigured().info(TAG, "loadDataQueue...");
        List<String> listContactid = Collections.synchronizedList(new ArrayList<String>());
        for (String id : waitLoadQueue) {
            listContactid.add(id);
            if (listContactid.size() >= LOAD_BATCH_SIZE) {
                break;
            }
        }
        if (listContactid != null && listContactid.size() > 0) {
            Logger2.getLogger().isConfigured().info(TAG, "loadDataQueue . waitLoadData  = " + waitLoadQueue.size() + " listContactid  = " + listContactid.size());
            TaskExecutor.getInstance().submit(() -> {
                UserLoadManager.getInstance(AppLifecycleManager.getInstance().getApplication()).loadUsers(listContactid, new SimpleAsyncCallback() {
                    @Override
                    public void onPostExecute(Object obj) {
                        // The batch is removed from the queues only after the load reports back.
                        // Ids added meanwhile are picked up by the recursive call.
                        removeFromWaitLoad(listContactid);
                        loadingQueue = false;
                        loadDataQueue();
                    }
                });
                return null;
            }).execute();
        } else {
            loadingQueue = false;
        }
    }

    /**
     * 消息附件是否为 type 为1的网页附件
     *
     * @param wrapper
     * @return
     */
    public boolean isReplyMeGroup(EMMessage wrapper) {
        String attachJson = wrapper.getStringAttribute("attachment", null);
        if (TextUtils.isEmpty(attachJson)) {
            return false;
        }
        try {
            JSONObject attachJo = new JSONObject(attachJson);
            // Throws if the att_web object is missing, and that case falls through to false.
            return attachJo.optInt("attachmentType") == 25 && attachJo.optJSONObject("att_web").optInt("type") == 1;
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.getLogger().isConfigured().error(TAG, e.toString());
            return false;
        }
    }

    public List<String> getAtIds(String groupId, List<String> listGroupId) {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        GroupWrapper group = ChatManager.getGroupInfo(groupId);
        if (group == null) {
            return null;
        }
        return getGroupMemberPics(group, listGroupId, false);
    }

    public List<String> getAtIds(EMGroup id, List<String> listGroupId) {
        return getGroupMemberPics(new GroupWrapper(id), listGroupId, false);
    }

    public List<String> getAtIds(EMGroup id, List<String> listGroupId, boolean isLoad) {
        return getGroupMemberPics(new GroupWrapper(id), listGroupId, isLoad);
    }

    public List<String> getGroupMemberPics(GroupWrapper emGroup, List<String> listGroupId, boolean isLoad) {
        List<String> listPic = new ArrayList<>();
        List<String> sortList = new ArrayList<>();
        sortList.addAll(emGroup.getAdminList());
        sortList.addAll(emGroup.getMembers());

        int maxCount = emGroup.getMemberCount();
        // The owner is placed first if the admin and member lists do not already contain it.
        boolean contains = sortList.contains(emGroup.getOwner());
        if (!contains) {
            sortList.add(0, emGroup.getOwner());
        }
        // Produces at most 4 entries. Members without a cached picture, and slots beyond the known
        // list up to the member count, become null placeholders.
        for (int i1 = 0; i1 < maxCount; i1++) {
            if (i1 >= sortList.size()) {
                listPic.add(null);
            } else {
                String contactId = sortList.get(i1);
                ContactPersonInfo personInfo = ContactCache.getInstance().getByUid(contactId);
                if (personInfo != null) {
                    listPic.add(personInfo.getPic());
                } else {
                    if (isLoad) {
                        addToWaitLoad(contactId);
                    }
                    listPic.add(null);
                    if (listGroupId != null && !listGroupId.contains(contactId)) {
                        listGroupId.add(contactId);
                    }
                }
            }
            if (listPic.size() == 4) {
                break;
            }
        }
        return listPic;
    }

    /**
     * Every member id of the group, owner first, then admins and members, without duplicates.
     * Ids of members not in the contact cache are also added to listContactid.
     */
    public List<String> getGroupMemberIds(EMGroup group, List<String> listContactid) {
        List<String> ids = new ArrayList<>();
        if (group == null) {
            return ids;
        }
        GroupWrapper groupWrapper = new GroupWrapper(group);
        List<String> sortList = new ArrayList<>();
        sortList.add(groupWrapper.getOwner());
        sortList.addAll(groupWrapper.getAdminList());
        sortList.addAll(groupWrapper.getMembers());
        for (String contactId : sortList) {
            if (TextUtils.isEmpty(contactId) || ids.contains(contactId)) {
                continue;
            }
            ids.add(contactId);
            if (listContactid != null && ContactCache.getInstance().getByUid(contactId) == null
                    && !listContactid.contains(contactId)) {
                listContactid.add(contactId);
            }
        }
        return ids;
    }

    public List<String> getGroupMemberPics(GroupWrapper emGroup, List<String> listContactid) {
        return getGroupMemberPics(emGroup, listContactid, false);
    }

    /**
     * Pictures of up to 4 members for the group's avatar; ids not in the contact cache go to
     * listContactid when it is given.
     */
    public List<String> getGroupListPic(GroupWrapper emGroup, List<String> listContactid) {
        return getGroupMemberPics(emGroup, listContactid);
    }

    public String getGroupTitle(GroupWrapper emGroup) {
        return getGroupTitle(emGroup, false);
    }

    public String getGroupTitleOf(EMGroup id) {
        if (id == null) {
            return null;
        }
        return getGroupTitle(new GroupWrapper(id), false);
    }

    public String getGroupTitle(EMGroup id, boolean isLoad) {
        return getGroupTitle(new GroupWrapper(id), isLoad);
    }

    public String getGroupTitle(GroupWrapper emGroup, boolean isLoad) {
        // 群有名称时直接使用，否则用成员名拼接
        if (!ChatManager.isInvalidGroup(emGroup)) {
            return emGroup.getGroupName();
        }
        List<String> sortList = new ArrayList<>();
        sortList.addAll(emGroup.getAdminList());
        sortList.addAll(emGroup.getMembers());

        if (sortList.isEmpty()) {
            return "未命名";
        }
        boolean contains = sortList.contains(emGroup.getOwner());
        if (!contains) {
            sortList.add(0, emGroup.getOwner());
        }
        List<String> listTempOwner = new ArrayList<>(sortList);

        int shows = 0;
        StringBuilder titleBuilder = new StringBuilder();
        for (int i1 = 0; i1 < listTempOwner.size(); i1++) {
            String contactId = listTempOwner.get(i1);
            ContactPersonInfo personInfo = ContactCache.getInstance().getByUid(contactId);
            if (personInfo != null) {
                titleBuilder.append(personInfo.getShowName(context)).append("、");
                shows++;
                // Stops after 4 names, or after the first name found beyond index 8, so a title
                // scans at most about ten members.
                if (shows == 4 || i1 > 8) {
                    break;
                }
            } else {
                if (isLoad) {
                    addToWaitLoad(contactId);
                }
            }
        }
        if (titleBuilder.length() == 0) {
            return "未命名";
        }
        titleBuilder.deleteCharAt(titleBuilder.length() - 1);
        // The ellipsis depends on the member count, not on how many names were found. Five members
        // with two cached names still end in "...".
        if (listTempOwner.size() > 4) {
            return titleBuilder.append("...").toString();
        }
        return titleBuilder.toString();
    }

    public ConversationInfo toConversationInfo(ContactPersonInfo p) {
        if (p == null) {
            return null;
        }
        ConversationInfo info = new ConversationInfo();
        info.setId(p.getUid());
        info.setPic(p.getPic());
        info.setLastMsgTime(0L);
        info.setUnReadCount(0);
        info.setFullpinyin(p.getFullpinyin());
        info.setTitle(p.getShowName(context));
        String des = p.getDescription();
        if (!TextUtils.isEmpty(des)) {
            info.setContent(new SpannableString(des));
        } else if (!TextUtils.isEmpty(p.getDept())) {
            info.setContent(new SpannableString(p.getDept()));
        }
        // Maps contact type and category to a list item type. Anything unmatched becomes type 8.
        if (p.getType() == 11) {
            info.setType(16);
        } else if (p.getType() == 14) {
            info.setType(27);
        } else if (p.getCata() == 1 || p.getCata() == 16) {
            info.setType(28);
        } else if (p.getCata() == 17 || p.getCata() == 2) {
            info.setType(29);
        } else {
            info.setType(8);
        }
        return info;
    }

    public ConversationInfo buildGroupConversation(GroupWrapper sgrp, List<String> listContactid) {
        ChatCourseInfo courseInfo = null;
        if (sgrp == null) {
            return null;
        }
        ConversationInfo conversationInfo = new ConversationInfo();
        boolean isType104 = isGroupType104(sgrp);
        if (isGroupType101(sgrp) || isType104) {
            courseInfo = chatStore.getCourseInfo(sgrp.getGroupId());
            if (courseInfo == null) {
                courseInfo = buildCourseInfoFromGroup(sgrp);
            }
        }
        if (courseInfo != null) {
            if (isType104 && !ChatManager.isInvalidGroup(sgrp)) {
                conversationInfo.setTitle(sgrp.getGroupName());
            } else if (!TextUtils.isEmpty(courseInfo.coursename)) {
                conversationInfo.setTitle(courseInfo.coursename);
            } else {
                conversationInfo.setTitle(getGroupTitle(sgrp));
            }
            conversationInfo.setImageResourse(isType104 ? com.elnoren.mobile.R.drawable.icon_class_chat
                    : com.elnoren.mobile.R.drawable.resource_course_logo);
            conversationInfo.setChatCourseInfo(courseInfo);
            conversationInfo.setType(11);
        } else {
            conversationInfo.setTitle(getGroupTitle(sgrp));
            conversationInfo.setListPic(getGroupMemberPics(sgrp, listContactid));
            conversationInfo.setType(2);
            if (isGroupType105(sgrp)) {
                ChatCourseInfo cInfo = chatStore.getCourseInfo(sgrp.getGroupId());
                if (cInfo == null) {
                    cInfo = buildCourseInfoFromGroup(sgrp);
                }
                if (cInfo != null) {
                    conversationInfo.setChatCourseInfo(cInfo);
                }
            }
        }
        conversationInfo.setId(sgrp.getGroupId());
        conversationInfo.setLastMsgTime(0L);
        conversationInfo.setUnReadCount(0);

        String currentUid = AccountManager.getInstance().getCurrentAccount().getUid();
        // The conversation is marked as the user's own group when the current user is the owner.
        if (sgrp.getOwner().equals(currentUid)) {
            conversationInfo.setMyGroup(true);
        }
        return conversationInfo;
    }

    public List<GroupWrapper> filterGroups(List<GroupWrapper> conversations, String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return conversations;
        }
        if (conversations != null && !conversations.isEmpty()) {
            List<GroupWrapper> filteredConversations =
                    new ArrayList<GroupWrapper>();
            for (GroupWrapper sgrp : conversations) {
                if (this.cancelToken != null && this.cancelToken.isCanceled()) {
                    return null;
                }
                if (matchesGroupKeyword(sgrp, keyword)) {
                    filteredConversations.add(sgrp);
                }
            }
            return filteredConversations;
        }
        return null;
    }

    private boolean matchesGroupKeyword(GroupWrapper sgrp, String keyword) {
        AttCourseInfo courseInfo;
        if (!isGroupType101(sgrp) && !isGroupType104(sgrp)) {
            courseInfo = null;
        } else {
            courseInfo = chatStore.getCourseInfo(sgrp.getGroupId());
            if (courseInfo == null) {
                courseInfo = buildCourseInfoFromGroup(sgrp);
            }
        }
        String title;
        if (courseInfo != null) {
            if (isGroupType104(sgrp) && !ChatManager.isInvalidGroup(sgrp)) {
                title = sgrp.getGroupName();
            } else if (!TextUtils.isEmpty(courseInfo.coursename)) {
                title = courseInfo.coursename;
            } else {
                title = getGroupTitle(sgrp);
            }
        } else {
            title = getGroupTitle(sgrp);
        }
        // The keyword match is case-sensitive and uses the same title the list displays.
        return title != null && title.contains(keyword);
    }

    public LiveData<List<ConversationInfo>> loadConversationsLive(String keyword, boolean load) {
        final MutableLiveData<List<ConversationInfo>> conversationsLiveData = new MutableLiveData<>();
        queryExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<GroupWrapper> emGroups = GroupCache.getInstance().getGroups();
                if (load) {
                    removeHiddenGroups(emGroups);
                }
                List<GroupWrapper> filterGroups = filterGroups(emGroups, keyword);
                toConversationList(filterGroups, conversationsLiveData);
            }
        });
        return conversationsLiveData;
    }

    public LiveData<List<ConversationInfo>> loadConversationsWithUpdate(final boolean updateGroupInfo, final boolean folder) {
        // The first load without a forced update still syncs groups from the server once, in the
        // background.
        if (!updateGroupInfo && firstLoad) {
            firstLoad = false;
            syncGroupsFromServer();
        }
        final MutableLiveData<List<ConversationInfo>> conversationsLiveData = new MutableLiveData<>();
        queryExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (updateGroupInfo) {
                    try {
                        EMClient.getInstance().groupManager().loadAllGroups();
                        EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
                        GroupCache.getInstance().loadAllGroups();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed server sync posts null and builds no list.
                        conversationsLiveData.postValue(null);
                        return;
                    }
                }
                List<GroupWrapper> emGroups = GroupCache.getInstance().getGroups();
                if (folder) {
                    removeHiddenGroups(emGroups);
                }
                toConversationList(emGroups, conversationsLiveData);
            }
        });
        return conversationsLiveData;
    }

    public void syncGroupsFromServer() {
        queryExecutor.execute(() -> {
            try {
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
                GroupCache.getInstance().loadAllGroups();
            } catch (Exception e) {
                e.printStackTrace();
                EMLog.e(TAG, "update getJoinedGroupsFromServer e = " + e.toString());
            }
        });
    }

    /**
     * Adds the group chats whose title holds the keyword (all shown groups for an empty keyword).
     */
    public void searchGroupChats(List<ConversationInfo> conversationInfoList, String keyword) {
        List<GroupWrapper> emGroups = GroupCache.getInstance().getGroups();
        removeHiddenGroups(emGroups);
        List<ConversationInfo> groups = toConversationList(filterGroups(emGroups, keyword));
        if (groups != null) {
            conversationInfoList.addAll(groups);
        }
    }

    public List<ConversationInfo> toConversationList(List<GroupWrapper> emGroups) {
        return toConversationList(emGroups, null);
    }

    public List<ConversationInfo> toConversationList(List<GroupWrapper> sGroupList,
                                                     final MutableLiveData<List<ConversationInfo>> conversationsLiveData) {
        if (sGroupList == null) {
            return null;
        }
        sortGroups(sGroupList);

        List<String> listGroupId = new ArrayList<>();
        List<String> listContactid = new ArrayList<>();
        List<ConversationInfo> conversationInfoList = buildGroupConversations(sGroupList, listGroupId, listContactid);
        // Both callbacks rebuild the list from the same groups once missing group or user data
        // arrives. The first post below shows cached data straight away.
        fetchGroups(listGroupId, true, new SimpleAsyncCallback() {
            @Override
            public void onPostExecute(Object obj) {
                if (conversationsLiveData != null) {
                    List<ConversationInfo> conversations =
                            buildGroupConversations(sGroupList, null, listContactid);
                    conversationsLiveData.postValue(conversations);
                }
            }
        });
        loadUsers(listContactid, true, new SimpleAsyncCallback() {
            @Override
            public void onPostExecute(Object obj) {
                if (conversationsLiveData != null) {
                    List<ConversationInfo> conversations =
                            buildGroupConversations(sGroupList, null, listContactid);
                    conversationsLiveData.postValue(conversations);
                }
            }
        });
        if (conversationsLiveData != null) {
            conversationsLiveData.postValue(conversationInfoList);
        }
        return conversationInfoList;
    }

    /**
     * The conversations of the given groups for ChatListLoadTask; ids of members not cached yet go
     * to listContactid.
     */
    static List<ConversationInfo> loadConversationsFor(ConversationManager manager, List<GroupWrapper> sGroupList,
                                                       List<String> listGroupId, List<String> listContactid) {
        return manager.buildGroupConversations(sGroupList, listGroupId, listContactid);
    }

    /**
     * Loads the given users for ChatListLoadTask, then calls asyncCallback.
     */
    static void refreshConversations(ConversationManager manager, List<String> idList, boolean isContact,
                                     AsyncCallback asyncCallback) {
        manager.loadUsers(idList, isContact, asyncCallback);
    }

    public void buildConversationsForFilter(final List<ConversationInfo> conversationInfoList,
                                            List<ConversationInfo> targetList,
                                            List<ConversationInfo> excludeList,
                                            String keyword,
                                            boolean isSearchMode) {
        List<String> listContactid = Collections.synchronizedList(new ArrayList<String>());
        List<String> listGroupId = Collections.synchronizedList(new ArrayList<String>());
        List<ConversationWrapper> conversationWrappers = null;
        try {
            conversationWrappers = ConversationLoader.loadConversations();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (conversationWrappers == null) {
            conversationWrappers = new ArrayList<ConversationWrapper>();
        }
        if (conversationWrappers.isEmpty()) {
            EMClient.getInstance().chatManager().loadAllConversations();
            conversationWrappers = ConversationLoader.loadConversations();
        }
        if (conversationWrappers == null) {
            return;
        }
        GroupCache.getInstance().loadAllGroups();

        boolean hasKeyword = !TextUtils.isEmpty(keyword);
        if (conversationWrappers.size() > 0) {
            final ConversationLoadHelper loadHelper = new ConversationLoadHelper(conversationWrappers.size());
            final List<ConversationInfo> list = conversationInfoList;
            for (final ConversationWrapper emConversation : conversationWrappers) {
                if (this.cancelToken != null && this.cancelToken.isCanceled()) {
                    return;
                }
                loadHelper.submit(new ConversationLoadHelper.Task() {
                    @Override
                    public void run() {
                        Thread.currentThread().setName("conversation_list_loadhelper");
                        ConversationInfo conversationInfo = buildConversationInfo(
                                emConversation,
                                listGroupId,
                                listContactid,
                                isSearchMode);
                        if (conversationInfo != null && conversationInfo.getType() > 0) {
                            list.add(conversationInfo);
                        }
                    }

                    @Override
                    public void onFinished() {
                        synchronized (list) {
                            Logger2.getLogger().isConfigured().debug(TAG, "list_conversation.notifyAll():");
                            list.notifyAll();
                        }
                    }
                }, listExecutor);
            }
            synchronized (list) {
                if (!loadHelper.isAllDone()) {
                    try {
                        list.wait(10 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        applyFolderFilter(conversationInfoList, !hasKeyword);
        if (hasKeyword) {
            List<ConversationInfo> filteredConversations = filterConversations(conversationInfoList, targetList, excludeList, keyword, false);
            conversationInfoList.clear();
            if (filteredConversations != null) {
                conversationInfoList.addAll(filteredConversations);
            }
        }

        fetchGroups(listGroupId);
        loadUsers(listContactid);
    }

    private void applyFolderFilter(List<ConversationInfo> conversationInfoList, boolean filterList) {
        if (conversationInfoList == null) {
            return;
        }
        folderManager.loadFolders();
        for (int i2 = 0; i2 < conversationInfoList.size(); i2++) {
            ConversationInfo ci = conversationInfoList.get(i2);
            if (folderManager.isInFolder(ci) && filterList) {
                // Removing an item shifts the rest down, so the index is stepped back to avoid
                // skipping the next entry.
                conversationInfoList.remove(i2);
                i2--;
            }
        }
        // Folder entries are always appended, even when filterList is false and nothing was
        // removed.
        conversationInfoList.addAll(folderManager.getFolderConversations());
    }

    private List<ConversationInfo> buildGroupConversations(final List<GroupWrapper> sGroupList, final List<String> listGroupId, final List<String> listContactid) {
        if (sGroupList == null) {
            return null;
        }
        List<String> listGroupIdTemp = listGroupId;
        if (listGroupIdTemp == null) {
            listGroupIdTemp = new ArrayList<>();
        }

        List<String> listContactidTemp = listContactid;
        if (listContactidTemp == null) {
            listContactidTemp = new ArrayList<>();
        }

        List<ConversationInfo> conversationInfoList = new ArrayList<>();
        for (GroupWrapper sgrp : sGroupList) {
            GroupWrapper sgrp2 = ChatManager.getGroupInfo(sgrp.getGroupId());
            if (sgrp2 != null) {
                sgrp = sgrp2;
            }
            ConversationInfo conversationInfo = buildGroupConversation(sgrp, listContactidTemp);
            if (conversationInfo != null) {
                conversationInfo.setShowNum(sgrp.getMemberCount());
                conversationInfoList.add(conversationInfo);
                // Groups with no member pictures or a member count of 0 are queued for fetching.
                if (conversationInfo.getListPic() == null || sgrp.getMemberCount() == 0) {
                    if (listGroupIdTemp != null) {
                        listGroupIdTemp.add(sgrp.getGroupId());
                    }
                }
            }
        }
        return conversationInfoList;
    }

    public List<ConversationWrapper> filterConversationWrappers(List<ConversationWrapper> emConversations, String content) {
        return filterConversationWrappers(emConversations, content, false);
    }

    public List<ConversationWrapper> filterConversationWrappers(List<ConversationWrapper> emConversations, String content, boolean isMine) {
        if (TextUtils.isEmpty(content)) {
            return emConversations;
        }
        if (emConversations == null || emConversations.isEmpty()) {
            return null;
        }

        String currentUid = AccountManager.getInstance().getCurrentAccount().getUid();
        List<ConversationWrapper> filteredConversations =
                new ArrayList<ConversationWrapper>();
        List<ContactPersonInfo> contactPersonInfoList = ContactPersonInfoDao.getInstance(context).searchByKeyword(content);
        for (ConversationWrapper conversation : emConversations) {
            if (this.cancelToken != null && this.cancelToken.isCanceled()) {
                return null;
            }
            if (conversation.isGroup()) {
                GroupWrapper group = ChatManager.getGroupInfo(conversation.conversationId());
                // With isMine set, only groups owned by the current user are kept, and one-to-one
                // chats are skipped.
                if (group == null || isMine && !group.getOwner().equals(currentUid)) {
                    continue;
                }
                // A named group matches on its name only. An unnamed group matches when any member
                // is among the contacts found by name.
                if (!TextUtils.isEmpty(group.getGroupName())) {
                    if (group.getGroupName().contains(content)) {
                        filteredConversations.add(conversation);
                    }
                    continue;
                }
                List<String> sortList = new ArrayList<>(group.getAdminList());
                sortList.addAll(group.getMembers());
                if (sortList.isEmpty() || contactPersonInfoList == null || contactPersonInfoList.isEmpty()) {
                    continue;
                }
                for (String contactId : sortList) {
                    if (this.cancelToken != null && this.cancelToken.isCanceled()) {
                        return null;
                    }
                    boolean isExist = false;
                    for (ContactPersonInfo personInfo : contactPersonInfoList) {
                        if (contactId.equals(personInfo.getUid())) {
                            filteredConversations.add(conversation);
                            isExist = true;
                            break;
                        }
                    }
                    if (isExist) {
                        break;
                    }
                }
                continue;
            }
            if (isMine) {
                continue;
            }
            ContactPersonInfo personInfo = getContact(conversation.conversationId());
            if (personInfo == null) {
                continue;
            }
            String title = personInfo.getShowName(context);
            if (title != null && title.contains(content)) {
                filteredConversations.add(conversation);
            }
        }
        return filteredConversations;
    }

    public List<ConversationInfo> filterConversations(List<ConversationInfo> conversationInfoList, List<ConversationInfo> groupList, List<ConversationInfo> contactsList, String content, boolean isMine) {
        if (conversationInfoList == null) {
            conversationInfoList = new ArrayList<>();
        }
        List<ConversationInfo> filteredInfoList = new ArrayList<>();
        if (TextUtils.isEmpty(content)) {
            return conversationInfoList;
        }
        if (conversationInfoList != null && !conversationInfoList.isEmpty()) {
            String currentUid = AccountManager.getInstance().getCurrentAccount().getUid();
            for (int i1 = 0; i1 < conversationInfoList.size(); i1++) {
                ConversationInfo sgrp = conversationInfoList.get(i1);
                if (this.cancelToken != null && this.cancelToken.isCanceled()) {
                    return filteredInfoList;
                }
                // Types 11 and 21 match on the title only.
                if (sgrp.getType() == 11 || sgrp.getType() == 21) {
                    if (!TextUtils.isEmpty(sgrp.getTitle()) && sgrp.getTitle().contains(content)) {
                        filteredInfoList.add(sgrp);
                        routeConversation(sgrp, groupList, contactsList);
                    }
                    continue;
                }
                // Types other than 1 and 2 are always kept, whatever the keyword. They can then be
                // added a second time if they also match by name below.
                if (sgrp.getType() != 1 && sgrp.getType() != 2) {
                    filteredInfoList.add(sgrp);
                    routeConversation(sgrp, groupList, contactsList);
                }
                EMConversation conversation = EMClient.getInstance().chatManager().getConversation(sgrp.getId());
                if (conversation == null) {
                    continue;
                }
                if (conversation.isGroup()) {
                    //群组
                    GroupWrapper group = ChatManager.getGroupInfo(conversation.conversationId());
                    if (group != null && (!isMine || group.getOwner().equals(currentUid))) {
                        if (!TextUtils.isEmpty(group.getGroupName()) && group.getGroupName().contains(content)) {
                            filteredInfoList.add(sgrp);
                            routeConversation(sgrp, groupList, contactsList);
                        } else if (!TextUtils.isEmpty(sgrp.getTitle()) && sgrp.getTitle().contains(content)) {
                            filteredInfoList.add(sgrp);
                            routeConversation(sgrp, groupList, contactsList);
                        }
                    }
                } else if (!isMine) {
                    ContactPersonInfo personInfo =
                            TaskRunner.callOrDefault(null,
                                    new ResultCallable<ContactPersonInfo>() {
                                        @Override
                                        public ContactPersonInfo run() throws Throwable {
                                            return getContactPerson(conversation.conversationId());
                                        }
                                    });
                    if (personInfo != null) {
                        String title = personInfo.getShowName(context);
                        if (title != null && title.contains(content)) {
                            filteredInfoList.add(sgrp);
                            routeConversation(sgrp, groupList, contactsList);
                        }
                    }
                }
            }
        }
        return filteredInfoList;
    }

    private void routeConversation(ConversationInfo conversation, List<ConversationInfo> groupList, List<ConversationInfo> contactsList) {
        if (conversation.getType() != 2 && conversation.getType() != 11) {
            if (contactsList != null) {
                contactsList.add(conversation);
            }
        } else if (groupList != null) {
            groupList.add(conversation);
        }
    }

    public List<ConversationInfo> filterConversations(List<ConversationInfo> conversationInfoList, String content, boolean isMine) {
        if (conversationInfoList == null) {
            conversationInfoList = new ArrayList<>();
        }
        List<ConversationInfo> filteredInfoList = new ArrayList<>();
        if (TextUtils.isEmpty(content)) {
            return conversationInfoList;
        }
        if (conversationInfoList != null && !conversationInfoList.isEmpty()) {
            String currentUid = AccountManager.getInstance().getCurrentAccount().getUid();
            for (int i1 = 0; i1 < conversationInfoList.size(); i1++) {
                ConversationInfo sgrp = conversationInfoList.get(i1);
                if (this.cancelToken != null && this.cancelToken.isCanceled()) {
                    return filteredInfoList;
                }
                if (sgrp.getType() == 11 || sgrp.getType() == 21) {
                    if (!TextUtils.isEmpty(sgrp.getTitle()) && sgrp.getTitle().contains(content)) {
                        filteredInfoList.add(sgrp);
                    }
                    continue;
                }
                if (sgrp.getType() != 1 && sgrp.getType() != 2) {
                    filteredInfoList.add(sgrp);
                }
                EMConversation conversation = EMClient.getInstance().chatManager().getConversation(sgrp.getId());
                if (conversation == null) {
                    continue;
                }
                if (conversation.isGroup()) {
                    //群组
                    GroupWrapper group = ChatManager.getGroupInfo(conversation.conversationId());
                    if (group != null && (!isMine || group.getOwner().equals(currentUid))) {
                        if (!TextUtils.isEmpty(group.getGroupName()) && group.getGroupName().contains(content)) {
                            filteredInfoList.add(sgrp);
                        } else if (sgrp.getTitle().contains(content)) {
                            filteredInfoList.add(sgrp);
                        }
                    }
                } else if (!isMine) {
                    ContactPersonInfo personInfo =
                            TaskRunner.callOrDefault(null,
                                    new ResultCallable<ContactPersonInfo>() {
                                        @Override
                                        public ContactPersonInfo run() throws Throwable {
                                            return getContactPerson(conversation.conversationId());
                                        }
                                    });
                    if (personInfo != null) {
                        String title = personInfo.getShowName(context);
                        if (title != null && title.contains(content)) {
                            filteredInfoList.add(sgrp);
                        }
                    }
                }
            }
        }
        return filteredInfoList;
    }

    public List<ConversationInfo> filterConversations2(List<ConversationInfo> conversationInfoList, String content) {
        if (TextUtils.isEmpty(content)) {
            return conversationInfoList;
        }
        if (conversationInfoList == null) {
            return null;
        }
        if (conversationInfoList.isEmpty()) {
            return null;
        }
        List<ConversationInfo> filteredConversations =
                new ArrayList<ConversationInfo>();
        for (ConversationInfo sgrp : conversationInfoList) {
            if (this.cancelToken != null && this.cancelToken.isCanceled()) {
                return null;
            }
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(sgrp.getId());
            if (conversation == null) {
                continue;
            }
            EMMessage lastMessage = conversation.getLastMessage();
            if (lastMessage != null && lastMessage.getType() == EMMessage.Type.TXT) {
                EMTextMessageBody body = (EMTextMessageBody) lastMessage.getBody();
                String message = body.getMessage();
                if (!TextUtils.isEmpty(message)) {
                    boolean attachNoEmpty = !TextUtils.isEmpty(lastMessage.getStringAttribute("attachment", null));
                    // Only plain text messages without an attachment attribute are searched.
                    if (!attachNoEmpty && message.contains(content)) {
                        filteredConversations.add(sgrp);
                    }
                }
            }
        }
        return filteredConversations;
    }

    private void collectMatchingConversations(List<EMConversation> listMessage,
                                              String filter,
                                              List<EMConversation> filteredList) {
        for (EMConversation conversation : listMessage) {
            EMMessage lastMessage = conversation.getLastMessage();
            if (lastMessage != null && lastMessage.getType() == EMMessage.Type.TXT) {
                EMTextMessageBody body = (EMTextMessageBody) lastMessage.getBody();
                String message = body.getMessage();
                if (message != null) {
                    if (message.contains(filter)) {
                        filteredList.add(conversation);
                    }
                }
            }
        }
    }

    private void mergeConversations(List<ConversationInfo> conversationInfoList, List<ConversationInfo> newList) {
        if (newList == null) {
            return;
        }
        for (int i1 = 0; i1 < newList.size(); i1++) {
            replaceOrAdd(conversationInfoList, newList.get(i1));
        }
    }

    private void replaceOrAdd(List<ConversationInfo> conversationInfoList, ConversationInfo conversationInfo) {
        if (conversationInfo == null) {
            return;
        }
        for (int i1 = 0; i1 < conversationInfoList.size(); i1++) {
            ConversationInfo existing = conversationInfoList.get(i1);
            // Replaces an item with the same id in place, keeping its position. New ids are
            // appended.
            if (existing != null && TextUtils.equals(conversationInfo.getId(), existing.getId())) {
                conversationInfoList.remove(i1);
                conversationInfoList.add(i1, conversationInfo);
                return;
            }
        }
        conversationInfoList.add(conversationInfo);
    }

    private ConversationInfo removePersonConversation(List<ConversationInfo> conversationInfoList, String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        for (int i1 = 0; i1 < conversationInfoList.size(); i1++) {
            ConversationInfo conversationInfo = conversationInfoList.get(i1);
            if (conversationInfo.getType() == 1 && uid.equals(conversationInfo.getId())) {
                conversationInfoList.remove(i1);
                return conversationInfo;
            }
        }
        return null;
    }

    public void sortConversationList(List<ConversationInfo> conversationInfoList, boolean noFlag) {
        conversationStore.loadTopInfo(conversationInfoList);

        Comparator<ConversationInfo> comparator = new Comparator<ConversationInfo>() {
            @Override
            public int compare(ConversationInfo conversation1, ConversationInfo conversation2) {
                // With noFlag set, type 21 goes first and the top flag is ignored. Otherwise the
                // top value decides before the time does.
                if (noFlag && conversation1.getType() != conversation2.getType()) {
                    if (conversation1.getType() == 21) {
                        return -1;
                    }
                    if (conversation2.getType() == 21) {
                        return 1;
                    }
                }
                // Types 13, 26 and 3 are pinned in that order ahead of every other conversation,
                // before top and time are considered.
                if (conversation1.getType() == 13) {
                    return -1;
                }
                if (conversation2.getType() == 13) {
                    return 1;
                }
                if (conversation1.getType() == 26) {
                    return -1;
                }
                if (conversation2.getType() == 26) {
                    return 1;
                }
                if (conversation1.getType() == 3) {
                    return -1;
                }
                if (conversation2.getType() == 3) {
                    return 1;
                }

                if (!noFlag && conversation1.getTop() != conversation2.getTop()) {
                    return conversation1.getTop() > conversation2.getTop() ? -1 : 1;
                }
                if (conversation1.getLastSortTime() != conversation2.getLastSortTime()) {
                    return conversation1.getLastSortTime() >= conversation2.getLastSortTime() ?
                            -1 : 1;
                }
                if (conversation1.getType() == 2 && conversation2.getType() == 2) {
                    String id1 = conversation1.getId();
                    String id2 = conversation2.getId();
                    // Group ids of 18 or more characters sort after shorter ones. Within the same
                    // length class, larger numeric ids come first. Ids that are not numeric fall
                    // back to reverse string order.
                    if (id1.length() >= 18 && id2.length() < 18) {
                        return 1;
                    } else if (id1.length() < 18 && id2.length() >= 18) {
                        return -1;
                    }
                    if (!conversation1.getId().equals(conversation2.getId())) {
                        try {
                            long conlong1 = Long.parseLong(conversation1.getId());
                            long conlong2 = Long.parseLong(conversation2.getId());
                            if (conlong1 != conlong2) {
                                return conlong1 >= conlong2 ?
                                        -1 : 1;
                            }
                        } catch (Exception ex) {
                        }
                        return conversation2.getId().compareTo(conversation1.getId());
                    }
                }
                return 0;
            }
        };
        // The legacy merge sort does not check whether the comparator's results agree with each
        // other. TimSort may throw IllegalArgumentException here, because two conversations of
        // type 13 each compare as -1 against the other. The property is JVM-wide, so it also
        // affects every later Collections.sort call in the process.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Collections.sort(conversationInfoList, comparator);
        int topCount = 0;
        for (int i = 0; i < conversationInfoList.size(); i++) {
            ConversationInfo conversationInfo = conversationInfoList.get(i);
            if (conversationInfo.getTop() > 0) {
                topCount = i + 1;
            } else {
                break;
            }
        }
        // Non-top notification-like items are pulled up so they sit no lower than index sortStart
        // - 1. Example: 3 top items give sortStart 23. Two matching items at indexes 30 and 40 are
        // moved to indexes 21 and 22.
        int sortStart = topCount + 20;
        // With 20 or fewer items after the top block, no item is moved.
        if (conversationInfoList.size() <= sortStart) {
            return;
        }
        // 把非置顶的通知类会话移到前20条以内
        SparseArray<ConversationInfo> stickTopDatas = new SparseArray<>();
        for (int i = topCount; i < conversationInfoList.size(); i++) {
            ConversationInfo conversationInfo = conversationInfoList.get(i);
            if (conversationInfo.getType() == 3
                    || conversationInfo.getType() == 15
                    || conversationInfo.getType() == 22
                    || conversationInfo.getType() == 23) {
                stickTopDatas.put(i, conversationInfo);
            }
        }
        int stickTopDataCount = stickTopDatas.size();
        for (int i = 0; i < stickTopDataCount; i++) {
            int targetIndex = sortStart - stickTopDataCount + i;
            // Moves an item only if it sits below its target slot. Items already at or above the
            // target keep their place.
            if (stickTopDatas.keyAt(i) > targetIndex) {
                ConversationInfo conversationInfo = stickTopDatas.valueAt(i);
                conversationInfoList.remove(conversationInfo);
                conversationInfoList.add(targetIndex, conversationInfo);
            }
        }
        // Second pass: items of type 22 are kept within 5 slots after the top block. Example:
        // topCount 3 and one such item give target index 7.
        topCount += 5;
        stickTopDatas.clear();
        for (int i = 0; i < conversationInfoList.size(); i++) {
            ConversationInfo conversationInfo = conversationInfoList.get(i);
            if (conversationInfo.getType() == 22) {
                stickTopDatas.put(i, conversationInfo);
            }
        }
        stickTopDataCount = stickTopDatas.size();
        for (int i = 0; i < stickTopDataCount; i++) {
            // The target can be negative if there are more type-22 items than topCount + 5. In
            // that case keyAt(i) is always greater than the target and add(int, E) receives a
            // negative index.
            int targetIndex = topCount - stickTopDataCount + i;
            if (stickTopDatas.keyAt(i) > targetIndex) {
                ConversationInfo conversationInfo = stickTopDatas.valueAt(i);
                conversationInfoList.remove(conversationInfo);
                conversationInfoList.add(targetIndex, conversationInfo);
            }
        }
    }

    public void sortConversationList(List<ConversationInfo> conversationInfoList) {
        sortConversationList(conversationInfoList, false);
    }

    /**
     * Pinned conversations first, then by the time of the last message.
     */
    public void sortConversations(List<ConversationInfo> conversationInfoList) {
        sortConversationList(conversationInfoList, false);
    }

    public void sortByIdDescending(List<ConversationInfo> conversationInfoList) {
        Comparator<ConversationInfo> comparator = new Comparator<ConversationInfo>() {
            @Override
            public int compare(ConversationInfo conversation1, ConversationInfo conversation2) {
                String id1 = conversation1.getId();
                String id2 = conversation2.getId();
                if (id1.length() >= 18 && id2.length() < 18) {
                    return 1;
                } else if (id1.length() < 18 && id2.length() >= 18) {
                    return -1;
                }
                if (!conversation1.getId().equals(conversation2.getId())) {
                    try {
                        long conlong1 = Long.parseLong(conversation1.getId());
                        long conlong2 = Long.parseLong(conversation2.getId());
                        if (conlong1 != conlong2) {
                            return conlong1 >= conlong2 ?
                                    -1 : 1;
                        }
                    } catch (Exception ex) {
                    }
                    return conversation2.getId().compareTo(conversation1.getId());
                }
                return 0;
            }
        };

        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Collections.sort(conversationInfoList, comparator);
    }

    public void sortGroups(List<GroupWrapper> emGroups) {
        Comparator<GroupWrapper> comparator = new Comparator<GroupWrapper>() {
            @Override
            public int compare(GroupWrapper conversation1, GroupWrapper conversation2) {
                String id1 = conversation1.getGroupId();
                String id2 = conversation2.getGroupId();
                if (id1.length() >= 18 && id2.length() < 18) {
                    return 1;
                } else if (id1.length() < 18 && id2.length() >= 18) {
                    return -1;
                }
                if (!conversation1.getGroupId().equals(conversation2.getGroupId())) {
                    try {
                        long conlong1 = Long.parseLong(conversation1.getGroupId());
                        long conlong2 = Long.parseLong(conversation2.getGroupId());
                        if (conlong1 != conlong2) {
                            return conlong1 >= conlong2 ?
                                    -1 : 1;
                        }
                    } catch (Exception ex) {
                    }
                    return conversation2.getGroupId().compareTo(conversation1.getGroupId());
                }
                return 0;
            }
        };
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Collections.sort(emGroups, comparator);
    }

    public void sortPinyin(List<ConversationInfo> conversationInfoList, final String filter) {
        try {
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            // The first sort orders by full pinyin. The merge sort is stable, so the second sort
            // keeps that order where the keyword ranking gives 0.
            Collections.sort(conversationInfoList, (c1, c2) ->
                    PinyinUtil.toPinyin(c1.getFullpinyin()).compareTo(PinyinUtil.toPinyin(c2.getFullpinyin())));
            Collections.sort
                    (conversationInfoList, (o1, o2) ->
                    {
                        String name1 = PinyinUtil.toPinyin(o1.getTitle());
                        String name2 = PinyinUtil.toPinyin(o2.getTitle());
                        String fullPinYin1 = PinyinUtil.toPinyin(o1.getFullpinyin());
                        String fullPinYin2 = PinyinUtil.toPinyin(o2.getFullpinyin());
                        // Ranks titles that contain the keyword, with matches at the start first
                        // and exact matches before partial ones. Then titles matching without
                        // spaces, then full pinyin, and finally plain pinyin order.
                        if (!TextUtils.isEmpty(filter)) {
                            if (name1.contains(filter) && name2.contains(filter)) {
                                int offset1 = name1.indexOf(filter);
                                int offset2 = name2.indexOf(filter);
                                if (offset1 != 0 && offset2 == 0) {
                                    return 1;
                                } else if (offset1 == 0 && offset2 != 0) {
                                    return -1;
                                }
                                if (TextUtils.equals(filter, name1) && !TextUtils.equals(filter, name2)) {
                                    return -1;
                                }
                                if (!TextUtils.equals(filter, name1) && TextUtils.equals(filter, name2)) {
                                    return 1;
                                }
                                return name1.indexOf(filter) - name2.indexOf(filter);
                            } else if (name1.contains(filter) && !name2.contains(filter)) {
                                return -1;
                            } else if (!name1.contains(filter) && name2.contains(filter)) {
                                return 1;
                            } else {
                                String trimFilter = filter.replace(" ", "");
                                if (name1.replace(" ", "").contains(trimFilter) && name2.replace(" ", "")
                                        .contains(trimFilter)) {
                                    int offset1 = name1.replace(" ", "").indexOf(trimFilter);
                                    int offset2 = name2.replace(" ", "").indexOf(trimFilter);
                                    if (offset1 != 0 && offset2 == 0) {
                                        return 1;
                                    } else if (offset1 == 0 && offset2 != 0) {
                                        return -1;
                                    }
                                    if (TextUtils.equals(filter, name1)
                                            && !TextUtils.equals(filter, name2)) {
                                        return -1;
                                    }
                                    if (!TextUtils.equals(filter, name1)
                                            && TextUtils.equals(filter, name2)) {
                                        return 1;
                                    }
                                    return name1.replace(" ", "").indexOf(trimFilter) - name2
                                            .replace(" ", "").indexOf(trimFilter);
                                } else if (name1.replace(" ", "").contains(trimFilter) && !name2.replace
                                        (" ", "").contains(trimFilter)) {
                                    return -1;
                                } else if (!name1.replace(" ", "")
                                        .contains(trimFilter) && name2
                                        .replace(" ", "").contains(trimFilter)) {
                                    return 1;
                                } else if (fullPinYin1.replace(" ", "")
                                        .contains(trimFilter) && fullPinYin2
                                        .replace(" ", "").contains(trimFilter)) {
                                    int offset1 = fullPinYin1.replace(" ", "").indexOf(trimFilter);
                                    int offset2 = fullPinYin2.replace(" ", "").indexOf(trimFilter);
                                    if (offset1 != 0 && offset2 == 0) {
                                        return 1;
                                    } else if (offset1 == 0 && offset2 != 0) {
                                        return -1;
                                    }
                                    String chars1 = "";
                                    String chars2 = "";
                                    String[] charsarr1 = o1.getFullpinyin().split(" ");
                                    String[] charsarr2 = o2.getFullpinyin().split(" ");
                                    int chars1index = 0;
                                    for (int i = 0; i < charsarr1.length; i++) {
                                        chars1 = charsarr1[i];
                                        if (!TextUtils.isEmpty(chars1) && chars1.contains(trimFilter)) {
                                            chars1index = i;
                                            break;
                                        }
                                    }
                                    int chars2index = 0;
                                    for (int i = 0; i < charsarr2.length; i++) {
                                        chars2 = charsarr2[i];
                                        if (!TextUtils.isEmpty(chars2) && chars2.contains(trimFilter)) {
                                            chars2index = i;
                                            break;
                                        }
                                    }
                                    // For pinyin matches, the syllable where the keyword first
                                    // appears decides. An earlier syllable ranks higher, and for
                                    // the same syllable an exact match wins.
                                    if (chars1index < chars2index) {
                                        return -1;
                                    } else if (chars1index > chars2index) {
                                        return 1;
                                    } else if (chars1index == chars2index && !TextUtils.equals(chars1,
                                            chars2)) {
                                        if (TextUtils.equals(chars1, trimFilter) && !TextUtils.equals
                                                (chars2, trimFilter)) {
                                            return -1;
                                        }
                                        if (!TextUtils.equals(chars1, trimFilter) && TextUtils.equals
                                                (chars2, trimFilter)) {
                                            return 1;
                                        }
                                    }
                                } else if (fullPinYin1.replace(" ", "").contains(trimFilter) &&
                                        !fullPinYin2.replace(" ", "").contains(trimFilter)) {
                                    return -1;
                                } else if (!fullPinYin1.replace(" ", "")
                                        .contains(trimFilter) && fullPinYin2
                                        .replace(" ", "").contains(trimFilter)) {
                                    return 1;
                                }
                            }
                        }
                        return fullPinYin1.compareTo(fullPinYin2);
                    });
        } catch (Exception e) {
            Logger2.getLogger().isConfigured().error(TAG, "sortPerson error = " + e.toString());
        }
    }

    public List<ContactPersonInfo> searchContacts(String keyword) {
        List<ContactPersonInfo> searchResults = new ArrayList<>();
        List<ConversationInfo> conversations = new ArrayList<>();
        loadLocalConversations(conversations);
        List<ConversationInfo> filteredList = new ArrayList<>();
        for (ConversationInfo conversation : conversations) {
            if (!TextUtils.isEmpty(conversation.getTitle()) && conversation.getTitle().contains(keyword)) {
                filteredList.add(conversation);
            }
        }
        if (!filteredList.isEmpty()) {
            sortConversationList(filteredList);
            for (ConversationInfo conversation : filteredList) {
                Parcelable tagObj = conversation.getTagObj();
                // Uses the contact stored on the conversation when there is one. Otherwise a
                // minimal contact is built from the id and title.
                ContactPersonInfo personInfo;
                if (tagObj != null && tagObj instanceof ContactPersonInfo) {
                    personInfo = (ContactPersonInfo) tagObj;
                } else {
                    personInfo = new ContactPersonInfo();
                    personInfo.setUid(conversation.getId());
                    personInfo.setName(conversation.getTitle());
                }
                personInfo.setType(19);
                personInfo.setLastReadTime(conversation.getLastMsgTime());
                searchResults.add(personInfo);
            }
        }
        return searchResults;
    }

    // 按最近会话时间对联系人排序
    public void sortContactsByRecent(List<ContactPersonInfo> contacts) {
        if (contacts != null && !contacts.isEmpty()) {
            Map<String, Long> lastMsgTimes = new HashMap<>();
            List<ConversationInfo> conversations = new ArrayList<>();
            loadLocalConversations(conversations);
            if (!conversations.isEmpty()) {
                sortConversationList(conversations);
                for (ConversationInfo conversation : conversations) {
                    lastMsgTimes.put(conversation.getId(), conversation.getLastMsgTime());
                }
            }
            for (int i1 = 0; i1 < contacts.size(); i1++) {
                ContactPersonInfo personInfo = contacts.get(i1);
                Long lastMsgTime = lastMsgTimes.get(personInfo.getUid());
                if (lastMsgTime != null) {
                    personInfo.setLastReadTime(lastMsgTime);
                    personInfo.setType(19);
                }
            }
            Comparator<ContactPersonInfo> comparator = new Comparator<ContactPersonInfo>() {
                @Override
                public int compare(ContactPersonInfo person1, ContactPersonInfo person2) {
                    if (person1.getLastReadTime() != person2.getLastReadTime()) {
                        // Newest read time first. Contacts with no conversation keep their
                        // existing time.
                        return person1.getLastReadTime() < person2.getLastReadTime() ? 1 : -1;
                    }
                    return 0;
                }
            };
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            Collections.sort(contacts, comparator);
        }
    }

    // 把有单聊会话的联系人移到前面
    public void moveRecentContactsToTop(List<ContactPersonInfo> contacts) {
        if (contacts != null && !contacts.isEmpty()) {
            ArrayList<ConversationInfo> conversations = new ArrayList<>();
            loadLocalConversations(conversations);
            if (contacts != null) {
                for (int i1 = 0; i1 < contacts.size(); i1++) {
                    ContactPersonInfo personInfo = contacts.get(i1);
                    // Removing matched conversations from the local list means each conversation
                    // is matched to only one contact.
                    ConversationInfo conversation = removePersonConversation(conversations, personInfo.getUid());
                    if (conversation != null) {
                        personInfo.setLastReadTime(conversation.getLastMsgTime());
                        for (int i2 = 0; i2 < contacts.size(); i2++) {
                            // Moves the contact in front of the first contact whose time is not
                            // newer. Since the list keeps being reordered, an item can shift
                            // position while the loop is still running.
                            if (contacts.get(i2).getLastReadTime() <= personInfo.getLastReadTime()) {
                                personInfo.setType(19);
                                contacts.remove(i1);
                                contacts.add(i2, personInfo);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The message category entries (notices, validations, @me, reminders...) as a new list the
     * caller may change.
     */
    public List<ConversationInfo> getConversations() {
        return buildSpeciesConversations();
    }

    public List<ConversationInfo> buildSpeciesConversations() {
        List<MessageSpecies> speciesList = messageManager.getSpeciesList();

        List<ConversationInfo> ciList = new ArrayList<>();

        ConversationInfo ci = new ConversationInfo();
        ci.setTitle(context.getString(R.string.in_box));
        ci.setType(3);
        MessageSpecies ms = messageManager.getInboxSpecies();
        // A zero id falls back to a random UUID, so the inbox entry still has a non-empty, unique
        // id.
        if (ms.getId() != 0) {
            ci.setId("" + ms.getId());
        } else {
            ci.setId(UUID.randomUUID().toString());
        }
        ci.setUnReadCount(ms.getNoRead());
        ci.setLastMsgTime(ms.getUpdateTime());
        ci.setShowNum(ms.getShowNum());
        ciList.add(ci);

        if (speciesList != null && !speciesList.isEmpty()) {
            List<MessageSpecies> listTemp = new ArrayList<>(speciesList);
            for (final MessageSpecies info : listTemp) {
                // Species with no messages are left out. Type 1 uses the unique id and list type
                // 10, and type 13 uses the remind count and the latest remind.
                if (info == null || info.getAllCount() == 0) {
                    continue;
                }
                ci = new ConversationInfo();
                ci.setId("" + info.getId());
                ci.setPic(info.getLogo());
                ci.setTitle(info.getName());
                ci.setShowNum(info.getShowNum());
                if (!TextUtils.isEmpty(info.getSubtitle())) {
                    ci.setContent(new SpannableString(info.getSubtitle()));
                }

                ci.setUnReadCount(info.getNoRead());
                ci.setLastMsgTime(info.getUpdateTime());
                ci.setType(ConversationInfo.convertFromMessageSpeciesType(info.getType()));
                ci.setTagObj2(info);

                if (info.getType() == 1) {
                    ci.setId(info.getUniqueId());
                    ci.setType(10);
                } else if (info.getType() == 13) {
                    info.setNoRead(messageManager.getRemindCount());
                    ci.setUnReadCount(messageManager.getRemindCount());
                    RemindBean remindBean = null;
                    try {
                        remindBean = RemindSender.getRemindBean(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (remindBean != null) {
                        ci.setContent(new SpannableString(remindBean.getRemindContent()));
                        ci.setLastMsgTime(remindBean.getCreatTime());
                    }
                }
                if (ci.getType() > 0) {
                    ciList.add(ci);
                }
            }
        }
        return ciList;
    }

    private void loadUsers(List<String> idList,
                           final boolean isContact) {
        loadUsers(idList, isContact, null);
    }

    private void loadUsers(final List<String> idList, final boolean isContact, final AsyncCallback asyncCallback) {
        if (idList == null || idList.isEmpty()) {
            return;
        }
        final List<String> cilist2 =
                new ArrayList<>(idList);

        ContactPersonInfoDao.getInstance(context).loadByUidsAsync(cilist2, new SimpleAsyncCallback() {
            @Override
            public void onPostExecute(Object objList) {
                List<String> remainList = new ArrayList<>();
                int foundCount = 0;
                for (String uid : cilist2) {
                    if (ContactCache.getInstance().getByUid(uid) == null) {
                        if (!TextUtils.isEmpty(uid)) {
                            remainList.add(uid);
                        }
                    } else {
                        foundCount++;
                    }
                }
                // Loads locally first. Posts only if at least one uid was found, then requests the
                // rest from the network when connected.
                if (foundCount > 0) {
                    if (isContact) {
                        EventBus.getDefault().post(new PlaceholderS2());
                    } else {
                        EventBus.getDefault().post(new PlaceholderR2());
                    }
                    if (asyncCallback != null) {
                        asyncCallback.onPostExecute(objList);
                    }
                }
                // 本地没有的用户从网络加载
                if (NetworkUtils.isNetworkAvailable(context)) {
                    loadUsersFromWeb(remainList, isContact, asyncCallback);
                }
            }
        }, queryExecutor);
    }

    private void fetchGroups(final List<String> groupIdList, final boolean isContact, final AsyncCallback asyncCallback) {
        if (groupIdList == null || groupIdList.isEmpty()) {
            return;
        }
        // Ids already being fetched by another call are removed from the caller's list, and the
        // remaining ids are claimed. Each id is released after its own attempt, so a later call
        // can fetch it again.
        synchronized (pendingIds) {
            for (int i1 = groupIdList.size() - 1; i1 >= 0; i1--) {
                final String groupId = groupIdList.get(i1);
                if (pendingIds.contains(groupId)) {
                    groupIdList.remove(i1);
                } else {
                    pendingIds.add(groupId);
                }
            }
        }
        if (groupIdList.isEmpty()) {
            return;
        }

        unreadTask2 = TaskExecutor.getInstance().submit(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                int successCount = 0;
                for (String gid : groupIdList) {
                    try {
                        // A 30 ms pause before each fetch spaces out the server requests in this
                        // batch.
                        Thread.sleep(30L);
                        // Once the task is canceled, the remaining ids are released without
                        // fetching, so they are not left blocked in pendingIds.
                        if (unreadTask2.isCanceled()) {
                            synchronized (pendingIds) {
                                pendingIds.remove(gid);
                            }
                            continue;
                        }
                        EMGroup emGroup = ChatManager.fetchGroup(gid);
                        if (emGroup != null) {
                            ChatManager.saveGroup(emGroup);
                            successCount++;
                        }

                        // 每20个刷新一次界面
                        if (successCount % 20 == 0) {
                            if (isContact) {
                                EventBus.getDefault().post(new PlaceholderL());
                            } else {
                                EventBus.getDefault().post(new PlaceholderF());
                            }
                            if (asyncCallback != null) {
                                asyncCallback.onPostExecute(true);
                            }
                        }
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                        // For these server error codes the group conversation is deleted locally,
                        // not kept for a retry.
                        if (e.getErrorCode() == 605
                                || e.getErrorCode() == 602
                                || e.getErrorCode() == 600) {
                            ChatManager.deleteConversation2(context, gid);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    synchronized (pendingIds) {
                        pendingIds.remove(gid);
                    }
                }
                boolean result = successCount > 0;
                return result;
            }
        }, queryExecutor);
        unreadTask2.setCallback(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                if (result) {
                    if (isContact) {
                        EventBus.getDefault().post(new PlaceholderL());
                    } else {
                        EventBus.getDefault().post(new PlaceholderF());
                    }
                    if (asyncCallback != null) {
                        asyncCallback.onPostExecute(result);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
        // Only contact loads record their task in loadTask, which is what cancelLoad cancels. Each
        // call replaces unreadTask2 regardless.
        if (isContact) {
            loadTask = unreadTask2;
        }
    }

    private void fetchGroups(List<String> groupIdList, boolean isRefreshContact) {
        fetchGroups(groupIdList, isRefreshContact, null);
    }

    private void loadUsersFromWeb(List<String> idList, boolean isContact) {
        loadUsersFromWeb(idList, isContact, null);
    }

    private void loadUsersFromWeb(List<String> idList, final boolean isContact, final AsyncCallback asyncCallback) {
        if (idList == null || idList.isEmpty()) {
            return;
        }
        UserLoadManager.getInstance(context).loadUsersFromWeb(TAG, idList, new SimpleAsyncCallback() {
            @Override
            public void onPostExecute(Object obj) {
                // A null result means nothing was loaded, so no event or callback is sent.
                if (obj == null) {
                    return;
                }
                if (isContact) {
                    EventBus.getDefault().post(new PlaceholderS2());
                } else {
                    EventBus.getDefault().post(new PlaceholderR2());
                }
                if (asyncCallback != null) {
                    asyncCallback.onPostExecute(obj);
                }
            }
        });
    }

    public void resetUnreadStateAll() {
        Map<String, EMConversation> conversationMap = EMClient.getInstance().chatManager()
                .getAllConversations();
        Collection<EMConversation> conversations = conversationMap.values();
        Iterator<EMConversation> iterator = conversations.iterator();
        while (iterator.hasNext()) {
            EMConversation emConversation = iterator.next();
            markConversationRead(emConversation);
        }
        ChatMessageSender.resendPending(this.context);
        messageManager.clearAllUnread();
    }

    public void resetUnreadState() {
        Map<String, EMConversation> conversationMap = EMClient.getInstance().chatManager()
                .getAllConversations();
        Collection<EMConversation> conversations = conversationMap.values();
        Iterator<EMConversation> iterator = conversations.iterator();
        while (iterator.hasNext()) {
            EMConversation emConversation = iterator.next();
            markConversationRead(emConversation);
        }
        ChatMessageSender.resendPending(this.context);
        messageManager.clearUnread();
    }

    /**
     * 发送已读回执并清除未读
     *
     * @param emConversation
     */
    public void markConversationRead(EMConversation emConversation) {
        Logger2.getLogger().isConfigured().info(TAG, "markMessagesAsRead .");
        sendReadAck(emConversation, emConversation.getUnreadMsgCount());
        emConversation.markAllMessagesAsRead();
    }

    public void sendReadAck(EMConversation conversation, int count) {
        Logger2.getLogger().isConfigured().info(TAG, "onAllMessagesAsRead ." +
                (conversation == null ? "" : conversation.conversationId()) + " = " + count);
        // A count of 0 sends nothing. If there is no last message, the ack is built but not sent.
        if (count == 0) {
            return;
        }
        EMMessage ackMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        EMCmdMessageBody body = new EMCmdMessageBody("CMD_READ_ACK");
        ackMsg.addBody(body);
        // The ack is addressed to the current user's own account, as a single-chat command.
        ackMsg.setTo(EMClient.getInstance().getCurrentUser());
        ackMsg.setChatType(EMMessage.ChatType.Chat);
        ackMsg.setAttribute("unreadCount", count);
        EMMessage lastMsg = conversation.getLastMessage();
        if (lastMsg == null) {
            return;
        }
        ackMsg.setAttribute("messageId", lastMsg.getMsgId());
        ackMsg.setAttribute("timestamp", lastMsg.getMsgTime());
        ackMsg.setAttribute("conversationId", conversation.conversationId());
        ackMsg.setAttribute("conversationType", conversation.getType() == EMConversation.EMConversationType.GroupChat ? 1 : 0);

        EMClient.getInstance().chatManager().sendMessage(ackMsg);
        Logger2.getLogger().isConfigured().info(TAG, "onAllMessagesAsRead = send");
    }

    public ConversationInfo getConversationInfo(String conversationId) {
        EMConversation emConversation = EMClient.getInstance().chatManager().getConversation(conversationId, EMConversation.EMConversationType.GroupChat);
        if (emConversation == null) {
            return null;
        }
        ConversationWrapper eCopy = new ConversationWrapper(emConversation);
        ConversationInfo conversationInfo = new ConversationInfo();
        conversationInfo.setId(conversationId);
        conversationInfo.setType(2);
        if (isNoDisturb(eCopy)) {
            conversationInfo.setNoDisturbing(true);
        }
        conversationInfo.setUnReadCount(eCopy.getUnreadMsgCount());
        EMMessage lastMessage = eCopy.getLastMessage();
        if (isAtMe(conversationInfo.getId())) {
            conversationInfo.setAtMe(true);
        }
        if (hasJoinedSmart(conversationInfo.getId())) {
            conversationInfo.setReplyMe(true);
        }
        List<String> listContactid = Collections.synchronizedList(new ArrayList<String>());
        List<String> listGroupId = Collections.synchronizedList(new ArrayList<String>());
        GroupWrapper emGroup = ChatManager.getGroupInfo(emConversation.conversationId());
        if (emGroup != null) {
            conversationInfo.setListPic(getGroupMemberPics(emGroup, listContactid));
            conversationInfo.setTitle(getGroupTitle(emGroup));
            int shows = emGroup.getMemberCount();
            if (isGroupType105(emGroup)) {
                conversationInfo.setUnReadCount(0);
            }
            // Queues the group for a refresh when it has no member lists or no member count, or
            // when fewer than 4 members are listed and the count differs from admins + members +
            // 1. Example: a count of 10 with 1 admin and 2 members queues it. A count of 4 with 1
            // admin and 2 members does not.
            if ((emGroup.getAdminList() == null && emGroup.getMembers() == null
                    || shows == 0 || (shows != emGroup.getAdminList().size() + emGroup.getMembers().size() + 1 && emGroup.getAdminList().size() + emGroup.getMembers().size() < 4))
                    && listGroupId != null) {
                listGroupId.add(emConversation.conversationId());
            }
            if (lastMessage != null) {
                conversationInfo.setLastMsgTime(lastMessage.getMsgTime());
                conversationInfo.setContent(getConversationSpannable(eCopy, listContactid, conversationInfo));
            }
            fetchGroups(listGroupId);
            loadUsers(listContactid);
            return conversationInfo;
        }
        conversationInfo.setTitle("未命名");
        if (listGroupId != null) {
            listGroupId.add(emConversation.conversationId());
        }
        // An existing conversation whose group is not loaded locally returns null. The id is added
        // only to a local list that is then discarded.
        return null;
    }

    public List<ConversationWrapper> filterGroupWrappers(List<ConversationWrapper> conversations) {
        List<ConversationWrapper> filteredConversations =
                new ArrayList<ConversationWrapper>();
        if (conversations != null && !conversations.isEmpty()) {
            for (ConversationWrapper conversation : conversations) {
                if (this.cancelToken != null && this.cancelToken.isCanceled()) {
                    return new ArrayList<>();
                }
                if (conversation.isGroup()) {
                    //群组
                    GroupWrapper emGroup = ChatManager.getGroupInfo(conversation.conversationId());
                    // Keeps only course groups of type 101 or 104. One-to-one chats are dropped.
                    if (!isGroupType101(emGroup) && !isGroupType104(emGroup)) {
                        continue;
                    }
                    filteredConversations.add(conversation);
                }
            }
        }
        return filteredConversations;
    }

    public static boolean isGroupType101(GroupWrapper sgrp) {
        if (sgrp == null) {
            return false;
        }
        String description = sgrp.getDescription();
        return !TextUtils.isEmpty(description) && "101".equals(JsonUtil.getJsonValue(description, "groupType"));
    }

    public static boolean isGroupType102(GroupWrapper sgrp) {
        if (sgrp == null) {
            return false;
        }
        String description = sgrp.getDescription();
        return !TextUtils.isEmpty(description) && "102".equals(JsonUtil.getJsonValue(description, "groupType"));
    }

    public static boolean isGroupType103(GroupWrapper sgrp) {
        if (sgrp == null) {
            return false;
        }
        String description = sgrp.getDescription();
        return !TextUtils.isEmpty(description) && "103".equals(JsonUtil.getJsonValue(description, "groupType"));
    }

    public static boolean isGroupType104(GroupWrapper sgrp) {
        if (sgrp == null) {
            return false;
        }
        String description = sgrp.getDescription();
        return !TextUtils.isEmpty(description) && "104".equals(JsonUtil.getJsonValue(description, "groupType"));
    }

    public static boolean isGroupType105(GroupWrapper sgrp) {
        if (sgrp == null) {
            return false;
        }
        String description = sgrp.getDescription();
        return !TextUtils.isEmpty(description) && "105".equals(JsonUtil.getJsonValue(description, "groupType"));
    }

    public static boolean isGroupType101(EMGroup emGroup) {
        return isGroupType101(new GroupWrapper(emGroup));
    }

    public static boolean isGroupType102(EMGroup emGroup) {
        return isGroupType102(new GroupWrapper(emGroup));
    }

    public static boolean isGroupType103(EMGroup emGroup) {
        return isGroupType103(new GroupWrapper(emGroup));
    }

    public static boolean isGroupType104(EMGroup emGroup) {
        return isGroupType104(new GroupWrapper(emGroup));
    }

    public static boolean isGroupType105(EMGroup emGroup) {
        return isGroupType105(new GroupWrapper(emGroup));
    }

    /**
     * A course group (groupType 101): shown with the course logo and the course's info.
     */
    public static boolean isCourseGroup(GroupWrapper sgrp) {
        return isGroupType101(sgrp);
    }

    public static boolean isCourseGroup(EMGroup emGroup) {
        return isGroupType101(emGroup);
    }

    /**
     * A class group (groupType 104): shown with the class chat icon.
     */
    public static boolean isClassGroup(GroupWrapper sgrp) {
        return isGroupType104(sgrp);
    }

    public static boolean isClassGroup(EMGroup emGroup) {
        return isGroupType104(emGroup);
    }

    /**
     * A plain group that still carries course info (groupType 105).
     */
    public static boolean hasCourseInfo(GroupWrapper sgrp) {
        return isGroupType105(sgrp);
    }

    /**
     * A unit department group (groupType 102): its members follow the unit's roster, so they are
     * neither added nor removed by hand.
     */
    public static boolean isLockedGroup(EMGroup emGroup) {
        return isGroupType102(emGroup);
    }

    /**
     * A group made in one step from a department (groupType 102 for a unit department, 103 for a
     * custom one).
     */
    public static boolean isOneKeyGroup(EMGroup emGroup) {
        return isGroupType102(emGroup) || isGroupType103(emGroup);
    }

    /**
     * A course group (groupType 101): its chat opens the course chat screen with the course's info.
     */
    public static boolean isPrivateGroup(EMGroup emGroup) {
        return isGroupType101(emGroup);
    }

    /**
     * A class group (groupType 104): its chat opens the course chat screen with the class's info.
     */
    public static boolean isReplyGroup(EMGroup emGroup) {
        return isGroupType104(emGroup);
    }

    /**
     * The course info of the group: the stored one, else the one in the group's description.
     */
    public ChatCourseInfo toCourseInfo(GroupWrapper group) {
        if (group == null) {
            return null;
        }
        ChatCourseInfo courseInfo = chatStore.getCourseInfo(group.getGroupId());
        if (courseInfo == null) {
            courseInfo = buildCourseInfoFromGroup(group);
        }
        return courseInfo;
    }

    /**
     * The course info of the conversation: the one it carries, else the stored one of its chat.
     */
    public ChatCourseInfo findCourseInfo(ConversationInfo conversation) {
        if (conversation == null) {
            return null;
        }
        ChatCourseInfo courseInfo = conversation.getChatCourseInfo();
        if (courseInfo == null) {
            courseInfo = chatStore.getCourseInfo(conversation.getId());
        }
        return courseInfo;
    }

    public static boolean isGroupNameDefault(EMGroup emGroup) {
        if (emGroup == null) {
            return false;
        }
        String description = emGroup.getDescription();
        if (TextUtils.isEmpty(description)) {
            return true;
        }
        // Returns true when the description is empty or has no groupType value.
        return TextUtils.isEmpty(JsonUtil.getJsonValue(description, "groupType"));
    }

    public void loadGroupsFromServer() {
        TaskExecutor.getInstance().submit(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                try {
                    List<String> listContactid = Collections.synchronizedList(new ArrayList<String>());
                    List<ConversationWrapper> conversationWrappers = ConversationLoader.loadConversations();
                    if (conversationWrappers == null) {
                        conversationWrappers = new ArrayList<ConversationWrapper>();
                    }
                    if (conversationWrappers.isEmpty()) {
                        EMClient.getInstance().chatManager().loadAllConversations();
                        conversationWrappers = ConversationLoader.loadConversations();
                    }
                    if (conversationWrappers != null
                            && conversationWrappers.size() > 0) {
                        for (ConversationWrapper emConversation : conversationWrappers) {
                            if (emConversation.isGroup()) {
                                GroupWrapper emGroup = ChatManager.getGroupInfo(emConversation.conversationId());
                                if (emGroup != null) {
                                    collectMemberIds(emGroup, listContactid);
                                }
                                continue;
                            }
                            if (!listContactid.contains(emConversation.conversationId())) {
                                listContactid.add(emConversation.conversationId());
                            }
                        }

                        if (listContactid != null && listContactid.size() > 0) {
                            loadUsers(listContactid);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, updateExecutor).execute();
    }

    /**
     * 设置群聊需要更新群信息的标记
     *
     * @param lostId
     * @param needUpdateGroup 是否需要更新
     */
    public static void markGroupNeedUpdate(String lostId, boolean needUpdateGroup) {
        if (TextUtils.isEmpty(lostId)) {
            return;
        }
        EMConversation emConversation = EMClient.getInstance().chatManager().getConversation(lostId, EMConversation.EMConversationType.GroupChat);
        setNeedUpdateGroup(emConversation, needUpdateGroup);
    }

    /**
     * Pins an unpinned conversation above the ones already pinned, or unpins a pinned one, and
     * stores the change.
     */
    public void toggleTop(ConversationInfo conversationInfo) {
        if (conversationInfo.getTop() > 0) {
            conversationInfo.setTop(ConversationInfo.TOP_NOT);
        } else {
            conversationInfo.setTop(conversationStore.getMaxTop() + 1);
        }
        saveConversationInfo(conversationInfo);
    }

    public void saveConversationInfo(ConversationInfo conversationInfo) {
        // A top value of 0 or more is saved. A negative value removes the stored entry.
        if (conversationInfo.getTop() >= 0) {
            conversationStore.save(conversationInfo);
        } else {
            conversationStore.remove(conversationInfo);
        }
    }

    public void muteChatGroup(String groupId, boolean mute, OperationCallback callback) {
        ApiClient.create(API_BASE_URL).a(ChatApi.class).muteGroup(groupId, mute ? "1" : "0", "1")
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        Logger2.getLogger().isConfigured().info(TAG, "muteChatGroup onResponse");
                        int result;
                        String errorMsg;
                        if (response != null && response.body() != null) {
                            TData<String> data = response.body();
                            // A result of 1 means success. A missing body is reported as -100 with
                            // a generic message.
                            if (data.getResult() == 1) {
                                if (callback != null) {
                                    callback.onSuccess(true);
                                }
                                return;
                            }
                            result = data.getResult();
                            errorMsg = data.getErrorMsg();
                        } else {
                            result = -100;
                            errorMsg = "操作失败,请稍候重试";
                        }
                        if (callback != null) {
                            callback.onError(result, errorMsg);
                        }
                    }

                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable t) {
                        Logger2.getLogger().isConfigured().info(TAG, "muteAllUser onFailure t= " + t.toString());
                        if (callback != null) {
                            callback.onError(-100, t.getMessage());
                        }
                    }
                });
    }

    private void updateGroupInfo(String groupId, String description, AsyncCallback asyncCallback) {
        TaskExecutor.getInstance().submit(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                try {
                    EMGroup emGroup = ChatManager.getGroupFromServer(groupId);
                    if (emGroup == null) {
                        return false;
                    }
                    Response<TData<String>> response = ApiClient.create(API_BASE_URL).a(ChatApi.class)
                            .updateGroup(groupId, emGroup.getGroupName(), description, "" + emGroup.getMaxUserCount()).execute();
                    // After a successful update, the group is fetched again and saved so the local
                    // copy matches the server.
                    if (response != null && response.body() != null && response.body().getResult() == 1) {
                        ChatManager.saveGroup(ChatManager.fetchGroup(groupId));
                        return true;
                    }
                    return false;
                } catch (HyphenateException | IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }, queryExecutor).setCallback(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                if (asyncCallback != null) {
                    asyncCallback.onPostExecute(result);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (asyncCallback != null) {
                    asyncCallback.onPostExecute(false);
                }
            }
        });
    }

    /**
     * Sets the given keys (for example showQRCode) in the group's description and sends it to the
     * server; the other keys of the description are kept.
     */
    public void updateGroupConfig(String groupId, JSONObject config, AsyncCallback asyncCallback) {
        GroupWrapper group = ChatManager.getGroupInfo(groupId);
        JSONObject description = null;
        if (group != null && !TextUtils.isEmpty(group.getDescription())) {
            try {
                description = new JSONObject(group.getDescription());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (description == null) {
            description = new JSONObject();
        }
        if (config != null) {
            Iterator<String> keys = config.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    description.put(key, config.opt(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        updateGroupInfo(groupId, description.toString(), asyncCallback);
    }

    public void updateGroupCourseInfo(String groupId, JSONObject description, AsyncCallback asyncCallback) {
        String descriptionStr;
        if (description != null) {
            JSONObject courseJson = description.optJSONObject("courseInfo");
            if (courseJson != null) {
                // imageUrl is removed from the course info before the description is sent to the
                // server.
                courseJson.remove("imageUrl");
            }
            descriptionStr = description.toString();
        } else {
            descriptionStr = "";
        }
        updateGroupInfo(groupId, descriptionStr, asyncCallback);
    }

    public void loadPhoneContacts(AsyncCallback asyncCallback) {
        new ContactSearcher(context).searchContactsAsync((LifecycleOwner) context, "", new TaskCallback() {
            @Override
            public void onComplete(Object result) {
                if (result instanceof List) {
                    List list = (List) result;
                    if (!list.isEmpty()) {
                        matchPhoneContacts(list, asyncCallback);
                        return;
                    }
                }
                if (asyncCallback != null) {
                    asyncCallback.onPostExecute(null);
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    // 根据手机号匹配已注册的联系人
    public void matchPhoneContacts(List<ContactPersonInfo> contacts, AsyncCallback asyncCallback) {
        String url = ApiUrls.getUrl(1);
        List params = new ArrayList<>();
        if (contacts != null && !contacts.isEmpty()) {
            JSONArray phones = new JSONArray();
            for (ContactPersonInfo personInfo : contacts) {
                try {
                    if (!TextUtils.isEmpty(personInfo.getPhone())) {
                        // Phones are sent as numbers, so numbers that do not parse as a long are
                        // skipped. If none parse, no request is made and the callback is never
                        // called.
                        phones.put(Long.parseLong(personInfo.getPhone()));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            if (phones.length() == 0) {
                return;
            }
            params.add(new BasicNameValuePair("phones", phones.toString()));
            new ListDataLoader<>(context, url, params, ContactPersonInfo.class, null).load(new TaskCallback() {
                @Override
                public void onComplete(Object result) {
                    if (result == null) {
                        return;
                    }
                    TMsgList msgList = (TMsgList) result;
                    List msg = msgList.getMsg();
                    List<ConversationInfo> matched = new ArrayList<>();
                    if (msgList.getResult() == 1 && msg != null) {
                        for (ContactPersonInfo remote : (List<ContactPersonInfo>) msg) {
                            if (remote.getStatus() != 1) {
                                continue;
                            }
                            String uid = AccountManager.getInstance().getCurrentAccount().getUid();
                            for (int i1 = 0; i1 < contacts.size(); i1++) {
                                ContactPersonInfo local = contacts.get(i1);
                                if (!TextUtils.isEmpty(local.getPhone())
                                        && PhoneUtil.isSamePhone(local.getPhone(), remote.getPhone())) {
                                    // A matched local contact is removed, so each local number
                                    // matches at most one account. The current user's own account
                                    // is removed too, but is not added as a result.
                                    contacts.remove(i1);
                                    if (!remote.getUid().equals(uid)) {
                                        ConversationInfo conversationInfo = toConversationInfo(remote);
                                        conversationInfo.setType(17);
                                        conversationInfo.setContent(new SpannableString(context
                                                .getString(com.elnoren.mobile.R.string.message_phone_contact)
                                                + local.getName()));
                                        matched.add(conversationInfo);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (asyncCallback != null) {
                        asyncCallback.onPostExecute(matched);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                }
            });
        }
    }

    public List<ConversationInfo> buildCourseConversations(List<ConversationWrapper> conversations, List<String> listGroupId, List<String> listContactid) {
        List<ConversationInfo> conversationInfoList = new ArrayList<>();
        for (ConversationWrapper emConversation : filterGroupWrappers(conversations)) {
            if (this.cancelToken != null && this.cancelToken.isCanceled()) {
                return new ArrayList<>();
            }
            // Conversations without a last message are left out.
            if (emConversation.getLastMessage() == null) {
                continue;
            }
            GroupWrapper emGroup = ChatManager.getGroupInfo(emConversation.conversationId());
            if (emGroup == null) {
                continue;
            }
            ChatCourseInfo courseInfo = chatStore.getCourseInfo(emGroup.getGroupId());
            if (courseInfo == null) {
                courseInfo = buildCourseInfoFromGroup(emGroup);
            }
            ConversationInfo conversationInfo = null;
            if (courseInfo == null) {
                conversationInfo = ConversationInfo.fromJsonStr(emConversation.getExtField());
                if (conversationInfo != null) {
                    courseInfo = conversationInfo.getChatCourseInfo();
                }
            }
            if (courseInfo != null) {
                conversationInfo = buildCourseConversation(emConversation, courseInfo, listContactid);
                // The built info is written to the ext field, so the course info can be recovered
                // later.
                emConversation.setExtField(conversationInfo.toJsonStr());
            }
            if (conversationInfo != null) {
                conversationInfoList.add(conversationInfo);
            }
        }
        return conversationInfoList;
    }

    public ConversationInfo buildCourseConversation(ConversationWrapper emConversation, ChatCourseInfo courseInfo, List<String> listContactid) {
        ConversationInfo conversationInfo = new ConversationInfo();
        conversationInfo.setType(11);
        conversationInfo.setImageResourse(com.elnoren.mobile.R.drawable.resource_course_logo);
        conversationInfo.setId(emConversation.conversationId());
        GroupWrapper emGroup = ChatManager.getGroupInfo(emConversation.conversationId());
        if (isGroupType104(emGroup) && !ChatManager.isInvalidGroup(emGroup)) {
            conversationInfo.setTitle(emGroup.getGroupName());
        } else {
            conversationInfo.setTitle(courseInfo.coursename);
        }
        EMMessage lastMessage = emConversation.getLastMessage();
        if (lastMessage == null) {
            return null;
        }
        conversationInfo.setChatCourseInfo(courseInfo);
        conversationInfo.setLastMsgTime(lastMessage.getMsgTime());
        conversationInfo.setUnReadCount(emConversation.getUnreadMsgCount());
        // Teachers see the class name as the preview instead of the last message.
        if (courseInfo.isTeacher() && !TextUtils.isEmpty(courseInfo.getClazzName())) {
            conversationInfo.setContent(new SpannableString(courseInfo.getClazzName()));
        } else {
            conversationInfo.setContent(getConversationSpannable(emConversation, listContactid, conversationInfo));
        }
        if (isNoDisturb(emConversation)) {
            conversationInfo.setNoDisturbing(true);
        }
        if (isAtMe(conversationInfo.getId())) {
            conversationInfo.setAtMe(true);
        }
        if (hasJoinedSmart(conversationInfo.getId())) {
            conversationInfo.setReplyMe(true);
        }
        return conversationInfo;
    }

    public static ChatCourseInfo buildCourseInfo(Clazz clazz) {
        ChatCourseInfo chatCourseInfo = new ChatCourseInfo();
        int role = clazz.course.role;
        // Roles 1, 2 and 3 count as teacher. Here and in the cache-based fill, the same rule
        // decides isTeacher.
        if (role == 1 || role == 2 || role == 3) {
            chatCourseInfo.setIsTeacher(true);
        }
        chatCourseInfo.setChatid(clazz.chatid);
        chatCourseInfo.setClassid(clazz.id);
        chatCourseInfo.setClazzName(clazz.name);
        chatCourseInfo.setCourseid(clazz.course.id);
        chatCourseInfo.setTeacherfactor(clazz.course.teacherfactor);
        chatCourseInfo.setCoursename(clazz.course.name);
        chatCourseInfo.setBbsid(clazz.bbsid);
        chatCourseInfo.setImageUrl(clazz.course.imageurl);
        chatCourseInfo.setClassscore(clazz.classscore);
        chatCourseInfo.setClazzName(clazz.name);
        return chatCourseInfo;
    }

    public ChatCourseInfo buildCourseInfo(Clazz clazzData, boolean buildAll) {
        ChatCourseInfo courseInfo = null;
        if (clazzData.chatid != null) {
            courseInfo = chatStore.getCourseInfo(clazzData.chatid);
            if (courseInfo == null) {
                courseInfo = buildCourseInfoFromGroup(ChatManager.getGroupInfo(clazzData.chatid));
            }
        }
        if (courseInfo == null) {
            courseInfo = new ChatCourseInfo();
            courseInfo.setClassid(clazzData.id);
            courseInfo.setClazzName(clazzData.name);
            courseInfo.setCourseid(clazzData.course.id);
            courseInfo.setCoursename(clazzData.course.name);
        }
        if (buildAll) {
            courseInfo.setChatid(clazzData.chatid);
            courseInfo.setBbsid(clazzData.bbsid);
            courseInfo.setIsMirror(clazzData.course.isMirror);
            courseInfo.setTeacherfactor(clazzData.course.teacherfactor);
            courseInfo.setImageUrl(clazzData.course.imageurl);
            courseInfo.setClassscore(clazzData.course.classscore);
            return courseInfo;
        }
        ChatCourseInfo chatCourseInfo = new ChatCourseInfo();
        chatCourseInfo.setClassid(courseInfo.getClassid());
        chatCourseInfo.setClazzName(courseInfo.getClazzName());
        chatCourseInfo.setCourseid(courseInfo.getCourseid());
        chatCourseInfo.setCoursename(courseInfo.getCoursename());
        return chatCourseInfo;
    }

    public ChatCourseInfo buildCourseInfoFromGroup(GroupWrapper emGroup) {
        ChatCourseInfo courseInfo = null;
        if (emGroup == null) {
            return null;
        }
        String description = emGroup.getDescription();
        if (!TextUtils.isEmpty(description)) {
            try {
                JSONObject courseJson = new JSONObject(description).optJSONObject("courseInfo");
                if (courseJson != null) {
                    Gson gson = GsonProvider.getGson();
                    courseInfo = gson.fromJson(courseJson.toString(), ChatCourseInfo.class);
                    if (courseInfo != null) {
                        String courseId = courseJson.optString("courseid ");
                        if (!TextUtils.isEmpty(courseId)) {
                            courseInfo.setCourseid(courseId);
                        }
                        // 优先用本地缓存的课程信息补全
                        boolean isCacheData = false;
                        if (!TextUtils.isEmpty(courseInfo.getClassid())) {
                            Resource studentResource = resourceCache.findResourceByKey(courseInfo.getClassid());
                            if (studentResource == null) {
                                Resource teacherResource =
                                        resourceCache.findResourceByKey("tea_" + courseInfo.getCourseid());
                                // If no class resource exists, the class is looked up in the
                                // course list of the teacher resource, keyed "tea_" plus the
                                // course id.
                                if (teacherResource != null && teacherResource.getContents() instanceof Course) {
                                    Course course = (Course) teacherResource.getContents();
                                    if (course != null && course.clazzList != null) {
                                        for (Clazz clazz : course.clazzList) {
                                            if (clazz != null && TextUtils.equals(clazz.id, courseInfo.getClassid())) {
                                                fillCourseInfo(
                                                        courseInfo,
                                                        clazz.name,
                                                        course.teacherfactor,
                                                        course.name,
                                                        course.imageurl,
                                                        true);
                                                isCacheData = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            } else if (studentResource.getContents() instanceof Clazz) {
                                Clazz clazz = (Clazz) studentResource.getContents();
                                if (clazz != null) {
                                    fillCourseInfo(
                                            courseInfo,
                                            clazz.name,
                                            clazz.course.teacherfactor,
                                            clazz.course.name,
                                            clazz.course.imageurl,
                                            false);
                                    isCacheData = true;
                                }
                            }
                            // The class cache database is used only when neither stored resource
                            // supplied the data.
                            if (!isCacheData) {
                                ClazzCache clazzCache = clazzCacheDao.queryByClazz(
                                        AccountManager.getInstance().getCurrentAccount().getPuid(),
                                        courseInfo.getClassid());
                                if (clazzCache != null) {
                                    boolean isTeacher = clazzCache.getRole() == 1
                                            || clazzCache.getRole() == 2
                                            || clazzCache.getRole() == 3;
                                    fillCourseInfo(
                                            courseInfo,
                                            clazzCache.getClazzName(),
                                            clazzCache.getTeacherfactor(),
                                            clazzCache.getCourseName(),
                                            clazzCache.getImgUrl(),
                                            isTeacher);
                                    isCacheData = true;
                                }
                            }
                        }
                        courseInfo.setChatid(emGroup.getGroupId());
                        if (TextUtils.isEmpty(courseInfo.getTeacherfactor())) {
                            // If the course info has no teacher name, the group owner's display
                            // name is used.
                            ContactPersonInfo ciCreator = getContact(emGroup.getOwner());
                            if (ciCreator != null && !TextUtils.isEmpty(ciCreator.getShowName())) {
                                courseInfo.setTeacherfactor(ciCreator.getShowName());
                            }
                        }
                        // Course info is saved only when it was filled from a local cache. Info
                        // taken only from the description is rebuilt each time.
                        if (isCacheData) {
                            chatStore.saveCourseInfo(emGroup.getGroupId(), AccountManager.getInstance().getCurrentAccount().getPuid(), courseInfo);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return courseInfo;
    }

    private void fillCourseInfo(ChatCourseInfo courseInfo,
                                String clazzName,
                                String teacherfactor,
                                String courseName,
                                String imageUrl,
                                boolean isTeacher) {
        if (courseInfo == null) {
            return;
        }
        if (!TextUtils.isEmpty(clazzName)) {
            courseInfo.setClazzName(clazzName);
        }
        if (!TextUtils.isEmpty(teacherfactor)) {
            courseInfo.setTeacherfactor(teacherfactor);
        }
        if (!TextUtils.isEmpty(courseName)) {
            courseInfo.setCoursename(courseName);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            courseInfo.setImageUrl(imageUrl);
        }
        courseInfo.setIsTeacher(isTeacher);
    }

    private boolean needsRefresh(EMGroup emGroup) {
        return needsRefresh(new GroupWrapper(emGroup));
    }

    // 群成员信息不完整时判断是否需要重新加载
    private boolean needsRefresh(GroupWrapper groupWrapper) {
        if (groupWrapper != null && groupWrapper.getGroup() != null) {
            EMGroup emGroup = groupWrapper.getGroup();
            int maxCount = emGroup.getMemberCount();
            int adminCount = emGroup.getAdminList().size();
            int memberCount = emGroup.getMembers().size();
            // The count is consistent when it equals admins + members + 1 for the owner. Small
            // non-course groups of 4 or fewer members trigger an immediate refresh. Larger groups
            // are only flagged for a later update.
            if (maxCount == 0 || maxCount != adminCount + memberCount + 1) {
                if (groupWrapper.getGroup().getMemberCount() <= 4 && !isGroupType101(groupWrapper)) {
                    return true;
                }
                markGroupNeedUpdate(emGroup.getGroupId(), true);
            }
        }
        return false;
    }

    private ConversationInfo buildConversationInfo(ConversationWrapper emConversation, List<String> listGroupId, List<String> listContactid, boolean buildCourseInfo) {
        if (buildCourseInfo) {
            return buildConversationInfo(emConversation, listGroupId, listContactid);
        }
        if (emConversation.getConversation().getType() == EMConversation.EMConversationType.ChatRoom) {
            return null;
        }
        // Shared cached instances are reused and mutated, so one conversation keeps the same
        // object across loads.
        ConversationInfo conversationInfo = ConversationInfoCache.getInstance().getConversation(emConversation.conversationId());
        if (conversationInfo == null) {
            conversationInfo = new ConversationInfo();
            conversationInfo.setId(emConversation.conversationId());
            ConversationInfoCache.getInstance().putConversation(conversationInfo);
        }
        conversationInfo.setEmConversation(emConversation);
        EMMessage lastMessage = emConversation.getLastMessage();
        if (lastMessage == null) {
            return null;
        }
        conversationInfo.setLastMsgTime(lastMessage.getMsgTime());
        if (isNoDisturb(emConversation)) {
            conversationInfo.setNoDisturbing(true);
        }
        if (isAtMe(conversationInfo.getId())) {
            conversationInfo.setAtMe(true);
        }
        if (hasJoinedSmart(conversationInfo.getId())) {
            conversationInfo.setReplyMe(true);
        }
        conversationInfo.setUnReadCount(emConversation.getUnreadMsgCount());

        if (this.cancelToken != null && this.cancelToken.isCanceled()) {
            return null;
        }

        if (emConversation.isGroup()) {
            //群组
            conversationInfo.setType(2);
            GroupWrapper emGroup = ChatManager.getGroupInfo(emConversation.conversationId());
            // With no unread messages, the group notice store may hide the number. Type-105 groups
            // always use -1.
            if (conversationInfo.getUnReadCount() == 0 && GroupNoticeStore.getInstance(this.context).shouldHideNum(conversationInfo.getId())) {
                conversationInfo.setShowNum(0);
            }
            if (isGroupType105(emGroup)) {
                conversationInfo.setShowNum(-1);
            }
            if (emGroup == null) {
                conversationInfo.setTitle("未命名");
                if (listGroupId != null) {
                    listGroupId.add(emConversation.conversationId());
                }
                // A group missing locally gets a placeholder title and is queued for fetching, but
                // is left out of this pass.
                return null;
            }
            boolean isType104 = isGroupType104(emGroup);
            if (isGroupType101(emGroup) || isType104) {
                if (buildCourseInfo) {
                    ChatCourseInfo courseInfo = buildCourseInfoFromGroup(emGroup);
                    if (courseInfo != null) {
                        conversationInfo.setChatCourseInfo(courseInfo);
                        emConversation.setExtField(conversationInfo.toJsonStr());
                    }
                }
                conversationInfo.setType(11);
            }
            if (needsRefresh(emGroup) && listGroupId != null) {
                listGroupId.add(emConversation.conversationId());
            }
        } else {
            //单聊
            conversationInfo.setType(1);
            ContactPersonInfo personInfo = getContact(emConversation.conversationId());
            if (personInfo != null) {
                conversationInfo.setSmartService(personInfo.isSmartService());
                conversationInfo.setPic(personInfo.getPic());
                conversationInfo.setTitle(personInfo.getShowName(context));
                conversationInfo.setTagObj(personInfo);
            } else {
                conversationInfo.setTitle(emConversation.conversationId());
                if (!listContactid.contains(emConversation.conversationId())) {
                    listContactid.add(emConversation.conversationId());
                }
            }
        }
        return conversationInfo;
    }

    private ConversationInfo buildConversationInfo(ConversationWrapper emConversation, List<String> listGroupId, List<String> listContactid) {
        if (emConversation.getConversation().getType() == EMConversation.EMConversationType.ChatRoom) {
            return null;
        }
        ConversationInfo conversationInfo = ConversationInfoCache.getInstance().getConversation(emConversation.conversationId());
        if (conversationInfo == null) {
            conversationInfo = new ConversationInfo();
            conversationInfo.setId(emConversation.conversationId());
            ConversationInfoCache.getInstance().putConversation(conversationInfo);
        }
        conversationInfo.setEmConversation(emConversation);
        EMMessage lastMessage = emConversation.getLastMessage();
        if (lastMessage == null) {
            return null;
        }
        conversationInfo.setLastMsgTime(lastMessage.getMsgTime());
        if (isNoDisturb(emConversation)) {
            conversationInfo.setNoDisturbing(true);
        }
        if (isAtMe(conversationInfo.getId())) {
            conversationInfo.setAtMe(true);
        }
        if (hasJoinedSmart(conversationInfo.getId())) {
            conversationInfo.setReplyMe(true);
        }
        conversationInfo.setUnReadCount(emConversation.getUnreadMsgCount());
        conversationInfo.setContent(getConversationSpannable(emConversation, listContactid, conversationInfo));

        if (this.cancelToken != null && this.cancelToken.isCanceled()) {
            return null;
        }

        if (emConversation.isGroup()) {
            //群组
            conversationInfo.setType(2);
            GroupWrapper emGroup = ChatManager.getGroupInfo(emConversation.conversationId());
            if (conversationInfo.getUnReadCount() == 0 && GroupNoticeStore.getInstance(this.context).shouldHideNum(conversationInfo.getId())) {
                conversationInfo.setShowNum(0);
            }
            if (isGroupType105(emGroup)) {
                conversationInfo.setShowNum(-1);
            }
            if (emGroup == null) {
                conversationInfo.setTitle("未命名");
                if (listGroupId != null) {
                    listGroupId.add(emConversation.conversationId());
                }
                return null;
            }
            boolean isType104 = isGroupType104(emGroup);
            if (!isGroupType101(emGroup) && !isType104) {
                conversationInfo.setListPic(getGroupMemberPics(emGroup, listContactid));
                conversationInfo.setTitle(getGroupTitle(emGroup));
                if (isGroupType105(emGroup)) {
                    ChatCourseInfo courseInfo = chatStore.getCourseInfo(emGroup.getGroupId());
                    if (courseInfo == null) {
                        courseInfo = buildCourseInfoFromGroup(emGroup);
                    }
                    if (courseInfo != null) {
                        conversationInfo.setChatCourseInfo(courseInfo);
                        emConversation.setExtField(conversationInfo.toJsonStr());
                    }
                    // Unread counts are forced to 0 for type-105 groups.
                    conversationInfo.setUnReadCount(0);
                }
                int shows = emGroup.getMemberCount();
                if ((emGroup.getAdminList() == null && emGroup.getMembers() == null
                        || shows == 0 || (shows != emGroup.getAdminList().size() + emGroup.getMembers().size() + 1 && emGroup.getAdminList().size() + emGroup.getMembers().size() < 4))
                        && listGroupId != null) {
                    listGroupId.add(emConversation.conversationId());
                }
            } else {
                // 课程群
                conversationInfo.setType(11);
                ChatCourseInfo courseInfo = chatStore.getCourseInfo(emGroup.getGroupId());
                if (courseInfo == null) {
                    courseInfo = buildCourseInfoFromGroup(emGroup);
                }
                if (courseInfo == null) {
                    ConversationInfo extInfo = ConversationInfo.fromJsonStr(emConversation.getExtField());
                    if (extInfo != null) {
                        courseInfo = extInfo.getChatCourseInfo();
                    }
                }
                // Course groups prefer stored course info, then info parsed from the group
                // description, then the conversation ext field. With none of these they fall back
                // to an ordinary group display.
                if (courseInfo != null) {
                    conversationInfo.setType(11);
                    conversationInfo.setImageResourse(isType104 ? com.elnoren.mobile.R.drawable.icon_class_chat
                            : com.elnoren.mobile.R.drawable.resource_course_logo);
                    if (isType104 && !ChatManager.isInvalidGroup(emGroup)) {
                        conversationInfo.setTitle(emGroup.getGroupName());
                    } else {
                        conversationInfo.setTitle(courseInfo.coursename);
                    }
                    if (courseInfo.isTeacher() && !TextUtils.isEmpty(courseInfo.getClazzName())) {
                        conversationInfo.setContent(new SpannableString(courseInfo.getClazzName()));
                    }
                    conversationInfo.setChatCourseInfo(courseInfo);
                    // Caches the built info in the conversation ext field, so later loads can
                    // recover the course info from there.
                    emConversation.setExtField(conversationInfo.toJsonStr());
                } else {
                    conversationInfo.setListPic(getGroupMemberPics(emGroup, listContactid));
                    conversationInfo.setTitle(getGroupTitle(emGroup));
                    int shows = emGroup.getMemberCount();
                    if ((emGroup.getAdminList() == null && emGroup.getMembers() == null
                            || shows == 0 || (shows != emGroup.getAdminList().size() + emGroup.getMembers().size() + 1 && emGroup.getAdminList().size() + emGroup.getMembers().size() < 4))
                            && listGroupId != null) {
                        listGroupId.add(emConversation.conversationId());
                    }
                }
            }
        } else {
            //单聊
            conversationInfo.setType(1);
            ContactPersonInfo personInfo = getContact(emConversation.conversationId());
            if (personInfo != null) {
                conversationInfo.setSmartService(personInfo.isSmartService());
                conversationInfo.setPic(personInfo.getPic());
                conversationInfo.setTitle(personInfo.getShowName(context));
                conversationInfo.setTagObj(personInfo);
            } else {
                conversationInfo.setTitle(emConversation.conversationId());
                if (!listContactid.contains(emConversation.conversationId())) {
                    listContactid.add(emConversation.conversationId());
                }
            }
        }
        return conversationInfo;
    }

    private ConversationInfo buildConversationInfo(ConversationWrapper emConversation, List<String> listGroupId, List<String> listContactid,
                                                   boolean buildCourseInfo, boolean skipGroup, boolean skipPerson) {
        if (emConversation.getConversation().getType() == EMConversation.EMConversationType.ChatRoom) {
            return null;
        }
        ConversationInfo conversationInfo = ConversationInfoCache.getInstance().getConversation(emConversation.conversationId());
        if (conversationInfo == null) {
            conversationInfo = new ConversationInfo();
            conversationInfo.setId(emConversation.conversationId());
            ConversationInfoCache.getInstance().putConversation(conversationInfo);
        }
        conversationInfo.setEmConversation(emConversation);
        EMMessage lastMessage = emConversation.getLastMessage();
        if (lastMessage == null) {
            return null;
        }
        conversationInfo.setLastMsgTime(lastMessage.getMsgTime());
        if (isNoDisturb(emConversation)) {
            conversationInfo.setNoDisturbing(true);
        }
        if (isAtMe(conversationInfo.getId())) {
            conversationInfo.setAtMe(true);
        }
        if (hasJoinedSmart(conversationInfo.getId())) {
            conversationInfo.setReplyMe(true);
        }
        conversationInfo.setUnReadCount(emConversation.getUnreadMsgCount());

        if (this.cancelToken != null && this.cancelToken.isCanceled()) {
            return null;
        }

        if (emConversation.isGroup()) {
            if (skipGroup) {
                return null;
            }
            //群组
            conversationInfo.setType(2);
            GroupWrapper emGroup = ChatManager.getGroupInfo(emConversation.conversationId());
            if (conversationInfo.getUnReadCount() == 0 && GroupNoticeStore.getInstance(this.context).shouldHideNum(conversationInfo.getId())) {
                conversationInfo.setShowNum(0);
            }
            if (isGroupType105(emGroup)) {
                conversationInfo.setShowNum(-1);
            }
            if (emGroup == null) {
                conversationInfo.setTitle("未命名");
                if (listGroupId != null) {
                    listGroupId.add(emConversation.conversationId());
                }
                return null;
            }
            boolean isType104 = isGroupType104(emGroup);
            if (isGroupType101(emGroup) || isType104) {
                if (buildCourseInfo) {
                    ChatCourseInfo courseInfo = buildCourseInfoFromGroup(emGroup);
                    if (courseInfo != null) {
                        conversationInfo.setChatCourseInfo(courseInfo);
                        emConversation.setExtField(conversationInfo.toJsonStr());
                    }
                }
                conversationInfo.setType(11);
            }
            int shows = emGroup.getMemberCount();
            if ((emGroup.getAdminList() == null && emGroup.getMembers() == null
                    || shows == 0 || (shows != emGroup.getAdminList().size() + emGroup.getMembers().size() + 1 && emGroup.getAdminList().size() + emGroup.getMembers().size() < 4))
                    && listGroupId != null) {
                listGroupId.add(emConversation.conversationId());
            }
        } else {
            if (skipPerson) {
                return null;
            }
            //单聊
            conversationInfo.setType(1);
            ContactPersonInfo personInfo = getContact(emConversation.conversationId());
            if (personInfo != null) {
                conversationInfo.setSmartService(personInfo.isSmartService());
                conversationInfo.setPic(personInfo.getPic());
                conversationInfo.setTitle(personInfo.getShowName(context));
                conversationInfo.setTagObj(personInfo);
            } else {
                conversationInfo.setTitle(emConversation.conversationId());
                if (!listContactid.contains(emConversation.conversationId())) {
                    listContactid.add(emConversation.conversationId());
                }
            }
        }
        return conversationInfo;
    }

    /**
     * @param conversationType 0 单聊和群聊，1 只有群聊，2 只有我创建的群聊
     */
    private ConversationInfo buildConversationInfoByType(
            final ConversationWrapper emConversation
            , final List<String> listGroupId
            , final List<String> listContactid
            , final int conversationType) {
        if (emConversation.getConversation().getType() == EMConversation.EMConversationType.ChatRoom) {
            return null;
        }
        ConversationInfo conversationInfo = ConversationInfoCache.getInstance().getConversation(emConversation.conversationId());
        if (conversationInfo == null) {
            conversationInfo = new ConversationInfo();
            conversationInfo.setId(emConversation.conversationId());
            ConversationInfoCache.getInstance().putConversation(conversationInfo);
        }
        EMMessage lastMessage = emConversation.getLastMessage();
        if (lastMessage == null) {
            return null;
        }
        conversationInfo.setLastMsgTime(lastMessage.getMsgTime());
        if (isNoDisturb(emConversation)) {
            conversationInfo.setNoDisturbing(true);
        }
        conversationInfo.setUnReadCount(emConversation.getUnreadMsgCount());

        if (isAtMe(conversationInfo.getId())) {
            conversationInfo.setAtMe(true);
        }
        if (hasJoinedSmart(conversationInfo.getId())) {
            conversationInfo.setReplyMe(true);
        }

        // 异步生成会话内容
        final ConversationInfo finalConversationInfo = conversationInfo;
        TaskExecutor.getInstance().submit(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                // The preview is built asynchronously, so the returned info may have no content
                // until this task finishes.
                Spannable content = getConversationSpannable(emConversation, listContactid, finalConversationInfo);
                finalConversationInfo.setContent(content);
                return null;
            }
        }, queryExecutor).execute();

        if (this.cancelToken != null && this.cancelToken.isCanceled()) {
            return null;
        }

        if (emConversation.isGroup()) {
            // 群组
            conversationInfo.setType(2);
            GroupWrapper emGroup = ChatManager.getGroupInfo(emConversation.conversationId());
            if (conversationInfo.getUnReadCount() == 0 && GroupNoticeStore.getInstance(this.context).shouldHideNum(conversationInfo.getId())) {
                conversationInfo.setShowNum(0);
            }
            if (emGroup == null) {
                conversationInfo.setTitle("未命名");
                if (listGroupId != null) {
                    listGroupId.add(emConversation.conversationId());
                }
                return null;
            }
            // Type 2 keeps only groups owned by the current user. Course groups of type 101 or 104
            // are always left out.
            if (conversationType == 2) {
                //我创建的群
                String mUid = AccountManager.getInstance().getCurrentAccount().getUid();
                if (!emGroup.getOwner().equals(mUid)) {
                    return null;
                }
            }
            if (isGroupType101(emGroup) || isGroupType104(emGroup)) {
                return null;
            }
            conversationInfo.setListPic(getGroupMemberPics(emGroup, listContactid));
            conversationInfo.setTitle(getGroupTitle(emGroup));
            if (isGroupType105(emGroup)) {
                ChatCourseInfo courseInfo = this.chatStore.getCourseInfo(emGroup.getGroupId());
                if (courseInfo == null) {
                    courseInfo = buildCourseInfoFromGroup(emGroup);
                }
                if (courseInfo != null) {
                    conversationInfo.setChatCourseInfo(courseInfo);
                    emConversation.setExtField(conversationInfo.toJsonStr());
                }
                conversationInfo.setUnReadCount(0);
            }
            int shows = emGroup.getMemberCount();
            if ((emGroup.getAdminList() == null && emGroup.getMembers() == null
                    || shows == 0 || (shows != emGroup.getAdminList().size() + emGroup.getMembers().size() + 1 && emGroup.getAdminList().size() + emGroup.getMembers().size() < 4))
                    && listGroupId != null) {
                listGroupId.add(emConversation.conversationId());
            }
        } else {
            // Any type other than 0 leaves out one-to-one chats.
            if (conversationType != 0) {
                return null;
            }
            //单聊
            conversationInfo.setType(1);
            ContactPersonInfo personInfo = getContact(emConversation.conversationId());
            if (personInfo != null) {
                conversationInfo.setPic(personInfo.getPic());
                conversationInfo.setTitle(personInfo.getShowName(this.context));
                conversationInfo.setTagObj(personInfo);
            } else {
                conversationInfo.setTitle(emConversation.conversationId());
                if (!listContactid.contains(emConversation.conversationId())) {
                    listContactid.add(emConversation.conversationId());
                }
            }
        }
        return conversationInfo;
    }

    /**
     * Reads the chat SDK's conversations and groups into memory off the main thread, so a search
     * that follows finds them without waiting.
     */
    public void loadCache() {
        queryExecutor.execute(new Runnable() {
            @Override
            public void run() {
                EMClient.getInstance().chatManager().loadAllConversations();
                GroupCache.getInstance().loadAllGroups();
            }
        });
    }

    /**
     * The current user's friends whose name or other stored fields match the keyword; null for an
     * empty keyword.
     */
    public List<ContactPersonInfo> searchFriends(String keyword) {
        return ContactPersonInfoDao.getInstance(context).searchFriendsByKeyword(keyword);
    }

    /** An online lesson group: "isOnlineLesson" of the description JSON is 1 or true. */
    public static boolean isOnlineLesson(EMGroup emGroup) {
        if (emGroup == null || TextUtils.isEmpty(emGroup.getDescription())) {
            return false;
        }
        String value = JsonUtil.getJsonValue(emGroup.getDescription(), "isOnlineLesson");
        return "1".equals(value) || "true".equals(value);
    }

    /** Whether the locally loaded group holds its admin list. */
    public static boolean hasAdminInfo(EMGroup emGroup) {
        return emGroup != null && emGroup.getAdminList() != null && !emGroup.getAdminList().isEmpty();
    }

    /** An enter notice is kept only for someone else entering, not for the current user. */
    public static boolean shouldShowEnterTip(EMMessage message) {
        return message != null && !TextUtils.equals(message.getFrom(), EMClient.getInstance().getCurrentUser());
    }

    /**
     * Writes the group's description JSON on the IM server in the background, then hands the
     * group as loaded afterwards (null when the update failed) to the callback on the main thread.
     */
    public void updateDescription(final String groupId, final JSONObject description, final AsyncCallback callback) {
        queryExecutor.execute(() -> {
            EMGroup group = null;
            try {
                EMClient.getInstance().groupManager().changeGroupDescription(groupId, description.toString());
                group = EMClient.getInstance().groupManager().getGroup(groupId);
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
            final EMGroup result = group;
            handler.post(() -> {
                if (callback != null) {
                    callback.onPostExecute(result);
                }
            });
        });
    }
}
