/*
 * Shows one lesson's curriculum header above a swipeable list of the class's tasks, which is split
 * into ongoing, not-started and ended sections, and opens the right screen for each row.
 * loadTaskItems asks CourseTaskRepository for a map of task rows keyed by status.
 * handleTaskListResult stores that map in the ClassTaskEditHelper singleton, and buildTaskItems
 * flattens it with added group header rows. mergeDisplayItems then puts PPT rows ahead of those
 * rows in displayItems, the list the adapter draws. Curriculum edits (location, notes, teaching
 * plan) are posted through the activity-scoped ClassTaskViewModel and end with loadCurriculum,
 * whose value comes back through observeCurriculum into the header. course, clazz and curriculum
 * must be set with the setters before the view is created, or the host activity is finished.
 */
package app.classtask;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.ui.PPTTaskHeader;
import com.elnoren.fanya.aphone.ui.chapter.detail.ui.ChapterDetailActivity;
import com.elnoren.fanya.aphone.ui.course.CourseExamWorkLabel;
import com.elnoren.fanya.aphone.ui.course.CourseTopicLabel;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.common.view.BottomItem;
import com.elnoren.mobile.course.bean.Curriculum;
import com.elnoren.mobile.course.bean.ZhiBoStatus;
import com.elnoren.mobile.course.curriculum.bean.ElnoRenClass;
import com.elnoren.mobile.course.curriculum.bean.TecentMeeting;
import com.elnoren.mobile.course.ui.OnKeyChatActivity;
import com.elnoren.mobile.course.ui.view.CourseCurriculumHeader;
import com.elnoren.mobile.fanya.ClassPPT;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.ClassTaskData;
import com.elnoren.mobile.fanya.ClassTaskItem;
import com.elnoren.mobile.fanya.MissionListData;
import com.elnoren.mobile.fanya.TaskGroup;
import com.elnoren.mobile.fanya.model.TeachPlan;
import com.elnoren.mobile.fanya.ui.ClassCurriculumTaskActivity;
import com.elnoren.mobile.fanya.ui.ClassPPTActivity;
import com.elnoren.mobile.fanya.ui.ClassTaskActivity;
import com.elnoren.mobile.fanya.ui.ClassTaskAdapter;
import com.elnoren.mobile.fanya.ui.ClassTopicDiscussionActivity;
import com.elnoren.mobile.fanya.ui.EditTaskActivity;
import com.elnoren.mobile.fanya.viewmodel.ClassTaskViewModel;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.simple.ExtendPlayerActivity;
import com.elnoren.webkit.WebLink;
import com.gartetor.common.ImageObject;
import com.elnoren.mobile.dalnetia.bean.PreviewConfig;
import com.gartetor.loader.Result;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.api.ApiUrls;
import app.base.BaseFragment;
import app.attachment.videoupload.ConversationManager;
import app.chat.model.IntHolder;
import app.cloud.audio.DalneTiaFileHelper;
import app.cloud.audio.SubjectAudioManager;
import app.datalist.ListRequestCodes;
import app.imaging.GsonProvider;
import app.core.base.util.DisplayUtils;
import app.common.util.StringUtils;
import app.storage2.ToastUtil;
import app.course.ChapterNavigator;
import app.course.CourseLoader;
import app.course.live.CourseTaskRepository;
import app.course.track.CourseMenuTracker;
import app.curriculum.CurriculumLinks;
import app.group.listing.GroupUtils;
import editor.html.ChatCourseDetailActivity;
import group.topic.detail.TopicBodyFragment;
import app.json.GsonFactory;
import app.launch.ResourceOpener;
import app.net.Resource2;
import app.core.mobile.live.LiveWindowManager;
import app.live.push.LiveManager;
import app.core.mobile.live.LiveOpener;
import app.course.LiveLauncher;
import app.core.base.log.LogCollector;
import app.meeting.MeetingOpener;
import errors.ErrorMessages;
import app.live.AttachMenuProvider;
import app.note.launch.NoteLauncher;
import app.lib.weblink.route.WebLinkRouter;
import app.core.mobile.task.ClassTaskEditHelper;
import app.base.lifecycle.ActivityLauncher;
import app.core.util.lang.StringUtil;
import app.web.WebLauncher;
import curriculum.ui.CurriculumDialog;
import curriculum.ui.CurriculumOptionsWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle callbacks are bracketed by monitoring-session calls. All real work is wired in
 * onAttach, onCreateView and onActivityCreated. Edit screens exchange data through the
 * ClassTaskEditHelper singleton and report back through onActivityResult, which tells results
 * apart only by the request codes below.
 */
@NBSInstrumented
public class ClassTaskCurriculumFragment extends BaseFragment {

    /**
     * Request codes passed to startActivityForResult. onActivityResult branches on them, so each
     * must stay distinct. REQUEST_ADD_TASK, REQUEST_UPDATE_TASK and REQUEST_EDIT_TASK_CREATE share
     * one branch that reloads or renames groups. The three note codes and REQUEST_PLAY_VIDEO all
     * end by showing curriculumDialog again.
     */
    public static final int REQUEST_ADD_TASK = 37137;
    public static final int REQUEST_UPDATE_TASK = 37138;
    public static final int REQUEST_EDIT_TASK_CREATE = 37139;
    public static final int REQUEST_CLOUD_FILE = 37140;
    public static final int REQUEST_TASK_NOTE = 37141;
    public static final int REQUEST_EDIT_URL = 37142;
    public static final int REQUEST_NOTE_EDIT = 37143;
    public static final int REQUEST_MEETING_NOTE = 37144;
    public static final int REQUEST_DINGDING_NOTE = 37145;
    public static final int REQUEST_OTHER_NOTE = 37152;
    public static final int REQUEST_PLAY_VIDEO = 37153;

    public static Set<Integer> requestCodes = new HashSet<>();

    /**
     * Stored in onAttach from the attaching activity. Several intents are built with this field
     * rather than getContext().
     */
    public Context context;
    /**
     * course and clazz select whose tasks are loaded. onCreateView gives up and finishes the
     * activity if either of them, or curriculum, is still null. loadClazzList may replace course
     * with a freshly loaded copy, and clazz with the matching entry from that copy's class list.
     */
    public Course course;
    public Clazz clazz;
    /**
     * Starts as the value handed to setCurriculum. refreshCurriculum replaces it each time the
     * view model publishes a new curriculum.
     */
    public Curriculum curriculum;

    public View loadingView, loadingBar, reloadView;
    public TextView loadingText;
    public CourseCurriculumHeader curriculumHeader;

    /**
     * Handed to ClassTaskAdapter as its backing list, so it is only ever cleared and refilled,
     * never reassigned; a new list would leave the adapter drawing the old one. Group fold, hide
     * and merge code edit it in place and then call notifyDataSetChanged. The edit helper also
     * receives this same list before each edit screen opens.
     */
    public List<ClassTaskItem> displayItems = new ArrayList<>();
    /**
     * remoteItems holds the flattened task rows from the last successful load. pptItems holds PPT
     * rows. mergeDisplayItems always puts pptItems before remoteItems.
     */
    public List<ClassTaskItem> remoteItems = new ArrayList<>();
    public List<ClassTaskItem> pptItems = new ArrayList<>();
    public ClassTaskAdapter taskAdapter;
    public SmartRefreshLayout refreshLayout;
    public PPTTaskHeader pptHeader;
    public SwipeRecyclerView taskList;
    public CourseTopicLabel topicLabel;
    public CourseExamWorkLabel examWorkLabel;
    public TextView emptyText;
    public TextView emptyHint;
    public LoadMoreFooter loadMoreFooter;

    public ClassTaskViewModel viewModel;
    public CurriculumDialog curriculumDialog;
    public YunPan yunPan;
    /**
     * Ongoing tasks (status 1, aid not "0") the user has tapped. onResume re-fetches only the
     * first one through loadTaskStatus to refresh its row, and handleTaskResult then empties the
     * whole list.
     */
    public List<ClassTask> pendingTasks = new ArrayList<>();
    /**
     * Cid of the note, or class uuid, chosen as the online location. saveLocationInfo sends it as
     * onlineLocationNoteCid, and showOnlineModePicker clears it before each new choice.
     */
    public String noteCid;
    public ElnoRenClass elnoRenClass;
    public TecentMeeting tencentMeeting;
    public Paint textPaint = new Paint();
    public Attachment attachment;
    /**
     * Set to true when a save leads to a curriculum reload, and exposed through the getters;
     * nothing in this class sets them back to false.
     */
    public boolean locationUpdating, teachPlanUpdating;
    /**
     * Task count read by updateEmptyView: above zero it shows the two highlighted empty-state
     * messages, otherwise both empty texts are hidden.
     */
    public int taskCount;
    /**
     * Becomes true once the user toggles the ended section. While true, updateEmptyView hides the
     * empty texts and handleTaskListResult hides ended rows again after each reload.
     * Pull-to-refresh, the mission event, deletion and sync all reset it to false.
     */
    public boolean filterFlag = false;
    /**
     * 已结束分组的条目
     */
    public ArrayList<ClassTaskItem> hiddenItems = new ArrayList<>();
    // 线上教学方式选择
    public CurriculumOptionsWindow onlineModePicker;
    public NBSTraceUnit traceUnit;

    /**
     * Receives the header's buttons. Several handlers read the curriculum bound to the header
     * rather than the field; both normally point at the same object once refreshCurriculum has
     * run.
     */
    public CourseCurriculumHeader.OnOptionListener curriculumListener = new CourseCurriculumHeader.OnOptionListener() {
        @Override
        public void onNoteOpen() {
            // Opens the course note by its cid; nothing happens while the header has no
            // curriculum.
            Curriculum c = curriculumHeader.getCurriculum();
            if (c != null) {
                Intent intent = new Intent(getContext(), ShowNoteActivity.class);
                intent.putExtra("noteId", c.getCourseNoteCid());
                startActivity(intent);
            }
        }

        @Override
        public void onCourseView() {
            ((ClassCurriculumTaskActivity) getActivity()).showCourseView();
        }

        @Override
        public void onPunchClick() {
            // The punch and attendance buttons only open their page when the curriculum carries a
            // non-empty URL. Toolbar type 2 is passed to the router unchanged.
            if (curriculum != null && StringUtil.isNotEmpty(curriculum.getPunchButton().getUrl())) {
                WebLinkRouter.getInstance().getRouter().open(getContext(),
                        new WebLink().setUrl(curriculum.getPunchButton().getUrl()).setToolbarType(2));
            }
        }

        @Override
        public void onAttendClick() {
            if (curriculum != null && StringUtil.isNotEmpty(curriculum.getAttendanceUrl())) {
                WebLinkRouter.getInstance().getRouter().open(getContext(),
                        new WebLink().setUrl(curriculum.getAttendanceUrl()).setToolbarType(2));
            }
        }

        @Override
        public void onEditCurriculum() {
            openCurriculumEditor();
        }

        @Override
        public void onTeachPlanView() {
            if (curriculum != null) {
                // A teaching-plan PPT URL takes precedence. Only when it is empty and a
                // teaching-plan id exists is the plan opened as a note through openTeachNote.
                if (StringUtil.isNotEmpty(curriculum.getTeachPlanPPT())) {
                    WebLinkRouter.getInstance().getRouter().open(getContext(),
                            new WebLink().setUrl(curriculum.getTeachPlanPPT()));
                } else if (StringUtil.isNotEmpty(curriculum.getTeachPlanId())) {
                    openTeachNote();
                }
            }
        }

        @Override
        public void onLessonListView() {
            ((ClassCurriculumTaskActivity) getActivity()).showLessonList();
        }

        @Override
        public void onOnlineLocationClick() {
            if (curriculum != null) {
                // Online location is resolved in order: a meeting code opens the meeting by id,
                // otherwise a non-empty online URL opens in the web launcher, otherwise the note
                // named by the curriculum's note cid is shown.
                if (StringUtil.isNotEmpty(curriculum.getMeetCode())) {
                    MeetingOpener.openMeetingById(getActivity(), curriculum.getMeetCode());
                } else if (!StringUtil.isEmpty(curriculum.getOnlineLocationUrl())) {
                    WebLauncher.openUrl(getActivity(), null, curriculum.getOnlineLocationUrl());
                } else {
                    // 查看笔记
                    Intent intent = new Intent(getContext(), ShowNoteActivity.class);
                    intent.putExtra("", AccountManager.getInstance().getCurrentAccount().getPuid());
                    intent.putExtra("noteId", curriculum.getNoteCid());
                    startActivity(intent);
                }
            }
        }

        @Override
        public void onTeachPlanUpload() {
            // The class is resolved from the course's class list before the URL is built. The plan
            // list page opens in WebAppCommonViewer, and the flag is raised so isTeachPlanUpdating
            // reports true afterwards.
            Clazz curClazz = course != null ? getCurrentClazzOrDefault() : null;
            if (course != null && curClazz != null) {
                String url = String.format("%s?courseId=%s&classId=%s",
                        "https://mobilelearn.example/widget/teachingPlan/teachingPlanListView",
                        course.getId(), clazz.getId());
                Intent intent = new Intent(getContext(), WebAppCommonViewer.class);
                WebViewerParams par = new WebViewerParams();
                par.setUseClientTool(1);
                par.setToolbarType(2);
                par.setUrl(url);
                intent.putExtra("webViewerParams", par);
                startActivity(intent);
                setTeachPlanUpdating(true);
            }
        }

        @Override
        public void onTeacherNoteCreate() {
            openNoteEditor(12);
        }

        @Override
        public void onClassView() {
            // Resolves the class from the course's class list, records the menu event, then opens
            // the chat room, or OnKeyChatActivity when the class has no chat id.
            Clazz curClazz = getCurrentClazzOrDefault();
            if (curClazz != null) {
                CourseMenuTracker.openClassGroupChat();
                openClassChatRoom(curClazz);
            }
        }

        @Override
        public void onZhiBoClick() {
            // The button only acts for codes 1 and 3. loadZhiBoStatus stops asking for updates
            // once the code reaches 3.
            if (curriculum != null
                    && curriculum.getZhiBoButton() != null
                    && (curriculum.getZhiBoButton().getCode() == 1
                    || curriculum.getZhiBoButton().getCode() == 3)) {
                WebLinkRouter.getInstance().getRouter().open(getContext(),
                        new WebLink().setUrl(curriculum.getZhiBoButton().getAppurl()).setToolbarType(2));
            }
        }

        @Override
        public void onLocationClick() {
            // The local variable hides the field, so the dialog gets whatever curriculum the
            // header currently shows.
            Curriculum curriculum = curriculumHeader.getCurriculum();
            showCurriculumDialog(curriculum);
        }

        @Override
        public void onStudentNoteCreate() {
        }
    };

    /**
     * Receives row actions from the adapter: the ended-section toggle, group fold and unfold, and
     * the QR-code transfer button.
     */
    public ClassTaskAdapter.OnItemActionListener adapterListener = new ClassTaskAdapter.OnItemActionListener() {
        @Override
        public void onEndedToggle(boolean hide) {
            // filterFlag is set first because toggleHiddenItems ends with updateEmptyView, which
            // must already see the flag to keep the empty texts hidden.
            filterFlag = true;
            toggleHiddenItems(hide);
        }

        @Override
        public void onGroupFold(ClassTaskItem item, int position) {
            toggleGroupFold(item, position);
        }

        @Override
        public void onOpenQrCode(ClassTask task) {
            openQrCodeTransfer(task);
        }

        @Override
        public void onTaskInfo(ClassTask task) {
        }
    };

    public OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        @Override
        public void onItemLongClick(View view, int position) {
            // Only a long press on a task-group row opens the editor in update mode; other rows
            // ignore it.
            if (taskAdapter.getItem(position).getItemType() == ClassTaskItem.ITEM_TYPE_TASK_GROUP) {
                openEditTaskForUpdate();
            }
        }
    };

    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            ClassTaskItem item = taskAdapter.getItem(position);
            onTaskItemClick(item);
        }
    };

    public OnItemMenuClickListener itemMenuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            // Taps arriving too quickly after the previous one are dropped, so one swipe action
            // cannot open two screens.
            if (CommonUtils.isFastClick()) {
                return;
            }
            ClassTaskItem item = taskAdapter.getItem(position);
            int menuPosition = menuBridge.getPosition();
            // Menu positions must match swipeMenuCreator. A status-0 row is expected to carry
            // sort, move and delete, so 0 opens the create-mode editor, 1 the detail page and 2
            // the delete confirmation. Other task rows carry move and delete, so 0 and 1 shift
            // down by one. Each handled action closes the menu.
            if (item.getClassTask() != null && item.getClassTask().getStatus() == 0) {
                if (menuPosition == 0) {
                    openEditTaskForCreate();
                    menuBridge.closeMenu();
                } else if (menuPosition == 1) {
                    openTaskDetailPage(item);
                    menuBridge.closeMenu();
                } else if (menuPosition == 2) {
                    confirmDeleteItem(item);
                    menuBridge.closeMenu();
                }
            } else if (menuPosition == 0) {
                openTaskDetailPage(item);
                menuBridge.closeMenu();
            } else if (menuPosition == 1) {
                confirmDeleteItem(item);
                menuBridge.closeMenu();
            }
        }
    };

    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            // Menus are chosen by adapter view type: plain task rows get move and delete,
            // not-started rows get sort, move and delete. Every other row type gets no items, so
            // it has nothing to reveal on swipe.
            int itemViewType = taskAdapter.getItemViewType(position);
            if (itemViewType == ClassTaskAdapter.ItemType.ITEM_TYPE_TASK.ordinal()) {
                rightMenu.addMenuItem(createMenuItem(getString(com.gartetor.R.string.common_move),
                        getResources().getColor(R.color.common_move)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_delete),
                        getResources().getColor(com.gartetor.R.color.common_delete)));
            } else if (itemViewType == ClassTaskAdapter.ItemType.ITEM_TYPE_TASK_UN_START.ordinal()) {
                rightMenu.addMenuItem(createMenuItem(getString(com.gartetor.R.string.sort),
                        getResources().getColor(R.color.common_stick)));
                rightMenu.addMenuItem(createMenuItem(getString(com.gartetor.R.string.common_move),
                        getResources().getColor(R.color.common_move)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_delete),
                        getResources().getColor(com.gartetor.R.color.common_delete)));
            }
        }
    };

    public OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(@NonNull RefreshLayout layout) {
            // The ended-section state is cleared before reloading so the fresh list shows all
            // sections. Passing true keeps the centre loading bar hidden while the pull header
            // shows progress.
            hiddenItems.clear();
            filterFlag = false;
            loadTaskItems(true);
        }
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(ClassTaskCurriculumFragment.class.getName(),
                "com.elnoren.mobile.fanya.ui.ClassTaskCurriculumFragment", container);
        // With no container there is nothing to attach to, so no view is built. The monitoring end
        // call still runs before each return.
        if (null == container) {
            NBSFragmentSession.fragmentOnCreateViewEnd(ClassTaskCurriculumFragment.class.getName(),
                    "com.elnoren.mobile.fanya.ui.ClassTaskCurriculumFragment");
            return null;
        }
        // All three models are required to bind the header and build the request. Without them the
        // activity is finished and no view is returned.
        if (course != null && clazz != null && curriculum != null) {
            // Inflated without a parent, so the layout parameters on the root element are not
            // applied.
            View view = inflater.inflate(R.layout.class_task_curriculum_list, null);
            initView(view);
            // The first load passes false so the centre loading bar shows while the request runs.
            loadTaskItems(false);
            NBSFragmentSession.fragmentOnCreateViewEnd(ClassTaskCurriculumFragment.class.getName(),
                    "com.elnoren.mobile.fanya.ui.ClassTaskCurriculumFragment");
            return view;
        }
        getActivity().finish();
        NBSFragmentSession.fragmentOnCreateViewEnd(ClassTaskCurriculumFragment.class.getName(),
                "com.elnoren.mobile.fanya.ui.ClassTaskCurriculumFragment");
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The view model is scoped to the activity, so it is shared with the host and any sibling
        // fragments. The EventBus registration here is paired with the unregister in onDestroy.
        this.context = activity;
        viewModel = ViewModelProviders.of(getActivity()).get(ClassTaskViewModel.class);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Observation starts here rather than in onAttach, because refreshCurriculum binds
        // curriculumHeader, which exists only after onCreateView.
        observeCurriculum();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(ClassTaskCurriculumFragment.class.getName(),
                "com.elnoren.mobile.fanya.ui.ClassTaskCurriculumFragment");
        super.onResume();
        // When the user comes back from a tapped task its status is refreshed. Discussion data is
        // fetched only with discuss permission, and live status is polled on every resume.
        if (!pendingTasks.isEmpty()) loadTaskStatus();
        if (viewModel.getAuthority() != null && viewModel.getAuthority().getDiscuss() == 1) {
            loadDiscussStatus();// 针对有讨论权限的情况
        }
        loadZhiBoStatus();
        NBSFragmentSession.fragmentSessionResumeEnd(ClassTaskCurriculumFragment.class.getName(),
                "com.elnoren.mobile.fanya.ui.ClassTaskCurriculumFragment");
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Clears the singleton edit helper so the task lists handed to it do not outlive this
        // fragment.
        ClassTaskEditHelper.getInstance(getContext()).clear();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateMission(IntHolder message) {
        hiddenItems.clear();
        filterFlag = false;
        if (message.getCount() == -4) {
            // Created inside a main-thread subscriber, so the Handler binds to the main looper and
            // the reload runs on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadTaskItems(true);
                }
            }, 3000L);
        } else {
            loadTaskItems(true);
        }
    }

    /**
     * Fetches all three status groups ("0,1,2") for this course and class. A new observer is
     * attached on each call with the fragment as lifecycle owner. clearRefreshing chooses whether
     * the centre bar shows while loading: true for pull-to-refresh and reloads, false for first
     * load and retry. The pull header is finished on both success and error.
     */
    public void loadTaskItems(final boolean clearRefreshing) {
        if (!isAdded()) return;
        CourseTaskRepository.getInstance().submitWithPuid(course.id, clazz.id, "", "0,1,2").observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                if (resource.isLoading()) {
                    if (clearRefreshing) {
                        loadingBar.setVisibility(View.GONE);
                    } else {
                        loadingBar.setVisibility(View.VISIBLE);
                    }
                } else if (resource.isSuccess()) {
                    loadingBar.setVisibility(View.GONE);
                    handleTaskListResult(resource.data, clearRefreshing);
                    refreshLayout.finishRefresh();
                } else if (resource.isError()) {
                    loadingBar.setVisibility(View.GONE);
                    refreshLayout.finishRefresh();
                }
            }
        });
    }

    /**
     * Only the first pending task is fetched; handleTaskResult empties pendingTasks whatever the
     * outcome, so any later entries are dropped.
     */
    private void loadTaskStatus() {
        if (!isAdded()) return;
        if (pendingTasks.isEmpty()) return;
        final ClassTask c = pendingTasks.get(0);
        CourseTaskRepository.getInstance().fetchForClass(c.getAid()).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                if (resource.isLoading()) {
                } else if (resource.isSuccess()) {
                    handleTaskResult(resource.data, c);
                } else if (resource.isError()) {
                }
            }
        });
    }

    private void observeCurriculum() {
        viewModel.getCurriculum().observe(this, new Observer<Curriculum>() {
            @Override
            public void onChanged(@Nullable Curriculum c) {
                refreshCurriculum();
            }
        });
    }

    private void observeZhiBoStatus() {
        viewModel.getZhiBoStatus().observe(this, new Observer<ZhiBoStatus>() {
            @Override
            public void onChanged(@Nullable ZhiBoStatus zhiBoStatus) {
                if (curriculum.getZhiBoButton() != null && curriculum.getZhiBoButton().getCode() != zhiBoStatus.getCode()) {
                    curriculum.getZhiBoButton().setCode(zhiBoStatus.getCode());
                    curriculum.getZhiBoButton().setAppurl(zhiBoStatus.getAppurl());
                    curriculumHeader.bindCurriculum(curriculum, true);
                }
            }
        });
    }

    private void loadZhiBoStatus() {
        // Polls live status only when the header shows the live button, the button exists, and its
        // code is not already 3.
        if (curriculum != null && curriculum.getShowZhiBoButton() == 1 && curriculum.getZhiBoButton() != null
                && curriculum.getZhiBoButton().getCode() != 3) {
            viewModel.loadZhiBoStatus(curriculum.getLessonConfigUuid(), curriculum.getLessonId());
        }
    }

    private void refreshCurriculum() {
        // Reads the view model's latest value rather than the observer argument; both are the same
        // value at the time of the callback.
        Curriculum value = viewModel.getCurriculum().getValue();
        if (value != null) {
            // When the new curriculum has no edit URL, the previous one is carried over so
            // openCurriculumEditor keeps working after reloads. The header keeps whatever teacher
            // mode it already has.
            if (StringUtil.isEmpty(value.getEditUrl())) {
                if (curriculum != null) {
                    value.setEditUrl(curriculum.getEditUrl());
                }
            }
            curriculum = value;
            curriculumHeader.bindCurriculum(value, curriculumHeader.isTeacherMode());
        }
    }

    /**
     * Wires views in a fixed order. The header is bound in teacher mode, the load-more footer is
     * added before the two label headers, and the click listeners and swipe menu creator are set
     * before setAdapter, which the swipe list library requires. The adapter is given displayItems
     * itself.
     */
    private void initView(View view) {
        loadingView = view.findViewById(R.id.view_loading);
        loadingView.setVisibility(View.GONE);
        loadingText = (TextView) loadingView.findViewById(R.id.tvLoading);
        loadingBar = view.findViewById(com.gartetor.R.id.loading_view);
        loadingBar.setVisibility(View.GONE);

        curriculumHeader = (CourseCurriculumHeader) view.findViewById(R.id.course_curriculum_header);
        // First binding uses the curriculum passed to setCurriculum; later bindings come through
        // refreshCurriculum.
        curriculumHeader.bindCurriculum(curriculum, true);
        curriculumHeader.setOnOptionListener(curriculumListener);

        reloadView = view.findViewById(R.id.view_reload);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // Retry uses the centre loading bar, the same as the first load.
                loadTaskItems(false);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        emptyText = (TextView) view.findViewById(R.id.show_empty);
        emptyHint = (TextView) view.findViewById(R.id.show_empty1);

        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(refreshListener);

        pptHeader = new PPTTaskHeader(getContext());

        taskList = (SwipeRecyclerView) view.findViewById(R.id.rv_task);
        initLoadMoreFooter();
        topicLabel = new CourseTopicLabel(getContext());
        topicLabel.setLogo(R.drawable.ic_course_topic);
        topicLabel.setOnClickListener(new CourseTopicLabel.OnLabelClickListener() {
            @Override
            public void onClick() {
                loadClazzList();
            }
        });
        // Both labels are set up from the view model's authority at view creation. The topic label
        // is shown only with discuss permission, and the exam label falls back to a default
        // caption when there is no authority.
        updateTopicLabel();

        examWorkLabel = new CourseExamWorkLabel(getContext());
        examWorkLabel.setLogo(R.drawable.ic_course_work_exam);
        examWorkLabel.setOnClickListener(new CourseExamWorkLabel.OnLabelClickListener() {
            @Override
            public void onClick() {
                openExamList();
            }
        });
        updateTaskCount();
        taskList.addHeaderView(topicLabel);
        taskList.addHeaderView(examWorkLabel);
        pptHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                openPptList();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        taskList.setLayoutManager(manager);
        // The footer's visibility is recomputed on every scroll state change, through
        // updateLoadMore.
        taskList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                updateLoadMore();
            }
        });

        taskAdapter = new ClassTaskAdapter(context, displayItems);
        taskAdapter.setOnItemActionListener(adapterListener);
        //设置item的点击事件处理；

        taskList.setOnItemClickListener(itemClickListener);
        taskList.setOnItemMenuClickListener(itemMenuClickListener);
        taskList.setOnItemLongClickListener(itemLongClickListener);
        taskList.setSwipeMenuCreator(swipeMenuCreator);
        taskList.setAdapter(taskAdapter);
    }

    private void openEditTaskForUpdate() {
        // Task rows, course, class and edit mode reach the edit screen through the helper
        // singleton; only the mode also travels in the intent. onActivityResult then asks the same
        // helper whether the list must be reloaded.
        ClassTaskEditHelper taskEditHelper = ClassTaskEditHelper.getInstance(getContext());
        taskEditHelper.setTaskItems(displayItems);
        taskEditHelper.setFrom(1);
        taskEditHelper.setEditMode(39170);
        taskEditHelper.setCourse(course);
        taskEditHelper.setClazz(clazz);

        Intent intent = new Intent(getContext(), EditTaskActivity.class);
        intent.putExtra("editMode", 39170);
        startActivityForResult(intent, REQUEST_UPDATE_TASK);
    }

    private void openEditTaskForCreate() {
        // Same hand-off as the update editor but in create mode. The sort swipe action uses it,
        // and REQUEST_EDIT_TASK_CREATE routes the result through the shared edit branch.
        ClassTaskEditHelper taskEditHelper = ClassTaskEditHelper.getInstance(getContext());
        taskEditHelper.setTaskItems(displayItems);
        taskEditHelper.setFrom(1);
        taskEditHelper.setEditMode(39171);
        taskEditHelper.setCourse(course);
        taskEditHelper.setClazz(clazz);
        Intent intent = new Intent(getContext(), EditTaskActivity.class);
        intent.putExtra("editMode", 39171);

        startActivityForResult(intent, REQUEST_EDIT_TASK_CREATE);
    }

    private void updateLoadMore() {
        // Content rows are the adapter count minus headers and footers. The footer shows only when
        // they exceed the visible span and the list has scrolled past the first rows. Example: 20
        // total, 2 headers, 1 footer gives 17; with rows 0 to 8 visible, 8 is below 17 and 8 is
        // above 1, so the footer shows.
        if (loadMoreFooter.isLoading()) return;
        LinearLayoutManager manager = (LinearLayoutManager) taskList.getLayoutManager();
        int lastVisiblePos = manager.findLastVisibleItemPosition();
        int firstVisiblePos = manager.findFirstVisibleItemPosition();
        int footerCount = taskList.getFooterCount();
        int headerCount = taskList.getHeaderCount();
        int itemCount = taskList.getAdapter().getItemCount() - headerCount - footerCount;
        if (itemCount > lastVisiblePos - firstVisiblePos && lastVisiblePos > 1) {
            loadMoreFooter.show();
        } else {
            loadMoreFooter.hide();
        }
    }

    private void initLoadMoreFooter() {
        // The footer doubles as the load-more view with auto-load turned on, but both listeners
        // are null, so reaching it asks for no further page. handleTaskListResult calls
        // loadMoreFinish(false, false) after each load.
        loadMoreFooter = new LoadMoreFooter(getContext());
        taskList.addFooterView(loadMoreFooter);
        taskList.setLoadMoreView(loadMoreFooter);
        taskList.setAutoLoadMore(true);
        loadMoreFooter.setLoadMoreListener(null);
        taskList.setLoadMoreListener(null);
        loadMoreFooter.hide();
    }

    private void loadCourseStatus() {
        // Syncs tasks from another class for the current account. This is only reached from
        // confirmSyncFromOtherClass. It uses the full-screen loading view and hands success to
        // onSyncResult, which reloads the list.
        CourseTaskRepository.getInstance().fetchWithParams(
                course.id, AccountManager.getInstance().getCurrentAccount().getPuid(), clazz.id)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            onSyncResult(resource.data);
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    public void loadDiscussStatus() {
        // Classes without a discussion board id make no request. A successful result is passed to
        // the topic label as recent group data.
        if (StringUtils.isEmpty(clazz.bbsid)) {
            return;
        }
        CourseTaskRepository.getInstance().fetchClassMembers("", clazz.bbsid, clazz.id)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> resource) {
                        if (resource.isLoading()) {
                            loadingBar.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingBar.setVisibility(View.GONE);
                            showTopicGroupData(resource.data);
                        } else if (resource.isError()) {
                            loadingBar.setVisibility(View.GONE);
                        }
                    }
                });
    }

    // 获取新任务数据
    public void clearPendingState() {
        // Runs only while nothing is displayed. It requests statuses "0,1" only, without ended
        // tasks, and feeds the result through the same handler as a normal first load.
        if (!displayItems.isEmpty()) return;
        filterFlag = false;
        CourseTaskRepository.getInstance().submitWithPuid(course.id, clazz.id, "", "0,1")
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> resource) {
                        if (resource.isLoading()) {
                            loadingBar.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingBar.setVisibility(View.GONE);
                            handleTaskListResult(resource.data, false);
                        } else if (resource.isError()) {
                            loadingBar.setVisibility(View.GONE);
                        }
                    }
                });

    }

    public void updateTaskCount() {
        // With an authority the label takes its caption from it; otherwise a fixed exam caption is
        // used.
        if (viewModel.getAuthority() != null) {
            examWorkLabel.setCourseAuthority(viewModel.getAuthority());
        } else {
            examWorkLabel.setTvLabel(getResources().getString(R.string.course_exam_test));
        }
    }

    public void updateTopicLabel() {
        // 课程有讨论权限
        if (viewModel.getAuthority() != null && viewModel.getAuthority().getDiscuss() == 1) {
            topicLabel.showLabel();
        } else {
            topicLabel.hideLabel();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the three edit screens are read from the helper, not from the intent. When
        // the helper reports that a reload is needed the list is fetched again; otherwise only
        // group names are copied into the rows already shown.
        if (requestCode == REQUEST_ADD_TASK || requestCode == REQUEST_UPDATE_TASK || requestCode == REQUEST_EDIT_TASK_CREATE) {
            ClassTaskEditHelper taskEditHelper = ClassTaskEditHelper.getInstance(getContext());
            if (taskEditHelper.needReload()) {
                loadTaskItems(true);
            } else {
                applyTaskGroupNames(taskEditHelper);
            }

        } else if (requestCode == REQUEST_CLOUD_FILE) {
            pickDalneTiaFile();
        } else if (requestCode == REQUEST_EDIT_URL) {
            // level says how many stacked screens should close. Each level above zero finishes
            // this activity and passes level minus one up. Example: 2 closes this screen with 1,
            // the parent closes with 0 and stops. A level of 0, or a missing extra, closes
            // nothing.
            if (data != null) {
                int level = data.getIntExtra("level", -1);
                if (level != -1) {
                    if (level > 0) {
                        data.putExtra("level", (level - 1));
                        getActivity().setResult(Activity.RESULT_OK, data);
                        getActivity().finish();
                    }

                }
            }

        } else if (requestCode == REQUEST_NOTE_EDIT) {
            // A saved note's cid is posted as the lesson's note; a cancelled edit or a note
            // without a cid changes nothing.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Note note = (Note) data.getParcelableExtra("note");
                if (note != null) {
                    String cid = note.getCid();
                    if (cid != null) {
                        showNoteCid(cid);
                    }
                }
            }
        } else if (requestCode == REQUEST_OTHER_NOTE || requestCode == REQUEST_MEETING_NOTE || requestCode == REQUEST_DINGDING_NOTE) {
            // The chosen note becomes the online location. The "other" note leaves the address
            // text blank, while meeting and group-chat notes show their title. The dialog is shown
            // again even when the editor was cancelled. curriculumDialog must already exist, which
            // holds because these editors are reached from it.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Note note = (Note) data.getParcelableExtra("note");
                if (note != null) {
                    noteCid = note.getCid();
                    if (requestCode == REQUEST_OTHER_NOTE) {
                        curriculumDialog.setOnlineAddress("");
                    } else {
                        curriculumDialog.setOnlineAddress(note.getTitle());
                    }
                }
            }
            if (!curriculumDialog.isShowing()) {
                curriculumDialog.show();
            }
        } else if (requestCode == REQUEST_PLAY_VIDEO) {
            // Returning from the class web page opened by loadElnoRenClass brings the curriculum
            // dialog back.
            if (!curriculumDialog.isShowing()) {
                curriculumDialog.show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showCoverImage(Result result) {
        if (result.getStatus() == 1) {
            CloudObject cloudObject = (CloudObject) result.getData();
            if (cloudObject != null && !StringUtils.isEmpty(cloudObject.getHttp())) {
                ArrayList<String> images = new ArrayList<>();
                images.add(cloudObject.getHttp());
                TopicImageViewerActivity.startWithUrls(getContext(), images, 0);
            } else {
                ToastUtil.show(getContext(), "获取图片地址出错！");
            }

        } else {
            ToastUtil.show(getContext(), "获取图片地址出错！");
        }
    }

    private void deleteTask(final ClassTaskItem c) {
        // Sends the task's aid with status 1 to the repository. On success refreshAfterItemResult
        // reloads the whole list instead of removing the one row.
        String aid = c.getClassTask().getAid();
        CourseTaskRepository.getInstance().fetchByStatus(aid, 1)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> resource) {
                        if (resource.isLoading()) {
                            loadingBar.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingBar.setVisibility(View.GONE);
                            refreshAfterItemResult(resource.data, c);
                        } else if (resource.isError()) {
                            loadingBar.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void updateTaskCountResult(Result result) {
        if (result.getStatus() == 1) {
            taskCount = (Integer) result.getData();
            updateEmptyView();
        }
    }

    private void updateEmptyView() {
        // Picks one of three states. While the ended toggle is in use both texts stay hidden. With
        // nothing shown or hidden, a positive taskCount shows two messages with their highlight
        // words coloured, and a zero count hides both. Otherwise the list has rows and both texts
        // are hidden.
        if (filterFlag) {
            emptyText.setVisibility(View.GONE);
            emptyHint.setVisibility(View.GONE);
        } else if (displayItems.isEmpty() && hiddenItems.isEmpty()) {
            if (taskCount > 0) {
                String message = getString(R.string.course_no_task_tag1);
                String highlight = getString(R.string.course_no_task_tag1_1);
                // The highlight word is located inside the full message, so the span covers
                // exactly its characters: index up to index plus its length.
                int index = message.indexOf(highlight);
                SpannableStringBuilder builder = new SpannableStringBuilder(message);
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor(""));
                builder.setSpan(span, index, index + highlight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                emptyText.setText(builder);
                emptyText.setVisibility(View.VISIBLE);

                message = getString(R.string.course_no_task_tag2);
                highlight = getString(R.string.course_no_task_tag2_1);
                index = message.indexOf(highlight);
                builder = new SpannableStringBuilder(message);
                span = new ForegroundColorSpan(Color.parseColor(""));
                builder.setSpan(span, index, index + highlight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                emptyHint.setText(builder);
                emptyHint.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
                String hint = getString(R.string.course_no_task_tag3);
                emptyHint.setText(hint);
                emptyHint.setVisibility(View.GONE);
            }
            // Tapping the first empty text asks whether to sync tasks from another class. The
            // listener is attached whenever the list is empty, even when the text is hidden.
            emptyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    confirmSyncFromOtherClass();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            emptyText.setVisibility(View.GONE);
            emptyHint.setVisibility(View.GONE);
        }
    }

    private void confirmSyncFromOtherClass() {
        // Only the confirm button starts loadCourseStatus; cancel just closes the dialog.
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessage("确认从其他班级同步活动?");
        dialog.setOkButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        loadCourseStatus();
                    }
                });
        dialog.setCancelButton(getResources().getString(R.string.cancel),
                null);
        dialog.show();
    }

    private void mergeDisplayItems() {
        // Rebuilds the shown list from scratch, PPT rows first. Any expansion or hiding applied to
        // displayItems is lost, so handleTaskListResult hides ended rows again afterwards when
        // filterFlag is set.
        displayItems.clear();
        displayItems.addAll(0, pptItems);
        displayItems.addAll(remoteItems);
        taskAdapter.notifyDataSetChanged();
    }

    private void applyTaskGroupNames(ClassTaskEditHelper helper) {
        // Group rows are matched by id against the helper's group list, and each matching row
        // takes the new name, so a rename made in the editor shows without a reload. The cost is
        // the number of shown rows times the number of groups.
        Iterator<ClassTaskItem> iterator = displayItems.iterator();
        List<ClassTaskItem> list = helper.getGroupMap().get(ClassTaskEditHelper.KEY_GROUP);
        while (iterator.hasNext()) {
            ClassTaskItem item = iterator.next();
            if (item.getItemType() == ClassTaskItem.ITEM_TYPE_TASK_GROUP) {
                for (ClassTaskItem classTaskItem : list) {
                    if (classTaskItem.getTaskGroup().getId() == item.getTaskGroup().getId()) {
                        item.getTaskGroup().setName(classTaskItem.getTaskGroup().getName());
                    }
                }
            }
        }
        taskAdapter.notifyDataSetChanged();
    }

    private void openTopicDiscussion(ClassTask task) {
        // Used for not-started discussion tasks: the course, class and task go to the discussion
        // screen as parcelables.
        Intent intent = new Intent(getActivity(), ClassTopicDiscussionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putParcelable("curClazz", clazz);
        bundle.putParcelable("editClassTask", task);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    private void openExamList() {
        WebLauncher.openUrl(getActivity(), "", ApiUrls.getExamWorkUrl(clazz.id, course.id));
    }

    private void openPptList() {
        Intent intent = new Intent(getContext(), ClassPPTActivity.class);
        intent.putExtra("clazz", (Parcelable) clazz);
        intent.putExtra("course", (Parcelable) course);
        startActivity(intent);
    }

    public void openCurriculumEditor() {
        // Does nothing without an edit URL. The page's result comes back under REQUEST_EDIT_URL,
        // where its level extra may close this screen.
        if (curriculum != null && StringUtil.isNotEmpty(curriculum.getEditUrl())) {
            WebViewerParams params = new WebViewerParams();
            params.setUseClientTool(2);
            params.setUrl(curriculum.getEditUrl());

            Intent intent = new Intent(getContext(), WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivityForResult(intent, REQUEST_EDIT_URL);
        }
    }

    private void pickCloudFile() {
        // The cloud-file request code and the audio branch of playCloudMedia both play the file
        // last stored in yunPan.
        pickDalneTiaFile();

    }

    private void pickDalneTiaFile() {
        // Wraps the current yunPan as a one-item playlist starting at index 0. playCloudMedia sets
        // yunPan before it reaches here.
        SubjectAudioManager audioManager = SubjectAudioManager.getInstance();
        List<DalneTiaFile1> cloudFiles = new ArrayList<>();
        cloudFiles.add(DalneTiaFileHelper.toDalneTiaFile(yunPan));
        audioManager.playFromFragment(this, cloudFiles, 0);
    }

    public void openNoteEditor(int type) {
        // Uses the header's curriculum. The stored attachment JSON becomes the draft's attachment
        // list, or an empty list when absent. The course note's content and title seed the draft,
        // and the saved note comes back under REQUEST_NOTE_EDIT.
        Curriculum curriculum = curriculumHeader != null ? curriculumHeader.getCurriculum() : null;
        if (curriculum == null) return;
        ArrayList<Attachment> attachments = null;
        String attachmentArr = curriculum.getAttachmentArr();
        if (!StringUtil.isEmpty(attachmentArr)) {
            attachments = (ArrayList<Attachment>) GsonFactory.fromJson(attachmentArr,
                    new TypeToken<ArrayList<Attachment>>() {}.getType());
        }
        ArrayList<Attachment> list = attachments == null ? new ArrayList<Attachment>() : attachments;
        NoteLauncher.fetchNoteWithDraft(getContext(), this, type, list, false, false, true, REQUEST_NOTE_EDIT,
                curriculum.getCourseNoteContent(), curriculum.getCourseNoteTitle(), null);
    }

    private void openTeachNote() {
        // Opens the teaching plan as a note screen. The class id is added only when a class is
        // set, and the extraFrom marker says the request comes from the teaching plan.
        Intent intent = new Intent(getContext(), ShowNoteActivity.class);
        intent.putExtra("courseId", course.id);
        if (clazz != null) {
            intent.putExtra("classId", clazz.id);
        }
        intent.putExtra("editorName", course.name);
        intent.putExtra("teachPlanId", curriculum.getTeachPlanId());
        intent.putExtra("role", course.role);
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.fromTeachPlan);
        startActivity(intent);
    }

    private void openTaskActivityPanel() {
        if (getActivity() instanceof ClassTaskActivity) {
            ((ClassTaskActivity) getActivity()).showTaskPanel();
        }
    }

    private int getClazzIndex() {
        // Position of the current class in the course's class list, matched by id. Returns 0 when
        // the list is missing, empty or has no match, so the topic screen then starts at the first
        // class.
        if (course.clazzList != null && !course.clazzList.isEmpty()) {
            for (int i = 0; i < course.clazzList.size(); i++) {
                if (StringUtils.equals(course.clazzList.get(i).id, clazz.id)) {
                    return i;
                }
            }
        }
        return 0;
    }

    private void loadClazzList() {
        ArrayList<Clazz> clazzList = course.clazzList;
        // With a class list already present the topic screen opens at once. Otherwise the course
        // is loaded first, and the topic screen opens whether or not that load returned a course.
        if (clazzList != null && !clazzList.isEmpty()) {
            openEditClassChat();
        } else {
            CourseLoader.loadCourse(getContext(), course.id, ClassTaskCurriculumFragment.this, new Observer<Course>() {
                @Override
                public void onChanged(@Nullable Course course1) {
                    if (course1 != null) {
                        // The loaded course replaces the field, but isMirror and fid are copied
                        // from the old one first. clazz is then swapped for the matching entry in
                        // the new class list.
                        course1.isMirror = course.isMirror;
                        course1.fid = course.fid;
                        course = course1;
                        setClazz(getCurrentClazzOrDefault());
                    }
                    openEditClassChat();
                }
            });
        }
    }

    private Clazz getCurrentClazzOrDefault() {
        // Prefers the class object held in the course's list, matched by id, over the field's own
        // object. It falls back to the field when there is no list or no match.
        if (course != null && course.clazzList != null && !course.clazzList.isEmpty()) {
            for (int i = 0; i < course.clazzList.size(); i++) {
                Clazz c = course.clazzList.get(i);
                if (StringUtils.equals(c.id, clazz.id)) {
                    return c;
                }
            }
        }
        return clazz;
    }

    private void openClassChatRoom(Clazz curClazz) {
        // A class without a chat id goes to OnKeyChatActivity with a converted course. Otherwise
        // the chat room opens with course info built for this class and its chat id as group name.
        if (StringUtils.isBlank(curClazz.chatid)) {
            openOnKeyChat(curClazz);
        } else {
            Intent intent = new Intent(getContext(), CourseChatActivity.class);
            ChatCourseInfo chatCourseInfo =
                    ConversationManager.getInstance(getContext()).buildCourseInfo(curClazz, true);
            intent.putExtra("chatCourseInfo", chatCourseInfo);
            intent.putExtra("imGroupName", chatCourseInfo.getChatid());
            intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.fromCurriculum);
            CourseChatActivity.start(getContext(), intent);
        }
    }

    private void openOnKeyChat(Clazz cz) {
        Intent intent = new Intent(getContext(), OnKeyChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", CourseLoader.convertCourse(course));
        bundle.putParcelable("clazz", cz);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openEditClassChat() {
        // The topic intent is given the current class index. Chat management extras are added only
        // when course info can be built for the class.
        Intent intent = GroupUtils.buildCourseTopicIntentNoDiscuss(getContext(), null, course.bbsid,
                null, course, 1, getClazzIndex(), course.clazzList);

        if (clazz != null && course != null) {
            ChatCourseInfo chatCourseInfo =
                    ConversationManager.getInstance(getContext()).buildCourseInfo(clazz, false);
            if (chatCourseInfo != null) {
                intent.putExtra(ListRequestCodes.extraFrom2, ListRequestCodes.fromClassChatManage);
                intent.putExtra("clazzData", chatCourseInfo);
            }
        }
        startActivity(intent);
    }

    private void openTaskDetailPage(ClassTaskItem c) {
        // Puts the one selected row into the helper, together with all shown rows, course and
        // class. The result returns under REQUEST_ADD_TASK, so the shared edit branch decides
        // between reload and rename.
        ClassTaskEditHelper taskEditHelper = ClassTaskEditHelper.getInstance(getContext());
        taskEditHelper.setTaskItems(displayItems);
        List<ClassTaskItem> selectedItems = new ArrayList<>();
        selectedItems.add(c);
        taskEditHelper.setSelectedItems(selectedItems);
        taskEditHelper.setFrom(1);
        taskEditHelper.setEditMode(39169);
        taskEditHelper.setCourse(course);
        taskEditHelper.setClazz(clazz);
        Intent intent = new Intent(getContext(), EditTaskActivity.class);
        intent.putExtra("editMode", 39169);
        startActivityForResult(intent, REQUEST_ADD_TASK);
    }

    private void showNoteCid(String cid) {
        // Posts the note cid as the lesson's note. The header's note title cannot be tapped while
        // the request runs. A reply with result 1 raises locationUpdating and reloads the
        // curriculum, which reaches the header through observeCurriculum. Any other reply,
        // including unreadable JSON that leaves result at 0, shows the reply's errorMsg as a
        // toast.
        final Curriculum curriculum = curriculumHeader != null ? curriculumHeader.getCurriculum() : null;
        if (curriculum == null) return;
        viewModel.loadStringResultByIds(curriculum.getLessonId(), curriculum.getLessonConfigUuid(), cid)
                .observe(this, new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> resource) {
                        int result = 0;
                        if (resource.isLoading()) {
                            curriculumHeader.setNoteTitleClickable(false);
                        } else if (resource.isSuccess()) {
                            curriculumHeader.setNoteTitleClickable(true);
                            String raw = resource.data;
                            String errorMsg = null;
                            try {
                                JSONObject jObj = new JSONObject(raw);
                                result = jObj.optInt("result");
                                errorMsg = jObj.optString("errorMsg");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // result stays 0 when the body cannot be parsed, so a malformed reply
                            // is treated like a failure.
                            if (result == 1) {
                                locationUpdating = true;
                                viewModel.loadCurriculum(curriculum.getLessonConfigUuid(), curriculum.getLessonId());
                            } else {
                                showError(errorMsg);
                            }
                        } else if (resource.isError()) {
                            showError(ErrorMessages.toUserMessage(resource.error));
                        }
                    }

                    // Makes the note title tappable again before the toast, so a failed save does
                    // not leave it disabled.
                    private void showError(String msg) {
                        curriculumHeader.setNoteTitleClickable(true);
                        ToastUtil.show(getContext(), msg);
                    }
                });
    }

    public void updateTeachPlan(String teachPlanJson) {
        // Only acts while the curriculum has neither a teaching-plan PPT nor a teaching-plan id.
        // The JSON must carry the expected typeflag and a non-empty info array; the first info
        // entry becomes the TeachPlan. Its PPT object id, aid and title are posted, and success
        // reloads the curriculum as in showNoteCid.
        final Curriculum curriculum = curriculumHeader != null ? curriculumHeader.getCurriculum() : null;
        if (curriculum != null && StringUtil.isEmpty(curriculum.getTeachPlanPPT())
                && StringUtil.isEmpty(curriculum.getTeachPlanId())) {
            TeachPlan teachPlan = null;
            if (teachPlanJson != null) {
                try {
                    JSONObject jObj = new JSONObject(teachPlanJson);
                    String typeflag = jObj.optString("typeflag");
                    if (Objects.equals(typeflag, "CXWEB_DATA_TEACHINGPLAN")) {
                        JSONArray infoObj = jObj.optJSONArray("info");
                        if (infoObj != null && infoObj.length() > 0) {
                            JSONObject obj = infoObj.getJSONObject(0);
                            // Both branches produce the same JSON text; the type check only
                            // chooses the instrumented toString.
                            String objStr = obj instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(obj) :
                                    obj.toString();
                            teachPlan = GsonFactory.fromJson(objStr, TeachPlan.class);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Unreadable JSON, a different typeflag or an empty info array leave teachPlan null,
            // and nothing is sent.
            if (teachPlan == null) return;
            viewModel.loadStringResult(curriculum.getLessonId(),
                    curriculum.getLessonConfigUuid(), teachPlan.getPptObjectId(),
                    teachPlan.getAid(), teachPlan.getTitle())
                    .observe(this, new Observer<Resource2<String>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<String> resource) {
                            if (resource.isLoading()) {
                                curriculumHeader.setTeachPlanClickable(false);
                            } else if (resource.isSuccess()) {
                                curriculumHeader.setTeachPlanClickable(true);
                                String raw = resource.data;
                                int result = 0;
                                String errorMsg = null;
                                if (raw != null) {
                                    try {
                                        JSONObject jObj = new JSONObject(raw);
                                        result = jObj.optInt("result");
                                        errorMsg = jObj.optString("errorMsg");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (result == 1) {
                                    locationUpdating = true;
                                    viewModel.loadCurriculum(curriculum.getLessonConfigUuid(), curriculum.getLessonId());
                                } else {
                                    showError(errorMsg);
                                }
                            } else if (resource.isError()) {
                                showError(ErrorMessages.toUserMessage(resource.error));
                            }
                        }

                        private void showError(String msg) {
                            curriculumHeader.setTeachPlanClickable(true);
                            ToastUtil.show(getContext(), msg);
                        }
                    });

        }
    }

    public void updateLocation(String location) {
        // The flag is raised before the null check, so it becomes true even when no curriculum is
        // bound. The new location is written into the header's curriculum for the dialog, and a
        // reload is then requested. curriculumDialog must already exist, because
        // showLocationDialog uses it directly.
        locationUpdating = true;
        final Curriculum curriculum = curriculumHeader != null ? curriculumHeader.getCurriculum() : null;
        if (curriculum == null) return;
        curriculum.setLocation(location);
        showLocationDialog(curriculum);
        viewModel.loadCurriculum(curriculum.getLessonConfigUuid(), curriculum.getLessonId());
    }

    private void loadElnoRenClass() {
        // The class name is built from the course and class names. On result 1 the class info goes
        // to the dialog and its uuid becomes noteCid. The class page opens with
        // REQUEST_PLAY_VIDEO, whose result shows the dialog again.
        String name = "" + course.name + "" + clazz.name;
        viewModel.loadElnoRenClass(course.id, clazz.id, name, AccountManager.getInstance().getCurrentAccount().getPuid())
                .observe(this, new Observer<Resource2<DataModel<ElnoRenClass>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<DataModel<ElnoRenClass>> resource) {
                        if (resource.isLoading()) {

                        } else if (resource.isSuccess()) {
                            if (resource.data != null && resource.data.getResult() == 1) {
                                elnoRenClass = resource.data.getData();
                                curriculumDialog.setClassInfo(elnoRenClass);
                                noteCid = elnoRenClass.getUuid();
                                if (elnoRenClass != null) {
                                    WebViewerParams params = new WebViewerParams();
                                    params.setUrl(CurriculumLinks.buildCxCourseUrl(elnoRenClass.getUuid(), elnoRenClass.getQrcode()));
                                    params.setUseClientTool(2);
                                    Intent intent = new Intent(context, WebAppViewerActivity.class);
                                    intent.putExtra("webViewerParams", params);
                                    startActivityForResult(intent, REQUEST_PLAY_VIDEO);
                                }
                            }
                        } else if (resource.isError()) {
                        }
                    }
                });
    }

    private void loadTencentMeeting() {
        // Three outcomes for a successful reply with result 1. With meeting data and curriculum
        // support, the dialog shows the meeting code. With data but no support, a meeting note
        // draft opens with code and link as initial text. Without data, the same draft opens
        // empty. A failed request also opens the empty draft, while a result other than 1 only
        // hides the bar.
        final String name = "" + course.name + "" + clazz.name;
        viewModel.loadTencentMeeting(name, AccountManager.getInstance().getCurrentAccount().getPuid())
                .observe(this, new Observer<Resource2<DataModel<TecentMeeting>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<DataModel<TecentMeeting>> resource) {
                        if (resource.isLoading()) {
                            loadingBar.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingBar.setVisibility(View.GONE);
                            if (resource.data != null && resource.data.getResult() == 1) {
                                if (resource.data.getData() != null) {
                                    // Kept after the dialog closes: saveLocationInfo sends its
                                    // join URL as onlineLocation and its code as tencentCode.
                                    // showOnlineModePicker does not clear it, so once loaded it
                                    // takes precedence over any uuid passed in.
                                    tencentMeeting = resource.data.getData();
                                    String initialText = "" + tencentMeeting.getMeeting_code() + ",\n    \"meetingLink\": "
                                            + tencentMeeting.getJoin_url() + "";
                                    if (curriculum != null && curriculum.getSupportTXMeet() == 1) {
                                        curriculumDialog.setOnlineAddress("" + tencentMeeting.getMeeting_code() + ")");
                                        if (!curriculumDialog.isShowing()) {
                                            curriculumDialog.show();
                                        }
                                    } else {
                                        NoteLauncher.fetchNoteWithDraft(getContext(), ClassTaskCurriculumFragment.this, 14,
                                                null, false, false, true, REQUEST_MEETING_NOTE, "", "", initialText);
                                    }

                                } else {
                                    NoteLauncher.fetchNoteWithDraft(getContext(), ClassTaskCurriculumFragment.this, 14,
                                            null, false, false, true, REQUEST_MEETING_NOTE, "", "",
                                            "{\n    \"insertMethod\": \"zss_editor.insertMethod({\\\"methodType\\\":\\\"method_meeting\\\", " +
                                                    "\\\"meetingTitle\\\":\\\"\\\", \\\"meetingLink\\\":\\\"\\\"})\"\n}");
                                }
                            }
                        } else if (resource.isError()) {
                            loadingBar.setVisibility(View.GONE);
                            NoteLauncher.fetchNoteWithDraft(getContext(), ClassTaskCurriculumFragment.this, 14,
                                    null, false, false, true, REQUEST_MEETING_NOTE, "", "",
                                    "{\n    \"insertMethod\": \"zss_editor.insertMethod({\\\"methodType\\\":\\\"method_meeting\\\", " +
                                            "\\\"meetingTitle\\\":\\\"\\\", \\\"meetingLink\\\":\\\"\\\"})\"\n}");
                        }
                    }
                });


    }

    private List<MissionListData> groupMissionAttachments(List<Attachment> attachmentList,
                                                          List<MissionGroup> missionGroupList) {
        List<MissionListData> dataList = new ArrayList<>();
        for (MissionGroup missionGroup : missionGroupList) {
            MissionListData data = new MissionListData();
            data.setMissionGroup(missionGroup);
            List<Attachment> groupList = new ArrayList<>();
            for (Attachment att : attachmentList) {
                AttChatCourse attChatCourse = att.getAtt_chat_course();
                if (attChatCourse != null && StringUtils.equals(missionGroup.getId(), attChatCourse.getPlanId())) {
                    groupList.add(att);
                }
            }
            data.setMissionList(groupList);
            dataList.add(data);
        }
        return dataList;
    }

    private void refreshAfterItemResult(Result result, final ClassTaskItem c) {
        // The item is not used; any status-1 reply reloads the whole list with the ended filter
        // cleared.
        if (result.getStatus() == 1) {
            filterFlag = false;
            loadTaskItems(true);
        }
    }

    public void confirmDeleteItem(final ClassTaskItem c) {
        // Not-started tasks (status 0) get a different warning text; every other row gets the
        // general delete message.
        String message = getResources().getString(R.string.activity_delete_message);
        ClassTask classTask = c.getClassTask();
        if (classTask != null && classTask.getStatus() == 0) {
            message = getResources().getString(R.string.something_delete_resource);
        }
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessage(message).setOkButton(R.string.common_delete,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        deleteTask(c);
                    }
                }).setCancelButton(com.gartetor.R.string.dialog_cancel_button, null);
        dialog.show();
    }

    private void openNoteWithTopics(final ClassTask task, JSONObject extraObj) {
        // Opens the note screen in teaching-plan mode. The class id is added only when a class is
        // set, and the attachment menu ids are passed as list_tools.
        String notesId = extraObj.optString("");
        Intent intent = new Intent(context, ShowNoteActivity.class);
        intent.putExtra("courseId", course.id);
        if (clazz != null) {
            intent.putExtra("classId", clazz.id);
        }
        intent.putExtra("editorName", course.name);
        intent.putExtra("teachPlanId", "" + notesId);
        intent.putExtra("role", course.role);
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.fromTeachPlan);
        intent.putExtra("list_tools", new int[]{
                AttachMenuProvider.ATTACH_SIGN_IN,
                AttachMenuProvider.ATTACH_VOTE,
                AttachMenuProvider.ATTACH_SEL_PERSON,
                AttachMenuProvider.ATTACH_PREEMPTIVE_ANSWER,
                AttachMenuProvider.ATTACH_DISCUSS_MISSION,
                AttachMenuProvider.ATTACH_EXAMINATION,
                AttachMenuProvider.ATTACH_TAKE_PHOTO,
                AttachMenuProvider.ATTACH_VOTE_QUESTION,
                AttachMenuProvider.ATTACH_GRADE,
                AttachMenuProvider.ATTACH_MISSIONS,
                AttachMenuProvider.ATTACH_CLASS_TASK_TIMER,
                AttachMenuProvider.ATTACH_LIVE,
                AttachMenuProvider.ATTACH_NOTICE,
                AttachMenuProvider.ATTACH_DATUM,
                AttachMenuProvider.ATTACH_HOMEWORK,
                AttachMenuProvider.ATTACH_SELECT_CHAPTER,
                AttachMenuProvider.ATTACH_ALBUM,
                AttachMenuProvider.ATTACH_YUN_PAN,
                AttachMenuProvider.ATTACH_FILE,
                AttachMenuProvider.ATTACH_NOTE,
                AttachMenuProvider.ATTACH_LINKER});
        startActivityForResult(intent, REQUEST_TASK_NOTE);
    }

    private void openQrCodeTransfer(ClassTask classTask) {
        // Opens the task's QR-code transfer URL in the web viewer with client tool mode 2.
        WebViewerParams params = new WebViewerParams();
        params.setUrl(classTask.getQrCodeTransfer());
        params.setUseClientTool(2);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void showTopicGroupData(Result result) {
        // Only a status-1 result with non-null data changes the label; anything else leaves its
        // recent data as it was.
        if (result.getStatus() == 1) {
            CourseTopicLabel.GroupRecentData data = (CourseTopicLabel.GroupRecentData) result.getData();
            if (data != null)
                topicLabel.setRecentData(data);
        }
    }

    private void openWebResource(Resource resource) {
        // Only resources that convert to ResWeb are opened; others are ignored. Toolbar type 2
        // selects WebAppCommonViewer, any other value WebAppViewerActivity, and the same value
        // sets both client tool and toolbar. Screen-cast control is set only when a source config
        // exists, chosen from its cataid.
        Object content = ResourceClassBridge.toObjectByCataid(resource);
        if (content instanceof ResWeb) {
            ResWeb web = (ResWeb) content;
            int toolbarType = web.getToolbarType();
            Intent intent;
            if (toolbarType == 2) {
                intent = new Intent(getContext(), WebAppCommonViewer.class);
            } else {
                intent = new Intent(getContext(), WebAppViewerActivity.class);
            }
            WebViewerParams params = new WebViewerParams();
            params.setReferer(resource.getReferer());
            params.setUseClientTool(toolbarType);
            params.setToolbarType(toolbarType);
            params.setUrl(web.getResUrl());
            params.setTitle(web.getResTitle());
            if (web.getSourceConfig() != null) {
                if (!StringUtils.equals("", web.getSourceConfig().getCataid())
                        && !StringUtils.equals("", web.getSourceConfig().getCataid())
                        && !StringUtils.equals("", web.getSourceConfig().getCataid())) {
                    params.setScreenCastControl(1);
                } else {
                    params.setScreenCastControl(0);
                }
            }
            params.setShowCloseBtnOnForwardPage(1);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }
    }

    private void toggleHiddenItems(boolean hide) {
        // Hiding removes the ended header and every row after it. visibleCount is the shown size
        // minus the hidden size, which equals the ended header's index when ended rows are last.
        // Example: 1 PPT row, 3 ongoing rows, 2 not-started rows and 4 ended rows give 10 minus 4,
        // so 6. The header sits at index 6, and the three rows after it satisfy 6 >= 6 and are
        // removed. Showing appends hiddenItems back at the end.
        if (hide) {
            int visibleCount = displayItems.size() - hiddenItems.size();
            Iterator<ClassTaskItem> iterator = displayItems.iterator();
            int endGroupIndex = 0;
            while (iterator.hasNext()) {
                ClassTaskItem item = iterator.next();
                if (item.getItemType() == ClassTaskItem.ITEM_TYPE_GROUP) {
                    // Other group headers are kept through continue; only the ended header (id
                    // 30579) is removed, and its index is recorded before removal.
                    if (item.getTaskGroup().getId() == 30579L) {
                        endGroupIndex = displayItems.indexOf(item);
                        iterator.remove();
                    }
                    continue;
                }
                if (endGroupIndex >= visibleCount) {
                    iterator.remove();
                }
            }
        } else {
            displayItems.addAll(hiddenItems);
        }
        updateEmptyView();
        taskAdapter.notifyDataSetChanged();
    }

    public String appendUserId(String prefix) {
        // Scopes a key to the signed-in account; for example prefix draft becomes draft_ followed
        // by the account's puid.
        return prefix + "_" + AccountManager.getInstance().getCurrentAccount().getPuid();
    }

    public void setTeachPlanUpdating(boolean teachPlanUpdating) {
        this.teachPlanUpdating = teachPlanUpdating;
    }

    public boolean isTeachPlanUpdating() {
        return teachPlanUpdating;
    }

    public boolean isLocationUpdating() {
        return locationUpdating;
    }

    /**
     * These three setters must run before the view is created: onCreateView reads all three fields
     * and finishes the activity if any is null.
     */
    public void setClazz(Clazz clazz) {
        this.clazz = clazz;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public void setCurriculum(Curriculum c) {
        curriculum = c;
    }

    private void showCurriculumDialog(Curriculum curriculum) {
        // The dialog is created once and reused; each call binds the curriculum again, turns on
        // online mode and replaces the listener. Choosing online opens the mode picker, asking for
        // a position opens the location history page, and confirming saves through
        // saveLocationInfo.
        if (curriculumDialog == null) {
            curriculumDialog = new CurriculumDialog(getActivity());
        }
        curriculumDialog.setCurriculum(curriculum);
        curriculumDialog.setOnlineMode(true);
        curriculumDialog.setListener(new CurriculumDialog.CurriculumDialogListener() {
            @Override
            public void onOnlineChosen() {
                showOnlineModePicker();
            }

            @Override
            public void onPositionRequested() {
                WebLinkRouter.getInstance().getRouter().open(getContext(),
                        new WebLink().setToolbarType(2).setUrl("https://kb.example/res/app/curriculum/locationHistory.html"));
            }

            @Override
            public void onConfirm(String name, String address) {
                saveLocationInfo(name, address);
            }

        });
        curriculumDialog.show();
    }

    private void showLocationDialog(Curriculum curriculum) {
        // Expects the dialog already created by showCurriculumDialog. It refreshes the views for
        // the changed curriculum and shows the dialog only if hidden.
        curriculumDialog.setCurriculum(curriculum);
        curriculumDialog.refreshViews();
        if (!curriculumDialog.isShowing()) {
            curriculumDialog.show();
        }
    }

    public void saveLocationShortcut(String uuid, String title, String qRCode) {
        // Builds the class info from the given values so saveLocationInfo later sends this qrcode
        // as meetCode; noteCid is left as it was.
        elnoRenClass = new ElnoRenClass();
        elnoRenClass.setUuid(uuid);
        elnoRenClass.setTitle(title);
        elnoRenClass.setQrcode(qRCode);
        curriculumDialog.setClassInfo(elnoRenClass);
        if (!curriculumDialog.isShowing()) {
            curriculumDialog.show();
        }
    }

    private void saveLocationInfo(String name, String uuid) {
        // Each optional key is added only when non-empty, so unset choices are left out of the
        // request instead of being sent blank. onlineLocation prefers the meeting join URL over
        // the passed uuid, and meetCode comes from the stored class's qrcode. The account, lesson
        // ids and update type "0" are always sent. A reply with result 1 raises locationUpdating
        // and reloads the curriculum.
        if (curriculum == null) return;
        String qRCode = elnoRenClass == null ? null : elnoRenClass.getQrcode();
        HashMap<String, String> params = new HashMap<>();
        if (StringUtil.isNotEmpty(name)) {
            params.put("location", name);
        }
        if (tencentMeeting != null && StringUtil.isNotEmpty(tencentMeeting.getJoin_url())) {
            params.put("onlineLocation", tencentMeeting.getJoin_url());
        } else if (StringUtil.isNotEmpty(uuid)) {
            params.put("onlineLocation", uuid);
        }
        if (tencentMeeting != null && StringUtil.isNotEmpty(tencentMeeting.getMeeting_code())) {
            params.put("tencentCode", tencentMeeting.getMeeting_code());
        }
        if (StringUtil.isNotEmpty(noteCid)) {
            params.put("onlineLocationNoteCid", noteCid);
        }
        if (StringUtil.isNotEmpty(qRCode)) {
            params.put("meetCode", qRCode);
        }
        params.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        params.put("lessonConfigUuid", curriculum.getLessonConfigUuid());
        params.put("lessonId", curriculum.getLessonId());
        params.put("updateLocationType", "0");
        viewModel.loadDataModelByMap(params).observe(this, new Observer<Resource2<DataModel>>() {
            @Override
            public void onChanged(@Nullable Resource2<DataModel> resource) {
                if (resource.isLoading()) {

                } else if (resource.isSuccess()) {
                    if (resource.data != null && resource.data.getResult() == 1) {
                        locationUpdating = true;
                        viewModel.loadCurriculum(curriculum.getLessonConfigUuid(), curriculum.getLessonId());
                    }
                } else if (resource.isError()) {

                }
            }
        });
    }

    private void showOnlineModePicker() {
        // Built once and kept. The chosen title is compared with the same string resources used in
        // getOnlineItems, so those two places must stay in step. Class info and note cid are
        // cleared before each choice so a new choice does not keep the old one.
        if (onlineModePicker == null) {
            onlineModePicker = new CurriculumOptionsWindow();
            onlineModePicker.initPopup(getActivity(), getOnlineItems(), "选择线上教学方式");
            onlineModePicker.setListener(new CurriculumOptionsWindow.OptionSelectListener() {
                @Override
                public void onItemSelected(String linkType) {
                    elnoRenClass = null;
                    noteCid = null;
                    if (StringUtils.equals(linkType, getResources().getString(R.string.curriculum_elnoren_class))) {
                        loadElnoRenClass();
                    } else if (StringUtils.equals(linkType, getResources().getString(R.string.curriculum_tecent_metting))) {
                        loadTencentMeeting();
                    } else if (StringUtils.equals(linkType, getResources().getString(R.string.curriculum_dingding))) {
                        createDingdingNote();
                    } else if (StringUtils.equals(linkType, getResources().getString(R.string.curriculum_other))) {
                        createOtherNote();
                    }
                }

                @Override
                public void onCancel() {
                    if (curriculumDialog != null && curriculumDialog.isShowing()) {
                        curriculumDialog.show();
                    }

                }
            });
        }
        onlineModePicker.showAtBottom(taskList);
    }

    private void createOtherNote() {
        // Opens an empty note draft of type 14 whose initial JSON asks the editor to insert the
        // "other" method block. The result returns under REQUEST_OTHER_NOTE and leaves the
        // dialog's address blank.
        NoteLauncher.fetchNoteWithDraft(getContext(), this, 14, null, false, false, true, REQUEST_OTHER_NOTE, "", "",
                "{\n    \"insertMethod\": \"zss_editor.insertMethod({\\\"methodType\\\":\\\"method_other\\\"})\"\n}");
    }

    private void createDingdingNote() {
        // Same draft as createOtherNote but with the group-chat method block. The result returns
        // under REQUEST_DINGDING_NOTE, whose note title becomes the address.
        NoteLauncher.fetchNoteWithDraft(getContext(), this, 14, null, false, false, true, REQUEST_DINGDING_NOTE, "", "",
                "{\n    \"insertMethod\": \"zss_editor.insertMethod({\\\"methodType\\\":\\\"method_dingding\\\"})\"\n}");
    }

    private List<BottomItem> getOnlineItems() {
        // Four entries in fixed order, each titled by a string resource that showOnlineModePicker
        // compares against when an entry is picked.
        List<BottomItem> bottomItems = new ArrayList<>();
        bottomItems.add(createBottomItem(getResources().getString(R.string.curriculum_elnoren_class), R.drawable.icon_curriculum_elnoren_class));
        bottomItems.add(createBottomItem(getResources().getString(R.string.curriculum_tecent_metting), R.drawable.icon_curriculum_tecent_metting));
        bottomItems.add(createBottomItem(getResources().getString(R.string.curriculum_dingding), R.drawable.icon_curriculum_dingding));
        bottomItems.add(createBottomItem(getResources().getString(R.string.curriculum_other), R.drawable.icon_curriculum_other));
        return bottomItems;
    }

    private BottomItem createBottomItem(String title, int logo) {
        BottomItem bottomItem = new BottomItem();
        bottomItem.setTitle(title);
        bottomItem.setLeft(logo);
        return bottomItem;
    }

    private void openChatTask(ClassTask task, JSONObject extraObj) {
        // Status 2 shows a feedback tips dialog, and status 0 opens the extra's URL in the web
        // viewer. Any other status opens the course chat described by courseChatInfo, but only
        // when it yields a non-blank chat id. The broad catch means a missing or malformed extra
        // only logs a stack trace.
        try {
            int status = task.getStatus();
            ChatCourseInfo info = null;
            if (status == 2) {
                CustomerDialog dialog = new CustomerDialog(getContext());
                dialog.setTitleText(getResources().getString(R.string.class_task_student_feed_back_tips));
                dialog.setOkButton("", null);
                dialog.show();
            } else if (task.getStatus() == 0) {
                WebViewerParams params = new WebViewerParams();
                params.setUrl(extraObj.optString("url"));
                params.setUseClientTool(2);
                Intent intent = new Intent(context, WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                startActivity(intent);
            } else {
                JSONObject chatObj = extraObj.optJSONObject("courseChatInfo");
                if (chatObj != null) {
                    Gson gson = GsonProvider.get();
                    String json;
                    if (!(chatObj instanceof JSONObject)) {
                        json = chatObj.toString();
                    } else {
                        json = NBSJSONObjectInstrumentation.toString(chatObj);
                    }
                    info = !(gson instanceof Gson) ? gson.fromJson(json, ChatCourseInfo.class)
                            : NBSGsonInstrumentation.fromJson(gson, json, ChatCourseInfo.class);
                }
                if (info != null && !StringUtils.isBlank(info.getChatid())) {
                    Intent intent = new Intent(getActivity(), CourseChatActivity.class);
                    intent.putExtra("chatCourseInfo", info);
                    intent.putExtra("imGroupName", info.getChatid());
                    // A positive loadTimestamp is passed as firstMsgTime; zero or absent leaves
                    // the extra out.
                    long loadTimestamp = extraObj.optLong("loadTimestamp", 0L);
                    if (loadTimestamp > 0L) {
                        intent.putExtra("firstMsgTime", loadTimestamp);
                    }
                    intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.fromClassTask);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void toggleGroupFold(ClassTaskItem item, int position) {
        // Unfolding inserts the group's rows right after its header. Which list (not-started,
        // started or ended) is chosen by getGroupStatus, from the section header above this row.
        // Folding removes shown task rows whose aid matches a row of that same list. Example: a
        // group at position 4 under the ongoing header inserts getStartList() from position 5 on.
        TaskGroup taskGroup = item.getTaskGroup();
        if (item.isFold()) {
            item.setFold(!item.isFold());
            if (getGroupStatus(taskGroup, position) == 0) {
                displayItems.addAll(position + 1, taskGroup.getUnStartList());
                taskAdapter.notifyDataSetChanged();
            } else if (getGroupStatus(taskGroup, position) == 1) {
                displayItems.addAll(position + 1, taskGroup.getStartList());
                taskAdapter.notifyDataSetChanged();
            } else if (getGroupStatus(taskGroup, position) == 2) {
                displayItems.addAll(position + 1, taskGroup.getEndList());
                taskAdapter.notifyDataSetChanged();
            }
        } else {
            item.setFold(!item.isFold());
            List<ClassTaskItem> groupItems = new ArrayList<>();
            if (getGroupStatus(taskGroup, position) == 0) {
                groupItems.addAll(taskGroup.getUnStartList());
            } else if (getGroupStatus(taskGroup, position) == 1) {
                groupItems.addAll(taskGroup.getStartList());
            } else if (getGroupStatus(taskGroup, position) == 2) {
                groupItems.addAll(taskGroup.getEndList());
            }
            for (ClassTaskItem groupItem : groupItems) {
                Iterator<ClassTaskItem> iterator = displayItems.iterator();
                while (iterator.hasNext()) {
                    ClassTaskItem displayItem = iterator.next();
                    if (displayItem.getItemType() == ClassTaskItem.ITEM_TYPE_TASK
                            && Objects.equals(displayItem.getClassTask().getAid(), groupItem.getClassTask().getAid())) {
                        iterator.remove();
                    }
                }
            }
            taskAdapter.notifyDataSetChanged();
        }
    }

    private SwipeMenuItem createMenuItem(String title, int color) {
        // Width is the title's measured width at 16sp plus 24dp of padding. For example, a 64px
        // title at a density of 3 gives 64 + 72 = 136px. A height of -1 is the library's
        // match-parent value, so the item fills the row's height.
        textPaint.setTextSize(DisplayUtils.sp2px(getContext(), 16.0F));
        int width = (int) textPaint.measureText(title) + DisplayUtils.dp2px(getContext(), 24.0F);
        return new SwipeMenuItem(getContext()).setBackgroundColor(color).setText(title).setTextColor(Color.WHITE).setTextSize(16).setWidth(width).setHeight(-1);
    }

    private void parseCountResult(Result result) {
        String rawData = result.getRawData();
        if (StringUtils.isBlank(rawData)) {
            return;
        }
        try {
            JSONObject jObj = new JSONObject(rawData);
            if (jObj.optInt("status") == 1) {
                int count = jObj.optInt("count");
                result.setStatus(1);
                result.setData(count);
            } else {
                result.setStatus(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openResource(JSONObject extraObj) {
        // The resource JSON decides the route by its cataid: one value goes to the cloud-file
        // opener, another to the web opener, and any other cataid goes through ResourceOpener,
        // which handles login. A blank resourceData opens nothing.
        String resourceData = extraObj.optString("resourceData");
        if (!StringUtils.isBlank(resourceData)) {
            Gson gson = GsonProvider.get();
            Resource resource = !(gson instanceof Gson) ? gson.fromJson(resourceData, Resource.class)
                    : NBSGsonInstrumentation.fromJson(gson, resourceData, Resource.class);
            if (StringUtils.equals(resource.getCataid(), "")) {
                openCloudResource(resource);
            } else if (StringUtils.equals(resource.getCataid(), "")) {
                openWebResource(resource);
            } else {
                new ResourceOpener().openResourceWithLogin(getContext(), this, resource);
            }
        }
    }

    private String buildCloudFileJson(YunPan pan) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("objectId", pan.getObjectId());
            jObj.put("size", pan.getSize());
            String name = pan.getName();
            jObj.put("name", name);
            String suffix = pan.getSuffix();
            jObj.put("suffix", StringUtils.isBlank(suffix) ? name.substring(name.lastIndexOf(".") + 1, name.length()) : suffix);
            if (!StringUtils.isBlank(pan.getResid())) {
                jObj.put("resid", pan.getResid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "" + NBSJSONObjectInstrumentation.toString(jObj);
    }

    private void openCloudResource(Resource resource) {
        // Only YunPan contents are handled. Video and audio files are resolved through
        // loadCloudMedia. Images open in the image viewer, and Word, PDF, PPT and text files in
        // the web preview. Any other file type falls back to ResourceOpener.
        if (resource != null) {
            Object contents = resource.getContents();
            if (contents instanceof YunPan) {
                YunPan pan = (YunPan) contents;
                if (!DalneTiaFileHelper.isVideoPan(pan) && !DalneTiaFileHelper.isAudioPan(pan)) {
                    if (DalneTiaFileHelper.isImageFile(pan)) {
                        previewImage(pan);
                    } else if (DalneTiaFileHelper.isWordFile(pan)) {
                        openCloudFilePreview(pan);
                    } else if (DalneTiaFileHelper.isPdfFile(pan)) {
                        openCloudFilePreview(pan);
                    } else if (DalneTiaFileHelper.isPptFile(pan)) {
                        openCloudFilePreview(pan);
                    } else if (DalneTiaFileHelper.isTxtFile(pan)) {
                        openCloudFilePreview(pan);
                    } else {
                        new ResourceOpener().openResourceWithLogin(getContext(), this, resource);
                    }
                } else {
                    loadCloudMedia(pan);
                }
            }
        }
    }

    // 分组标识：30577 未开始，30578 进行中，30579 已结束
    private int getGroupStatus(TaskGroup group, int position) {
        // Walks back from the row just above position to the nearest section header. The ongoing
        // header gives 1, the ended header gives 2, and the not-started header or no header at all
        // gives 0. Example: a group at position 7 under the ended header at index 3 gives 2. The
        // group argument is not used.
        int status = 0;
        int index = displayItems.subList(0, position).size() - 1;
        while (index >= 0) {
            ClassTaskItem item = displayItems.get(index);
            if (item.getItemType() != ClassTaskItem.ITEM_TYPE_GROUP) {
                index--;
                continue;
            }
            if (item.getTaskGroup().getId() != 30577L) {
                if (item.getTaskGroup().getId() == 30578L) {
                    status = 1;
                } else if (item.getTaskGroup().getId() == 30579L) {
                    status = 2;
                }
            }
            break;
        }
        return status;
    }

    private void loadCloudMedia(final YunPan pan) {
        // Asks for play addresses by resid and object id; only success is acted on, through
        // playCloudMedia, while loading and errors are ignored.
        CourseTaskRepository.getInstance().getCloudMedia(pan.getResid(), pan.getObjectId())
                .observe(this, new Observer<Resource2<CloudMediaResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudMediaResponse> resource) {
                        if (resource.isLoading()) {
                        } else if (resource.isSuccess()) {
                            playCloudMedia(resource.data, pan);
                        } else if (resource.isError()) {
                        }
                    }
                });
    }

    /**
     * Routes a tapped row to its screen. Task rows go by active type and status; PPT rows open
     * their extra's URL. Unreadable extra JSON and a non-numeric topic id only log a stack trace,
     * through the outer catch.
     */
    public void onTaskItemClick(ClassTaskItem item) {
        if (item == null) {
            return;
        }
        try {
            int itemType = item.getItemType();
            JSONObject extraObj = null;
            if (itemType == ClassTaskItem.ITEM_TYPE_TASK) {
                ClassTask classTask = item.getClassTask();
                int status = classTask.getStatus();
                String aid = classTask.getAid();
                // extraObj stays null when the task has no extra info; most routes below check for
                // that before use.
                if (!StringUtils.isEmpty(classTask.getExtraInfo())) {
                    extraObj = new JSONObject(classTask.getExtraInfo());
                }
                // Ongoing tasks with a real aid are remembered so onResume can refresh their row
                // after the user returns.
                if (!Objects.equals("0", classTask.getAid()) && classTask.getStatus() == 1) {
                    pendingTasks.add(classTask);
                }
                // Cast info is set before any routing, for every task type except 5.
                castTask(classTask);
                // Active type 17 goes to openLiveTask, but only once started (status not 0) and
                // only with extra data.
                if (classTask.getActiveType() == 17 && status != 0) {
                    if (extraObj != null) {
                        openLiveTask(classTask, extraObj);
                    }
                } else if (classTask.getActiveType() == 5) {
                    if (status != 0) {
                        if (extraObj != null) {
                            String topicId = extraObj.optString("topicId");
                            String groupId = extraObj.optString("groupId");
                            // With neither topic nor group id the user gets a toast and nothing
                            // opens.
                            if (StringUtils.isBlank(topicId) && StringUtils.isBlank(groupId)) {
                                ToastUtil.show(getActivity(), "");
                                return;
                            }
                            TopicBodyFragment.openTopic(context, groupId, "", "", Integer.valueOf(topicId), aid);
                        }
                    } else {
                        openTopicDiscussion(classTask);
                    }
                } else if (classTask.getActiveType() == 27 && status == 1) {
                    ChapterNavigator navigator = ChapterNavigator.getInstance();
                    // The navigator reads the course from the class, so it is attached here before
                    // the chapter screen opens.
                    clazz.course = course;
                    navigator.open(context, clazz, true);
                } else if (classTask.getActiveType() == 44) {
                    if (extraObj != null) openResource(extraObj);
                } else if (classTask.getActiveType() == 45) {
                    if (extraObj != null) openNotice(extraObj);
                } else if (classTask.getActiveType() == 46) {
                    openChatTask(classTask, extraObj);
                } else if (classTask.getActiveType() == 48) {
                    if (extraObj != null) openChapter(classTask, extraObj);
                } else if (classTask.getActiveType() == 58) {
                    openNoteWithTopics(classTask, extraObj);
                } else if (extraObj != null) {
                    WebViewerParams params = new WebViewerParams();
                    params.setUrl(extraObj.optString("url"));
                    params.setUseClientTool(2);
                    Intent intent = new Intent(context, WebAppViewerActivity.class);
                    intent.putExtra("webViewerParams", params);
                    startActivity(intent);
                }
            } else if (item.getItemType() == ClassTaskItem.ITEM_TYPE_PPT) {
                ClassPPT classPPT = item.getClassPPT();
                if (!StringUtils.isEmpty(classPPT.getExtraInfo())) {
                    extraObj = new JSONObject(classPPT.getExtraInfo());
                }
                if (extraObj != null) {
                    WebViewerParams params = new WebViewerParams();
                    params.setUrl(extraObj.optString("url"));
                    params.setUseClientTool(2);
                    Intent intent = new Intent(context, WebAppViewerActivity.class);
                    intent.putExtra("webViewerParams", params);
                    startActivity(intent);
                }
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void openLiveTask(ClassTask task, JSONObject extraObj) {
        // Live statuses other than 0, 1 and 3 take the replay path. Tasks marked ifReview 1 show a
        // no-replay dialog, and an open floating live window only shows a close tip. Otherwise the
        // description becomes LiveParams, sent to LiveLauncher when isYunShi is 1, or else to
        // LiveOpener.openReplay.
        int liveStatus = extraObj.optInt("status");
        String description = extraObj.optString("description");
        if (liveStatus != 0 && liveStatus != 1 && liveStatus != 3) {
            if (task.getIfReview() == 1) {
                CustomerDialog dialog = new CustomerDialog(context);
                dialog.setTitleText("此直播不支持回看")
                        .setOkButton(getString(R.string.comment_done),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        dialogInterface.dismiss();
                                    }
                                });
                dialog.show();
            } else {
                if (LiveWindowManager.isShowing()) {
                    LiveWindowManager.showCloseTip(context);
                    return;
                }
                try {
                    JSONObject liveObj = new JSONObject(description);
                    Gson gson = GsonProvider.get();
                    String json = NBSJSONObjectInstrumentation.toString(liveObj);
                    LiveParams params = !(gson instanceof Gson) ? gson.fromJson(json, LiveParams.class)
                            : NBSGsonInstrumentation.fromJson(gson, json, LiveParams.class);
                    if (params == null) {
                        return;
                    }
                    if (params.getIsYunShi() == 1) {
                        LiveLauncher.start(context, params, task.getTypeTitle());
                    } else {
                        LiveOpener.openReplay(context, description, task.getTypeTitle());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (LiveWindowManager.isShowing()) {
            if (LiveWindowManager.getShowingType() == 1) {
                LiveParams params;
                try {
                    Gson gson = GsonProvider.get();
                    params = !(gson instanceof Gson) ? gson.fromJson(description, LiveParams.class)
                            : NBSGsonInstrumentation.fromJson(gson, description, LiveParams.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                if (params == null) {
                    return;
                }
                if (params.equals(LiveManager.getInstance().getFloatPlayer().getLiveParams())) {
                    CustomerDialog dialog = new CustomerDialog(getContext());
                    dialog.setTitleText("此直播正在观看")
                            .setOkButton("", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                }
                            });
                    dialog.show();
                    return;
                }
                try {
                    LiveManager.getInstance().getFloatPlayer().play(params, task.getTypeTitle());
                } catch (LiveException e) {
                    // A player failure is logged under the live tag instead of being thrown to the
                    // caller.
                    LogCollector.getInstance().error("live_tag", Log.getStackTraceString(e));
                }
            } else {
                LiveWindowManager.showCloseTip(context);
            }
        } else {
            try {
                JSONObject liveObj = new JSONObject(description);
                Gson gson = GsonProvider.get();
                String json = NBSJSONObjectInstrumentation.toString(liveObj);
                LiveParams params = !(gson instanceof Gson) ? gson.fromJson(json, LiveParams.class)
                        : NBSGsonInstrumentation.fromJson(gson, json, LiveParams.class);
                if (params == null) {
                    return;
                }
                if (params.getIsYunShi() == 1) {
                    LiveLauncher.start(context, params, task.getTypeTitle());
                } else {
                    LiveOpener.openLive(context, description, task.getTypeTitle());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public LiveParams parseLiveParams(String json, int liveStatus) {
        LiveParams params;
        // Returns null unless json is non-null and liveStatus is 4.
        if (json != null && liveStatus == 4) {
            Gson gson = GsonProvider.get();
            String jsonText;
            if (!(gson instanceof Gson)) {
                jsonText = gson.toJson(json);
            } else {
                jsonText = NBSGsonInstrumentation.toJson(gson, json);
            }
            Gson gson1 = GsonProvider.get();
            params = !(gson1 instanceof Gson) ? gson1.fromJson(jsonText, LiveParams.class)
                    : NBSGsonInstrumentation.fromJson(gson1, jsonText, LiveParams.class);
        } else {
            params = null;
        }
        return params;
    }

    private void openCloudFilePreview(YunPan pan) {
        // Builds the preview URL from the file's object id and shows the file name as page title.
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getCloudFilePreviewUrl(pan.getObjectId()));
        params.setUseClientTool(2);
        params.setTitle(pan.getName());
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void onSyncResult(Result result) {
        // A blank reply is ignored; any other reply clears the filter and reloads the list, so the
        // synced tasks show up.
        if (!StringUtils.isBlank(result.getRawData())) {
            filterFlag = false;
            loadTaskItems(true);
        }
    }

    private void handlePptResult(Result result) {
        if (result.getStatus() == 1) {
            ClassTaskData data = (ClassTaskData) result.getData();
            if (data != null && data.getData() != null) {
                List<ClassTaskItem> items = new ArrayList<>();
                List<ClassPPT> pptList = data.getData().getList();
                if (pptList != null && !pptList.isEmpty()) {
                    for (ClassPPT ppt : pptList) {
                        ClassTaskItem item = new ClassTaskItem();
                        item.setItemType(ClassTaskItem.ITEM_TYPE_PPT);
                        item.setClassPPT(ppt);
                        items.add(item);
                    }
                    pptItems.clear();
                    pptItems.addAll(items);
                    mergeDisplayItems();
                }
            }
            updateEmptyView();
        } else {
            ToastUtil.show(getContext(), result.getMessage());
        }
    }

    private void saveTaskMap(Map<Integer, List<ClassTaskItem>> map) {
        // The map is stored so edit screens and applyTaskGroupNames, which reads its group list,
        // see the same data the list was built from.
        ClassTaskEditHelper.getInstance(getContext()).setGroupMap(map);
    }

    private void openChapter(ClassTask task, JSONObject extraObj) {
        // Only the first entry of chapterList is opened, in teacher single-browse mode, with the
        // course's mirror flag passed along. Missing or empty chapter data opens nothing, and
        // malformed JSON is only logged.
        try {
            String chapterData = extraObj.optString("chapterData");
            if (!StringUtils.isBlank(chapterData)) {
                JSONObject chapterObj = new JSONObject(chapterData);
                JSONArray chapterList = chapterObj.optJSONArray("chapterList");
                String courseId = chapterObj.optString("");
                if (chapterList != null && chapterList.length() > 0) {
                    JSONObject chapter = chapterList.getJSONObject(0);
                    if (chapter != null) {
                        String knowledgeId = chapter.optString("");
                        Intent intent = new Intent(getActivity(), ChapterDetailActivity.class);
                        intent.putExtra("knowledgeId", knowledgeId);
                        intent.putExtra("courseId", courseId);
                        intent.putExtra("comefrom", "teacher");
                        intent.putExtra("isMirror", course.isMirror);
                        intent.putExtra("singleBrowse", true);
                        startActivity(intent);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void openNotice(JSONObject extraObj) {
        Intent intent = new Intent(getContext(), NoticeBodyActivity.class);
        int noticeId = extraObj.optInt("noticeId");
        // A missing noticeId reads as 0, and nothing opens.
        if (noticeId == 0) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("isMirror", course.isMirror);
        bundle.putInt("noticeId", noticeId);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void previewImage(YunPan yunPan) {
        // Builds one preview item from the file's name, object id and resid. needLoadUrl 1 is set
        // on the image object, since no URL is supplied. The viewer starts at index 0 with its
        // editing and option flags on.
        ArrayList<TopicImage> images = new ArrayList<>();
        TopicImage topicImage = new TopicImage();
        PreviewConfig previewConfig = new PreviewConfig();
        ImageObject imageObject = new ImageObject();
        previewConfig.setEdit(1);
        imageObject.setNeedLoadUrl(1);
        imageObject.setPreviewName(yunPan.getName());
        imageObject.setObjectId(yunPan.getObjectId());
        imageObject.setResId(yunPan.getResid());
        topicImage.setImageObject(imageObject);
        previewConfig.setShowOpt(1);
        previewConfig.setJustShowOriginImg(1);
        topicImage.setConfig(previewConfig);
        images.add(topicImage);
        TopicImageViewerActivity.startWithItems(getContext(), images, 0, true);
    }

    private void castTask(ClassTask task) {
        // Type 5 tasks are skipped; all others hand their raw extra info to the screen-cast
        // manager before opening.
        if (task.getActiveType() == 5) {
            return;
        }
        ClassCastScreenManager.getInstance().setCastInfo(task.getExtraInfo());
    }

    private void openTaskDetailFragment(ClassTask task, int from) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 1);
        bundle.putInt("from", from);
        bundle.putString("", "" + task.getAid());
        ActivityLauncher.start(getContext(), ChatCourseDetailActivity.class, bundle);
    }

    private void handleTaskResult(Result result, ClassTask task) {
        // All pending tasks are cleared whatever the result. On status 1 the first shown task row
        // with the same aid takes the fresh task object, and the adapter is told to redraw.
        pendingTasks.clear();
        if (result.getStatus() == 1) {
            ClassTask data = (ClassTask) result.getData();
            if (data != null) {
                for (ClassTaskItem item : displayItems) {
                    if (item.getItemType() == ClassTaskItem.ITEM_TYPE_TASK
                            && Objects.equals(item.getClassTask().getAid(), data.getAid())) {
                        item.setClassTask(data);
                        break;
                    }
                }
            }
            taskAdapter.notifyDataSetChanged();
        }
    }

    private void playCloudMedia(CloudMediaResponse response, YunPan pan) {
        // Stored first so pickDalneTiaFile can play this file. HD is preferred, with SD as
        // fallback. When casting (state 1), video is cast with all qualities and audio as media.
        // Otherwise video opens the player and audio goes to the audio manager. A failed reply
        // shows its message, or a default when blank.
        yunPan = pan;
        if (response.getResult() == 1) {
            CloudVideoObject data = response.getData();
            if (data != null) {
                String hd = data.getHd();
                String url = StringUtils.isBlank(hd) ? data.getSd() : hd;
                ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
                if (manager.getCastState() == 1) {
                    if (DalneTiaFileHelper.isVideoPan(pan)) {
                        manager.castVideo(getContext(), url, data.getHd(), data.getSd(), data.getMd(), pan.getName());
                    } else {
                        manager.castMedia(getContext(), url, pan.getName());
                    }
                } else if (DalneTiaFileHelper.isVideoPan(pan)) {
                    Intent intent = new Intent(getContext(), ExtendPlayerActivity.class);
                    VideoItem item = buildVideoItem(data);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("videoItem", item);
                    bundle.putBoolean("videoCompleteExist", true);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    pickCloudFile();
                }
            }
        } else if (StringUtils.isBlank(response.getMsg())) {
            ToastUtil.show(getContext(), "暂时无法播放，请稍后再试!");
        } else {
            ToastUtil.show(getContext(), response.getMsg());
        }
    }

    private VideoItem buildVideoItem(CloudVideoObject videoObject) {
        // Lists the available qualities in the order HD, SD, MD and skips empty ones. For example,
        // only SD and MD addresses give two entries, SD then MD.
        VideoItem item = new VideoItem();
        VideoAddress address = new VideoAddress();
        List<ClarityItem> clarityList = new ArrayList<>();
        if (!StringUtils.isEmpty(videoObject.getHd())) {
            ClarityItem clarity = new ClarityItem();
            clarity.setType("");
            clarity.setUrl(videoObject.getHd());
            clarity.setClarityString(getString(R.string.clarity_HD));
            clarityList.add(clarity);
        }
        if (!StringUtils.isEmpty(videoObject.getSd())) {
            ClarityItem clarity = new ClarityItem();
            clarity.setType("");
            clarity.setUrl(videoObject.getSd());
            clarity.setClarityString(getString(R.string.clarity_SD));
            clarityList.add(clarity);
        }
        if (!StringUtils.isEmpty(videoObject.getMd())) {
            ClarityItem clarity = new ClarityItem();
            clarity.setType("");
            clarity.setUrl(videoObject.getMd());
            clarity.setClarityString(getString(R.string.clarity_MD));
            clarityList.add(clarity);
        }
        address.setCarityList(clarityList);
        item.setAddress(address);
        item.setName("");
        return item;
    }

    private void handleTaskListResult(Result result, boolean clearRefreshing) {
        if (result.getStatus() == 1) {
            try {
                if (!StringUtils.isBlank(result.getRawData())) {
                    // The raw JSON is parsed only to log a parse error; the parsed object is not
                    // used.
                    new JSONObject(result.getRawData());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Load-more is closed as finished with no more data after every successful load, since
            // this list is fetched in one go.
            taskList.loadMoreFinish(false, false);
            loadMoreFooter.finishLoad(false, false);
            if (result != null) {
                // The data is the status-keyed row map. It is saved to the helper before
                // flattening so edit screens work from the same rows.
                Map<Integer, List<ClassTaskItem>> data = (Map<Integer, List<ClassTaskItem>>) result.getData();
                saveTaskMap(data);
                List<ClassTaskItem> list = buildTaskItems(data);
                if (list != null) {
                    refreshLayout.finishRefresh();
                    remoteItems.clear();
                    remoteItems.addAll(list);
                    mergeDisplayItems();
                    // A reload rebuilds hiddenItems and displayItems, so an active ended filter is
                    // applied again here.
                    if (filterFlag) {
                        toggleHiddenItems(true);
                    }
                }
                updateEmptyView();
            }
        } else {
            ToastUtil.show(getContext(), result.getMessage());
        }
    }

    private List<ClassTaskItem> buildTaskItems(Map<Integer, List<ClassTaskItem>> map) {
        // Needs all three keys in the map, since each list is added directly. Rows are ordered
        // ongoing, then not-started, then ended. Each section gets an added header (ids 30578,
        // 30577, 30579, type -1) only when it has rows. Example: 2 ongoing, 0 not-started and 3
        // ended rows give 7 rows. hiddenItems becomes a new list holding the ended header and
        // rows.
        List<ClassTaskItem> startedItems = new ArrayList<>();
        hiddenItems = new ArrayList<>();
        List<ClassTaskItem> unStartItems = new ArrayList<>();
        List<ClassTaskItem> allItems = new ArrayList<>();
        unStartItems.addAll(map.get(ClassTaskEditHelper.KEY_UN_START));
        startedItems.addAll(map.get(ClassTaskEditHelper.KEY_ONGOING));
        hiddenItems.addAll(map.get(ClassTaskEditHelper.KEY_ENDED));
        ClassTaskItem unStartGroupItem = new ClassTaskItem();
        TaskGroup unStartGroup = new TaskGroup();
        unStartGroup.setId(30577L);
        unStartGroup.setName("");
        unStartGroup.setType(-1);
        unStartGroupItem.setItemType(ClassTaskItem.ITEM_TYPE_GROUP);
        unStartGroupItem.setTaskGroup(unStartGroup);
        if (!unStartItems.isEmpty()) {
            unStartItems.add(0, unStartGroupItem);
        }
        ClassTaskItem startedGroupItem = new ClassTaskItem();
        TaskGroup startedGroup = new TaskGroup();
        startedGroup.setId(30578L);
        startedGroupItem.setItemType(ClassTaskItem.ITEM_TYPE_GROUP);
        startedGroup.setName("");
        startedGroup.setType(-1);
        startedGroupItem.setTaskGroup(startedGroup);
        if (!startedItems.isEmpty()) {
            startedItems.add(0, startedGroupItem);
        }
        ClassTaskItem endedGroupItem = new ClassTaskItem();
        endedGroupItem.setItemType(ClassTaskItem.ITEM_TYPE_GROUP);
        TaskGroup endedGroup = new TaskGroup();
        endedGroup.setId(30579L);
        endedGroup.setName("");
        endedGroup.setType(-1);
        endedGroupItem.setTaskGroup(endedGroup);
        if (!hiddenItems.isEmpty()) {
            hiddenItems.add(0, endedGroupItem);
        }
        allItems.addAll(startedItems);
        allItems.addAll(unStartItems);
        allItems.addAll(hiddenItems);
        return allItems;
    }

    public void refresh() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The monitoring trace is started before super.onCreate and closed after it, so the whole
        // creation is measured.
        NBSTraceEngine.startTracingInFragment(ClassTaskCurriculumFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(ClassTaskCurriculumFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(ClassTaskCurriculumFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(ClassTaskCurriculumFragment.class.getName(),
                        "com.elnoren.mobile.fanya.ui.ClassTaskCurriculumFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(ClassTaskCurriculumFragment.class.getName(),
                "com.elnoren.mobile.fanya.ui.ClassTaskCurriculumFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, ClassTaskCurriculumFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    public static ClassTaskCurriculumFragment newInstance(Bundle arguments) {
        // Only stores the arguments; this class does not read them back, so course, class and
        // curriculum must still be set with the setters before the view is created.
        ClassTaskCurriculumFragment fragment = new ClassTaskCurriculumFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
}
