/*
 * Runs a teacher's management screen for one class. The screen has a header with class details, a
 * list of groups and a paged student list in a swipe-enabled RecyclerView, plus actions to add,
 * remove, score and promote students. onCreate reads the class and course ids from the intent,
 * then starts three asynchronous loads: the full course, the course authority and the class info.
 * A successful class-info response starts the first student page, and later pages come through the
 * load-more footer using the last page number and a cursor kept per sort order. The groups and
 * students lists are shared by reference with the adapter, so each change to them is followed by
 * notifyDataSetChanged. Most results from child screens and EventBus events end in
 * reloadFirstPage, which starts again from the class info.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.ui.course.CourseGroupChatLabel;
import com.elnoren.fanya.common.model.ClassStudentListData;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.course.ui.OnKeyChatActivity;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.elnoren.mobile.fanya.model.ClassManageStudent;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.notify.ui.SelReceiverModuleActivity;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.widget.ListFooter;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.json.GsonFactory;
import app.popup.PopupListMenu;
import app.common.util.tools.DensityUtil;
import app.core.util.lang.StringUtil;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.NetworkBuilder;
import app.base.lifecycle.ActivityLauncher;
import app.base.lifecycle.BaseActivity;
import app.util2.ToastUtils2;
import app.mine.info.ProfileIntents;
import app.util.LogManager;
import app.config.ApiHosts;
import app.assistant.CourseUrlBuilder;
import app.mooc.course.net.api.ApiUrls;
import app.course.ChapterNavigator;
import app.course.CourseLoader;
import app.qrcode.QrCodeDialog;
import app.verify.VerifiedResponseParser;
import app.verify.VerifyListener;
import app.network.api.CourseApi;
import app.attachment.videoupload.ConversationManager;
import app.datalist.ListRequestCodes;
import app.options.ActionSheet;
import app.launch.MyCourseManager;
import lib.study.mobile.course.cache.CourseAuthCache;
import app.launch.flower.UserFlowerLoader;
import app.popup2.BaseRecyclerAdapter;
import app.popup2.ResultHelper;
import lib.study.mobile.fanya.event.ClassMembersChangedEvent;
import d.g.w.s0.model.EmptyModel;
import app.course.repo.CourseRepository2;
import app.classtask.ChooseEditStudentFragment;
import app.classtask.ClassStudentListFragment;
import app.classtask.ClassNameChangedEvent;
import app.classwidget.PopupGridMenu;
import app.course2.ClazzItem2;
import app.course.track.CourseMenuTracker;

import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen is an EventBus subscriber from initRecyclerView until onDestroy. Its fields are
 * filled in stages: intent extras first, then views, then network results, so most of them are
 * null or skeletal until the matching load has finished.
 */
@NBSInstrumented
public class TeacherClassManagerActivity extends BaseActivity {

    /**
     * Sort codes passed to the score-sorted list request. Besides these two, the literal 0 is used
     * throughout for descending score order. sortType starts at SORT_NUMBER.
     */
    public static final int SORT_SCORE = 1;
    public static final int SORT_NUMBER = 2;

    /**
     * Request codes for screens started for a result. Each one is matched in onActivityResult.
     * They are consecutive from 0xfe00, so none of them collides with another.
     */
    public static final int REQUEST_ADD_STUDENT = 0xfe00;
    public static final int REQUEST_SEARCH = 0xfe01;
    public static final int REQUEST_GROUP_MEMBERS = 0xfe02;
    public static final int REQUEST_GROUP_CREATE = 0xfe03;
    public static final int REQUEST_GROUP_EDIT = 0xfe04;
    public static final int REQUEST_CHOOSE_GROUP = 0xfe05;
    public static final int REQUEST_CLASS_SETTING = 0xfe06;
    public static final int REQUEST_BATCH_EDIT = 0xfe07;
    public static final int REQUEST_RENAME = 0xfe08;
    public static final int REQUEST_GROUP_MANAGER = 0xfe09;

    /**
     * PAGE_SIZE students are requested per call. Setting page back to INITIAL_PAGE makes the next
     * load request page 1 again.
     */
    public static final int PAGE_SIZE = 20;
    public static final int INITIAL_PAGE = 0;

    /**
     * Title bar views looked up in findViews. The right button gets a chat icon but stays hidden.
     */
    public View leftButton;
    public TextView titleView;
    public Button rightButton;

    /**
     * waitView is the progress indicator shared by every request. reloadView appears when the
     * class info fails to load.
     */
    public View waitView;
    public SwipeRecyclerView recyclerView;
    public TextView emptyView;
    public View reloadView;

    /**
     * qrCode is cached after the first successful fetch, so later taps skip the network and go
     * straight to showQrDialog.
     */
    public QrCodeDialog qrDialog;
    public CourseQrCode qrCode;

    public NBSTraceUnit traceUnit;

    /**
     * course and clazz start as skeletons holding only the ids and name from the intent.
     * loadCourseAndClazz later swaps in the full objects. classInfo stays null until the first
     * class-info response with status 1.
     */
    public Course course;
    public Clazz clazz;
    public CourseAuthority authority;
    public ClassManageInfo classInfo;

    /**
     * page holds the page number the server last reported and drives the next-page calculation in
     * loadStudents. Each cursor holds the last class-person id returned for its own sort order, so
     * switching the sort never reuses another order's position.
     */
    public int page;
    public String numberCursor;
    public String scoreCursor;
    public String scoreDescCursor;

    /**
     * Both lists are handed to the adapter in initRecyclerView and are only ever cleared and
     * refilled in place, never reassigned, so the adapter keeps seeing the current data.
     */
    public ArrayList<ClassManageGroup> groups = new ArrayList<>();
    public List<ClassManageStudent> students = new ArrayList<>();

    /**
     * Built lazily by showSortPopup the first time the sort row is tapped.
     */
    public ActionSheet sortMenu;
    public ClassManageHeaderView headerView;
    public TeacherClassManageAdapter adapter;
    public LoadMoreFooter loadMoreFooter;

    public CourseGroupChatLabel chatLabel;

    public UserFlowerLoader flowerLoader;

    /**
     * The caller's isMirror extra, stamped onto each course returned by loadCourseAndClazz so that
     * isPaidOrMirror sees the value passed in by the caller.
     */
    public int mirrorFlag;

    /**
     * Created during field initialisation on the UI thread, so the delayed loadMoreIfNeeded call
     * posted from handleStudentList runs there too.
     */
    public Handler handler = new Handler();

    public int sortType = SORT_NUMBER;

    /**
     * Handles taps on swipe-menu items. Here position is the row's adapter position, and
     * menuBridge.getPosition() is the index of the item inside that row's menu. The index mapping
     * must match swipeMenuCreator. For a teacher looking at a role 3 or role 4 student, item 0
     * toggles the assistant role and item 1 deletes; every other case has a single delete item at
     * index 0.
     */
    public OnItemMenuClickListener menuItemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            // Debounces repeated taps, so one swipe action cannot fire twice in quick succession.
            if (CommonUtils.isFastClick()) {
                return;
            }
            Object o = adapter.getItem(position);
            if (o instanceof ClassManageStudent) {
                ClassManageStudent stu = (ClassManageStudent) o;
                // Type 1 is the title row that handleStudentList inserts; it has no menu to act
                // on.
                if (stu.getType() == 1) {
                    return;
                }
                int swipePosition = menuBridge.getPosition();
                if (isTeacher()) {
                    // Role 3 and role 4 share the same layout. toggleAssistant itself decides,
                    // from the current role, whether to revoke the assistant role or grant it.
                    if (stu.getRole() == 3) {
                        if (swipePosition == 0) {
                            toggleAssistant(stu);
                            menuBridge.closeMenu();
                        } else {
                            showDeleteStudentDialog(stu);
                            menuBridge.closeMenu();
                        }
                    } else if (stu.getRole() == 4) {
                        if (swipePosition == 0) {
                            toggleAssistant(stu);
                            menuBridge.closeMenu();
                        } else {
                            showDeleteStudentDialog(stu);
                            menuBridge.closeMenu();
                        }
                    } else {
                        // Students with any other role get only the delete item, so any tap here
                        // means delete.
                        showDeleteStudentDialog(stu);
                        menuBridge.closeMenu();
                    }
                } else {
                    showDeleteStudentDialog(stu);
                    menuBridge.closeMenu();
                }
            }
        }
    };

    /**
     * Builds the right-side swipe menu for each row. Rows get no menu at all when the authority
     * has not loaded yet or clazzManage is 0, and title rows never get one. Items are added in the
     * order menuItemClickListener expects: the assistant toggle (cancel for role 3, set for role
     * 4) first, then delete.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu,
                      int viewType) {
            Object o = adapter.getItem(viewType);
            if (o instanceof ClassManageStudent) {
                ClassManageStudent stu = (ClassManageStudent) o;
                if (authority == null
                        || authority.getClazzManage() == 0) {
                    return;
                }
                if (stu.getType() == 1) {
                    return;
                }
                if (isTeacher()) {
                    if (stu.getRole() == 3) {
                        swipeRightMenu
                                .addMenuItem(createMenuItem(getString(R.string.class_manager_cancel_assistant),
                                        getResources().getColor(R.color.common_stick)));
                        swipeRightMenu
                                .addMenuItem(createMenuItem(getString(R.string.delete_student_from_class),
                                        getResources().getColor(R.color.common_delete)));
                    } else if (stu.getRole() == 4) {
                        swipeRightMenu
                                .addMenuItem(createMenuItem(getString(R.string.class_manager_setting_assistant),
                                        getResources().getColor(R.color.common_stick)));
                        swipeRightMenu
                                .addMenuItem(createMenuItem(getString(R.string.delete_student_from_class),
                                        getResources().getColor(R.color.common_delete)));
                    } else {
                        swipeRightMenu
                                .addMenuItem(createMenuItem(getString(R.string.delete_student_from_class),
                                        getResources().getColor(R.color.common_delete)));
                    }
                } else {
                    swipeRightMenu
                            .addMenuItem(createMenuItem(getString(R.string.delete_student_from_class),
                                    getResources().getColor(R.color.common_delete)));
                }
            }
        }
    };

    /**
     * Reused by createMenuItem to measure each menu title, so no Paint is allocated per row.
     */
    public Paint measurePaint = new Paint();

    /**
     * Fired by both the RecyclerView's auto load-more and the footer. The footer switches to its
     * loading state first, which also makes loadMoreIfNeeded back off until the page arrives.
     */
    public SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMoreFooter.showLoading();
            loadStudents(false);
        }
    };

    /**
     * Resets a ListFooter whenever it is attached again, so a recycled footer does not keep a
     * stale loading or finished state.
     */
    public BaseRecyclerAdapter.FooterAttachCallback footerListener = new BaseRecyclerAdapter.FooterAttachCallback() {
        @Override
        public void onFooterAttached(View footer) {
            if (footer != null && footer instanceof ListFooter) {
                ((ListFooter) footer).reset();
            }
        }
    };

    /**
     * Forwards the adapter's row callbacks to screen actions, ignoring null rows. getFlower and
     * getClassInfo let the adapter read state owned by the activity while it binds rows.
     */
    public TeacherClassManageAdapter.ClassManageListener adapterListener =
            new TeacherClassManageAdapter.ClassManageListener() {
                @Override
                public void onGroupClick(ClassManageGroup group) {
                    if (group == null) {
                        return;
                    }
                    openGroupMembers(group);
                }

                @Override
                public void onGroupEdit(ClassManageGroup group) {
                    if (group == null) {
                        return;
                    }
                    editGroup(group);
                }

                @Override
                public void onGroupDismiss(ClassManageGroup group) {
                    if (group == null) {
                        return;
                    }
                    showDismissGroupDialog(group);
                }

                @Override
                public UserFlower getFlower(ClassManageStudent student) {
                    return TeacherClassManagerActivity.this.getFlower(student);
                }

                @Override
                public ClassManageInfo getClassInfo() {
                    return classInfo;
                }

                // Despite the callback name, this opens the student's record page; removing a
                // student only happens through the swipe menu's delete item.
                @Override
                public void onStudentRemove(ClassManageStudent student) {
                    if (student == null) {
                        return;
                    }
                    openStudentRecord(student);
                }

                @Override
                public void onStudentScoreClick(ClassManageStudent student) {
                    if (student == null) {
                        return;
                    }
                    showScoreDialog(student);
                }

                @Override
                public void onStudentClick(ClassManageStudent student) {
                    if (student == null) {
                        return;
                    }
                    openStudentDetail(student.getUid());
                }

                @Override
                public void onSortClick() {
                    showSortPopup();
                }
            };

    /**
     * Returns false, and onCreate then finishes the screen, when there are no extras or either id
     * is empty. The mirror flag and authority are read before that check. The class name may be
     * absent; updateTitle then leaves the title alone. A null authority is fetched later by
     * loadCourseAuthority.
     */
    private boolean readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return false;
        }
        String classId = extras.getString("classId");
        String courseId = extras.getString("courseId");
        String className = extras.getString("className");
        mirrorFlag = extras.getInt("isMirror");

        authority = (CourseAuthority) extras.getParcelable("authority");

        if (StringUtil.isEmpty(classId) || StringUtil.isEmpty(courseId)) {
            return false;
        }

        clazz = new Clazz();
        clazz.id = classId;
        clazz.name = className;

        course = new Course();
        course.id = courseId;

        return true;
    }

    /**
     * Looks up the views that the rest of the screen relies on, so it must run before
     * initRecyclerView and initListener. The progress, reload and empty views all start hidden,
     * and each load toggles them afterwards.
     */
    private void findViews() {
        leftButton = findViewById(R.id.btnLeft);
        titleView = (TextView) findViewById(R.id.tvTitle);

        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_class_chat, 0, 0, 0);
        rightButton.setVisibility(View.GONE);

        waitView = findViewById(R.id.pbWait);
        waitView.setVisibility(View.GONE);

        recyclerView = (SwipeRecyclerView) findViewById(R.id.rvView);

        emptyView = (TextView) findViewById(R.id.tvEmptyMessage);

        reloadView = findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);

        findViewById(R.id.tvEmptyMessage).setVisibility(View.GONE);
    }

    /**
     * The header uses this to hide its top container, the one that opens the QR code. The check
     * reads course.charge and the isMirror value copied from the intent.
     */
    private boolean isPaidOrMirror() {
        return course.charge == 1 || course.isMirror == 1;
    }

    /**
     * Roles 1 and 2 count as teacher. That unlocks the assistant items in the swipe menu, on top
     * of the delete item every manager gets.
     */
    private boolean isTeacher() {
        return course.role == 1 || course.role == 2;
    }

    /**
     * Fetches the class info. The parser fills a Result through ResultHelper.parseClassInfo, and
     * the observer drives the wait and reload views. Only a success reaches handleClassInfo. The
     * verifying parser receives a callback that calls loadClassInfo again, so after a verification
     * step the same request is repeated. Each call observes a new LiveData tied to this activity's
     * lifecycle.
     */
    private void loadClassInfo() {

        new NetworkBuilder()
                .setParser(new VerifiedResponseParser<Result>(this, () -> loadClassInfo()) {
                    @Override
                    public Result parseContent(String raw) throws IOException {
                        Result result = new Result();
                        result.setRawData(raw);
                        ResultHelper.getInstance().parseClassInfo(result);
                        return result;
                    }
                })
                .build(ApiClient.RequestMode.DEFAULT, ApiHosts.DEFAULT_HOST)
                .create(CourseApi.class)
                .getClassInfo(course.id, clazz.id, "")
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> resource) {
                        if (resource.isLoading()) {
                            waitView.setVisibility(View.VISIBLE);
                            reloadView.setVisibility(View.GONE);
                        } else if (resource.isSuccess()) {
                            waitView.setVisibility(View.GONE);
                            handleClassInfo(resource.data);
                        } else if (resource.isError()) {
                            waitView.setVisibility(View.GONE);
                            reloadView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * On status 1 it stores the info, clears groups and decides how to load students. With a
     * positive student count, loadStudents(true) fetches page 1 and its result replaces the list
     * later; with none, the list is cleared at once. Then the empty view, header and adapter are
     * refreshed. Any other status shows the reload view wired to reloadFirstPage, plus the server
     * message as a toast.
     */
    private void handleClassInfo(final Result result) {
        if (result.getStatus() == 1) {
            classInfo = (ClassManageInfo) result.getData();
            if (classInfo == null) {
                return;
            }
            groups.clear();
            List<ClassManageGroup> groupList = classInfo.getGroup();
            if (groupList != null && !groupList.isEmpty()) {
                onGroupsLoaded(groupList);
            }
            if (classInfo.getStudentCount() > 0) {
                loadStudents(true);
            } else {
                students.clear();
            }
            hideRightButton();
            updateEmptyView();
            if (headerView != null) {
                headerView.setClassInfo(classInfo);
            }
            adapter.notifyDataSetChanged();
        } else {
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    reloadFirstPage();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            ToastUtils2.showToast(this, result.getMessage());
        }
    }

    private void onGroupsLoaded(List<ClassManageGroup> groups) {

    }

    /**
     * Chooses the page to request and the URL for the current sort. With refresh false and page 2
     * it requests page 3. With refresh true, or while page is still 0, it requests page 1 and
     * shows the wait view. Number order uses classPersonUrl. Sort 0 and SORT_SCORE use
     * classPersonByScoreUrl, each with its own cursor and sortType. An empty cursor is sent as an
     * empty string.
     */
    private void loadStudents(final boolean refresh) {
        int pageNumber;
        if (!refresh && page >= 1) {
            pageNumber = 1 + page;
        } else {
            waitView.setVisibility(View.VISIBLE);
            pageNumber = 1;
        }
        String url;
        if (sortType == SORT_NUMBER) {
            url = StringUtil.isEmpty(numberCursor)
                    ? ApiUrls.classPersonUrl(course.id, clazz.id, 0L, pageNumber, PAGE_SIZE, 1, "")
                    : ApiUrls.classPersonUrl(course.id, clazz.id, 0L, pageNumber, PAGE_SIZE, 1, numberCursor);
        } else if (sortType == 0) {
            url = StringUtil.isEmpty(scoreDescCursor)
                    ? ApiUrls.classPersonByScoreUrl(course.id, clazz.id, -1L, pageNumber, PAGE_SIZE, "", sortType)
                    : ApiUrls.classPersonByScoreUrl(course.id, clazz.id, -1L, pageNumber, PAGE_SIZE, scoreDescCursor, sortType);
        } else {
            url = StringUtil.isEmpty(scoreCursor)
                    ? ApiUrls.classPersonByScoreUrl(course.id, clazz.id, -1L, pageNumber, PAGE_SIZE, "", sortType)
                    : ApiUrls.classPersonByScoreUrl(course.id, clazz.id, -1L, pageNumber, PAGE_SIZE, scoreCursor, sortType);
        }

        new NetworkBuilder()
                .setParser(new VerifiedResponseParser<Result>(this, () -> loadStudents(refresh)) {

                    @Override
                    public Result parseContent(String raw) throws IOException {
                        Result result = new Result();
                        result.setRawData(raw);
                        parseStudentList(result);
                        return result;
                    }
                })
                .build(ApiClient.RequestMode.DEFAULT, ApiHosts.DEFAULT_HOST)
                .create(CourseApi.class)
                .getStudentList(url)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> resource) {
                        if (resource.isLoading()) {
                            reloadView.setVisibility(View.GONE);
                            // Only a first-page load shows the full-screen progress. Appending a
                            // page leaves the list visible and relies on the footer's loading
                            // state.
                            if (!refresh && page >= 1) {
                                waitView.setVisibility(View.GONE);
                            } else {
                                waitView.setVisibility(View.VISIBLE);
                            }
                        } else if (resource.isSuccess()) {
                            waitView.setVisibility(View.GONE);
                            handleStudentList(resource.data);
                        } else if (resource.isError()) {
                            waitView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Stores the server's page and the cursor for the active sort. On page 1 or lower it clears
     * the list and adds a type 1 title row, but only when the page has items, so an empty class
     * shows no header row. New items are appended after that. With page 3 of 3 it reports no more
     * data to both the RecyclerView and the footer; with page 2 of 3 it reports more. The delayed
     * loadMoreIfNeeded gives the list time to lay out the new rows before visible positions are
     * read.
     */
    private void handleStudentList(Result result) {
        if (result.getStatus() == 1) {
            // parseStudentList swaps in an empty ClassStudentListData when Gson yields null, which
            // is why status 1 is expected to carry data here.
            ClassStudentListData data = (ClassStudentListData) result.getData();
            page = data.getPage();
            if (sortType == SORT_NUMBER) {
                numberCursor = data.getLastClazzPersonId();
            } else if (sortType == 0) {
                scoreDescCursor = data.getLastClazzPersonId();
            } else {
                scoreCursor = data.getLastClazzPersonId();
            }
            List<ClassManageStudent> list = data.getList();
            if (page <= 1) {
                students.clear();
                if (list != null && !list.isEmpty()) {
                    // type 为 1 的项是学生列表的标题行
                    ClassManageStudent title = new ClassManageStudent();
                    title.setType(1);
                    students.add(title);
                }
            }
            if (list != null) {
                students.addAll(list);
            }
            updateEmptyView();
            adapter.notifyDataSetChanged();
            // loadMoreFinish takes (dataEmpty, hasMore); hasMore is true only while the reported
            // page is below the page count.
            if (page >= data.getPageCount()) {
                recyclerView.loadMoreFinish(false, false);
                loadMoreFooter.setLoadFinished(false, false);
            } else {
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.setLoadFinished(false, true);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadMoreIfNeeded();
                }
            }, 100L);
        } else {
            ToastUtils2.showToast(this, result.getMessage());
        }
    }

    /**
     * Runs inside the response parser. It copies the integer "result" field into the Result
     * status; on 1 it deserialises "data", otherwise it stores "msg" as the message. Blank input
     * leaves the Result untouched. Exceptions are swallowed, so the Result keeps whatever had been
     * set before the failure.
     */
    private void parseStudentList(Result result) {
        String rawData = result.getRawData();
        if (StringUtil.isBlank(rawData)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(rawData);
            int status = json.optInt("result");
            result.setStatus(status);
            if (status == 1) {
                String data = json.optString("data");
                // Builds the generic type ClassStudentListData<ClassManageStudent> so that Gson
                // creates typed student objects for the list instead of generic maps.
                ParameterizedType type = DataParser.type(ClassStudentListData.class, ClassManageStudent.class);
                Gson gson = GsonFactory.getGson();
                result.setData((ClassStudentListData) (!(gson instanceof Gson) ? gson.fromJson(data, type)
                        : NBSGsonInstrumentation.fromJson(gson, data, type)));
                if (result.getData() == null) {
                    result.setData(new ClassStudentListData<>());
                }
            } else {
                result.setMessage(json.optString("msg"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows the footer only when the list has more items than the visible span minus the header
     * count, and the last visible position is past 1. For example, with first 0, last 12 and 2
     * headers the span is 10, so 25 items show the footer while 8 would hide it. A list that fits
     * on screen therefore shows no footer. The check is skipped while a page is loading.
     */
    private void loadMoreIfNeeded() {
        if (loadMoreFooter.isLoading()) {
            return;
        }
        // The cast holds because initRecyclerView installs a LinearLayoutManager.
        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();

        int lastPosition = lm.findLastVisibleItemPosition();
        int firstPosition = lm.findFirstVisibleItemPosition();

        if (adapter.getItemCount() >
                ((lastPosition - firstPosition) - recyclerView.getHeaderCount()) && lastPosition > 1) {
            loadMoreFooter.showFootView();
        } else {
            loadMoreFooter.hideFootView();
        }
    }

    /**
     * Replaces the skeleton course with the loaded one and stamps the intent's mirror flag onto
     * it. It then finds the class with the same id in the course's class list and switches clazz
     * to that object, linked back to the course, and refreshes the title. If no class matches, the
     * skeleton clazz stays in place. The header's permissions are refreshed afterwards in either
     * case.
     */
    private void loadCourseAndClazz() {
        CourseLoader.loadCourse(this, course.id, this, new Observer<Course>() {
            @Override
            public void onChanged(@Nullable Course course_) {
                if (course_ != null) {
                    course_.isMirror = mirrorFlag;
                    course = course_;
                    for (Clazz c : course_.clazzList) {
                        if (StringUtil.isEqual(c.id, clazz.id)) {
                            clazz = c;
                            clazz.course = course_;
                            updateTitle();
                            break;
                        }
                    }
                    if (headerView != null) {
                        headerView.updatePermissions();
                    }
                }
            }
        });
    }

    /**
     * Uses the cached code when there is one. Otherwise it fetches the code and shows it only when
     * the response carries data; loading and errors give no visible feedback.
     */
    private void loadQrCode() {
        if (qrCode != null) {
            showQrDialog();
            return;
        }
        new NetworkBuilder().build(ApiClient.RequestMode.DEFAULT, ApiHosts.DEFAULT_HOST)
                .create(CourseApi.class).getQrCode(course.id, clazz.id, "")
                .observe(this, new Observer<Resource2<DataModel<CourseQrCode>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<DataModel<CourseQrCode>> resource) {
                        if (resource.isLoading()) {
                            // wait
                        } else if (resource.isSuccess()) {
                            if (resource.data != null && resource.data.getData() != null) {
                                showQrCode(resource.data.getData());
                            }
                        } else if (resource.isError()) {
                            // ignore
                        }
                    }
                });

    }

    /**
     * Caches the code so later taps skip the network.
     */
    private void showQrCode(CourseQrCode code) {
        qrCode = code;
        showQrDialog();
    }

    /**
     * Shows the empty view while classInfo is null. Otherwise the class counts as empty only when
     * the student count is 0 or below and both lists are empty. With the add-student flag set to
     * 1, the message gets a clickable span from the tag's position to the end, which opens
     * openAddStudent. The tag text must occur inside the message, since its index becomes the span
     * start. LinkMovementMethod is what makes a ClickableSpan react to taps. Without the flag, a
     * plain no-permission message is shown.
     */
    private void updateEmptyView() {
        if (classInfo == null) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        if (classInfo.getStudentCount() <= 0 && groups.isEmpty() && students.isEmpty()) {
            if (classInfo.getAddStudentBycouseSet() == 1) {
                String emptyMessage = getString(R.string.class_manager_empty_message);
                String tag = getString(R.string.class_manager_empty_message_tag);
                int clickTextStart = emptyMessage.indexOf(tag);

                SpannableString ss = new SpannableString(emptyMessage);
                ss.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        openAddStudent();
                        NBSActionInstrumentation.onClickEventExit();
                    }

                    @Override
                    public void updateDrawState(@android.support.annotation.NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.parseColor(""));
                        ds.setUnderlineText(false);    //去掉下划线
                    }
                }, clickTextStart, emptyMessage.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                emptyView.setText(ss);
                emptyView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                emptyView.setText(R.string.class_manager_empty_message_no_auth);
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Callers clear the chosen sort's cursor first. The reload then goes through the class info,
     * which fetches page 1 in the new order when the class has students.
     */
    private void setSortType(int sortType) {
        this.sortType = sortType;
        reloadFirstPage();
    }

    /**
     * Opens batch editing with mode 3 through ActivityLauncher. A RESULT_OK reply reloads the
     * whole screen.
     */
    private void openBatchEdit() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", clazz);
        bundle.putParcelable("course", course);
        bundle.putParcelable("classInfo", classInfo);
        bundle.putInt("mode", 3);

        Intent intent = new Intent(this, ChooseEditStudentFragment.class);
        intent.putExtras(bundle);
        ActivityLauncher.startForResult(this, ChooseEditStudentFragment.class, bundle, REQUEST_BATCH_EDIT);
    }

    /**
     * Produces 21 strings from "-10" to "10". Index 10 is "0", which showScoreDialog preselects
     * through 21 / 2 = 10, and which addScore uses to tell deductions from additions.
     */
    private List<String> buildScoreOptions() {
        List<String> scores = new ArrayList<>();
        for (int i = -10; i < 11; i++) {
            scores.add("" + i);
        }
        return scores;
    }

    /**
     * Sizes the item to its title measured at 16sp plus 24dp of padding. For example, a title
     * measuring 96px on a 3x screen gets 96 + 72 = 168px. A height of -1 makes the item fill the
     * row's height.
     */
    private SwipeMenuItem createMenuItem(String title, int color) {
        measurePaint.setTextSize(DensityUtil.sp2px(this, 16.0F));
        int width = (int) measurePaint.measureText(title) + DensityUtil.dp2px(this, 24.0F);
        return new SwipeMenuItem(this).setBackgroundColor(color).setText(title).setTextColor(Color.WHITE).setTextSize(16).setWidth(width).setHeight(-1);
    }

    /**
     * Fetches the authority only when the intent did not supply one. A verification step triggers
     * the same call again. The result, possibly null, is stored and pushed to the header, and
     * swipe menus created afterwards read it.
     */
    private void loadCourseAuthority() {
        if (authority == null) {
            CourseRepository2
                    .getInstance()
                    .fetchAuthority(course.id, this, new VerifyListener() {
                        @Override
                        public void onVerifyFinished() {
                            loadCourseAuthority();
                        }
                    })
                    .observe(this, new Observer<CourseAuthority>() {
                        @Override
                        public void onChanged(@Nullable CourseAuthority result) {
                            authority = result;
                            if (headerView != null) {
                                headerView.setCourseAuthority(result);
                            }
                        }
                    });
        }
    }

    /**
     * The order here is for display only, because showSortPopup matches the tapped item by its
     * text rather than its index.
     */
    private List<String> buildSortOptions() {
        List<String> menus = new ArrayList<>();
        menus.add(getResources().getString(R.string.class_student_sort_by_number));
        menus.add(getResources().getString(R.string.class_student_sort_by_score));
        menus.add(getResources().getString(R.string.class_student_sort_by_score_desc));
        return menus;
    }

    /**
     * The add-student item needs classInfo's add flag set to 1, and the class-setting item needs
     * clazzManage set to 1. The strings must equal the ones handleMenuAction compares against. An
     * empty result makes showMenu return without a popup.
     */
    private List<String> buildMenuOptions() {
        List<String> menus = new ArrayList<>();
        if (classInfo != null && classInfo.getAddStudentBycouseSet() == 1) {
            menus.add(getString(R.string.class_manager_add_student));
        }
        if (authority != null && authority.getClazzManage() == 1) {
            menus.add(getString(R.string.class_manager_class_setting));
        }

        return menus;
    }

    /**
     * Skips rows without a uid, such as the type 1 title row whose uid is never set.
     */
    private List<String> collectStudentUids() {
        List<String> uids = new ArrayList<>();
        for (ClassManageStudent student : students) {
            if (!StringUtil.isEmpty(student.getUid())) {
                uids.add(student.getUid());
            }
        }
        return uids;
    }

    /**
     * Dispatches on the visible menu text, so the order of the items does not matter but the
     * string resources must match exactly. Text that matches nothing is ignored.
     */
    private void handleMenuAction(String action) {
        if (StringUtil.isEqual(action, getString(R.string.class_manager_new_group))) {
            openCreateGroup();
        } else if (StringUtil.isEqual(action, getString(R.string.class_manager_add_student))) {
            openAddStudent();
        } else if (StringUtil.isEqual(action, getString(R.string.common_batch_edit))) {
            openBatchEdit();
        } else if (StringUtil.isEqual(action, getString(R.string.class_manager_class_setting))) {
            openClassSetting();
        } else if (StringUtil.isEqual(action, getString(R.string.class_manager_activity_report))) {
            openActivityReport();
        }
    }

    /**
     * Keeps the chat button hidden each time the class info loads; chat is reached through the
     * header instead.
     */
    private void hideRightButton() {
        rightButton.setVisibility(View.GONE);
    }

    /**
     * Mode 2 opens the group editor for creation. The new group comes back in the "group" extra
     * and is inserted locally by addGroup instead of triggering a reload.
     */
    private void openCreateGroup() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putParcelable("class", clazz);
        bundle.putInt("mode", 2);

        ClassManageGroupEditActivity.start(this, bundle, REQUEST_GROUP_CREATE);
    }

    /**
     * Used when the class has no chat id yet. The course is converted through
     * CourseLoader.convertCourse before being passed along.
     */
    private void openOneKeyChat() {
        Intent intent = new Intent(this, OnKeyChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", CourseLoader.convertCourse(course));
        bundle.putParcelable("clazz", clazz);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The order matters here. The adapter has to exist before the class info can arrive and call
     * notifyDataSetChanged, so loadClassInfo comes last. Headers and the footer are added, and the
     * swipe creator and menu listener set, before setAdapter, which is the order the swipe library
     * expects.
     */
    private void initRecyclerView() {
        updateTitle();
        adapter = new TeacherClassManageAdapter(this, groups, students);
        adapter.setMode(2);

        EventBus.getDefault().register(this);

        initHeader();
        initLoadMore();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(menuItemClickListener);
        recyclerView.setAdapter(adapter);

        loadClassInfo();
    }

    /**
     * The same footer serves as a footer view and as the load-more view, and one listener is
     * attached to both the footer and the RecyclerView. Auto load-more fires when the list reaches
     * the bottom. The footer starts hidden until loadMoreIfNeeded decides there is more to show.
     */
    private void initLoadMore() {
        loadMoreFooter = new LoadMoreFooter(this);
        recyclerView.addFooterView(loadMoreFooter);

        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);// 自动加载更多
        loadMoreFooter.setLoadMoreListener(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.hideFootView();
    }

    /**
     * Adds the search bar first and the class header second, so the search bar sits above the
     * class header. The header gets whatever authority is known now, possibly null, and
     * loadCourseAuthority updates it later. Each header action is routed to a screen method, some
     * of them after a tracking call.
     */
    private void initHeader() {
        StiffSearchBar searchBar = new StiffSearchBar(this);
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                openSearch();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        recyclerView.addHeaderView(searchBar);

        headerView = new ClassManageHeaderView(this);
        headerView.setCourseAuthority(authority);
        headerView.setOnTeacherClassManagerHeadViewListener(new ClassManageHeaderView.OnTeacherClassManagerHeadViewListener() {
            @Override
            public boolean shouldHideTopContainer() {
                return isPaidOrMirror();
            }

            @Override
            public void onTopContainerClick() {
                CourseMenuTracker.qrCodeClick();
                loadQrCode();
            }

            @Override
            public void onGroupManageClick() {
                openGroupManager();
            }

            @Override
            public void onSettingClick() {
                CourseMenuTracker.classSettingClick();
                openClassSetting();
            }

            @Override
            public void onAddMemberClick() {
                CourseMenuTracker.addMemberClick();
                openMemberPicker();
            }

            @Override
            public void onClassNameClick() {
                CourseMenuTracker.classNameClick();
                openClassNameEdit();
            }

            @Override
            public void onChatClick() {
                openClassChat();
            }
        });
        recyclerView.addHeaderView(headerView);
    }

    /**
     * Allows two lines with an ellipsis. Names of 8 or more characters use 14sp and shorter ones
     * 18sp, so "Biology A" (9 characters) gets 14sp. A null or empty name leaves the current title
     * untouched.
     */
    private void updateTitle() {
        titleView.setSingleLine(false);
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        if (clazz != null && !StringUtil.isEmpty(clazz.name)) {

            if (clazz.name.length() >= 8) {
                titleView.setTextSize(14);
            } else {
                titleView.setTextSize(18);
            }
            titleView.setText(clazz.name);
        }
    }

    /**
     * readIntentExtras must run before anything reads course or clazz. When it fails, the screen
     * finishes before any view or listener is set up. The course and authority loads are
     * asynchronous, and their callbacks check headerView for null because they may return early.
     * initRecyclerView creates the adapter that initListener then configures.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(TeacherClassManagerActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_class_manager);

        if (!readIntentExtras()) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        findViews();

        loadCourseAndClazz();
        loadCourseAuthority();

        initRecyclerView();
        initListener();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * One listener class handles both title bar buttons and dispatches by view id. Each change in
     * scroll state re-runs loadMoreIfNeeded, so the footer appears once the user scrolls a long
     * list.
     */
    private void initListener() {
        leftButton.setOnClickListener(new HeaderClickListener());
        rightButton.setOnClickListener(new HeaderClickListener());

        adapter.setListener(adapterListener);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                loadMoreIfNeeded();
            }
        });
    }

    /**
     * The sheet is built once, with the first option selected only at creation, and is anchored
     * under the title. Picking an option clears that order's cursor and then calls setSortType, so
     * the order restarts from its first page. Cancelling changes nothing.
     */
    private void showSortPopup() {
        if (sortMenu == null) {
            sortMenu = new ActionSheet();
            sortMenu.setup(this, buildSortOptions(), true);
            sortMenu.setSelection(0);
            sortMenu.setListener(new ActionSheet.ActionSheetListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onItemClick(String sItem) {
                    if (StringUtil.isEqual(sItem, getResources()
                            .getString(R.string.class_student_sort_by_number))) {
                        numberCursor = ("");
                        setSortType(SORT_NUMBER);
                    } else if (StringUtil.isEqual(sItem,
                            getResources().getString(R.string.class_student_sort_by_score))) {
                        scoreCursor = ("");
                        setSortType(SORT_SCORE);
                    } else if (StringUtil.isEqual(sItem,
                            getResources().getString(R.string.class_student_sort_by_score_desc))) {
                        scoreDescCursor = ("");
                        setSortType(0);
                    }
                }
            });
        }
        sortMenu.show(titleView);
    }

    /**
     * Undoes the register call made in initRecyclerView so the bus stops delivering events to this
     * activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Added students, search changes, group moves and batch edits reload everything on RESULT_OK.
     * Adding students also posts ClassMembersChangedEvent and refreshes the user's course list. A
     * created or edited group is applied locally from its "group" extra. Class settings replace
     * classInfo and the title without a reload. Group members reload only when "isChanged" is
     * true, and the group manager always reloads the class info.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ADD_STUDENT) {
            if (resultCode == RESULT_OK) {
                reloadFirstPage();
                EventBus.getDefault().post(new ClassMembersChangedEvent(clazz.id, clazz.name));
                MyCourseManager.getInstance().refreshMyCourses(this, this);
            }
        } else if (requestCode == REQUEST_SEARCH) {
            if (resultCode == RESULT_OK) {
                reloadFirstPage();
            }
        } else if (requestCode == REQUEST_GROUP_CREATE) {
            if (data != null) {
                ClassManageGroup group = data.getParcelableExtra("group");
                if (group != null) {
                    addGroup(group);
                    updateEmptyView();

                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == REQUEST_GROUP_EDIT) {
            if (data != null) {
                ClassManageGroup group = data.getParcelableExtra("group");
                if (group != null) {
                    updateGroupName(group);
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == REQUEST_CHOOSE_GROUP) {
            if (resultCode == RESULT_OK) {
                reloadFirstPage();
            }
        } else if (requestCode == REQUEST_CLASS_SETTING) {
            if (data != null) {
                ClassManageInfo info = data.getParcelableExtra("classInfo");
                if (info != null) {
                    classInfo = info;
                    titleView.setText(classInfo.getClazzName());
                }
            }
        } else if (requestCode == REQUEST_GROUP_MEMBERS) {
            if (data != null) {
                boolean isChanged = data.getBooleanExtra("isChanged", false);
                if (isChanged) {
                    reloadFirstPage();
                }
            }
        } else if (requestCode == REQUEST_BATCH_EDIT) {
            if (resultCode == RESULT_OK) {
                reloadFirstPage();
            }
        } else if (requestCode == REQUEST_GROUP_MANAGER) {
            loadClassInfo();
        }
    }

    /**
     * Clears the groups and resets page to INITIAL_PAGE, so a load-more fired before the new
     * response asks for page 1 again. The student list itself is only replaced once
     * handleClassInfo and handleStudentList run.
     */
    private void reloadFirstPage() {
        groups.clear();
        page = INITIAL_PAGE;
        loadClassInfo();
    }

    /**
     * Reloads student page 1 without fetching the class info again.
     */
    private void refreshStudents() {
        loadStudents(true);
    }

    // 新分组插在“未分组”项之前；列表为空时先补上标题项
    private void addGroup(ClassManageGroup group) {
        // For example, with [title, A, ungrouped] the search from the end finds the ungrouped row
        // at index 2, giving [title, A, new, ungrouped]. The ungrouped row is the one with group
        // id 0 and type 2. If no such row exists, the group is appended. When a fresh ungrouped
        // row is built, its count comes from classInfo's student count.
        if (!groups.isEmpty()) {
            int index = -1;
            for (int i = groups.size() - 1; i >= 0; i--) {
                ClassManageGroup item = groups.get(i);
                if (item.getGroupId() == 0L && item.getType() == 2) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                groups.add(index, group);
                return;
            }
            groups.add(group);
            return;
        }
        ClassManageGroup title = new ClassManageGroup();
        title.setType(1);
        groups.add(title);
        groups.add(group);
        if (!students.isEmpty()) {
            ClassManageGroup ungrouped = new ClassManageGroup();
            ungrouped.setGroupId(0L);
            ungrouped.setType(2);
            ungrouped.setGroupName("");
            ungrouped.setGroupStudentCount(classInfo.getStudentCount());
            groups.add(ungrouped);
        }
    }

    /**
     * Copies only the name onto the first group with the same id. The list order and the other
     * fields stay as they are.
     */
    private void updateGroupName(ClassManageGroup group) {
        for (ClassManageGroup g : groups) {
            if (g.getGroupId() == group.getGroupId()) {
                g.setGroupName(group.getGroupName());
                break;
            }
        }
    }

    /**
     * Dismisses the group on the server. After a verification step the request is sent again for
     * the same group. Only a successful response reaches onRemoveGroupResult; a network error just
     * hides the progress view.
     */
    private void removeGroup(final ClassManageGroup group) {
        new NetworkBuilder()
                .setParser(new VerifiedResponseParser<CourseBaseResponse>(this, () -> removeGroup(group)) {
                    @Override
                    public CourseBaseResponse parseContent(String raw) throws IOException {
                        Gson gson = GsonFactory.getGson();
                        return !(gson instanceof Gson) ? gson.fromJson(raw, CourseBaseResponse.class)
                                : NBSGsonInstrumentation.fromJson(gson, raw, CourseBaseResponse.class);
                    }
                })
                .build(ApiClient.RequestMode.DEFAULT, ApiHosts.DEFAULT_HOST)
                .create(CourseApi.class)
                .dismissGroup(course.id, clazz.id, group.getGroupId())
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> resource) {
                        if (resource.isLoading()) {
                            waitView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            waitView.setVisibility(View.GONE);
                            onRemoveGroupResult(resource.data, group);
                        } else if (resource.isError()) {
                            waitView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * A true status reloads the whole screen so that groups and counts match the server. Otherwise
     * the server message is shown.
     */
    private void onRemoveGroupResult(CourseBaseResponse response, ClassManageGroup group) {
        if (response.isStatus()) {
            reloadFirstPage();
        } else {
            ToastUtils2.showToast(this, response.getMsg());
        }
    }

    /**
     * Removes the student by personId, not uid. After a verification step the request is repeated
     * for the same student.
     */
    private void removeStudent(final ClassManageStudent student) {
        new NetworkBuilder()
                .setParser(new VerifiedResponseParser<CourseBaseResponse>(this, () -> removeStudent(student)) {
                    @Override
                    public CourseBaseResponse parseContent(String raw) throws IOException {
                        Gson gson = GsonFactory.getGson();
                        return !(gson instanceof Gson) ? gson.fromJson(raw, CourseBaseResponse.class)
                                : NBSGsonInstrumentation.fromJson(gson, raw, CourseBaseResponse.class);
                    }
                })
                .build(ApiClient.RequestMode.DEFAULT, ApiHosts.DEFAULT_HOST)
                .create(CourseApi.class)
                .removeStudent(course.id, clazz.id, student.getPersonId())
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> resource) {
                        if (resource.isLoading()) {
                            waitView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            waitView.setVisibility(View.GONE);
                            onRemoveStudentResult(resource.data, student);
                        } else if (resource.isError()) {
                            waitView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * On success it reloads, then tells other screens and the course list that membership changed,
     * the same as after adding students.
     */
    private void onRemoveStudentResult(CourseBaseResponse response, final ClassManageStudent student) {
        if (response.isStatus()) {
            reloadFirstPage();
            EventBus.getDefault().post(new ClassMembersChangedEvent(clazz.id, clazz.name));
            MyCourseManager.getInstance().refreshMyCourses(this, this);
        } else {
            ToastUtils2.showToast(this, response.getMsg());
        }
    }

    /**
     * Role 3 revokes the assistant role. Any other role is sent to setAssistant with "2" and a
     * memberInfo JSON for this one student. Result 1 sets role 3 locally and refreshes the rows
     * without a reload. Other results show the message only when it is not blank. A failed call is
     * silent, and parse errors are only printed.
     */
    private void toggleAssistant(final ClassManageStudent student) {
        try {
            if (student.getRole() == 3) {
                revokeAssistant(student);
            } else {
                ApiClient.withHost(ApiHosts.DEFAULT_HOST).create(CourseApi.class)
                        .setAssistant(clazz.id, course.id, "2", buildMemberInfo(student))
                        .enqueue(new retrofit2.Callback<String>() {
                            @Override
                            public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                                try {
                                    if (response.isSuccessful()) {
                                        JSONObject json = new JSONObject(response.body());
                                        int resultCode = json.optInt("result");
                                        String msg = json.optString("msg");
                                        if (resultCode == 1) {
                                            student.setRole(3);
                                            adapter.notifyDataSetChanged();
                                        } else if (!StringUtil.isBlank(msg)) {
                                            ToastUtils2.showToast(TeacherClassManagerActivity.this, msg);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(retrofit2.Call<String> call, Throwable t) {
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike setAssistant, this endpoint reports success through a boolean "status" field and is
     * keyed by uid. On success the student drops back to role 4 locally.
     */
    private void revokeAssistant(final ClassManageStudent student) {
        ApiClient.withHost(ApiHosts.DEFAULT_HOST).create(CourseApi.class)
                .revokeAssistant(course.id, student.getUid())
                .enqueue(new retrofit2.Callback<String>() {
                    @Override
                    public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                        try {
                            if (response.isSuccessful()) {
                                JSONObject json = new JSONObject(response.body());
                                boolean status = json.optBoolean("status", false);
                                json.optString("msg");
                                if (status) {
                                    student.setRole(4);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    ToastUtils2.showToast(TeacherClassManagerActivity.this, "");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<String> call, Throwable t) {
                    }
                });
    }

    /**
     * Sends the score for the student's uid together with the class id and the current account's
     * fid and puid. After a verification step the same score is sent again. While loading, a toast
     * is shown for indices below or above 10, so picking "0" shows none. Only a success reaches
     * onAddIntegralResult.
     */
    private void addScore(final ClassManageStudent student, final int index, final String score) {
        new NetworkBuilder()
                .setParser(new VerifiedResponseParser<CourseBaseResponse>(this, new VerifyListener() {
                    @Override
                    public void onVerifyFinished() {
                        addScore(student, index, score);
                    }
                }) {
                    @Override
                    public CourseBaseResponse parseContent(String raw) throws IOException {
                        Gson gson = GsonFactory.getGson();
                        return !(gson instanceof Gson) ? gson.fromJson(raw, CourseBaseResponse.class)
                                : NBSGsonInstrumentation.fromJson(gson, raw, CourseBaseResponse.class);
                    }
                })
                .build(ApiClient.RequestMode.DEFAULT, "https://study-api.example/")
                .create(CourseApi.class)
                .addScore(clazz.id, AccountManager.getInstance().getCurrentAccount().getFid(),
                        AccountManager.getInstance().getCurrentAccount().getPuid(), student.getUid(), score)
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> resource) {
                        if (resource.isLoading()) {
                            // 下标 10 对应 0 分
                            if (index < 10) {
                                ToastUtils2.show(TeacherClassManagerActivity.this, "");
                            } else if (index > 10) {
                                ToastUtils2.show(TeacherClassManagerActivity.this, "");
                            }
                        } else if (resource.isSuccess()) {
                            waitView.setVisibility(View.GONE);
                            onAddIntegralResult(resource.data, student, score);
                        } else if (resource.isError()) {
                            waitView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Result 1 applies the score locally; any other result shows the server message.
     */
    private void onAddIntegralResult(CourseBaseResponse response, final ClassManageStudent student, String score) {
        if (response.getResult() == 1) {
            addIntegral(student, score);
        } else {
            ToastUtils2.showToast(this, response.getMsg());
        }
    }

    /**
     * Adds the score to the first student with the same uid. For example, "-3" on an integral of
     * 12 leaves 9. A null student or empty score does nothing, and a score that does not parse as
     * an integer is only logged.
     */
    private void addIntegral(ClassManageStudent student, String score) {
        if (student != null && !StringUtil.isEmpty(score)) {
            try {
                for (ClassManageStudent stu : students) {
                    if (StringUtil.isEqual(stu.getUid(), student.getUid())) {
                        stu.setIntegral(Integer.parseInt(score) + stu.getIntegral());
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like addIntegral but accumulates into the student's addScore field instead of the
     * integral.
     */
    private void addScoreValue(ClassManageStudent student, String score) {
        if (student != null && !StringUtil.isEmpty(score)) {
            try {
                for (ClassManageStudent stu : students) {
                    if (StringUtil.isEqual(stu.getUid(), student.getUid())) {
                        stu.setAddScore(Integer.parseInt(score) + stu.getAddScore());
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns {uid, personId, name} for one student, or null if building the object throws.
     */
    private JSONObject buildMemberJson(ClassManageStudent student) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", student.getUid());
            json.put("personId", student.getPersonId());
            json.put("name", student.getName());
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Wraps the member as {"memberInfo":[...]}; the array stays empty when buildMemberJson returns
     * null. Returns null if serialising fails.
     */
    private String buildMemberInfo(ClassManageStudent student) {
        try {
            JSONArray array = new JSONArray();
            JSONObject member = buildMemberJson(student);
            if (member != null) {
                array.put(member);
            }
            JSONObject json = new JSONObject();
            json.put("memberInfo", array);
            return NBSJSONObjectInstrumentation.toString(json);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Passes the class, course, class info and authority to the search screen. A RESULT_OK reply
     * reloads the whole screen.
     */
    private void openSearch() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", clazz);
        bundle.putParcelable("course", course);
        bundle.putParcelable("classInfo", classInfo);
        bundle.putParcelable("authority", authority);
        bundle.putInt("option", 2);
        bundle.putInt("searchMore", 1);
        bundle.putInt("from", 1);

        ClassManageSearchActivity.start(this, bundle, REQUEST_SEARCH);
    }

    /**
     * Mode 1 opens the group editor on an existing group. Only the returned name is applied, by
     * updateGroupName.
     */
    private void editGroup(final ClassManageGroup group) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putParcelable("class", clazz);
        bundle.putParcelable("group", group);
        bundle.putInt("mode", 1);

        ClassManageGroupEditActivity.start(this, bundle, REQUEST_GROUP_EDIT);
    }

    /**
     * The class-manage type and the class chat data are attached only when ConversationManager can
     * build course info for this class; otherwise a plain profile opens.
     */
    private void openStudentDetail(String uid) {
        Intent intent = ProfileIntents.createProfileIntent(this, uid);
        ChatCourseInfo info = ConversationManager.getInstance(this).buildCourseInfo(clazz, false);
        if (info != null) {
            intent.putExtra(ListRequestCodes.extraType, ListRequestCodes.typeClassManage);
            intent.putExtra("clazzData", info);
        }
        startActivity(intent);
    }

    /**
     * Does nothing for students without a url. Otherwise it builds the record URL from the class,
     * course and student ids, plus the auth cached for the current account and this course.
     */
    private void openStudentRecord(ClassManageStudent student) {
        if (StringUtil.isEmpty(student.getUrl())) {
            return;
        }
        ChapterNavigator navigator = ChapterNavigator.getInstance();
        String auth = CourseAuthCache.getInstance(this)
                .getAuth(AccountManager.getInstance().getCurrentAccount().getUid(), course.id);
        navigator.openUrl(this, "", 2,
                CourseUrlBuilder.studentRecordUrl(clazz.id, course.id, student.getUid(), "", auth));
    }

    private void openStudentStatistics(ClassManageStudent student) {
        ChapterNavigator.getInstance().openUrl(this, "", 2,
                CourseUrlBuilder.studentStatisticsUrl(clazz.id, student.getUid()));
    }

    /**
     * Opens group selection for one student. A RESULT_OK reply reloads the whole screen.
     */
    private void openChooseGroup(ClassManageStudent student) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", clazz);
        bundle.putParcelable("course", course);
        bundle.putString("userId", student.getUid());
        bundle.putParcelable("authority", authority);
        ClassManageChooseGroupActivity.start(this, bundle, REQUEST_CHOOSE_GROUP);
    }

    /**
     * Asks for confirmation before removeStudent runs. Cancelling only closes the dialog.
     */
    private void showDeleteStudentDialog(final ClassManageStudent student) {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage(R.string.course_delete_student_message);
        dialog.setPositiveButton(getString(R.string.delete_student_from_class),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        removeStudent(student);
                    }
                }).setNegativeButton(getString(R.string.comment_cancle), null);
        dialog.show();
    }

    /**
     * Asks for confirmation before the group is dismissed on the server. Cancelling only closes
     * the dialog.
     */
    private void showDismissGroupDialog(final ClassManageGroup group) {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage(R.string.class_manage_dismiss_group);
        dialog.setPositiveButton(getString(R.string.grouplist_Dismiss),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        removeGroup(group);
                    }
                }).setNegativeButton(getString(R.string.comment_cancle), null);
        dialog.show();
    }

    /**
     * Opens the class group chat, but only once the class has a chat id.
     */
    private void openGroupChat() {
        if (clazz != null) {
            if (StringUtil.isEmpty(clazz.chatid)) {
                // 班级群不存在
                return;
            }

            ChapterNavigator.getInstance().openClazzChat(this, clazz, false);
        }
    }

    /**
     * Shows the class chat's conversation info on the chat label. Classes without a chat id are
     * skipped.
     */
    private void updateChatLabel() {
        if (StringUtil.isEmpty(clazz.chatid)) {
            return;
        }
        ConversationManager manager = ConversationManager.getInstance(this);
        if (clazz != null) {
            ConversationInfo info = manager.getConversationInfo(clazz.chatid);
            chatLabel.setConversationInfo(info);
        }
    }

    /**
     * Without a chat id it goes to the one-key chat screen. Otherwise it opens the class chat with
     * course info built from clazz and uses that info's chat id as the group name.
     * refreshClazzChatId keeps clazz.chatid current after a chat is created.
     */
    private void openClassChat() {
        if (StringUtil.isEmpty(clazz.chatid)) {
            openOneKeyChat();
        } else {
            Intent intent = new Intent(this, CourseChatActivity.class);
            ChatCourseInfo class1 =
                    ConversationManager.getInstance(this).buildCourseInfo(clazz, true);
            intent.putExtra("chatCourseInfo", class1);
            intent.putExtra("imGroupName", class1.getChatid());
            intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode12);
            CourseChatActivity.start(this, intent);
        }
    }

    /**
     * Opened for a result; onActivityResult reloads the class info whatever the result code.
     */
    private void openGroupManager() {
        ClassGroupListActivity.start(this, clazz.id, course.id, clazz.name, authority,
                REQUEST_GROUP_MANAGER);
    }

    /**
     * Not started for a result. A new name reaches this screen through editClassName when a
     * matching ClassNameChangedEvent is posted.
     */
    private void openClassNameEdit() {
        Intent intent = new Intent(this, CreateClassActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString("courseid", course.id);
        bundle.putString("clazzid", clazz.id);
        bundle.putString("clazzname", clazz.name);
        bundle.putString("title", getString(R.string.teacher_class_name));

        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Same extras as openClassNameEdit, but with the rename title and started for REQUEST_RENAME.
     */
    private void renameClass(String name) {
        Intent intent = new Intent(this, CreateClassActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString("courseid", course.id);
        bundle.putString("clazzid", clazz.id);
        bundle.putString("clazzname", clazz.name);
        bundle.putString("title", getString(R.string.common_rename));

        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_RENAME);
    }

    /**
     * Builds the activity-list URL from the class id, the current account's puid and the course
     * id, then opens it in the chapter web view.
     */
    private void openActivityReport() {
        AccountManager am = AccountManager.getInstance();
        String puid = am.getCurrentAccount().getPuid();
        String actActivityLog = ApiUrls.classActivityListUrl(clazz.id, puid, course.id);

        ChapterNavigator.getInstance().openUrl(this, "", 2, actActivityLog);
    }

    /**
     * Hands the group plus the class context to the member list screen. The reply reloads the
     * screen only when it reports "isChanged".
     */
    private void openGroupMembers(ClassManageGroup group) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", clazz);
        bundle.putParcelable("course", course);
        bundle.putParcelable("classInfo", classInfo);
        bundle.putParcelable("group", group);
        bundle.putParcelable("authority", authority);
        new Intent(this, ClassStudentListFragment.class).putExtras(bundle);
        ActivityLauncher.startForResult(this, ClassStudentListFragment.class, bundle, REQUEST_GROUP_MEMBERS);
    }

    /**
     * Needs classInfo to be loaded and its alertClazzDetail flag to equal 1; otherwise it shows a
     * no-permission toast. The settings screen returns an updated classInfo under
     * REQUEST_CLASS_SETTING.
     */
    private void openClassSetting() {
        if (classInfo == null) {
            return;
        }
        if (classInfo.getAlertClazzDetail() != 1) {
            ToastUtils2.showToast(this, "暂无操作权限");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", clazz);
        bundle.putParcelable("course", course);
        bundle.putParcelable("classInfo", classInfo);

        ClassManageInfoActivity.start2(this, bundle, REQUEST_CLASS_SETTING);
    }

    /**
     * Builds a JSON configuration for the receiver picker with contacts, structures and multiple
     * person selection turned on, scoped to this course and class. A JSON error is logged, and
     * whatever was added before it is still sent. Results come back under REQUEST_ADD_STUDENT, the
     * same code openAddStudent uses.
     */
    private void openMemberPicker() {
        LogManager.getInstance().getLogger().log("addMemberCommon....");
        Intent intent = new Intent();
        JSONObject json = new JSONObject();
        intent.putExtra("onlyChoicePerson", true);
        try {
            json.put("showContact", 1);
            json.put("showStructures", 1);
            json.put("choosePerson", 1);
            json.put("multiple", 1);
            json.put("", 1);
            json.put("",
                    AccountManager.getInstance().getCurrentAccount().getFid());
            json.put("courseId", course.id);
            json.put("classId", clazz.id);
        } catch (Exception e) {
            LogManager.getInstance().getLogger().log("-addMemberCommon-e" + e);
        }
        intent.putExtra("memberType", 0);
        intent.putParcelableArrayListExtra("selectedCommonReceiver", new ArrayList<>());
        intent.putExtra("jsonValue", NBSJSONObjectInstrumentation.toString(json));
        intent.putExtra("fromCourseAddMember", true);
        intent.putExtra("classChat", true);
        intent.putExtra("", AccountManager.getInstance().getCurrentAccount().getFid());
        SelReceiverModuleActivity.startSelReceiver(TeacherClassManagerActivity.this, intent.getExtras(), REQUEST_ADD_STUDENT);
    }

    /**
     * Passes its arguments nested under the "args" extra, with verification turned off and group
     * choice turned on. It is reached from the empty-view link.
     */
    private void openAddStudent() {
        Bundle bundle = new Bundle();
        bundle.putString("classId", clazz.id);
        bundle.putString("courseId", course.id);
        bundle.putString("courseAuthName", course.teacherfactor);
        bundle.putInt("memberType", 0);
        bundle.putBoolean("needVerification", false);
        bundle.putBoolean("chooseGroup", true);
        bundle.putString("pageTitle",
                getString(R.string.pcenter_notes_group_new_member));

        Intent intent = new Intent(this, AddStudentActivity.class);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, REQUEST_ADD_STUDENT);
    }

    /**
     * Only shows the popup when buildMenuOptions returns items. Each click closes the popup before
     * handleMenuAction runs.
     */
    private void showMenu() {
        List<String> menus = buildMenuOptions();
        if (menus == null || menus.isEmpty()) {
            return;
        }

        final PopupListMenu menu = new PopupListMenu();
        menu.setup(this, menus);
        menu.show(rightButton, Gravity.RIGHT | Gravity.TOP);
        menu.setOnPopupItemClickListener(new PopupListMenu.OnPopupItemClickListener() {
            @Override
            public void onClickItem(String item) {
                menu.dismiss();
                handleMenuAction(item);
            }
        });
    }

    /**
     * An existing dialog that is not showing is reused, after refreshing the class id and name in
     * case the class was renamed. In every other case a new dialog is built from the cached qrCode
     * with sharing and saving turned off. The action listener is attached again on every call.
     */
    private void showQrDialog() {
        if (qrDialog != null && !qrDialog.isShowing()) {
            qrDialog.setClazzId(clazz.id);
            qrDialog.setClazzName(clazz.name);
            qrDialog.show();
        } else {
            qrDialog = new QrCodeDialog(this);
            qrDialog.setQrCode(qrCode);
            qrDialog.setClazzId(clazz.id);
            qrDialog.setClazzName(clazz.name);
            qrDialog.setCourse(course);
            qrDialog.setCourseName(course.name);
            qrDialog.setShareEnabled(false);
            qrDialog.setSaveEnabled(false);
            qrDialog.show();
        }
        qrDialog.setOnActionListener(new QrCodeDialog.OnActionListener() {
            @Override
            public void onAction() {
                CourseMenuTracker.qrCodeDialogAction();
            }
        });
    }

    /**
     * Takes the first element of the "data" array as the QR code and sets status 1. A missing or
     * empty array sets status 0. JSON errors are only printed.
     */
    private void parseQrCode(Result result) {
        if (StringUtil.isBlank(result.getRawData())) {
            return;
        }
        try {
            JSONArray array = new JSONObject(result.getRawData()).optJSONArray("data");
            if (array != null && array.length() > 0) {
                Gson gson = GsonFactory.getGson();
                String json = array.get(0).toString();
                CourseQrCode code = !(gson instanceof Gson) ? gson.fromJson(json, CourseQrCode.class)
                        : NBSGsonInstrumentation.fromJson(gson, json, CourseQrCode.class);
                result.setStatus(1);
                result.setData(code);
            } else {
                result.setStatus(0);
                result.setMessage("");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lays out the 21 score options from buildScoreOptions in 3 columns, which makes 7 rows, with
     * index 10 ("0") preselected. A selection sends addScore right away; an empty value is
     * ignored.
     */
    private void showScoreDialog(final ClassManageStudent student) {
        List<String> scores = buildScoreOptions();
        PopupGridMenu picker = new PopupGridMenu(this);
        picker.setColumns(3);
        picker.setItems(scores);
        picker.setSelectedIndex(scores.size() / 2);
        picker.setOnSelectListener(new PopupGridMenu.OnSelectListener() {
            @Override
            public void onSelect(int index, String score) {
                if (StringUtil.isEmpty(score)) {
                    return;
                }
                addScore(student, index, score);
            }

            @Override
            public void onDismiss() {
            }
        });
        picker.show();
    }

    /**
     * Returns null until initFlowerLoader has created the loader, so the adapter has to handle
     * rows without a flower.
     */
    private UserFlower getFlower(ClassManageStudent student) {
        if (flowerLoader == null) {
            return null;
        }
        String uid = student.getUid();
        return flowerLoader.getFlower(uid);
    }

    /**
     * Serves both title bar buttons. The back button goes through onBackPressed, and the right
     * button opens the class chat.
     */
    @NBSInstrumented
    public class HeaderClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.btnLeft) {
                TeacherClassManagerActivity.this.onBackPressed();
            } else if (id == R.id.btnRight) {
                openClassChat();
            } else if (id == R.id.tvTitle) {
                loadQrCode();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Delivered on the posting thread, since no thread mode is given. It copies the chat id from
     * any event whose class is non-null, so openClassChat switches to the existing chat.
     */
    @Subscribe
    public void refreshClazzChatId(ClazzItem2 clazzItem) {
        Clazz group = clazzItem.getClazz();
        if (group != null) {
            this.clazz.chatid = group.chatid;
        }
    }

    /**
     * Runs on the main thread. It ignores empty names and events for other classes. Otherwise it
     * updates the class name, the title, classInfo, the header and, if it is visible, the QR
     * dialog, so every place that shows the name agrees.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void editClassName(ClassNameChangedEvent event) {
        String classId = event.getClassId();
        String name = event.getClassName();
        if (StringUtil.isEmpty(name) || !StringUtil.isEqual(classId, clazz.id)) {
            return;
        }
        clazz.name = name;
        updateTitle();
        classInfo.setClazzName(name);
        headerView.setClassInfo(classInfo);
        if (qrDialog != null && qrDialog.isShowing()) {
            qrDialog.setClazzName(clazz.name);
        }
    }

    /**
     * Any EmptyModel posted on the bus triggers a full reload of the screen.
     */
    @Subscribe
    public void reloadData(EmptyModel model) {
        reloadFirstPage(); // do request again
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles one client message type that carries a JSON string under "value". For typeflag
     * CXWEB_DATA_CLASS_PERSON, the inner "info" JSON provides a uid and an integral, and the
     * matching student's integral is replaced rather than added to. Parse errors are only printed.
     * The method returns true in every case.
     */
    @Override
    public boolean onReceiveMessage(int clientType, Bundle bundle) {
        if (clientType == 14720 && bundle != null) {

            try {
                String jsonData = bundle.getString("value");
                if (StringUtil.isEmpty(jsonData)) {
                    return true;
                }
                JSONObject json = new JSONObject(jsonData);
                String typeflag = json.optString("typeflag");
                String info = json.optString("info");

                if (StringUtil.isEqual("CXWEB_DATA_CLASS_PERSON", typeflag)) {
                    JSONObject data = new JSONObject(info);
                    String uid = data.optString("uid");
                    data.optString("loginName");
                    String score = data.optString("integral");

                    for (ClassManageStudent stu : students
                            ) {
                        if (StringUtil.isEqual(stu.getUid(), uid)) {
                            stu.setIntegral(Integer.parseInt(score));
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Lifecycle overrides that surround the super calls with tracing instrumentation and change
     * nothing else.
     */
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(TeacherClassManagerActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(TeacherClassManagerActivity.class.getName());
        super.onStop();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(TeacherClassManagerActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(TeacherClassManagerActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Without the course authority; the screen loads it.
     */
    public static void start(Context context, String classId, String courseId, String className, int isMirror) {
        start(context, classId, courseId, className, isMirror, null);
    }

    /**
     * Puts the ids, name, mirror flag and an optional authority into the extras that
     * readIntentExtras expects. A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to
     * start an activity.
     */
    public static void start(Context context, String classId, String courseId, String className, int isMirror, CourseAuthority authority) {
        Bundle bundle = new Bundle();
        bundle.putString("classId", classId);
        bundle.putString("courseId", courseId);
        bundle.putString("className", className);
        bundle.putInt("isMirror", isMirror);
        bundle.putParcelable("authority", authority);
        Intent starter = new Intent(context, TeacherClassManagerActivity.class);
        starter.putExtras(bundle);
        if (!Activity.class.isInstance(context)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    /**
     * Same as start without an authority, so the screen fetches the authority itself through
     * loadCourseAuthority.
     */
    public static void launch(Context context,
                              String classId,
                              String courseId,
                              String className, int isMirror) {
        Bundle bundle = new Bundle();
        bundle.putString("classId", classId);
        bundle.putString("courseId", courseId);
        bundle.putString("className", className);
        bundle.putInt("isMirror", isMirror);
        Intent starter = new Intent(context, TeacherClassManagerActivity.class);
        starter.putExtras(bundle);
        if (!Activity.class.isInstance(context)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    /**
     * Creates the flower loader only once, with a listener that refreshes the rows when flowers
     * arrive. It also collects the current students' uids into a local list.
     */
    public void initFlowerLoader() {
        if (flowerLoader == null) {
            flowerLoader = new UserFlowerLoader(this, getSupportLoaderManager());
            flowerLoader.setFlowerLoadListener(new UserFlowerLoader.FlowerLoadListener() {
                @Override
                public void onFlowerLoaded() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
        List<String> uids = new ArrayList<>();
        if (students != null) {
            uids.addAll(collectStudentUids());
        }
    }

}
