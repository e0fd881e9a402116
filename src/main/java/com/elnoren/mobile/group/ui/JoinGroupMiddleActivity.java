/*
 * Shows an external group's card (logo, name, creator, introduction) before the user joins, then
 * either sends a join request or opens the group. onCreate reads the group reference, course and
 * class ids and role from the intent extras, and loadGroupInfo starts the info loader.
 * GroupLoaderCallbacks routes each finished loader by id, to onInfoResult for the info request and
 * to onJoinResult for the join request. Both loaders share completeListener, which parses the raw
 * result for its id. The add button goes through joinGroup, which either shows JoinGroupDialog or
 * runs the join loader. Once the user is a member, gotoGroup opens the group's topics, or a course
 * or class page chosen by role when a course or class id was passed.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttGroupInfo;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TData;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.image3.ImageUrlUtils;
import app.base2.util.StringUtils2;
import app.course.CourseLoader;
import app.api.ApiUrls;
import app.attachment.videoupload.ConversationManager;
import app.datalist.ListRequestCodes;
import app.attachment.convert.JoinGroupDialog;
import app.group.listing.GroupUtils;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.util.Objects;

/**
 * 加入外部群middle
 */

@NBSInstrumented
public class JoinGroupMiddleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Alias of this activity used inside callbacks and listeners; it is set to null in onDestroy.
     */
    public Activity activity;
    public TextView titleView, nameView, creatorView, introView;
    public Button leftButton, addButton;
    public TextView lookView;
    public RoundedImageView logoView;
    public View waitView;
    public View contentView;
    public LoaderManager loaderManager;
    /**
     * Set only by a successful info load in onInfoResult. joinGroup, onJoinResult and the rlInfo
     * click all read it, so they rely on that load having finished first.
     */
    public Group group;
    /**
     * Required extra: when it is null, onCreate finishes before any view or loader is set up.
     */
    public AttGroupInfo attGroupInfo;
    /**
     * The two ids are one apart. They let the shared callbacks and completeListener tell the info
     * request from the join request.
     */
    public static final int GROUP_LOADER_ID = 65329;
    public static final int JOIN_LOADER_ID = GROUP_LOADER_ID + 1;
    /**
     * If either courseId or classId is non-empty, gotoGroup opens a course page instead of the
     * group topics.
     */
    public String courseId;
    public String classId;
    /**
     * Picks the lookup in enterByRole: 4 loads the class, any other value loads the course.
     */
    public int role;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(JoinGroupMiddleActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_middle_joingroup);
        activity = this;
        loaderManager = getSupportLoaderManager();
        Intent intent = getIntent();
        // getExtras() is dereferenced directly, so the launching intent must carry an extras
        // bundle.
        attGroupInfo = intent.getExtras().getParcelable("attGroupInfo");
        courseId = intent.getExtras().getString("courseId");
        classId = intent.getExtras().getString("classId");
        // Defaults to 4 when the caller passes no role, which sends enterByRole to enterClazz.
        role = intent.getExtras().getInt("role", 4);
        // On this early return the create-end hook is still called, as on the normal path.
        if (attGroupInfo == null) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        // Views must exist before loadGroupInfo runs, because it shows waitView.
        initViews();
        loadGroupInfo();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity = null;
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(R.string.addGroup_title_middle);
        leftButton = (Button) findViewById(R.id.btnLeft);
        logoView = (RoundedImageView) findViewById(R.id.ivLogo);
        nameView = (TextView) findViewById(R.id.tvName);
        creatorView = (TextView) findViewById(R.id.tvCreater);
        introView = (TextView) findViewById(R.id.tvIntroduction);
        addButton = (Button) findViewById(R.id.btnAdd);
        waitView = findViewById(R.id.pbWait);
        contentView = findViewById(R.id.llContent);
        // Content stays hidden until fillGroupInfo has data; until then only the spinner shows.
        contentView.setVisibility(View.GONE);
        lookView = (TextView) findViewById(R.id.tvLook);

        // Only the add and back buttons get a listener here. The rlInfo row is wired later in
        // fillGroupInfo, and only when its conditions hold.
        addButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
    }

    /**
     * true shows the re-apply label and false the first-time join label. onInfoResult passes true
     * for check states 0 and -1.
     */
    private void setApplyButtonText(boolean isReStart) {
        if (isReStart) {
            addButton.setText(getString(R.string.re_apply));
        } else {
            addButton.setText(getString(R.string.joinGroup_middle));
        }
    }

    /**
     * When getIsCheck() is 1, the request goes through JoinGroupDialog and its listener. Otherwise
     * the join URL is fetched with JOIN_LOADER_ID, and the reply lands in onJoinResult.
     */
    private void joinGroup() {
        if (group.getIsCheck() == 1) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("group", group);
            JoinGroupDialog dialog = JoinGroupDialog.newInstance(bundle);
            dialog.setListener(new JoinGroupDialog.JoinListener() {

                @Override
                public void onRequestStart() {
                }

                @Override
                public void onJoinSuccess(Group group, String tip) {
                    // This group is the listener's own parameter. After updating it, finishDelayed
                    // closes the screen 3 seconds later.
                    group.setCheck(0);
                    finishDelayed();
                }

                @Override
                public void onJoinError(String errorMsg) {
                    // An empty or missing error message falls back to a fixed text before the
                    // toast.
                    if (StringUtils3.isEmpty(errorMsg)) {
                        errorMsg = "请求发送失败";
                    }
                    ToastUtils2.showText(activity, errorMsg);
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onResult(TData<String> result) {
                }
            });
            dialog.show(getSupportFragmentManager(), "tag");
        } else {
            // Destroying first makes initLoader build a fresh loader with the new args, instead of
            // reusing a finished loader that has the same id.
            loaderManager.destroyLoader(JOIN_LOADER_ID);
            // A missing bbs id is sent as an empty string rather than null.
            String bbsTopId = group != null && !TextUtils.isEmpty(group.getBbsid()) ? group.getBbsid() : "";
            String url = ApiUrls.getJoinGroupUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), group.getId(), bbsTopId);
            Bundle args = new Bundle();
            args.putString("apiUrl", url);
            waitView.setVisibility(View.VISIBLE);
            // A transparent background here (white during the first load) keeps the filled card
            // visible under the spinner.
            waitView.setBackgroundColor(Color.TRANSPARENT);
            // Disabled to block repeat taps. onJoinResult re-enables it whatever the outcome.
            addButton.setEnabled(false);
            loaderManager.initLoader(JOIN_LOADER_ID, args, new GroupLoaderCallbacks());
        }
    }

    /**
     * Requests the info for attGroupInfo's group and bbs ids with the current account's puid, and
     * passes the value 256 on as given. It uses the same destroy-then-init order as the join
     * request, so each call runs a new request.
     */
    private void loadGroupInfo() {
        loaderManager.destroyLoader(GROUP_LOADER_ID);
        String url = ApiUrls.getGroupInfoUrl(attGroupInfo.getGroupId(), attGroupInfo.getBbsId(), AccountManager.getInstance().getCurrentAccount().getPuid(), 256);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        waitView.setVisibility(View.VISIBLE);
        // A white background covers the still-empty layout while the first load runs.
        waitView.setBackgroundColor(Color.WHITE);
        loaderManager.initLoader(GROUP_LOADER_ID, args, new GroupLoaderCallbacks());
    }

    /**
     * Used by both requests, with a new instance per loader. Routing depends only on the loader
     * id.
     */
    public class GroupLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // Every DataLoader gets the same completeListener, which turns the raw response into a
            // Group or a status for that id.
            DataLoader groupLoader = new DataLoader(activity, args);
            groupLoader.setOnCompleteListener(completeListener);
            return groupLoader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // Destroyed as soon as it delivers, so a later initLoader with the same id starts
            // over.
            loaderManager.destroyLoader(loader.getId());
            // The spinner hides for both ids before dispatch.
            waitView.setVisibility(View.GONE);

            switch (loader.getId()) {
                case GROUP_LOADER_ID:
                    onInfoResult(result);
                    break;
                case JOIN_LOADER_ID:
                    onJoinResult(result);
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
     * Parses by id: info replies become a Group object and join replies only a status. Other ids
     * are left untouched.
     */
    public DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            switch (id) {
                case GROUP_LOADER_ID:
                    DataParser.parseObject(activity, result, Group.class);
                    break;
                case JOIN_LOADER_ID:
                    DataParser.parseResultStatus(activity, result);
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // rlInfo can only be clicked after fillGroupInfo has registered it, so group is already
        // set by then.
        if (v == leftButton) {
            activity.finish();
        } else if (v == addButton) {
            joinGroup();
        } else if (v.getId() == R.id.rlInfo) {
            gotoGroup(group, true);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Status 1 stores the parsed Group, sets the button label from getCheck(), and then either
     * shows the card (status_join 0) or goes straight into the group (status_join 1). Other
     * status_join values leave the content hidden.
     */
    private void onInfoResult(Result result) {
        if (result.getStatus() == 1) {
            Group g = (Group) result.getData();
            group = g;
            // Example: a check of -1 gives the re-apply label, while 1 or any value other than 0
            // and -1 gives the join label.
            switch (g.getCheck()) {
                case 0:
                case -1:
                    setApplyButtonText(true);
                    break;
                default:
                    setApplyButtonText(false);
                    break;

            }
            if (g.getStatus_join() == 0) {
                fillGroupInfo(g);
            } else if (g.getStatus_join() == 1) {
                gotoGroup(g, true);
            }
        } else {
            // On failure the toast shows the server message, or an empty text if there is none,
            // and the screen closes.
            String msg = "";
            if (result != null) {
                if (!TextUtils.isEmpty(result.getMessage()))
                    msg = result.getMessage();
                ToastUtils2.showText(activity, msg);
            }
            activity.finish();
        }
    }

    /**
     * A new Handler uses the calling thread's looper, so callers need a looper thread such as the
     * main thread. The screen closes after 3000 ms.
     */
    private void finishDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                JoinGroupMiddleActivity.this.finish();
            }
        }, 3000);
    }

    /**
     * The button is re-enabled first, so a failed join can be tried again. On success the field
     * group is marked as joined and opened; otherwise the server message is toasted.
     */
    private void onJoinResult(Result result) {
        addButton.setEnabled(true);
        if (result.getStatus() == 1) {
            group.setJoinState(1);
            gotoGroup(group, true);
        } else {
            String msg = result.getMessage();
            ToastUtils2.showMessage(activity, msg);
        }
    }

    /**
     * Example: with courseId null and classId empty, the group's own topic list opens. If either
     * id is non-empty, enterByRole opens the course or class instead, and the group argument is
     * not used.
     */
    private void gotoGroup(Group group, boolean finishActivity) {
        if (!StringUtils2.isNotEmpty(courseId) && !StringUtils2.isNotEmpty(classId)) {
            GroupUtils.openGroupTopics(activity, group);
            // Every call here passes true.
            if (finishActivity) {
                activity.finish();
            }
        } else {
            enterByRole(finishActivity);
        }
    }

    private void enterByRole(final boolean finishActivity) {
        if (role == 4) {
            enterClazz(finishActivity);
        } else {
            enterCourse(finishActivity);
        }
    }

    /**
     * 查找班级
     */
    private void enterClazz(final boolean finishActivity) {
        // The observer acts only on a non-null class. When it gets null, nothing opens and the
        // screen stays.
        CourseLoader.loadClazz(this, classId, this, new Observer<Clazz>() {
            @Override
            public void onChanged(@Nullable Clazz clazz) {
                if (clazz != null) {
                    Course course = clazz.course;
                    if (course.clazzList.isEmpty()) { // 最近学过课程 为空 添加个班级对象
                        Clazz tempClazz = new Clazz();
                        tempClazz.name = clazz.name;
                        tempClazz.id = clazz.id;
                        tempClazz.chatid = clazz.chatid;
                        tempClazz.bbsid = clazz.bbsid;
                        course.clazzList.add(clazz);
                    }
                    // Opens the topic page at class index 0, with the class's bbs id and the
                    // course's class list.
                    Intent intent = GroupUtils.buildCourseTopicIntentNoDiscuss(JoinGroupMiddleActivity.this,
                            null, clazz.bbsid, null, course, role, 0, course.clazzList);
                    // The ChatCourseInfo is attached only when it could be built. In that case the
                    // intent also carries the extraFrom2 marker with requestCode54.
                    if (clazz != null && course != null) {
                        ChatCourseInfo courseInfo = ConversationManager.getInstance(JoinGroupMiddleActivity.this).buildCourseInfo(clazz, false);
                        if (courseInfo != null) {
                            intent.putExtra(ListRequestCodes.extraFrom2, ListRequestCodes.requestCode54);
                            intent.putExtra("clazzData", courseInfo);
                        }
                    }
                    startActivity(intent);
                    if (finishActivity) {
                        JoinGroupMiddleActivity.this.finish();
                    }
                }
            }
        });
    }

    /**
     * 查找课程
     */
    private void enterCourse(final boolean finishActivity) {
        // Same flow for a course. On a non-null course the topic page opens with the course's bbs
        // id and the index of classId in its class list.
        CourseLoader.loadCourse(JoinGroupMiddleActivity.this, courseId, JoinGroupMiddleActivity.this, new Observer<Course>() {
            @Override
            public void onChanged(@Nullable Course course) {
                if (course != null) {
                    Intent intent = GroupUtils.buildCourseTopicIntentNoDiscuss(JoinGroupMiddleActivity.this,
                            null, course.bbsid, null, course, role, findClazzIndex(course), course.clazzList);
                    startActivity(intent);
                    if (finishActivity) {
                        JoinGroupMiddleActivity.this.finish();
                    }
                }
            }
        });
    }

    /**
     * Scans from the end, so with duplicate ids the last match wins. Objects.equals lets a null
     * classId match only a null id. Example: for the list [a, b, a] and classId a the result is 2;
     * with no match it is 0, the first class.
     */
    private int findClazzIndex(Course course) {
        for (int i = course.clazzList.size() - 1; i >= 0; i--) {
            Clazz clazz = course.clazzList.get(i);
            if (Objects.equals(classId, clazz.getId())) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Loads the logo only when a logo object exists. It hides the introduction when that is empty,
     * then reveals the content.
     */
    private void fillGroupInfo(Group group) {
        if (group.getLogo_img() != null) {
            loadLogo(group.getLogo_img().getLitimg());
        }
        nameView.setText(group.getName());
        creatorView.setText(group.getCreateRealName());
        if (StringUtils3.isEmpty(group.getIntroduce())) {
            introView.setVisibility(View.GONE);
        } else {
            introView.setText(group.getIntroduce());
        }
        contentView.setVisibility(View.VISIBLE);
        // The info row becomes clickable, with the look hint shown, only when getIsShow() is 1 and
        // getIsCheck() is 0. onClick then opens the group through gotoGroup.
        if (group.getIsShow() == 1 && group.getIsCheck() == 0) {
            lookView.setVisibility(View.VISIBLE);
            findViewById(R.id.rlInfo).setOnClickListener(this);
        }
    }

    private void loadLogo(String logoUrl) {
        // Asks for a variant of the thumbnail URL resized with 120. ic_group_head_item is the
        // placeholder given to the image loader.
        String url = ImageUrlUtils.getResizedUrl(logoUrl, 120);
        CommonUtils2.loadImage(logoView.getContext(), url, logoView, R.drawable.ic_group_head_item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each lifecycle override below wraps the super call in the tracing agent's hooks and adds no
     * behaviour of its own.
     */
    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(JoinGroupMiddleActivity.class.getName());
        super.onStop();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(JoinGroupMiddleActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(JoinGroupMiddleActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(JoinGroupMiddleActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

}
