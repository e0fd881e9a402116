/*
 * Shows the student groups of one class in a course and lets a teacher add, rename, dismiss and
 * open them. onCreate reads the class and course ids from the launch extras, builds the views,
 * then starts two independent requests: one for the course authority and one for the class detail
 * whose groups fill the list. The groups list is refilled in place by handleGroupList and
 * insertGroupLocally, and each change is followed by an adapter notification and an empty-view
 * update. Swipe menu clicks, row taps and the header buttons open the edit, detail and add screens
 * for a result, and onActivityResult either patches the list locally or reloads it from the
 * server.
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
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.gartetor.loader.Result;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.imaging.GsonProvider;
import app.util2.DensityUtils;
import app.util2.ToastUtils2;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.NetworkBuilder;
import app.base.lifecycle.ActivityLauncher;
import app.base.lifecycle.BaseActivity;
import app.config.ApiHosts;
import app.popup2.ResultHelper;
import app.main.feature.course.classmanage.ClassGroupAdapter;
import app.classtask.ClassStudentListFragment;
import app.course.repo.CourseRepository2;
import app.network.api.CourseApi;
import app.verify.VerifiedResponseParser;
import app.verify.VerifyListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 小组列表
 */
@NBSInstrumented
public class ClassGroupListActivity extends BaseActivity {

    /**
     * Request codes passed to the edit and detail screens; onActivityResult tells the returned
     * results apart by these values alone.
     */
    public static final int REQUEST_ADD_GROUP = 26233;
    public static final int REQUEST_RENAME_GROUP = 26241;
    public static final int REQUEST_GROUP_DETAIL = 26240;

    /**
     * Built by initClassAndCourse from the launch extras, with only ids and the class name filled;
     * both network loads read course.id and clazz.id.
     */
    public Clazz clazz;
    public Course course;
    /**
     * Stays null until the fetch in loadCourseAuthority delivers a value, and is passed as is to
     * the group detail screen.
     */
    public CourseAuthority courseAuthority;
    /**
     * Last class detail received with status 1; its student count and group power drive the
     * unassigned row, the add button and the empty-message link.
     */
    public ClassManageInfo classInfo;

    public Button backButton;
    public Button addGroupButton;
    public TextView emptyMessageView;
    public SwipeRecyclerView groupListView;
    public TextView titleView;
    public View loadingView;
    public View reloadView;
    /**
     * Rows shown by the adapter; it is cleared and refilled in place rather than replaced, and may
     * end with a synthetic unassigned row whose group id is 0.
     */
    public ArrayList<ClassManageGroup> groups = new ArrayList<>();
    public ClassGroupAdapter groupAdapter;
    public NBSTraceUnit traceUnit;

    public static void start(Context context, String classId, String courseId, String className) {
        Bundle bundle = new Bundle();
        bundle.putString("classId", classId);
        bundle.putString("courseId", courseId);
        bundle.putString("className", className);
        Intent intent = new Intent(context, ClassGroupListActivity.class);
        intent.putExtras(bundle);
        // On Android, starting an activity from a context that is not an Activity, such as an
        // application or service context, requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the group list of a class for a result, from a screen that already holds the
     * teacher's authority in the course.
     */
    public static void start(Activity activity, String classId, String courseId, String className,
                             CourseAuthority authority, int requestCode) {
        Intent intent = new Intent(activity, ClassGroupListActivity.class);
        intent.putExtra("classId", classId);
        intent.putExtra("courseId", courseId);
        intent.putExtra("className", className);
        intent.putExtra("authority", authority);
        // The result comes back to the caller's onActivityResult under the given request code.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Fills lightweight model objects from the ids so they can be passed as parcelables to the
     * edit and detail screens.
     */
    private void initClassAndCourse(String classId, String courseId, String className) {
        clazz = new Clazz();
        clazz.id = classId;
        clazz.name = className;
        course = new Course();
        course.id = courseId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        NBSTraceEngine.startTracing(ClassGroupListActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_group_list);

        // loadCourseAuthority and loadGroups read course.id and clazz.id, so the extras have to be
        // read into the models before those calls.
        Bundle args = getIntent().getExtras();
        if (args != null) {
            initClassAndCourse(
                    args.getString("classId"),
                    args.getString("courseId"),
                    args.getString("className")
            );
        }
        initViews();
        loadCourseAuthority();
        loadGroups();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {

        backButton = findViewById(R.id.btnLeft);
        backButton.setOnClickListener(clickListener);
        addGroupButton = findViewById(R.id.btnRight);
        // The right header button becomes the add-group button with a leading icon; it stays
        // hidden until handleGroupList sees group power 1.
        addGroupButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_add, 0, 0, 0);
        addGroupButton.setVisibility(View.GONE);
        addGroupButton.setOnClickListener(clickListener);
        titleView = findViewById(R.id.tvTitle);
        titleView.setText(getResources().getString(R.string.class_group_manage));

        loadingView = findViewById(R.id.loadingView);
        reloadView = findViewById(R.id.reloadView);
        emptyMessageView = findViewById(R.id.tvEmptyMessage);

        groupListView = findViewById(R.id.rv_group);
        groupListView.setLayoutManager(new LinearLayoutManager(this));
        groupAdapter = new ClassGroupAdapter(this, groups);
        // The swipe menu entries built by swipeMenuCreator are matched by index in
        // itemMenuClickListener, so both must keep the same order.
        groupListView.setSwipeMenuCreator(swipeMenuCreator);
        groupListView.setOnItemMenuClickListener(itemMenuClickListener);
        groupListView.setOnItemClickListener(itemClickListener);
        groupListView.setAdapter(groupAdapter);
    }

    /**
     * Requests the class detail and feeds it to handleGroupList; the verified parser gets
     * loadGroups itself as its retry action, so after verification the whole request is issued
     * again.
     */
    private void loadGroups() {
        new NetworkBuilder()
                .setVerifiedParser(new VerifiedResponseParser<Result>(
                        this, ClassGroupListActivity.this::loadGroups) {
                    @Override
                    public Result parseContent(String raw) throws IOException {
                        // Wraps the raw body without parsing it, and also publishes it through the
                        // shared ResultHelper instance before returning.
                        Result result = new Result();
                        result.setRawData(raw);
                        ResultHelper.getInstance().setResult(result);
                        return result;
                    }
                })
                .setRequestMode(ApiClient.RequestMode.DEFAULT, ApiHosts.DEFAULT)
                .create(CourseApi.class)
                .fetchClassDetail(course.id, clazz.id, "t")
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> resource) {
                        // Loading shows the overlay. Success and error both hide it, but only
                        // success touches the list, so an error leaves the previous rows in place
                        // and shows no message.
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleGroupList(resource.data);
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void handleGroupList(Result result) {
        // Status 1 is the only status treated as success; any other value shows the reload view
        // and the server message.
        if (result.getStatus() == 1) {
            classInfo = (ClassManageInfo) result.getData();
            reloadView.setVisibility(View.GONE);
            // Cleared before the new rows are added, so a reload never duplicates rows.
            groups.clear();
            if (classInfo != null && classInfo.getGroupPower() == 1) {
                addGroupButton.setVisibility(View.VISIBLE);
            } else {
                addGroupButton.setVisibility(View.GONE);
            }
            List<ClassManageGroup> dataGroups = classInfo != null ? classInfo.getGroup() : null;
            if (dataGroups != null && !dataGroups.isEmpty()) {
                // Sums the students already placed in groups to find how many are unassigned.
                int count = 0;
                for (ClassManageGroup group : dataGroups) {
                    groups.add(group);
                    count += group.getGroupStudentCount();
                }
                // Example: 30 students with groups of 12 and 10 give a count of 22, so a no-group
                // row holding 8 students is appended at the end. With no groups at all, no such
                // row is added and the list stays empty.
                if (classInfo.getStudentCount() > count) {
                    ClassManageGroup no_group = new ClassManageGroup();
                    no_group.setGroupId(0);
                    no_group.setGroupName(getString(R.string.class_manager_no_group));
                    no_group.setGroupStudentCount(classInfo.getStudentCount() - count);
                    no_group.setType(2);
                    groups.add(no_group);
                }
            }
            // Runs after the list is refilled, because it decides visibility from
            // groups.isEmpty().
            updateEmptyView();
            groupAdapter.setClassInfo(classInfo);
            groupAdapter.notifyDataSetChanged();
        } else {
            reloadView.setVisibility(View.VISIBLE);
            // Each failure sets a fresh listener on the reload view; a tap simply repeats
            // loadGroups.
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    loadGroups();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            ToastUtils2.showToast(this, result.getMessage());
        }
    }

    private void updateEmptyView() {

        if (groups.isEmpty()) {
            emptyMessageView.setVisibility(View.VISIBLE);

            // The full tip must contain tips1 verbatim, because the highlight range is taken from
            // its index within allTips.
            String allTips = getString(R.string.class_no_group_tips);
            String tips1 = getString(R.string.class_no_group_tips1);

            // The phrase is highlighted and the message made clickable only with group power 1,
            // and clickListener maps that click to openAddGroup; otherwise plain text is shown.
            if (classInfo != null && classInfo.getGroupPower() == 1) {
                // Example: if tips1 starts at index 10 and has 4 characters, the span covers
                // indices 10 up to 14. Exclusive bounds keep text inserted next to it uncolored.
                int startIndex = allTips.indexOf(tips1);
                int endIndex = startIndex + tips1.length();
                SpannableStringBuilder sp = new SpannableStringBuilder(allTips);
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF0099FF"));
                sp.setSpan(span, startIndex, endIndex,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                emptyMessageView.setText(sp);
                emptyMessageView.setOnClickListener(clickListener);
            } else {
                emptyMessageView.setText(allTips);
            }

        } else {
            emptyMessageView.setVisibility(View.GONE);
        }
    }

    private void loadCourseAuthority() {
        // Fetches only while no authority is held. The verify callback calls this method again, so
        // a retry after verification is skipped if a value has arrived in the meantime.
        if (courseAuthority == null) {
            CourseRepository2.getInstance()
                    .fetchAuthority(course.id, this, new VerifyListener() {
                        @Override
                        public void onVerifyFinished() {
                            loadCourseAuthority();
                        }
                    })
                    .observe(this, new Observer<CourseAuthority>() {
                        @Override
                        public void onChanged(@Nullable CourseAuthority courseAuthority) {
                            // Assigned on every emission, so a null emission replaces a previously
                            // stored authority.
                            ClassGroupListActivity.this.courseAuthority = courseAuthority;
                        }
                    });
        }
    }

    public OnItemMenuClickListener itemMenuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {

            // Rapid repeated taps are dropped before any menu action runs.
            if (CommonUtils.isFastClick()) {
                return;
            }

            ClassManageGroup group = groupAdapter.getItem(adapterPosition);
            // Index of the tapped entry within the swipe menu, not the row: 0 is rename and 1 is
            // dismiss, matching the order in swipeMenuCreator.
            int position = menuBridge.getPosition();

            if (position == 0) {
                // The menu is closed before the rename screen or the dismiss dialog opens.
                menuBridge.closeMenu();
                openRenameGroup(group);
            } else if (position == 1) {
                menuBridge.closeMenu();
                showDismissDialog(group);
            }
        }
    };

    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Every row, including the unassigned row, opens the detail screen with its own group
            // object.
            ClassManageGroup group = groupAdapter.getItem(position);
            openGroupDetail(group);
        }
    };

    private void openGroupDetail(ClassManageGroup group) {
        // The detail screen gets the class, course, class info, the tapped group, the authority
        // (which may still be null if its fetch has not delivered) and option 1.
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", clazz);
        bundle.putParcelable("course", course);
        bundle.putParcelable("classInfo", classInfo);
        bundle.putParcelable("group", group);
        bundle.putParcelable("authority", courseAuthority);
        bundle.putInt("option", 1);

        new Intent(this, ClassStudentListFragment.class).putExtras(bundle);
        // Launched for REQUEST_GROUP_DETAIL so that onActivityResult can reload the list when the
        // detail screen reports a change.
        ActivityLauncher.launch(this,
                ClassStudentListFragment.class, bundle, REQUEST_GROUP_DETAIL);
    }

    private void showDismissDialog(ClassManageGroup group) {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage(R.string.class_manage_dismiss_group);
        // Only the dismiss button sends the request; the cancel button has no listener and just
        // closes the dialog.
        dialog.setOkButton(getString(R.string.grouplist_Dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestDismissGroup(group);
            }
        }).setCancelButton(getString(R.string.comment_cancle), null);
        dialog.show();
    }

    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {

            // Only rows whose adapter view type is 0 get swipe entries; rows of any other type get
            // an empty menu and cannot be renamed or dismissed.
            int type = groupAdapter.getItemViewType(position);

            if (type == 0) {
                SwipeMenuItem rename =
                        createMenuItem(getString(R.string.common_rename),
                                getResources().getColor(R.color.common_stick));
                rightMenu.addMenuItem(rename);
                SwipeMenuItem dismiss =
                        createMenuItem(getString(R.string.grouplist_Dismiss),
                                getResources().getColor(R.color.common_delete));
                rightMenu.addMenuItem(dismiss);
            }
        }
    };

    /**
     * Shared paint used only to measure menu labels; createMenuItem resets its text size on each
     * call.
     */
    public Paint textPaint = new Paint();

    private SwipeMenuItem createMenuItem(String text, int color) {

        textPaint.setTextSize(DensityUtils.spToPx(ClassGroupListActivity.this, 16));

        // The width is the label's width at 16sp plus 24dp, so longer labels get wider buttons;
        // for example, a 100 px label plus 24dp at density 2 gives 148 px.
        int width = (int) textPaint.measureText(text) + DensityUtils.dpToPx(this, 24);

        // The text size of 16 matches the 16sp used for measuring, so the computed width fits the
        // drawn label.
        SwipeMenuItem menuItem =
                new SwipeMenuItem(this)
                        .setBackgroundColor(color)
                        .setText(text)
                        .setTextColor(Color.WHITE)
                        .setTextSize(16)
                        .setWidth(width)
                        .setHeight(-1);
        return menuItem;
    }

    private void openRenameGroup(ClassManageGroup group) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putParcelable("class", clazz);
        bundle.putParcelable("group", group);
        // Mode 1 here and mode 2 in openAddGroup are what set apart the two uses of the same edit
        // screen.
        bundle.putInt("mode", 1);
        ClassManageGroupEditActivity.start(this, bundle, REQUEST_RENAME_GROUP);
    }

    /**
     * Updates only the name of the first row with the same group id, leaving counts and order
     * unchanged; no server reload happens.
     */
    private void renameGroupLocally(ClassManageGroup editedGroup) {
        for (ClassManageGroup group : groups) {
            if (group.getGroupId() == editedGroup.getGroupId()) {
                group.setGroupName(editedGroup.getGroupName());
                break;
            }
        }
    }

    private void requestDismissGroup(ClassManageGroup group) {
        new NetworkBuilder()
                .setVerifiedParser(new VerifiedResponseParser<CourseBaseResponse>(
                        this, () -> requestDismissGroup(group)) {
                    @Override
                    public CourseBaseResponse parseContent(String raw) throws IOException {
                        // Parses the body into a CourseBaseResponse with the app's shared Gson
                        // instance.
                        Gson gson = GsonProvider.getGson();
                        return !(gson instanceof Gson)
                                ? gson.fromJson(raw, CourseBaseResponse.class)
                                : NBSGsonInstrumentation.fromJson(gson, raw, CourseBaseResponse.class);
                    }
                })
                .setRequestMode(ApiClient.RequestMode.DEFAULT, ApiHosts.DEFAULT)
                .create(CourseApi.class)
                .dismissClassInnerGroup(course.id, clazz.id, group.getGroupId())
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleDismissResult(resource.data, group);
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void handleDismissResult(CourseBaseResponse response, ClassManageGroup group) {
        // On success the list is reloaded from the server instead of the row being removed
        // locally, so the unassigned count is recomputed; on failure the server message is shown
        // and the list is left as is.
        if (response.isStatus()) {
            loadGroups();
        } else {
            ToastUtils2.showToast(this, response.getMsg());
        }
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            // The empty message shares the add action with the header button; it only has this
            // listener once updateEmptyView has set it.
            switch (view.getId()) {
                case R.id.btnLeft:
                    onBackPressed();
                    break;
                case R.id.tvEmptyMessage:
                case R.id.btnRight:
                    openAddGroup();
                    break;
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    private void openAddGroup() {
        Bundle args = new Bundle();
        args.putParcelable("course", course);
        args.putParcelable("class", clazz);
        args.putInt("mode", 2);
        ClassManageGroupEditActivity.start(ClassGroupListActivity.this, args, REQUEST_ADD_GROUP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_GROUP) {
            if (resultCode == resultCode && data != null) {
                // An added group is merged into the list locally, without a server reload.
                ClassManageGroup group = data.getParcelableExtra("group");
                if (group != null) {
                    insertGroupLocally(group);
                    updateEmptyView();
                    groupAdapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == REQUEST_RENAME_GROUP) {
            if (resultCode == resultCode && data != null) {
                ClassManageGroup group = data.getParcelableExtra("group");
                if (group != null) {
                    renameGroupLocally(group);
                    groupAdapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == REQUEST_GROUP_DETAIL) {
            if (resultCode == resultCode && data != null) {
                // Only a detail screen that reports isChanged as true triggers a reload; a missing
                // extra counts as no change.
                boolean isChanged = data.getBooleanExtra("isChanged", false);
                if (isChanged) {
                    loadGroups();
                }
            }
        }
    }

    private void insertGroupLocally(ClassManageGroup group) {
        if (group == null) {
            return;
        }
        // Builds a new list with the added group first, followed by every existing row in its
        // current order.
        List<ClassManageGroup> newList = new ArrayList();
        newList.add(group);
        int count = 0;
        for (ClassManageGroup g : groups) {
            newList.add(g);
            // The sum covers every existing row, including an unassigned row from an earlier load,
            // but not the added group. Example: rows of 12, 10 and an unassigned 8 with 30
            // students give a count of 30, so no new unassigned row is appended and the old one
            // keeps its count of 8.
            count += g.getGroupStudentCount();
        }
        if (classInfo.getStudentCount() > count) {
            ClassManageGroup no_group = new ClassManageGroup();
            no_group.setGroupId(0);
            no_group.setGroupName(getString(R.string.class_manager_no_group));
            no_group.setGroupStudentCount(classInfo.getStudentCount() - count);
            no_group.setType(2);
            newList.add(no_group);
        }
        // The list is refilled in place, then the adapter and the empty view are refreshed.
        groups.clear();
        groups.addAll(newList);
        groupAdapter.notifyDataSetChanged();
        updateEmptyView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The lifecycle overrides below only bracket the superclass calls with tracing hooks.
     */
    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ClassGroupListActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ClassGroupListActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ClassGroupListActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ClassGroupListActivity.class.getName());
        super.onStop();
    }
}
