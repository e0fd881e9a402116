/*
 * Lets a chat group manage the courses linked to it and act on them. In picker mode (fromType 0)
 * it lists the user's courses that are not yet linked. The confirm bar then links the checked
 * courses one request at a time and either returns the linked list to the caller or opens a
 * list-mode instance with it. In list mode it shows the linked courses, loaded from the server
 * unless they are handed in, and selectType decides what a tap does: unlink by swipe, open a page,
 * or open a tool panel whose picks are posted to the course's class or sent as chat messages. The
 * shared courses list, clazzIdMap and the chosen course/clazz pair are filled by the loaders and
 * read by the click handlers.
 */
package com.elnoren.mobile.chat.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.android.file.UriFile;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.library.data.DataHolder;
import com.elnoren.library.data.DataModel;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.AttCourseDiscuss;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.course.bean.CourseData;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.ClassTaskItem;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.model.TaskItem;
import com.elnoren.mobile.fanya.ui.ClassTaskActivity;
import com.elnoren.mobile.fanya.ui.ClassTopicDiscussionActivity;
import com.elnoren.mobile.fanya.ui.CourseChapterSelectorActivity;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;
import com.elnoren.mobile.fanya.viewmodel.ClassTaskViewModel;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.BottomTool;
import com.elnoren.mobile.webapp.RightConfig;
import com.elnoren.mobile.webapp.ToolInfo;
import com.elnoren.mobile.webapp.ToolType;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.bean.CourseBottomPanel;
import com.elnoren.mobile.webapp.bean.ToolsBean;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.google.gson.Gson;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.punch.quick.LiveDataBus;
import app.json.GsonFactory;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.ResponseParser;
import async.Async;
import app.util2.ToastUtils2;
import app.base.lifecycle.BaseActivity;
import app.util2.DensityUtils;
import app.util.Md5Util;
import app.image3.PreferenceUtils;
import app.base2.util.StringUtils2;
import app.cache.store.Logger2;
import app.file.util.StorageDirs;
import app.file.util.FileUtils2;
import app.course.CourseLoader;
import app.course.launch.MaterialPicker;
import app.web.WebLauncher;
import app.network.api.CourseApi;
import shared.app.mobile.chat.adapter.CourseAssociateAdapter;
import app.chat.model.CourseListHolder;
import app.chat.model.IntHolder;
import app.chat.model.ResourceHolder;
import app.chat.model.StringUriPair;
import app.attachment.videoupload.AttachmentSender;
import app.attachment.videoupload.ChatManager;
import app.attachment.videoupload.ChatRecordManager;
import app.chat.popup.TaskSelectPopup;
import app.cloud.audio.DalneTiaFileHelper;
import app.cloud.audio.UploadListIntents;
import app.datalist.ListRequestCodes;
import shared.app.mobile.course.ClassTaskLoader;
import app.popup2.DefaultSupportsProvider;
import app.classtask.CourseChapterHolder;
import app.course.repo.CourseRepository2;
import app.course.repo.KnowledgeBaseRepository;
import app.list.LocaleManager;
import app.attachment.menu.AttachmentManager;
import app.note.launch.NoteLauncher;
import app.launch.MyCourseManager;
import app.launch.ResourceCache;
import app.image3.VideoUploadHelper;
import app.book.util.SignUtils;
import app.util2.AppConfig;
import app.common.file.PathUtils;
import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the confirm bar and as the adapter's course action listener, so
 * taps from both routes end in the methods below.
 */
@NBSInstrumented
public class CourseAssociateActivity extends BaseActivity implements View.OnClickListener,
        CourseAssociateAdapter.OnCourseActionListener {

    /**
     * Request code for a nested picker instance started from list mode; the matching branch of
     * onActivityResult reads successList from its result.
     */
    public static final int REQUEST_COURSE_ASSOCIATE = 65281;
    public static final String CHAT_ACTIVE_DATA_KEY = "chat_active_data";
    /**
     * Preference file name for the cached bottom panel JSON. The key inside it is
     * CHAT_ACTIVE_DATA_KEY plus "_" plus the current account's puid, so each account keeps its own
     * copy.
     */
    public static final String COURSE_TASK_PREFIX = "sp_chat_course_task_";
    public static final int REQUEST_CAMERA = 32805;
    public static final int REQUEST_FILE_UPLOAD = 32806;
    public static final int REQUEST_ALBUM = 32807;
    /**
     * Passed only when starting the chapter resource selector. Picks from that screen come back
     * through resourceSelectListener, not through onActivityResult.
     */
    public static final int REQUEST_SELECT_CHAPTER = 32801;
    public static final int REQUEST_NOTE = 32803;
    public static final int REQUEST_NOTE_LIST = 32804;
    public static final int REQUEST_LINKER = 32808;

    CToolbar toolbar;
    private SwipeRecyclerView recyclerView;
    private LoadMoreFooter loadMoreFooter;
    private RelativeLayout confirmLayout;
    private TextView emptyText;
    private View dividerView;

    /**
     * Shared by reference with the adapter, so each change here must be followed by a notify call.
     * addCourseToList keeps ids unique in it, but the result path in onActivityResult adds without
     * that check.
     */
    private List<Course> courses = new ArrayList<>();
    /**
     * Maps course id to class id. Only the teacher and student server loaders fill it, so for
     * courses that came from successList or the picker, get returns null.
     */
    private Map<String, String> clazzIdMap = new HashMap<>();
    private CourseAssociateAdapter associateAdapter;
    /**
     * 0 (the default when the extra is absent) selects picker mode; any other value selects list
     * mode.
     */
    private int fromType;
    /**
     * In list mode this picks the tap action in onCourseClick. In 2, several panel actions finish
     * the activity once they have started their screen or request.
     */
    private int selectType;
    private ChatCourseInfo courseInfo;
    /**
     * Filled from the adapter on confirm and then used as a queue: associateNext removes its head
     * until it is empty.
     */
    private List<Course> selectedCourses = new ArrayList<>();
    /**
     * Count taken before the queue is drained, so the final toast can compare it with
     * successList.size().
     */
    private int selectedCount;
    /**
     * Courses whose link request returned result 1, collected in the order the requests finished.
     */
    private List<Course> successList = new ArrayList<>();
    /**
     * Read from the intent in picker mode; decides whether the finished picker opens a list-mode
     * screen or returns a result.
     */
    private boolean showList;
    private View loadingView;
    /**
     * Courses that are already linked, passed in by openAssociatePicker; loadTeacherResources
     * leaves these out of the picker.
     */
    private List<Course> filterList = new ArrayList<>();

    /**
     * Flattened entries for the tool popup. They are replaced in place, so the popup's updateTasks
     * call gets the same list object.
     */
    private List<TaskItem> taskItems = new ArrayList<>();
    private TaskSelectPopup taskPopup;

    /**
     * The course and class that panel actions post to. Both are set only in onCourseClick for
     * selectType 2, and openClassNotice may swap in a fully loaded course.
     */
    private Course course;
    private Clazz clazz;
    private ClassTaskViewModel viewModel;
    private AttachmentManager attachmentManager;
    private CourseRepository2 courseRepository;
    private NBSTraceUnit traceUnit;

    /**
     * Only rows whose view type is not 0 get the right-side unlink item. initFromIntent turns
     * swiping off completely outside list mode with selectType 0.
     */
    private SwipeMenuCreator menuCreator = (leftMenu, rightMenu, viewType) -> {
        if (viewType != 0) {
            rightMenu.addMenuItem(buildMenuItem("取消关联", getResources().getColor(R.color.common_delete)));
        }
    };

    /**
     * Uses the adapter position directly as an index into courses, so rows and list entries must
     * stay in the same order.
     */
    private OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            Logger2.getInstance().log("OnItemMenuClickListener = " + adapterPosition);
            confirmUnlinkCourse(courses.get(adapterPosition));
        }
    };

    /**
     * Registered with ResourceCache by openSubscribe; the resources chosen on that screen go
     * straight to addResourcesToCourse.
     */
    private ResourceCache.ResultCallback2 resourceSelectListener =
            new ResourceCache.ResultCallback2() {
                @Override
                public void onResult(List<Resource> resources) {
                    addResourcesToCourse(resources);
                }
            };

    /**
     * Both buttons close the open swipe menu, so the row does not stay slid open after the dialog
     * is dismissed, whatever the answer.
     */
    private void confirmUnlinkCourse(Course course) {
        CustomerDialog warnDialog = new CustomerDialog(CourseAssociateActivity.this);
        warnDialog.setMessage("取消关联后该课程班级将无法查看之前的聊天记录，确认取消关联该课程？");
        warnDialog.setPositiveButton("取消关联", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                unlinkCourse(course);
                recyclerView.smoothCloseMenu();
            }
        });
        warnDialog.setNegativeButton("暂不取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                recyclerView.smoothCloseMenu();
            }
        });
        warnDialog.show();
    }

    /**
     * Signs the request with an MD5 hash of chat id, course id and a fixed suffix, joined in that
     * order, and sends it with the two ids. The local list changes only after the server answers
     * with result 1.
     */
    private void unlinkCourse(Course course) {
        String ext = courseInfo.getChatid() + course.id + "YOUR_ENC_SALT";
        String enc = Md5Util.md5(ext);
        courseRepository.unlinkCourse(courseInfo.getChatid(), course.id, enc)
                .observe(CourseAssociateActivity.this, new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            TData<String> json2TData = resource.data;
                            if (json2TData != null) {
                                // A missing body, or any result other than 1, leaves the list as
                                // it was and shows the server's message or a generic failure text.
                                if (json2TData.getResult() == 1) {
                                    if (courses != null && !courses.isEmpty()) {
                                        // Removes only the first entry with a matching id, then
                                        // breaks right away. Removing inside a for-each and
                                        // carrying on would throw ConcurrentModificationException.
                                        for (Course itemCourse : courses) {
                                            if (StringUtils3.isEqual(course.id, itemCourse.id)) {
                                                courses.remove(itemCourse);
                                                break;
                                            }
                                        }
                                    }
                                    if (courses.isEmpty()) {
                                        emptyText.setVisibility(View.VISIBLE);
                                    } else {
                                        emptyText.setVisibility(View.GONE);
                                    }
                                    associateAdapter.notifyDataSetChanged();
                                    // Posts a copy of the list, so subscribers never share this
                                    // activity's backing list with the adapter.
                                    EventBus.getDefault().post(new CourseListHolder(new ArrayList<>(courses)));
                                } else {
                                    String errMsg = json2TData.getErrorMsg();
                                    if (StringUtils3.isEmpty(errMsg)) {
                                        errMsg = "操作失败";
                                    }
                                    ToastUtils2.showText(CourseAssociateActivity.this, errMsg);
                                }
                            } else {
                                ToastUtils2.showText(CourseAssociateActivity.this, "操作失败");
                            }
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                            ToastUtils2.showText(CourseAssociateActivity.this, "操作失败");
                        }
                    }
                });
    }

    /**
     * Reused by buildMenuItem for every menu item rather than created per call.
     */
    private Paint paint = new Paint();

    /**
     * Builds a white-text swipe item 88 dp wide. The height is -1, the value of MATCH_PARENT, so
     * the item fills the row's height.
     */
    private SwipeMenuItem buildMenuItem(String text, int color) {
        paint.setTextSize(DensityUtils.sp2px(this, 16.0F));
        paint.measureText(text);
        DensityUtils.dp2px(this, 24.0F);
        return new SwipeMenuItem(this).setBackgroundColor(color).setText(text).setTextColor(Color.WHITE).setTextSize(16).setWidth(DensityUtils.dp2px(this, 88.0F)).setHeight(-1);
    }

    /**
     * Opens a new instance of this activity in picker mode: fromType is left at its default 0 and
     * showList at false. The current courses go in as filterList, so the picker hides them and
     * returns its choices through REQUEST_COURSE_ASSOCIATE.
     */
    private void openAssociatePicker() {
        Intent intent = new Intent(CourseAssociateActivity.this, CourseAssociateActivity.class);
        intent.putExtra("courseInfo", courseInfo);
        // courses is always created as an ArrayList and only changed in place, so this cast holds.
        intent.putParcelableArrayListExtra("filterList", (ArrayList<? extends Parcelable>) courses);
        startActivityForResult(intent, REQUEST_COURSE_ASSOCIATE);
    }

    /**
     * Needs initViews to have run first, because both branches write to the toolbar, the adapter
     * and the empty text.
     */
    private void initFromIntent() {
        Intent intent = getIntent();
        fromType = intent.getIntExtra("fromType", 0);
        courseInfo = getIntent().getParcelableExtra("courseInfo");
        // Picker mode: check boxes on, swipe off, and the list comes from the user's own courses.
        // The add action here opens course creation, not another picker.
        if (fromType == 0) {
            recyclerView.setSwipeItemMenuEnabled(false);
            filterList = getIntent().getParcelableArrayListExtra("filterList");
            showList = getIntent().getBooleanExtra("showList", false);
            toolbar.setTitle("添加关联课程");
            associateAdapter.setSelectMode(true);
            dividerView.setVisibility(View.VISIBLE);
            emptyText.setText("暂无数据");
            toolbar.getRightAction2().setActionIcon(R.drawable.toolbar_add);
            loadTeacherResources();
        } else {
            toolbar.setTitle("关联课程");
            associateAdapter.setSelectMode(false);
            dividerView.setVisibility(View.GONE);
            confirmLayout.setVisibility(View.GONE);
            toolbar.getRightAction2().setActionIcon(R.drawable.toolbar_add);
            selectType = getIntent().getIntExtra("selectType", 0);
            // Any selectType other than 0 hides the add action and turns swiping off, so a course
            // can be unlinked only with selectType 0.
            if (selectType != 0) {
                toolbar.getRightAction2().setVisibility(View.GONE);
                recyclerView.setSwipeItemMenuEnabled(false);
                emptyText.setText("暂无关联课程");
            } else {
                associateAdapter.setUnlinkEnabled(true);
            }
            if (selectType == 3) {
                emptyText.setText("教师暂未关联任何课程");
            }
            // When a finished picker opened this screen, it passes the courses it just linked, and
            // these are shown without a server call. Without that list, the teacher or student
            // loader is chosen by the role stored in courseInfo.
            ArrayList<Course> list = getIntent().getParcelableArrayListExtra("successList");
            if (list != null) {
                loadingView.setVisibility(View.GONE);
                courses.addAll(list);
                emptyText.setVisibility(courses.isEmpty() ? View.VISIBLE : View.GONE);
                associateAdapter.notifyDataSetChanged();
                EventBus.getDefault().post(new CourseListHolder(new ArrayList<>(courses)));
            } else {
                if (courseInfo.isTeacher()) {
                    loadTeacherCourses();
                } else {
                    loadStudentCourses();
                }
            }
        }
    }

    /**
     * Finds the views, wires the toolbar, footer, swipe menu and adapter, and puts a clickable tip
     * in the empty text. initFromIntent may later replace that tip with plain text.
     */
    private void initViews() {
        toolbar = findViewById(R.id.cToolBar);
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View view) {
                // The right action means "create a course" in picker mode and "pick courses to
                // link" in list mode.
                if (view == CourseAssociateActivity.this.toolbar.getLeftAction()) {
                    CourseAssociateActivity.this.onBackPressed();
                } else if (view == CourseAssociateActivity.this.toolbar.getRightAction2()) {
                    if (fromType == 0) {
                        openCreateCourse();
                    } else {
                        openAssociatePicker();
                    }
                }
            }
        });
        recyclerView = findViewById(R.id.rv_associate);
        loadMoreFooter = new LoadMoreFooter(this);
        // The footer starts hidden and is only shown or hidden later by updateLoadMore on scroll;
        // no loader here requests more pages.
        loadMoreFooter.hide();
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateLoadMore();
            }
        });
        associateAdapter = new CourseAssociateAdapter(this, courses);
        associateAdapter.setOnCourseActionListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setSwipeMenuCreator(menuCreator);
        recyclerView.setOnItemMenuClickListener(menuClickListener);
        recyclerView.setAdapter(associateAdapter);
        dividerView = findViewById(R.id.view_divider);
        confirmLayout = findViewById(R.id.rl_confirm);
        confirmLayout.setOnClickListener(this);
        emptyText = findViewById(R.id.tv_associate);
        String tipString = "点击右上角+，添加关联课程";
        SpannableString spannableString = new SpannableString(tipString);
        // Only the last four characters of the tip become a blue link, and tapping them opens the
        // picker like the toolbar's add action does.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                openAssociatePicker();
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(0xFF0099FF);
            }
        }, tipString.length() - 4, tipString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        emptyText.setMovementMethod(LinkMovementMethod.getInstance());
        emptyText.setText(spannableString);
        loadingView = findViewById(R.id.viewLoading);
    }

    /**
     * Asks for the courses linked to this chat as seen by a student, signed with an MD5 hash of
     * chat id plus the fixed suffix. On result 1 it rebuilds courses and clazzIdMap together, so
     * each shown course can be mapped to its class.
     */
    private void loadStudentCourses() {
        loadingView.setVisibility(View.VISIBLE);
        String content = courseInfo.getChatid() + "YOUR_ENC_SALT";
        String enc = Md5Util.md5(content);
        courseRepository.getStudentCourses(courseInfo.getChatid(), enc)
                .observe(CourseAssociateActivity.this, new Observer<Resource2<Result<List<CourseData>>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result<List<CourseData>>> resource) {
                        if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            Result<List<CourseData>> result = resource.data;
                            // A success answer with a result other than 1 hides the spinner but
                            // leaves the list and the empty text as they were; an error only hides
                            // the spinner.
                            if (result != null && result.getResult() == 1) {
                                courses.clear();
                                clazzIdMap.clear();
                                List<CourseData> courseDataList = result.getData();
                                if (!StringUtils2.isCollectionEmpty(courseDataList)) {
                                    for (CourseData courseData : courseDataList) {
                                        Course course = new Course();
                                        course.id = courseData.getCourseid();
                                        course.name = courseData.getCourseName();
                                        // The creator's name is stored in teacherfactor, which the
                                        // adapter can show as the teacher line.
                                        course.teacherfactor = courseData.getCreaterName();
                                        course.imageurl = courseData.getImageurl();
                                        appendCourse(course);
                                        clazzIdMap.put(course.id, courseData.getClazzid());
                                    }
                                }
                                if (courses.isEmpty()) {
                                    emptyText.setVisibility(View.VISIBLE);
                                } else {
                                    emptyText.setVisibility(View.GONE);
                                }
                                associateAdapter.notifyDataSetChanged();
                                recyclerView.loadMoreFinish(false, false);
                            }
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Appends at the end, through the same duplicate check used for inserts at the top.
     */
    private void appendCourse(Course course) {
        if (courses != null) {
            addCourseToList(courses.size(), course);
        }
    }

    /**
     * Skips null courses and any course whose object or id is already listed. An index past the
     * end is clamped: with three courses and index 5, the course is added at position 3.
     */
    private void addCourseToList(int index, Course course) {
        Logger2.getInstance().log("addCourse2List..");
        if (course != null) {
            if (courses != null) {
                if (courses.contains(course)) {
                    return;
                }
                for (Course itemCourse : courses) {
                    if (StringUtils3.isEqual(itemCourse.getId(), course.getId())) {
                        return;
                    }
                }
                courses.add(index > courses.size() ? courses.size() : index, course);
            }
        }
    }

    /**
     * Same rebuild as loadStudentCourses, but the teacher request takes only the chat id and is
     * not signed.
     */
    private void loadTeacherCourses() {
        loadingView.setVisibility(View.VISIBLE);
        courseRepository.getTeacherCourses(courseInfo.getChatid())
                .observe(CourseAssociateActivity.this, new Observer<Resource2<Result<List<CourseData>>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result<List<CourseData>>> resource) {
                        if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            Result<List<CourseData>> result = resource.data;
                            if (result != null && result.getResult() == 1) {
                                courses.clear();
                                clazzIdMap.clear();
                                List<CourseData> courseDataList = result.getData();
                                if (!StringUtils2.isCollectionEmpty(courseDataList)) {
                                    for (CourseData courseData : courseDataList) {
                                        Course course = new Course();
                                        course.id = courseData.getCourseid();
                                        course.name = courseData.getCourseName();
                                        course.teacherfactor = courseData.getCreaterName();
                                        course.imageurl = courseData.getImageurl();
                                        appendCourse(course);
                                        clazzIdMap.put(course.id, courseData.getClazzid());
                                    }
                                }
                                if (courses.isEmpty()) {
                                    emptyText.setVisibility(View.VISIBLE);
                                } else {
                                    emptyText.setVisibility(View.GONE);
                                }
                                associateAdapter.notifyDataSetChanged();
                                recyclerView.loadMoreFinish(false, false);
                            }
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Does nothing while the footer is loading. Otherwise it compares the item count less one with
     * the distance between the last and first visible positions: 11 items with rows 0 to 6 visible
     * gives 10 > 6, so the footer shows. last is -1 when nothing is laid out.
     */
    private void updateLoadMore() {
        if (!loadMoreFooter.isLoading()) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            // show the footer only when the items do not all fit on screen
            if (recyclerView.getAdapter().getItemCount() - 1
                    > lastVisibleItem - firstVisibleItemPosition
                    && lastVisibleItem != -1) {
                loadMoreFooter.show();
            } else {
                loadMoreFooter.hide();
            }
        }
    }

    /**
     * Fills the picker from the user's course resources. Each resource is mapped by its category,
     * and only mapped objects that are Course instances and not already linked are kept. The
     * spinner is hidden before and after, so no loading state is shown for this request.
     */
    private void loadTeacherResources() {
        loadingView.setVisibility(View.GONE);
        MyCourseManager.getInstance().getTeacherResources(this).observe(this, new Observer<List<Resource>>() {
            @Override
            public void onChanged(@Nullable List<Resource> resources) {
                loadingView.setVisibility(View.GONE);
                if (resources != null) {
                    courses.clear();
                    for (Resource resource : resources) {
                        Object o = ResourceClassBridge.toObjectByCataid(resource);
                        if (o instanceof Course) {
                            Course course = (Course) o;
                            boolean isFilter = false;
                            // Matches by id, so an already linked course is left out even when it
                            // is a different object.
                            if (filterList != null && !filterList.isEmpty()) {
                                for (Course itemCourse : filterList) {
                                    if (StringUtils3.isEqual(itemCourse.id, course.id)) {
                                        isFilter = true;
                                        break;
                                    }
                                }
                            }
                            if (!isFilter) {
                                appendCourse(course);
                            }
                        }
                    }
                    emptyText.setVisibility(courses.isEmpty() ? View.VISIBLE : View.GONE);
                    // Confirm is shown only when there is at least one course to choose.
                    confirmLayout.setVisibility(courses.isEmpty() ? View.GONE : View.VISIBLE);
                    associateAdapter.notifyDataSetChanged();
                    recyclerView.loadMoreFinish(false, false);

                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_COURSE_ASSOCIATE) {
            if (resultCode == RESULT_OK && data != null) {
                //更新课程列表
                MyCourseManager.getInstance().refreshMyCourses(this, this);
                ArrayList<Course> list = data.getParcelableArrayListExtra("successList");
                if (list != null) {
                    // Adds the new courses after the first listed course, or at the top when the
                    // list is empty: with [A, B], the returned [C] gives [A, C, B]. No duplicate
                    // check is made on this path.
                    courses.addAll(Math.min(1, courses.size()), list);
                    emptyText.setVisibility(courses.isEmpty() ? View.VISIBLE : View.GONE);
                    associateAdapter.notifyDataSetChanged();
                    EventBus.getDefault().post(new CourseListHolder(new ArrayList<>(courses)));
                }
            }
        } else if (requestCode == REQUEST_CAMERA) {
            List<Uri> uris = new ArrayList<>();
            if (resultCode == RESULT_OK && data != null) {
                Parcelable parcelable = data.getParcelableExtra("data");
                // The camera screen returns a JCameraResult under the key "data";
                // handleCameraResult decides between images and video.
                JCameraResult cameraResult = (JCameraResult) parcelable;
                handleCameraResult(cameraResult);
            }
        } else if (requestCode == REQUEST_FILE_UPLOAD) {
            if (resultCode == RESULT_OK && data != null) {
                List<DalneTiaFile1> files = data.getParcelableArrayListExtra("data");
                addDalneTiaFiles(files);
            }
        } else if (requestCode == REQUEST_ALBUM) {
            if (resultCode == RESULT_OK && data != null) {
                AlbumResult albumResult = AlbumSelector.parseResult(data);
                handleAlbumResult(albumResult);
            }
        } else if (requestCode == REQUEST_LINKER) {
            if (resultCode == RESULT_OK && data != null) {
                handleLinkerResult(data);
            }
        } else if (requestCode == 65332) {
            if (resultCode == RESULT_OK && data != null) {
                String uri = data.getStringExtra("video_uri");
                Uri uri1 = Uri.fromFile(new File(uri));
                handleVideoUri(uri1);
            }
        } else if (requestCode == REQUEST_NOTE) {
            if (resultCode == RESULT_OK && data != null) {
                Note note = data.getParcelableExtra("note");
                if (note != null) {
                    ArrayList<Note> list = new ArrayList<>();
                    list.add(note);
                    sendGroupInfoNotes(this, list);
                }
            }
        } else if (requestCode == REQUEST_NOTE_LIST) {
            if (resultCode == RESULT_OK && data != null) {
                // The selected notes are not in the intent itself. They are looked up by a holder
                // id in DataHolder, and a missing id or holder ends with an empty list and no
                // request.
                String holderId = data.getStringExtra("_note_data_holder_id");
                ArrayList<Object> rets = new ArrayList<Object>();
                if (!StringUtils3.isEmpty(holderId)) {
                    DataHolder holder = DataHolder.get(holderId, SelectNoteData.class);
                    if (holder != null) {
                        SelectNoteData retData = (SelectNoteData) holder.getData();
                        if (retData != null) {
                            rets.addAll(retData);
                        }
                    }
                }
                if (rets.isEmpty()) return;
                ArrayList<Note> notes = new ArrayList<>();
                for (Object ret : rets) {
                    // Keeps only Note or NoteInfo entries; any other kind of selected item is
                    // dropped before conversion.
                    if (ret instanceof Note || ret instanceof NoteInfo) {
                        Note note = (Note) ret;
                        notes.add(note);
                    }
                }
                sendGroupInfoNotes(this, notes);
            }
        }
    }

    /**
     * Runs for the confirm bar. With nothing checked it just closes. Otherwise it starts the
     * one-at-a-time link chain, with the spinner shown until associateNext finishes.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        selectedCourses = associateAdapter.getSelectedCourses();
        selectedCount = selectedCourses.size();
        successList.clear();
        if (selectedCourses == null || selectedCourses.isEmpty()) {
            finish();
        } else {
            // The chat name comes from the cached group when there is one, otherwise from the
            // course name in courseInfo.
            EMGroup group = ChatManager.getGroupCached(courseInfo.getChatid());
            String chatName = "";
            if (group != null) {
                chatName = group.getGroupName();
            }
            if (StringUtils3.isEmpty(chatName)) {
                chatName = courseInfo.getCoursename();
            }
            loadingView.setVisibility(View.VISIBLE);
            associateNext(chatName);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Drives the link chain: each call takes the next queued course, and the response handler
     * calls back here. Once the queue is empty it reports, hands on successList, and finishes.
     */
    private void associateNext(String chatName) {
        if (!selectedCourses.isEmpty()) {
            Course next = selectedCourses.remove(0);
            associateCourseWithClazz(chatName, next);
        } else {
            ToastUtils2.showText(CourseAssociateActivity.this,
                    successList.size() == selectedCount ? "关联成功" : "关联失败");
            // With showList a new list-mode screen gets the linked courses as its extra; otherwise
            // they go back to the caller that started this picker for a result.
            if (showList) {
                Intent intent = new Intent(CourseAssociateActivity.this, CourseAssociateActivity.class);
                intent.putExtra("courseInfo", courseInfo);
                intent.putExtra("fromType", 1);
                intent.putParcelableArrayListExtra("successList", (ArrayList<? extends Parcelable>) successList);
                startActivity(intent);
            } else {
                Intent res = new Intent();
                res.putParcelableArrayListExtra("successList", (ArrayList<? extends Parcelable>) successList);
                setResult(RESULT_OK, res);
            }
            finish();
        }
    }

    /**
     * Links one course and reads result and clazzid from the raw JSON reply. Loading emissions are
     * ignored, so the chain only moves on once the request succeeds or fails.
     */
    private void associateCourseWithClazz(String chatName, Course course) {
        courseRepository.associateCourse(courseInfo.getChatid(), course.id)
                .observe(this, new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> resource) {
                        if (resource.isSuccess()) {
                            String result = resource.data;
                            if (!StringUtils3.isEmpty(result)) {
                                try {
                                    JSONObject object = new JSONObject(result);
                                    int r = object.optInt("result");
                                    if (r == 1) {
                                        String clazzId = object.optString("clazzid");
                                        // Records the class id in CourseChatActivity's static map,
                                        // so the chat screen can find the class for this course
                                        // without another lookup.
                                        CourseChatActivity.courseClazzMap.put(course.id, clazzId);
                                        successList.add(course);
                                    }
                                } catch (JSONException e) {
                                    // Malformed JSON only logs a stack trace; the course then
                                    // counts as not linked and the chain still moves on.
                                    e.printStackTrace();
                                }
                            }
                            // Both success and error continue the chain, so one failed course does
                            // not stop the rest from being tried.
                            associateNext(chatName);
                        } else if (resource.isError()) {
                            associateNext(chatName);
                        }
                    }
                });
    }

    /**
     * EventBus delivery of a newly created course. It is acted on only in picker mode, where the
     * new course becomes a candidate to link.
     */
    @Subscribe
    public void onCourseCreateSuccess(ResourceHolder resourceHolder) {
        Resource resource = resourceHolder.getResource();
        if (fromType == 0) {
            if (resource != null) {
                handleCreatedCourse(resource);
            }
        }
    }

    /**
     * Puts the created course at the top of the picker, then has MyCourseManager reload resources
     * so the shared cache includes it. This can be reached both from EventBus and from the
     * LiveDataBus observer; the id check in addCourseToList stops a second copy.
     */
    private void handleCreatedCourse(Resource resource) {
        Object o = ResourceClassBridge.toObjectByCataid(resource);
        if (o instanceof Course) {
            addCourseToList(0, (Course) o);
            emptyText.setVisibility(courses.isEmpty() ? View.VISIBLE : View.GONE);
            confirmLayout.setVisibility(courses.isEmpty() ? View.GONE : View.VISIBLE);
            associateAdapter.notifyDataSetChanged();
        }
        MyCourseManager.getInstance().loadResources(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CourseAssociateActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_associate);
        viewModel = ViewModelProviders.of(this).get(ClassTaskViewModel.class);
        attachmentManager = new AttachmentManager(this);
        courseRepository = CourseRepository2.getInstance();
        initViews();
        initFromIntent();
        EventBus.getDefault().register(this);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeCreateCourseObserver();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Opens course creation and, when the bus has a channel for create_course_success, watches it
     * with resourceCreatedObserver tied to this lifecycle. The observer removes itself after the
     * first non-null course.
     */
    public void openCreateCourse() {
        Intent intent = new Intent(this, CreateCourseActivity.class);
        intent.putExtra("mode", 30721);
        intent.putExtra("funTag", 1);
        startActivity(intent);
        if (LiveDataBus.getInstance().get("create_course_success", Resource.class) != null) {
            LiveDataBus.getInstance().get("create_course_success", Resource.class)
                    .observe(this, resourceCreatedObserver);
        }
    }

    /**
     * One-shot: it reacts to the first non-null resource, then detaches, so later creations
     * through the same bus do not add more rows.
     */
    private Observer<Resource> resourceCreatedObserver = new Observer<Resource>() {
        @Override
        public void onChanged(@Nullable Resource resource) {
            if (resource != null) {
                handleCreatedCourse(resource);
                removeCreateCourseObserver();
            }
        }
    };

    private void removeCreateCourseObserver() {
        if (LiveDataBus.getInstance().get("create_course_success", Resource.class) != null) {
            LiveDataBus.getInstance().get("create_course_success", Resource.class)
                    .removeObserver(resourceCreatedObserver);
        }
    }

    /**
     * Makes a fresh popup on each call. With entries already built it shows them under the
     * toolbar; otherwise it fetches the panel config first, and that path comes back here only
     * when it built at least one entry, so an empty panel does not loop.
     */
    public void showTaskPanel() {
        taskPopup = new TaskSelectPopup();
        if (!taskItems.isEmpty()) {
            taskPopup.showTaskPopup(this, taskItems, toolbar);
            taskPopup.setListener(new TaskSelectPopup.TaskSelectListener() {
                @Override
                public void onTaskSelected(TaskItem task) {
                    handleToolItem(task);
                }

                @Override
                public void onPanelBack() {
                    // Going back in the panel reloads the class's tasks and publishes them all in
                    // one batch request.
                    loadClassTasks();
                }

                @Override
                public void onPanelAction() {
                    refreshTaskPanelTasks();
                }

                @Override
                public void onDismiss() {

                }
            });
        } else {
            loadBottomPanel();
        }
    }

    /**
     * Uses the course and clazz set by onCourseClick, so it only works after a course has been
     * chosen with selectType 2.
     */
    private void loadClassTasks() {
        ClassTaskLoader.loadTasks(this, course.id, clazz.id, "", new ClassTaskLoader.Callback() {
            @Override
            public void onLoaded(List<ClassTask> tasks) {
                publishTasks(tasks);
            }
        });
    }

    /**
     * Publishes the given tasks with a parser that reads the body as a CourseBaseResponse through
     * the shared Gson. On result 1 it posts IntHolder(0) on EventBus for listeners to refresh, and
     * shows the server's message or error text either way.
     */
    private void publishTasks(List<ClassTask> tasks) {
        ApiClient.getInstance().setParser(new ResponseParser<CourseBaseResponse>() {
            @Override
            public CourseBaseResponse parse(ResponseBody body) throws IOException {
                String json = body.string();
                Gson gson = GsonProvider.getGson();
                return !(gson instanceof Gson) ? gson.fromJson(json, CourseBaseResponse.class)
                        : NBSGsonInstrumentation.fromJson(gson, json, CourseBaseResponse.class);
            }
        }).setBaseUrl("https://study-api.example/").create(CourseApi.class)
                .saveActivesByBatch(joinTaskIds(tasks), course.id, clazz.id, !StringUtils3.isEmpty("") ? 1 : 0,
                        buildPublishParams())
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (resource.data.getResult() == 1) {
                                EventBus.getDefault().post(new IntHolder(0));
                                ToastUtils2.showMessage(CourseAssociateActivity.this, resource.data.getMsg());
                            } else {
                                ToastUtils2.showMessage(CourseAssociateActivity.this, resource.data.getErrorMsg());
                            }
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * The batch request takes an extra parameter map; none are added here.
     */
    private HashMap<String, String> buildPublishParams() {
        return new HashMap<>();
    }

    /**
     * Joins the task aids with commas and no trailing comma: aids a1, a2, a3 give "a1,a2,a3", one
     * task gives just its aid, and an empty list gives an empty string.
     */
    private String joinTaskIds(List<ClassTask> tasks) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < tasks.size(); i++) {
            if (i == tasks.size() - 1) {
                builder.append(tasks.get(i).getAid());
            } else {
                builder.append(tasks.get(i).getAid() + ",");
            }
        }
        return builder.toString();
    }

    /**
     * Opens the file service selector found through ARouter, allowing folders, resources and
     * subscriptions. Limits come from the tool's info; without info it allows 100 items and the
     * default supported types.
     */
    private void openDalneTia(TaskItem task) {
        CloudSelectRules rules = new CloudSelectRules();
        rules.setMaxCount(task.getInfo() == null ? 100 : task.getInfo().getMaxSize());
        rules.setTitleClickAble(1);
        rules.setFolderEnable(1);
        rules.setSupportExp(task.getInfo() == null
                ? DefaultSupportsProvider.getDefaultSupports() : task.getInfo().getSupports());
        rules.setSubscribeSupportExp(subscribeSupportExps());
        rules.setChooseResource(1);
        rules.setChooseSuKe(1);
        IDalneTiaService dalneTiaService = com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(IDalneTiaService.class);
        dalneTiaService.selectFiles(this, rules).observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> objects) {
                // Service files are converted to resources under the current account, resources
                // are kept as they are, and any other returned object is skipped. The rest are
                // posted to the class in one request.
                if (objects != null && !objects.isEmpty()) {
                    List<Resource> resources = new ArrayList<>();
                    for (Object object : objects) {
                        if (object instanceof DalneTiaFile1) {
                            DalneTiaFile1 dalneTiaFile = (DalneTiaFile1) object;
                            Resource resource = DalneTiaFileHelper.toResourceWithAccount(dalneTiaFile,
                                    AccountManager.getInstance().getCurrentAccount());
                            resources.add(resource);
                        } else if (object instanceof Resource) {
                            resources.add((Resource) object);
                        }
                    }

                    addResourcesToCourse(resources);
                }
            }
        });
    }

    /**
     * Fixed list of resource category codes allowed from subscriptions, passed unchanged to the
     * selector rules.
     */
    private List<String> subscribeSupportExps() {
        ArrayList<String> supports = new ArrayList<>();
        supports.add("100000001");
        supports.add("100000006");
        supports.add("100000017");
        supports.add("100000019");
        supports.add("100000018");
        supports.add("100000020");
        supports.add("100000021");
        supports.add("100000015");
        supports.add("100000028");
        supports.add("100000022");
        supports.add("100000026");
        supports.add("100000023");
        return supports;
    }

    /**
     * The callback is set after the selector starts, but before any pick can come back, so the
     * chosen resources reach addResourcesToCourse.
     */
    private void openSubscribe(TaskItem task) {
        Intent intent = ResourceSelectorFragment.newIntent(this,
                ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(), false);
        if (intent != null) {
            startActivityForResult(intent, REQUEST_SELECT_CHAPTER);
        }
        ResourceCache.getInstance().setCallback(resourceSelectListener);
    }

    /**
     * Single album selection with the camera tile shown; at most 9 images when the tool has no
     * info, otherwise the tool's own limit.
     */
    private void openImageSelector(TaskItem task) {
        AlbumSelector.builder()
                .setMode(0)
                .setMaxCount(task.getInfo() == null ? 9 : task.getInfo().getMaxSize())
                .setShowCamera(true)
                .launchFromActivity(this, REQUEST_ALBUM);
    }

    private void openVideoTool(TaskItem task) {
        VideoUploadHelper.openVideoSelector(this);
    }

    /**
     * Picks course materials for the current course, passing its mirror flag. The picked resources
     * come back through the callback and are posted to the class.
     */
    private void openCourseResource(TaskItem task) {
        MaterialPicker.pick(this, "0", course.id, course.name, true, "资料", 0, 36865, false, 34406,
                course.isMirror, new MaterialPicker.PickCallback() {
                    @Override
                    public void onPicked(List<Resource> resources) {
                        addResourcesToCourse(resources);
                    }
                });
    }

    /**
     * Dispatches a panel entry by its title, which holds the ToolType name given when the item was
     * built. Titles that match none of the types do nothing.
     */
    private void handleToolItem(TaskItem task) {
        if (StringUtils3.isEqual(task.getTitle(), ToolType.cx_camera.name())) {
            openCameraTool(task);
        } else if (StringUtils3.isEqual(task.getTitle(), ToolType.cx_image.name())) {
            openImageSelector(task);
        } else if (StringUtils3.isEqual(task.getTitle(), ToolType.cx_cloud.name())) {
            openDalneTia(task);
        } else if (StringUtils3.isEqual(task.getTitle(), ToolType.cx_video.name())) {
            openVideoTool(task);
        } else if (StringUtils3.isEqual(task.getTitle(), ToolType.cx_subscribe.name())) {
            openSubscribe(task);
        } else if (StringUtils3.isEqual(task.getTitle(), ToolType.cx_note.name())) {
            openCreateNoteFromPanel(task);
        } else if (StringUtils3.isEqual(task.getTitle(), ToolType.cx_copy_link.name())) {
            openCourseResourceNote(task);
        } else if (StringUtils3.isEqual(task.getTitle(), ToolType.cx_chapter.name())) {
            openChapterSelector(task);
        } else if (StringUtils3.isEqual(task.getTitle(), ToolType.cx_clazz_notice.name())) {
            openClassNotice(task);
        } else if (StringUtils3.isEqual(task.getTitle(), ToolType.cx_course_resource.name())) {
            openCourseResource(task);
        } else if (StringUtils3.isEqual(task.getTitle(), ToolType.cx_class_discuss.name())) {
            openClassTopicDiscussion();
        } else if (StringUtils3.isEqual(task.getTitle(), ToolType.cx_discuss.name())) {
            showSendDiscussDialog();
        } else if (StringUtils3.isEqual(task.getTitle(), ToolType.cx_web.name())) {
            // A web tool is routed to the course-material picker only when its info title matches
            // the attach_resource string; every other web tool opens in the web viewer.
            if (task.getInfo() != null && StringUtils3.isEqual(task.getInfo().getTitle(), getString(R.string.attach_resource))) {
                openCourseResource(task);
            } else if (task.getInfo() != null && StringUtils3.isEqual(task.getInfo().getTitle(), getString(R.string.attach_local_pc_file))) {
                openWebTool(task);
            } else {
                openWebTool(task);
            }
        }
    }

    /**
     * Asks before sending, because the discussion card goes straight into the group chat once
     * confirmed.
     */
    private void showSendDiscussDialog() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage(getResources().getString(R.string.send_discuss))
                .setPositiveButton(getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendAttachmentMessage();
                    }
                }).setNegativeButton(R.string.dialog_cancel_button, null);
        dialog.show();
    }

    /**
     * The notice editor gets the course's fields, so a course without a class list is first loaded
     * in full. The editor opens even when that load returns nothing, and then the old course
     * object is used.
     */
    private void openClassNotice(TaskItem task) {
        if (course.clazzList != null && !course.clazzList.isEmpty()) {
            openNoticeEditor();
        } else {
            CourseLoader.loadCourse(this, course.id, this, new Observer<Course>() {
                @Override
                public void onChanged(@Nullable Course course1) {
                    if (course1 != null) {
                        // The loaded course does not carry the mirror flag and fid in use here, so
                        // they are copied over before it replaces the field.
                        course1.isMirror = course.isMirror;
                        course1.fid = course.fid;
                        course = course1;
                    }
                    openNoticeEditor();
                }
            });
        }
    }

    /**
     * Fetches the panel config for the course and class in courseInfo. result 1 caches it and
     * builds from it; any other result, or a failed request, falls back to the cached copy or the
     * view model's defaults.
     */
    private void loadBottomPanel() {
        KnowledgeBaseRepository repository = new KnowledgeBaseRepository(this);
        repository.fetchBottomPanelByCode(courseInfo.courseid, courseInfo.classid, "1")
                .observe(this, new Observer<Resource2<DataModel<CourseBottomPanel>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<DataModel<CourseBottomPanel>> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            DataModel<CourseBottomPanel> dataModel = resource.data;
                            if (dataModel.getResult() == 1) {
                                applyBottomPanel(dataModel.getData());
                            } else {
                                refreshBottomPanelFromTasks();
                            }
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                            refreshBottomPanelFromTasks();
                        }
                    }
                });
    }

    /**
     * Makes sure the image cache folder exists before the camera opens. During an active voice
     * call the camera gets status 257 and a message to show to the user.
     */
    private void openCameraTool(TaskItem task) {
        File dir = StorageDirs.externalCacheSubdirectory(this, "image").getDirectory();
        if (!dir.exists()) dir.mkdirs();

        JCameraConfig.Builder builder = new JCameraConfig.Builder();
        builder.withVideoNeedCompress(true);
        if (VoiceCallManager.isActive()) {
            builder.withStatus(257);
            builder.withSingleOptMessage("正在语音通话，请稍后再试");
        }
        JCameraConfig config = builder.build();
        JCameraActivity.start(this, config, REQUEST_CAMERA);
    }

    /**
     * Builds entries from the panel JSON cached for the current account, in chat layout when the
     * flag is true and bottom layout when false. An empty cache or JSON that does not parse falls
     * back to the view model's default items.
     */
    private List<TaskItem> buildTaskItemsFor(boolean supportKnowledgeBase) {
        String string = PreferenceUtils.getString(this, COURSE_TASK_PREFIX,
                CHAT_ACTIVE_DATA_KEY + "_" + AccountManager.getInstance().getCurrentAccount().getPuid(), "");
        if (!StringUtils3.isEmpty(string)) {
            CourseBottomPanel courseBottomPanel = GsonFactory.fromJson(string, CourseBottomPanel.class);
            if (courseBottomPanel != null) {
                List<TaskItem> items = supportKnowledgeBase
                        ? buildChatTaskItems(courseBottomPanel)
                        : buildTaskItemsBottom(courseBottomPanel);
                return items;
            } else {
                return buildDefaultTaskItems(supportKnowledgeBase);
            }
        } else {
            List<TaskItem> items = buildDefaultTaskItems(supportKnowledgeBase);
            return items;
        }
    }

    private List<TaskItem> buildDefaultTaskItems(boolean supportKnowledgeBase) {
        List<TaskItem> items = supportKnowledgeBase
                ? viewModel.createTaskItems(course, clazz, true)
                : viewModel.createTaskItems2(course, clazz, true);
        return items;
    }

    /**
     * Flattens the panel into one list: a header item for each group, followed by that group's
     * tools. The first group's header carries the menu button's icon, option and show flag when
     * that button is set to show.
     */
    private List<TaskItem> buildChatTaskItems(CourseBottomPanel panel) {
        List<TaskItem> items = new ArrayList<>();
        Locale locale = LocaleManager.getSystemLocale(this);
        // English is chosen by comparing only the language code of the system locale, so any
        // English region gets the English titles and icons.
        boolean isEnglish = Objects.equals(Locale.ENGLISH.getLanguage(), locale.getLanguage());
        if (panel.getTools() != null && !panel.getTools().isEmpty()) {
            for (ToolsBean toolsBean : panel.getTools()) {
                int index = panel.getTools().indexOf(toolsBean);
                TaskItem labelItem;
                if (index == 0 && panel.getMenuButton() != null && panel.getMenuButton().getShow() == 1) {
                    ToolInfo info = new ToolInfo();
                    RightConfig menuButton = panel.getMenuButton();
                    info.setLogo(isEnglish ? menuButton.getEnIcon() : menuButton.getIcon());
                    info.setOption(panel.getMenuButton().getOption());
                    info.setShow(panel.getShow());
                    labelItem = new TaskItem(isEnglish ? toolsBean.getEnTitle() : toolsBean.getTitle(),
                            TaskItem.ItemType.ITEM_LABEL_1.ordinal(), info);
                } else if (index == 1) {
                    // the first group is cut after eight entries; a "more" label marks the cut
                    if (items.size() > 8) {
                        items.add(new TaskItem(toolsBean.getTitle(), TaskItem.ItemType.ITEM_LABEL_MORE.ordinal(), null));
                    }
                    labelItem = new TaskItem(toolsBean.getTitle(), TaskItem.ItemType.ITEM_LABEL_2.ordinal(), null);
                } else {
                    labelItem = new TaskItem(isEnglish ? toolsBean.getEnTitle() : toolsBean.getTitle(),
                            TaskItem.ItemType.ITEM_LABEL_2.ordinal(), null);
                }
                items.add(labelItem);
                if (toolsBean.getSubTools() != null && !toolsBean.getSubTools().isEmpty()) {
                    for (BottomTool tool : toolsBean.getSubTools()) {
                        // The size is checked before each first-group tool is added, so the list
                        // stops at nine items: the header plus eight tools. With ten tools in the
                        // first group, the last two are dropped.
                        if (index == 0 && items.size() > 8) {
                            break;
                        }
                        TaskItem toolItem;
                        if (StringUtils3.isEqual(tool.getName(), ToolType.cx_clazz_notice.name())) {
                            toolItem = new TaskItem(tool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                                    tool.getInfo());
                        } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_note.name())) {
                            // Note tools are left out when notes are turned off in AppConfig; this
                            // skip applies before the size check counts them.
                            if (!AppConfig.notesEnabled) {
                                continue;
                            }
                            toolItem = new TaskItem(tool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                                    tool.getInfo());
                        } else {
                            toolItem = StringUtils3.isEqual(tool.getName(), ToolType.cx_web.name())
                                    && tool.getInfo() != null
                                    && tool.getInfo().getOptionType() == 1
                                    ? new TaskItem(tool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                                    tool.getInfo())
                                    : new TaskItem(tool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                                    tool.getInfo());
                        }
                        items.add(toolItem);
                    }
                }
            }
        }
        return items;
    }

    /**
     * Same flattening as buildChatTaskItems, but without the eight-entry cap or the "more" item,
     * so every tool in every group is listed.
     */
    private List<TaskItem> buildTaskItemsBottom(CourseBottomPanel panel) {
        List<TaskItem> items = new ArrayList<>();
        Locale locale = LocaleManager.getSystemLocale(this);
        boolean isEnglish = Objects.equals(Locale.ENGLISH.getLanguage(), locale.getLanguage());
        if (panel.getTools() != null && !panel.getTools().isEmpty()) {
            for (ToolsBean toolsBean : panel.getTools()) {
                TaskItem labelItem;
                if (panel.getTools().indexOf(toolsBean) == 0 && panel.getMenuButton() != null
                        && panel.getMenuButton().getShow() == 1) {
                    ToolInfo info = new ToolInfo();
                    RightConfig menuButton = panel.getMenuButton();
                    info.setLogo(isEnglish ? menuButton.getEnIcon() : menuButton.getIcon());
                    info.setOption(panel.getMenuButton().getOption());
                    info.setShow(panel.getShow());
                    labelItem = new TaskItem(isEnglish ? toolsBean.getEnTitle() : toolsBean.getTitle(),
                            TaskItem.ItemType.ITEM_LABEL_1.ordinal(), info);
                } else {
                    labelItem = new TaskItem(isEnglish ? toolsBean.getEnTitle() : toolsBean.getTitle(),
                            TaskItem.ItemType.ITEM_LABEL_2.ordinal(), null);
                }
                items.add(labelItem);
                if (toolsBean.getSubTools() != null && !toolsBean.getSubTools().isEmpty()) {
                    for (BottomTool tool : toolsBean.getSubTools()) {
                        TaskItem toolItem;
                        if (StringUtils3.isEqual(tool.getName(), ToolType.cx_clazz_notice.name())) {
                            toolItem = new TaskItem(tool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                                    tool.getInfo());
                        } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_note.name())) {
                            if (!AppConfig.notesEnabled) {
                                continue;
                            }
                            toolItem = new TaskItem(tool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                                    tool.getInfo());
                        } else {
                            toolItem = StringUtils3.isEqual(tool.getName(), ToolType.cx_web.name())
                                    && tool.getInfo() != null
                                    && tool.getInfo().getOptionType() == 1
                                    ? new TaskItem(tool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                                    tool.getInfo())
                                    : new TaskItem(tool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                                    tool.getInfo());
                        }
                        items.add(toolItem);
                    }
                }
            }
        }
        return items;
    }

    /**
     * Caches the fresh panel as JSON under the current account's key, so buildTaskItemsFor can use
     * it later. It then rebuilds the entries in chat layout and shows the popup again if any were
     * built.
     */
    private void saveBottomPanel(CourseBottomPanel tasks) {
        if (tasks != null) {
            String value = GsonFactory.toJson(tasks);
            PreferenceUtils.putString(this, COURSE_TASK_PREFIX,
                    CHAT_ACTIVE_DATA_KEY + "_" + AccountManager.getInstance().getCurrentAccount().getPuid(),
                    value);
            List<TaskItem> items = buildChatTaskItems(tasks);
            this.taskItems.clear();
            this.taskItems.addAll(items);
            if (!this.taskItems.isEmpty()) {
                showTaskPanel();
            }
        }
    }

    /**
     * Used when the server gives no usable panel: builds from the cache or defaults in chat layout
     * and shows the popup only if that gave entries.
     */
    private void refreshBottomPanelFromTasks() {
        List<TaskItem> items = buildTaskItemsFor(true);
        this.taskItems.clear();
        this.taskItems.addAll(items);
        if (!this.taskItems.isEmpty()) {
            showTaskPanel();
        }
    }

    /**
     * Called from the open popup, so taskPopup is already set. It switches to the bottom layout
     * and updates the popup in place without reopening it.
     */
    private void refreshTaskPanelTasks() {
        List<TaskItem> items = buildTaskItemsFor(false);
        this.taskItems.clear();
        this.taskItems.addAll(items);
        taskPopup.updateTasks(taskItems);
    }

    /**
     * Opens the tool's page in the web viewer. A tool without info or with an empty address does
     * nothing.
     */
    private void openWebTool(TaskItem task) {
        if (task.getInfo() != null) {
            String url = task.getInfo().getUrl();
            if (!StringUtils2.isEmpty(url)) {
                WebViewerParams params = new WebViewerParams();
                // Fills the placeholders with the chosen course, class and current user:
                // "a/{courseId}/{classId}" with course c1 and class k1 becomes "a/c1/k1".
                if (url.contains("{courseId}") || url.contains("{classId}") || url.contains("{puid}")) {
                    url = url.replace("{courseId}", course.id)
                            .replace("{classId}", clazz.id)
                            .replace("{puid}", AccountManager.getInstance().getCurrentAccount().getPuid());
                }
                params.setUrl(url);
                params.setTitle(task.getInfo().getTitle());
                // Toolbar type 0 uses the page's own tools; any other type turns on the client
                // toolbar, and the type itself is passed on too.
                if (task.getInfo().getToolbarType() == 0) {
                    params.setUseClientTool(0);
                } else {
                    params.setUseClientTool(1);
                }
                params.setToolbarType(task.getInfo().getToolbarType());
                Intent intent = new Intent(this, WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                startActivity(intent);
                if (selectType == 2) {
                    finish();
                }
            }
        }
    }

    /**
     * Opens the chapter selector on a copy of the course, so changes made there do not reach this
     * activity's course object. The chosen chapters come back through CourseChapterHolder and are
     * submitted to the current course and class.
     */
    private void openChapterSelector(TaskItem task) {
        CourseChapterSelectorActivity.start(this, CourseLoader.copyCourse(course));

        CourseChapterHolder.getInstance().setCallback(new CourseChapterHolder.SelectionCallback() {
            @Override
            public void onSelected(Course course1, ArrayList<Knowledge> knowledges) {
                submitChapters(course.id, clazz.id, course1, knowledges);
            }
        });
    }


    /**
     * The linker returns title, text, image and address extras, which handleLinkerResult turns
     * into one web resource.
     */
    private void openCourseResourceNote(TaskItem task) {
        startActivityForResult(new Intent(this, NoteLinkerActivity.class), REQUEST_LINKER);
    }


    /**
     * The note selector answers with REQUEST_NOTE for a single note or REQUEST_NOTE_LIST for a
     * list passed through DataHolder.
     */
    private void openCreateNoteFromPanel(TaskItem task) {
        NoteLauncher.startSelectNoteIndexed(this, null,
                REQUEST_NOTE, REQUEST_NOTE_LIST, attachmentManager.getUid(), ListRequestCodes.SELECT_NOTE_FROM);
    }

    private void applyBottomPanel(CourseBottomPanel courseBottomPanel) {
        saveBottomPanel(courseBottomPanel);
    }

    /**
     * Sends the chosen chapters to the view model for the given course and class, showing the
     * spinner while the request runs.
     */
    private void submitChapters(String courseId, String clazzId, Course resource, List<Knowledge> knowledges) {
        viewModel.submitChapters(courseId, clazzId, resource, knowledges)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> result) {
                        if (result.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (result.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleChapterResult(result);
                        } else if (result.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Status 1 counts as success, and with selectType 2 the activity then closes. Any other status
     * shows the server's message, and a null body does nothing.
     */
    private void handleChapterResult(Resource2<Result> result) {
        Result body = result.data;
        if (body != null) {
            if (body.getStatus() == 1) {
                ClassTaskItem item = new ClassTaskItem();
                if (result.data.getData() != null) {
                    ClassTask newTask = (ClassTask) result.data.getData();
                    item.setItemType(ClassTaskItem.ITEM_TYPE_TASK);
                    item.setClassTask(newTask);
                }
                if (selectType == 2) {
                    finish();
                }
            } else {
                ToastUtils2.showMessage(this, result.data.getMessage());
            }
        }
    }

    /**
     * Turns the notes into resources and posts them to the class like any other picked resources.
     */
    private void sendGroupInfoNotes(Context context, ArrayList<Note> rets) {
        List<Resource> resList = DefaultSupportsProvider.fromNotes(context, rets);
        addResourcesToCourse(resList);
    }

    private void addDalneTiaFiles(List<DalneTiaFile1> files) {
        addResourcesToCourse(DefaultSupportsProvider.fromCloudFiles(files));
    }

    private String buildResourcesJson(List<Resource> resources) {
        return DefaultSupportsProvider.toResourceJson(resources);
    }

    /**
     * Stores the raw JSON in a Result and has DataParser fill it, with ClassTask as the data type;
     * addResourcesToCourse reads the status and message from it.
     */
    private Result parseClassTaskResult(String json) {
        Result result = new Result<>();
        result.setRawData(json);
        DataParser.parseObject(this, result, ClassTask.class);
        return result;
    }

    /**
     * Posts the resources as one new activity on the current course and class. An empty list sends
     * nothing, and a null list throws at the isEmpty check.
     */
    private void addResourcesToCourse(List<Resource> resources) {
        if (resources.isEmpty()) {
            return;
        }
        ApiClient.getInstance().setParser(new ResponseParser<Result>() {
            @Override
            public Result parse(ResponseBody body) throws IOException {
                return parseClassTaskResult(body.string());
            }
        }).setBaseUrl("https://study-api.example/").create(CourseApi.class)
                .newResourceActive(course.id, clazz.id, buildResourcesJson(resources))
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            Result result = resource.data;
                            if (result != null) {
                                handleAddResult(result);
                            }
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * A status of 1 finishes the activity only with selectType 2; any other status shows the
     * server's message.
     */
    private void handleAddResult(Result result) {
        if (result.getStatus() == 1) {
            if (selectType == 2) {
                finish();
            }
        } else {
            ToastUtils2.showMessage(this, result.getMessage());
        }
    }

    /**
     * Wraps the linker's page as one web resource. Its key is a digest of the address, so the same
     * page can be recognised when it is added again.
     */
    private void handleLinkerResult(Intent data) {
        String title = data.getStringExtra("title");
        String content = data.getStringExtra("text");
        String imgUrl = data.getStringExtra("img");
        String url = data.getStringExtra("linker_url");

        ResWeb resWeb = new ResWeb();
        resWeb.setResTitle(title);
        resWeb.setResLogo(imgUrl);
        resWeb.setResContent(content);
        resWeb.setResUrl(url);
        resWeb.setToolbarType(2);
        Resource resource = new Resource();
        resource.setCataid("100000015");
        // Drops one trailing slash before hashing, so "a/b/" and "a/b" give the same key. A null
        // address from the linker would throw here.
        String key = (url.lastIndexOf("/") == url.length() - 1) ? url.substring(0, url.length() - 1) : url;
        resource.setKey(SignUtils.digest(key));
        Gson gson = GsonProvider.getGson();
        resource.setContent(!(gson instanceof Gson) ? gson.toJson(resWeb) : NBSGsonInstrumentation.toJson(gson, resWeb));
        List<Resource> resources = new ArrayList<>();
        resources.add(resource);

        addResourcesToCourse(resources);
    }

    /**
     * Resolves the video's size and location before uploading. File URIs must point to an existing
     * regular file, and videos over 200 × 1024 × 1024 = 209715200 bytes are rejected with a toast.
     */
    private void handleVideoUri(Uri videoUri) {
        if (videoUri == null) return;
        UriFile.factory().createLoader().loadUriFile(this, videoUri).observe(this, uriFile -> {
            if (uriFile == null) return;
            if (UriFile.isFileUri(uriFile.getUri())) {
                String path = uriFile.getUri().getPath();
                if (StringUtils2.isEmpty(path) || !new File(path).isFile()) {
                    ToastUtils2.show(this, "无效视频文件");
                    return;
                }
            }
            if (uriFile.length() > 209715200L) {
                ToastUtils2.show(this, "视频文件超过200M");
                return;
            }
            List<Uri> list = new ArrayList<>();
            list.add(uriFile.getUri());
            uploadFiles(list);
        });
    }

    /**
     * Opens the upload list screen with destination "/Upload-Files" and mode 2. Its result returns
     * through REQUEST_FILE_UPLOAD, and the uploaded files are then posted as class resources.
     */
    private void uploadFiles(List<Uri> uris) {
        ArrayList<Uri> uriList = new ArrayList<>(uris);
        UploadParams params = new UploadParams();
        params.setDestination("/Upload-Files");
        params.setMode(2);
        startActivityForResult(UploadListIntents.createIntent(this, uriList, params), REQUEST_FILE_UPLOAD);
    }

    /**
     * Does two things with the same images. In the background it copies each one to the path
     * resolved from its URI and sends each copy to the group chat. It also opens the upload list
     * right away, so the images end up as class resources too.
     */
    private void uploadImages(List<Uri> uris) {
        ArrayList<Uri> uriList = new ArrayList<>(uris);
        Context applicationContext = getApplicationContext();
        Async.newRxTask(() -> {
            ArrayList<Uri> copied = new ArrayList<>();
            for (Uri uri : uriList) {
                try {
                    String path = PathUtils.resolvePath(uri.getPath());
                    if (StringUtils2.isNotEmpty(path)) {
                        File file = new File(path);
                        FileUtils2.copyUriToFile(applicationContext, uri, file);
                        copied.add(Uri.fromFile(file));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return copied;
        }).execute().observe(this, data -> {
            if (data != null && data.isSuccess()) {
                ArrayList<Uri> copiedUris = data.getData();
                if (copiedUris != null && !copiedUris.isEmpty()) {
                    for (Uri uri : copiedUris) {
                        sendImageMessage(uri);
                    }
                }
            }
        });
        UploadParams params = new UploadParams();
        params.setDestination("/Upload-Files");
        params.setMode(2);
        startActivityForResult(UploadListIntents.createIntent(this, uriList, params), REQUEST_FILE_UPLOAD);
    }

    /**
     * Silently drops a URI that is null, has no path, or points to a missing file. The rest become
     * image messages sent to this chat as a group chat.
     */
    private void sendImageMessage(Uri uri) {
        if (uri == null) {
            return;
        }
        String path = uri.getPath();
        if (StringUtils2.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
        message.setTo(courseInfo.getChatid());
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.addBody(new EMImageMessageBody(file));
        ChatRecordManager.resendMessage(this, message);
    }

    /**
     * Mode 1 uploads the captured images and mode 2 handles the recorded video; other modes are
     * ignored. For video it also posts the chat id and URI on EventBus, whatever the upload check
     * decides.
     */
    private void handleCameraResult(JCameraResult result) {
        if (result != null) {
            int optMode = result.getOptMode();
            if (optMode == 1) {
                List<Uri> list = result.getImageUris();
                if (list == null || list.isEmpty()) return;
                uploadImages(list);
            } else if (optMode == 2) {
                Uri videoUri = result.getVideoUri();
                handleVideoUri(videoUri);
                EventBus.getDefault().post(new StringUriPair(courseInfo.getChatid(), videoUri));
            }
        }
    }

    /**
     * The list of images picked in the album goes down the same upload path as camera images; an
     * empty pick does nothing.
     */
    private void handleAlbumResult(AlbumResult result) {
        List<Uri> uris = result.getSelectedList();
        if (uris.isEmpty()) return;
        uploadImages(uris);
    }

    /**
     * The adapter's unlink control uses the same confirmation as the swipe menu.
     */
    @Override
    public void onUnlinkCourse(Course course) {
        confirmUnlinkCourse(course);
    }

    /**
     * The action depends on selectType: 1 opens the class task library page, 2 opens the tool
     * panel for this course, 3 opens the class task screen or the student course screen by role,
     * and any other value opens the teacher course screen.
     */
    @Override
    public void onCourseClick(Course course) {
        if (selectType == 1) {
            // Both ids are filled into a fixed page address; the class id is the string "null"
            // when the course has no clazzIdMap entry.
            String url = String.format("https://mooc1-1.example/work/task/library?courseId=%s&classId=%s",
                    course.id, clazzIdMap.get(course.id));
            WebLauncher.openWebPage(this, "", url);
        } else if (selectType == 2) {
            // Sets up a minimal course and class with only their ids, which every panel action
            // then uses as its target.
            this.course = new Course();
            this.course.id = course.id;
            clazz = new Clazz();
            clazz.id = clazzIdMap.get(course.id);
            showTaskPanel();
        } else if (selectType == 3) {
            if (courseInfo.isTeacher()) {
                openClassTask(clazzIdMap.get(course.id), course.id);
            } else {
                openStudentCourse(course);
            }
        } else {
            Intent intent = new Intent(this, TeacherCourseActivity.class);
            intent.putExtra("course", (Parcelable) course);
            startActivity(intent);
        }
    }

    /**
     * The student course screen gets a class that carries only its id, this chat's id and the
     * tapped course.
     */
    private void openStudentCourse(Course course) {
        Intent intent = new Intent(this, StudentCourseActivity.class);
        Clazz clazz = new Clazz();
        clazz.id = clazzIdMap.get(course.id);
        clazz.chatid = courseInfo.getChatid();
        clazz.course = course;
        intent.putExtra("clazz", (Parcelable) clazz);
        startActivity(intent);
    }

    /**
     * Passes the current course and class to the discussion screen; with selectType 2 this screen
     * then closes.
     */
    private void openClassTopicDiscussion() {
        Intent intent = new Intent(this, ClassTopicDiscussionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putParcelable("curClazz", clazz);
        intent.putExtras(bundle);
        startActivity(intent);
        if (selectType == 2) {
            finish();
        }
    }

    /**
     * The notice editor gets a one-item class list holding the current class, plus the course's
     * id, name, mirror flag and fid, with mFrom set to 1.
     */
    private void openNoticeEditor() {
        Intent intent = new Intent(this, CreateNoticeEditorActivity.class);
        Bundle args = new Bundle();
        ArrayList<Clazz> clazzs = new ArrayList<>();
        clazzs.add(clazz);
        args.putSerializable("clazzList", clazzs);
        args.putString("courseid", course.id);
        args.putString("courseName", course.name);
        args.putInt("mFrom", 1);
        args.putString("clazzId", clazz.id);
        args.putInt("isMirror", course.isMirror);
        args.putString("fid", course.fid);
        intent.putExtra("args", args);
        startActivity(intent);
        if (selectType == 2) {
            finish();
        }
    }

    /**
     * Builds minimal course and class objects holding only their ids, marked with from 3 and
     * hasAssociate.
     */
    private void openClassTask(String classId, String courseId) {
        Intent intent = new Intent(this, ClassTaskActivity.class);
        Clazz clazz = new Clazz();
        clazz.id = classId;
        intent.putExtra("clazz", (Parcelable) clazz);
        intent.putExtra("from", 3);
        Course course = new Course();
        course.id = courseId;
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("hasAssociate", true);
        startActivity(intent);
    }

    /**
     * Builds a discussion card (attachment type 53) from the current course and class, with a
     * fixed title, the course creator, and the current time as creation time.
     */
    private Attachment buildDiscussAttachment() {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(53);
        AttCourseDiscuss discuss = new AttCourseDiscuss();
        discuss.setBbsId(course.bbsid);
        discuss.setClassId(clazz.id);
        discuss.setCourseId(course.id);
        discuss.setTitle(getResources().getString(R.string.course_task_discuss));
        discuss.setCreatorId(course.createrid);
        discuss.setCreatorName(course.creator);
        discuss.setCreateTime(System.currentTimeMillis());
        attachment.setAtt_course_discuss(discuss);
        return attachment;
    }

    /**
     * Sends the card as a single attachment; with selectType 2 the activity closes right after.
     */
    private void sendAttachmentMessage() {
        Attachment attachment = buildDiscussAttachment();
        List<Attachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        AttachmentSender sender = new AttachmentSender(this);
        // The message goes to the chat id of the current chat.
        sender.sendAttachments(courseInfo.getChatid(), true, attachments);
        if (selectType == 2) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These lifecycle overrides wrap the superclass call with NBS monitor calls and add no
     * behaviour of their own.
     */
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CourseAssociateActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CourseAssociateActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CourseAssociateActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CourseAssociateActivity.class.getName());
        super.onStop();
    }
}
