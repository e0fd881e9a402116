package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.NetworkUtils;
import com.elnoren.android.file.UriFile;
import com.elnoren.mobile.dalnetia.bean.ImportFileInfo;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.ChapterDiscuss;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttMission;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.dalnetia.ui.CloudFragment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.LearningCommMenu;
import com.elnoren.mobile.group.LearningCommunity;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.GroupErrorData;
import com.elnoren.mobile.group.bean.GroupInTopicCache;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.topic.BatchEditTopicFolderActivity;
import com.elnoren.mobile.group.topic.CourseGroupInfo;
import com.elnoren.mobile.group.topic.TopicCheckListActivity;
import com.elnoren.mobile.group.topic.TopicRecycleBinTabActivity;
import com.elnoren.mobile.group.topic.UsersTopicTabActivity;
import com.elnoren.mobile.group.ui.CreateTopicActivityNew;
import com.elnoren.mobile.group.ui.GroupMissionActivity;
import com.elnoren.mobile.group.ui.GroupProfileEditorActivity;
import com.elnoren.mobile.group.ui.GroupTopicSettingActivity;
import com.elnoren.mobile.group.ui.TopicCreateFolderActivity;
import com.elnoren.mobile.group.ui.TopicResouceSearchActivity;
import com.elnoren.mobile.group.viewmodel.GroupModel;
import com.elnoren.mobile.group.viewmodel.TopicListViewModel;
import com.elnoren.mobile.group.widget.BoldPagerTitleView;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.bean.ServiceAppConfig;
import com.elnoren.mobile.study.home.mainpage.view.ScalePagerTitleView;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.webkit.WebLink;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TData;
import com.gartetor.widget.CircleImageView;
import com.gartetor.widget.DispatchViewPager;
import com.gartetor.widget.SwipeBackLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import com.android.common.utils.CommonUtils;
import app.list.KeyboardUtils;
import app.net.Resource2;
import app.util2.ToastUtils2;
import app.common.util.tools.DensityUtil;
import app.image3.ImageUrlUtils;
import app.course.ChapterNavigator;
import app.util.LogManager;
import app.api.ApiUrls;
import app.account.UsernameCompletionHelper;
import app.account.PhoneBindHelper;
import app.datalist.ListRequestCodes;
import app.datalist.ThreadPools;
import app.options.ActionSheet;
import app.cloud.audio.DalneTiaFileHelper;
import app.startup.api.AttachmentConverter;
import group.topic.model.GroupJoinedEvent;
import app.core.main.group.GroupTopicPublisher;
import app.core.main.group.PagerScrollHelper;
import app.group.listing.TopicNavigator;
import app.group.cache.GroupTopicCacheDao;
import app.core.main.group.dialog.ClassSelectDialog;
import group.topic.model.ChatRoomEvent;
import group.topic.model.TopicCheckEvent;
import group.topic.model.TopicListQuery;
import group.topic.model.TopicTagsChangeEvent;
import app.group.listing.GroupSelectorLauncher;
import app.core.main.group.list.ResourceHeaderLoader;
import app.group.listing.GroupUtils;
import app.group.listing.ResourceListFragment;
import app.group.listing.TopicRootListFragment;
import app.popup.PopupListMenu;
import group.topic.detail.CoverPickerFragment;
import group.topic.detail.GroupResourceFragment;
import group.topic.detail.ChooserAction;
import group.topic.detail.GroupJoinHelper;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import app.resource.sync.RecentRecordManager;
import app.course.track.GroupLogger;
import app.dalnetia.api.CloudUrls;
import app.web.WebLauncher;
import app.attachment.videoupload.VideoUploadManager;
import app.core.base.util.DisplayUtils;
import app.lib.weblink.route.WebLinkRouter;
import app.util2.CommonUtils2;
import app.core.util.lang.StringUtil;
import app.imaging.GsonProvider;
import app.async.AsyncCallback;


import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;

import jp.wasabeef.blurry.Blurry;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment extending the cover picker base, so it can crop and upload a new group cover. It also
 * listens to its own clicks and to app bar offset changes, which drive pull-to-refresh, touch
 * interception and the title fade.
 */
@NBSInstrumented
public class ResourceTopicListFragment extends CoverPickerFragment implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener {

    public static final String TAG = "ResourceTopicListFragment";
    /**
     * Loader ids for LoaderManager. ResultLoaderCallbacks and dataCompleteListener switch on them
     * to choose the parser and the result handler. loadTabResource starts LOAD_TAB_RESOURCE and
     * loadGroupChat starts LOAD_CHAT_STATUS. REQUEST_JOIN is handed to GroupJoinHelper together
     * with this fragment's LoaderManager.
     */
    public static final int LOAD_GROUP = 12177;
    public static final int LOAD_TAB_RESOURCE = 12178;
    public static final int REQUEST_JOIN = 12179;
    public static final int LOAD_CHAT_STATUS = 12180;
    public static final int LOAD_COVER_UPLOAD = 12181;

    /**
     * Request codes for activities started for a result. onActivityResult matches on them;
     * REQUEST_CAMERA is passed to JCameraActivity.startFromFragment and REQUEST_CLASS_SELECT to
     * the class dialog.
     */
    public static final int REQUEST_CREATE_FOLDER = 13809;
    public static final int REQUEST_CREATE_CHAT = 13810;
    public static final int REQUEST_SEND_NOTICE = 36928;
    public static final int REQUEST_CLASS_SELECT = 36929;
    public static final int REQUEST_ALBUM = 62242;
    public static final int REQUEST_CAMERA = 62241;
    public static final int REQUEST_UPLOAD = 20633;
    public static final int REQUEST_PC_FILE = 62245;
    public static final int REQUEST_UNUSED_62247 = 62247;
    public static final int REQUEST_UNUSED_62244 = 62244;

    /**
     * Handler created with the Looper of the thread that constructs the fragment. uploadVideo and
     * handleTabResource post work back through it. It keeps only a weak reference to this
     * fragment.
     */
    public UiHandler uiHandler = new UiHandler(this);
    /**
     * Bundle key for the album picker's selection limit; openAlbum sets it to 1, which is why the
     * REQUEST_ALBUM result only reads the first item.
     */
    public static final String IMG_MAX_SIZE_KEY = "imgMaxSize";
    /**
     * Popup menu labels. They are static, so loadLocalizedStrings overwrites twelve of them from
     * resources for every instance; the others keep these literals. onMenuItemClick dispatches by
     * comparing the clicked text with these fields in a fixed order, so the first branch whose
     * label equals the text handles the click.
     */
    public static String groupDetailMenu = "小组详情";
    public static String oneKeyChatMenu = "一键群聊";
    public static String sendNoticeMenu = "发通知";
    public static String signInMenu = "发签到";
    public static String groupSettingMenu = "小组设置";
    public static String groupManageMenu = "小组管理";
    public static String topicManageMenu = "话题管理";
    public static String createFolderMenu = "建文件夹";
    public static String batchEditMenu = "批量编辑";
    public static String batchEditListMenu = "批量编辑";
    public static String forwardMenu = "转发小组";
    public static String resourceManageMenu = "资料管理";
    public static String activityManageMenu = "活动管理";
    public static String groupChatMenu = "小组群聊";
    public static String createChatMenu = "发群聊";
    public static String groupStatMenu = "小组统计";
    public static String statMenu = "统计";
    public static String topicSortMenu = "话题排序";
    /**
     * Keeps up to ten pages on each side of the current one alive, so switching tabs does not
     * destroy and rebuild the web viewers and lists of tabs already shown.
     */
    public static final int OFFSCREEN_PAGE_LIMIT = 10;

    // 0 为模糊样式，1 为新样式
    public int styleMode = 1;

    /**
     * Shared by two methods. In updateSearchBar, MODE_ONE also re-syncs the app bar's expanded
     * state, while showContent passes 0 and skips that. In updateFloatingButton, MODE_ONE shows
     * the write-topic icon (hidden on the essence tag) and MODE_TWO shows the add-video icon.
     */
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;

    /**
     * Swiping is turned off in bindViews, so pages change only through title clicks or
     * setCurrentItem calls.
     */
    public DispatchViewPager viewPager;
    /**
     * Created lazily by setupPager. currentTopicFragment, reloadWebTab and, for extended groups,
     * updateSearchBar read it without a null check, so they may only run after setupPager has
     * built it.
     */
    public TopicPagerAdapter pagerAdapter;
    /**
     * Set by userAuthListener when a topic list reports the user's rights. Until the first report
     * it is null, and canAddTopic returns false, which keeps the create-topic button hidden.
     */
    public UserAuth userAuth;

    public TextView tvTitle;
    public Button btnLeft;
    public Button btnRight;
    public Button btnRight2;

    /**
     * Central state. onCreateView builds a minimal Group from the arguments when none is passed.
     * handleGroupInfo, handleGroupResult, loadTabResource and the profile editor result replace it
     * as a whole, so other code must read it again instead of keeping an old reference.
     */
    public Group group;
    public EditorData editorData;
    public GroupModel groupModel;

    public String bbsIdArg;
    /**
     * Top-and-bottom offset of the app bar behavior, saved by saveAppBarOffset after each cover
     * update.
     */
    public int appBarOffset;
    public ChapterDiscuss chapterDiscuss;
    /**
     * Class list parsed from the course group's JSON by parseCourseGroupInfo. It is set whenever
     * courseGroupInfo is set, and each item's bId holds its index in this list.
     */
    public List<CourseGroupClassItem> classItems;
    public String groupIdArg;
    public String nameArg;
    /**
     * When not empty, a successful join posts a GroupJoinedEvent carrying this id with the value
     * 1.
     */
    public String validateMsgId;
    public CourseGroupInfo courseGroupInfo;
    /**
     * Read from the arguments. Only the value 1 is sent to the server by loadGroup as the
     * sourceType parameter.
     */
    public int webSourceType;
    /**
     * Class the user picked, or the synthetic "all classes" item for position -1. It is forwarded
     * to topic lists, search, topic creation, folder creation and batch edit.
     */
    public CourseGroupClassItem selectedClassItem;
    /**
     * Tag of the tab whose title was last clicked in LinePagerTitleAdapter, or null for the "all"
     * tab. onCreateTopicClick passes it to the editor under the key "createTopicLable".
     */
    public TopicTagsInfo createTopicLabel = null;
    /**
     * True when the selected tab's tag uuid is "choice-topic". updateFloatingButton hides the
     * write-topic button in that case.
     */
    public boolean isEssence;
    /**
     * When true, loadGroup hides the spinner and refreshTopicIfNeeded skips setupPager, so a
     * reload refreshes data without rebuilding the tabs. handleGroupInfo and handleGroupResult
     * reset it to false after each load.
     */
    public boolean hideLoading = false;
    /**
     * When true, setupPager finishes by calling notifyTabsChanged and then clears the flag, so the
     * title strip and adapter are notified once per requested rebuild.
     */
    public boolean needUpdateAdapter = false;
    /**
     * Set by a type 1 tag-change event for extended groups. handleGroupInfo posts one
     * TopicListQuery and then clears it.
     */
    public boolean needPostTopicRefresh = false;
    // 1 时右侧第二个按钮为搜索
    public int rightMode;
    /**
     * Kept so onActivityResult can forward REQUEST_CLASS_SELECT results to the dialog that started
     * the request.
     */
    public ClassSelectDialog classDialog;
    /**
     * Community list copied from group.getExtendItem() by setupPager. A list of exactly one hides
     * the tab strip in updateTabVisibility and updateHeader.
     */
    public List<LearningCommunity> learningCommunities;
    /**
     * Remembers the checked sort row across popups. Rows 0 to 3 are stored as-is, while the order
     * code posted in TopicListQuery differs per row; see showSortPopup.
     */
    public TopicReplyOrder replyOrder = new TopicReplyOrder();
    public NBSTraceUnit nbsTraceUnit;

    //ui
    public AppBarLayout appBarLayout;
    public CoordinatorLayout coordinatorLayout;
    public SmartRefreshLayout refreshLayout;
    public View tabDivider;
    public View lineView;
    public View parentView;
    public View headerView;
    public View listViewLayout;
    public View titleBarView;
    public View loadingView;
    public View reloadView;
    public View checkView;
    public View searchBar;
    /**
     * Shown only for groups without circle labels and outside the blur style; hidden as soon as
     * labels produce tabs.
     */
    public View roundedView;
    /**
     * setBgVagueTitle hides this bar layout and shows searchBarLayout in the blur style.
     */
    public View llBarLayout;
    public View searchBarLayout;
    public ImageView ivCover;
    public ImageView ivWriteTopic;

    //magic
    public CommonNavigator commonNavigator;
    public MagicIndicator magicIndicator;
    /**
     * Built once per fragment, bold for extended groups and line style otherwise.
     * refreshTopicHomeTags sets it to null on a type 3 event so setupPager builds a new one;
     * otherwise the old adapter and, for the bold one, its measured titles are reused.
     */
    public CommonNavigatorAdapter titleAdapter;

    public CircleImageView ivAvatar;
    public TextView tvMemberCount;
    public TextView tvIntro;
    public TextView tvName;
    public TextView tvResentMessage;
    public TextView tvChatTime;

    //list
    public TopicListViewModel topicListViewModel;

    /**
     * Cache of group JSON keyed by account puid and group id. handleGroupInfo writes it after each
     * network load and loadGroup reads it when no network is available.
     */
    public GroupTopicCacheDao groupCache;

    /**
     * App bar state from onOffsetChanged: 0 fully expanded, 1 fully collapsed, 2 in between.
     * syncAppBarExpanded reads it to decide whether to expand after a tab change.
     */
    public int styleNewAppBarState = 0;

    public View toolbarView;

    public CollapsingToolbarLayout collapsingToolbar;

    public static final int STYLE_NEW_APPBAR_STATE_0 = 0;
    public static final int STYLE_NEW_APPBAR_STATE_1 = 1;
    public static final int STYLE_NEW_APPBAR_STATE_2 = 2;

    /**
     * Executor shared by all instances; uploadVideo prepares video attachments on it, away from
     * the UI thread.
     */
    public static Executor uploadExecutor = ThreadPools.getExecutor();

    /**
     * Only wraps the default onCreate with the tracing start and end calls.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(ResourceTopicListFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(ResourceTopicListFragment.class.getName());
    }

    /**
     * Records an analytics event on entry. setSystemUI runs only when a view exists, because
     * onCreateView returns null when the arguments carry no group, bbs id or group id.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        MobclickAgent.onEvent(hostActivity, "getIntoBBSSection");
        if (getView() != null) {
            setSystemUI();
        }
    }

    /**
     * Reads the arguments, ensures a usable group, parses the course class data, binds the views
     * and starts the first group load before wrapping the layout in a swipe-back container.
     * parseCourseGroupInfo must run before bindViews, because bindViews calls updateTitle,
     * setupTitleClick and setBgVagueTitle, which read classItems, selectedClassItem and
     * courseGroupInfo. loadGroup must run after bindViews, since it touches loadingView,
     * reloadView and refreshLayout.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(ResourceTopicListFragment.class.getName(),
                "com.elnoren.mobile.group.branch.ResourceTopicListFragment", container);

        View view = inflater.inflate(R.layout.activity_resource_list_tonew, container, false);
        // Both view models are scoped to this fragment, so their LiveData survives configuration
        // changes of the host.
        groupModel = ViewModelProviders.of(ResourceTopicListFragment.this).get(GroupModel.class);
        topicListViewModel = ViewModelProviders.of(ResourceTopicListFragment.this).get(TopicListViewModel.class);

        Bundle bundle = getArguments();
        if (bundle != null) {
            group = (Group) bundle.getParcelable("group");
            groupIdArg = bundle.getString("groupId");
            bbsIdArg = bundle.getString("bbsId");
            nameArg = bundle.getString("name");
            validateMsgId = bundle.getString("validateMsgId");
            this.courseGroupInfo = bundle.getParcelable("courseGroupInfo");
            webSourceType = bundle.getInt("webSourceType");
            this.chapterDiscuss = bundle.getParcelable("chapterDiscuss");
        }

        // With no group object and neither id the screen cannot load anything, so it backs out and
        // returns no view; the later lifecycle code checks getView() for this case.
        if (group == null && StringUtil.isEmpty(bbsIdArg) && StringUtil.isEmpty(groupIdArg)) {
            getActivity().onBackPressed();
            NBSFragmentSession.fragmentOnCreateViewEnd(ResourceTopicListFragment.class.getName(),
                    "com.elnoren.mobile.group.branch.ResourceTopicListFragment");
            return null;
        }

        // A group built only from ids and name is enough for loadGroup, which requests by bbs id
        // and group id.
        if (group == null) {
            group = new Group();
            group.setId(groupIdArg);
            group.setBbsid(bbsIdArg);
            group.setName(nameArg);
        }

        // The menu builders and showCover read GroupAuth fields without null checks, so an empty
        // GroupAuth stands in until the server sends one.
        if (group.getGroupAuth() == null) {
            group.setGroupAuth(new GroupAuth());
        }

        parseCourseGroupInfo();
        bindViews(view);

        loadGroup();
        loadLocalizedStrings();

        // Swiping back on the wrapper calls onBackPressed, just as the left title button does.
        SwipeBackLayout swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.init();
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });
        view = swipeBackLayout.wrap(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(ResourceTopicListFragment.class.getName(),
                "com.elnoren.mobile.group.branch.ResourceTopicListFragment");
        return view;
    }


    private boolean isSingleNonTopicCommunity() {
        return group != null && group.getExtendType() == 1
                && learningCommunities != null
                && !learningCommunities.isEmpty()
                && learningCommunities.size() == 1
                && learningCommunities.get(0).getType() != 4;
    }

    /**
     * Undoes every registration made in onAttach plus the offset listener added in bindViews.
     * Without this, the singletons and EventBus would keep calling into a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        TopicNavigator.getInstance().removeShowPicListener(topicDataListener);
        GroupSelectorLauncher.getInstance().clearSelectListener();
        if (appBarLayout != null) {
            appBarLayout.removeOnOffsetChangedListener(this);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Routes activity results by request code. Most branches only refresh the current topic list,
     * the group or a web tab; the album and camera branches continue into the upload flow.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CREATE_FOLDER) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    // Any folder type other than 2 reloads the current topic tab through
                    // loadTopicPage(true); type 2 leaves the list unchanged.
                    if (bundle.getInt("folderType") != 2) {
                        TopicRootListFragment topicFragment = currentTopicFragment();
                        if (topicFragment != null) {
                            topicFragment.loadTopicPage(true);
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_CREATE_CHAT) {
            if (resultCode == Activity.RESULT_OK) {
                // A RESULT_OK from the chat creator is expected to carry an Intent. The new chat
                // id is stored on the group so the group chat menu can open it.
                Bundle bundleData = data.getBundleExtra("data");
                if (bundleData == null) {
                    return;
                }
                String groupChatId = bundleData.getString("groupChatId");
                if (!StringUtil.isEmpty(groupChatId)) {
                    group.setGroupChatId(groupChatId);
                }
            }
        } else if (requestCode == 65298) {
            if (data != null && data.getLongExtra("TopicId", 0L) > 0L) {
                TopicNavigator.getInstance().reload();
                TopicRootListFragment currentTopicFragment = currentTopicFragment();
                if (currentTopicFragment != null && isAdded()) {
                    currentTopicFragment.loadTopics();
                }
            }
        } else if (requestCode == 65026) {
            if (data != null) {
                Bundle bundle1 = data.getBundleExtra("data");
                if (bundle1 != null) {
                    Group updateGroup = bundle1.getParcelable("group");
                    boolean isQuit = bundle1.getBoolean("isQuit");
                    // Quitting backs out of the screen, but the returned group is still stored,
                    // and reloaded when dataChanged is set.
                    if (isQuit) {
                        hostActivity.onBackPressed();
                    }
                    if (updateGroup != null) {
                        group = updateGroup;
                        if (bundle1.getBoolean("dataChanged")) {
                            loadGroup();
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_SEND_NOTICE) {
            if (resultCode == Activity.RESULT_OK) {
                TopicRootListFragment topicFragment = currentTopicFragment();
                if (topicFragment != null) {
                    topicFragment.loadTopics();
                }
            }
        } else if (requestCode == REQUEST_CLASS_SELECT) {
            if (resultCode == Activity.RESULT_OK) {
                if (classDialog != null) {
                    classDialog.handleActivityResult(data);
                }
            }
        } else if (requestCode == REQUEST_ALBUM) {
            if (resultCode == Activity.RESULT_OK) {
                List<AlbumItem> bmpList = (List<AlbumItem>) data.getSerializableExtra("selectedBmp");
                if (bmpList != null && bmpList.size() > 0) {
                    AlbumItem albumItem = bmpList.get(0);
                    String path = albumItem.getMediaPath();
                    List<ImportFileInfo> files = new ArrayList<>();
                    ImportFileInfo fileInfo = new ImportFileInfo(path);
                    files.add(fileInfo);
                    openUploadActivity(files, null);
                }
            }
        } else if (requestCode == REQUEST_UPLOAD) {
            // A finished upload refreshes the community page of type 1, which shows the uploaded
            // content.
            if (resultCode == Activity.RESULT_OK) {
                reloadWebTab(1);
            }
        } else if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            // Results with any other option mode are ignored; a video URI goes to uploadVideo,
            // which prepares the file off the UI thread.
            JCameraResult result = data.getParcelableExtra("data");
            // 2 为录像
            if (result.getOptMode() == 2) {
                Uri videoUri = result.getVideoUri();
                uploadVideo(videoUri);
            }
        }
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(ResourceTopicListFragment.class.getName(),
                        "com.elnoren.mobile.group.branch.ResourceTopicListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(ResourceTopicListFragment.class.getName(),
                "com.elnoren.mobile.group.branch.ResourceTopicListFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(ResourceTopicListFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(ResourceTopicListFragment.class.getName(),
                "com.elnoren.mobile.group.branch.ResourceTopicListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(ResourceTopicListFragment.class.getName(),
                "com.elnoren.mobile.group.branch.ResourceTopicListFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, ResourceTopicListFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Registers the show-pic listener, the group select listener and EventBus, and opens the topic
     * cache. It also sets the inherited crop parameters so a new cover is cropped to a 750 by 414
     * rectangle instead of a circle.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        TopicNavigator.getInstance().addShowPicListener(topicDataListener);
        GroupSelectorLauncher.getInstance().setSelectListener(topicListCallback);
        groupCache = GroupTopicCacheDao.getInstance(hostActivity);
        EventBus.getDefault().register(this);
        cropWidth = 750;
        cropHeight = 414;
        cropCircle = false;
    }

    /**
     * Dispatches the title bar and header clicks by view id. btnRight2 opens search only when
     * rightMode is 1 and styleMode is 1; in every other case it starts topic creation. The
     * floating write button opens the add-video sheet on a type 1 community tab and topic creation
     * elsewhere.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        final int id = v.getId();
        if (id == R.id.btnLeft) {
            getActivity().onBackPressed();
        } else if (id == R.id.btnRight) {

            // 防连点，处理连续点击
            if (CommonUtils.isFastClick(150L)) {
                // The instrumentation exit call must come before the early return, so every enter
                // call is paired with an exit.
                NBSActionInstrumentation.onClickEventExit();
                return;
            }


            showMenu();

        } else if (id == R.id.btnRight2) {
            if (rightMode == 1 && styleMode == 1) {
                openSearch();
            } else {
                onCreateTopicClick();
            }
        } else if (id == R.id.iv_write_topic) {
            if (currentCommunityType() == 1) {
                showAddVideoMenu();
            } else {
                onCreateTopicClick();
            }
        } else if (id == R.id.searchBar) {
            openSearch();
        } else if (id == R.id.tvTitle) {
            showClassDialog();
        } else if (id == R.id.rltopiccheckview) {
            openTopicCheckList();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Replaces twelve of the static menu labels with localized strings. The other labels keep
     * their literal defaults, so onMenuItemClick compares against whatever these fields hold at
     * click time.
     */
    private void loadLocalizedStrings() {
        Resources res = getActivity().getResources();

        oneKeyChatMenu = res.getString(R.string.pcenter_notes_group_topic_groupchat);
        sendNoticeMenu = res.getString(R.string.pcenter_notes_group_topic_sendNotice);
        groupSettingMenu = res.getString(R.string.pcenter_notes_group_topic_groupsetting);
        groupDetailMenu = res.getString(R.string.pcenter_notes_group_topic_groupinfo);
        groupManageMenu = res.getString(R.string.pcenter_notes_group_topic_setting);
        createFolderMenu = res.getString(R.string.pcenter_notes_group_topic_createFolder);
        forwardMenu = res.getString(R.string.pcenter_notes_group_topic_forward);
        groupStatMenu = res.getString(R.string.pcenter_notes_group_topic_rank);
        topicManageMenu = res.getString(R.string.pcenter_notes_group_topic_topicsetting);
        batchEditMenu = res.getString(R.string.menu_group_ht_manage);
        batchEditListMenu = res.getString(R.string.menu_group_list_edit);
        topicSortMenu = res.getString(R.string.menu_group_topic_sort);

    }

    /**
     * Style 0 skips the edge-to-edge system UI setup, the title fade and the floating write
     * button.
     */
    private boolean isVagueStyle() {
        return styleMode == 0;
    }

    private boolean isChatRoomShown() {
        return group.getShowChatRoom() == 1;
    }

    /**
     * Compares deptId with a fixed value. The result decides several menu entries: folder
     * creation, statistics, batch edit titles and the delete-reason item.
     */
    public boolean isDeptGroup() {
        return group.getDeptId() == 10000;
    }

    /**
     * Guards updateHeader: the tab strip is adjusted there only when the group has recommendations
     * or the user may add resource folders.
     */
    private boolean hasRecommendOrFolderAuth() {
        return group.getHasRecs() > 0 || canAddDataFolder(group);
    }

    /**
     * Bottom sheet with take-picture, choose-from-album and choose-from-cloud items. The listener
     * compares the clicked text with resource strings, so each branch runs only for an item whose
     * text equals its string.
     */
    private void showAddVideoMenu() {
        ActionSheet menu = new ActionSheet();
        List<String> menus = new ArrayList<>();
        menus.add(hostActivity.getResources().getString(R.string.attach_take_pic));
        menus.add(hostActivity.getResources().getString(R.string.choose_pick));
        menus.add(hostActivity.getResources().getString(R.string.choose_from_cloud));

        menu.setItems(hostActivity, menus);
        menu.show(parentView);
        menu.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onItemClick(String menuItem) {
                if (StringUtil.isEqual(menuItem, hostActivity.getResources().getString(R.string.choose_from_cloud))) {
                    openDalneTia();
                } else if (StringUtil.isEqual(menuItem, hostActivity.getResources().getString(R.string.choose_pick))) {
                    openAlbum(1);
                } else if (StringUtil.isEqual(menuItem, hostActivity.getResources().getString(R.string.pc_file))) {
                    WebLauncher.open(hostActivity, null, CloudUrls.getDefaultUploadKeyUrl());
                } else if (StringUtil.isEqual(menuItem, hostActivity.getResources().getString(R.string.attach_take_pic))) {
                    openCamera();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Opens the cloud file chooser for a single video, with folder browsing and the video suffixes
     * from DalneTiaFileHelper as the allowed types. The service is looked up through ARouter and
     * answers through LiveData observed with this fragment's lifecycle.
     */
    private void openDalneTia() {
        List<String> exps = new ArrayList<>();
        exps.addAll(DalneTiaFileHelper.getVideoSuffixes());
        CloudSelectRules selectRules = new CloudSelectRules();
        selectRules.setMaxCount(1);
        selectRules.setTitleClickAble(1);
        selectRules.setFolderEnable(1);
        selectRules.setSupportExp(exps);
        selectRules.setSubscribeSupportExp(new ArrayList<>());
        selectRules.setFilterType(CloudFragment.Category.video.name());
        IDalneTiaService iDalneTiaService = com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(IDalneTiaService.class);
        iDalneTiaService.chooseFiles(getContext(), selectRules).observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> objects) {
                if (objects != null) {
                    List<DalneTiaFile1> dalneTiaFile1s = new ArrayList<>();
                    // The chooser emits a list of plain objects; it is cast as a whole to
                    // DalneTiaFile1 and copied, and only a non-empty copy opens the upload screen.
                    for (DalneTiaFile1 diskFile1 : (List<DalneTiaFile1>) (List) (objects)) {
                        dalneTiaFile1s.add(diskFile1);
                    }
                    if (dalneTiaFile1s.size() > 0) {
                        openUploadActivity(null, dalneTiaFile1s);
                    }
                }
            }
        });
    }

    /**
     * Starts the album picker with an empty selection, a limit of one item and the given media
     * type. The choice comes back as REQUEST_ALBUM and is forwarded to openUploadActivity.
     */
    public void openAlbum(int mode) {
        // 获取图片
        Bundle args = new Bundle();
        args.putInt("canChooseOriginalImg", 1);
        args.putSerializable("selectedBmp", new ArrayList<>());
        args.putInt(IMG_MAX_SIZE_KEY, 1);
        args.putInt("chooseMediaType", mode);
        startActivityForResult(new Intent(hostActivity, AlbumActivity.class).putExtras(args), REQUEST_ALBUM);
    }

    /**
     * Hides the keyboard first, then starts the camera for a result. While a voice call is active
     * the configuration also carries a message shown in place of capture.
     */
    private void openCamera() {
        KeyboardUtils.hide(getActivity().getCurrentFocus());

        JCameraConfig.Builder builder = new JCameraConfig.Builder();
        builder.withCaptureType(1);

        if (VoiceCallManager.isActive()) {
            builder.withStatus(258);
            builder.withSingleOptMessage("正在语音通话，请稍后再试");
        } else {
            builder.withStatus(258);
        }
        JCameraActivity.startFromFragment(this, builder.build(), REQUEST_CAMERA);
    }


    /**
     * Only course groups whose role is not 0 get a clickable title with a down arrow;
     * showClassDialog checks the same two conditions, so the title and the dialog stay consistent.
     */
    private void setupTitleClick() {
        if (courseGroupInfo == null) {
            return;
        }
        if (courseGroupInfo.getRole() == 0) {
            return;
        }
        tvTitle.setOnClickListener(this);
        setTitleDrawable(R.drawable.blue_ic_down);
    }

    /**
     * Draws the screen edge to edge behind transparent status and navigation bars, then pads views
     * from the window insets. The paddings are captured once before the listener, so repeated
     * inset dispatches add the insets to the original values instead of piling up.
     */
    private void setSystemUI() {
        log("setSystemUI");
        if (isVagueStyle()) {
            return;
        }
        Window window = getActivity().getWindow();

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);

        getView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        final int paddingTop = toolbarView.getPaddingTop();
        final int paddingBottom = getView().getPaddingBottom();
        getView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                // The root gets the bottom inset, so content is not covered by the navigation bar.
                int paddingBottomNew = paddingBottom;
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                        paddingBottomNew + insets.getSystemWindowInsetBottom());

                toolbarView.setPadding(toolbarView.getPaddingLeft(), paddingTop + insets.getSystemWindowInsetTop(),
                        toolbarView.getPaddingRight(), toolbarView.getPaddingBottom());
                // The toolbar is measured after its top padding grows by the status bar inset, and
                // the header is padded by that height so its content starts below the toolbar.
                toolbarView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int height = toolbarView.getMeasuredHeight();
                headerView.setPadding(headerView.getPaddingLeft(), height, headerView.getPaddingRight(),
                        headerView.getPaddingBottom());

                // The collapsing toolbar stops at the toolbar height minus the list layout's top
                // margin. For example, a measured toolbar of 80 px and a top margin of 20 px give
                // a minimum height of 60 px.
                int listViewLayoutTopMargin = ((ViewGroup.MarginLayoutParams) listViewLayout.getLayoutParams()).topMargin;
                collapsingToolbar.setMinimumHeight(-listViewLayoutTopMargin + height);

                return insets;
            }
        });
    }

    /**
     * Factory that only stores the arguments; onCreateView reads the keys group, groupId, bbsId,
     * name, validateMsgId, courseGroupInfo, webSourceType and chapterDiscuss from them.
     */
    public static ResourceTopicListFragment newInstance(Bundle b) {
        ResourceTopicListFragment fragment = new ResourceTopicListFragment();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Finds and wires the views. Tapping the toolbar scrolls the current page to the top. The
     * pager cannot be swiped, and PagerScrollHelper with duration 0 makes programmatic page
     * changes instant. The tab strip, spinner and reload view start hidden until a load decides
     * their state. Pull-to-refresh calls refreshData, and the title and style are applied last
     * because they depend on the views found above.
     */
    private void bindViews(View view) {
        toolbarView = view.findViewById(R.id.toolbar);
        toolbarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onToolbarClick();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        collapsingToolbar = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);
        headerView = view.findViewById(R.id.header_view);
        listViewLayout = view.findViewById(R.id.list_view_layout);

        titleBarView = view.findViewById(R.id.viewTitleBar);

        ivWriteTopic = (ImageView) view.findViewById(R.id.iv_write_topic);
        ivWriteTopic.setOnClickListener(this);

        llBarLayout = view.findViewById(R.id.rl_llBarLayout);
        searchBarLayout = view.findViewById(R.id.il_search_bar);
        roundedView = view.findViewById(R.id.ve_view_rounded);

        lineView = view.findViewById(R.id.line);

        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.pull_refresh_resource);

        tabDivider = view.findViewById(R.id.tablayout_below_divider);

        appBarLayout = (AppBarLayout) view.findViewById(R.id.appbar);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.clbarLayout);
        parentView = view.findViewById(R.id.parentView);

        btnLeft = (Button) view.findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);

        tvTitle = (TextView) view.findViewById(R.id.tvTitle);

        btnRight = (Button) view.findViewById(R.id.btnRight);
        btnRight.setOnClickListener(this);

        btnRight2 = (Button) view.findViewById(R.id.btnRight2);
        btnRight2.setOnClickListener(this);

        searchBar = view.findViewById(R.id.searchBar);
        searchBar.setOnClickListener(this);

        ivAvatar = (CircleImageView) view.findViewById(R.id.ga_avatar);

        tvName = (TextView) view.findViewById(R.id.tv_name);

        tvMemberCount = (TextView) view.findViewById(R.id.tv_member_count);

        tvIntro = (TextView) view.findViewById(R.id.tv_topic_count);

        ivCover = (ImageView) view.findViewById(R.id.iv_group_cover);

        magicIndicator = (MagicIndicator) view.findViewById(R.id.tabs_home_page);
        magicIndicator.setVisibility(View.GONE);
        commonNavigator = new CommonNavigator(getContext());

        viewPager = (DispatchViewPager) view.findViewById(R.id.vp_resource);
        viewPager.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);
        viewPager.setCanScroll(false);

        PagerScrollHelper scroller = new PagerScrollHelper(hostActivity);
        scroller.setDuration(0);
        scroller.attach(viewPager);

        loadingView = view.findViewById(R.id.pbWait);
        loadingView.setVisibility(View.GONE);

        reloadView = view.findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);

        viewPager.addOnPageChangeListener(pageChangeListener);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                refreshData();
            }
        });
        appBarLayout.addOnOffsetChangedListener(this);

        tvTitle.setMaxLines(2);
        updateTitle();

        tvResentMessage = (TextView) view.findViewById(R.id.tvResentMessage);
        tvChatTime = (TextView) view.findViewById(R.id.tvChatTime);

        setupTitleClick();

        checkView = view.findViewById(R.id.rltopiccheckview);
        checkView.setOnClickListener(this);
        setBgVagueTitle();
    }

    /**
     * Course groups are always forced into the blur style 0, and this runs during onCreateView,
     * before setSystemUI reads the style in onActivityCreated. Style 1 turns the title bar
     * transparent with a white title and back icon; style 0 hides the bar layout and shows the
     * separate search bar layout.
     */
    private void setBgVagueTitle() {
        log("setBgVagueTitle");
        if (courseGroupInfo != null) {
            styleMode = 0;
        }
        if (styleMode == 1) {
            titleBarView.setBackground(null);
            titleBarView.setBackgroundResource(0);
            btnLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_g_t_back, 0, 0, 0);
            tvTitle.setTextColor(Color.WHITE);
        } else {
            llBarLayout.setVisibility(View.GONE);
            searchBarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tracks whether the app bar is expanded, collapsed or in between, then decides whether
     * pull-to-refresh and the pager's touch handling are active. Refresh is allowed only while
     * fully expanded (offset 0 or more); in that case the pager's parent is also asked not to
     * intercept touches. For extended groups this applies only on a type 4 community tab; other
     * tabs of extended groups never refresh from here.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // 更新collapsedAppbar的状态
        if (verticalOffset == 0) {
            if (styleNewAppBarState != STYLE_NEW_APPBAR_STATE_0) {
                styleNewAppBarState = STYLE_NEW_APPBAR_STATE_0;
            }
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (styleNewAppBarState != STYLE_NEW_APPBAR_STATE_1) {
                styleNewAppBarState = STYLE_NEW_APPBAR_STATE_1;
            }

        } else {
            if (styleNewAppBarState != STYLE_NEW_APPBAR_STATE_2) {
                styleNewAppBarState = STYLE_NEW_APPBAR_STATE_2;
            }
        }
        // Extended groups other than type 4 tabs keep refresh off at every offset, so web pages
        // handle their own scrolling.
        if (group != null && group.getExtendType() == 1) {
            if (currentCommunityType() == 4) {
                if (verticalOffset >= 0) {
                    refreshLayout.setEnableRefresh(true);
                    viewPager.getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    refreshLayout.setEnableRefresh(false);
                    viewPager.getParent().requestDisallowInterceptTouchEvent(false);
                }
            } else {
                refreshLayout.setEnableRefresh(false);
                viewPager.getParent().requestDisallowInterceptTouchEvent(false);
            }
        } else {
            if (verticalOffset >= 0) {
                refreshLayout.setEnableRefresh(true);
                viewPager.getParent().requestDisallowInterceptTouchEvent(true);
            } else {
                refreshLayout.setEnableRefresh(false);
                viewPager.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        // The blur style keeps its title fixed, so the fade is applied only in the new style.
        if (!isVagueStyle()) {
            updateTitleAlpha(appBarLayout, verticalOffset);
        }
    }

    /**
     * Fades the title in and the header out in proportion to how far the app bar has scrolled. For
     * example, with an app bar height of 600 px, a minimum height of 120 px and an offset of -240
     * px, alpha is 240 / 480 = 0.5. Only at full collapse, where alpha reaches exactly 1, does the
     * title become VISIBLE and the header INVISIBLE; at every other value the title is INVISIBLE
     * even though its alpha is set.
     */
    private void updateTitleAlpha(AppBarLayout appBarLayout, int verticalOffset) {
        float alpha = (float) Math.abs(verticalOffset) / (appBarLayout.getHeight() - collapsingToolbar.getMinimumHeight());
        tvTitle.setAlpha(alpha);
        headerView.setAlpha(1 - alpha);
        if ((1 - alpha) == 0) {
            tvTitle.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.INVISIBLE);
        } else {
            tvTitle.setVisibility(View.INVISIBLE);
            headerView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Forwards scroll events to the tab indicator. On selection it recomputes isEssence, resets
     * the search bar and app bar, hides the keyboard, rebuilds the title buttons for the new tab
     * and sets pull-to-refresh.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
            magicIndicator.onPageScrollStateChanged(arg0);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            magicIndicator.onPageScrolled(arg0, arg1, arg2);
        }

        @Override
        public void onPageSelected(int index) {
            NBSActionInstrumentation.onPageSelectedEnter(index, this);
            magicIndicator.onPageSelected(index);

            // 精华帖标签下不显示发布话题按钮
            if (hasCircleLabels()) {
                List<TopicTagsInfo> topicTags = group.getCircleLabel();

                if (index > 0 && topicTags != null) {
                    // 第一页为“全部”，所以实际的tag需要index-1
                    TopicTagsInfo tag = null;
                    try {
                        // An index past the label list throws here; the exception leaves tag null,
                        // so isEssence becomes false.
                        tag = topicTags.get(index - 1);
                    } catch (Exception e) {

                    }
                    if (tag != null && TextUtils.equals(
                            "choice-topic", tag.getUuid())) {
                        isEssence = true;
                    } else {
                        isEssence = false;
                    }
                } else {
                    isEssence = false;
                }
            }
            updateSearchBar(MODE_ONE);
            hideSoftInput();
            updateTitleButtons();
            // Pull-to-refresh stays on only for pages 0 and 2 and is turned off on every other
            // page.
            if (index == 0) {
                refreshLayout.setEnableRefresh(true);
            } else if (index == 2) {
                refreshLayout.setEnableRefresh(true);
            } else {
                refreshLayout.setEnableRefresh(false);
            }
            NBSActionInstrumentation.onPageSelectedExit();
        }
    };

    /**
     * Registered with TopicNavigator in onAttach. It ignores calls while detached and changes for
     * other groups; for this group it stores the new show-pic value and redraws the cover.
     */
    public TopicNavigator.OnShowPicChangedListener topicDataListener = new TopicNavigator.OnShowPicChangedListener() {

        @Override
        public void onShowPicChanged(String groupId, int showTab) {
            if (!isAdded()) {
                return;
            }
            if (StringUtil.isEqual(groupId, group.getId())) {
                group.setShowPic(showTab);
                showCover();
            }
        }
    };

    /**
     * Receives the header loader started by bindGroupHeader and shows the spinner while it runs.
     * Cancel and success redraw the current page by casting it to ResourceListFragment; both
     * return early while no adapter exists. Errors hide the spinner and show the message.
     */
    public ResourceHeaderLoader.LoadListener headerLoadListener = new ResourceHeaderLoader.LoadListener() {

        @Override
        public void onStart() {
            // 开始加载
            if (!isAdded()) {
                return;
            }
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onCancel() {
            if (!isAdded()) {
                return;
            }
            // 加载取消
            if (pagerAdapter == null) {
                return;
            }
            ResourceListFragment fragment = (ResourceListFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
            fragment.notifyDataChanged();
        }

        @Override
        public void onSuccess(Resource header, List<Resource> child) {
            if (!isAdded()) {
                return;
            }
            loadingView.setVisibility(View.GONE);
            if (pagerAdapter == null) {
                return;
            }
            ResourceListFragment fragment = (ResourceListFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
            fragment.notifyDataChanged();
        }

        @Override
        public void onError(Resource param, String errorMsg) {
            if (!isAdded()) {
                return;
            }
            loadingView.setVisibility(View.GONE);
            ToastUtils2.showToast(hostActivity, errorMsg);
        }

    };

    /**
     * Attached to the topic lists that setupPager and TopicPagerAdapter create. A group with
     * showTopicList 1 keeps its content visible despite the error; otherwise the content is hidden
     * and the error code decides whether to start the join flow.
     */
    public TopicRootListFragment.GroupErrorListener groupErrorListener = new TopicRootListFragment.GroupErrorListener() {

        @Override
        public void onGroupError(GroupErrorData msg) {
            if (group != null && group.getShowTopicList() == 1) {
                showContent(true);
            } else {
                showContent(false);
                if (msg != null) {
                    int errorCode = msg.getMsg().getErrorCode();
                    // -2 需要加入小组
                    if (errorCode == -2) {
                        handleNeedJoin(msg.getErrorMsg());
                    }
                }
            }
        }
    };

    /**
     * Stores the rights reported by a topic list and rebuilds the title buttons, which show or
     * hide the create button from them.
     */
    public TopicRootListFragment.UserAuthListener userAuthListener = new TopicRootListFragment.UserAuthListener() {

        @Override
        public void onUserAuthChanged(UserAuth auth) {
            if (!isAdded()) {
                return;
            }
            userAuth = auth;
            updateTitleButtons();
        }
    };

    /**
     * Registered with GroupSelectorLauncher in onAttach and cleared in onDestroy.
     */
    public GroupSelectorLauncher.GroupSelectListener topicListCallback = new GroupSelectorLauncher.GroupSelectListener() {
        @Override
        public void onGroupsSelected(List<Group> cachedGroups) {
            if (cachedGroups.isEmpty()) {
                return;
            }
            Group cacheGroup = cachedGroups.get(0);
            if (cacheGroup.getIsFolder() == 1) {
                cacheGroup.getId();
            }
        }

        @Override
        public void onTopicsSelected(List<Group> cachedGroups,
                                 List<Topic> cachedTopics,
                                 List<TopicFolder> cachedFolders,
                                 List<Group> cachedFiles) {
            if (cachedGroups == null || cachedGroups.size() <= 0) {
                return;
            }
            Group cacheGroup = cachedGroups.get(0);
            if (cacheGroup.getIsFolder() == 1) {
                cacheGroup.getId();
            }
        }

    };

    /**
     * Pull-to-refresh handler. Community tabs of type 1 or 2 only reload their web viewer and stop
     * the spinner at once. Non-extended groups reload the group with a visible spinner and rebuild
     * and renotify the pager. Extended groups reload quietly with the pager kept, and post a
     * TopicListQuery so the topic lists inside reload themselves.
     */
    public void refreshData() {
        if (currentCommunityType() == 1 || currentCommunityType() == 2) {
            reloadWebTab(currentCommunityType());
            refreshLayout.finishRefresh();
            return;
        }
        if (group != null && group.getExtendType() != 1) {
            hideLoading = false;
            needUpdateAdapter = true;
            loadGroup();

        } else {
            hideLoading = true;
            needUpdateAdapter = false;
            loadGroup();
            EventBus.getDefault().post(new TopicListQuery());
        }
    }

    /**
     * Rebuilds the tabs unless a quiet reload set hideLoading; called after every group load.
     */
    private void refreshTopicIfNeeded() {
        if (hideLoading) {
            return;
        }
        setupPager();
    }

    /**
     * Loads the group. Without a network it uses the cached JSON for the current account and
     * group, or shows a no-data toast, and stops the refresh animation in either case. With a
     * network it resets the reload view and requests the group by bbs id and group id; the answer
     * arrives in groupInfoObserver.
     */
    private void loadGroup() {
        if (!NetworkUtils.isNetworkAvailable(hostActivity)) {
            LogManager.getInstance().getLogger().i(TAG, "loadGroup.!NetworkAvailable.");
            // The cache key is the account puid, the group id and the fixed string "1".
            GroupInTopicCache cache = groupCache.findCache(AccountManager.getInstance().getAccount().getPuid(), group.getId(), "1");
            if (cache != null) {
                handleGroupInfo(cache.getCacheContent(), null, true);
            } else {
                ToastUtils2.showShortToast(getContext(), "暂无数据");
            }
            refreshLayout.finishRefresh();
            return;
        }
        if (hideLoading) {
            loadingView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(null);
        HashMap<String, Object> params = new HashMap<>();
        int sourceType = webSourceType;
        // Only source type 1 is sent; other values leave the parameter out.
        if (sourceType == 1) {
            params.put("sourceType", sourceType);
        }
        LogManager.getInstance().getLogger().i(TAG, "loadGroup.getGroupInfo.");
        groupModel.loadGroup(group.getBbsid(), group.getId(), 256, params).observe(this, groupInfoObserver);
    }

    /**
     * Target of the reload button shown by handleTabResource; it repeats the request for the
     * current group.
     */
    private void reloadTabResource() {
        loadTabResource(group);
    }

    /**
     * Parses the course group's class list and picks the selected class. A blank JSON string gives
     * an empty list and no selection. Each parsed item gets bName copied from its name and bId set
     * to its index.
     */
    private void parseCourseGroupInfo() {
        if (courseGroupInfo == null) {
            return;
        }
        LogManager.getInstance().getLogger().i(TAG, "pariseCourseGroupInfo..");
        String classInfos = courseGroupInfo.getClassInfos();
        if (StringUtil.isBlank(classInfos)) {
            classItems = new ArrayList<>();
            return;
        }
        Gson gson = GsonProvider.getGson();
        Type type = new TypeToken<List<CourseGroupClassItem>>() {}.getType();
        List list = (List) (!(gson instanceof Gson) ? gson.fromJson(classInfos, type)
                : NBSGsonInstrumentation.fromJson(gson, classInfos, type));
        if (list == null) {
            list = new ArrayList<>();
        }
        classItems = list;
        for (int i = 0; i < list.size(); i++) {
            CourseGroupClassItem item = (CourseGroupClassItem) list.get(i);
            if (item != null) {
                item.setbName(item.getName());
                item.setbId(i);
            }
        }
        // Position -1 selects a synthetic "all classes" item built from the course id and role. A
        // valid index selects that item; for example, position 2 with three items picks the third.
        // Any other position leaves selectedClassItem null.
        int position = courseGroupInfo.getPosition();
        if (position == -1) {
            selectedClassItem = ClassSelectDialog.createAllClassItem(courseGroupInfo.getCourseId(), courseGroupInfo.getRole());
        } else if (position >= 0 && position < list.size()) {
            selectedClassItem = (CourseGroupClassItem) list.get(position);
        }
    }

    /**
     * Picks the menu content, then shows it as a popup anchored to btnRight with 2 dp offsets.
     * Circle-labelled non-extended groups always use buildMenuItems. Otherwise community types 1,
     * 2, 3 and 6 use buildCommunityMenuItems, type 5 uses buildResourceMenuItems, and every other
     * type, including 0 for plain topic lists and 4, uses buildMenuItems.
     */
    private void showMenu() {
        List<String> menuItems;
        if (hasCircleLabels() && group != null && group.getExtendType() != 1) {
            menuItems = buildMenuItems();
        } else {
            menuItems = currentCommunityType() != 1 && currentCommunityType() != 2 && currentCommunityType() != 3
                    && currentCommunityType() != 6
                    ? currentCommunityType() == 5 ? buildResourceMenuItems() : buildMenuItems()
                    : buildCommunityMenuItems();
        }
        final PopupListMenu menuPopup = new PopupListMenu();
        menuPopup.setItems(getActivity(), menuItems);
        menuPopup.setBackground(hostActivity, R.drawable.bg_pw_menu4_news_2);
        menuPopup.showAt(btnRight, 8388693, DisplayUtils.dp2px(getContext(), 2.0F), -DisplayUtils.dp2px(getContext(), 2.0F));
        menuPopup.setOnItemClickListener(new PopupListMenu.OnPopupItemClickListener() {
            @Override
            public void onClickItem(String item) {
                // The popup is dismissed before the 100 ms fast-click check, so a rejected double
                // tap still closes it.
                menuPopup.dismiss();
                if (CommonUtils.isFastClick(100L)) {
                    return;
                }
                onMenuItemClick(item);
            }
        });
    }

    /**
     * Sends a broadcast with a fixed action string. It is called only after a successful join,
     * together with notifyMapViewer.
     */
    private void notifyGroupSupermarket() {
        Intent intent = new Intent();
        intent.setAction("com.elnoren.mobile.webapp.ui.WebAppGroupSupermaketFragment");
        hostActivity.sendBroadcast(intent);
    }

    /**
     * Sends a broadcast with a fixed action string after a successful join.
     */
    private void notifyMapViewer() {
        Intent intent = new Intent();
        intent.setAction("com.elnoren.mobile.webapp.ui.MapWebAppViewerActivity");
        hostActivity.sendBroadcast(intent);
    }

    private void setTitleDrawable(int rightDrawable) {
        Drawable drawable = getResources().getDrawable(rightDrawable);
        // 这一步必须要做,否则不会显示.
        if (drawable != null) {
            // Compound drawables set through setCompoundDrawables need explicit bounds; the
            // drawable's minimum size is used, with 20 px of padding to the title text.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvTitle.setCompoundDrawables(null, null, drawable, null);
            tvTitle.setCompoundDrawablePadding(20);
        }
    }

    /**
     * Rebuilds every tab from the current group. It remembers the selected page, clears the
     * adapter, and builds an arguments bundle with all original arguments plus the current group,
     * class, chapter discussion and load-state flag. Extended groups get one page per learning
     * community. Labelled groups get an "all" tab plus one per label. All others get a single
     * TopicRootListFragment with the auth and error listeners attached. Then it binds the adapter
     * and title strip, sets tab visibility and restores the page if it still exists.
     */
    public void setupPager() {
        if (pagerAdapter == null) {
            pagerAdapter = new TopicPagerAdapter(getChildFragmentManager());
        }
        int currentItem = viewPager.getCurrentItem();
        // Because getItemPosition returns POSITION_NONE, the notify inside clearAll drops every
        // existing page fragment before new ones are added.
        pagerAdapter.clearAll();

        viewPager.removeAllViews();
        Bundle bundle = new Bundle();

        bundle.putAll(getArguments());
        bundle.putParcelable("group", group);
        bundle.putParcelable("courseGroupClassInfo", selectedClassItem);
        bundle.putParcelable("chapterDiscuss", chapterDiscuss);
        bundle.putBoolean(TopicRootListFragment.KEY_LOAD_STATE, hideLoading);
        if (group != null) {
            if (group.getExtendType() == 1) {
                learningCommunities = group.getExtendItem();
                if (learningCommunities != null && !learningCommunities.isEmpty()) {
                    pagerAdapter.setArgs(bundle);
                    pagerAdapter.setCommunities(learningCommunities);
                }
            } else {
                if (group != null && group.getCircleLabel() != null) {
                    // The labels are copied because setTopicTags inserts the "all" tag at index 0
                    // of the list it receives; the group's own label list stays unchanged.
                    List<TopicTagsInfo> topicTagsInfoList = new ArrayList<>(group.getCircleLabel());
                    if (!topicTagsInfoList.isEmpty()) {
                        roundedView.setVisibility(View.GONE);
                        if (pagerAdapter != null) {
                            pagerAdapter.clearAll();
                        }
                        // Each tag page later copies this bundle again and adds its own tag, so
                        // pages never share one mutable bundle.
                        Bundle bundle2 = new Bundle(bundle);
                        pagerAdapter.setArgs(bundle2);
                        pagerAdapter.setTopicTags(topicTagsInfoList);
                    } else {
                        if (!isVagueStyle()) {
                            roundedView.setVisibility(View.VISIBLE);
                        }
                        TopicRootListFragment topicFragment = TopicRootListFragment.newInstance(bundle);
                        topicFragment.setUserAuthListener(userAuthListener);
                        topicFragment.setErrorListener(groupErrorListener);
                        pagerAdapter.addFragment(topicFragment);
                    }
                } else {
                    if (!isVagueStyle()) {
                        roundedView.setVisibility(View.VISIBLE);
                    }
                    TopicRootListFragment topicFragment = TopicRootListFragment.newInstance(bundle);
                    topicFragment.setUserAuthListener(userAuthListener);
                    topicFragment.setErrorListener(groupErrorListener);
                    pagerAdapter.addFragment(topicFragment);
                }
            }
        }
        isChatRoomShown();
        try {
            // Any exception while binding the adapter or navigator is printed instead of crashing,
            // and the visibility and page restore below still run.
            viewPager.setAdapter(pagerAdapter);
            // The title adapter is created only once per fragment. Switching between extended and
            // normal layouts keeps the first kind unless a type 3 tag event cleared it.
            if (group != null && group.getExtendType() == 1) {
                if (titleAdapter == null) {
                    titleAdapter = new BoldPagerTitleAdapter(getContext());
                }
            } else {
                if (titleAdapter == null) {
                    titleAdapter = new LinePagerTitleAdapter(getContext());
                }
            }

            commonNavigator.setAdapter(titleAdapter);
            commonNavigator.setAdjustMode(false);
            commonNavigator.setIndicatorOnTop(true);
            magicIndicator.setNavigator(commonNavigator);
            magicIndicator.onPageSelected(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        updateTabVisibility();
        // A remembered page beyond the new count falls back to 0. For example, being on page 3
        // when the new layout has 2 pages selects page 0. Page 0 needs no setCurrentItem call.
        if (currentItem >= pagerAdapter.getCount()) {
            currentItem = 0;
        }
        if (currentItem != 0) {
            viewPager.setCurrentItem(currentItem);
        }

        if (needUpdateAdapter) {
            notifyTabsChanged();
            needUpdateAdapter = false;
        }

    }

    /**
     * EventBus handler. The value 5 only reloads the type 1 community page; any other value is
     * stored on the group and the whole pager is rebuilt with it.
     */
    @Subscribe
    public void refreshGroupInfoChatRoom(ChatRoomEvent msg) {
        int showChatRoom = msg.showChatRoom;
        if (showChatRoom == 5) {
            reloadWebTab(1);
        } else {
            group.setShowChatRoom(showChatRoom);
            setupPager();
        }
    }

    /**
     * EventBus handler for tag changes. Type 1 reloads the group: non-extended groups with a
     * visible spinner and a renotified, rebuilt pager; extended groups quietly, with one
     * TopicListQuery posted after the load. Type 3 also reloads, but first drops the title adapter
     * so a new one is built. Other types and null events are ignored.
     */
    @Subscribe
    public void refreshTopicHomeTags(TopicTagsChangeEvent changeTab) {

        if (changeTab == null) {
            return;
        }
        int type = changeTab.type;
        if (type == 1) {
            if (group != null && group.getExtendType() != 1) {
                // 刷新topic
                hideLoading = false;
                needUpdateAdapter = true;
            } else {
                // 刷新topic
                needPostTopicRefresh = true;
                hideLoading = true;
                needUpdateAdapter = false;

            }
            loadGroup();

        } else if (type == 3) {
            titleAdapter = null;
            // 刷新话题后台配置的顶部标签
            loadGroup();
        }

    }

    /**
     * EventBus handler: status 1 shows the review entry only while the group has topics waiting
     * for review; any other status hides it. showCheckView applies the remaining rights check.
     */
    @Subscribe
    public void updateTopicCheckSubscribe(TopicCheckEvent msg) {
        int isUpdate = msg.status;
        if (isUpdate == 1) {
            if (group != null && group.getTopicNeedCheckCount() > 0) {
                showCheckView(true);
            } else {
                showCheckView(false);
            }
        } else {
            showCheckView(false);
        }
    }

    /**
     * Asks for confirmation before sending the group chat; OK runs loadGroupChat, and cancel only
     * closes the dialog.
     */
    private void showSendChatConfirmDialog() {
        CustomerDialog dialog = new CustomerDialog(hostActivity);
        dialog.setMessage("此群聊需要被邀请人同意才能加入,确定发送群聊？");
        dialog.setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadGroupChat();
                dialog.dismiss();
            }
        }).setNegativeButton(getString(R.string.comment_cancle), null).show();
    }

    /**
     * Applies a loaded group from either source. With useCache the first argument is the cached
     * group JSON; otherwise the network group is taken from the resource, recorded as recent and
     * saved as JSON to the cache for the next offline start. It keeps the previous lastUpdateTime
     * when positive, ensures a GroupAuth, rebuilds the tabs unless hideLoading is set, and then
     * decides whether content is shown.
     */
    private void handleGroupInfo(String title, Resource2<TData<Group>> resource, boolean useCache) {

        loadingView.setVisibility(View.GONE);
        long lastUpdateTime = group.getLastUpdateTime();
        if (useCache) {
            Gson gson = GsonProvider.getGson();
            String str = title;
            group = !(gson instanceof Gson) ? gson.fromJson(str, Group.class)
                    : NBSGsonInstrumentation.fromJson(gson, str, Group.class);
        } else {
            // A successful response without a group body leaves the current group and views
            // untouched.
            if (resource.data.getData() == null) {
                return;
            }
            group = resource.data.getData();
            if (group != null) {
                LogManager.getInstance().getLogger().i(TAG, "mGroupgetBbsid = " + group.getBbsid());
                List<LearningCommunity> extendItem = group.getExtendItem();
                boolean isCrate = false;
                if (extendItem != null) {
                    LogManager.getInstance().getLogger().i(TAG, "extendItem = " + extendItem.toString());
                    for (LearningCommunity l : extendItem) {
                        int type = l.getType();
                        LogManager.getInstance().getLogger().i(TAG, "l = " + l.toString());
                        if (type == 6) {
                            isCrate = true;
                            break;
                        }
                    }
                }
                RecentRecordManager.getInstance().saveGroupRecord(hostActivity, group);
                Gson gson = GsonProvider.getGson();
                Group group1 = group;
                String json = !(gson instanceof Gson) ? gson.toJson(group1) : NBSGsonInstrumentation.toJson(gson, group1);
                groupCache.saveCacheWithoutFolder(group.getId(), (group.getId()), 1, AccountManager.getInstance().getAccount().getPuid(), json);
            }
        }
        // The server copy does not overwrite a known update time; a positive time from the
        // previous group object is carried over.
        if (lastUpdateTime > 0) {
            group.setLastUpdateTime(lastUpdateTime);
        }
        if (group.getGroupAuth() == null) {
            group.setGroupAuth(new GroupAuth());
        }
        // Read before refreshTopicIfNeeded, since the visibility decision below uses these values.
        int isShow = group.getIsShow();
        int showTopicList = group.getShowTopicList();
        refreshTopicIfNeeded();
        TopicRootListFragment topicFragment = currentTopicFragment();
        // For extended groups the existing topic list receives the new group directly, and a
        // pending TopicListQuery is posted once.
        if (group != null && group.getExtendType() == 1 && topicFragment != null) {
            topicFragment.setGroup(group);
            if (needPostTopicRefresh) {
                EventBus.getDefault().post(new TopicListQuery());
            }
            needPostTopicRefresh = false;
        }
        hideLoading = false;
        // Content is shown when showTopicList is 1, when the user has joined, or when isShow is
        // not 0. For example, a visitor to a group with showTopicList 0 and isShow 0 sees only the
        // header prompt.
        if (showTopicList == 1) {
            showContent(true);
        } else if (isJoined(group)) {
            showContent(true);
        } else {
            if (isShow == 0) {
                showContent(false);
            } else {
                showContent(true);
            }
        }
        if (group != null) {
            // The review entry needs the review feature on and at least one waiting topic;
            // showCheckView then also requires member-management rights.
            if (group.getTopicNeedCheck() == 1 && group.getTopicNeedCheckCount() > 0) {
                showCheckView(true);
            } else {
                showCheckView(false);
            }
        }
    }

    /**
     * Called by the cover picker base with the cropped image; starts the upload of that image.
     */
    @Override
    public void onCoverCropped(Uri uri) {
        observeFileUpload(uri);
    }

    /**
     * Starts the upload screen with local files, cloud files or both; empty or null lists are left
     * out of the bundle, and the bbs id falls back to an empty string. Completion returns as
     * REQUEST_UPLOAD.
     */
    private void openUploadActivity(List<ImportFileInfo> files, List<DalneTiaFile1> dalneTiaFile1s) {
        Intent intent = new Intent(getContext(), TopicUploadActivity.class);
        Bundle bundle = new Bundle();
        if (files != null && !files.isEmpty()) {
            ArrayList<ImportFileInfo> infos = new ArrayList<>();
            infos.addAll(files);
            bundle.putSerializable("selectFile", infos);
        }
        if (dalneTiaFile1s != null && !dalneTiaFile1s.isEmpty()) {
            bundle.putSerializable("selectCloudDiskFile1", (Serializable) dalneTiaFile1s);
        }
        if (group != null) {
            bundle.putString("bbsid", TextUtils.isEmpty(group.getBbsid()) ? "" : group.getBbsid());
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_UPLOAD);
    }

    /**
     * Two-step cover upload. The URI is first resolved to a UriFile, which the view model uploads
     * with buildUploadParams; its result LiveData then feeds handleCoverUpdate. Both observers are
     * tied to this fragment's lifecycle.
     */
    private void observeFileUpload(Uri uri) {
        UriFile.factory().createLoader().loadUriFile(getContext(), uri).observe(this, new Observer<UriFile>() {
            @Override
            public void onChanged(@Nullable UriFile uriFile) {
                topicListViewModel.uploadFile(getContext(), uriFile, buildUploadParams());
            }
        });
        topicListViewModel.resultLiveData.observe(this, new Observer<Result>() {
            @Override
            public void onChanged(@Nullable Result result) {
                if (result != null) {
                    handleCoverUpdate(result);
                }
            }
        });
    }

    /**
     * Upload identity: uid when the account has one, puid otherwise. The group is addressed by
     * bbsid when present, or by circleId set to the group id.
     */
    private HashMap<String, String> buildUploadParams() {
        HashMap<String, String> params = new HashMap<>();
        if (StringUtil.isEmpty(AccountManager.getInstance().getAccount().getUid())) {
            params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        } else {
            params.put("uid", AccountManager.getInstance().getAccount().getUid());
        }
        if (group != null) {
            if (!TextUtils.isEmpty(group.getBbsid())) {
                params.put("bbsid", group.getBbsid());
            } else {
                params.put("circleId", group.getId());
            }
        }
        return params;
    }

    /**
     * Logs the management entry and opens the profile editor with request code 65026, whose result
     * may replace the group or close this screen.
     */
    private void openGroupProfileEditor() {
        Bundle bundle;
        GroupLogger.logGroupManage(2);
        Intent intent = new Intent(hostActivity, GroupProfileEditorActivity.class);
        bundle = new Bundle();
        bundle.putParcelable("group", group);
        intent.putExtras(bundle);
        startActivityForResult(intent, 65026);
    }

    /**
     * Opens the topic review list for the current group, guarded by a 150 ms fast-click check.
     */
    private void openTopicCheckList() {
        if (group == null) {
            return;
        }
        if (CommonUtils.isFastClick(150L)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        TopicCheckListActivity.launch(hostActivity, bundle);

    }

    private void openGroupMission() {
        Intent intent = new Intent(getActivity(), GroupMissionActivity.class);
        intent.putExtra("groupInfo", group);
        startActivity(intent);
    }

    /**
     * Opens the group's ranking page in a web viewer; a blank rank URL does nothing.
     */
    private void openRank() {
        String url = group.getRankUrl();
        if (!StringUtil.isBlank(url)) {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(url);
            params.setUseClientTool(0);
            Intent intent = new Intent(hostActivity, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            hostActivity.startActivity(intent);
        }
    }

    /**
     * Opens a search suited to the current tab. Resource tabs (type 5) search from the root
     * folder, the type 1 community uses its own search URL when it has one, and every other tab
     * opens the topic search with the selected class and the clazzData argument.
     */
    private void openSearch() {
        if (group != null) {
            int tmpMode = currentCommunityType();
            if (tmpMode == 5) {
                Intent intent2 = new Intent(hostActivity, TopicResouceSearchActivity.class);
                Bundle bundle23 = new Bundle();
                // 得到根目录
                Resource folder = GroupUtils.createRootFolderResource(hostActivity);
                bundle23.putParcelable("group", group);
                bundle23.putString("groupId", group.getId());
                bundle23.putString("bbsId", group.getBbsid());
                bundle23.putParcelable("folder", folder);
                bundle23.putInt("from", 0);
                bundle23.putInt("aboutResourceCount", 1);
                intent2.putExtra("args", bundle23);
                hostActivity.startActivity(intent2);
            } else if (tmpMode == 1) {
                LearningCommunity community = pagerAdapter.getCommunityByType(1);
                if (community != null && !TextUtils.isEmpty(community.getSearchUrl())) {
                    WebLinkRouter.getInstance().getLinkHandler()
                            .open(hostActivity, new WebLink().setTitle("").setToolbarType(0).setUrl(community.getSearchUrl()));
                }
            } else {
                ChatCourseInfo clazzData = getArguments().getParcelable("clazzData");
                GroupUtils.openTopicSearch(getActivity(), group, null, selectedClassItem, clazzData);
            }
        }
    }

    /**
     * Topic creation entry. On a type 1 community tab it shows the join flow or the add-video
     * sheet instead. For joined members it first checks the phone binding, which is required when
     * the app config's noPhone is 0, and then the user name; only when both pass does it open the
     * topic editor. Non-members go to the join flow.
     */
    private void onCreateTopicClick() {
        if (group == null) {
            return;
        }
        if (pagerAdapter != null && currentCommunityType() == 1) {
            if (group.getStatus_join() != 1) {
                joinGroup((String) null);
            } else {
                showAddVideoMenu();
            }
            return;
        }

        if (group.getStatus_join() == 1) {
            btnRight2.setEnabled(true);
            if (ServiceAppConfig.getCurConfig().getNoPhone() == 0
                    && TextUtils.isEmpty(AccountManager.getInstance().getAccount().getPhone())) {
                PhoneBindHelper.showBindDialog(getContext());
            } else {
                boolean pass = UsernameCompletionHelper.ensureUserNameCompleted(getContext(), false);
                if (pass) {

                    Intent intent = new Intent(getActivity(), CreateTopicActivityNew.class);
                    Bundle b = new Bundle();

                    if (createTopicLabel != null) {
                        b.putParcelable("createTopicLable", createTopicLabel);
                    }
                    b.putParcelable("groupInfo", group);
                    b.putParcelable("courseGroupClassInfo", selectedClassItem);
                    b.putParcelable("chapterDiscuss", chapterDiscuss);
                    intent.putExtra("args", b);
                    startActivityForResult(intent, 65298);
                }
            }

        } else {
            joinGroup((String) null);
        }

    }

    /**
     * Type of the learning community on the current page. It returns 0 when no adapter exists,
     * when the page is a tag page or when the index is out of range, so 0 stands for a plain topic
     * list.
     */
    private int currentCommunityType() {
        if (pagerAdapter != null) {
            Object o = pagerAdapter.getCommunityOrTag(viewPager.getCurrentItem());
            if (o == null) {
                return 0;
            } else if (o instanceof LearningCommunity) {
                LearningCommunity l = (LearningCommunity) o;
                return l.getType();
            } else {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Refreshes the title strip, the divider line and the pager after a rebuild requested through
     * needUpdateAdapter.
     */
    private void notifyTabsChanged() {
        if (commonNavigator != null) {
            commonNavigator.notifyDataSetChanged();
        }
        updateLineVisibility();
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Destroys any earlier loader with this id first, so initLoader starts a new request instead
     * of redelivering the last result. The response goes to handleChatResult.
     */
    private void loadGroupChat() {
        getLoaderManager().destroyLoader(LOAD_CHAT_STATUS);
        Bundle bundle = new Bundle();
        String url = ApiUrls.groupChatUrl(AccountManager.getInstance().getAccount().getPuid(), group.getId());
        bundle.putString("apiUrl", url);
        getLoaderManager().initLoader(LOAD_CHAT_STATUS, bundle, new ResultLoaderCallbacks());
    }

    /**
     * With access it binds the header and shows the pager and search bar, without re-syncing the
     * app bar; without access it hides the pager and tab strip.
     */
    private void showContent(boolean haveAuthority) {
        updateHeader(haveAuthority);
        if (haveAuthority) {
            viewPager.setVisibility(View.VISIBLE);
            updateSearchBar(0);
        } else {
            viewPager.setVisibility(View.GONE);
            magicIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the header, and only when the group has recommendations or folder rights adjusts the
     * tab strip: hidden for single-community extended groups and for unlabelled groups, shown for
     * labelled ones. Hiding the content hides the search bar and divider.
     */
    private void updateHeader(boolean show) {
        if (show) {
            bindGroupHeader();
            if (hasRecommendOrFolderAuth()) {
                if (group != null && group.getExtendType() == 1) {
                    if (learningCommunities != null && !learningCommunities.isEmpty() && learningCommunities.size() == 1) {
                        magicIndicator.setVisibility(View.GONE);
                        tabDivider.setVisibility(View.GONE);
                    }
                } else if (hasCircleLabels()) {
                    magicIndicator.setVisibility(View.VISIBLE);
                    tabDivider.setVisibility(View.VISIBLE);
                } else if (group != null && group.getExtendType() != 1) {
                    magicIndicator.setVisibility(View.GONE);
                    tabDivider.setVisibility(View.GONE);
                }
            }
        } else {
            searchBar.setVisibility(View.GONE);
            tabDivider.setVisibility(View.GONE);
        }
    }

    /**
     * The review entry appears only for non-extended groups and only for users who may add
     * members; every other case hides it.
     */
    private void showCheckView(boolean show) {
        if (show) {
            if (group != null) {
                if (group.getExtendType() != 1) {
                    if (canAddMember(group)) {
                        checkView.setVisibility(View.VISIBLE);
                    } else {
                        checkView.setVisibility(View.GONE);
                    }
                } else {
                    checkView.setVisibility(View.GONE);
                }
            }
        } else {
            checkView.setVisibility(View.GONE);
        }
    }

    /**
     * Counts below 100000 show the group's member count followed by the person suffix; from 100000
     * on a fixed label is shown. For example, 123456 members show "10万+人".
     */
    private String formatMemberCount(int count) {
        return count < 100000 ? group.getMem_count() + "人" : "10万+人";
    }

    /**
     * Maps a page index to its circle label, skipping the "all" page at 0. For example, index 3
     * returns label 2, while index 0 or an index past the labels returns null.
     */
    private TopicTagsInfo getTopicTag(int index) {
        // 第一页为“全部”
        int tagIndex = index - 1;
        if (hasCircleLabels()) {
            List<TopicTagsInfo> circleLabel = group.getCircleLabel();
            if (tagIndex >= 0 && tagIndex < circleLabel.size()) {
                return circleLabel.get(tagIndex);
            }
        }
        return null;
    }

    /**
     * Finds the page of the given community type and reloads its web view; pages that are not web
     * viewers, or have no viewer yet, are left alone.
     */
    private void reloadWebTab(int type) {
        Fragment fragment = pagerAdapter.findFragmentByType(type);
        if (fragment != null && fragment instanceof WebAppViewerFragment) {
            WebAppViewerFragment webFragment = (WebAppViewerFragment) fragment;
            if (webFragment.getWebViewer() != null) {
                webFragment.getWebViewer().reload();
            }
        }
    }

    private void openGroupManage() {
        openGroupProfileEditor();
    }

    private void onToolbarClick() {
        if (viewPager != null && pagerAdapter != null) {
            scrollCurrentToTop();
        }
    }

    /**
     * Scrolls the current page to the top when it is a topic or resource list; other page types
     * ignore the toolbar tap.
     */
    private void scrollCurrentToTop() {
        Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
        if (fragment == null) {
            return;
        }
        if (fragment instanceof TopicRootListFragment) {
            TopicRootListFragment f = (TopicRootListFragment) fragment;
            f.scrollToTop();
        } else if (fragment instanceof ResourceListFragment) {
            ResourceListFragment f = (ResourceListFragment) fragment;
            f.scrollToTop();
        }
    }

    /**
     * Builds the sign-in URL from the group id, the account's puid and uid and a fixed number, and
     * opens it in the common web viewer with the client toolbar.
     */
    private void openSignIn() {
        WebViewerParams params = new WebViewerParams();
        String url = String.format(
                app.mooc.course.net.api.ApiUrls.newSignUrl(),
                group.getId(),
                AccountManager.getInstance().getAccount().getPuid(),
                AccountManager.getInstance().getAccount().getUid(),
                17);

        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openTopicSetting() {
        Intent intent2 = new Intent(hostActivity, GroupTopicSettingActivity.class);
        intent2.putExtra("group", group);
        startActivity(intent2);
    }

    /**
     * Extended groups show the tab strip unless they have exactly one community. Other groups show
     * it only when they have circle labels.
     */
    private void updateTabVisibility() {
        if (group != null && group.getExtendType() == 1) {
            if (learningCommunities != null && !learningCommunities.isEmpty() && learningCommunities.size() == 1) {
                magicIndicator.setVisibility(View.GONE);
                tabDivider.setVisibility(View.GONE);
            } else {
                magicIndicator.setVisibility(View.VISIBLE);
                tabDivider.setVisibility(View.VISIBLE);
            }
        } else {
            if (hasCircleLabels()) {
                magicIndicator.setVisibility(View.VISIBLE);
                tabDivider.setVisibility(View.VISIBLE);
            } else {
                magicIndicator.setVisibility(View.GONE);
                tabDivider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sort chooser whose checked row comes from replyOrder. Each row stores its own position in
     * replyOrder but posts a different order code: row 0 posts 0, row 1 posts 3, row 2 posts 2 and
     * row 3 posts 1. For example, picking the posting-time row stores 1 and posts
     * TopicListQuery.ofOrders(3).
     */
    private void showSortPopup() {
        app.ui.common.ActionSheet orderPopup = new app.ui.common.ActionSheet();
        orderPopup.setMode(app.ui.common.ActionSheet.MODE_CHECK);
        orderPopup.setCheckedPosition(replyOrder.getOrders());
        orderPopup.addItem(new app.ui.common.ActionSheet.ActionItem() {
            @Override
            public int getTitleRes() {
                return R.string.topic_list_order_default;
            }

            @Override
            public void onItemClick(int t, int position) {
                GroupLogger.logGroupTopicSort(1);
                replyOrder.setOrders(0);
                EventBus.getDefault().post(TopicListQuery.ofOrders(0));
            }
        }).setPosition(0).setTextColor(getResources().getColor(R.color.color_333333)).setCheckedTextColor(getResources().getColor(R.color.elnoren_blue));

        orderPopup.addItem(new app.ui.common.ActionSheet.ActionItem() {
            @Override
            public int getTitleRes() {
                return R.string.topic_list_order_posting_time;
            }

            @Override
            public void onItemClick(int t, int position) {
                GroupLogger.logGroupTopicSort(2);
                replyOrder.setOrders(1);
                EventBus.getDefault().post(TopicListQuery.ofOrders(3));
            }
        }).setPosition(1).setTextColor(getResources().getColor(R.color.color_333333)).setCheckedTextColor(getResources().getColor(R.color.elnoren_blue));

        orderPopup.addItem(new app.ui.common.ActionSheet.ActionItem() {
            @Override
            public int getTitleRes() {
                return R.string.topic_list_order_parise;
            }

            @Override
            public void onItemClick(int p, int position) {
                GroupLogger.logGroupTopicSort(3);
                replyOrder.setOrders(2);
                EventBus.getDefault().post(TopicListQuery.ofOrders(2));
            }
        }).setPosition(2).setTextColor(getResources().getColor(R.color.color_333333)).setCheckedTextColor(getResources().getColor(R.color.elnoren_blue));

        orderPopup.addItem(new app.ui.common.ActionSheet.ActionItem() {
            @Override
            public int getTitleRes() {
                return R.string.topic_list_order_reply_count;
            }

            @Override
            public void onItemClick(int t, int position) {
                GroupLogger.logGroupTopicSort(4);
                replyOrder.setOrders(3);
                EventBus.getDefault().post(TopicListQuery.ofOrders(1));

            }
        }).setPosition(3).setTextColor(getResources().getColor(R.color.color_333333)).setCheckedTextColor(getResources().getColor(R.color.elnoren_blue));

        orderPopup.show(hostActivity, refreshLayout);
    }


    /**
     * Opens the class chooser for course groups whose role is not 0. The title arrow flips up
     * while the dialog is open, and classDialogDismissListener flips it back. The dialog may start
     * an activity with REQUEST_CLASS_SELECT, whose result onActivityResult passes back to it.
     */
    private void showClassDialog() {
        if (courseGroupInfo == null) {
            return;
        }
        if (courseGroupInfo.getRole() == 0) {
            return;
        }
        setTitleDrawable(R.drawable.blue_ic_up);
        classDialog = new ClassSelectDialog<CourseGroupClassItem>(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        classDialog.setOnItemSelectedListener(classSelectListener);
        classDialog.setCanceledOnTouchOutside(false);
        classDialog.setOnDismissListener(classDialogDismissListener);
        classDialog.setItems(classItems);
        classDialog.setSelectedItem(selectedClassItem);
        classDialog.setRequestCode(REQUEST_CLASS_SELECT);
        classDialog.show();
    }

    /**
     * Shows or hides the floating write button; the blur style never touches it. MODE_ONE uses the
     * write icon and stays hidden on the essence tag even when asked to show, while MODE_TWO uses
     * the add-video icon.
     */
    private void updateFloatingButton(int styleIndex, boolean showViews) {
        if (isVagueStyle()) {
            LogManager.getInstance().getLogger().i(TAG, "setfloatingWindow isClassVagueStyle");
            return;
        }
        LogManager.getInstance().getLogger().i(TAG, "setfloatingWindow type = " + styleIndex + " ;isShow = " + showViews + " ;isEssence = " + isEssence);

        if (styleIndex == MODE_ONE) {
            ivWriteTopic.setImageResource(R.drawable.ic_write_topic_58dp);
            if (showViews) {
                if (isEssence) {
                    ivWriteTopic.setVisibility(View.GONE);
                } else {
                    ivWriteTopic.setVisibility(View.VISIBLE);
                }
            } else {
                ivWriteTopic.setVisibility(View.GONE);
            }
        } else if (styleIndex == MODE_TWO) {
            ivWriteTopic.setImageResource(R.drawable.iocn_meun_addvideo);
            if (showViews) {
                ivWriteTopic.setVisibility(View.VISIBLE);
            } else {
                ivWriteTopic.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Waits for the next layout to know the title's line count: two or more lines use 14 sp, one
     * line uses 18 sp. The listener removes itself, so each call resizes once.
     */
    private void adjustTitleTextSize() {
        tvTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (tvTitle.getLineCount() >= 2) {
                    tvTitle.setTextSize(14.0F);
                } else {
                    tvTitle.setTextSize(18.0F);
                }
                tvTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Title choice: the group name without course data; for role 0 the course name when present;
     * for other roles the selected class name when classes exist; the group name otherwise.
     */
    private void updateTitle() {
        if (courseGroupInfo == null) {
            tvTitle.setText(group.getName());
        } else if (courseGroupInfo.getRole() == 0) {
            tvTitle.setText(courseGroupInfo.getSimpleCourseInfo() != null
                    ? courseGroupInfo.getSimpleCourseInfo().name : group.getName());
        } else if (selectedClassItem != null && classItems.size() >= 1) {
            tvTitle.setText(selectedClassItem.getName());
        } else {
            tvTitle.setText(group.getName());
        }
        adjustTitleTextSize();
    }

    /**
     * Fills the header from the group: title buttons, title, avatar resized to 120, name, topic
     * and member counts, and introduction, which is hidden when empty. It then draws the cover and
     * starts the header resource load, whose events go to headerLoadListener.
     */
    private void bindGroupHeader() {
        updateTitleButtons();
        updateTitle();
        if (group.getLogo_img() != null) {
            CommonUtils2.loadImageWithPlaceholder(hostActivity, ImageUrlUtils.resize(group.getLogo_img().getImgUrl(), 120), ivAvatar,
                    R.drawable.icon_user_head_portrait);
        }
        tvName.setText(group.getName());
        tvMemberCount.setText(group.getTopic_Count() + "话题  |  " + formatMemberCount(group.getMem_count()));
        if (!TextUtils.isEmpty(group.getIntroduce())) {
            tvIntro.setVisibility(View.VISIBLE);
            tvIntro.setText(group.getIntroduce());
        } else {
            tvIntro.setVisibility(View.GONE);
        }
        showCover();
        new ResourceHeaderLoader(group, AccountManager.getInstance().getAccount(), hostActivity).load(headerLoadListener);
    }

    /**
     * Draws the cover from the first introduction image; with no images the cover view is left
     * unchanged. When that image is also the group logo, it is loaded as a bitmap at one third of
     * the screen width in height and blurred as the header background; for example, a 1080 px wide
     * screen gives a 360 px cover. Any other image loads plainly. The cover becomes clickable for
     * editing only when GroupAuth allows changing it.
     */
    private void showCover() {
        List<String> introduceImgList = group.getIntroduceImgList();
        if (introduceImgList != null && !introduceImgList.isEmpty()) {
            int coverHeight = DisplayUtils.getScreenWidth(getActivity()) * 25 / 75;
            final String coverUrl = introduceImgList.get(0);
            if (group.getLogo_img() != null && TextUtils.equals(group.getLogo_img().getImgUrl(), coverUrl)) {
                ViewGroup.LayoutParams layoutParams = ivCover.getLayoutParams();
                layoutParams.height = coverHeight;
                ivCover.setLayoutParams(layoutParams);
                String url = newAvatarUrl(coverUrl, 1080, 1080);
                Glide.with(this).asBitmap().load(url).into(new BitmapImageViewTarget(ivCover) {
                    @Override
                    public void setResource(Bitmap bitmap) {
                        super.setResource(bitmap);
                        if (bitmap != null) {
                            setHeaderBackground(bitmap);
                        }
                    }
                });
            } else {
                CommonUtils2.loadImage(getActivity(), coverUrl, ivCover);
            }
            GroupAuth groupAuth = group.getGroupAuth();
            if (groupAuth != null && groupAuth.getModifyShowPic() == 1) {
                setCoverEditable(1);
                ivCover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        changeCover(coverUrl);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
            ivCover.setVisibility(View.VISIBLE);
        }
        saveAppBarOffset();
    }

    /**
     * Saves the app bar behavior's current offset; a layout without a behavior leaves the old
     * value.
     */
    private void saveAppBarOffset() {
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams())
                .getBehavior();
        if (behavior != null) {
            appBarOffset = behavior.getTopAndBottomOffset();
        }
    }

    /**
     * Extended groups show the search bar only on a type 1 community with a search URL, and on
     * type 4 and 5 tabs. Non-extended groups always show it. Only MODE_ONE also re-syncs the app
     * bar's expanded state.
     */
    private void updateSearchBar(final int updateMode) {
        if (group != null && group.getExtendType() == 1) {
            LearningCommunity community = pagerAdapter.getCommunityByType(1);
            if ((currentCommunityType() == 1 && community != null && !TextUtils.isEmpty(community.getSearchUrl()))
                    || currentCommunityType() == 4 || currentCommunityType() == 5) {
                searchBar.setVisibility(View.VISIBLE);
                if (updateMode == MODE_ONE) {
                    syncAppBarExpanded();
                }
            } else {
                searchBar.setVisibility(View.GONE);
                if (updateMode == MODE_ONE) {
                    syncAppBarExpanded();
                }
            }
        } else {
            searchBar.setVisibility(View.VISIBLE);
            if (updateMode == MODE_ONE) {
                syncAppBarExpanded();
            }
        }
    }

    /**
     * A fully collapsed app bar stays collapsed. Expanded or half-scrolled states expand fully, so
     * a half-scrolled header snaps open after a tab change.
     */
    private void syncAppBarExpanded() {
        if (styleNewAppBarState == STYLE_NEW_APPBAR_STATE_1) {
            appBarLayout.setExpanded(false);
        } else {
            appBarLayout.setExpanded(true);
        }
    }

    /**
     * Opens the chat screen with the given chat id under the key imGroupName.
     */
    private void openChat(String groupChatId) {
        Intent intent = new Intent(hostActivity, ChattingActivity.class);
        Bundle bundle = new Bundle();
        bundle.getParcelable("group");
        bundle.putString("imGroupName", groupChatId);
        intent.putExtras(bundle);
        hostActivity.startActivity(intent);
    }

    /**
     * Starts the join flow only for groups the user has not joined. While the request runs, the
     * join button is disabled and the spinner shown; both are restored when it finishes. On
     * success the join is mirrored locally instead of reloading the group: status, member count,
     * buttons, topic list, join time, the group list and the two broadcasts. Finally the tabs and
     * content are shown.
     */
    private void joinGroup(String message) {
        if (group.getStatus_join() != 1) {
            GroupJoinHelper joinHelper = GroupJoinHelper.create(hostActivity, group, getLoaderManager(), REQUEST_JOIN);
            joinHelper.setCallback(new GroupJoinHelper.GroupJoinCallback() {
                @Override
                public void onTextAction(String errorMsg) {
                    String tip = StringUtil.isEmpty(errorMsg) ? "加入小组失败" : errorMsg;
                    ToastUtils2.showShortToast(hostActivity, tip);
                }

                @Override
                public void onFinish() {
                    if (!isAdded()) {
                        return;
                    }
                    btnRight2.setEnabled(true);
                    loadingView.setVisibility(View.GONE);
                }

                @Override
                public void onStart() {
                    btnRight2.setEnabled(false);
                    loadingView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess() {
                    if (!isAdded()) {
                        return;
                    }
                    group.setStatus_join(1);
                    // The member count is raised by one locally, so the header shows the new count
                    // without another request.
                    group.setMem_count(group.getMem_count() + 1);
                    updateTitleButtons();
                    TopicRootListFragment topicFragment = currentTopicFragment();
                    if (topicFragment != null && topicFragment.isAdded()) {
                        topicFragment.loadTopics();
                    }
                    if (!TextUtils.isEmpty(validateMsgId)) {
                        EventBus.getDefault().post(new GroupJoinedEvent(validateMsgId, 1));
                    }
                    long currentTimeMillis = System.currentTimeMillis();
                    GroupManager.getInstance(hostActivity).updateJoinTime(hostActivity, group.getId(), currentTimeMillis);
                    ToastUtils2.showShortToast(hostActivity, "欢迎加入" + group.getName() + "小组，快去留下你的足迹吧");
                    GroupManager.getInstance(hostActivity).loadGroups(hostActivity, GroupManager.LoadMode.REFRESH);
                    notifyGroupSupermarket();
                    notifyMapViewer();
                    updateTabVisibility();
                    showContent(true);
                }

                @Override
                public void onDataLoaded(TData<String> data) {
                }
            });
            joinHelper.start(parentView, new ChooserAction.ChooserListener() {
                @Override
                public void onGroupAction(Group applyGroup, String msg) {
                    applyGroup.setCheck(0);
                    String tip = StringUtil.isEmpty(msg) ? "您的申请已发送成功" : msg;
                    ToastUtils2.show(getContext(), tip);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                        }
                    }, 3000L);
                }

                @Override
                public void onMessage(String msg) {
                    String tip = StringUtil.isEmpty(msg) ? "请求发送失败" : msg;
                    ToastUtils2.showShortToast(hostActivity, tip);
                }

                // An empty answer from the chooser closes the screen right away.
                @Override
                public void onEmpty() {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }

                @Override
                public void onDataLoaded(TData<String> data) {
                }

                @Override
                public void onRequestStart() {
                }
            });
        }
    }

    /**
     * Non-cancelable prompt with the server's message: join starts the join flow, cancel leaves
     * the screen.
     */
    private void showJoinDialog(String message) {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.schedule_join), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                joinGroup((String) null);
                dialog.dismiss();
            }
        }).setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        }).show();
    }

    /**
     * Groups that review join requests go straight to the join flow; open groups first show the
     * confirmation dialog with the server message.
     */
    private void handleNeedJoin(String message) {
        if (isJoinNeedCheck(group)) {
            joinGroup(getString(R.string.join_group_dialog_title_message));
        } else {
            showJoinDialog(message);
        }
    }

    /**
     * Stores the picked class, updates the title, closes the dialog and passes the class to the
     * current topic list so it reloads for that class.
     */
    public ClassSelectDialog.OnItemSelectedListener<CourseGroupClassItem> classSelectListener = new ClassSelectDialog.OnItemSelectedListener<CourseGroupClassItem>() {
        @Override
        public void onItemSelected(CourseGroupClassItem classItem) {
            selectedClassItem = classItem;
            updateTitle();
            if (classDialog != null) {
                classDialog.dismiss();
            }
            TopicRootListFragment fragment = currentTopicFragment();
            if (fragment != null) {
                fragment.setCourseGroupClass(classItem);
            }
        }
    };

    /**
     * Current page as a topic list, or null for web and resource pages. It needs pagerAdapter to
     * exist.
     */
    private TopicRootListFragment currentTopicFragment() {
        Fragment currentPagerFragment = pagerAdapter.getItem(viewPager.getCurrentItem());
        if (currentPagerFragment != null && currentPagerFragment instanceof TopicRootListFragment) {
            TopicRootListFragment topicFragment = (TopicRootListFragment) currentPagerFragment;
            return topicFragment;
        } else {
            return null;
        }
    }

    /**
     * True only when the group has a non-empty circle label list; this decides between the tag-tab
     * layout and the single-list layout.
     */
    private boolean hasCircleLabels() {
        boolean hasLabels = false;
        if (group != null) {
            List<TopicTagsInfo> topicTags = group.getCircleLabel();
            if (topicTags != null && !topicTags.isEmpty()) {
                hasLabels = true;
            }
        }
        return hasLabels;
    }

    public DialogInterface.OnDismissListener classDialogDismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            setTitleDrawable(R.drawable.blue_ic_down);
        }
    };

    /**
     * Replaces the group, then requests its resource tab through a fresh loader; destroying the
     * old loader first makes initLoader send a new request. The answer goes to handleTabResource.
     */
    public void loadTabResource(Group group2) {
        group = group2;
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", ApiUrls.getGroupResourceUrlWithFlag(1, group.getId(), -1L, 0));
        getLoaderManager().destroyLoader(LOAD_TAB_RESOURCE);
        loadingView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        getLoaderManager().initLoader(LOAD_TAB_RESOURCE, bundle, new ResultLoaderCallbacks());
    }

    /**
     * Hands the group to the forward flow as source type 7.
     */
    private void forwardGroup() {
        SourceData data = new SourceData();
        data.setSourceType(7);
        data.setGroup(group);
        AttachmentConverter.forward(getActivity(), data);
    }

    /**
     * Opens the topic folder creator for this group and class; a successful result reloads the
     * current topic tab unless the folder type is 2.
     */
    private void createFolder() {
        Intent intent = new Intent(hostActivity, TopicCreateFolderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCreate", true);
        bundle.putInt("from", 61217);
        bundle.putParcelable("courseGroupClassInfo", selectedClassItem);
        bundle.putParcelable("groupInfo", group);
        bundle.putBoolean("isResFolder", false);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CREATE_FOLDER);
    }

    /**
     * Runs the action for a clicked menu label, comparing the text with each label in turn. Create
     * folder on a resource tab asks the resource fragment for its own folder dialog. Labels that
     * match none of the fixed entries are treated as community menu entries of the current type 1,
     * 2 or 3 tab.
     */
    private void onMenuItemClick(String position) {
        if (StringUtil.isEqual(position, createFolderMenu)) {
            if (currentCommunityType() == 5) {
                // 获取资料tab
                Fragment f = pagerAdapter.findFragmentByType(5);
                if (f != null && f instanceof GroupResourceFragment) {
                    // 创建文件夹
                    ((GroupResourceFragment) f).openFolderCreator();
                }
            } else {
                createFolder();
            }
        } else if (StringUtil.isEqual(position, oneKeyChatMenu)) {
            createGroupChat();
        } else if (StringUtil.isEqual(position, sendNoticeMenu)) {
            sendNotice();
        } else if (StringUtil.isEqual(position, groupManageMenu)) {
            GroupLogger.logGroupManage(0);
            openGroupManage();
        } else if (StringUtil.isEqual(position, resourceManageMenu)) {
            GroupUtils.openResourceFromTopic(getActivity(), group.getId(), group.getBbsid(), 0, 64172);
        } else if (StringUtil.isEqual(position, forwardMenu)) {
            forwardGroup();
        } else if (StringUtil.isEqual(position, activityManageMenu)) {
            openGroupMission();
        } else if (StringUtil.isEqual(position, groupDetailMenu)) {
            GroupLogger.logGroupOpen(1);
            openGroupManage();
        } else if (StringUtil.isEqual(position, groupChatMenu)) {
            openChat(group.getGroupChatId());
        } else if (StringUtil.isEqual(position, signInMenu)) {
            openSignIn();
        } else if (StringUtil.isEqual(position, createChatMenu)) {
            loadGroupChat();
        } else if (StringUtil.isEqual(position, groupStatMenu) || StringUtil.isEqual(position, statMenu)) {
            openRank();

        } else if (StringUtil.isEqual(position, topicManageMenu)) {
            openTopicSetting();

        } else if (StringUtil.isEqual(position, batchEditMenu)) {
            openBatchEdit(0);
        } else if (StringUtil.isEqual(position, batchEditListMenu)) {
            // On an extended group's resource page the list-edit entry opens the resource copy
            // flow; every other page opens batch edit in list mode.
            if (group != null && group.getExtendType() == 1) {
                Fragment fagment = pagerAdapter.getItem(viewPager.getCurrentItem());
                if (fagment != null && fagment instanceof GroupResourceFragment) {
                    GroupResourceFragment resourceFragment = (GroupResourceFragment) fagment;
                    resourceFragment.openCopyDestination();
                } else {
                    openBatchEdit(1);
                }
            } else {
                openBatchEdit(1);
            }
        } else if (StringUtil.isEqual(position, topicSortMenu)) {
            GroupLogger.logGroupTopicSort(0);
            showSortPopup();

        } else if (StringUtil.isEqual(position, getString(R.string.menu_group_add_resource))) {
            Fragment f = pagerAdapter.findFragmentByType(5);
            if (f != null && f instanceof GroupResourceFragment) {
                // 添加资源
                ((GroupResourceFragment) f).showAddMenu();
            }
        } else if (StringUtil.isEqual(position, getString(R.string.topic_delete_reason))) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("group", group);
            bundle.putParcelable("courseGroupClassInfo", selectedClassItem);
            bundle.putString("topTitleText", getString(R.string.topic_delete_reason));
            bundle.putInt("recycleType", 2);
            bundle.putBoolean("choiceModel", false);
            TopicRecycleBinTabActivity.launch(hostActivity, bundle);
        } else if (StringUtil.isEqual(position, getString(R.string.personcenter_myTopic))) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("group", group);
            bundle.putBoolean("choiceModel", false);
            UsersTopicTabActivity.start(hostActivity, bundle);
        } else if (currentCommunityType() == 1) {
            openMenuWebLink(position, 1);
        } else if (currentCommunityType() == 2) {
            openMenuWebLink(position, 2);
        } else if (currentCommunityType() == 3) {
            openMenuWebLink(position, 3);
        }
    }

    /**
     * Opens, through the web link router, every menu entry of the given community whose type is 1,
     * 2 or 3 and whose name equals the clicked label. Entries of other types are skipped even when
     * the name matches.
     */
    private void openMenuWebLink(String menuName, int communityType) {
        LearningCommunity community = pagerAdapter.getCommunityByType(communityType);
        if (community == null) {
            return;
        }
        List<LearningCommMenu> menu = community.getMenu();
        if (menu != null && !menu.isEmpty()) {
            for (LearningCommMenu item : menu) {
                int type = item.getType();
                int toolbarType = item.getToolbarType();
                String name = item.getName();
                String url = item.getUrl();
                if (type != 1 && type != 2 && type != 3 || !StringUtil.isEqual(menuName, name)) {
                    continue;
                }
                WebLink link = new WebLink();
                link.setTitle(name);
                link.setUrl(url);
                link.setToolbarType(toolbarType);
                WebLinkRouter.getInstance().getLinkHandler().open(hostActivity, link);
            }
        }
    }

    /**
     * Builds the menu for topic tabs. Non-department groups get management or details depending on
     * member rights. Resource entries are added on a type 5 tab without labels, or before any
     * pager exists, and only with the add-data right. Folder creation is for department groups
     * with folder rights or a non-zero course role. Further entries: batch edit, statistics for
     * department groups, sort and list edit for the "all" tab or unlabelled groups, "my topics"
     * for non-managers, and the delete reason for department groups with a role 0 course.
     */
    private List<String> buildMenuItems() {
        List<String> menuItems = new ArrayList<>();
        GroupAuth groupAuth = group.getGroupAuth();
        if (!isDeptGroup()) {
            if (groupAuth.getAddMem() == 1) {
                menuItems.add(groupManageMenu);
            } else {
                menuItems.add(groupDetailMenu);
            }
        }
        if (pagerAdapter != null) {
            if (!hasCircleLabels() && currentCommunityType() == 5 && groupAuth.getAddData() == 1) {
                addResourceMenuItems(menuItems);
            }
        } else if (groupAuth.getAddData() == 1) {
            addResourceMenuItems(menuItems);
        }
        if (groupAuth.getAddTopicFolder() == 1 || (courseGroupInfo != null && courseGroupInfo.getRole() != 0)) {
            if (isDeptGroup()) {
                menuItems.add(createFolderMenu);
            }
        }
        if (groupAuth.getBatchOperation() == 1) {
            menuItems.add(batchEditMenu);
        }
        groupAuth.getShowActivityManage();
        if (groupAuth.getShowRank2() == 1 && isDeptGroup()) {
            menuItems.add(statMenu);
        }
        // On labelled groups the sort entry appears only on the "all" tab, whose uuid is "-1".
        // Unlabelled groups always get it, and type 4 community tabs get it as a third case.
        if (hasCircleLabels() && StringUtil.isEqual(pagerAdapter.getTopicUuid(viewPager.getCurrentItem()), "-1")) {
            menuItems.add(topicSortMenu);
        } else if (!hasCircleLabels()) {
            menuItems.add(topicSortMenu);
        } else if (currentCommunityType() == 4) {
            menuItems.add(topicSortMenu);
        }
        if (!isDeptGroup() && groupAuth.getBatchOperation() == 1
                && (StringUtil.isEqual(pagerAdapter.getTopicUuid(viewPager.getCurrentItem()), "-1") || !hasCircleLabels())) {
            menuItems.add(batchEditListMenu);
        } else if (!isDeptGroup() && groupAuth.getBatchOperation() == 1 && currentCommunityType() == 4) {
            menuItems.add(batchEditListMenu);
        }
        // "My topics" is for members of non-department groups who can neither add members nor
        // rename the group.
        if (!isDeptGroup() && !canAddMember(group)
                && (group.getGroupAuth() == null || group.getGroupAuth().getModifyName() != 1)) {
            menuItems.add(getResources().getString(R.string.personcenter_myTopic));
        }
        if (group.getGroupAuth().getShowDelReason() == 1) {
            if (!isDeptGroup()) {
                groupAuth.getAddMem();
            } else if (courseGroupInfo != null && courseGroupInfo.getRole() == 0) {
                menuItems.add(getString(R.string.topic_delete_reason));
            }
        }
        if (groupAuth != null) {
            groupAuth.getShowActivityManage();
        }
        groupAuth.getShowForward();
        return menuItems;
    }

    /**
     * Menu for a resource tab: management or details depending on member rights, plus the resource
     * entries when the user may add folders.
     */
    private List<String> buildResourceMenuItems() {
        List<String> menuItems = new ArrayList<>();
        GroupAuth groupAuth = group.getGroupAuth();
        if (groupAuth.getAddMem() == 1) {
            menuItems.add(groupManageMenu);
        } else {
            menuItems.add(groupDetailMenu);
        }
        if (canAddDataFolder(group)) {
            addResourceMenuItems(menuItems);
        }
        groupAuth.getShowForward();
        return menuItems;
    }

    /**
     * Menu for community tabs: management or details, plus the names of the current community's
     * menu entries whose type equals the tab's type and whose audience passes hasMenuPermission.
     * Type 6 tabs get only the first entry.
     */
    private List<String> buildCommunityMenuItems() {
        List<String> menuItems = new ArrayList<>();
        GroupAuth groupAuth = group.getGroupAuth();
        if (groupAuth.getAddMem() == 1) {
            menuItems.add(groupManageMenu);
        } else {
            menuItems.add(groupDetailMenu);
        }
        if (currentCommunityType() == 1) {
            LearningCommunity community = pagerAdapter.getCommunityByType(1);
            if (community != null) {
                List<LearningCommMenu> menu = community.getMenu();
                if (menu != null && !menu.isEmpty()) {
                    for (LearningCommMenu item : menu) {
                        int type = item.getType();
                        String name = item.getName();
                        String user = item.getUser();
                        if (type == 1 && hasMenuPermission(user, groupAuth.getAddMem(), groupAuth.getModifyName())) {
                            menuItems.add(name);
                        }
                    }
                }
            }
        } else if (currentCommunityType() == 2) {
            LearningCommunity community = pagerAdapter.getCommunityByType(2);
            if (community != null) {
                List<LearningCommMenu> menu = community.getMenu();
                if (menu != null && !menu.isEmpty()) {
                    for (LearningCommMenu item : menu) {
                        int type = item.getType();
                        String name = item.getName();
                        String user = item.getUser();
                        if (type == 2 && hasMenuPermission(user, groupAuth.getAddMem(), groupAuth.getModifyName())) {
                            menuItems.add(name);
                        }
                    }
                }
            }
        } else if (currentCommunityType() == 3) {
            LearningCommunity community = pagerAdapter.getCommunityByType(3);
            if (community != null) {
                List<LearningCommMenu> menu = community.getMenu();
                if (menu != null && !menu.isEmpty()) {
                    for (LearningCommMenu item : menu) {
                        int type = item.getType();
                        String name = item.getName();
                        String user = item.getUser();
                        if (type == 3 && hasMenuPermission(user, groupAuth.getAddMem(), groupAuth.getModifyName())) {
                            menuItems.add(name);
                        }
                    }
                }
            }
        }
        groupAuth.getShowForward();
        return menuItems;
    }

    /**
     * Adds new folder when the user may add resource folders, and list edit plus add resource when
     * the user may add resources; a user with both rights gets all three entries.
     */
    private void addResourceMenuItems(List<String> menuItems) {
        if (group.getGroupAuth().getAddDataFolder() == 1) {
            menuItems.add(getString(R.string.menu_group_list_new_folder));
        }
        if (group.getGroupAuth().getAddData() == 1) {
            menuItems.add(batchEditListMenu);
            menuItems.add(getString(R.string.menu_group_add_resource));
        }
    }

    // 菜单项的可见用户："0" 所有人，"1"/"15" 管理成员者，"5" 可改名者
    private boolean hasMenuPermission(String user, int addMem, int modifyName) {
        // && binds tighter than ||, so the entry is visible for "0", for "1" or "15" when addMem
        // is 1, and for "5" when modifyName is 1. For example, user "15" with addMem 1 passes,
        // while user "5" with modifyName 0 fails.
        return user.equals("0") || (user.equals("1") || user.equals("15")) && addMem == 1 || user.equals("5") && modifyName == 1;
    }

    /**
     * The decision comes from the userAuth field reported by the topic list, not from the group
     * argument: it needs operation rights with add set to 1.
     */
    private boolean canAddTopic(Group group) {
        UserAuth auth = userAuth;
        return auth != null && auth.getOperationAuth() != null && userAuth.getOperationAuth().getAdd() == 1;
    }

    /**
     * True when the group reviews join requests (isCheck 1); handleNeedJoin then skips the
     * confirmation dialog.
     */
    private boolean isJoinNeedCheck(Group group) {
        return group != null && group.getIsCheck() == 1;
    }

    private boolean isExtendGroup(Group group) {
        return group != null && group.getExtendType() == 1;
    }

    private boolean canAddDataFolder(Group group) {
        return group != null && group.getGroupAuth() != null && group.getGroupAuth().getAddDataFolder() == 1;
    }

    /**
     * Member-management right, which controls the review entry, the "my topics" entry and, through
     * the menu builders, management versus details.
     */
    private boolean canAddMember(Group group) {
        return group != null && group.getGroupAuth() != null && group.getGroupAuth().getAddMem() == 1;
    }

    private boolean isJoined(Group group) {
        return group != null && group.getStatus_join() == 1;
    }

    /**
     * Opens the chat creator with this group preselected; a returned groupChatId is stored on the
     * group in onActivityResult.
     */
    private void createGroupChat() {
        SelPersonInfo personInfo = new SelPersonInfo();
        ArrayList<Group> result = new ArrayList<Group>();
        result.add(group);
        personInfo.list_group.addAll(result);
        Intent intent = new Intent(hostActivity, CreateChatOrAddMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("selPersonInfo", personInfo);
        bundle.putInt("chatCreateFrom", 1);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CREATE_CHAT);
    }

    /**
     * Opens the notice editor addressed to this group, with a fixed receiver and the tag circleId
     * plus the group id. A successful result reloads the current topic list.
     */
    private void sendNotice() {
        SelPersonInfo personInfo = new SelPersonInfo();
        ArrayList<Group> result = new ArrayList<Group>();
        result.add(group);
        personInfo.list_group.addAll(result);
        Intent intent = new Intent(getActivity(), CreateNoticeEditorActivity.class);
        intent.putExtra("selPersonInfo", personInfo);
        intent.putExtra("canChangeReceiver", false);
        intent.putExtra(ListRequestCodes.KEY_SOURCE, ListRequestCodes.fromGroupNotice);
        intent.putExtra("tag", "circleId" + group.getId());
        startActivityForResult(intent, REQUEST_SEND_NOTICE);
    }

    private void openNoticeEditor(boolean fromBatchEdit) {
        SelPersonInfo personInfo = new SelPersonInfo();
        ArrayList<Group> result = new ArrayList<Group>();
        result.add(group);
        personInfo.list_group.addAll(result);
        Intent intent = new Intent(hostActivity, CreateNoticeEditorActivity.class);
        intent.putExtra("selPersonInfo", personInfo);
        intent.putExtra("canChangeReceiver", false);
        if (fromBatchEdit) {
            intent.putExtra("tag", "circleId" + group.getId());
        }
        startActivity(intent);
    }

    /**
     * Opens batch edit for the current group and class. Department groups get only the batch edit
     * title. Others get list-edit mode (title and flag 1) when from is 1, and topic-edit mode
     * (flag 2) otherwise. The topics of the current list are handed over through DataHolder under
     * "topicList", not through the bundle.
     */
    private void openBatchEdit(int from) {
        LogManager.getInstance().getLogger().i(TAG, "openBatchEdit = " + from);
        Bundle bundle = new Bundle();
        bundle.putParcelable("folder", null);
        bundle.putParcelable("group", group);
        bundle.putParcelable("courseGroupClassInfo", selectedClassItem);
        if (isDeptGroup()) {
            bundle.putString("batchEditTitle", batchEditMenu);
        } else {
            if (from == 1) {
                bundle.putString("batchEditTitle", batchEditListMenu);
                bundle.putInt("flagAttributeValue", 1);
            } else {
                bundle.putString("batchEditTitle", batchEditMenu);
                bundle.putInt("flagAttributeValue", 2);
            }
        }
        TopicRootListFragment fragment = currentTopicFragment();
        if (fragment != null) {
            if (fragment.isAdded()) {
                ArrayList<Topic> topicList = fragment.topics;
                DataHolder.getInstance().put("topicList", topicList);
            }
        }
        BatchEditTopicFolderActivity.launch(getActivity(), bundle);
    }

    private void openClass(String classId, CourseGroupClassItem item, Course course) {
        if (!StringUtil.isBlank(classId) && course != null) {
            Clazz clazz = new Clazz();
            clazz.id = item.getClassId();
            clazz.bbsid = item.getClassBbsid();
            clazz.chatid = item.getChatId();
            clazz.course = course;
            ChapterNavigator.getInstance().open(hostActivity, clazz, false);
        }
    }

    /**
     * Prepares a recorded video for upload. The attachment is built on the shared executor under a
     * new random editor id, and the result is posted back to the UI thread, where the upload
     * screen opens with the video's file path if the fragment is still added. A null URI does
     * nothing.
     */
    private void uploadVideo(Uri videoUri) {
        if (videoUri == null) {
            return;
        }
        editorData = new EditorData();
        editorData.setId(UUID.randomUUID().toString());
        uploadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                UploadAttachment attachment = VideoUploadManager.createAttachment(getContext(),
                        videoUri, editorData.getId(),
                        ListRequestCodes.requestCode59);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (attachment != null && isAdded()) {
                            AttVideo video = attachment.getAttachment().getAtt_video();
                            if (video != null) {
                                String path = video.getFile_path();
                                List<ImportFileInfo> files = new ArrayList<>();
                                ImportFileInfo fileInfo = new ImportFileInfo(path);
                                files.add(fileInfo);
                                openUploadActivity(files, null);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Hides the keyboard through the title's window token, and only when the input method manager
     * is active.
     */
    private void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) tvTitle.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(tvTitle.getApplicationWindowToken(), 0);
        }
    }

    /**
     * The order matters: updateRightButton2 sets the join or create button first, and
     * updateRightButtons may then change btnRight2 again for the current community tab.
     */
    private void updateTitleButtons() {
        updateRightButton2();
        updateRightButtons();
    }

    /**
     * Members get an icon button: search with rightMode 1 in style 1, new topic with rightMode 0
     * otherwise. It is visible only when canAddTopic allows, and the floating button follows the
     * same rule. Non-members get a blue join button instead. When isShow is 0 that button is
     * hidden and the floating button shown; otherwise the join button stays and the current topic
     * list shows its join tip.
     */
    private void updateRightButton2() {
        if (isJoined(group)) {
            if (pagerAdapter != null) {
                viewPager.getCurrentItem();
            }
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) btnRight2.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.rightMargin = 0;
                btnRight2.setLayoutParams(layoutParams);
            }
            btnRight2.setMinWidth(0);
            btnRight2.setText("");
            if (styleMode == 1) {
                btnRight2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_g_topic_search, 0, 0, 0);
                btnRight2.setBackgroundResource(0);
                rightMode = 1;
            } else {
                btnRight2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_new_topic, 0, 0, 0);
                btnRight2.setBackgroundResource(0);
                rightMode = 0;
            }

            if (canAddTopic(group)) {
                btnRight2.setVisibility(View.VISIBLE);

                updateFloatingButton(MODE_ONE, true);
            } else {
                btnRight2.setVisibility(View.GONE);
                updateFloatingButton(MODE_ONE, false);
            }
        } else {
            btnRight2.setText(getString(R.string.grouplist_join));
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) btnRight2.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.rightMargin = DisplayUtils.dp2px(getActivity(), 5.0F);
                btnRight2.setLayoutParams(layoutParams);
            }
            btnRight2.setMinWidth(DisplayUtils.dp2px(getActivity(), 48.0F));
            btnRight2.setTextColor(Color.parseColor("#FFFFFF"));
            btnRight2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            btnRight2.setBackgroundResource(R.drawable.bg_round_rect_blue);
            if (group.getIsShow() == 0) {
                btnRight2.setVisibility(View.GONE);
                updateFloatingButton(MODE_ONE, true);
            } else {
                updateFloatingButton(MODE_ONE, false);
                TopicRootListFragment fragment = currentTopicFragment();
                if (fragment != null) {
                    fragment.showJoinTip(true);
                }
                btnRight2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Non-members never see the menu button. For members the menu button is refreshed, and on
     * community tabs btnRight2 and the floating button are overridden by type. Type 5 shows search
     * with no floating button. Type 1 shows search with the add-video button in style 1, or a
     * chat-add icon otherwise. Type 4 shows search with the write button. Other types hide
     * btnRight2 and show the write button only for non-extended groups.
     */
    private void updateRightButtons() {
        if (!isJoined(group)) {
            btnRight.setVisibility(View.GONE);
        } else {
            if (pagerAdapter != null) {
                Object o = pagerAdapter.getCommunityOrTag(viewPager.getCurrentItem());
                if (o != null) {
                    if (o instanceof LearningCommunity) {
                        LearningCommunity l = (LearningCommunity) o;
                        if (l.getType() == 5) {
                            updateMenuButton();

                            btnRight2.setVisibility(View.VISIBLE);
                            btnRight2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_g_topic_search, 0, 0, 0);
                            btnRight2.setBackgroundResource(0);
                            rightMode = 1;
                            updateFloatingButton(MODE_ONE, false);
                        } else if (l.getType() == 1) {
                            updateMenuButton();

                            if (styleMode == 1) {
                                btnRight2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_g_topic_search, 0, 0, 0);
                                btnRight2.setBackgroundResource(0);
                                rightMode = 1;

                                updateFloatingButton(MODE_TWO, true);
                            } else {
                                rightMode = 0;
                                btnRight2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_share_chat_add, 0, 0, 0);
                                btnRight2.setText("");
                                btnRight2.setBackgroundResource(R.color.transparent);
                            }
                            btnRight2.setVisibility(View.VISIBLE);
                        } else if (l.getType() == 4) {
                            updateMenuButton();
                            btnRight2.setVisibility(View.VISIBLE);
                            btnRight2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_g_topic_search, 0, 0, 0);
                            btnRight2.setBackgroundResource(0);
                            rightMode = 1;
                            updateFloatingButton(MODE_ONE, true);
                        } else {
                            updateMenuButton();
                            btnRight2.setVisibility(View.GONE);
                            updateFloatingButton(MODE_ONE, !isExtendGroup(group));
                        }
                    } else {
                        updateMenuButton();
                    }
                } else {
                    updateMenuButton();
                }
            } else {
                updateMenuButton();
            }
        }
    }

    /**
     * Styles the menu button for the current style, then hides it when the menu it would open is
     * empty. Community types 1, 2, 3 and 6 are checked against buildCommunityMenuItems, all other
     * tabs against buildMenuItems.
     */
    private void updateMenuButton() {
        if (styleMode == 1) {
            btnRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left_new, 0, 0, 0);
        } else {
            btnRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
        }
        btnRight.setText("");
        btnRight.setBackgroundResource(R.color.transparent);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) btnRight.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.rightMargin = DisplayUtils.dp2px(getActivity(), 0.0F);
            btnRight.setLayoutParams(layoutParams);
        }

        if (currentCommunityType() == 1 || currentCommunityType() == 2 || currentCommunityType() == 3 || currentCommunityType() == 6) {
            List<String> menuItems = buildCommunityMenuItems();
            if (menuItems.isEmpty()) {
                btnRight.setVisibility(View.GONE);
            } else {
                btnRight.setVisibility(View.VISIBLE);
            }
        } else {
            List<String> menuItems = buildMenuItems();
            if (menuItems.isEmpty()) {
                btnRight.setVisibility(View.GONE);
            } else {
                btnRight.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Publishes a topic carrying a group chat card with the chat id, name and logo list. A result
     * of 1 reloads the current topic list; any other result shows the server's error text, and a
     * null result is ignored.
     */
    public void sendChatGroupAttachment(String groupId, String groupName, ArrayList<String> uri) {
        AttChatGroup attChatGroup = new AttChatGroup();
        attChatGroup.setGroupId(groupId);
        attChatGroup.setListPic(uri);
        attChatGroup.setGroupName(groupName);
        ArrayList<Attachment> attachments = new ArrayList<Attachment>();
        Attachment att = buildChatAttachment(attChatGroup);
        attachments.add(att);
        GroupTopicPublisher.getInstance().publish(hostActivity, group, AccountManager.getInstance().getAccount(), attachments, new AsyncCallback() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onUpdateProgress(Object arg0) {

            }

            @Override
            public void onPostExecute(Object arg0) {
                if (arg0 == null)
                    return;
                TData result = (TData) arg0;
                if (result.getResult() == 1) {
                    TopicRootListFragment fragment = currentTopicFragment();
                    if (fragment != null) {
                        fragment.loadTopics();
                    }
                } else {
                    ToastUtils2.showShortToast(hostActivity, result.getErrorMsg());
                }
            }
        });
    }

    /**
     * Wraps the chat group data in an attachment of type 30 with a mission part of atype 37.
     */
    private Attachment buildChatAttachment(AttChatGroup attChatGroup) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(30);
        AttMission mission = new AttMission();
        mission.setAtype(37);
        attachment.setAtt_mission(mission);
        attachment.setAtt_chat_group(attChatGroup);
        return attachment;
    }

    /**
     * Status 1 reads data.introduceImgList from the raw JSON, parses it as a list of strings,
     * replaces the group's image list in place and redraws the cover; parse errors are only
     * logged. Any other status shows the server message, or a default failure text when the
     * message is empty.
     */
    private void handleCoverUpdate(Result result) {
        loadingView.setVisibility(View.GONE);
        if (result.getStatus() == 1) {
            try {
                String imgList = new JSONObject(result.getRawData()).optJSONObject("data").optString("introduceImgList");
                List list = (List) NBSGsonInstrumentation.fromJson(new Gson(), imgList,
                        new TypeToken<List<String>>() {}.getType());
                if (list != null) {
                    group.getIntroduceImgList().clear();
                    group.getIntroduceImgList().addAll(list);
                    showCover();
                }
            } catch (Exception e) {
                LogManager.getInstance().getLogger().e(TAG, "handleUpdateCoverFinish e" + Log.getStackTraceString(e));
            }
        } else {
            String message = result.getMessage();
            String tip = StringUtil.isEmpty(message)
                    ? "抱歉，小组封面修改失败~~(>_<)~~，请稍后再试"
                    : message;
            ToastUtils2.showShortToast(hostActivity, tip);
        }
    }

    /**
     * Hosts that match use the shared resize helper. Others get w/h query text appended after a
     * "?" or "&" separator.
     */
    private String newAvatarUrl(String url, int width, int height) {
        // For example, "cover.jpg" with 1080 by 1080 becomes "cover.jpg?w=1080&h=1080", and
        // "cover.jpg?v=2" becomes "cover.jpg?v=2&w=1080&h=1080". Matching hosts ignore width and
        // height and are resized with 120. A null URL is returned unchanged.
        log("newAvatarUrl");
        if (url != null) {
            if (url.contains("photo.host.example")) {
                url = ImageUrlUtils.resize(url, 120);
            } else {
                url = url + (url.contains("?") ? "&" : "?")
                        + String.format("w=%d&h=%d", Integer.valueOf(width), Integer.valueOf(height));
            }
        }
        return url;
    }

    /**
     * Shows the sharp bitmap at once, then replaces it with a blurred copy (radius 10, sampling 3)
     * produced asynchronously into the same view.
     */
    private void setHeaderBackground(Bitmap bitmap) {
        log("setHeaderBackground");
        ivCover.setImageBitmap(bitmap);
        Blurry.with(getContext()).async().radius(10).sampling(3).from(bitmap).into(ivCover);
    }

    /**
     * Parcelable result of the tab resource request: the root resource list and the root file
     * count. The parcel constructor must read the fields in the same order writeToParcel writes
     * them, list first and count second.
     */
    public static class TabResource implements Parcelable {
        public List<Resource> list;
        public int rootFilesCount;//根目录文件

        public List<Resource> getList() {
            return list;
        }

        public int getRootFilesCount() {
            return rootFilesCount;
        }

        public void setList(List<Resource> list) {
            this.list = list;
        }

        public void setRootFilesCount(int rootFilesCount) {
            this.rootFilesCount = rootFilesCount;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public TabResource(Parcel in) {
            list = in.createTypedArrayList(Resource.CREATOR);
            rootFilesCount = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(list);
            dest.writeInt(rootFilesCount);
        }

        public static final Parcelable.Creator<TabResource> CREATOR = new Parcelable.Creator<TabResource>() {
            @Override
            public TabResource createFromParcel(Parcel in) {
                return new TabResource(in);
            }

            @Override
            public TabResource[] newArray(int size) {
                return new TabResource[size];
            }
        };

    }


    /**
     * Line-style title strip for normal groups. Titles come from the pager adapter, so it must be
     * set after viewPager has its adapter, as setupPager does.
     */
    public class LinePagerTitleAdapter extends CommonNavigatorAdapter {

        public LinePagerTitleAdapter(Context context) {
        }

        @Override
        public int getCount() {
            return viewPager.getAdapter().getCount();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            ScalePagerTitleView simplePagerTitleView = new ScalePagerTitleView(context);

            String title = "" + viewPager.getAdapter()
                    .getPageTitle(index);
            simplePagerTitleView.setText(title);
            simplePagerTitleView.setTextSize(15.0F);
            simplePagerTitleView.setMinScale(1.0F);
            simplePagerTitleView.setNormalColor(Color.parseColor("#666666"));
            simplePagerTitleView.setSelectedColor(Color.parseColor("#333333"));
            simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // Stores the clicked tab's label for topic creation before switching pages;
                    // the "all" tab stores null.
                    createTopicLabel = getTopicTag(index);
                    viewPager.setCurrentItem(index);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            return simplePagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
            linePagerIndicator.setColors(Color.parseColor("#0099ff"));
            linePagerIndicator.setMode(2);
            linePagerIndicator.setRoundRadius(DensityUtil.dp2px(context, 2.0F));
            linePagerIndicator.setLineHeight(DensityUtil.dp2px(context, 2.0F));
            linePagerIndicator.setLineWidth(DensityUtil.dp2px(context, 16.0F));
            return linePagerIndicator;
        }
    }

    /**
     * Bold title strip for extended groups. The constructor builds and measures every title once,
     * so tabs added later are not covered unless a new adapter is created.
     */
    public class BoldPagerTitleAdapter extends CommonNavigatorAdapter {


        public List<SimplePagerTitleView> titleViews = new ArrayList<>();

        public BoldPagerTitleAdapter(Context context) {
            int width = DisplayUtils.getScreenWidth(getActivity());

            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                    0,
                    View.MeasureSpec.UNSPECIFIED);

            int countWidth = 0;
            for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                SimplePagerTitleView titleView = createTitleView(context, viewPager.getAdapter()
                        .getPageTitle(i));
                titleView.measure(widthMeasureSpec, widthMeasureSpec);
                countWidth += titleView.getMeasuredWidth();
                titleViews.add(titleView);
            }

            // Exactly five titles share the leftover width as side padding: the screen width minus
            // 15 dp at each edge minus the text widths, divided by the four gaps and by two sides.
            // For example, 1080 px wide, 45 px edges and 600 px of text give (1080 - 90 - 600) / 4
            // / 2 = 48 px on each side. Any other count gives each title an equal width, for
            // example 1080 / 3 = 360 px.
            if (titleViews.size() == 5) {

                int paddingLeft;
                int dp_15 = DisplayUtils.dp2px(context, 15F);
                paddingLeft = dp_15;
                // (屏幕宽度-两侧padding-文字宽度)/间隙个数/2 = 每个标题左右padding
                int padding = (width - paddingLeft - paddingLeft - countWidth) / (titleViews.size() - 1) / 2;
                for (int i = 0; i < titleViews.size(); i++) {
                    SimplePagerTitleView titleView = titleViews.get(i);
                    if (i == 0) {
                        titleView.setPadding(paddingLeft, 0, padding, 0);
                    } else if (i == titleViews.size() - 1) {
                        titleView.setPadding(padding, 0, paddingLeft, 0);
                    } else {
                        titleView.setPadding(padding, 0, padding, 0);
                    }
                }
            } else {
                int fixedSize = width / titleViews.size();
                for (int i = 0; i < titleViews.size(); i++) {
                    SimplePagerTitleView t2 = titleViews.get(i);
                    t2.setWidth(fixedSize);
                }
            }
        }

        private SimplePagerTitleView createTitleView(Context context, CharSequence s) {
            SimplePagerTitleView titleView = new BoldPagerTitleView(context);
            titleView.setText(s);
            titleView.setTextSize(15.0F);
            titleView.setNormalColor(Color.parseColor("#666666"));
            titleView.setSelectedColor(Color.parseColor("#333333"));
            return titleView;
        }

        @Override
        public int getCount() {
            return viewPager.getAdapter().getCount();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            // Returns the prebuilt view for this index, so the index must be below the count
            // measured in the constructor.
            SimplePagerTitleView titleView = titleViews.get(index);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    viewPager.setCurrentItem(index);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            return titleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
            linePagerIndicator.setColors(Color.parseColor("#0099ff"));
            linePagerIndicator.setMode(2);
            linePagerIndicator.setRoundRadius(DensityUtil.dp2px(context, 2.0F));
            linePagerIndicator.setLineHeight(DensityUtil.dp2px(context, 2.0F));
            linePagerIndicator.setLineWidth(DensityUtil.dp2px(context, 16.0F));
            return linePagerIndicator;
        }
    }


    /**
     * Page list whose meaning comes from either communities or topicTags; when both hold items,
     * communities win for titles and types. getItemPosition returns POSITION_NONE, so every notify
     * makes the pager rebuild all pages from the fragments list.
     */
    public class TopicPagerAdapter extends FragmentStatePagerAdapter {
        public Bundle argsBundle;

        public List<Fragment> fragments;
        public List<LearningCommunity> communities;
        public List<TopicTagsInfo> topicTags;

        public TopicPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragments = new ArrayList<>();
            this.communities = new ArrayList<>();
            this.topicTags = new ArrayList<>();
        }

        /**
         * The caller's list gets a synthetic "全部" tag with uuid "-1" inserted at index 0, so page
         * index i maps to circle label i-1. Every page gets a fresh TopicRootListFragment, but only
         * page 0 carries the auth and error listeners, which keeps userAuth and the join flow from
         * being driven several times.
         */
        private void setTopicTags(List<TopicTagsInfo> tags) {

            topicTags.clear();
            TopicTagsInfo all = new TopicTagsInfo();
            all.setUuid("-1");
            all.setName("全部");
            // The "all" tag is inserted into the caller's list; setupPager passes a fresh copy, so
            // the group's label list keeps its size.
            tags.add(0, all);
            if (tags != null) {
                this.topicTags.addAll(tags);
            }
            fragments.clear();
            for (int i = 0; i < topicTags.size(); i++) {
                TopicTagsInfo item = topicTags.get(i);
                // Each tag page gets its own copy of the shared arguments plus its tag, so setArgs
                // must be called before this method.
                Bundle bl = new Bundle(argsBundle);
                bl.putParcelable("topicTagsInfo", item);

                TopicRootListFragment fragment = TopicRootListFragment
                        .newInstance(bl);
                if (i == 0) {
                    fragment.setUserAuthListener(userAuthListener);
                    fragment.setErrorListener(groupErrorListener);
                }
                fragments.add(fragment);
            }

        }

        /**
         * Must be called before setTopicTags or setCommunities, because both build their pages
         * from this bundle.
         */
        private void setArgs(Bundle bundle) {
            this.argsBundle = bundle;
        }

        /**
         * Builds one page per community in list order, so page i always belongs to community i.
         * Type 4 becomes a topic list with the auth and error listeners, type 5 a resource
         * fragment at the root folder, and types 1, 2 and all others a web viewer on the community
         * URL.
         */
        private void setCommunities(List<LearningCommunity> communities) {
            this.communities.clear();
            if (communities != null) {
                this.communities.addAll(communities);
            }
            fragments.clear();
            for (LearningCommunity communitie : communities) {
                int type = communitie.getType();
                String url = communitie.getUrl();
                if (type == 1) {
                    Fragment f = createWebFragment(url, "");
                    fragments.add(f);
                } else if (type == 2) {
                    Fragment f = createWebFragment(url, "");
                    fragments.add(f);
                } else if (type == 4) {
                    TopicRootListFragment fragment = TopicRootListFragment
                            .newInstance(argsBundle);
                    fragment.setUserAuthListener(userAuthListener);
                    fragment.setErrorListener(groupErrorListener);
                    fragments.add(fragment);
                } else if (type == 5) {
                    Resource folder = GroupUtils.createRootFolderResource(hostActivity);
                    Bundle bl = new Bundle();
                    bl.putParcelable("group", group);
                    bl.putString("groupId", group.getId());
                    bl.putString("bbsId", group.getBbsid());
                    bl.putParcelable("folder", folder);
                    bl.putInt("from", 0);
                    bl.putInt("aboutResourceCount", 1);
                    GroupResourceFragment fragment = GroupResourceFragment.newInstance(bl);
                    fragments.add(fragment);
                } else {
                    Fragment f = createWebFragment(url, "");
                    fragments.add(f);
                }
            }
        }

        /**
         * Adds the immersive-toolbar flag to the URL with "?" or "&" as needed. For example,
         * "page" becomes "page?cxs_toolbar_immersed=1", and "page?a=1" becomes
         * "page?a=1&cxs_toolbar_immersed=1". A blank URL is passed on unchanged.
         */
        private Fragment createWebFragment(String url, String title) {
            WebViewerParams params = new WebViewerParams();
            if (!StringUtil.isBlank(url)) {
                if (!url.contains("?")) {
                    url = url.concat("?cxs_toolbar_immersed=1");
                } else {
                    url = url.concat("&cxs_toolbar_immersed=1");
                }
            }
            params.setUrl(url);
            if (!TextUtils.isEmpty(title)) {
                params.setTitle(title);
            }
            params.setUseClientTool(0);
            params.setToolbarType(0);
            params.setCanLandscape(false);
            params.setShowCloseBtnOnForwardPage(1);
            Fragment fragment = WebAppViewerFragment.newInstance(params);
            return fragment;
        }

        /**
         * First community whose type matches, or null when none matches or the list is empty.
         */
        public LearningCommunity getCommunityByType(int type) {
            if (communities != null && !communities.isEmpty()) {
                for (int i = 0; i < this.communities.size(); i++) {
                    LearningCommunity community = this.communities.get(i);
                    if (community.getType() == type) {
                        return community;
                    }
                }
                return null;
            } else {
                return null;
            }
        }

        /**
         * Uuid of the tag at this page, or an empty string on non-tag layouts and out-of-range
         * pages, so comparisons with "-1" fail there.
         */
        public String getTopicUuid(int position) {
            if (topicTags != null && !topicTags.isEmpty() && position >= 0 && position < topicTags.size()) {
                return topicTags.get(position).getUuid();
            } else {
                return "";
            }
        }

        /**
         * Object that gives the page its meaning: a LearningCommunity when communities exist,
         * otherwise a TopicTagsInfo, or null when out of range. currentCommunityType and
         * updateRightButtons rely on this order.
         */
        public Object getCommunityOrTag(int position) {
            if (communities != null && !communities.isEmpty()) {
                if (position >= 0 && position < communities.size()) {
                    return communities.get(position);
                } else {
                    return null;
                }
            } else if (topicTags != null && !topicTags.isEmpty() && position >= 0 && position < topicTags.size()) {
                return topicTags.get(position);
            } else {
                return null;
            }
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Clears pages and communities and notifies the pager. The tag list is kept here;
         * setTopicTags clears it itself before refilling.
         */
        public void clearAll() {
            fragments.clear();
            communities.clear();
            notifyDataSetChanged();
        }

        private void addFragment(Fragment item) {
            fragments.add(item);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (communities != null && !communities.isEmpty()) {
                if (position >= 0 && position < communities.size()) {
                    return communities.get(position).getName();
                } else {
                    return null;
                }
            } else if (topicTags != null && !topicTags.isEmpty() && position >= 0 && position < topicTags.size()) {
                return topicTags.get(position).getName();
            } else {
                return null;
            }
        }

        /**
         * Page fragment of the first community with this type, or null on tag layouts and when no
         * community has the type.
         */
        public Fragment findFragmentByType(int type) {
            if (communities != null && !communities.isEmpty()) {
                for (int i = 0; i < communities.size(); i++) {
                    if (communities.get(i).getType() == type) {
                        return getItem(i);
                    }
                }
                return null;
            } else {
                return null;
            }
        }
    }


    /**
     * Handler holding only a weak reference to the fragment. Messages are passed to the default
     * handling; callers use post with runnables.
     */
    public static class UiHandler extends Handler {
        public WeakReference<ResourceTopicListFragment> fragmentRef;

        public UiHandler(ResourceTopicListFragment fragment) {
            this.fragmentRef = new WeakReference<ResourceTopicListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Receives loadGroup results. Success with result 1 stops the refresh and applies the group.
     * Success with another result shows the reload view, whose click calls loadGroup again, plus
     * the server error. Failure shows a network error. Any other state only hides the spinner.
     */
    public Observer<Resource2<TData<Group>>> groupInfoObserver = new Observer<Resource2<TData<Group>>>() {
        @Override
        public void onChanged(@Nullable Resource2<TData<Group>> result) {
            if (result.isSuccessful()) {
                LogManager.getInstance().getLogger().i(TAG, "mGroupInfoObserver.isSuccessful.");
                if (result.data != null) {
                    if (result.data.getResult() == 1) {
                        refreshLayout.finishRefresh();
                        String groupString = "";
                        handleGroupInfo(groupString, result, false);
                    } else {
                        reloadView.setVisibility(View.VISIBLE);
                        reloadView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v, this);
                                loadGroup();
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                        loadingView.setVisibility(View.GONE);
                        ToastUtils2.showLong(getActivity(), result.data.getErrorMsg());
                        refreshLayout.finishRefresh();
                    }
                }
                updateLineVisibility();
            } else if (result.isFailed()) {
                loadingView.setVisibility(View.GONE);
                ToastUtils2.showLong(getActivity(), getString(R.string.error_network));
                refreshLayout.finishRefresh();
            } else {
                loadingView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Runs on the loader's background thread and parses the raw result by loader id: groups and
     * tab resources into objects, chat status and cover upload into a status only.
     */
    public DataLoader.OnCompleteListener dataCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            switch (id) {
                case LOAD_GROUP:
                    DataParser.parseObject(context, result, Group.class);
                    break;
                case LOAD_TAB_RESOURCE:
                    DataParser.parseObject(context, result, TabResource.class);
                    break;
                case LOAD_CHAT_STATUS:
                    DataParser.parseResultStatus(context, result);
                    break;
                case LOAD_COVER_UPLOAD:
                    DataParser.parseResultStatus(context, result);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * LoaderManager callbacks shared by all loader ids. The field and file maps are used only by
     * the cover upload loader, which copies them into its arguments.
     */
    public final class ResultLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        public HashMap<String, String> fieldsMap;
        public HashMap<String, File> filesMap;

        public ResultLoaderCallbacks() {
        }

        public ResultLoaderCallbacks(HashMap<String, String> fieldsMap, HashMap<String, File> filesMap) {
            this.fieldsMap = fieldsMap;
            this.filesMap = filesMap;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader;
            switch (id) {
                case LOAD_GROUP:
                case LOAD_TAB_RESOURCE:
                case LOAD_CHAT_STATUS:
                    loader = new DataLoader(getActivity(), args);
                    loader.setOnCompleteListener(dataCompleteListener);
                    break;
                case LOAD_COVER_UPLOAD:
                    args.putSerializable("fieldsMap", fieldsMap);
                    args.putSerializable("filesMap", filesMap);
                    loader = new DataLoader(getActivity(), args);
                    loader.setOnCompleteListener(dataCompleteListener);
                    break;
                default:
                    loader = null;
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            int id = loader.getId();
            // The loader is destroyed as soon as its result arrives, so a later initLoader with
            // the same id sends a new request instead of replaying this result.
            getLoaderManager().destroyLoader(id);
            switch (id) {
                case LOAD_GROUP:
                    handleGroupResult(result);
                    break;
                case LOAD_TAB_RESOURCE:
                    handleTabResource(result);
                    break;
                case LOAD_CHAT_STATUS:
                    handleChatResult(result);
                    break;
                case LOAD_COVER_UPLOAD:
                    handleCoverUpdate(result);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * On success it ensures the resource list is not null and hides the spinner on the UI thread.
     * On failure it shows the reload view, which repeats the request, and the server message.
     */
    private void handleTabResource(Result result) {
        if (result.getStatus() == 1) {
            TabResource data = (TabResource) result.getData();
            if (data.getList() == null) {
                data.setList(new ArrayList<>());
            }
            data.getList();
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                }
            });
        } else {
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    reloadTabResource();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            ToastUtils2.showLong(getActivity(), result.getMessage());
        }
    }

    /**
     * On success it reads the chat id, name and logo URLs from data. Only a non-blank chat id
     * publishes the chat card; JSON errors are printed. A failure status shows the server message.
     */
    private void handleChatResult(final Result result) {
        if (result.getStatus() == 1) {
            try {
                JSONObject json = new JSONObject(result.getRawData());

                JSONObject data = json.optJSONObject("data");

                if (data != null) {
                    String groupChatId = data.optString("groupChatId");
                    String groupName = data.optString("groupname");
                    JSONArray chatLogos = data.optJSONArray("chatLogo");
                    ArrayList<String> uri = new ArrayList<String>();
                    if (chatLogos != null) {
                        for (int i = 0; chatLogos.length() > i; i++) {
                            uri.add(chatLogos.getString(i));
                        }
                    }
                    if (!StringUtil.isBlank(groupChatId)) {
                        sendChatGroupAttachment(groupChatId, groupName, uri);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils2.showShortToast(hostActivity, result.getMessage());
        }
    }


    /**
     * Applies a group parsed by the LOAD_GROUP loader, much like handleGroupInfo but without the
     * cache or showTopicList: it keeps the previous update time, ensures a GroupAuth, rebuilds the
     * tabs unless hideLoading is set, and shows content for members or when isShow is not 0.
     * Failures show the reload view and message.
     */
    private void handleGroupResult(Result result) {
        if (result.getStatus() == 1) {
            loadingView.setVisibility(View.GONE);

            long lastUpdateTime = group.getLastUpdateTime();
            group = (Group) result.getData();
            if (lastUpdateTime > 0) {
                group.setLastUpdateTime(lastUpdateTime);
            }
            if (group.getGroupAuth() == null) {
                group.setGroupAuth(new GroupAuth());
            }
            int isShow = group.getIsShow();
            refreshTopicIfNeeded();
            hideLoading = false;
            if (isJoined(group)) {
                showContent(true);
            } else {
                if (isShow == 0) {
                    showContent(false);
                } else {
                    showContent(true);
                }
            }
            refreshLayout.finishRefresh();
        } else {
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    loadGroup();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            ToastUtils2.showLong(getActivity(), result.getMessage());
        }
    }

    /**
     * The divider line follows the same rule as the tag tabs: visible only when the group has
     * circle labels. With no group nothing changes.
     */
    private void updateLineVisibility() {
        if (group != null) {
            if (group.getCircleLabel() != null && group.getCircleLabel().size() > 0) {
                lineView.setVisibility(View.VISIBLE);
            } else {
                lineView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Info log tagged with this class's simple name.
     */
    private void log(String log) {
        LogManager.getInstance().getLogger().i(ResourceTopicListFragment.class.getSimpleName(), log);
    }
}
