/*
 * Lets the user choose which group of a class a student, identified by userId, is moved into, and
 * lets users with class-management authority create a new group from the same screen. onCreate
 * reads the course, class, current group, user id and optional authority from the intent extras,
 * and finishes at once if the required ones are missing. It then fills the shared groups list from
 * a class-detail request, and the adapter renders that list. Tapping any row other than the
 * current group sends an update request, and on success the group list and user id are returned to
 * the caller before finishing. The right title button opens the group editor for a result, and a
 * group it returns is appended to the list and announced on the EventBus.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.ui.SwipeLeftDeleteItem;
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

import app.config.ApiHosts;
import app.base.lifecycle.BaseActivity;
import app.net.Resource2;
import app.net.ApiClient;
import app.net.retrofit.NetworkBuilder;
import app.network.api.CourseApi;
import app.verify.VerifiedResponseParser;
import app.verify.VerifyListener;
import app.popup2.ResultHelper;
import app.course.repo.CourseRepository2;
import d.g.w.s0.model.EmptyModel;
import app.imaging.GsonProvider;
import app.util2.ToastUtils2;
import app.util2.StringUtils3;

import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

// 这个Activity只是一个选择分组的功能，并没有管理分组的功能
@NBSInstrumented
public class ClassManageChooseGroupActivity extends BaseActivity {

    /**
     * View references are assigned in findViews, which must run before setupViews and the network
     * observers, since all of them use these fields.
     */
    public View leftButton;
    public Button rightButton;
    public TextView titleView;
    public RecyclerView groupList;
    public View waitView;
    public View emptyView;

    /**
     * course, clazz and userId are required; readIntentExtras fails without them, and their ids
     * feed every request made here.
     */
    public Course course;
    public Clazz clazz;
    public String userId;
    /**
     * Taken from the extras when present, otherwise fetched by loadAuthority; updateRightButton
     * hides the button while it is null.
     */
    public CourseAuthority authority;

    /**
     * Shared by the adapter for item count and binding, by showGroups and onActivityResult, and
     * returned whole to the caller after a successful move.
     */
    public ArrayList<ClassManageGroup> groups = new ArrayList<>();

    public GroupAdapter adapter;
    /**
     * Never null after readIntentExtras, because a blank group is substituted; the adapter
     * compares its id with each row's id.
     */
    public ClassManageGroup currentGroup;

    public NBSTraceUnit traceUnit;

    /**
     * Passed to startActivityForResult in openCreateGroup and matched again in onActivityResult.
     */
    public static final int REQUEST_CODE_EDIT_GROUP = 0xff00;

    /**
     * The given bundle is copied into the intent, so the caller must supply the keys
     * readIntentExtras reads; starting for a result lets the caller receive the groups and userId
     * on success.
     */
    public static void start(Activity activity, Bundle data, int requestCode) {
        Intent intent = new Intent(activity, ClassManageChooseGroupActivity.class);
        intent.putExtras(data);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ClassManageChooseGroupActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_manage_choose_group);
        // Returning before findViews means an activity with bad extras finishes without touching
        // views or sending requests with a null course.
        if (!readIntentExtras()) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        findViews();
        setupViews();
        // A passed-in authority updates the button immediately; otherwise the fetch is
        // asynchronous and its observer updates the button when data arrives.
        if (authority == null) {
            loadAuthority();
        } else {
            updateRightButton();
        }
        initListener();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * The group and authority extras are optional. The method returns true only when class and
     * course are present and userId is non-empty.
     */
    private boolean readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return false;
        }
        clazz = extras.getParcelable("class");
        course = extras.getParcelable("course");
        currentGroup = extras.getParcelable("group");
        userId = extras.getString("userId");
        authority = extras.getParcelable("authority");
        // Substituting a blank group keeps the currentGroup.getGroupId() calls in the adapter from
        // failing on a null reference.
        if (currentGroup == null) {
            currentGroup = new ClassManageGroup();
        }
        return clazz != null && course != null && !StringUtils3.isEmpty(userId);
    }

    private void findViews() {
        leftButton = findViewById(R.id.btnLeft);
        rightButton = (Button) findViewById(R.id.btnRight);
        titleView = (TextView) findViewById(R.id.tvTitle);
        groupList = (RecyclerView) findViewById(R.id.rvGroups);
        waitView = findViewById(R.id.pbWait);
        // The wait and empty views start hidden; loadGroups and updateEmptyView switch them on as
        // needed.
        waitView.setVisibility(View.GONE);
        emptyView = findViewById(R.id.tvEmptyMessage);
        emptyView.setVisibility(View.GONE);
    }

    private void setupViews() {
        rightButton.setTextColor(Color.parseColor("#0099FF"));
        titleView.setText(R.string.class_manager_select_group);

        groupList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GroupAdapter();
        groupList.setAdapter(adapter);

        // Groups are loaded only after the adapter is attached, so showGroups can notify it.
        loadGroups();
    }

    private void updateRightButton() {
        // The new-group button appears only when getClazzManage returns 1. A null authority or any
        // other value hides it.
        if (authority != null && authority.getClazzManage() == 1) {
            rightButton.setText(R.string.class_manager_new_group);
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    private void loadAuthority() {
        // The VerifyListener calls loadAuthority again once verification finishes, which re-issues
        // the whole fetch. The observer is bound to this activity's lifecycle.
        CourseRepository2.getInstance().fetchAuthority(course.id, this, new VerifyListener() {
            @Override
            public void onVerifyFinished() {
                loadAuthority();
            }
        }).observe(this, new Observer<CourseAuthority>() {
            @Override
            public void onChanged(@Nullable CourseAuthority courseAuthority) {
                // courseAuthority may be null here, in which case updateRightButton hides the
                // button.
                authority = courseAuthority;
                updateRightButton();
            }
        });
    }

    private void loadGroups() {

        NetworkBuilder networkBuilder = new NetworkBuilder();


        // The raw response body is wrapped in a Result and decoded by ResultHelper; showGroups
        // later casts its data to ClassManageInfo. The lambda repeats loadGroups after
        // verification completes.
        VerifiedResponseParser<Result> parser =
                new VerifiedResponseParser<Result>(this, () -> loadGroups()) {
                    @Override
                    public Result parseContent(String data) throws
                            IOException {
                        Result result = new Result();
                        result.setRawData(data);
                        ResultHelper.getInstance().parse(result);
                        return result;
                    }
                };

        networkBuilder.setResponseParser(parser)
                .configure(ApiClient.Holder.INSTANCE, ApiHosts.COURSE_HOST)
                .create(CourseApi.class)
                .fetchClassDetail(course.id, clazz.id, "t")
                .observe(this, new Observer<Resource2<Result>>() {

                    @Override
                    public void onChanged(@Nullable Resource2<Result> resource) {
                        // The loading state shows the spinner and success hands the data to
                        // showGroups. An error only hides the spinner, leaving the list as it was.
                        if (resource.isLoading()) {
                            waitView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            waitView.setVisibility(View.GONE);
                            showGroups(resource.data);
                        } else if (resource.isError()) {
                            waitView.setVisibility(View.GONE);
                        }
                    }
                });
        // The spinner is shown straight away, before the first loading state reaches the observer.
        waitView.setVisibility(View.VISIBLE);
    }

    private void showGroups(Result result) {
        // Status 1 replaces the list contents entirely, clearing before addAll so that a reload
        // does not duplicate rows. Any other status shows the server message and leaves the list
        // unchanged.
        if (result.getStatus() == 1) {
            ClassManageInfo manageInfo = (ClassManageInfo) result.getData();
            groups.clear();
            groups.addAll(manageInfo.getGroup());
            updateEmptyView();
            adapter.notifyDataSetChanged();
        } else {
            ToastUtils2.showToast(this, result.getMessage());
        }
    }

    /**
     * With a non-empty list, the new group is inserted just before the last entry whose id is 0
     * and type is 2, so [A, B, NoGroup] plus C becomes [A, B, C, NoGroup]. If no such entry
     * exists, nothing is added. With an empty list, the group is added followed by a freshly built
     * no-group entry, keeping that entry last.
     */
    private void addGroup(ClassManageGroup group) {
        if (!groups.isEmpty()) {
            // insert the group before the "no group" entry (id 0, type 2)
            int index = -1;
            for (int i = groups.size() - 1; i >= 0; i--) {
                ClassManageGroup item = groups.get(i);
                if (item != null && item.getGroupId() == 0L && item.getType() == 2) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                groups.add(index, group);
            }
            return;
        }
        groups.add(group);
        ClassManageGroup noGroup = new ClassManageGroup();
        noGroup.setGroupId(0L);
        noGroup.setType(2);
        noGroup.setGroupName(getString(R.string.class_manager_no_group));
        groups.add(noGroup);
    }

    private void initListener() {
        // Both buttons share one listener class that dispatches on the clicked view's id.
        leftButton.setOnClickListener(new TitleBarClickListener());
        rightButton.setOnClickListener(new TitleBarClickListener());
    }

    /**
     * Sends the course, class, userId and the target group's id to updateGroup. The retry lambda
     * repeats the same move once verification finishes.
     */
    private void moveToGroup(ClassManageGroup group) {

        // network fetching
        NetworkBuilder networkBuilder = new NetworkBuilder();

        // define the response parser
        VerifiedResponseParser<CourseBaseResponse> parser =
                new VerifiedResponseParser<CourseBaseResponse>(this, () -> moveToGroup(group)) {
                    @Override
                    public CourseBaseResponse parseContent(String data) throws
                            IOException {

                        // Both branches decode the body into a CourseBaseResponse using the shared
                        // Gson from GsonProvider.
                        Gson gson = GsonProvider.get();
                        return !(gson instanceof Gson) ? gson.fromJson(data, CourseBaseResponse.class)
                                : NBSGsonInstrumentation.fromJson(gson, data, CourseBaseResponse.class);
                    }
                };

        networkBuilder.setResponseParser(parser)
                .configure(ApiClient.Holder.INSTANCE, ApiHosts.COURSE_HOST)
                .create(CourseApi.class)
                .updateGroup(course.id, clazz.id, userId, group.getGroupId())
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {

                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> resource) {
                        if (resource.isLoading()) {
                            waitView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            waitView.setVisibility(View.GONE);
                            // Only a successful response reaches handleMoveResult; the error state
                            // just hides the spinner, so the user can tap again.
                            handleMoveResult(resource.data);
                        } else if (resource.isError()) {
                            waitView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void handleMoveResult(CourseBaseResponse response) {
        // Result 1 means the move succeeded: a toast is shown, RESULT_OK is set with the groups
        // and userId, and the activity finishes. Any other value shows the server message and
        // keeps the screen open.
        if (response.getResult() == 1) {
            ToastUtils2.showToast(this, "移动成功");

            Intent intent = new Intent();
            // The returned list includes any group created on this screen through
            // onActivityResult, so the caller can refresh its own group list.
            intent.putExtra("groups", groups);
            intent.putExtra("userId", userId);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ToastUtils2.showToast(this, response.getMsg());
        }
    }

    @Override
    public void onStart() {
        // Each lifecycle override only brackets the super call with NBS monitoring calls, in the
        // same order in every method.
        NBSApplicationStateMonitor.getInstance().activityStarted(ClassManageChooseGroupActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }


    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ClassManageChooseGroupActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ClassManageChooseGroupActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ClassManageChooseGroupActivity.class.getName());
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the activity's groups list directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    public class GroupAdapter extends RecyclerView.Adapter<GroupViewHolder> {

        @NonNull
        @Override
        public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            final View itemView = LayoutInflater
                    .from(ClassManageChooseGroupActivity.this)
                    .inflate(R.layout.item_class_manage_group, null);

            GroupViewHolder vh = new GroupViewHolder(itemView);

            return vh;
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }

        @Override
        public void onBindViewHolder(@NonNull GroupViewHolder groupViewHolder, int position) {
            // A null entry returns early and leaves the recycled row's previous content and
            // listener in place.
            final ClassManageGroup group = groups.get(position);
            if (group == null) {
                return;
            }
            groupViewHolder.groupNameView.setText(group.getGroupName());
            groupViewHolder.containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // A tap on the current group is ignored; a tap on any other group starts
                    // moveToGroup at once, with no confirmation step.
                    if (group.getGroupId() == currentGroup.getGroupId()) {
                        // it is the current group, so do nothing.
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    moveToGroup(group);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // Swiping is disabled, and the holder hides the delete icon, so rows can only be
            // tapped to select.
            groupViewHolder.swipeItem.setCanSlide(false);
            // The current group's row uses a separate text color. Both branches set a color
            // because holders are recycled and would otherwise keep the previous row's color.
            if (group.getGroupId() == currentGroup.getGroupId()) {
                groupViewHolder.groupNameView.setTextColor(Color.parseColor("#b3b3b3"));
            } else {
                groupViewHolder.groupNameView.setTextColor(Color.parseColor("#333333"));
            }

        }
    }

    /**
     * Each holder looks up its views once. The student count and delete icon are hidden here
     * because rows on this screen show only the group name.
     */
    public class GroupViewHolder extends RecyclerView.ViewHolder {

        public TextView groupNameView;
        public TextView studentCountView;
        public View containerView;
        public SwipeLeftDeleteItem swipeItem;
        public final View deleteView;

        public GroupViewHolder(@NonNull View itemView) {
            super(itemView);
            groupNameView = (TextView) itemView.findViewById(R.id.tvGroupName);
            studentCountView = (TextView) itemView.findViewById(R.id.tvStudentCount);

            containerView = itemView.findViewById(R.id.rlContainer);

            studentCountView.setVisibility(View.GONE);

            deleteView = itemView.findViewById(R.id.ivDelteGroup);
            deleteView.setVisibility(View.GONE);
            swipeItem = (SwipeLeftDeleteItem) itemView.findViewById(R.id.rootView);

        }

    }

    @NBSInstrumented
    public class TitleBarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            final int id = v.getId();
            // btnRight opens the group editor and btnLeft behaves like the back key; any other id
            // does nothing.
            if (id == R.id.btnRight) {
                openCreateGroup();
            } else if (id == R.id.btnLeft) {
                onBackPressed();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Passes the course, the class and a mode of 2 to the editor, started with
     * REQUEST_CODE_EDIT_GROUP so its result returns to onActivityResult.
     */
    private void openCreateGroup() {
        Bundle data = new Bundle();
        data.putParcelable("course", course);
        data.putParcelable("class", clazz);
        data.putInt("mode", 2);

        ClassManageGroupEditActivity.start(this, data, REQUEST_CODE_EDIT_GROUP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A returned group is appended at the end of the list rather than placed before any
        // no-group entry. The empty view and adapter are refreshed, and an EmptyModel is posted on
        // the default EventBus. Data without a group extra changes nothing.
        if (requestCode == REQUEST_CODE_EDIT_GROUP && resultCode == resultCode && data != null) {
            ClassManageGroup newGroup = data.getParcelableExtra("group");
            if (newGroup != null) {
                groups.add(newGroup);
                updateEmptyView();
                adapter.notifyDataSetChanged();
                EventBus.getDefault().post(new EmptyModel());
            }
        }
    }

    /**
     * Called after each replacement of, or addition to, the list, so the empty message tracks
     * whether any groups exist.
     */
    private void updateEmptyView() {
        if (groups.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

}
