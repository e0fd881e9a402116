/*
 * Shows one group's topic list as three adapter-backed sections: pinned topics, folders (with a
 * local draft folder), and a paged list of topics. It also runs a choice mode that collects topics
 * and folders to hand back to the caller. A load starts with the pinned request (LOADER_TOPICS).
 * Its result goes through showStickTopics, which starts the first page request
 * (LOADER_TOPICS_PAGE), and showTopicPage fills the lists and moves the lastValue/pageIndex
 * cursor. Raw responses are cached per account and group so the same path can replay offline.
 * EventBus events, TopicNavigator and FolderManager listeners keep the shared lists in step with
 * changes made on other screens; listeners are registered in onAttach and removed in onDestroy.
 */
package app.group.listing;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.NetworkUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.ChapterDiscuss;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttMission;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicHistory;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.ErrorMsgBean;
import com.elnoren.mobile.group.bean.GroupErrorData;
import com.elnoren.mobile.group.bean.GroupInTopicCache;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.branch.TopicList;
import com.elnoren.mobile.group.branch.TopicRootAdapter;
import com.elnoren.mobile.group.module.TopicOffsetData;
import com.elnoren.mobile.group.module.TopicOffsetData2;
import com.elnoren.mobile.group.topic.BatchEditTopicFolderActivity;
import com.elnoren.mobile.group.topic.TopicFolderListActivity;
import com.elnoren.mobile.group.ui.CreateTopicActivityNew;
import com.elnoren.mobile.group.ui.TopicCreateFolderActivity;
import com.elnoren.mobile.group.ui.TopicListInFolderActivity;
import com.elnoren.mobile.group.widget.TopicHeadMeunBar;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.bean.ServiceAppConfig;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.MsgLoader;
import com.gartetor.loader.Result;
import com.gartetor.loader.SimpleData;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TMsg;
import com.gartetor.widget.ListFooter;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.BackHandler;
import app.cache.store.Logger2;
import gallery.widget.LazyLoadFragment;
import app.swipeback.view.ViewUtils2;
import app.mine.info.ChatIntentFactory;
import app.editor.history.LinkedStack;
import app.editor.history.ParcelableStack;
import app.base.lifecycle.ActivityLauncher;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.base2.util.StringUtils2;
import app.group.topic.GroupApi;
import app.attachment.videoupload.ChatManager;
import app.cloud.audio.DalneTiaSaver;
import app.cloud.audio.CloudFolderChooser;
import app.launch.flower.UserFlowerLoader;
import app.datalist.ListRequestCodes;
import app.datalist.ThreadPools;
import app.datalist.ToolbarPopup;
import app.live.push.AttachmentManager;
import app.account.PhoneBindHelper;
import app.account.UsernameCompletionHelper;
import app.course.track.GroupLogger;
import app.attachment.menu.AttachmentActions;
import app.image3.ParcelUtil;
import app.image3.PreferenceUtils;
import app.popup2.CacheManager;
import app.startup.api.AttachmentConverter;
import app.attachment.AttachmentParser;
import app.attachment.convert.GroupDetailInfoBackManager;
import group.topic.detail.GroupResourceFragment;
import group.topic.detail.TopicDeleteCauseFragment;
import group.topic.detail.TopicOpenedEvent;
import app.group.cache.GroupTopicCacheDao;
import app.group.cache.TopInTopicDao;
import app.group.cache.TopicFolderUnreadDao;
import app.group.cache.TopicHistoryDao;
import group.topic.model.CountHolder;
import group.topic.model.GroupHolder;
import group.topic.model.SortHolder;
import group.topic.model.TextIdHolder;
import group.topic.model.TopicListQuery;
import app.attachment.AttachmentOpener;
import group.topic.loader.TopicDataLoader;
import app.group.recyclebin.CourseGroupClassHelper;
import app.group.recyclebin.FolderManager;
import app.resource.sync.RecentRecordManager;
import app.imaging.GsonProvider;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment for one group. onAttach must run before onCreateView (DAOs and the attachment manager).
 * onCreateView needs a group argument. Loads start from onLazyLoad, from onCreateView for
 * extendType 1 groups or choice mode, or from the events and listeners below.
 */
@NBSInstrumented
public class TopicRootListFragment extends LazyLoadFragment implements BackHandler, View.OnClickListener {

    public static final String TAG = "TopicRootListFragment";
    /**
     * Request codes matched in onActivityResult. Each one must stay distinct from the literal
     * codes 65298 and 65027 also used in this class.
     */
    public static final int REQ_VALIDATE_FRIEND = 4065;
    public static final int REQ_FOLDER_LIST = 4066;
    public static final int REQ_FOLDER_EDIT = 4067;
    public static final int REQ_FOLDER_TOPICS = 4068;
    /**
     * Loader ids for LoaderManager. TopicLoaderCallbacks and ListCompleteListener switch on these
     * values, so each id selects both the URL's parser and the result handler.
     */
    public static final int LOADER_TOPICS = 61473;
    public static final int LOADER_TOPICS_PAGE = 61474;
    public static final int LOADER_FOLDER_DELETE = 61475;
    public static final int LOADER_TOPIC_DETAIL = 19;

    /**
     * Passed unchanged as the size argument of every list URL built here, both pinned and paged,
     * tag and non-tag.
     */
    public static final int QUERY_SIZE = 720;
    public static final int PAGE_COUNT = 20;            //20个数据一次

    public static final int MODE_NORMAL = 0;            // 普通模式
    public static final int MODE_CHOICE = 1;            // 选题或文件模式

    /**
     * Argument key read in onCreateView. When true, first-page loads keep the loading view hidden.
     */
    public static String KEY_LOAD_STATE = "load_state";

    /**
     * Suffix for a preference key. The current account's puid is prefixed, so each account keeps
     * its own saved reply-by-class value for setCourseGroupClass to restore.
     */
    public static final String KEY_SHOW_REPLY_BY_CLASS = "_showReplyByClass";                            //获取展示回复班级信息是否开启标识
    public static final int REQ_CHAT_CREATE = 61416;                                            //创建群聊请求码
    public static final int REQ_DELETE_REASON = 4072;                                       // 请求删除原因

    /**
     * Shared pool used by resetDraftSaveFlags so draft database writes stay off the main thread.
     */
    public static Executor EXECUTOR = ThreadPools.getExecutor();

    public CourseGroupClassItem courseGroupClass;//班级选项信息
    /**
     * An empty or blank value means the next page response is the first page: loadTopicPage shows
     * the loading view and showTopicPage clears topics before appending.
     */
    public String lastValue;                    //分页请求需要的最后一条数据标识
    /**
     * Set from each page response. The value 1 makes showTopicPage show the no-more-data footer
     * instead of the load-more footer.
     */
    public int lastPage;   //判断是否是最后一页
    public PopupWindow menuPopup;
    public boolean loadState;
    public Activity activity;
    public ChapterDiscuss chapterDiscuss;//（节）课堂笔记信息
    public CustomerDialog draftDialog;
    public UserFlowerLoader flowerLoader;
    /**
     * Every topic or folder checked in choice mode is pushed here, and removed again on uncheck.
     */
    public ParcelableStack<Parcelable> selectStack;
    public LinkedStack<Group> recentGroupStack;
    /**
     * Copy of the topic whose deletion waits for a reason from TopicDeleteCauseFragment; it is
     * consumed in the REQ_DELETE_REASON result.
     */
    public Topic topicToDelete;
    public TopicHeadMeunBar headMenuBar;
    /**
     * Topic last passed to openFolderList; the REQ_FOLDER_LIST result removes it from the lists
     * when the child reports a handled topic.
     */
    public Topic pendingTopic;
    public TopicTagsInfo tagsInfo;                                                             //话题标签信息
    public UserAuthListener userAuthListener;
    /**
     * Chat id from a TextIdHolder event. When set, joinChatGroup and onChatClick prefer it over
     * group.getGroupChatId().
     */
    public String chatGroupId;                                //群组群聊Id
    public GroupErrorListener errorListener;
    /**
     * When true, a successful pinned load for a group the user has not joined does not report the
     * join-required error to errorListener.
     */
    public boolean groupLoadFlag;
    public boolean showChatButton;      // 是否显示圈子聊天按钮
    public boolean showCloudButton;      // 是否显示圈子云按钮
    public NBSTraceUnit _nbs_trace;
    public Group group;
    public boolean choiceMode;
    public View titleBar;
    public Button btnLeft;
    public TextView tvTitle;
    public Button btnRight;
    public SwipeRecyclerView recyclerView;
    public View loadingView;
    public View reloadView;
    public TextView tvPromptMessage;
    public UserAuth userAuth;
    public TopicRootAdapter adapter;
    public AttachmentManager attachmentManager;
    public ListFooter listFooter;
    /**
     * Cut-off time for unread marking. Topics created at or after it by someone else get
     * alreadlyRead = 1. It falls back to the current time when no stored value exists, so nothing
     * is marked unread on a first visit.
     */
    public long updateTime;
    public TopInTopicDao topInTopicDao;
    public GroupTopicCacheDao groupTopicCacheDao;
    public Handler handler = new Handler();

    /**
     * These three lists are handed to TopicRootAdapter by reference in initView. They are always
     * changed in place (clear/addAll/remove) and followed by notifyDataSetChanged so the adapter
     * sees the change.
     */
    public List<Topic> stickTopics = new ArrayList<>();
    // 普通模式时，显示的文件夹
    public ArrayList<TopicFolder> folders = new ArrayList<>();
    public ArrayList<Topic> topics = new ArrayList<>();
    public boolean refresh = true;

    // 选题或文件夹模式时，固定选中的话题、文件夹和群
    public List<Topic> fixedTopics = new ArrayList<Topic>();
    public List<TopicFolder> fixedFolders = new ArrayList<>();
    public List<Group> fixedGroups = new ArrayList<>();

    public boolean isAttachmentMenu = false;

    /**
     * Count of pages shown since the last reload. It is also the cache key: a network page is
     * saved under the value before showTopicPage increments it, and offline load-more reads the
     * key of the next page.
     */
    public int pageIndex = 0;   //请求接口页码
    public TopicReplyOrder replyOrder = new TopicReplyOrder();

    //子页面返回的选择数据
    public List<Topic> pendingTopics = new ArrayList<Topic>();
    public List<TopicFolder> pendingFolders = new ArrayList<TopicFolder>();
    //当前界面选择的数据
    public List<Topic> selectedTopics = new ArrayList<Topic>();
    public List<TopicFolder> selectedFolders = new ArrayList<TopicFolder>();

    public interface GroupErrorListener {
        void onGroupError(GroupErrorData errorData);
    }

    public UserAuth getUserAuth() {
        return userAuth;
    }

    public interface UserAuthListener {
        void onUserAuthChanged(UserAuth auth);
    }

    /**
     * Arguments must contain the group under "groupInfo" or "group"; onCreateView dereferences it
     * without a null check.
     */
    public static TopicRootListFragment newInstance(Bundle bundle) {
        TopicRootListFragment fragment = new TopicRootListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    @Override
    public void onLazyLoad() {
        if (tagsInfo != null) {
            Logger2.getInstance().info("TagName", "" + tagsInfo.getName());
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadTopics();
            }
        }, 50);
    }

    public ArrayList<Topic> getTopics() {
        return topics;
    }

    public boolean isJoined() {
        return group != null && group.getStatus_join() == 1;
    }

    public boolean isFirstVisible() {
        // Position 0 is the first adapter item; the header menu bar added in initView counts as an
        // item there.
        return ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0;
    }

    /**
     * Starts a full refresh: the pinned-topic request, whose success then chains into the first
     * page request in showStickTopics.
     */
    public void loadTopics() {
        // Offline: replay the cached pinned response. showStickTopics(fromCache = true) then
        // continues with loadPageFromCache rather than a network page. Nothing is shown when no
        // cache exists.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            GroupInTopicCache cache = topInTopicDao.getCache(AccountManager.getInstance().getCurrentAccount().getPuid(), group.getId());
            if (cache != null) {
                String content = cache.getCacheContent();
                showStickTopics(content, null, true);
            }
            return;
        }
        if (!isAdded()) {
            return;
        }
        // Destroying first makes initLoader build a new loader with the new URL; initLoader alone
        // would reuse a live loader with this id and redeliver its old result.
        getLoaderManager().destroyLoader(LOADER_TOPICS);
        String apiUrl;                  //请求接口

        // Both the "-1" tag and the no-tag case use the plain pinned endpoint; any other tag uuid
        // uses the tag-scoped endpoint.
        if (tagsInfo != null && !TextUtils.isEmpty(tagsInfo.getUuid())) {
            if (TextUtils.equals(tagsInfo.getUuid(), "-1")) {
                apiUrl = GroupApi.getTopTopicsUrl(group.getBbsid(), AccountManager.getInstance().getCurrentAccount().getPuid(), "", QUERY_SIZE, 0, 0, CourseGroupClassHelper.getClassIds(courseGroupClass, 1), "0");
            } else {
                apiUrl = GroupApi.getTagTopTopicsUrl(
                        AccountManager.getInstance().getCurrentAccount().getPuid(),
                        tagsInfo.getUuid(),
                        group.getBbsid(),
                        QUERY_SIZE,
                        0,
                        CourseGroupClassHelper.getClassIds(courseGroupClass, 1));
            }
        } else {
            apiUrl = GroupApi.getTopTopicsUrl(group.getBbsid(), AccountManager.getInstance().getCurrentAccount().getPuid(), "", QUERY_SIZE, 0, 0, CourseGroupClassHelper.getClassIds(courseGroupClass, 1), "0");
        }

        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", apiUrl);
        if (loadState) {
            loadingView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }

        reloadView.setVisibility(View.GONE);
        getLoaderManager().initLoader(LOADER_TOPICS, bundle, new TopicLoaderCallbacks());
    }

    /**
     * Does nothing while the first visible item is already position 0. With last visible 30, it
     * jumps to 10 and then smooth-scrolls from there, so the animation covers at most about ten
     * rows.
     */
    public void scrollToTop() {
        if (!isAdded()) return;
        if (recyclerView == null) return;
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int last = layoutManager.findLastVisibleItemPosition();

        if (layoutManager.findFirstVisibleItemPosition() == 0) {
            // 当前已经在顶部的时候不做处理
            return;
        }

        // 先跳到第十个位置，再平滑滚动到顶部
        if (last > 10)
            recyclerView.scrollToPosition(10);
        recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Guarded because onActivityCreated can run again for the same instance, and EventBus
        // throws when a subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Only normal mode offers to resume a saved draft.
        if (choiceMode) return;
        showDraftDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_VALIDATE_FRIEND:
                if (resultCode == Activity.RESULT_OK) {
                    adapter.notifyDataSetChanged();
                }
                break;

            case REQ_FOLDER_LIST:
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) return;
                    Bundle extras = data.getExtras();
                    // Read under the key "needFulsh"; only its presence matters. The topic that is
                    // removed is pendingTopic from openFolderList, not the parcel.
                    Topic handledTopic = extras.getParcelable("needFulsh");
                    if (handledTopic != null) {
                        removeTopic(pendingTopic);
                    }
                    List<TopicFolder> folderList = extras.getParcelableArrayList("folderList");
                    // The returned folder list replaces the current one only when it is longer.
                    // For example, 5 returned against 4 shown replaces; 4 against 4 keeps the
                    // current list.
                    if (folderList != null && folderList.size() > folders.size()) {
                        folders.clear();
                        folders.addAll(folderList);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;

            case REQ_FOLDER_EDIT:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Only operation 1 is handled: the folder with the same id is renamed in
                    // place, and only the first match.
                    int operation = data.getIntExtra("folderType", 0);
                    if (operation == 1) {
                        TopicFolder folder = data.getParcelableExtra("topicFolder");
                        if (folder != null) {
                            for (TopicFolder tmpFolder : folders) {
                                if (tmpFolder.getId() == folder.getId()) {
                                    tmpFolder.setName(folder.getName());
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                }
                break;

            case REQ_FOLDER_TOPICS:
                if (resultCode == Activity.RESULT_OK) {
                    // The child finished the whole selection, so this screen closes with RESULT_OK
                    // as well.
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else if (resultCode == 1 && data != null) {
                    Bundle bd = data.getExtras();
                    if (bd == null) return;
                    ArrayList<Topic> topicList = bd.getParcelableArrayList("selectTopicList");
                    ArrayList<TopicFolder> folderList = bd.getParcelableArrayList("selectTopicFolderList");
                    if (topicList != null && topicList.size() > 0) {
                        if (pendingTopics != null && pendingTopics.size() > 0) {
                            pendingTopics.clear();
                        }
                        for (int i = 0; i < topicList.size(); i++) {
                            long id = topicList.get(i).getId();
                            if (selectedTopics != null && selectedTopics.size() > 0) {
                                for (int j = 0; j < selectedTopics.size(); j++) {
                                    if (selectedTopics.get(j).getId() != id) {
                                        pendingTopics.add(topicList.get(i));
                                    }
                                }
                            } else {
                                pendingTopics.add(topicList.get(i));
                            }
                        }

                    } else {
                        pendingTopics.clear();
                    }
                    if (folderList != null && folderList.size() > 0) {
                        if (pendingFolders != null && pendingFolders.size() > 0) {
                            pendingFolders.clear();
                        }
                        for (int i = 0; i < folderList.size(); i++) {
                            int id = folderList.get(i).getId();
                            if (selectedFolders != null && selectedFolders.size() > 0) {
                                for (int j = 0; j < selectedFolders.size(); j++) {
                                    if (selectedFolders.get(j).getId() != id) {
                                        pendingFolders.add(folderList.get(i));
                                    }
                                }
                            } else {
                                pendingFolders.add(folderList.get(i));
                            }
                        }
                    } else {
                        pendingFolders.clear();
                    }
                    updateChooseButton();
                } else if (resultCode == 3) {
                    updateDraftFolder();
                } else {
                    if (data != null) {
                        Bundle bd = data.getExtras();
                        if (bd != null) {
                            ArrayList<Parcelable> refreshList = bd.getParcelableArrayList("needFulsh");
                            if (refreshList != null && !refreshList.isEmpty()) {
                                loadTopics();
                            }

                        }
                    }
                }
                break;

            // Request code used by openCreateTopic and the draft dialog. A positive "TopicId"
            // extra means something was posted, so the list reloads. A cancel refreshes the draft
            // folder.
            case 65298:
                if (data != null && data.getLongExtra("TopicId", 0) > 0) {
                    loadTopics();
                }
                if (resultCode == Activity.RESULT_CANCELED) {
                    updateDraftFolder();
                }
                break;

            case REQ_CHAT_CREATE:
                // Stores the chat id returned by the create-chat screen on the group, so
                // hasGroupChat and onChatClick see it afterwards.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle bd = data.getBundleExtra("data");
                    if (bd == null) {
                        return;
                    }
                    String chatGroupId = bd.getString("groupChatId");
                    if (!StringUtils3.isEmpty(chatGroupId)) {
                        group.setGroupChatId(chatGroupId);
                    }
                }
                break;
            case REQ_DELETE_REASON:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String reasonName = data.getStringExtra("reasonName");
                    if (topicToDelete != null) {
                        // Runs the delete that confirmDeleteTopic postponed until a reason was
                        // chosen, with the copy kept in topicToDelete.
                        deleteTopic(topicToDelete, reasonName);
                    }
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        attachmentManager = new AttachmentManager(getActivity(), attachmentListener);
        topInTopicDao = TopInTopicDao.getInstance(activity);
        groupTopicCacheDao = GroupTopicCacheDao.getInstance(activity);
        FolderManager.getInstance().addListener(topicMoveListener);
        TopicNavigator.getInstance().addTopicListener(topicListener);
        FolderManager.getInstance().addListener(folderMoveListener);
        selectStack = ParcelableStack.getInstance();
        recentGroupStack = LinkedStack.getInstance();
    }

    // for BackHandler
    @Override
    public boolean onBackPressed() {
        // A nested fragment on the back stack is popped first and the activity stays open (returns
        // false).
        FragmentManager fm = getFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count > 0) {
            fm.popBackStack();
            return false;
        }

        Intent intent = new Intent();
        Bundle bd = new Bundle();
        // In choice mode, pending selections from child screens are folded into the selection
        // before it is returned with result code 1.
        if (choiceMode) {
            if (pendingTopics != null && pendingTopics.size() > 0) {
                for (int j = 0; j < pendingTopics.size(); j++) {
                    if (!selectedTopics.contains(pendingTopics.get(j))) {
                        selectedTopics.add(pendingTopics.get(j));
                    }
                }
            }

            if (pendingFolders != null && pendingFolders.size() > 0) {
                for (int i = 0; i < pendingFolders.size(); i++) {
                    if (!selectedFolders.contains(pendingFolders.get(i))) {
                        selectedFolders.add(pendingFolders.get(i));
                    }
                }
            }

            // "selectGroup" holds this group once per selected folder. For example, 3 folders give
            // a list of 3 identical entries, parallel to the folder list.
            if (selectedFolders != null && selectedFolders.size() > 0) {
                ArrayList<Group> subGroups = new ArrayList<>();
                for (int i = 0; i < selectedFolders.size(); i++) {
                    subGroups.add(group);
                }
                // 更新最近使用的群
                recentGroupStack.add(group);
                bd.putParcelableArrayList("selectGroup", subGroups);
            }

            bd.putParcelableArrayList("selectTopicList", (ArrayList<Topic>) selectedTopics);
            bd.putParcelableArrayList("selectTopicFolderList", (ArrayList<TopicFolder>) selectedFolders);
            intent.putExtras(bd);
            // 返回要选择的内容
            getActivity().setResult(1, intent);
        }
        getActivity().finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.btnRight:
                // Removes id repeats; the TreeSet orders ids as strings, and the topic list is
                // then reversed before finishWithResult reports it.
                selectedTopics = distinctTopics(selectedTopics);
                selectedFolders = distinctFolders(selectedFolders);
                if (selectedTopics != null && selectedTopics.size() > 0) {
                    Collections.reverse(selectedTopics);
                }
                finishWithResult();
                break;

            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    //按照文件夹id去重
    private List<TopicFolder> distinctFolders(List<TopicFolder> folderList) {
        Set<TopicFolder> set = new TreeSet<TopicFolder>(new Comparator<TopicFolder>() {
            @Override
            public int compare(TopicFolder o1, TopicFolder o2) {
                return String.valueOf(o1.getId()).compareTo(String.valueOf(o2.getId()));
            }
        });
        set.addAll(folderList);
        return new ArrayList<TopicFolder>(set);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        /* 埋点 */
        NBSFragmentSession.fragmentOnCreateViewBegin(TopicRootListFragment.class.getName(), "com.elnoren.mobile.group.branch.TopicRootListFragment", container);
        /* 埋点 */
        Logger2.getInstance().getLog().i(TAG, "onCreateView");
        Bundle bd = getArguments();
        // The group argument is required. Further down, getDeptId() and initView read it without
        // a null check. Callers put it under "groupInfo" (topic search, folder screens, the bridge);
        // openTopicInFolder puts it under "group".
        group = bd.containsKey("groupInfo") ? (Group) bd.getParcelable("groupInfo") : (Group) bd.getParcelable("group");
        //保存回复按班级显示的开关，供全局使用
        if (group != null && group.getGroupAuth() != null) {
            int showReplyByClassTmp = group.getGroupAuth().getShowReplyByClass();
            PreferenceUtils.putInt(activity, AccountManager.getInstance().getCurrentAccount().getPuid() + KEY_SHOW_REPLY_BY_CLASS, showReplyByClassTmp);
        }
        // Choice mode is fixed for the fragment's life; initView, the adapter and every click
        // handler branch on it.
        choiceMode = bd.getBoolean("group_choiceModel", false);
        loadState = bd.getBoolean(KEY_LOAD_STATE);
        courseGroupClass = bd.getParcelable("courseGroupClassInfo");
        chapterDiscuss = bd.getParcelable("chapterDiscuss");
        tagsInfo = bd.getParcelable("topicTagsInfo");

        //班级是全部班级时，不按班级显示回复
        if (courseGroupClass != null && StringUtils3.isEqual(courseGroupClass.getClassId(), "-1")){
            if (group != null && group.getGroupAuth() != null) {
                group.getGroupAuth().setShowReplyByClass(0);
            }
        }

        if (choiceMode) {
            // Fixed topics and folders are both remembered (for isFixed) and preselected. Fixed
            // groups only add to the Done count.
            fixedGroups = bd.getParcelableArrayList("fixedGroupList");

            if (fixedGroups == null) {
                fixedGroups = new ArrayList<>();
            }

            List<Topic> topicList = bd.getParcelableArrayList("fixedTopicList");
            List<TopicFolder> folderList = bd.getParcelableArrayList("fixedTopicFolderList");
            if ((topicList != null) && (topicList.size() > 0)) {
                fixedTopics.clear();
                fixedTopics.addAll(topicList);
                selectedTopics.addAll(fixedTopics);
            }
            if ((folderList != null) && (folderList.size() > 0)) {
                fixedFolders.clear();
                fixedFolders.addAll(folderList);
                selectedFolders.addAll(fixedFolders);
            }
        }

        // Only groups with deptId below 9000 are recorded in the recent list.
        if (group.getDeptId() < 9000) {
            RecentRecordManager.getInstance().saveGroupRecord(getActivity(), group);
        }
        View v = inflater.inflate(R.layout.fragment_topic_list2, container, false);
        initView(v);
        // updateTime must be set before any load, because unread marking in both the parser and
        // showStickTopics compares against it.
        refreshUpdateTime();

        // Choice mode skips pinned topics and loads the first page directly. Normal mode waits for
        // onLazyLoad, except extendType 1 groups, which load now.
        if (choiceMode) {
            loadTopicPage(true);
        } else {
            if (group != null && group.getExtendType() == 1) {
                loadTopics();
            }
        }
        /* 埋点 */
        NBSFragmentSession.fragmentOnCreateViewEnd(TopicRootListFragment.class.getName(), "com.elnoren.mobile.group.branch.TopicRootListFragment");
        /* 埋点 */

        return v;
    }

    @Override
    public void onDestroy() {
        TopicNavigator.getInstance().removeTopicListener(topicListener);
        attachmentManager.release();
        FolderManager.getInstance().removeListener(topicMoveListener);
        FolderManager.getInstance().removeListener(folderMoveListener);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cursor makes the next page response after the view is rebuilt count as the
        // first page.
        lastValue = "";
    }

    @Override
    public void onPause() {
        /* 埋点 */
        NBSFragmentSession.getInstance().fragmentSessionPause(TopicRootListFragment.class.getName(), this);
        /* 埋点 */
        super.onPause();
        // Delayed 500 ms so the float window is dismissed after the pause has finished.
        handler.postDelayed(() -> AudioPlayerController.getInstance().dismissFloatWindow(), 500);
        attachmentManager.pause();
    }

    @Subscribe
    public void onRefreshData(TopicListQuery query) {
        if (!isAdded()) return;
        String action = query.getKeyword();
        // "all" resets the cursor and re-reads updateTime. The fragment reloads when the query's
        // tag equals its own, or when it is the "-1" tag page and the query names another tag. For
        // example, query "abc" reloads the "-1" page but not an "xyz" page.
        if (action.equals("all")) {
            lastValue = "";
            updateTime = GroupManager.getInstance(getActivity()).getLastUpdateTime(getActivity(),
                    AccountManager.getInstance().getCurrentAccount().getUid(),
                    group.getId());
            if (updateTime == 0) {
                updateTime = System.currentTimeMillis();
            }
            if (tagsInfo != null) {
                if (TextUtils.equals(query.getTagUuid(), tagsInfo.getUuid()) || (!StringUtils3.isEqual(query.getTagUuid(), "-1") && StringUtils3.isEqual(tagsInfo.getUuid(), "-1"))) {
                    loadTopics();
                }
            } else {
                loadTopics();
            }
        } else if (action.equals("topic_list")) {
            int orders = query.getOrders();
            replyOrder.setOrders(orders);
            loadTopicPage(true);
        } else {
            // Any other keyword is treated as an attachment mission aid. The first pinned active
            // topic whose first attachment carries that aid is marked read.
            if (stickTopics == null || stickTopics.isEmpty()) {
                return;
            }
            for (Topic t : stickTopics) {
                if (t.isActiveTopic()) {
                    Attachment att = t.getAttachment().get(0);
                    if (att != null) {
                        AttMission att_mission = att.getAtt_mission();
                        if (att_mission != null && !StringUtils3.isBlank(att_mission.getAid())) {
                            if (att_mission.getAid().equals(query.getKeyword())) {
                                t.setAlreadlyRead(0);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            }

        }
    }

    @Override
    public void onResume() {
        /* 埋点 */
        NBSFragmentSession.fragmentSessionResumeBegin(TopicRootListFragment.class.getName(), "com.elnoren.mobile.group.branch.TopicRootListFragment");
        /* 埋点 */
        super.onResume();
        attachmentManager.resume();
        /* 埋点 */
        NBSFragmentSession.fragmentSessionResumeEnd(TopicRootListFragment.class.getName(), "com.elnoren.mobile.group.branch.TopicRootListFragment");
        /* 埋点 */
    }

    @Subscribe
    public void onTopicOpend(TopicOpenedEvent event) {
        boolean fromAtt = event.isFromAttachment();
        Topic topic = event.getTopic();
        if (fromAtt) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadTopicDetail(topic, "" + topic.getId(), "" + topic.getUuid());
                }
            }, 350);
        } else {
            replaceTopic(topic);
        }
    }

    @Subscribe
    public void refreshGroupInfoChatView(TextIdHolder textIdHolder) {
        if (textIdHolder != null) {
            if (textIdHolder.id == 0) {
                if (headMenuBar != null) {
                    headMenuBar.hideChatButton();
                    showChatButton = false;
                    updateHeaderMenu(false);
                }
            } else { //群聊存在
                chatGroupId = textIdHolder.text;
                if (headMenuBar != null) {
                    if (tagsInfo != null && !StringUtils3.isEqual(tagsInfo.getUuid(), "-1")) {
                        headMenuBar.hideChatButton();
                        showChatButton = false;
                    } else {
                        headMenuBar.showChatButton();
                        showChatButton = true;
                    }

                    updateHeaderMenu(true);
                }
            }
        }
    }

    @Subscribe
    public void refreshGroupInfoLabelView(CountHolder countHolder) {
        if (group != null && group.getExtendType() == 1) {
            //班级群不显示圈子云
            headMenuBar.hideCloudButton();
            updateHeaderMenu(false);
            return;
        }
        if (countHolder.count == 0) {
            if (headMenuBar != null) {
                headMenuBar.hideCloudButton();
                updateHeaderMenu(false);
            }
        } else {
            if (headMenuBar != null) {
                headMenuBar.showCloudButton();
                updateHeaderMenu(true);
            }
        }
    }

    @Subscribe
    public void refreshGroupInfoShowUnit(SortHolder sortHolder) {

        group.setIsShowCompanyValue(sortHolder.sortType);
        if (topics != null && !topics.isEmpty()) {
            for (Topic topic : topics) {
                topic.setGroup(group);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void refreshGroupMangerFlag(GroupHolder groupHolder) {
        if (groupHolder != null) {
            group = groupHolder.group;
        }
        if (topics != null && !topics.isEmpty()) {
            for (Topic topic : topics) {
                topic.setGroup(group);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updatePage(TopicListQuery query) {
        if (!isAdded()) {
            return;
        }
        if (query.getKeyword().equals("topic_and_folder")) {
            loadTopicPage(true);
        } else if (query.getKeyword().equals("Topic_Draft")) {
            updateDraftFolder();
        }
    }

    /**
     * Builds the views and the adapter. It must run after the arguments are read, since it depends
     * on choiceMode, group, courseGroupClass and tagsInfo.
     */
    private void initView(View v) {
        titleBar = v.findViewById(R.id.viewTitleBar);
        if (choiceMode) { // Choice mode
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
        }

        btnLeft = (Button) v.findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        tvTitle = (TextView) v.findViewById(com.elnoren.ocr.R.id.tvTitle);
        if (group != null)
            // 群名称
            tvTitle.setText(group.getName());

        btnRight = (Button) v.findViewById(R.id.btnRight);
        btnRight.setOnClickListener(this);
        // Enables the Done button and shows its count in choice mode; outside choice mode this
        // call leaves btnRight untouched.
        updateChooseButton();

        recyclerView = (SwipeRecyclerView) v.findViewById(R.id.rv_topic);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // Any scroll state change rechecks the footer, so the no-more-data footer appears
                // once the list is known to fill the screen.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AudioPlayerController.getInstance().switchWindow(AudioPlayerController.WindowId.SWITCH_WINDOW);
                }
                updateLoadMoreFooter();

            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // Any vertical movement closes an open topic menu popup.
                if (dy != 0 && menuPopup != null) {
                    menuPopup.dismiss();
                }
            }
        });

        headMenuBar = new TopicHeadMeunBar(getContext());
        headMenuBar.setOnOperateCallbacks(menuBarCallbacks);
        if (isAllTag()){
            recyclerView.addHeaderView(headMenuBar);
        }else {
            recyclerView.addHeaderView(headMenuBar);
        }

        // Cloud button rules, in order: hidden for extendType 1, deptId 10000, or
        // isShowCircleCloud 0; shown otherwise. Entry from a class (courseGroupClass set) hides
        // both buttons.
        if (courseGroupClass == null) {
            if (group != null && group.getExtendType() == 1) {
                //班级群不显示圈子云
                headMenuBar.hideCloudButton();
                showCloudButton = false;
            } else if (group != null && group.getDeptId() == 10000) {
                headMenuBar.hideCloudButton();
                showCloudButton = false;
            } else if (group != null && group.getIsShowCircleCloud() == 0) {
                headMenuBar.hideCloudButton();
                showCloudButton = false;
            } else {
                headMenuBar.showCloudButton();
                showCloudButton = true;
            }

            // The chat button shows only when the group has a chat id, the page is not a specific
            // tag page, isShowCircleChat is 1 and deptId is not 10000.
            if (group != null && group.getIsShowCircleChat() == 0) {
                headMenuBar.hideChatButton();
                showChatButton = false;
            } else if (group != null && group.getDeptId() == 10000) {
                headMenuBar.hideChatButton();
                showChatButton = false;
            } else if (hasGroupChat()) {        //群组有群聊
                if (tagsInfo != null && !StringUtils3.isEqual(tagsInfo.getUuid(), "-1")) {
                    headMenuBar.hideChatButton();
                    showChatButton = false;
                } else if (group != null && group.getIsShowCircleChat() == 1) {      //不是标签页
                    headMenuBar.showChatButton();
                    showChatButton = true;
                } else {
                    headMenuBar.hideChatButton();
                    showChatButton = false;
                }
            } else {
                headMenuBar.hideChatButton();
                showChatButton = false;
            }
            // The header menu row is kept only while at least one of its buttons is visible;
            // showTopicPage later also keeps it when folders exist.
            if (showChatButton || showCloudButton) {
                updateHeaderMenu(true);
            } else {
                updateHeaderMenu(false);
            }
        } else {                    //班级分类点击进入的
            headMenuBar.hideCloudButton();
            headMenuBar.hideChatButton();
            updateHeaderMenu(false);
        }

        adapter = new TopicRootAdapter(getActivity(), stickTopics, folders, topics);
        adapter.setAttachmentManager(attachmentManager);
        adapter.setChoiceMode(choiceMode);
        adapter.setTopicActionListener(topicActionListener);
        listFooter = new ListFooter(getActivity());
        listFooter.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                //判断当前是否有网络
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    GroupInTopicCache cache = groupTopicCacheDao.findCache(AccountManager.getInstance().getCurrentAccount().getPuid(), group.getId(), "" + pageIndex);
                    if (cache != null) {
                        String content = cache.getCacheContent();
                        if (!TextUtils.isEmpty(content)) {
                            //从缓存中读取下一页
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showTopicPage(content, null, true);
                                }
                            }, 350);
                        }
                    } else {
                        listFooter.setLoadEnable(true);
                        listFooter.showNoMoreData();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateLoadMoreFooter();
                            }
                        }, 100);
                    }
                    return;
                }
                loadMore();

            }
        });
        // The footer stays disabled until showTopicPage knows whether more pages exist.
        listFooter.setLoadEnable(false);
        adapter.setFooter(listFooter);
        recyclerView.setAdapter(adapter);

        loadingView = v.findViewById(com.gartetor.R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);

        reloadView = v.findViewById(R.id.reload);
        tvPromptMessage = (TextView) v.findViewById(R.id.tv_prompt_message);
        // The text is prepared now but hidden; updatePromptVisibility and showTopicPage decide
        // later whether the list is empty.
        updatePromptText();
        tvPromptMessage.setVisibility(View.GONE);
    }

    private void initTopicLoader() {
        // Created once, after the first page; its completion only re-renders the list.
        if (flowerLoader == null) {
            flowerLoader = new UserFlowerLoader(getActivity(), getLoaderManager());
            flowerLoader.setListener(new UserFlowerLoader.FlowerLoadListener() {
                @Override
                public void onLoaded() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void loadMore() {
        loadTopicPage(false);
    }

    private void updateLoadMoreFooter() {
        // Acts only when the footer status is 2. It compares content rows (items minus extra items
        // minus headers) with the visible span. For example, 25 items, 1 extra and 1 header give
        // 23; rows 0–9 visible give 9; since 23 > 9 the footer shows. Otherwise it is hidden on a
        // list that fits one screen.
        if (listFooter.getStatus() == 2) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int last = layoutManager.findLastVisibleItemPosition();
            int first = layoutManager.findFirstVisibleItemPosition();
            // 内容超过一屏时才显示底部
            if (recyclerView.getAdapter().getItemCount() - adapter.getExtraItems().size() - recyclerView.getHeaderCount()
                    > last - first) {
                listFooter.setLoadEnable(true);
                listFooter.showNoMoreData();
                adapter.setShowFooter(true);
            } else {
                adapter.setShowFooter(false);
                listFooter.setLoadEnable(false);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void loadPageFromCache() {
        // Offline restart from the first cached page; the cursor is reset so the replayed page
        // counts as page one.
        pageIndex = 0;
        GroupInTopicCache cache = groupTopicCacheDao.findCache(AccountManager.getInstance().getCurrentAccount().getPuid(), group.getId(), "" + pageIndex);
        if (cache != null) {
            showTopicPage(cache.getCacheContent(), null, true);
        } else {
            ToastUtils2.showShortToast(getContext(), "暂无数据");
        }
    }

    private void updatePromptVisibility() {
        // Pinned topics are not counted here; showTopicPage checks all three lists for the empty
        // prompt.
        if (folders.isEmpty() && topics.isEmpty()) {
            updatePromptText();
            tvPromptMessage.setVisibility(View.VISIBLE);
        } else {
            tvPromptMessage.setVisibility(View.GONE);
        }
    }

    private void updatePromptText() {
        if (group == null) {
            return;
        }
        Logger2.getInstance().getLog().i(TAG, "setTvPromptMessageText");

        // The choice-topic tag gets its own empty text. Members with add permission get a
        // clickable part that opens the topic editor; everyone else gets plain text.
        if (isChoiceTag()) {
            ViewUtils2.setText((View) tvPromptMessage, "暂无加精话题");
        } else if (isJoinedGroup(group) && canAddTopic(group)) {
            String promptMsg = getString(R.string.topiclist_nothing);
            final String clickAble = getString(R.string.topiclist_nothing_wirte);
            // The clickable part is located by searching for the second string resource inside the
            // first, so the span covers exactly that substring.
            int selectionStart = promptMsg.indexOf(clickAble);
            SpannableString spanMsg = new SpannableString(promptMsg);
            spanMsg.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    NBSActionInstrumentation.onClickEventEnter(widget, this);
                    // Before opening the editor, a click requires membership, then a bound phone
                    // when the server config requires one (NoPhone 0), then a completed user name.
                    if (group.getStatus_join() == 1) {
                        tvPromptMessage.setEnabled(true);
                        if (ServiceAppConfig.getCurConfig().getNoPhone() == 0
                                && TextUtils.isEmpty(AccountManager.getInstance().getCurrentAccount().getPhone())) {
                            PhoneBindHelper.showBindDialog(getContext());
                        } else {
                            if (!UsernameCompletionHelper.ensureUserNameCompleted(getContext(), false)) {
                                // 用户名补全
                                NBSActionInstrumentation.onClickEventExit();
                                return;
                            }

                            openCreateTopic();
                        }
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#0099ff"));
                    ds.setUnderlineText(false);
                }

            }, selectionStart, selectionStart + clickAble.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvPromptMessage.setText(spanMsg);
            tvPromptMessage.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            tvPromptMessage.setText("没有话题");
        }
    }

    private void showCreateGroupDialog() {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage(getString(R.string.pcenter_groupsetting_create_group_setting_message));
        dialog.setPositiveButton(getString(R.string.pcenter_contents_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                openChatCreator();
            }
        });
        dialog.setNegativeButton(getString(R.string.pcenter_contents_cancel), null);
        dialog.show();
    }

    /**
     * Offers to resume the newest stored draft for this account and group. Any older dialog is
     * dismissed first so only one is open.
     */
    private void showDraftDialog() {
        if (draftDialog != null && draftDialog.isShowing()) {
            draftDialog.dismiss();
        }
        List<TopicHistory> list = TopicHistoryDao.create(activity).queryTopics(AccountManager.getInstance().getCurrentAccount().getUid(), group.getId(), group.getBbsid());
        if (list == null || list.isEmpty()) {
            return;
        }
        draftDialog = new CustomerDialog(activity);
        draftDialog.setMessage(getString(R.string.topic_list_edit_dialog_message));
        draftDialog.setNegativeButton(getString(R.string.topic_list_edit_dialog_negative), null);
        draftDialog.setPositiveButton(getString(R.string.topic_list_edit_dialog_positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Only the first draft in the query result is offered. The editor opens only for
                // rich-text drafts, since convertTopic sets EditorData only when isRtf is 1.
                Topic convertTopic = convertTopic(list.get(0));
                if (convertTopic == null) return;

                Intent intent;
                if (convertTopic.getEditorData() != null) {
                    intent = new Intent(getActivity(), CreateTopicActivityNew.class);

                    Bundle bundle = new Bundle();

                    bundle.putParcelable("groupInfo", group);

                    // The topic travels through CacheManager under "topic", not the intent; the
                    // editor is expected to read it there.
                    CacheManager.getInstance().put("topic", convertTopic);

                    bundle.putInt("from", ListRequestCodes.FROM_TOPIC_DRAFT);

                    intent.putExtra("args", bundle);
                    // 打开话题创建页面
                    startActivityForResult(intent, 65298);
                }
            }
        });
        draftDialog.show();
        // After the prompt has been shown once, every returned draft gets isNormalSave 0 on the
        // background executor.
        resetDraftSaveFlags(list);

    }

    private void resetDraftSaveFlags(List<TopicHistory> list) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                for (TopicHistory topicHistory : list) {
                    topicHistory.setIsNormalSave(0);
                    TopicHistoryDao.create(activity).updateTopic(topicHistory);
                }
            }
        });
    }

    /**
     * Rebuilds a Topic from a stored draft. The author fields come from the current account and
     * the group from the draft's ids. Note images come from parsing the note content, and labels
     * come from the label_list JSON.
     */
    private Topic convertTopic(TopicHistory topicHistory) {
        Topic topic = new Topic();
        topic.setUuid(topicHistory.getUuid());
        topic.setBbsid(topicHistory.getGroupId());
        topic.setTitle(topicHistory.getTitle());
        Group group = new Group();
        group.setId(topicHistory.getGroupId());
        group.setBbsid(topicHistory.getGroupBBSId());
        topic.setGroup(group);
        topic.setCreate_puid(AccountManager.getInstance().getCurrentAccount().getPuid());
        // The account uid is parsed as an int for the creator id; an empty uid leaves the creator
        // id unset.
        if (!TextUtils.isEmpty(AccountManager.getInstance().getCurrentAccount().getUid()))
            topic.setCreaterId(Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getUid()));
        topic.setPhoto(AccountManager.getInstance().getCurrentAccount().getPic());
        topic.setCreate_time(topicHistory.getCreateTime());
        topic.setUpdate_time(topicHistory.getUpdateTime());
        topic.setContent(topicHistory.getContent());
        topic.setCreaterName(AccountManager.getInstance().getCurrentAccount().getName());
        if (topicHistory.getIsRtf() == 1) {
            EditorData editor = new EditorData();
            editor.setId(topicHistory.getUuid());
            editor.setContent(topicHistory.getRtfContent());
            editor.setTitle(topicHistory.getTitle());
            editor.setNoteContent(topicHistory.getNoteContent());
            topic.setEditorData(editor);
        }
        String attStr = topicHistory.getAttachments();
        ArrayList<Attachment> attachments = null;
        if (!TextUtils.isEmpty(attStr)) {
            attachments = AttachmentParser.parseAttachmentList(attStr);
        }
        if (!TextUtils.isEmpty(topicHistory.getNoteContent())) {
            ContentItems items = new ContentItems(activity);
            items.setContentText(topicHistory.getNoteContent());
            List<NoteImage> images = items.getAllNoteImages();
            if (images != null && !images.isEmpty()) {
                List<TopicImage> topicImages = new ArrayList<>();
                for (NoteImage img : images) {
                    TopicImage timg = new TopicImage();
                    timg.setLocalPath(img.getLocalPath());
                    timg.setImgUrl(img.getImgUrl());
                    timg.setHeight(img.getHeight());
                    timg.setWidth(img.getWidth());
                    timg.setCode(img.getCode());
                    timg.setPosition(img.getPosition());
                    timg.setLitimg(img.getLitimg());
                    timg.setLitWidth(img.getLitWidth());
                    timg.setLitHeight(img.getLitHeight());
                    timg.setUploadOriginal(img.isUploadOriginal());
                    topicImages.add(timg);
                }
                topic.setContent_imgs(topicImages);
            }
        }
        topic.setTags(topicHistory.getTags());
        topic.setAttachment(attachments);
        topic.setAlreadlyRead(0);
        String str = topicHistory.getLabel_list();
        if (!TextUtils.isEmpty(str)) {
            Gson gson = GsonProvider.get();
            Type type = new com.google.gson.reflect.TypeToken<List<TopicTagsInfo>>() {
            }.getType();
            List<TopicTagsInfo> labels = gson.fromJson(str, type);
            if (labels != null && !labels.isEmpty()) {
                topic.setLabel(labels);
            }
        }
        return topic;
    }

    /**
     * True only when title, content and images are all empty and at least one attachment exists.
     * Such topics forward their first attachment in showTopicMenu.
     */
    private boolean isAttachmentOnly(Topic topic) {
        boolean titleIsEmpty = StringUtils3.isEmpty(topic.getTitle());
        boolean contentIsEmpty = StringUtils3.isEmpty(topic.getContent());
        boolean imageIsEmpty = topic.getContent_imgs() == null || topic.getContent_imgs().isEmpty();
        boolean attachIsEmpty = topic.getAttachment() == null || topic.getAttachment().isEmpty();
        return titleIsEmpty && contentIsEmpty && imageIsEmpty && !attachIsEmpty;
    }

    /**
     * Syncs the draft folder (id -1) with the draft count. It is added at the front when missing
     * and drafts exist, replaced in place when present, and removed when the count drops to 0.
     */
    private void updateDraftFolder() {
        TopicFolder newDraftFolder = findDraftFolder();
        if (folders == null || folders.isEmpty()) {
            if (folders == null) {
                folders = new ArrayList<>();
            }
            if (newDraftFolder != null) {
                Group group = this.group;
                // Visibility rule shared with showTopicPage: the draft folder shows for extendType
                // 1 groups, on the "-1" tag page, or when the group has no circle labels.
                if (group != null && group.getExtendType() == 1) {
                    folders.add(newDraftFolder);
                } else if (isAllTag()) {
                    folders.add(newDraftFolder);
                } else if (!hasCircleLabel()) {
                    folders.add(newDraftFolder);
                }
                adapter.notifyDataSetChanged();
            }
        } else {
            int findIndex = -1;
            for (int i = 0; i < folders.size(); i++) {
                if (folders.get(i).getId() == -1) {
                    findIndex = i;
                    break;
                }
            }
            if (findIndex < 0) { // 没有找到草稿箱，所以直接添加要更新的草稿箱
                if (newDraftFolder != null) {
                    folders.add(0, newDraftFolder);
                    adapter.notifyDataSetChanged();
                }
            } else { // 找到草稿箱，所以更新草稿箱原先的位置
                // A draft folder that is present but no longer allowed by the rule is removed
                // without being re-added.
                if (newDraftFolder == null) {
                    folders.remove(findIndex);
                    adapter.notifyDataSetChanged();
                } else {
                    folders.remove(findIndex);
                    Group group = this.group;
                    if (group != null && group.getExtendType() == 1) {
                        folders.add(findIndex, newDraftFolder);
                    } else if (isAllTag()) {
                        folders.add(findIndex, newDraftFolder);
                    } else if (hasCircleLabel()) {
                        //有栏目标签的情况不显示草稿文件夹
                    } else {
                        folders.add(findIndex, newDraftFolder);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private boolean isAllTag() {
        return tagsInfo != null && TextUtils.equals(tagsInfo.getUuid(), "-1");
    }

    private boolean isChoiceTag() {
        return tagsInfo != null
                && StringUtils3.isEqual("choice-topic", tagsInfo.getUuid());
    }

    /**
     * Returns a synthetic folder with id -1 holding the draft count, or null when there are none.
     * Id -1 is what updateDraftFolder and openFolder look for.
     */
    private TopicFolder findDraftFolder() {
        int num = TopicHistoryDao.create(activity).countTopics(group.getId(), group.getBbsid());
        if (num <= 0) {
            return null;
        }
        TopicFolder folder = new TopicFolder();
        folder.setId(-1);
        folder.setCount(num);
        folder.setName(getString(R.string.comment_draftbox));
        return folder;
    }

    //按照话题id去重
    private List<Topic> distinctTopics(List<Topic> topicList) {
        Set<Topic> set = new TreeSet<Topic>(new Comparator<Topic>() {
            @Override
            public int compare(Topic o1, Topic o2) {
                return String.valueOf(o1.getId()).compareTo(String.valueOf(o2.getId()));
            }
        });
        set.addAll(topicList);
        return new ArrayList<Topic>(set);
    }

    /**
     * Merges pending selections into the current ones, removes id repeats, and renders Done with a
     * total. For example, 2 topics, 1 folder and 1 fixed group show "(4)". With nothing selected
     * and no fixed groups the button is disabled.
     */
    private void updateChooseButton() {
        if (choiceMode) {
            boolean isEmptyGroupSelect = fixedGroups.isEmpty();
            if (pendingTopics != null && pendingTopics.size() > 0) {
                selectedTopics.addAll(pendingTopics);
            }
            if (pendingFolders != null && pendingFolders.size() > 0) {
                selectedFolders.addAll(pendingFolders);
            }
            selectedTopics = distinctTopics(selectedTopics);
            selectedFolders = distinctFolders(selectedFolders);
            if (selectedTopics.isEmpty() && selectedFolders.isEmpty() && isEmptyGroupSelect) {
                btnRight.setEnabled(false);
                // 完成
                btnRight.setText(getString(R.string.comment_done));
                btnRight.setTextColor(0xff999999);
            } else {
                // 完成
                int totalChoice = 0;
                totalChoice = selectedTopics.size() + selectedFolders.size();

                if (fixedGroups != null && fixedGroups.size() > 0) {
                    totalChoice += fixedGroups.size();
                }

                btnRight.setEnabled(true);
                btnRight.setText(getString(R.string.comment_done) + "(" + totalChoice + ")");
                btnRight.setTextColor(0xff0099ff);
            }
            btnRight.setVisibility(View.VISIBLE);
        }
    }

    private void finishWithResult() {
        // A registered GroupSelectorLauncher listener receives the selection directly, with this
        // group as the source list. Fixed groups are passed as null when there are none.
        GroupSelectorLauncher.GroupSelectListener listener = GroupSelectorLauncher.getInstance().getSelectListener();
        if (listener != null) {
            List<Group> list = new ArrayList<>();
            if (group != null) {
                list.add(group);
                recentGroupStack.add(group);
            }

            if (fixedGroups != null && fixedGroups.size() > 0) {
                listener.onTopicsSelected(fixedGroups, selectedTopics, selectedFolders, list);
            } else {
                listener.onTopicsSelected(null, selectedTopics, selectedFolders, list);
            }
        }

        // 返回要选择的内容
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    private List<String> getCreatorPuids() {
        List<String> puids = new ArrayList<String>();
        for (Topic topic : topics) {
            puids.add(topic.getCreate_puid());
        }
        return puids;
    }

    private void openChatCreator() {
        SelPersonInfo info = new SelPersonInfo();
        ArrayList<Group> groups = new ArrayList<>();
        groups.add(group);
        info.list_group.addAll(groups);
        Intent intent = new Intent(activity, CreateChatOrAddMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("selPersonInfo", info);
        bundle.putInt("chatCreateFrom", 1);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQ_CHAT_CREATE);
    }

    private void openCreateTopic() {
        Intent intent = new Intent(getActivity(),
                CreateTopicActivityNew.class);

        Bundle bundle = new Bundle();
        //按标签创建话题时，带上标签信息
        if (tagsInfo != null) {
            bundle.putParcelable("createTopicLable", tagsInfo);
        }
        bundle.putParcelable("groupInfo", group);
        bundle.putParcelable("courseGroupClassInfo", courseGroupClass);
        bundle.putParcelable("chapterDiscuss", chapterDiscuss);

        intent.putExtra("args", bundle);
        startActivityForResult(intent, 65298);
    }

    /**
     * Reads the stored last-visit time for this account and group; 0 means none stored, and the
     * current time is used instead.
     */
    private void refreshUpdateTime() {
        updateTime = GroupManager.getInstance(getActivity()).getLastUpdateTime(getActivity(),
                AccountManager.getInstance().getCurrentAccount().getUid(),
                group.getId());
        if (updateTime == 0) {
            updateTime = System.currentTimeMillis();
        }
    }

    private boolean canAddMember() {
        return userAuth != null
                && userAuth.getGroupAuth() != null
                && userAuth.getGroupAuth().getAddMem() == 1;
    }

    private boolean hasCircleLabel() {
        if (group != null) {
            List<TopicTagsInfo> tagsInfos = group.getCircleLabel();
            if (tagsInfos != null && !tagsInfos.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads group directly, so callers need a non-null group.
     */
    private boolean hasGroupChat() {
        return !StringUtils3.isBlank(group.getGroupChatId());
    }

    private boolean hasResources() {
        return group.getHasRecs() > 0 || canAddDataFolder(group);
    }

    /**
     * reload = true restarts at the first page. Otherwise the request continues after lastValue,
     * with PAGE_COUNT items and the current reply order.
     */
    public void loadTopicPage(boolean reload) {
        refresh = reload;
        if (reload) {
            lastValue = "";
            pageIndex = 0;
        }
        getLoaderManager().destroyLoader(LOADER_TOPICS_PAGE);
        String apiUrl;

        // Tag rules mirror loadTopics: "-1" or no tag use the plain list endpoint, any other uuid
        // uses the tag list endpoint.
        if (tagsInfo != null && !TextUtils.isEmpty(tagsInfo.getUuid())) {
            if (TextUtils.equals(tagsInfo.getUuid(), "-1")) {
                apiUrl = GroupApi.getTopicsUrl(group.getBbsid(), AccountManager.getInstance().getCurrentAccount().getPuid(), "", QUERY_SIZE, lastValue, PAGE_COUNT, "0", CourseGroupClassHelper.getClassIds(courseGroupClass, 1), "0", replyOrder.getOrders(), 0);

            } else {
                apiUrl = GroupApi.getTagTopicsUrl(
                        AccountManager.getInstance().getCurrentAccount().getPuid(),
                        tagsInfo.getUuid(),
                        group.getBbsid(),
                        QUERY_SIZE,
                        replyOrder.getOrders(),
                        lastValue,
                        PAGE_COUNT,
                        "",
                        CourseGroupClassHelper.getClassIds(courseGroupClass, 1)

                );
            }
        } else {
            apiUrl = GroupApi.getTopicsUrl(group.getBbsid(), AccountManager.getInstance().getCurrentAccount().getPuid(), "", QUERY_SIZE, lastValue, PAGE_COUNT, "0", CourseGroupClassHelper.getClassIds(courseGroupClass, 1), "0", replyOrder.getOrders(), 0);
        }
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", apiUrl);
        // 第一页时显示加载中
        if (StringUtils3.isBlank(lastValue)) {
            if (loadState) {
                loadingView.setVisibility(View.GONE);
            } else {
                loadingView.setVisibility(View.VISIBLE);
            }

        }
        reloadView.setVisibility(View.GONE);
        getLoaderManager().initLoader(LOADER_TOPICS_PAGE, bundle, new TopicLoaderCallbacks());
    }

    public void setGroupLoadFlag(boolean groupLoadFlag) {
        this.groupLoadFlag = groupLoadFlag;
    }

    //批量编辑文件夹
    private void openBatchEditFolders() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("folder", null);
        bundle.putParcelable("group", group);

        // Groups with deptId 10000 hand the current topics to the batch editor through
        // CacheManager. Other groups get the folder-management title and a flag value of 3
        // instead.
        if (isIntroduceGroup(group)) {
            // 暂时缓存数据
            CacheManager.getInstance().put("topicList", topics);
            bundle.putParcelable("courseGroupClassInfo", courseGroupClass);
        } else {
            bundle.putString("batchEditTitle", "文件夹管理");
            bundle.putInt("flagAttributeValue", 3);
        }

        BatchEditTopicFolderActivity.launch(getActivity(), bundle);
    }

    /**
     * Shown when the server answers a delete with status -1. Confirming retries with forceDelete
     * 1.
     */
    private void showDeleteConfirm(final TopicFolder tf, String message) {
        if (tf == null) {
            return;
        }
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setTitle(com.gartetor.R.string.prompt);
        dialog.setMessage(message);
        dialog.setPositiveButton(R.string.course_teacher_student_delete,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        deleteFolder(tf, 1);
                    }
                }).setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    /**
     * forceDelete 0 lets the server refuse with status -1, which leads to showDeleteConfirm; 1
     * deletes anyway. The folder is kept in the callbacks so onFolderDeleted knows which entry to
     * drop.
     */
    public void deleteFolder(TopicFolder tf, int forceDelete) {
        if (tf == null) {
            return;
        }
        getLoaderManager().destroyLoader(LOADER_FOLDER_DELETE);
        String apiUrl = GroupApi.getDeleteFolderUrl(group.getId(), group.getBbsid(), "" + tf.getId(), tf.getFolder_uuid(), forceDelete);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", apiUrl);
        getLoaderManager().initLoader(LOADER_FOLDER_DELETE, bundle, new TopicLoaderCallbacks(tf));
    }

    /**
     * A null group is ignored; otherwise every listed topic is re-pointed to the new group.
     */
    public void setGroup(Group group) {
        if (group != null) {
            this.group = group;
            if (topics != null && !topics.isEmpty()) {
                for (Topic topic : topics) {
                    topic.setGroup(group);
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void setUserAuthListener(UserAuthListener listener) {
        userAuthListener = listener;
    }

    public void setErrorListener(GroupErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Folder id 0 is treated as this root list. A folder moved out of it is dropped locally, and
     * one moved into it triggers a full reload.
     */
    public FolderManager.FolderMoveListener folderMoveListener = new FolderManager.FolderMoveListener() {
        @Override
        public void onFolderMoved(TopicFolder fromFolder, TopicFolder toFolder, TopicFolder folder) {
            if (fromFolder != null && toFolder != null && folder != null) {
                if (fromFolder.getId() == 0) {
                    removeFolder(folder);
                    adapter.notifyDataSetChanged();
                }
                if (toFolder.getId() == 0) {
                    loadTopics();
                }
            }
        }

        @Override
        public void onFolderChanged(TopicFolder folder) {
            if (!isAdded()) {
                return;
            }
            if (folder.getId() == 0) {
                loadTopicPage(true);
            }
        }
    };

    public FolderManager.TopicMoveListener topicMoveListener = new FolderManager.TopicMoveListener() {
        // A topic moved out of folder 0 is removed from both lists, and a move into folder 0
        // reloads everything.
        @Override
        public void onTopicMoved(TopicFolder fromFolder, TopicFolder toFolder, Topic topic) {
            if (fromFolder != null && toFolder != null && topic != null) {
                if (fromFolder.getId() == 0) {
                    removeTopic(topic);
                }
                if (toFolder.getId() == 0) {
                    loadTopics();
                }
            }
        }

        @Override
        public void onFolderChanged(TopicFolder folder) {
            if (folder == null) {
                return;
            }
            if (folder.getId() == 0) {
                loadTopics();
            }
        }
    };

    /**
     * Bridge for adapter events. Clicks open or select items, and the permission checks read
     * userAuth, which updateUserAuth fills from each response.
     */
    public TopicRootAdapter.TopicActionListener topicActionListener = new TopicRootAdapter.TopicActionListener() {

        @Override
        public void onTopicClick(final Topic topic, final boolean isActive) {
            if (StringUtils2.isFastClick()) {
                return;
            }

            // An active topic clicked on its active part opens its first attachment; everything
            // else opens the topic screen.
            if (topic.isActiveTopic() && isActive) {
                AttachmentOpener.openAttachment(getActivity(), topic.getAttachment().get(0));
            } else {
                ChatCourseInfo chatCourseInfo = getArguments().getParcelable("clazzData");
                TopicNavigator.getInstance().openTopic(getActivity(),
                        group,
                        topic,
                        folders,
                        0,
                        true,
                        0,
                        courseGroupClass,
                        chatCourseInfo
                );
            }

            // A click with isActive updates the copy in topics, otherwise the copy in stickTopics.
            // The clicked object itself is cleared afterwards either way.
            if (topic.getAlreadlyRead() == 1) {
                if (isActive) {
                    markTopicRead(topic);
                } else {
                    markStickTopicRead(topic);
                }
            }
            topic.setAlreadlyRead(0);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onPraiseClick(Topic topic) {
            // The server call depends on canOperate, but the local praise flag and count flip on
            // every click. For example, 5 likes with isPraise 0 become 6 with isPraise 1.
            if (StringUtils2.canOperate(activity)) {
                TopicNavigator.getInstance().praiseTopic(getActivity(), topic);
            }
            if (topic.getIsPraise() == 0) {
                topic.setIsPraise(1);
                topic.setPraise_count(topic.getPraise_count() + 1);
            } else {
                topic.setIsPraise(0);
                topic.setPraise_count(topic.getPraise_count() - 1);
            }
            GroupLogger.logGroupOpen(6);
            adapter.notifyDataSetChanged();
        }

        @Override
        public boolean isTopicSelected(Topic topic) {
            return selectedTopics.contains(topic);
        }

        @Override
        public void onAvatarClick(Topic topic) {
            openUserProfile(topic.getCreate_puid(), false);
        }

        @Override
        public boolean canDeleteFolder() {
            return userAuth != null
                    && userAuth.getGroupAuth() != null
                    && userAuth.getGroupAuth().getDelTopicFolder() == 1;
        }

        @Override
        public void onForwardClick(Topic topic) {
            forwardTopic(topic);
        }

        @Override
        public void onDeleteFolderClick(final TopicFolder tf) {
            // Groups whose groupAuth has addMem 1 confirm first and force the delete. Others send
            // forceDelete 0 and rely on the server's -1 answer to ask.
            if (group != null && group.getGroupAuth() != null
                    && group.getGroupAuth().getAddMem() == 1) {
                String message = getResources().getString(R.string.comment__delete_message3);
                final CustomerDialog dialog = new CustomerDialog(getActivity());
                dialog.setMessage(message);
                dialog.setNegativeButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButton(getString(R.string.topiclist_code_Delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        deleteFolder(tf, 1);
                    }
                });
                dialog.show();
            } else {
                deleteFolder(tf, 0);
            }
        }

        @Override
        public boolean canModifyFolder() {
            return userAuth != null
                    && userAuth.getGroupAuth() != null
                    && userAuth.getGroupAuth().getModifyTopicFolder() == 1;
        }

        @Override
        public void onFolderSettingClick(TopicFolder folder) {
            FolderManager.openFolderSetting(
                    getActivity(),
                    group,
                    null,
                    folder,
                    courseGroupClass);
        }

        @Override
        public void onEditFolderClick(TopicFolder folder) {
            editFolder(folder);
        }

        @Override
        public boolean isFreeChatGroup() {
            return isIntroduceGroup(group);
        }

        @Override
        public void onTopicItemClick(final Topic entity, final boolean isActive, View view) {
            // In choice mode a row click only flips the row's checkbox through the view holder
            // stored as the view tag; rows without a tag are ignored.
            if (choiceMode) { // Choice
                if (view.getTag() == null) return;
                TopicRootAdapter.TopicViewHolder holder = (TopicRootAdapter.TopicViewHolder) view.getTag();
                CheckBox box = holder.cbSelect;
                box.setChecked(!box.isChecked());
                holder.cbSelect.isChecked();
                return;
            }
            if (StringUtils2.isFastClick()) {
                return;
            }
            if (entity.isActiveTopic() && isActive) {
                AttachmentOpener.openAttachment(getActivity(), entity.getAttachment().get(0));
            } else {
                ChatCourseInfo chatCourseInfo = getArguments().getParcelable("clazzData");
                TopicNavigator.getInstance().openTopic(getActivity(),
                        group,
                        entity,
                        folders,
                        0,
                        true,
                        0,
                        courseGroupClass,
                        chatCourseInfo

                );
            }
            if (entity.getAlreadlyRead() == 1) {
                if (isActive) {
                    markTopicRead(entity);
                } else {
                    markStickTopicRead(entity);
                }
            }
            entity.setAlreadlyRead(0);
            adapter.notifyDataSetChanged();
        }

        @Override
        public CourseGroupClassItem getCourseGroupClass() {
            return courseGroupClass;
        }

        @Override
        public void onFolderItemClick(TopicFolder folder, View view) {
            // In choice mode a checked folder is unchecked, and an unchecked folder is opened so
            // items inside it can be picked.
            if (choiceMode) { //Choice
                if (view.getTag() == null) return;
                TopicRootAdapter.FolderViewHolder holder = (TopicRootAdapter.FolderViewHolder) view.getTag();
                if (holder.cbSelect.isChecked()) {
                    CheckBox box = holder.cbSelect;
                    box.setChecked(!box.isChecked());
                } else {
                    if (StringUtils2.isFastClick()) {
                        return;
                    }
                    openFolder(folder);
                }
            } else {
                if (StringUtils2.isFastClick()) {
                    return;
                }
                openFolder(folder);
            }
        }

        @Override
        public boolean isFixed(Topic topic, TopicFolder folder) {
            if (topic != null) {
                if (fixedTopics != null) {
                    if (fixedTopics.size() > 0) {
                        if (topic != null) {
                            for (int i = 0; i < fixedTopics.size(); i++) {
                                if (fixedTopics.get(i) != null && fixedTopics.get(i) instanceof Topic) {
                                    if (fixedTopics.get(i).getId() == topic.getId()) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }

                }
            } else {
                if (fixedFolders != null) {
                    if (fixedFolders.size() > 0) {
                        if (folder != null) {
                            for (int i = 0; i < fixedFolders.size(); i++) {
                                if (fixedFolders.get(i) != null && fixedFolders.get(i) instanceof TopicFolder) {
                                    if (fixedFolders.get(i).getId() == folder.getId()) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }

                }
            }


            return false;
        }

        @Override
        public boolean isFolderSelected(TopicFolder folder) {
            return selectedFolders.contains(folder);

        }

        @Override
        public void onCheckedChanged(final Topic topic, TopicFolder folder, boolean isChecked) {
            // Checking appends without a duplicate check; id repeats are removed later by
            // updateChooseButton and the Done click.
            if (isChecked) {
                if (topic != null) {
                    selectedTopics.add(topic);
                    selectStack.add(topic);
                }
                if (folder != null) {
                    selectedFolders.add(folder);
                    selectStack.add(folder);
                }
            } else {
                //取消选中（去除重复id相同的数据）
                if ((topic != null) && (selectedTopics != null) && (selectedTopics.size() > 0)) {
                    for (int i = 0; i < selectedTopics.size(); i++) {
                        if (selectedTopics.get(i).getId() == topic.getId()) {

                            Topic tempTopic = selectedTopics.get(i);
                            selectedTopics.remove(tempTopic);
                            selectStack.remove(tempTopic);
                        }
                    }
                }

                if ((folder != null) && (selectedFolders != null) && (selectedFolders.size() > 0)) {
                    for (int i = 0; i < selectedFolders.size(); i++) {
                        if (selectedFolders.get(i).getId() == folder.getId()) {

                            TopicFolder tempFolder = selectedFolders.get(i);
                            selectedFolders.remove(tempFolder);
                            selectStack.remove(tempFolder);
                        }
                    }
                }

            }
            updateChooseButton();
        }

        @Override
        public boolean onTopicLongClick(View v, final View v_mask, final View v_menu_holder, final Topic topic) {
            if (!choiceMode) {
                return showTopicMenu(v, v_mask, v_menu_holder, topic, null);
            }
            return false;
        }

        @Override
        public boolean onFolderLongClick(View v, TopicFolder entity) {
            if (!choiceMode) {
                openBatchEditFolders();
            }

            return true;
        }

        @Override
        public void onChatGroupClick(String groupId) {
            openGroupChat(groupId);
        }

        @Override
        public void onAttachmentLongClick(View v, View maskView, Topic topic, Attachment attachment) {
            // The mask view serves as both anchor and action view for attachment menus.
            showTopicMenu(v, maskView, maskView, topic, attachment);
        }

        @Override
        public void onReplyClick(Topic topic) {
            TopicNavigator.getInstance().openTopic(getActivity(), group, topic, folders, courseGroupClass, 9);
        }

        @Override
        public void onTopicExtraClick(Topic entity) {

        }
    };

    public TopicHeadMeunBar.OperateCallbacks menuBarCallbacks = new TopicHeadMeunBar.OperateCallbacks() {
        @Override
        public void onCloudClick() {                   //圈子云
            // Opens the group's resource root as a fragment, with the group ids passed both as the
            // parcel and as strings.
            Resource resource = GroupUtils.createRootFolderResource(activity);
            Bundle args = new Bundle();
            args.putParcelable("group", group);
            args.putString("groupId", group.getId());
            args.putString("bbsId", group.getBbsid());
            args.putParcelable("folder", resource);
            args.putInt("from", 0);
            args.putInt("aboutResourceCount", 1);
            args.putInt("isShowTitle", 1);
            ActivityLauncher.startFragment(activity, GroupResourceFragment.class, args, true);
        }

        @Override
        public void onChatClick() {           //群聊按钮
            // Prefers the chat id from the last TextIdHolder event over the one stored on the
            // group.
            if (!TextUtils.isEmpty(chatGroupId)) {
                joinChatGroup(chatGroupId);
            } else {
                joinChatGroup(group.getGroupChatId());
            }

        }
    };

    // 抽出公用的attachmentmanager
    public AttachmentManager.DataChangeListener attachmentListener = new AttachmentManager.DataChangeListener() {
        @Override
        public void onUpdate() {
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Keeps the three lists in step with topic changes made elsewhere; matching is by id, except
     * the praise helper, which matches by uuid.
     */
    public TopicNavigator.TopicListener topicListener = new TopicNavigator.TopicListener() {

        @Override
        public void onPraiseChanged(String topicId, int like, String updateTime) {
            if (!isAdded()) {
                return;
            }
        }

        @Override
        public void onTopCanceled(Topic topic) {
            if (!isAdded()) {
                return;
            }
            // A canceled pin leaves pinned topics, and the copy in the paged list loses its top
            // flag.
            Iterator<Topic> iterator = stickTopics.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getId() == topic.getId()) {
                    iterator.remove();
                    break;
                }
            }
            for (Topic t : topics) {
                if (t.getId() == topic.getId()) {
                    t.setTop(0);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onChoiceChanged(Topic topic) {
            if (!isAdded()) {
                return;
            }
            for (Topic t : stickTopics) {
                if (t.getId() == topic.getId()) {
                    t.setChoice(topic.getChoice());
                    break;
                }
            }

            for (Topic t : topics) {
                if (t.getId() == topic.getId()) {
                    t.setChoice(topic.getChoice());
                    break;
                }
            }

            adapter.notifyDataSetChanged();
        }

        @Override
        public void onTopicDeleted(Topic topic) {
            if (!isAdded()) {
                return;
            }
            Iterator<Topic> iterator = stickTopics.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getId() == topic.getId()) {
                    iterator.remove();
                    break;
                }
            }
            // Removes the first id match from each list, then rechecks the footer because the list
            // may now fit on one screen.
            Iterator<Topic> iterator1 = topics.iterator();
            while (iterator1.hasNext()) {
                if (iterator1.next().getId() == topic.getId()) {
                    iterator1.remove();
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            updateLoadMoreFooter();
        }

        @Override
        public void onTopicUpdated(Topic topic) {
            // Copies the content and reply fields into the paged copy, and into the pinned copy
            // only when the update says top is 1. The list re-renders only if a copy changed.
            boolean hasChanged = false;
            if (adapter != null) {
                for (Topic t : topics) {
                    if (t.getId() == topic.getId()) {
                        t.setTitle(topic.getTitle());
                        t.setContent(topic.getContent());
                        t.setContent_imgs(topic.getContent_imgs());
                        t.setAttachment(topic.getAttachment());
                        t.setPhoto(topic.getPhoto());
                        t.setLastReply(topic.getLastReply());
                        t.setReply_count(topic.getReply_count());
                        hasChanged = true;
                        break;
                    }
                }
            }

            if (topic.getTop() == 1) {
                List<Topic> stickTopicList = stickTopics;
                for (Topic t : stickTopicList) {
                    if (t.getId() == topic.getId()) {
                        t.setTitle(topic.getTitle());
                        t.setContent(topic.getContent());
                        t.setContent_imgs(topic.getContent_imgs());
                        t.setAttachment(topic.getAttachment());
                        t.setPhoto(topic.getPhoto());
                        t.setLastReply(topic.getLastReply());
                        t.setReply_count(topic.getReply_count());
                        hasChanged = true;
                        break;
                    }
                }
            }

            if (topic.getId() > 0) {
                GroupDetailInfoBackManager.getInstance().notifyChanged();
            }
            if (hasChanged) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onTopSet(Topic topic) {
            if (!isAdded()) {
                return;
            }
            // A newly pinned topic goes to the front of pinned topics without a duplicate check.
            stickTopics.add(0, topic);
            for (Topic t : topics) {
                if (t.getId() == topic.getId()) {
                    t.setTop(1);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onRefresh() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        // Applies a praise state to the first topic with that uuid whose flag differs, adjusting
        // the count by one. It returns false when nothing needed changing.
        private boolean updatePraise(List<Topic> list, String topicId, int like) {
            for (Topic t : list) {
                if (t.getUuid().equals(topicId) && t.getIsPraise() != like) {
                    if (t.getIsPraise() == 0) {
                        t.setPraise_count(t.getPraise_count() + 1);
                    } else {
                        t.setPraise_count(t.getPraise_count() - 1);
                    }
                    t.setIsPraise(like);
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onReload() {
            loadTopicPage(true);
        }
    };

    /**
     * Joins the chat group on a background task when not yet joined; a join failure is only
     * printed. Completion opens the chat by the preferred id, or offers to create one when no chat
     * exists.
     */
    private void joinChatGroup(final String groupId) {
        if (TextUtils.isEmpty(groupId)) return;

        TaskExecutor.getInstance().submit(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                if (!ChatManager.getInstance(activity).isGroupJoined(groupId)) {
                    try {
                        EMClient.getInstance().groupManager().joinGroup(groupId);
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        }).setCallback(new TaskCallback<Void>() {
            @Override
            public void onComplete(Void aVoid) {
                if (!TextUtils.isEmpty(chatGroupId)) {
                    ChattingActivity.startGroupChat(activity, chatGroupId);
                } else {
                    if (hasGroupChat() && group != null) {
                        ChattingActivity.startGroupChat(activity, group.getGroupChatId());
                    } else {
                        showCreateGroupDialog();
                    }
                }

            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    public void openGroupChat(String groupId) {
        Intent intent = ChatIntentFactory.createGroupChatIntent(getContext(), groupId);
        // Course chat arguments ("clazzData") are forwarded so the chat screen knows it was opened
        // from a course.
        ChatCourseInfo chatCourseInfo = getArguments().getParcelable("clazzData");
        if (chatCourseInfo != null) {
            intent.putExtra(ListRequestCodes.KEY_FROM, ListRequestCodes.FROM_COURSE_CHAT_ROOM);
            intent.putExtra("clazzData", chatCourseInfo);
        }
        startActivityForResult(intent, 65027);
    }

    private void saveToCloud(final Attachment attachment) {
        // Saves to the chosen cloud folder; the saver's message is shown as a toast whatever the
        // status.
        CloudFolderChooser.openChooser(getContext(), new CloudFolderChooser.FolderChooseListener() {
            @Override
            public void onChosen(DalneTiaFile1 rootFolder, DalneTiaFile1 targetFolder) {
                DalneTiaSaver.getInstance(getContext())
                        .saveAttachment(
                                getContext(),
                                attachment,
                                rootFolder,
                                targetFolder,
                                new DalneTiaSaver.ResultListener2() {
                                    @Override
                                    public void onResult(int status, String msg) {
                                        ToastUtils2.showShortToast(getContext(), msg);
                                    }
                                }
                        );
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * The group parameter is not read; the add right comes from userAuth.
     */
    private boolean canAddTopic(Group group) {
        return userAuth != null && userAuth.getOperationAuth() != null
                && userAuth.getOperationAuth().getAdd() == 1;
    }

    private boolean canAddDataFolder(Group group) {
        return group != null && group.getGroupAuth() != null && group.getGroupAuth().getAddDataFolder() == 1;
    }

    private boolean isJoinedGroup(Group group) {
        return group != null && group.getStatus_join() == 1;
    }

    private void updateHeaderMenu(boolean show) {
        if (adapter != null) {
            adapter.setShowHeaderMenu(show);
        }
    }

    /**
     * deptId 10000 is the one case reported as true; initView also hides both header buttons for
     * it.
     */
    public boolean isIntroduceGroup(Group group) {
        if (group == null) {
            return false;
        }
        if (group.getDeptId() == 10000) {
            return true;
        }
        return false;
    }

    /**
     * Class "-1" forces reply-by-class off. Any other class (or null) restores the value saved in
     * onCreateView, default 0. The list then reloads for the new class.
     */
    public void setCourseGroupClass(CourseGroupClassItem courseGroupClass) {
        if (courseGroupClass != null && StringUtils3.isEqual(courseGroupClass.getClassId(), "-1")){
            if (group != null && group.getGroupAuth() != null) {
                group.getGroupAuth().setShowReplyByClass(0);
            }
        }else {
            if (group != null && group.getGroupAuth() != null) {
                int showReplyByClassTmp = PreferenceUtils.getInt(activity, AccountManager.getInstance().getCurrentAccount().getPuid() + KEY_SHOW_REPLY_BY_CLASS, 0);
                group.getGroupAuth().setShowReplyByClass(showReplyByClassTmp);
            }
        }

        this.courseGroupClass = courseGroupClass;
        loadTopics();
    }

    /**
     * The flag on the topic flips only after a server status 1, and is then broadcast through
     * TopicNavigator. The loading view is hidden only while the fragment is still attached.
     */
    private void toggleChoice(Topic topic) {

        TopicNavigator.getInstance().toggleChoice(getActivity(), topic, new TopicNavigator.TopicOperationCallback() {

            @Override
            public void onStart(Topic topic) {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete(Topic topic, Result result) {
                if (result.getStatus() == 1) {
                    if (topic.getChoice() == 0) {
                        topic.setChoice(1);
                        TopicNavigator.getInstance().notifyChoiceChanged(topic);
                    } else {
                        topic.setChoice(0);
                        TopicNavigator.getInstance().notifyChoiceChanged(topic);
                    }
                }

                if (getActivity() != null && !getActivity().isFinishing() && isAdded() && !isDetached()) {
                    loadingView.setVisibility(View.GONE);
                    if (result.getStatus() == 0) {
                        ToastUtils2.showToast(getActivity(), result.getMessage());
                    }
                }
            }
        });
    }

    /**
     * A topic without a group borrows this fragment's group; without one it is not forwarded.
     */
    private void forwardTopic(Topic topic) {
        if (topic.getGroup() == null) {
            if (group != null) {
                topic.setGroup(group);
            }
        }
        if (topic.getGroup() == null) {
            return;
        }
        GroupLogger.logGroupTopicForward(0);
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(AttachmentConverter.fromTopic(topic));
        AttachmentConverter.forward(getActivity(), sourceData, 300);
    }

    /**
     * On success, the top flag flips and TopicNavigator is told which direction. topicListener's
     * onTopSet/onTopCanceled in this class move the topic between lists.
     */
    private void toggleTop(Topic topic) {
        TopicNavigator.getInstance().toggleTop(getActivity(), topic, new TopicNavigator.TopicOperationCallback() {

            @Override
            public void onStart(Topic topic) {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete(Topic topic, Result result) {
                if (result.getStatus() == 1) {
                    if (topic.getTop() == 0) {
                        topic.setTop(1);
                        TopicNavigator.getInstance().notifyTopSet(topic);
                    } else {
                        topic.setTop(0);
                        TopicNavigator.getInstance().notifyTopCanceled(topic);
                    }
                }

                if (getActivity() != null && !getActivity().isFinishing() && isAdded() && !isDetached()) {
                    loadingView.setVisibility(View.GONE);
                    if (result.getStatus() == 0) {
                        ToastUtils2.showToast(getActivity(), result.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Removes the first id match from pinned topics and from paged topics.
     */
    private void removeTopic(Topic topic) {
        if (topic == null) {
            return;
        }
        Iterator<Topic> iterator = stickTopics.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getId() == topic.getId()) {
                iterator.remove();
                break;
            }
        }
        Iterator<Topic> iterator1 = topics.iterator();
        while (iterator1.hasNext()) {
            if (iterator1.next().getId() == topic.getId()) {
                iterator1.remove();
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void markStickTopicRead(Topic topic) {
        for (Topic t : stickTopics) {
            if (t.getId() == topic.getId()) {
                t.setAlreadlyRead(0);
                break;
            }
        }
    }

    private void removeFolder(TopicFolder folder) {
        Iterator<TopicFolder> iterator = folders.iterator();
        while (iterator.hasNext()) {
            TopicFolder tmpFolder = iterator.next();
            if (tmpFolder != null && tmpFolder.getId() == folder.getId()) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Deleting someone else's topic in a group with showDelReason 1 first asks for a reason on
     * another screen. Otherwise the confirmation text depends on the addMem right.
     */
    private void confirmDeleteTopic(final Topic topic) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (group.getGroupAuth() != null && group.getGroupAuth().getShowDelReason() == 1 && !TextUtils.equals(puid, "" + topic.getCreate_puid())) {
            // A parcel copy is kept, so the deletion uses the topic as it was when the menu
            // opened.
            topicToDelete = (Topic) ParcelUtil.copyParcelable(topic);
            Bundle bundle = new Bundle();
            bundle.putParcelable("groupInfo", group);
            bundle.putBoolean("choiceModel", true);
            ActivityLauncher.startFragmentForResult(this, TopicDeleteCauseFragment.class, bundle, REQ_DELETE_REASON);
            return;
        }
        final String msg;
        if (group != null && group.getGroupAuth() != null
                && group.getGroupAuth().getAddMem() == 1) {
            msg = getResources().getString(R.string.comment__delete_message3);
        } else {
            msg = getResources().getString(R.string.common_delete_remind);
        }
        final CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessage(msg);
        dialog.setNegativeButton(getString(R.string.topiclist_code_Cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.setPositiveButton(getString(R.string.topiclist_code_Delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        deleteTopic(topic, "");
                    }
                });
        dialog.show();
    }

    private void onTopicPageLoaded(Result result) {
        // On failure a first page shows the reload view, while later pages switch the footer back
        // to load-more for a retry.
        if (result.getStatus() == 1) {
            showTopicPage("", result, false);
        } else {
            if (StringUtils3.isBlank(lastValue)) {
                reloadView.setVisibility(View.VISIBLE);
                reloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        loadMore();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                loadingView.setVisibility(View.GONE);
            } else {
                listFooter.showLoadMore();
            }
            ToastUtils2.showToast(getActivity(), result.getMessage());
        }
    }

    private boolean isOnlineLive(Attachment attachment) {
        if (attachment.getAttachmentType() == 15) {
            AttChatCourse course = attachment.getAtt_chat_course();
            if (course != null && course.getType() == 1) {
                return true;
            }
        }

        return false;
    }

    private void openFolderList(Topic topic) {
        // Remembered so the REQ_FOLDER_LIST result can remove this topic.
        pendingTopic = topic;
        Intent intent = new Intent(getActivity(), TopicFolderListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("topic", topic);
        bundle.putParcelable("courseGroupClassInfo", courseGroupClass);
        bundle.putParcelable("group", group);
        bundle.putParcelable("mfolder", null);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The incoming topic takes its place at the same index and keeps the old read flag. Pinned
     * topics are searched first and only the first match is replaced.
     */
    private void replaceTopic(Topic topic) {
        if (topic == null) {
            return;
        }
        List<Topic> caches = topics;
        Group cacheGroup = group;
        if (cacheGroup != null) {
            topic.setGroup(cacheGroup);
        }
        // 普通话题直接在列表中更新
        for (int i = 0; i < stickTopics.size(); i++) {
            Topic t = stickTopics.get(i);
            if (t.getId() == topic.getId()) {
                stickTopics.remove(i);
                topic.setAlreadlyRead(t.getAlreadlyRead());
                stickTopics.add(i, topic);
                adapter.notifyDataSetChanged();
                return;
            }
        }

        for (int i = 0; i < caches.size(); i++) {
            Topic t = caches.get(i);
            if (t.getId() == topic.getId()) {

                caches.remove(i);
                topic.setAlreadlyRead(t.getAlreadlyRead());
                caches.add(i, topic);
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    private void editFolder(TopicFolder folder) {
        Intent intent = new Intent(getActivity(), TopicCreateFolderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCreate", false);
        bundle.putInt("from", 61217);
        bundle.putParcelable("groupInfo", group);
        bundle.putParcelable("courseGroupClassInfo", courseGroupClass);
        bundle.putBoolean("isResFolder", false);
        bundle.putParcelable("folder", folder);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQ_FOLDER_EDIT);
    }

    /**
     * Status 1 removes the folder and its unread record; 0 shows the server message; -1 asks to
     * force the delete.
     */
    private void onFolderDeleted(TopicFolder folder, Result result) {
        if (result.getStatus() == 1) {
            Iterator<TopicFolder> it = folders.iterator();
            while (it.hasNext()) {
                TopicFolder t = it.next();
                if (folder.getId() == t.getId()) {
                    it.remove();
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
            // 删除话题文件夹未读状态
            TopicFolderUnreadDao.getInstance(getActivity(), AccountManager.getInstance().getCurrentAccount().getUid())
                    .remove("" + folder.getId());
            updatePromptVisibility();
            ToastUtils2.showShortToast(getActivity(), result.getMessage());
        } else if (result.getStatus() == 0) {
            ToastUtils2.showShortToast(getActivity(), result.getMessage());
        } else if (result.getStatus() == -1) {
            showDeleteConfirm(folder, result.getMessage());
        }
    }

    /**
     * Runs on the loader's background thread. It maps SimpleData.result 1, -1 and anything else to
     * statuses 1, -1 and 0. A parse exception becomes status 0 with a readable error message.
     */
    private void parseDeleteResult(Context context, Result result) {
        Context ctx = context.getApplicationContext();
        try {
            Gson gson = GsonProvider.get();
            String rawData = result.getRawData();
            SimpleData data = gson.fromJson(rawData, SimpleData.class);
            if (data != null) {
                if (data.getResult() == 1) {
                    result.setStatus(1);
                    result.setMessage(data.getMsg());
                } else if (data.getResult() == -1) {
                    result.setStatus(-1);
                    result.setMessage(data.getErrorMsg());
                } else {
                    result.setStatus(0);
                    result.setMessage(data.getErrorMsg());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage(CommonUtils2.getErrorMessage(ctx, e));
        }
    }

    /**
     * The pinned list is shown even for non-members; a member-only error (code -2) then goes to
     * errorListener unless groupLoadFlag is set.
     */
    private void onStickTopicsLoaded(Result result) {
        if (result.getStatus() == 1) {
            showStickTopics("", result, false);
            //未加入小组时提示需要加入才能查看
            if (group.getStatus_join() != 1 && !groupLoadFlag) {
                GroupErrorData errorData = new GroupErrorData();
                errorData.setErrorMsg("此小组需要加入后才能查看哦");
                ErrorMsgBean errorMsgBean = new ErrorMsgBean();
                errorMsgBean.setErrorCode(-2);
                errorData.setMsg(errorMsgBean);
                if (errorListener != null) {
                    errorListener.onGroupError(errorData);
                }
            }
        } else {
            String rawData = result.getRawData();
            Gson gson = GsonProvider.get();
            // On failure the raw body is parsed as GroupErrorData and reported only for
            // non-members, and a reload view restarts the full load.
            GroupErrorData errorData = gson.fromJson(rawData, GroupErrorData.class);
            if (group.getStatus_join() != 1 && errorListener != null) {
                errorListener.onGroupError(errorData);
            }
            reloadView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    loadTopics();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    /**
     * Fills pinned topics from either a live result or cached JSON, then starts the first topic
     * page from the same source. A null payload stops here, so no page loads.
     */
    private void showStickTopics(String rawData, Result result, boolean fromCache) {
        TopicList data;
        if (fromCache) {
            Gson gson = GsonProvider.get();
            Type type = new com.google.gson.reflect.TypeToken<Result<TopicList>>() {
            }.getType();
            Result gCache = gson.fromJson(rawData, type);
            data = gCache != null ? (TopicList) gCache.getData() : null;
        } else {
            data = (TopicList) result.getData();

            // Saves only live responses, so the offline path in loadTopics can replay them.
            if (!TextUtils.isEmpty(result.getRawData())) {
                if (group != null) {
                    topInTopicDao.saveCache(group.getId(), group.getId(), 1, AccountManager.getInstance().getCurrentAccount().getPuid(), result.getRawData());
                }
            }
        }
        if (data == null) {
            return;
        }

        updateUserAuth(data.getUserAuth());
        List<Topic> topicList = data.getList();
        if (topicList != null) {
            for (Topic topic : topicList) {
                topic.setGroup(group);
                topic.setUserAuth(userAuth);
                // Marks unread when created at or after updateTime and written by another user,
                // checked against both puid and uid. For example, with updateTime 1000, a topic
                // created at 1200 by someone else is unread and one at 900 is not.
                if (topic.getCreate_time() >= updateTime && !StringUtils3.isEqual(topic.getCreate_puid(), AccountManager.getInstance().getCurrentAccount().getPuid()) && !AccountManager.getInstance().getCurrentAccount().getUid().equals("" + topic.getCreaterId())) {
                    topic.setAlreadlyRead(1);
                }
            }
            stickTopics.clear();
            stickTopics.addAll(topicList);
            adapter.notifyDataSetChanged();
        }
        if (!fromCache) {
            // 获取更多的话题内容
            loadTopicPage(true);
        } else {
            loadPageFromCache();
        }
    }

    /**
     * Applies one topic page. It updates auth, rebuilds folders, appends topics, moves the cursor
     * and sets the footer. The same code serves live results and cached JSON.
     */
    private void showTopicPage(String rawData, Result result, boolean fromCache) {
        recyclerView.stopScroll();
        GroupManager.getInstance(getActivity()).markRead(group.getId());
        TopicOffsetData2 cacheData = null;
        List<TopicFolder> folderList;
        List<Topic> topicList;
        TopicOffsetData pageData;
        if (fromCache) {
            Gson gson = GsonProvider.get();
            Type type = new com.google.gson.reflect.TypeToken<Result<TopicOffsetData2>>() {
            }.getType();
            Result cacheResult = gson.fromJson(rawData, type);
            if (cacheResult == null) {
                return;
            }
            cacheData = (TopicOffsetData2) cacheResult.getData();
            updateUserAuth(cacheData.getUserAuth());
            folderList = cacheData.getFolder_list();
            lastPage = cacheData.getLastPage();
            topicList = cacheData.getList();
            if (topicList != null) {
                for (Topic topic : topicList) {
                    topic.setGroup(group);
                    topic.setUserAuth(userAuth);
                }
            }
            pageData = null;
        } else {
            pageData = (TopicOffsetData) result.getData();
            if (!TextUtils.isEmpty(result.getRawData())) {
                if (group != null) {
                    // The live page is cached under the current pageIndex before it is
                    // incremented. For example, the first page is saved as "0", pageIndex becomes
                    // 1, and offline load-more then reads key "1".
                    groupTopicCacheDao.saveCacheWithoutFolder(group.getId(), group.getId(), pageIndex, AccountManager.getInstance().getCurrentAccount().getPuid(), result.getRawData());
                }
            }
            updateUserAuth(pageData.getUserAuth());
            folderList = pageData.getFolder_list();
            lastPage = pageData.getLastPage();
            topicList = pageData.getList();
        }
        // Folders are rebuilt only when the response carries a folder list: the draft folder first
        // (normal mode only), then the server folders, both under the same visibility rule.
        if (folderList != null) {
            folders.clear();
            if (!choiceMode) {
                TopicFolder draftFolder = findDraftFolder();
                if (draftFolder != null) {
                    if (group != null && group.getExtendType() == 1) {
                        folders.add(draftFolder);
                    } else if (isAllTag()) {
                        folders.add(draftFolder);
                    } else if (!hasCircleLabel()) {
                        folders.add(draftFolder);
                    }
                }
            }
            if (group != null && group.getExtendType() == 1) {
                folders.addAll(folderList);
            } else if (isAllTag()) {
                folders.addAll(folderList);
            } else if (!hasCircleLabel()) {
                folders.addAll(folderList);
            }
        }
        if (folders != null && !folders.isEmpty()) {
            updateHeaderMenu(true);
        } else if (!showChatButton && !showCloudButton) {
            updateHeaderMenu(false);
        } else {
            updateHeaderMenu(true);
        }
        if (topicList == null) {
            topicList = new ArrayList<>();
        }
        // A blank cursor means this is the first page, so old topics are dropped before appending.
        if (StringUtils3.isBlank(lastValue)) {
            topics.clear();
        }
        // Stores now as this group's last update time; this run's unread marking already used the
        // older updateTime.
        GroupManager.getInstance(getActivity()).saveUpdateTime(getActivity(), group.getId(), System.currentTimeMillis());
        topics.addAll(topicList);
        prepareAttachments(topicList);
        pageIndex++;
        if (fromCache) {
            lastValue = cacheData.getLastValue();
        } else {
            lastValue = pageData.getLastValue();
        }
        adapter.notifyDataSetChanged();
        updatePromptVisibility();
        initTopicLoader();
        if (stickTopics.isEmpty() && folders.isEmpty() && topics.isEmpty()) {
            tvPromptMessage.setVisibility(View.VISIBLE);
        } else {
            tvPromptMessage.setVisibility(View.GONE);
        }
        // No content hides the footer. A lastPage other than 1 offers more. The last page shows
        // no-more-data and is rechecked after 30 ms, once the list has laid out.
        if (folders.isEmpty() && topics.isEmpty()) {
            listFooter.hide();
        } else if (lastPage != 1) {
            listFooter.setLoadEnable(true);
            listFooter.showLoadMore();
        } else {
            if (topics == null || topics.size() <= 0) {
                listFooter.hide();
                return;
            }
            listFooter.setLoadEnable(true);
            listFooter.showNoMoreData();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateLoadMoreFooter();
                }
            }, 30);
        }
    }

    private void prepareAttachments(List<Topic> topicList) {
        for (Topic topic : topicList) {
            attachmentManager.load(topic.getAttachment());
        }
    }

    /**
     * Guarantees a UserAuth with non-null operation, group and reply parts, so permission checks
     * never meet nulls, and notifies the listener each time.
     */
    private void updateUserAuth(UserAuth auth) {
        userAuth = auth;
        if (userAuth == null) {
            userAuth = new UserAuth();
        }
        if (userAuth.getOperationAuth() == null) {
            userAuth.setOperationAuth(new OperationAuth());
        }
        if (userAuth.getGroupAuth() == null) {
            userAuth.setGroupAuth(new GroupAuth());
        }
        if (userAuth.getReplyAuth() == null) {
            userAuth.setReplyAuth(new ReplyAuth());
        }
        if (userAuthListener != null) {
            userAuthListener.onUserAuthChanged(userAuth);
        }
    }

    private void markTopicRead(Topic topic) {
        for (Topic t : topics) {
            if (topic.getId() == t.getId()) {
                t.setAlreadlyRead(0);
                break;
            }
        }
    }

    /**
     * Id -1 is the synthetic draft folder and opens the draft list. Any other folder opens the
     * folder screen, with choice state passed along so its selection can come back as result code
     * 1.
     */
    private void openFolder(TopicFolder folder) {
        if (folder.getId() == -1) {
            // 草稿箱
            Bundle bundle = new Bundle();
            bundle.putParcelable("groupInfo", group);
            ActivityLauncher.startFragmentForResult(this, TopicDraftListFragment.class, bundle, REQ_FOLDER_TOPICS);
            return;
        }
        Intent intent = new Intent(getActivity(), TopicListInFolderActivity.class);
        Bundle bundle = new Bundle();
        ChatCourseInfo chatCourseInfo = getArguments().getParcelable("clazzData");
        if (chatCourseInfo != null) {
            bundle.putInt(ListRequestCodes.KEY_FROM, ListRequestCodes.FROM_COURSE_CHAT_ROOM);
            bundle.putParcelable("clazzData", chatCourseInfo);
        }
        bundle.putBoolean("group_choiceModel", choiceMode);
        bundle.putParcelable("groupInfo", group);
        bundle.putParcelable("folder", folder);
        bundle.putParcelable("courseGroupClassInfo", courseGroupClass);
        bundle.putParcelable("chapterDiscuss", chapterDiscuss);
        bundle.putLong("groupUndateTime", updateTime);
        bundle.putParcelableArrayList("folderlist", folders);
        if (choiceMode) {
            if (fixedGroups == null) {
                fixedGroups = new ArrayList<>();
            }
            if (pendingTopics == null) {
                pendingTopics = new ArrayList<>();
            }
            if (selectedTopics == null) {
                selectedTopics = new ArrayList<>();
            }
            if (selectedFolders == null) {
                selectedFolders = new ArrayList<>();
            }
            // The lists are passed as ArrayList casts, which holds because every assignment in
            // this class creates ArrayList instances.
            bundle.putParcelableArrayList("fixedGroupList", (ArrayList<Group>) fixedGroups);
            bundle.putParcelableArrayList("selectTopicList", (ArrayList<Topic>) pendingTopics);
            bundle.putParcelableArrayList("selectTopicFolderList", (ArrayList<TopicFolder>) pendingFolders);
            bundle.putParcelableArrayList("currentTopicList", (ArrayList<Topic>) selectedTopics);
            bundle.putParcelableArrayList("currentFolderList", (ArrayList<TopicFolder>) selectedFolders);
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, REQ_FOLDER_TOPICS);
        // The folder's unread count is cleared when it is opened, without waiting for the child
        // screen.
        folder.setUnReadCount(0);
        adapter.notifyDataSetChanged();
    }

    private void openUserProfile(String puid, boolean flag) {
        ValidateFriendActivity.start(getActivity(), REQ_VALIDATE_FRIEND, puid, flag);
    }

    /**
     * Builds a topic menu (attachment null) or an attachment menu, and shows it as a popup.
     * Actions are dispatched by comparing the clicked label with the string resources. Returns
     * false for guests or when no item applies.
     */
    private boolean showTopicMenu(View attachBtnView, View anchorView, View actionView, final Topic topic,
                                  Attachment attachment) {
        if (AccountManager.getInstance().isGuest()) {
            return false;
        }
        OperationAuth operationAuth = null;
        if (topic.getUserAuth() != null) {
            operationAuth = topic.getUserAuth().getOperationAuth();
        }
        if (operationAuth == null) {
            operationAuth = new OperationAuth();
        }
        // Delete is allowed to the author or with the delete or remove-from-folder right. Move and
        // highlight need the add-to-folder right and a topic that is not active.
        boolean mayDelete = StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getUid(),
                "" + topic.getCreaterId()) ||
                operationAuth.getDelete() == 1 || operationAuth.getDelTopicFromFolder() == 1;
        boolean mayTop = operationAuth.getTopSet() == 1;
        boolean mayMoveToFolder = operationAuth.getAddTopicToFolder() == 1 && !topic.isActiveTopic();
        boolean mayChoiceness = operationAuth.getAddTopicToFolder() == 1 && !topic.isActiveTopic();
        boolean hasAttachment = isAttachmentOnly(topic);

        List<String> items = new ArrayList<>();
        if (attachment == null) {
            isAttachmentMenu = false;
            items.add(getString(R.string.forward_copy));
            if (mayTop) { // 置顶
                if (topic.getTop() == 1) {
                    items.add(getString(R.string.grouplist_Unpin));
                } else {
                    items.add(getString(com.gartetor.R.string.grouplist_Top));
                }
            }
            if (mayMoveToFolder) { // 移动到文件夹
                items.add(getString(R.string.grouplist_Move));
            }
            if (mayChoiceness) { // 加精和取消加精
                if (topic.getChoice() == 1) {
                    items.add(getString(R.string.topiclist_code_Dimmed));
                } else {
                    items.add(getString(R.string.topiclist_code_Highlight));
                }
            }
            if (mayDelete) { // 删除
                items.add(getString(R.string.grouplist_Delete));
            }
        } else {
            isAttachmentMenu = true;
            items.add(getString(R.string.forward_copy));
            addSaveToCloudItem(items, attachment);
            items.add(getString(R.string.grouplist_forward));
            if (!StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getUid(), "" + topic.getCreaterId())
                    && AttachmentActions.isReportable(attachment)) { // 举报
                items.add(getString(R.string.topic_Report));
            }
            // Attachment menus anchor their mask on the action view instead of the long-pressed
            // view.
            anchorView = actionView;
        }

        if (items.isEmpty()) {
            return false;
        }

        // The copy action needs an attachment: attachment-only topics use their first attachment,
        // and any other topic with a group is converted as a whole.
        if (attachment == null) {
            if (hasAttachment) {
                // 只有附件时转发附件
                attachment = topic.getAttachment().get(0);
            } else if (topic != null && topic.getGroup() != null) {
                // 否则转发这个话题
                attachment = AttachmentConverter.fromTopic(topic);
            }
        }

        ToolbarPopup popup = new ToolbarPopup();
        final Attachment finalAttachment = attachment;
        popup.setItems(getActivity(), items, new ToolbarPopup.ItemClickListener() {
            @Override
            public void onItemClick(PopupWindow popupWindow, String action) {
                popupWindow.dismiss();
                if (StringUtils3.isEqual(getString(R.string.forward_copy), action)) {
                    // isAttachmentMenu is the field set when this menu was built, so copy uses the
                    // attachment for attachment menus and the converted topic otherwise.
                    if (isAttachmentMenu) {
                        AttachmentActions.copyAttachment(activity, finalAttachment);
                    } else {
                        if (topic.getGroup() == null && group != null) {
                            topic.setGroup(group);
                        }
                        if (topic.getGroup() == null) {
                            return;
                        }
                        Attachment forwardAtt = AttachmentConverter.fromTopic(topic);
                        AttachmentActions.copyAttachment(activity, forwardAtt);
                    }

                } else if (StringUtils3.isEqual(getString(R.string.grouplist_forward), action)) {
                    forwardAttachment(finalAttachment, topic);
                } else if (StringUtils3.isEqual(getString(R.string.save_to_cloud), action)) {
                    saveToCloud(finalAttachment);
                } else if (StringUtils3.isEqual(getString(R.string.topic_Report), action)) {
                    AttachmentActions.reportAttachment(activity, finalAttachment);
                } else if (StringUtils3.isEqual(action, getString(R.string.grouplist_Delete))) { // 删除
                    confirmDeleteTopic(topic);
                } else if (!StringUtils3.isEqual(action, getString(com.gartetor.R.string.grouplist_Top))
                        && !StringUtils3.isEqual(action, getString(R.string.grouplist_Unpin))) {
                    if (StringUtils3.isEqual(action, getString(R.string.grouplist_Move))) { // 移动到文件夹
                        openFolderList(topic);
                    } else if (StringUtils3.isEqual(action, getString(R.string.topiclist_code_Highlight))
                            || StringUtils3.isEqual(action, getString(R.string.topiclist_code_Dimmed))) { // 加精和取消加精
                        toggleChoice(topic);
                    }
                } else { // 置顶和取消置顶
                    toggleTop(topic);
                }
            }
        });

        menuPopup = popup.getPopupWindow();
        final View anchorView2 = anchorView;
        // The mask view is visible only while the popup is open and is hidden again on any
        // dismissal.
        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                anchorView2.setVisibility(View.GONE);
            }
        });
        anchorView.setVisibility(View.VISIBLE);
        popup.showWithContent(getActivity(), attachBtnView);
        return true;
    }

    private void addSaveToCloudItem(List<String> items, Attachment attachment) {
        // Only these attachment type codes get the save-to-cloud item.
        int attachmentType = attachment.getAttachmentType();
        if (attachmentType == 29 || attachmentType == 18 || attachmentType == 38 || attachmentType == 26) {
            items.add(getString(R.string.save_to_cloud));
        }
    }

    /**
     * A topic without a group borrows this fragment's group; the single attachment is forwarded
     * with the topic as its source.
     */
    private void forwardAttachment(Attachment attachment, Topic topic) {
        if (topic.getGroup() == null) {
            if (group != null) {
                topic.setGroup(group);
            }
        }
        if (topic.getGroup() == null) {
            return;
        }
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(1);
        sourceData.setTopic(topic);
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        AttachmentConverter.forwardAttachments(getActivity(), 1, sourceData, attachments);
    }

    public void deleteTopic(Topic topic, String delReason) {
        TopicNavigator.getInstance().deleteTopic(getActivity(), group, topic, delReason, new TopicNavigator.TopicOperationCallback() {

            @Override
            public void onStart(Topic topic) {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete(Topic topic, Result result) {
                // On success this method does not edit the lists itself; removal by id happens in
                // topicListener.onTopicDeleted.
                if (result.getStatus() == 1) {
                    TopicNavigator.getInstance().notifyTopicDeleted(topic);
                    updatePromptVisibility();
                }
                if (getActivity() != null && !getActivity().isFinishing() && isAdded() && !isDetached()) {
                    loadingView.setVisibility(View.GONE);
                    if (result.getStatus() == 0) {
                        ToastUtils2.showToast(getActivity(), result.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Re-fetches one topic by id and uuid. A blank id or a detached fragment does nothing, and the
     * result replaces the listed copy through TopicLabelLoader.
     */
    private void loadTopicDetail(Topic topic, String objectId, String uuid) {

        if (StringUtils3.isBlank(objectId)) {
            return;
        }
        if (!isAdded()) {
            return;
        }

        getLoaderManager().destroyLoader(LOADER_TOPIC_DETAIL);
        String api = GroupApi.getTopicDetailUrl(uuid, objectId, 200);
        Bundle bundle = new Bundle();
        bundle.putString("url", api);
        getLoaderManager().initLoader(LOADER_TOPIC_DETAIL, bundle,
                new TopicLabelLoader(topic, objectId));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(TopicRootListFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(TopicRootListFragment.class.getName());
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(TopicRootListFragment.class.getName(), "com.elnoren.mobile.group.branch.TopicRootListFragment",
                        this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(TopicRootListFragment.class.getName(),
                "com.elnoren.mobile.group.branch.TopicRootListFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, TopicRootListFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    // 加载话题详情，更新列表中的话题
    public final class TopicLabelLoader implements LoaderManager.LoaderCallbacks<TMsg<DynamicDataInfo>> {

        public String key;
        public Topic topic;

        public TopicLabelLoader(Topic topic, String key) {
            this.key = key;
            this.topic = topic;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<DynamicDataInfo>> loader,
                                   TMsg<DynamicDataInfo> result) {
            getLoaderManager().destroyLoader(LOADER_TOPIC_DETAIL);
            if (result.getResult() == 1) {
                DynamicDataInfo data = result.getMsg();
                if (data == null) {
                    return;
                }
                Topic refreshTopic = data.getTopic();
                // If the refreshed topic has no labels but the old one had some, the old labels
                // are carried over before replacing.
                if (refreshTopic != null
                        && (refreshTopic.getLabel() == null || refreshTopic
                        .getLabel().isEmpty())) {
                    if (topic != null && topic.getLabel() != null
                            && !topic.getLabel().isEmpty()) {
                        refreshTopic.setLabel(topic.getLabel());
                    }
                }
                replaceTopic(refreshTopic);
            }
        }

        @Override
        public Loader<TMsg<DynamicDataInfo>> onCreateLoader(int id, Bundle bundle) {
            if (id == LOADER_TOPIC_DETAIL) {
                return new MsgLoader<DynamicDataInfo>(getContext(), bundle,
                        DynamicDataInfo.class);
            }
            return null;
        }

        @Override
        public void onLoaderReset(Loader<TMsg<DynamicDataInfo>> loader) {

        }

    }

    /**
     * Parses responses on the loader's background thread before onLoadFinished runs. Page parsing
     * also marks unread folders and topics against updateTime, for members only.
     */
    public class ListCompleteListener implements DataLoader.OnCompleteListener {

        public ListCompleteListener() {
        }

        @Override
        public void onCompleteInBackground(Context context, int loaderId, Result result) {
            if (loaderId == LOADER_TOPICS) {
                // 置顶话题数据
                DataParser.parseObject(getActivity(), result, TopicList.class);
            } else if (loaderId == LOADER_TOPICS_PAGE) {
                // 话题列表数据
                TopicDataLoader.parseTopicList(getContext(), result, Topic.class);
                TopicOffsetData data = (TopicOffsetData) result.getData();
                List<TopicFolder> folderList = ((TopicOffsetData) result.getData()).getFolder_list();
                List<Topic> topicList = data.getList();
                if (topicList == null) {
                    topicList = new ArrayList<>();
                }
                boolean isJoined = isJoined();
                if (isJoined && folderList != null) {
                    for (TopicFolder folder : folderList) {
                        TopicFolder.LastTopic lastTopic = folder.getLastTopic();
                        // A folder counts as unread when its last update was by another user after
                        // updateTime; it is then given an unread count of 1.
                        if (lastTopic != null && !StringUtils3.isEqual(lastTopic.getLastUpdateUid(), AccountManager.getInstance().getCurrentAccount().getUid())
                                && folder.getLastUpdateTime() > updateTime) {
                            folder.setUnReadCount(1);
                        }
                    }
                }
                if (topicList != null) {
                    for (Topic topic : topicList) {
                        topic.setGroup(group);
                        topic.setUserAuth(userAuth);
                        // Unlike showStickTopics, only the uid is compared here and membership is
                        // required.
                        if (isJoined && topic.getCreate_time() >= updateTime && !AccountManager.getInstance().getCurrentAccount().getUid().equals("" + topic.getCreaterId())) {
                            topic.setAlreadlyRead(1);
                        }
                    }
                }
            } else if (loaderId == LOADER_FOLDER_DELETE) {
                parseDeleteResult(context, result);
            }
        }
    }

    // 话题列表、置顶话题和删除文件夹的请求
    public class TopicLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        public TopicFolder folder;

        public TopicLoaderCallbacks() {
        }

        public TopicLoaderCallbacks(TopicFolder folder) {
            this.folder = folder;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            int id = loader.getId();
            // Each finished loader is destroyed so a later initLoader with the same id sends a new
            // request instead of redelivering this result.
            getLoaderManager().destroyLoader(id);
            // The pinned result keeps the loading view up, because showStickTopics immediately
            // starts the page request.
            if (id != LOADER_TOPICS) {
                loadingView.setVisibility(View.GONE);
            }
            switch (id) {
                case LOADER_TOPICS:
                    onStickTopicsLoaded(result);
                    break;
                case LOADER_TOPICS_PAGE:
                    onTopicPageLoaded(result);
                    break;
                case LOADER_FOLDER_DELETE:
                    onFolderDeleted(folder, result);
                    break;
                default:
                    break;
            }
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle bundle) {
            // Every loader made here gets a ListCompleteListener, so parsing always happens in the
            // background, keyed by loader id.
            DataLoader loader = new DataLoader(getActivity(), bundle);
            loader.setOnCompleteListener(new ListCompleteListener());
            return loader;
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * Shows or hides the prompt that the group has to be joined before its topics show.
     */
    public void showJoinTip(boolean show) {
        if (tvPromptMessage == null) {
            return;
        }
        // Uses the same message as the join-required error in onStickTopicsLoaded; does nothing
        // before initView has created the prompt view.
        tvPromptMessage.setText("此小组需要加入后才能查看哦");
        tvPromptMessage.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
