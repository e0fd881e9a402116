/*
 * Shows the task list of one class in a course: it fetches tasks grouped by status through
 * CourseTaskRepository, turns them into header and task rows, and puts them after any PPT rows in
 * displayItems. ClassTaskAdapter renders displayItems in a SwipeRecyclerView that carries three
 * header labels (class chat, topic, homework/exam) and a load-more footer. A row click is routed
 * by row type and activity type to chat, topic, live, resource, notice, chapter, note or web
 * screens. Swipe menus start sort, move, rename and delete flows that pass state through the
 * ClassTaskEditHelper singleton and come back through onActivityResult. setCourse and setClazz
 * must run before the view is created, and pull-to-refresh, EventBus events, deletes and syncs all
 * reload the list through loadTasks.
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
import com.elnoren.fanya.aphone.ui.course.ClassesSpaceLabel;
import com.elnoren.fanya.aphone.ui.course.CourseExamWorkLabel;
import com.elnoren.fanya.aphone.ui.course.CourseTopicLabel;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.course.ui.OnKeyChatActivity;
import com.elnoren.mobile.fanya.ClassPPT;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.ClassTaskData;
import com.elnoren.mobile.fanya.ClassTaskItem;
import com.elnoren.mobile.fanya.MissionListData;
import com.elnoren.mobile.fanya.TaskGroup;
import com.elnoren.mobile.fanya.ui.ClassPPTActivity;
import com.elnoren.mobile.fanya.ui.ClassTaskActivity;
import com.elnoren.mobile.fanya.ui.ClassTaskAdapter;
import com.elnoren.mobile.fanya.ui.ClassTopicDiscussionActivity;
import com.elnoren.mobile.fanya.ui.EditTaskActivity;
import com.elnoren.mobile.fanya.ui.RenameTaskActivity;
import com.elnoren.mobile.fanya.viewmodel.ClassTaskViewModel;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveParams;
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
import com.gartetor.common.ImageObject;
import com.elnoren.mobile.dalnetia.bean.PreviewConfig;
import com.gartetor.loader.Result;
import com.google.gson.Gson;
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

import app.imaging.GsonProvider;
import app.util2.DensityUtils;
import app.core.util.lang.StringUtil;
import app.storage2.ToastUtil;
import app.net.Resource2;
import app.base.lifecycle.ActivityLauncher;
import app.live.AttachMenuProvider;
import app.base.BaseFragment;
import app.core.base.log.LogCollector;
import app.course.ChapterNavigator;
import app.course.CourseLoader;
import app.api.ApiUrls;
import app.attachment.videoupload.ConversationManager;
import app.chat.model.IntHolder;
import app.course.LiveLauncher;
import app.cloud.audio.DalneTiaFileHelper;
import app.cloud.audio.SubjectAudioManager;
import app.datalist.ListRequestCodes;
import app.course.live.CourseTaskRepository;
import editor.html.ChatCourseDetailActivity;
import group.topic.detail.TopicBodyFragment;
import app.group.listing.GroupUtils;
import app.live.push.LiveManager;
import app.core.mobile.live.LiveOpener;
import app.core.mobile.live.LiveWindowManager;
import app.launch.ResourceOpener;
import app.course.track.CourseMenuTracker;
import app.core.mobile.task.ClassTaskEditHelper;
import app.web.WebLauncher;

import java.util.ArrayList;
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
 * Holds the list rows, the status filter and the media being played as fields, so the loaders,
 * click handlers and fold toggles read and change the same lists. The lifecycle overrides wrap
 * their super calls with session tracing hooks.
 */
@NBSInstrumented
public class ClassTaskFragment extends BaseFragment {
    /**
     * The adapter is built on this exact list object, so any insert or remove here must be
     * followed by a notify call. refreshDisplayItems rebuilds it as pptItems followed by
     * taskItems, and the fold toggles then insert or remove rows in place.
     */
    public List<ClassTaskItem> displayItems = new ArrayList<>();//显示的taskItem列表
    /**
     * Rows from the last successful task fetch, in the order ongoing, not started, ended. Each
     * non-empty block starts with a generated group row.
     */
    public List<ClassTaskItem> taskItems = new ArrayList<>(); // 扣除PPT的列表
    /**
     * Filled only by handlePptList, and only when a reply holds a non-empty PPT list.
     * refreshDisplayItems places these rows ahead of every task row.
     */
    public List<ClassTaskItem> pptItems = new ArrayList<>(); // PPT列表

    /**
     * handleItemClick adds a task here when it has status 1 and an aid other than "0". onResume
     * refreshes the first entry, and a successful refresh reply clears the whole list.
     */
    public List<ClassTask> activeTasks = new ArrayList<>(); // 已打开的进行中任务

    /**
     * buildTaskGroups replaces this with a new list made of the ended group row and its tasks.
     * toggleEndedItems uses its size to find the tail of displayItems, and updateEmptyView counts
     * a non-empty list as content.
     */
    public ArrayList<ClassTaskItem> endedItems = new ArrayList<>(); // 结束项列表
    /**
     * Set only by handleTaskCount. When nothing is displayed, a value above zero picks the
     * highlighted two-line empty state, and zero or less hides both texts.
     */
    public int taskCount;
    public ClassTaskViewModel viewModel;
    public Context context;
    /**
     * Set to true by the ended toggle. While true, updateEmptyView hides both empty texts and
     * handleTaskListResult folds the ended rows again after a reload. Refresh, delete, sync and
     * the EventBus event reset it to false.
     */
    public boolean filtered = false; // 当前是否过滤已结束项
    /**
     * Written by handleCloudMedia and read by openDalneTiaPicker, which plays whichever file was
     * stored last.
     */
    public YunPan pendingYunPan; // 当前播放云盘视频
    public NBSTraceUnit traceUnit;
    public Attachment attachment;
    /**
     * startEditTask (move) uses REQUEST_ADD_TASK, startAddTasks uses REQUEST_EDIT_TASKS and
     * startSortTasks uses REQUEST_SORT_TASKS. All three share one reload-or-rename branch in
     * onActivityResult, whatever the result code.
     */
    public static final int REQUEST_ADD_TASK = 37137;
    public static final int REQUEST_EDIT_TASKS = 37138;
    public static final int REQUEST_SORT_TASKS = 37139;
    /**
     * On return with this code, onActivityResult replays pendingYunPan through openDalneTiaPicker.
     */
    public static final int REQUEST_UPLOAD_FILE = 37140;
    public static Set<Integer> REQUEST_CODES = new HashSet<>();
    /**
     * Passed by openNoteTask to startActivityForResult. onActivityResult has no branch of its own
     * for it, so only the super call sees its result.
     */
    public static final int REQUEST_NOTE = 37141;

    public Course course;
    public Clazz clazz;
    // 班级空间label
    public ClassesSpaceLabel classesSpaceLabel;

    public TextView loadingText;
    public TextView emptyText;
    public TextView emptyHintText;
    public View loadingView;  //等待加载过程
    public View loadingLayout;
    public View reloadView;    // 重新加载
    // 话题label
    public CourseTopicLabel topicLabel;
    // 作业考试label
    public CourseExamWorkLabel examWorkLabel;
    public SwipeRecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    public LoadMoreFooter loadMoreFooter;
    public PPTTaskHeader pptHeader;
    public ClassTaskAdapter adapter;

    /**
     * Used only by buildTagView to measure label text widths. It is shared across calls, and each
     * call sets the text size first.
     */
    public Paint measurePaint = new Paint();

    /**
     * Only attaches the bundle. course and clazz are not read from it here, so callers still need
     * setCourse and setClazz before the view is created.
     */
    public static ClassTaskFragment newInstance(Bundle arguments) {
        ClassTaskFragment fragment = new ClassTaskFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The view model is scoped to the host activity, so authority data set there is visible here.
     * Registering here pairs with the unregister in onDestroy, so updateMission receives events
     * from attach until destroy.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        viewModel = ViewModelProviders.of(getActivity()).get(ClassTaskViewModel.class);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(ClassTaskFragment.class.getName(), "com.elnoren.mobile.fanya.ui.ClassTaskFragment", container);
        // Without a parent container the fragment returns no view and starts no load. The tracing
        // end call is still made before returning.
        if (container == null) {
            NBSFragmentSession.fragmentOnCreateViewEnd(ClassTaskFragment.class.getName(), "com.elnoren.mobile.fanya.ui.ClassTaskFragment");
            return null;
        }
        // Both must have been set through the setters before this point. Otherwise the host
        // activity is finished and no view is built, which keeps the later course.id and clazz.id
        // reads from failing.
        if (course == null || clazz == null) {
            getActivity().finish();
            NBSFragmentSession.fragmentOnCreateViewEnd(ClassTaskFragment.class.getName(), "com.elnoren.mobile.fanya.ui.ClassTaskFragment");
            return null;
        }

        // Inflating with a null root means the XML root's layout params are not resolved against
        // the container.
        View rootView = inflater.inflate(com.elnoren.mobile.R.layout.class_task_list, null);
        initView(rootView);
        // A first load with hide=false shows the spinner while the request is loading.
        loadTasks(false);
        NBSFragmentSession.fragmentOnCreateViewEnd(ClassTaskFragment.class.getName(), "com.elnoren.mobile.fanya.ui.ClassTaskFragment");
        return rootView;
    }

    /**
     * Clearing the helper singleton on destroy drops the group map, task list and selections this
     * fragment stored in it, so a later screen starts empty.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        ClassTaskEditHelper.getInstance(getContext()).clear();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(ClassTaskFragment.class.getName(), "com.elnoren.mobile.fanya.ui.ClassTaskFragment");
        super.onResume();
        // Only tasks opened with status 1 since the last refresh reply are re-fetched. The topic
        // label's recent data is reloaded only when authority is present and discussion is enabled
        // (getDiscuss() == 1).
        if (!activeTasks.isEmpty()) {
            refreshActiveTask();
        }
        if (viewModel.getAuthority() != null) {
            if (viewModel.getAuthority().getDiscuss() == 1) {
                loadBbsVisibility();
            }
        }
        NBSFragmentSession.fragmentSessionResumeEnd(ClassTaskFragment.class.getName(), "com.elnoren.mobile.fanya.ui.ClassTaskFragment");
    }

    /**
     * Fetches the first tracked task by aid and hands a successful reply to updateTaskStatus.
     * Loading and error states do nothing, so after an error activeTasks keeps its entry and the
     * next resume tries again. The observer is tied to this fragment's lifecycle.
     */
    private void refreshActiveTask() {
        if (!isAdded()) return;
        if (activeTasks.isEmpty()) return;
        final ClassTask c = activeTasks.get(0);
        CourseTaskRepository.getInstance().fetchForClass(c.getAid())
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> resource) {
                        if (resource.isLoading()) {

                        } else if (resource.isSuccess()) {
                            updateTaskStatus(resource.data, c);
                        } else if (resource.isError()) {

                        }
                    }
                });
    }

    /**
     * Finds the views, wires the listeners and builds the list. recyclerView must be assigned
     * before initLoadMoreFooter, which adds the footer to it. The three labels become header rows
     * in the order they are added, and then the adapter is set on displayItems.
     */
    private void initView(View rootView) {
        // 加载提示
        loadingLayout = rootView.findViewById(com.elnoren.mobile.R.id.view_loading);
        // The loading layout starts hidden. Only syncFromOtherClazz shows it; the other loads use
        // loadingView instead.
        loadingLayout.setVisibility(View.GONE);
        loadingText = loadingLayout.findViewById(com.elnoren.mobile.R.id.tvLoading);
        loadingView = rootView.findViewById(com.gartetor.R.id.loading_view);
        loadingView.setVisibility(View.GONE);
        // 重新加载
        reloadView = rootView.findViewById(com.elnoren.mobile.R.id.view_reload);
        // Tapping the reload view runs a full load with the spinner shown.
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                loadTasks(false);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        emptyText = rootView.findViewById(com.elnoren.mobile.R.id.show_empty);
        emptyHintText = rootView.findViewById(com.elnoren.mobile.R.id.show_empty1);
        refreshLayout = rootView.findViewById(com.elnoren.mobile.R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(refreshListener);
        // pptHeader gets a click listener below that opens the PPT screen, but it is not added to
        // recyclerView in this method.
        pptHeader = new PPTTaskHeader(getContext());
        recyclerView = rootView.findViewById(com.elnoren.mobile.R.id.rv_task);
        initLoadMoreFooter();
        // 班级空间入口
        classesSpaceLabel = new ClassesSpaceLabel(getContext());
        classesSpaceLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                CourseMenuTracker.openClassGroupChat();
                openChat();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // 话题入口
        topicLabel = new CourseTopicLabel(getContext());
        topicLabel.setLogo(com.elnoren.mobile.R.drawable.ic_course_topic);
        topicLabel.setOnClickListener(new CourseTopicLabel.OnLabelClickListener() {
            @Override
            public void onClick() {
                CourseMenuTracker.openClassDiscussion();
                ensureCourseLoaded();
            }
        });
        // Both labels read the view model's authority when the view is built. They are public so
        // they can be called again if the authority changes later.
        updateTopicLabel();
        examWorkLabel = new CourseExamWorkLabel(getContext());
        examWorkLabel.setLogo(com.elnoren.mobile.R.drawable.ic_course_work_exam);
        examWorkLabel.setOnClickListener(new CourseExamWorkLabel.OnLabelClickListener() {
            @Override
            public void onClick() {
                CourseMenuTracker.openClassHomeworkExam();
                openCourseStatistics();
            }
        });
        updateExamLabel();
        // The three labels are added as header rows in this order. updateLoadMoreState subtracts
        // the header count when it counts content rows.
        recyclerView.addHeaderView(classesSpaceLabel);
        recyclerView.addHeaderView(topicLabel);
        recyclerView.addHeaderView(examWorkLabel);
        pptHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                openPptActivity();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // The footer's visibility is recomputed each time the scroll state changes, not on every
        // scrolled pixel.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                updateLoadMoreState();
            }
        });
        // Passing displayItems itself, not a copy, means every mutation of the field is what the
        // adapter shows after the next notify.
        adapter = new ClassTaskAdapter(context, displayItems);
        adapter.setOnItemActionListener(taskActionListener);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setOnItemMenuClickListener(itemMenuClickListener);
        recyclerView.setOnItemLongClickListener(itemLongClickListener);
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The footer is registered as the auto load-more view, but both load-more listeners are set to
     * null, so reaching the end fetches nothing. The footer starts hidden and only
     * updateLoadMoreState shows or hides it.
     */
    private void initLoadMoreFooter() {
        loadMoreFooter = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.setLoadMoreListener(null);
        recyclerView.setLoadMoreListener(null);
        loadMoreFooter.hide();
    }

    /**
     * Shows the footer only when there are more content rows than the visible span and the list is
     * scrolled past position 1. For example, 20 adapter items with 3 headers and 1 footer leave 16
     * content rows; with positions 0..9 visible the span is 9, 16 > 9 and 9 > 1, so the footer
     * shows. With 5 content rows all on screen it hides. Nothing changes while the footer reports
     * it is loading.
     */
    private void updateLoadMoreState() {
        if (!loadMoreFooter.isLoading()) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            int footerCount = recyclerView.getFooterCount();
            int headerCount = recyclerView.getHeaderCount();
            if (recyclerView.getAdapter().getItemCount() - headerCount - footerCount
                    > lastVisiblePosition - firstVisiblePosition && lastVisiblePosition > 1) {
                loadMoreFooter.show();
            } else {
                loadMoreFooter.hide();
            }
        }
    }

    /**
     * Does nothing unless the host activity is a ClassTaskActivity.
     */
    private void callParentTaskActivity() {
        if (getActivity() instanceof ClassTaskActivity) {
            ((ClassTaskActivity) getActivity()).showTaskPanel();
        }
    }

    /**
     * Uses the course's own Clazz entry when one matches. With an empty chat id it opens the
     * one-key chat screen with course and class. Otherwise it builds ChatCourseInfo through
     * ConversationManager and uses that object's chat id as the group name extra.
     */
    private void openCourseChat() {
        Clazz clazz = findCurrentClazz();
        if (clazz != null) {
            if (StringUtil.isEmpty(clazz.chatid)) {//班级群聊id为空
                openOnKeyChat(clazz);
            } else {
                Intent intent = new Intent(getContext(), CourseChatActivity.class);
                ChatCourseInfo data = ConversationManager.getInstance(getContext()).buildCourseInfo(clazz, true);
                intent.putExtra("chatCourseInfo", data);
                intent.putExtra("imGroupName", data.getChatid());
                intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode12);
                CourseChatActivity.start(getContext(), intent);
            }
        }
    }

    /**
     * Passes the course and the given class as parcelables in one bundle.
     */
    private void openOnKeyChat(Clazz clazz) {
        Intent intent = new Intent(getContext(), OnKeyChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putParcelable("clazz", clazz);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Clears the ended rows and the filter before reloading, so the empty state is judged on fresh
     * data. hide=true keeps the centre spinner off because the pull header already shows progress.
     */
    public OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            endedItems.clear();
            filtered = false;
            loadTasks(true);
        }
    };

    /**
     * Only task-group rows react to a long press, and they open the edit screen in add mode
     * (39170) with the current rows.
     */
    public OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        @Override
        public void onItemLongClick(View itemView, int adapterPosition) {
            ClassTaskItem item = adapter.getItem(adapterPosition);
            if (item.getItemType() == ClassTaskItem.ITEM_TYPE_TASK_GROUP) {
                startAddTasks();
            }
        }
    };

    /**
     * The adapter position is passed to the adapter's getItem, and the row is then dispatched by
     * handleItemClick.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int adapterPosition) {
            ClassTaskItem item = adapter.getItem(adapterPosition);
            handleItemClick(item);
        }
    };

    /**
     * Picks the menu by adapter view type. Not-started rows get four items (sort, move, rename,
     * delete), task rows get three (move, rename, delete), and other rows get none.
     * itemMenuClickListener depends on these positions.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            int itemType = adapter.getItemViewType(position);
            if (itemType == ClassTaskAdapter.ItemType.ITEM_TYPE_TASK.ordinal()) {
                rightMenu.addMenuItem(buildTagView(getString(com.gartetor.R.string.common_move), getResources().getColor(com.elnoren.mobile.R.color.common_move)));
                rightMenu.addMenuItem(buildTagView(getString(com.elnoren.mobile.R.string.common_rename), getResources().getColor(com.elnoren.mobile.R.color.common_stick)));
                rightMenu.addMenuItem(buildTagView(getString(com.elnoren.mobile.R.string.common_delete), getResources().getColor(com.gartetor.R.color.common_delete)));

            } else if (itemType == ClassTaskAdapter.ItemType.ITEM_TYPE_TASK_UN_START.ordinal()) {
                rightMenu.addMenuItem(buildTagView(getString(com.gartetor.R.string.sort), getResources().getColor(com.gartetor.R.color.common_edit)));
                rightMenu.addMenuItem(buildTagView(getString(com.gartetor.R.string.common_move), getResources().getColor(com.elnoren.mobile.R.color.common_move)));
                rightMenu.addMenuItem(buildTagView(getString(com.elnoren.mobile.R.string.common_rename), getResources().getColor(com.elnoren.mobile.R.color.common_stick)));
                rightMenu.addMenuItem(buildTagView(getString(com.elnoren.mobile.R.string.common_delete), getResources().getColor(com.gartetor.R.color.common_delete)));
            }
        }
    };


    /**
     * Width is the label's measured width at 16sp plus 24dp of padding. On a 2x density screen, a
     * label measuring 64px gets 64 + 48 = 112px. Height fills the row.
     */
    private SwipeMenuItem buildTagView(String label, int color) {
        measurePaint.setTextSize(DensityUtils.spToPx(getContext(), 16.0F));
        int width = (int) measurePaint.measureText(label) + DensityUtils.dpToPx(getContext(), 24.0F);
        return new SwipeMenuItem(getContext())
                .setBackgroundColor(color)
                .setText(label)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Fast repeated taps are dropped. Menu positions are decoded by task status, so they must stay
     * in line with the order in swipeMenuCreator.
     */
    public OnItemMenuClickListener itemMenuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            if (CommonUtils.isFastClick()) return;
            ClassTaskItem item = adapter.getItem(position);
            int menuPosition = menuBridge.getPosition();
            // Status 0 is read as the four-item menu, so position 0 is sort. For any other status
            // the menu starts at move.
            if (item.getClassTask() != null && item.getClassTask().getStatus() == 0) {
                // 未开始 排序、移动、重命名、删除
                if (menuPosition == 0) {
                    // 排序
                    startSortTasks();
                    menuBridge.closeMenu(); // 关闭菜单
                } else if (menuPosition == 1) {
                    startEditTask(item);
                    menuBridge.closeMenu(); // 关闭菜单
                } else if (menuPosition == 2) {
                    startRenameTask(item);
                    menuBridge.closeMenu();
                } else if (menuPosition == 3) {
                    confirmDeleteTask(item);
                    menuBridge.closeMenu(); // 关闭菜单
                }
            } else {
                // Positions here match the three-item menu: 0 move, 1 rename, 2 delete.
                if (menuPosition == 0) {
                    // 移动
                    startEditTask(item);
                    menuBridge.closeMenu(); // 关闭菜单
                } else if (menuPosition == 1) {
                    // 重命名
                    startRenameTask(item);
                } else if (menuPosition == 2) {
                    // 删除
                    confirmDeleteTask(item);
                    menuBridge.closeMenu(); // 关闭菜单
                }
            }
        }
    };

    public void onPageReady() {
    }

    /**
     * Appends the current account's puid after an underscore. For action "sort" and puid "123" the
     * result is "sort_123".
     */
    public String buildUserKey(String action) {
        return action + "_" + AccountManager.getInstance().getCurrentAccount().getPuid();
    }

    /**
     * Plays pendingYunPan as audio through openDalneTiaPicker.
     */
    private void onDalneTiaClick() {
        openDalneTiaPicker();
    }

    /**
     * Does nothing when any row is already displayed. It asks for the status list "0,1", where
     * loadTasks asks for "0,1,2", and it does not finish the pull-to-refresh indicator.
     */
    public void loadInitialTasks() {
        if (!displayItems.isEmpty()) return;
        filtered = false;
        CourseTaskRepository.getInstance().submitWithPuid(course.id, clazz.id, "", "0,1")
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleTaskListResult(resource.data, false);
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * The isAdded guard matters because this also runs from delayed handlers and activity results,
     * possibly after the fragment is detached. hide decides whether the spinner shows while
     * loading. The refresh indicator is finished on both success and error so it never hangs.
     */
    public void loadTasks(final boolean hide) {
        if (!isAdded()) return;

        CourseTaskRepository.getInstance().submitWithPuid(course.id, clazz.id, "", "0,1,2")
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> resource) {
                        if (resource.isLoading()) {
                            if (hide) loadingView.setVisibility(View.GONE);
                            else loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleTaskListResult(resource.data, hide);
                            refreshLayout.finishRefresh();
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                            refreshLayout.finishRefresh();
                        }
                    }
                });
    }

    /**
     * Needs a non-blank bbsid on the class. A successful reply goes to handleTopicRecentData, and
     * the spinner shows while the request is loading.
     */
    public void loadBbsVisibility() {
        if (StringUtil.isBlank(clazz.bbsid)) return;

        CourseTaskRepository.getInstance().fetchClassMembers("", clazz.bbsid, clazz.id)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleTopicRecentData(resource.data);
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Opens the homework/exam page built from the class id and course id, with an empty title.
     */
    private void openCourseStatistics() {
        WebLauncher.open(getActivity(), "", ApiUrls.getTeaWorkSkipUrl(clazz.id, course.id));
    }

    /**
     * Only a status of 1 with non-null data updates the topic label. The data is cast to
     * GroupRecentData, so the repository must deliver that type.
     */
    private void handleTopicRecentData(Result result) {
        if (result.getStatus() == 1) {
            CourseTopicLabel.GroupRecentData data = (CourseTopicLabel.GroupRecentData) result.getData();
            if (data != null) {
                topicLabel.setRecentData(data);
            }
        }
    }

    /*** 处理任务列表拉取 ***/
    private void handleTaskListResult(Result result, boolean hide) {
        // On status 1, resets the load-more state and stores the raw group map in the helper. It
        // then rebuilds the task rows, rebuilds displayItems with PPT rows first, and folds the
        // ended rows again if the filter was active. Any other status shows the server message as
        // a toast.
        if (result.getStatus() == 1) {
            try {
                if (!StringUtil.isEmpty(result.getRawData())) {
                    new JSONObject(result.getRawData());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            recyclerView.loadMoreFinish(false, false);
            loadMoreFooter.finishLoad(false, false);

            if (result != null) {
                Map<Integer, List<ClassTaskItem>> map = (Map<Integer, List<ClassTaskItem>>) result.getData();
                // The map goes into the helper before the rows are built, so the edit, sort and
                // move screens work on the same groups this list shows.
                saveTaskGroups(map);
                List<ClassTaskItem> itemList = buildTaskGroups(map);
                if (itemList != null) {
                    refreshLayout.finishRefresh();
                    taskItems.clear();
                    taskItems.addAll(itemList);
                    refreshDisplayItems();
                    // Rebuilding displayItems brings back the ended rows, so an active filter has
                    // to be applied again here.
                    if (filtered) {
                        toggleEndedItems(true);
                    }
                }
                updateEmptyView();
            }
        } else {
            ToastUtil.show(getContext(), result.getMessage());
        }
    }

    private void saveTaskGroups(Map<Integer, List<ClassTaskItem>> map) {
        ClassTaskEditHelper.getInstance(getContext()).setGroupMap(map);
    }

    /**
     * The map must hold lists under all three status keys; a missing key gives a null that addAll
     * rejects with a NullPointerException. Each non-empty list gets a generated group row at its
     * head, and the result runs ongoing, not started, ended. With 2 ongoing, 0 not started and 3
     * ended tasks, the result is 7 rows: ongoing header, 2 tasks, ended header, 3 tasks, and
     * endedItems holds 4 of them.
     */
    private List<ClassTaskItem> buildTaskGroups(Map<Integer, List<ClassTaskItem>> groupList) {
        List<ClassTaskItem> itemList = new ArrayList<>();
        // endedItems becomes a new list object here, so any older reference still points at the
        // previous list.
        endedItems = new ArrayList<>();
        List<ClassTaskItem> unStartList = new ArrayList<>();
        List<ClassTaskItem> goingList = new ArrayList<>();
        unStartList.addAll(groupList.get(ClassTaskEditHelper.KEY_UN_START));
        goingList.addAll(groupList.get(ClassTaskEditHelper.KEY_ONGOING));
        endedItems.addAll(groupList.get(ClassTaskEditHelper.KEY_ENDED));

        ClassTaskItem unStartGroup = new ClassTaskItem();
        unStartGroup.setItemType(ClassTaskItem.ITEM_TYPE_GROUP);
        TaskGroup taskGroup = new TaskGroup();
        // These fixed ids are how findGroupStatus and toggleEndedItems tell the three generated
        // status headers apart. Type -1 marks them as generated.
        taskGroup.setId(30577);
        taskGroup.setName("未开始");
        taskGroup.setType(-1);
        unStartGroup.setItemType(ClassTaskItem.ITEM_TYPE_GROUP);
        unStartGroup.setTaskGroup(taskGroup);
        if (!unStartList.isEmpty()) unStartList.add(0, unStartGroup);

        ClassTaskItem goingGroup = new ClassTaskItem();
        TaskGroup taskGroup1 = new TaskGroup();
        taskGroup1.setId(30578);
        goingGroup.setItemType(ClassTaskItem.ITEM_TYPE_GROUP);
        taskGroup1.setName("进行中");
        taskGroup1.setType(-1);
        goingGroup.setItemType(ClassTaskItem.ITEM_TYPE_GROUP);
        goingGroup.setTaskGroup(taskGroup1);
        if (!goingList.isEmpty()) goingList.add(0, goingGroup);

        ClassTaskItem endedGroup = new ClassTaskItem();
        endedGroup.setItemType(ClassTaskItem.ITEM_TYPE_GROUP);
        TaskGroup taskGroup2 = new TaskGroup();
        taskGroup2.setId(30579);
        taskGroup2.setName("已结束");
        taskGroup2.setType(-1);
        endedGroup.setItemType(ClassTaskItem.ITEM_TYPE_GROUP);
        endedGroup.setTaskGroup(taskGroup2);
        if (!endedItems.isEmpty()) endedItems.add(0, endedGroup);

        itemList.addAll(goingList);
        itemList.addAll(unStartList);
        itemList.addAll(endedItems);

        return itemList;
    }

    /**
     * displayItems is cleared and refilled in place, not replaced, because the adapter holds this
     * same list object.
     */
    private void refreshDisplayItems() {
        displayItems.clear();
        displayItems.addAll(0, pptItems);
        displayItems.addAll(taskItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Folding removes the ended header and the rows after it. end is the number of rows before the
     * ended block. index stays 0 until the ended header is met, then takes that header's position,
     * and each later non-group row is removed while index >= end. With 7 rows and endedItems at 4,
     * end is 3; the ended header sits at 3, so the 3 rows after it go and 3 rows remain. Unfolding
     * appends endedItems, header included, to the end.
     */
    private void toggleEndedItems(boolean fold) {
        if (fold) {
            int end = displayItems.size() - endedItems.size();
            int index = 0;
            Iterator<ClassTaskItem> iterator = displayItems.iterator();
            while (iterator.hasNext()) {
                ClassTaskItem item = iterator.next();
                if (item.getItemType() == ClassTaskItem.ITEM_TYPE_GROUP) {
                    if (item.getTaskGroup().getId() == 30579) {
                        index = displayItems.indexOf(item);
                        iterator.remove();
                    }
                    continue;
                }

                if (index >= end) iterator.remove();
            }
        } else {
            displayItems.addAll(endedItems);
        }
        updateEmptyView();
        adapter.notifyDataSetChanged();
    }

    /**
     * Reloads silently only when the reply has raw data. syncFromOtherClazz uses it; the
     * two-argument overload below checks status instead.
     */
    private void refreshAfterResult(Result result) {
        if (!StringUtil.isEmpty(result.getRawData())) {
            filtered = false;
            loadTasks(true);
        }
    }

    /**
     * The aid is passed as a string, and the request code is sent as the "from" argument, not used
     * as an activity request code.
     */
    private void openTaskFragment(ClassTask classTask, final int requestCode) {
        Bundle args = new Bundle();
        args.putInt("mode", 1);
        args.putInt("from", requestCode);
        args.putString("aid", classTask.getAid() + "");
        ActivityLauncher.start(getContext(), ChatCourseDetailActivity.class, args);
    }

    /**
     * With authority present the label takes it directly; without it the label falls back to the
     * default exam/test text.
     */
    public void updateExamLabel() {
        if (viewModel.getAuthority() != null) {
            examWorkLabel.setCourseAuthority(viewModel.getAuthority());
        } else {
            examWorkLabel.setTvLabel(getResources().getString(com.elnoren.mobile.R.string.course_exam_test));
        }
    }

    /**
     * The topic label shows only when authority exists and discussion is enabled (getDiscuss() ==
     * 1).
     */
    public void updateTopicLabel() {
        if (viewModel.getAuthority() != null && viewModel.getAuthority().getDiscuss() == 1) {
            topicLabel.showLabel();
        } else {
            topicLabel.hideLabel();
        }
    }

    /**
     * position is used as an index into displayItems, so it must match the adapter position.
     * Expanding inserts the group's list for its status section right after the header. Collapsing
     * removes every task row anywhere in displayItems whose aid matches a task in that list. The
     * status comes from findGroupStatus: 0 selects the not-started list, 1 the started list and 2
     * the ended list.
     */
    private void toggleGroupFold(ClassTaskItem fold, int position) {
        TaskGroup taskGroup = fold.getTaskGroup();
        if (fold.isFold()) {
            // 折叠 -> 展开
            fold.setFold(!fold.isFold());
            if (findGroupStatus(taskGroup, position) == 0) {
                displayItems.addAll(position + 1, taskGroup.getUnStartList());
                adapter.notifyDataSetChanged();
            } else if (findGroupStatus(taskGroup, position) == 1) {
                displayItems.addAll(position + 1, taskGroup.getStartList());
                adapter.notifyDataSetChanged();
            } else if (findGroupStatus(taskGroup, position) == 2) {
                displayItems.addAll(position + 1, taskGroup.getEndList());
                adapter.notifyDataSetChanged();
            }
        } else {
            // 展开 -> 折叠
            fold.setFold(!fold.isFold());
            // This local list shadows the taskItems field, and the field is not changed by a
            // collapse.
            List<ClassTaskItem> taskItems = new ArrayList<>();
            if (findGroupStatus(taskGroup, position) == 0) {
                taskItems.addAll(taskGroup.getUnStartList());
            } else if (findGroupStatus(taskGroup, position) == 1) {
                taskItems.addAll(taskGroup.getStartList());
            } else if (findGroupStatus(taskGroup, position) == 2) {
                taskItems.addAll(taskGroup.getEndList());
            }
            for (ClassTaskItem task : taskItems) {
                Iterator<ClassTaskItem> iterator = displayItems.iterator();
                while (iterator.hasNext()) {
                    ClassTaskItem item = iterator.next();
                    if (item.getItemType() == ClassTaskItem.ITEM_TYPE_TASK) {
                        // Objects.equals means two rows with null aids also match and are removed
                        // together.
                        if (Objects.equals(item.getClassTask().getAid(), task.getClassTask().getAid())) {
                            iterator.remove();
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    // ★★★★★★★★★★★★★ 操作 ★★★★★★★★★★★★★★★★★★
    public void confirmDeleteTask(final ClassTaskItem taskItem) {
        // Tasks with status 0 get a different confirmation message. Confirming calls
        // deleteTaskItem, and cancel has no listener, so it only closes the dialog.
        String message = getResources().getString(com.elnoren.mobile.R.string.activity_delete_message);
        ClassTask classTask = taskItem.getClassTask();
        if (classTask != null && classTask.getStatus() == 0) {
            message = getResources().getString(com.elnoren.mobile.R.string.something_delete_resource);
        }

        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessage(message)
                .setOkButton(com.elnoren.mobile.R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteTaskItem(taskItem);
                    }
                })
                .setCancelButton(com.gartetor.R.string.dialog_cancel_button, null);
        dialog.show();

    }

    /**
     * Sends the task's aid with the value 1 to the repository. A successful reply goes to the
     * overload that reloads when the server status is 1; the loading view shows while the request
     * is pending.
     */
    private void deleteTaskItem(final ClassTaskItem taskItem) {
        CourseTaskRepository.getInstance().deleteTask(taskItem.getClassTask().getAid(), 1)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            refreshAfterResult(resource.data, taskItem);
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * A server status of 1 resets the filter and reloads without the spinner. Any other status
     * leaves the list as it is.
     */
    private void refreshAfterResult(Result result, ClassTaskItem taskItem) {
        if (result.getStatus() == 1) {
            filtered = false;
            loadTasks(true);
        }
    }


    /**
     * The edit screen reads its data from the helper singleton: the current displayItems, the
     * course, the class, from = 1 and the edit mode. The mode is also sent as an intent extra. The
     * three launch methods differ only in mode, selection and request code.
     */
    private void startSortTasks() {
        ClassTaskEditHelper helper = ClassTaskEditHelper.getInstance(getContext());
        helper.setTaskItems(displayItems);
        helper.setFrom(1);
        helper.setEditMode(39171);
        helper.setCourse(course);
        helper.setClazz(clazz);
        Intent sortIntent = new Intent(getContext(), EditTaskActivity.class);
        sortIntent.putExtra("editMode", 39171);
        startActivityForResult(sortIntent, REQUEST_SORT_TASKS);
    }

    /**
     * Same set-up as sorting, but with mode 39170 and REQUEST_EDIT_TASKS.
     */
    private void startAddTasks() {
        ClassTaskEditHelper helper = ClassTaskEditHelper.getInstance(getContext());
        helper.setTaskItems(displayItems);
        helper.setFrom(1);
        helper.setEditMode(39170);
        helper.setCourse(course);
        helper.setClazz(clazz);

        Intent addIntent = new Intent(getContext(), EditTaskActivity.class);
        addIntent.putExtra("editMode", 39170);
        startActivityForResult(addIntent, REQUEST_EDIT_TASKS);
    }

    /**
     * Stores the one tapped row as the selection before launching with mode 39169. Its result
     * arrives under REQUEST_ADD_TASK.
     */
    private void startEditTask(ClassTaskItem taskItem) {
        ClassTaskEditHelper helper = ClassTaskEditHelper.getInstance(getContext());
        helper.setTaskItems(displayItems);
        List<ClassTaskItem> items = new ArrayList<>();
        items.add(taskItem);
        helper.setSelectedItems(items);
        helper.setFrom(1);
        helper.setEditMode(39169);
        helper.setCourse(course);
        helper.setClazz(clazz);

        Intent intent = new Intent(getContext(), EditTaskActivity.class);
        intent.putExtra("editMode", 39169);
        startActivityForResult(intent, REQUEST_ADD_TASK);
    }

    /**
     * Started without a request code, so onActivityResult never receives the rename screen's
     * return.
     */
    private void startRenameTask(ClassTaskItem taskItem) {
        Intent intent = new Intent(getContext(), RenameTaskActivity.class);
        intent.putExtra("task", taskItem.getClassTask());
        startActivity(intent);
    }

    /**
     * The casts pick the Parcelable overload of putExtra for both objects.
     */
    private void openPptActivity() {
        Intent pptIntent = new Intent(getContext(), ClassPPTActivity.class);
        pptIntent.putExtra("clazz", (Parcelable) clazz);
        pptIntent.putExtra("course", (Parcelable) course);
        startActivity(pptIntent);
    }

    /**
     * Handles task rows and PPT rows; other row types fall through. extraInfo is parsed before
     * anything else, so malformed JSON lands in the JSONException catch before the task is tracked
     * or cast. The branches are checked in order, so activity type 17 with status 0 skips the live
     * branch and reaches the final web branch, which opens the "url" field when extra info is
     * present.
     */
    public void handleItemClick(ClassTaskItem taskItem) {
        if (taskItem == null) return;
        try {
            if (taskItem.getItemType() == ClassTaskItem.ITEM_TYPE_TASK) {
                ClassTask classTask = taskItem.getClassTask();
                int status = classTask.getStatus();
                String aid = classTask.getAid();
                JSONObject extraObj = (StringUtil.isBlank(classTask.getExtraInfo()))
                        ? null : new JSONObject(classTask.getExtraInfo());
                // Ongoing tasks with a real aid are tracked so onResume can re-fetch their row
                // after the user returns. Every click on a row other than type 5 is then sent to
                // the screen cast manager before dispatch.
                if (!Objects.equals("0", classTask.getAid()) && classTask.getStatus() == 1) {
                    activeTasks.add(classTask);
                }
                // 屏幕播放
                castScreen(classTask);
                // Type 17 goes to handleLiveTask only when the task has started and has extra
                // info.
                if (classTask.getActiveType() == 17 && status != 0) {
                    if (extraObj != null) {
                        handleLiveTask(classTask, extraObj);
                    }
                } else if (classTask.getActiveType() == 5) {
                    // 话题
                    if (status != 0) {
                        if (extraObj != null) {
                            // A started topic needs both ids from the extra info. An unstarted one
                            // opens the topic discussion screen instead.
                            String topicId = extraObj.optString("topicId");
                            String groupId = extraObj.optString("groupId");
                            if (!StringUtil.isEmpty(topicId) && !StringUtil.isEmpty(groupId)) {
                                TopicBodyFragment.launchActiveTopic(context, groupId, "", "", Integer.valueOf(topicId), aid);
                            } else {
                                ToastUtil.show(getActivity(), "小组id不能为空");
                            }
                        }
                    } else {
                        openTopicDiscussion(classTask);
                    }

                } else if (classTask.getActiveType() == 27 && status == 1) {
                    // The course is attached to the class object before the chapter navigator
                    // opens it.
                    ChapterNavigator navigator = ChapterNavigator.getInstance();
                    clazz.course = course;
                    navigator.open(context, clazz, true);
                } else if (classTask.getActiveType() == 44) {//资源
                    // extraObj may be null here when extraInfo is blank. openResourceJson,
                    // openNotice and openChapterDetail run only when it is present.
                    if (extraObj != null) openResourceJson(extraObj);
                } else if (classTask.getActiveType() == 45) {//通知
                    // openNotice returns early when the notice id is 0.
                    if (extraObj != null) openNotice(extraObj);
                } else if (classTask.getActiveType() == 46) {//讨论
                    // Called even when extraObj is null; the status 0 and other-status paths read
                    // from it inside handleChatTask's catch.
                    handleChatTask(classTask, extraObj);
                } else if (classTask.getActiveType() == 48) {
                    if (extraObj != null) openChapterDetail(classTask, extraObj);
                } else if (classTask.getActiveType() == 58) {
                    // The extra info's "aid" becomes the note's teach plan id.
                    openNoteTask(classTask, extraObj);
                } else if (extraObj != null) {
                    // Every other activity type with extra info opens its "url" field in the web
                    // viewer with client tool 2.
                    WebViewerParams params = new WebViewerParams();
                    params.setUrl(extraObj.optString("url"));
                    params.setUseClientTool(2);
                    Intent intent = new Intent(context, WebAppViewerActivity.class);
                    intent.putExtra("webViewerParams", params);
                    startActivity(intent);
                }
            } else if (taskItem.getItemType() == ClassTaskItem.ITEM_TYPE_PPT) {
                // PPT rows open their extra info's "url" the same way the fallback task branch
                // does.
                ClassPPT classPPT = taskItem.getClassPPT();
                JSONObject extraObj = (StringUtil.isBlank(classPPT.getExtraInfo()))
                        ? null : new JSONObject(classPPT.getExtraInfo());
                if (extraObj != null) {
                    WebViewerParams params = new WebViewerParams();
                    params.setUrl(extraObj.optString("url"));
                    params.setUseClientTool(2);
                    Intent intent = new Intent(context, WebAppViewerActivity.class);
                    intent.putExtra("webViewerParams", params);
                    startActivity(intent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used for topics that have not started. The task is passed as "editClassTask" along with the
     * course and the current class.
     */
    private void openTopicDiscussion(ClassTask classTask) {
        Intent intent = new Intent(getActivity(), ClassTopicDiscussionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putParcelable("curClazz", clazz);
        bundle.putParcelable("editClassTask", classTask);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    /**
     * Opens the viewer only for status 1 with an object that has a non-blank http address. Every
     * other case shows the same error toast.
     */
    private void openImage(Result result) {
        if (result.getStatus() == 1) {
            CloudObject obj = (CloudObject) result.getData();
            if (obj != null && !StringUtil.isBlank(obj.getHttp())) {
                ArrayList<String> list = new ArrayList<>();
                list.add(obj.getHttp());
                TopicImageViewerActivity.startWithUrls(getContext(), list, 0);
            } else {
                ToastUtil.show(getContext(), "获取图片地址出错！");
            }
        } else {
            ToastUtil.show(getContext(), "获取图片地址出错！");
        }
    }

    /**
     * The tool list is passed as "list_tools" for the note screen. The class id is added only when
     * clazz is set, and course id, name and role always come from course. The result returns under
     * REQUEST_NOTE.
     */
    private void openNoteTask(final ClassTask classTask, JSONObject obj) {
        int[] resId = new int[]{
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
                AttachMenuProvider.ATTACH_LINKER
        };
        String aid = obj.optString("aid");
        Intent intent = new Intent(context, ShowNoteActivity.class);
        intent.putExtra("courseId", course.id);
        if (clazz != null) {
            intent.putExtra("classId", clazz.id);
        }
        intent.putExtra("editorName", course.name);
        intent.putExtra("teachPlanId", aid + "");
        intent.putExtra("role", course.role);
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode57);
        intent.putExtra("list_tools", resId);
        startActivityForResult(intent, REQUEST_NOTE);

    }

    /**
     * Does nothing when "resourceData" is empty. Otherwise the JSON is parsed into a Resource and
     * routed by cataid: "100000019" to the cloud-disk handler, "100000015" to the web handler,
     * anything else to ResourceOpener.
     */
    private void openResourceJson(JSONObject attObj) {
        String resourceJson = attObj.optString("resourceData");
        if (!StringUtil.isEmpty(resourceJson)) {
            Gson gson = GsonProvider.get();
            // For a non-null Gson from the provider, the instanceof test is true and the
            // instrumented fromJson is the call made.
            Resource resource = !(gson instanceof Gson) ? gson.fromJson(resourceJson, Resource.class)
                    : NBSGsonInstrumentation.fromJson(gson, resourceJson, Resource.class);
            if (StringUtil.isEqual(resource.getCataid(), "100000019")) {
                openYunPanResource(resource);
            } else if (StringUtil.isEqual(resource.getCataid(), "100000015")) {
                openWebResource(resource);
            } else {
                ResourceOpener opener = new ResourceOpener();
                opener.openResourceWithLogin(getContext(), this, resource);
            }
        }
    }

    /**
     * Works only when the resource converts to ResWeb; other results do nothing. Toolbar type 2
     * picks WebAppCommonViewer, any other value WebAppViewerActivity, and the same value is used
     * for client tool and toolbar type.
     */
    private void openWebResource(final Resource resource) {
        Object obj = ResourceClassBridge.toObjectByCataid(resource);
        if (obj instanceof ResWeb) {
            ResWeb resWeb = (ResWeb) obj;
            int type = resWeb.getToolbarType();
            Intent intent = null;
            if (type == 2) {
                intent = new Intent(getContext(), WebAppCommonViewer.class);
            } else {
                intent = new Intent(getContext(), WebAppViewerActivity.class);
            }
            WebViewerParams params = new WebViewerParams();
            params.setReferer(resource.getReferer());
            params.setUseClientTool(type);
            params.setToolbarType(type);
            params.setUrl(resWeb.getResUrl());
            params.setTitle(resWeb.getResTitle());
            // Screen-cast control is 0 for the three listed source cataids and 1 for any other
            // source config. With no source config it is not set.
            if (resWeb.getSourceConfig() != null) {
                if (StringUtil.isEqual("100000001", resWeb.getSourceConfig().getCataid()) ||
                        StringUtil.isEqual("100000006", resWeb.getSourceConfig().getCataid()) ||
                        StringUtil.isEqual("100000005", resWeb.getSourceConfig().getCataid())) {
                    params.setScreenCastControl(0);
                } else {
                    params.setScreenCastControl(1);
                }
            }
            params.setShowCloseBtnOnForwardPage(1);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }
    }

    /**
     * Only YunPan contents are handled. Video and audio fetch play addresses first; images open
     * the viewer; Word, PPT, PDF and text files open a web preview; all other types fall back to
     * ResourceOpener.
     */
    private void openYunPanResource(Resource resourceJson) {
        if (resourceJson == null) return;
        Object obj = resourceJson.getContents();
        if (obj instanceof YunPan) {
            YunPan yunPan = (YunPan) obj;
            if (DalneTiaFileHelper.isVideoPan(yunPan)
                    || DalneTiaFileHelper.isAudioPan(yunPan)) {
                loadCloudMedia(yunPan);
            } else if (DalneTiaFileHelper.isImageFile(yunPan)) { // 图片
                previewImage(yunPan);
            } else if (DalneTiaFileHelper.isWordFile(yunPan)) {
                openYunPanWebPage(yunPan);
            } else if (DalneTiaFileHelper.isPptFile(yunPan)) {
                openYunPanWebPage(yunPan);
            } else if (DalneTiaFileHelper.isPdfFile(yunPan)) {
                openYunPanWebPage(yunPan);
            } else if (DalneTiaFileHelper.isTxtFile(yunPan)) {
                openYunPanWebPage(yunPan);
            } else {
                ResourceOpener opener = new ResourceOpener();
                opener.openResourceWithLogin(getContext(), this, resourceJson);
            }
        }
    }

    /**
     * The preview address comes from ApiUrls.screenFileUrl using the file's object id, and the
     * file name is the page title.
     */
    private void openYunPanWebPage(YunPan yunPan) {
        WebViewerParams params = new WebViewerParams();
        String url = ApiUrls.screenFileUrl(yunPan.getObjectId());
        params.setUrl(url);
        params.setUseClientTool(2);
        params.setTitle(yunPan.getName());
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Builds a single-item image list from the file's name, object id and resid, sets the load,
     * edit, options and original-image flags to 1, and opens it at index 0.
     */
    private void previewImage(YunPan yunPan) {
        ArrayList<TopicImage> imgAtts = new ArrayList<>();
        TopicImage topicImage = new TopicImage();
        PreviewConfig config = new PreviewConfig();
        ImageObject obj = new ImageObject();
        config.setEdit(1);
        obj.setNeedLoadUrl(1);
        obj.setPreviewName(yunPan.getName());
        obj.setObjectId(yunPan.getObjectId());
        obj.setResId(yunPan.getResid());
        topicImage.setImageObject(obj);
        config.setShowOpt(1);
        config.setJustShowOriginImg(1);
        topicImage.setConfig(config);
        imgAtts.add(topicImage);
        TopicImageViewerActivity.startWithItems(getContext(), imgAtts, 0, true);
    }

    /**
     * With the filter on, both texts are hidden. Otherwise the empty state applies only when both
     * displayItems and endedItems are empty. taskCount above zero shows two texts with a blue
     * highlight; zero or less leaves both hidden. Whenever the empty state applies, emptyText gets
     * a tap listener that asks to sync from another class.
     */
    private void updateEmptyView() {
        if (filtered) {// 隐藏空白View
            emptyText.setVisibility(View.GONE);
            emptyHintText.setVisibility(View.GONE);
        } else {
            if (displayItems.isEmpty() && endedItems.isEmpty()) {
                if (taskCount > 0) {
                    String tip1 = getString(com.elnoren.mobile.R.string.course_no_task_tag1);
                    String highLightText1 = getString(com.elnoren.mobile.R.string.course_no_task_tag1_1);
                    // The span covers the first occurrence of the highlight string. For a tip "tap
                    // sync now" with highlight "sync", the span runs from 4 to 8.
                    int tip1Start = tip1.indexOf(highLightText1);
                    SpannableStringBuilder builder1 = new SpannableStringBuilder(tip1);
                    builder1.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), tip1Start, tip1Start + highLightText1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    emptyText.setText(builder1);
                    emptyText.setVisibility(View.VISIBLE);
                    String tip2 = getString(com.elnoren.mobile.R.string.course_no_task_tag2);
                    String highLightText2 = getString(com.elnoren.mobile.R.string.course_no_task_tag2_1);
                    int tip2Start = tip2.indexOf(highLightText2);
                    SpannableStringBuilder builder2 = new SpannableStringBuilder(tip2);
                    builder2.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), tip2Start, tip2Start + highLightText2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    emptyHintText.setText(builder2);
                    emptyHintText.setVisibility(View.VISIBLE);
                } else {
                    // The text is set here but the view stays hidden.
                    emptyText.setVisibility(View.GONE);
                    String tip2 = getString(com.elnoren.mobile.R.string.course_no_task_tag3);
                    emptyHintText.setText(tip2);
                    emptyHintText.setVisibility(View.GONE);
                }
                emptyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showSyncConfirmDialog();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {
                emptyText.setVisibility(View.GONE);
                emptyHintText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * For each group, in the given order, collects the attachments whose chat-course plan id
     * equals the group id. Attachments without a chat course are skipped. Two groups with the same
     * id each get the same attachments.
     */
    private List<MissionListData> buildMissionList(List<Attachment> attachments, List<MissionGroup> missionGroup) {
        List<MissionListData> missionList = new ArrayList<>();
        for (MissionGroup group : missionGroup) {
            MissionListData listData = new MissionListData();
            listData.setMissionGroup(group);
            List<Attachment> list = new ArrayList<>();
            for (Attachment attachment : attachments) {
                AttChatCourse chatCourse = attachment.getAtt_chat_course();
                if (chatCourse != null && StringUtil.isEqual(group.getId(), chatCourse.getPlanId())) {
                    list.add(attachment);
                }
            }
            listData.setMissionList(list);
            missionList.add(listData);
        }
        return missionList;
    }

    /**
     * Delivered on the main thread, so the Handler binds to the main looper. A count of -4 delays
     * the reload by 3000 ms; any other count reloads at once. loadTasks' isAdded guard turns a
     * delayed reload after detach into a no-op.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateMission(IntHolder event) {
        event.getCount();
        endedItems.clear();
        filtered = false;
        if (event.getCount() == -4) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadTasks(true);
                }
            }, 3000L);
        } else {
            loadTasks(true);
        }
    }

    /**
     * The three edit request codes are handled whatever the result code. The helper decides
     * between a full silent reload and a rename-only update of the group rows. The upload code
     * replays the stored audio file. super runs last in every case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ADD_TASK
                || requestCode == REQUEST_EDIT_TASKS
                || requestCode == REQUEST_SORT_TASKS) {
            ClassTaskEditHelper helper = ClassTaskEditHelper.getInstance(getContext());
            if (helper.needReload()) {
                // 加载或刷新
                loadTasks(true);
            } else {
                applyTaskGroupNames(helper);
            }
        } else if (requestCode == REQUEST_UPLOAD_FILE) {
            openDalneTiaPicker();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * For each task-group row, copies the name from the helper's KEY_GROUP entry with the same id.
     * Rows without a match keep their name, and no rows are added or removed.
     */
    private void applyTaskGroupNames(ClassTaskEditHelper helper) {
        Iterator<ClassTaskItem> iterator = displayItems.iterator();
        List<ClassTaskItem> taskItems = helper.getGroupMap().get(ClassTaskEditHelper.KEY_GROUP);
        while (iterator.hasNext()) {
            ClassTaskItem item = iterator.next();
            if (item.getItemType() == ClassTaskItem.ITEM_TYPE_TASK_GROUP) {
                for (ClassTaskItem taskItem : taskItems) {
                    if (taskItem.getTaskGroup().getId() == item.getTaskGroup().getId()) {
                        item.getTaskGroup().setName(taskItem.getTaskGroup().getName());
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * activeTasks is cleared on every reply, so only the task opened most recently is tracked
     * between resumes. The row is replaced with the server data whenever it is present, and only
     * the first row with that aid is updated.
     */
    private void updateTaskStatus(Result result, ClassTask classTask) {
        activeTasks.clear();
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
            // The adapter is notified on any status 1 reply, even when no row matched the aid.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads a JSON string nested under "chapterData", takes the first entry of "chapterList" as
     * the chapter, and uses the outer "id" as the course id. An empty chapter list opens nothing.
     */
    private void openChapterDetail(ClassTask classTask, JSONObject extraObj) {
        try {

            String data = extraObj.optString("chapterData");
            if (!StringUtil.isEmpty(data)) {
                JSONObject jsonObj = new JSONObject(data);
                JSONArray jsonArray = jsonObj.optJSONArray("chapterList");
                String courseId = jsonObj.optString("id");
                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONObject chapter = jsonArray.getJSONObject(0);
                    if (chapter != null) {
                        String chapterId = chapter.optString("id");
                        Intent intent = new Intent(getActivity(), ChapterDetailActivity.class);
                        intent.putExtra("knowledgeId", chapterId);
                        intent.putExtra("courseId", courseId);
                        intent.putExtra("comefrom", "teacher");
                        intent.putExtra("isMirror", course.isMirror);
                        intent.putExtra("singleBrowse", true);
                        // A start from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, which
                        // Android requires in that case.
                        if (!Activity.class.isInstance(context)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * optInt returns 0 for a missing id, and 0 stops before launch, so the intent made above is
     * never used in that case.
     */
    private void openNotice(JSONObject attObj) {
        int notice = attObj.optInt("noticeId");
        Intent intent = new Intent(getContext(), NoticeBodyActivity.class);
        if (notice == 0) {// id 为空
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("isMirror", course.isMirror);
        bundle.putInt("noticeId", notice);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Must be called before onCreateView; with a null class the view is not built and the host
     * finishes.
     */
    public void setClazz(Clazz clazz) {
        this.clazz = clazz;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    /**
     * Status 2 shows a feedback tip dialog. Status 0 opens the extra info's "url" in the web
     * viewer. Any other status builds ChatCourseInfo from "courseChatInfo", copies the course's
     * mirror flag into it, and opens the chat only when its chat id is non-empty. Every exception
     * is printed and swallowed.
     */
    private void handleChatTask(ClassTask classTask, JSONObject extraObj) {
        try {
            ChatCourseInfo courseInfo = null;
            if (classTask.getStatus() == 2) {
                CustomerDialog dialog = new CustomerDialog(getContext());
                dialog.setTitleText(getResources().getString(com.elnoren.mobile.R.string.class_task_student_feed_back_tips))
                        .setOkButton("知道了", null);
                dialog.show();
            } else if (classTask.getStatus() == 0) {
                WebViewerParams params = new WebViewerParams();
                params.setUrl(extraObj.optString("url"));
                params.setUseClientTool(2);
                Intent intent = new Intent(context, WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                startActivity(intent);
            } else {
                JSONObject info = extraObj.optJSONObject("courseChatInfo");
                if (info != null) {
                    Gson gson = GsonProvider.get();
                    // info is a JSONObject here, so the instrumented toString branch is taken.
                    String data = (!(info instanceof JSONObject)) ? info.toString() : NBSJSONObjectInstrumentation.toString(info);
                    courseInfo = (!(gson instanceof Gson)) ? gson.fromJson(data, ChatCourseInfo.class) : NBSGsonInstrumentation.fromJson(gson, data, ChatCourseInfo.class);
                    courseInfo.setIsMirror(course.isMirror);
                }
                if (courseInfo != null && !StringUtil.isEmpty(courseInfo.getChatid())) { //班级群聊id不为空
                    Intent intent = new Intent(getActivity(), CourseChatActivity.class);
                    intent.putExtra("chatCourseInfo", courseInfo);
                    intent.putExtra("imGroupName", courseInfo.getChatid());
                    // optLong gives 0 when the field is missing, and only a positive timestamp is
                    // passed on as firstMsgTime.
                    long timestamp = extraObj.optLong("loadTimestamp", 0);
                    if (timestamp > 0) {
                        intent.putExtra("firstMsgTime", timestamp);
                    }
                    intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode32);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Branches on the status inside the extra info. Statuses other than 0, 1 and 3 take the replay
     * path; those three take the live path. For example, status 2 goes to replay and status 1 goes
     * to live. Both paths parse "description" into LiveParams and pick LiveLauncher when
     * getIsYunShi() is 1.
     */
    private void handleLiveTask(ClassTask classTask, JSONObject extraObj) {
        int status = extraObj.optInt("status");
        String description = extraObj.optString("description");
        if (status != 0 && status != 1 && status != 3) {
            // A replay is refused with a dialog when the task's getIfReview() is 1.
            if (classTask.getIfReview() == 1) {
                CustomerDialog dialog = new CustomerDialog(context);
                dialog.setTitleText("此直播不支持回看")
                        .setOkButton(getString(com.elnoren.mobile.R.string.comment_done),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                dialog.show();
            } else {
                // While a live window is showing, the user is told to close it and nothing opens.
                if (LiveWindowManager.isShowing()) {
                    LiveWindowManager.showCloseTip(context);
                    return;
                }
                try {
                    // Parsing through JSONObject first turns malformed text into an exception that
                    // the catch below handles, before Gson sees it.
                    JSONObject descObj = new JSONObject(description);
                    Gson gson = GsonProvider.get();
                    String json = NBSJSONObjectInstrumentation.toString(descObj);
                    LiveParams params = !(gson instanceof Gson) ? gson.fromJson(json, LiveParams.class)
                            : NBSGsonInstrumentation.fromJson(gson, json, LiveParams.class);
                    if (params == null) {
                        return;
                    }
                    if (params.getIsYunShi() == 1) {
                        LiveLauncher.start(context, params, classTask.getTypeTitle());
                    } else {
                        // The replay opener gets the raw description string, not the parsed
                        // params.
                        LiveOpener.openReplay(context, description, classTask.getTypeTitle());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (LiveWindowManager.isShowing()) {
            // Only a showing window of type 1 can be switched. Any other type gets the close tip.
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
                // Relies on LiveParams.equals to detect the stream already playing; a match shows
                // a dialog and does not switch.
                if (params.equals(LiveManager.getInstance().getLiveController().getLiveParams())) {
                    CustomerDialog dialog = new CustomerDialog(getContext());
                    dialog.setTitleText("此直播正在观看")
                            .setOkButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                    return;
                }
                try {
                    LiveManager.getInstance().getLiveController().switchLive(params, classTask.getTypeTitle());
                } catch (LiveException e) {
                    // A failed switch is logged under "live_tag" with its stack trace, and nothing
                    // is shown to the user.
                    LogCollector.getInstance().error("live_tag", Log.getStackTraceString(e));
                }
            } else {
                LiveWindowManager.showCloseTip(context);
            }
        } else {
            // With no live window showing, this matches the replay parse but opens the stream
            // through LiveOpener.openLive.
            try {
                JSONObject descObj = new JSONObject(description);
                Gson gson = GsonProvider.get();
                String json = NBSJSONObjectInstrumentation.toString(descObj);
                LiveParams params = !(gson instanceof Gson) ? gson.fromJson(json, LiveParams.class)
                        : NBSGsonInstrumentation.fromJson(gson, json, LiveParams.class);
                if (params == null) {
                    return;
                }
                if (params.getIsYunShi() == 1) {
                    LiveLauncher.start(context, params, classTask.getTypeTitle());
                } else {
                    LiveOpener.openLive(context, description, classTask.getTypeTitle());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Params are produced only for status 4 with a non-null description. Every other case returns
     * null.
     */
    public LiveParams parseLiveParams(String description, int status) {
        LiveParams params;
        // The description goes through toJson and then fromJson into LiveParams. Nothing is caught
        // here, so parse exceptions reach the caller.
        if (description != null && status == 4) {
            Gson gson = GsonProvider.get();
            String json;
            if (!(gson instanceof Gson)) {
                json = gson.toJson(description);
            } else {
                json = NBSGsonInstrumentation.toJson(gson, description);
            }
            Gson gson1 = GsonProvider.get();
            params = !(gson1 instanceof Gson) ? gson1.fromJson(json, LiveParams.class)
                    : NBSGsonInstrumentation.fromJson(gson1, json, LiveParams.class);
        } else {
            params = null;
        }
        return params;
    }

    /**
     * Finds which status section a row sits in by walking back from the row before position to the
     * nearest status header. Id 30578 gives 1, 30579 gives 2, and 30577, any other header id or no
     * header gives 0. For rows [ongoing header, task group] and position 1, index starts at 0,
     * finds 30578 and returns 1; position 0 skips the loop and returns 0.
     */
    private int findGroupStatus(TaskGroup group, int position) {
        int status = 0;
        // subList(0, position).size() - 1 equals position - 1 and throws if position is beyond the
        // list size.
        int index = displayItems.subList(0, position).size() - 1;
        while (index >= 0) {
            ClassTaskItem item = displayItems.get(index);
            if (item.getItemType() != ClassTaskItem.ITEM_TYPE_GROUP) {
                index--;
                continue;
            }
            if (item.getTaskGroup().getId() != 30577) {
                if (item.getTaskGroup().getId() == 30578) {
                    status = 1;
                } else if (item.getTaskGroup().getId() == 30579) {
                    status = 2;
                }
            }
            break;
        }

        return status;
    }

    /**
     * Type 5 rows are never cast; every other type sends its raw extra info to the cast manager.
     */
    private void castScreen(ClassTask classTask) {
        if (classTask.getActiveType() == 5) return;
        ClassCastScreenManager.getInstance().castContent(classTask.getExtraInfo());
    }

    /**
     * Confirming starts the sync, and cancel only closes the dialog.
     */
    private void showSyncConfirmDialog() {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessage("确认从其他班级同步活动?");
        dialog.setOkButton(getResources().getString(com.elnoren.mobile.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                syncFromOtherClazz();
            }
        });
        dialog.setCancelButton(getResources().getString(com.elnoren.mobile.R.string.cancel), null);
        dialog.show();
    }

    /**
     * Sends the course id, the current account's puid and the class id. It uses loadingLayout
     * rather than loadingView as its progress view, and a success reloads only when the reply has
     * raw data.
     */
    private void syncFromOtherClazz() {
        CourseTaskRepository.getInstance().syncTasks(course.id,
                AccountManager.getInstance().getCurrentAccount().getPuid(),
                clazz.id).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                if (resource.isLoading()) {
                    loadingLayout.setVisibility(View.VISIBLE);
                } else if (resource.isSuccess()) {
                    loadingLayout.setVisibility(View.GONE);
                    refreshAfterResult(resource.data);
                } else if (resource.isError()) {
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Prefers the course's own Clazz instance with the same id, falling back to the current clazz.
     * A null clazzList also falls back to the current clazz.
     */
    private Clazz findCurrentClazz() {
        if (course.clazzList != null && !course.clazzList.isEmpty()) {
            for (int i = 0, size = course.clazzList.size(); i < size; i++) {
                Clazz c = course.clazzList.get(i);
                if (StringUtil.isEqual(c.id, clazz.id)) {
                    return c;
                }
            }
        }
        return clazz;
    }

    /**
     * Returns the position of the class with the same id in course.clazzList. A missing class or
     * an empty or null list gives 0, so the caller then points at the first entry.
     */
    private int findCurrentClazzIndex() {
        if (course.clazzList != null && !course.clazzList.isEmpty()) {
            for (int i = 0, size = course.clazzList.size(); i < size; i++) {
                if (StringUtil.isEqual(course.clazzList.get(i).id, clazz.id)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Delegates to openCourseChat.
     */
    private void openChat() {
        openCourseChat();
    }

    /**
     * Loads the course only when it has no class list. The loaded course takes the old isMirror
     * and fid values before it replaces course, and clazz is then re-resolved against the new
     * list. startCourseDetail runs even when the load returns null.
     */
    private void ensureCourseLoaded() {
        ArrayList<Clazz> clazzList = course.clazzList;
        if (clazzList == null || clazzList.isEmpty()) {
            CourseLoader.loadCourse(getContext(), course.id, this, new Observer<Course>() {
                @Override
                public void onChanged(@Nullable Course c) {
                    if (c != null) {
                        c.isMirror = course.isMirror;
                        c.fid = course.fid;
                        course = c;
                        clazz = findCurrentClazz();
                    }
                    startCourseDetail();
                }
            });
        } else {
            startCourseDetail();
        }
    }

    /**
     * The class index and class list come from course, so ensureCourseLoaded should run first. The
     * class chat info is attached only when ConversationManager builds a non-null value.
     */
    private void startCourseDetail() {
        Context context = getContext();
        Intent intent = GroupUtils.buildCourseTopicIntentNoDiscuss(context, null,
                course.bbsid, null, course, 1, findCurrentClazzIndex(), course.clazzList);
        if (clazz != null && course != null) {
            ChatCourseInfo courseInfo = ConversationManager.getInstance(getContext()).buildCourseInfo(clazz, false);
            if (courseInfo != null) {
                intent.putExtra(ListRequestCodes.extraFrom2, ListRequestCodes.requestCode54);
                intent.putExtra("clazzData", courseInfo);
            }

        }

        startActivity(intent);
    }

    /**
     * pptItems is replaced only when the reply holds a non-empty list, so an empty list keeps the
     * previous PPT rows. On status 1 the empty view is always re-evaluated; other statuses show
     * the server message.
     */
    private void handlePptList(Result result) {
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
                    refreshDisplayItems();
                }
            }
            updateEmptyView();
        } else {
            ToastUtil.show(getContext(), result.getMessage());
        }
    }

    private void handleTaskCount(Result result) {
        if (result.getStatus() == 1) {
            // Data is cast to Integer and unboxed, so the reply must carry a count, as
            // parseTaskCount writes it.
            taskCount = (Integer) result.getData();
            updateEmptyView();
        }
    }

    // 从原始数据中解析任务数量
    private void parseTaskCount(Result result) {
        // Rewrites the result in place from its raw JSON: status 1 sets status 1 and the "count"
        // value as data, and any other status sets 0. For {"status":1,"count":5} the data becomes
        // 5. Empty or unparsable raw data leaves the result unchanged.
        String rawData = result.getRawData();
        if (StringUtil.isEmpty(rawData)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(rawData);
            if (object.optInt("status") == 1) {
                int count = object.optInt("count");
                result.setStatus(1);
                result.setData(count);
            } else {
                result.setStatus(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "pptData=" followed by the JSON object. With an empty suffix, the text after the
     * last dot of the name is used: "slides.pptx" gives "pptx", and a name with no dot yields the
     * whole name because lastIndexOf returns -1. resid is added only when non-empty. An exception
     * leaves the fields written so far.
     */
    private String buildPptData(YunPan yunPan) {
        JSONObject object = new JSONObject();
        try {
            object.put("objectId", yunPan.getObjectId());
            object.put("size", yunPan.getSize());
            String name = yunPan.getName();
            object.put("name", name);
            String suffix = yunPan.getSuffix();
            object.put("suffix", StringUtil.isEmpty(suffix) ? name.substring(name.lastIndexOf(".") + 1, name.length()) : suffix);
            if (!StringUtil.isEmpty(yunPan.getResid())) {
                object.put("resid", yunPan.getResid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "pptData=" + NBSJSONObjectInstrumentation.toString(object);
    }

    /**
     * Reports visibility changes to the session tracer before the framework handles them.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, ClassTaskFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Tracing starts before super.onCreate so that creation is inside the traced span.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(ClassTaskFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(ClassTaskFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(ClassTaskFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(ClassTaskFragment.class.getName(), "com.elnoren.mobile.fanya.ui.ClassTaskFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(ClassTaskFragment.class.getName(), "com.elnoren.mobile.fanya.ui.ClassTaskFragment");
    }

    /**
     * Wraps pendingYunPan as a one-item list and plays it from index 0 through
     * SubjectAudioManager, with this fragment as the host.
     */
    private void openDalneTiaPicker() {
        SubjectAudioManager fileResourceManager = SubjectAudioManager.getInstance();
        YunPan yunPan = pendingYunPan;
        List<DalneTiaFile1> dalneTiaFiles = new ArrayList<>();
        dalneTiaFiles.add(DalneTiaFileHelper.toDalneTiaFile(yunPan));
        fileResourceManager.playFromFragment(ClassTaskFragment.this, dalneTiaFiles, 0);
    }

    /*** 处理视频播放 ***/
    private void loadCloudMedia(final YunPan pan){
        // Requests play addresses by resid and object id. Only a successful reply is handled;
        // loading and error states do nothing.
        CourseTaskRepository.getInstance().getCloudMedia(pan.getResid(), pan.getObjectId())
                .observe(this, new Observer<Resource2<CloudMediaResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudMediaResponse> resource) {
                        if (resource.isLoading()) {

                        } else if (resource.isSuccess()) {
                            handleCloudMedia(resource.data, pan);
                        } else if (resource.isError()) {

                        }
                    }
                });
    }

    /**
     * pendingYunPan is stored before the result is checked, because openDalneTiaPicker reads it
     * for the audio path and again after REQUEST_UPLOAD_FILE returns.
     */
    private void handleCloudMedia(CloudMediaResponse response, YunPan yunPan) {
        pendingYunPan = yunPan;
        if (response.getResult() == 1) { // 成功
            CloudVideoObject data = response.getData();
            if (data != null) {
                String playUrl;
                // Prefers the HD address and falls back to SD when HD is empty, so a reply with
                // only SD and MD plays SD.
                if (StringUtil.isEmpty(data.getHd())) {
                    playUrl = data.getSd();
                } else {
                    playUrl = data.getHd();
                }
                ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
                // Cast source 1 sends the media to the cast manager: video with all three quality
                // addresses, audio with the single chosen address.
                if (manager.getSourceFrom() == 1) {
                    if (DalneTiaFileHelper.isVideoPan(yunPan)) {
                        manager.castVideo(getContext(), playUrl, data.getHd(), data.getSd(),
                                data.getMd(), yunPan.getName());
                    } else {
                        manager.castMedia(getContext(), playUrl, yunPan.getName());
                    }
                } else if (DalneTiaFileHelper.isVideoPan(yunPan)) { //视频播放
                    // Local video playback uses the full quality list from buildVideoItem, not
                    // only playUrl.
                    Intent intent = new Intent(getContext(), ExtendPlayerActivity.class);
                    VideoItem item = buildVideoItem(data);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("videoItem", item);
                    bundle.putBoolean("videoCompleteExist", true);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    // Non-video media, that is audio, plays through the picker using
                    // pendingYunPan, which was set at the top of this method.
                    onDalneTiaClick();
                }
            }
        } else {
            // A failure reply shows the server message when present, and a default retry message
            // otherwise.
            if (StringUtil.isEmpty(response.getMsg())) {
                ToastUtil.show(getContext(), "暂时无法播放，请稍后再试!");
            } else {
                ToastUtil.show(getContext(), response.getMsg());
            }
        }
    }

    /**
     * Adds quality entries in the order HD, SD, MD and skips blank addresses. With only SD and MD
     * present the list is [SD, MD]. The item name is left empty.
     */
    private VideoItem buildVideoItem(CloudVideoObject videoObject) {
        VideoItem item = new VideoItem();
        VideoAddress address = new VideoAddress();
        List<ClarityItem> clarityItems = new ArrayList<>();
        if (!StringUtil.isBlank(videoObject.getHd())) {
            ClarityItem clarityItem = new ClarityItem();
            clarityItem.setType("HD");
            clarityItem.setUrl(videoObject.getHd());
            clarityItem.setClarityString(getString(com.elnoren.mobile.R.string.clarity_HD));
            clarityItems.add(clarityItem);
        }
        if (!StringUtil.isBlank(videoObject.getSd())) {
            ClarityItem clarityItem = new ClarityItem();
            clarityItem.setType("SD");
            clarityItem.setUrl(videoObject.getSd());
            clarityItem.setClarityString(getString(com.elnoren.mobile.R.string.clarity_SD));
            clarityItems.add(clarityItem);
        }
        if (!StringUtil.isBlank(videoObject.getMd())) {
            ClarityItem clarityItem = new ClarityItem();
            clarityItem.setType("MD");
            clarityItem.setUrl(videoObject.getMd());
            clarityItem.setClarityString(getString(com.elnoren.mobile.R.string.clarity_MD));
            clarityItems.add(clarityItem);
        }
        address.setCarityList(clarityItems);
        item.setAddress(address);
        item.setName("");
        return item;
    }

    /**
     * Callbacks from the adapter's row widgets, separate from the row click and swipe-menu
     * listeners.
     */
    public ClassTaskAdapter.OnItemActionListener taskActionListener = new ClassTaskAdapter.OnItemActionListener() {
        @Override
        public void onOpenQrCode(ClassTask classTask) {
            WebViewerParams params = new WebViewerParams();
            // The QR code address opens in the web viewer with client tool 2.
            params.setUrl(classTask.getQrCodeTransfer());
            params.setUseClientTool(2);
            Intent intent = new Intent(context, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }

        // 组展开/折叠
        @Override
        public void onGroupFold(ClassTaskItem group, int position) {
            // The adapter position is passed on unchanged as the index into displayItems.
            toggleGroupFold(group, position);
        }

        @Override
        public void onTaskInfo(ClassTask classTask) {
        }

        @Override
        public void onEndedToggle(boolean isOpen) {
            // The flag becomes true even when isOpen is false and the ended rows come back, so the
            // empty texts stay hidden until a refresh or reload resets it.
            filtered = true;
            toggleEndedItems(isOpen);
        }
    };

}
