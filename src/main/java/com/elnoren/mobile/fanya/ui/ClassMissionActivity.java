/*
 * Runs a screen that lists a class's tasks under three tabs by status, offers a panel of
 * task-creation actions, and turns a screen-cast mode on and off. On creation it loads a task
 * total, and a successful total triggers a load of per-status counts. The first successful count
 * result picks the opening tab, creates the three list fragments and labels the tabs. Each network
 * request goes through the framework LoaderManager under one of four ids: LoaderCompleteListener
 * parses each response into a Result, and ResultLoaderCallbacks passes that Result to the matching
 * apply method. Shared fields such as currentTab, castStatus, firstLoad and the three count
 * strings link these callbacks to the click handlers, and back presses close the operation panel
 * before leaving the screen.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.LoaderManager;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.gartetor.loader.DataLoader;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.base.lifecycle.ActivityLauncher;
import app.base.lifecycle.BaseActivity;
import app.core.base.lifecycle.helper.BackPressListener;
import app.core.base.lifecycle.statusbar.StatusBarHelper;
import app.mooc.course.net.api.ApiUrls;
import app.course.ChapterNavigator;
import app.core.mobile.ClassroomUrls;
import app.account.RealNameAuthHelper;
import app.live.push.CastHelper;
import editor.html.ChatCourseDetailActivity;
import app.cloud.audio.DalneTiaFileHelper;
import app.dalnetia.api.CloudUrls;
import app.classtask.ClassMissionFragment;
import app.classtask.MissionOperationFragment;
import app.chat.model.IntHolder;
import app.options.ActionSheet;
import app.common.util.tools.DensityUtil;
import app.router.ServiceRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
@NBSInstrumented
public class ClassMissionActivity extends BaseActivity implements View.OnClickListener {

    // 作业列表
    public static final int MISSION_LIST_LOADER = 32785;
    // 任务总数
    public static final int STATUS_LOADER = 32788;
    // 投屏状态
    public static final int COUNT_LOADER = 32789;
    // 课件上传
    public static final int UPLOAD_LOADER = 32791;

    /**
     * Set to this activity in onCreate. It is used for colours, toasts and the cast settings call.
     */
    public Context context;
    public Handler handler = new Handler();
    public RelativeLayout headLayout;
    public TextView rightButton;
    public TextView controlButton;
    public RadioButton leftTab;
    public RadioButton middleTab;
    public RadioButton rightTab;
    public View loadingView;
    public ImageView tabIndicator;
    public ViewFlipper missionFlipper;
    /**
     * A third of the screen width in pixels, set once in onCreate. Tab i's indicator sits at
     * offset i * tabWidth.
     */
    public int tabWidth;
    public ClassMissionFragment leftFragment;
    public ClassMissionFragment middleFragment;
    public ClassMissionFragment rightFragment;
    /**
     * Operation panel, created once in onCreate and reused. The add button puts it into
     * fl_operation, most actions and back presses remove it, and its isAdded state drives back and
     * swipe-back handling.
     */
    public MissionOperationFragment missionFragment;

    public Clazz clazz;
    public Course course;
    public CourseAuthority courseAuthority;
    /**
     * True from onCreate until the first successful per-status count result. Only that first
     * result creates the tab fragments and chooses the opening tab.
     */
    public boolean firstLoad;
    /**
     * Index 0 to 2 of the tab where the indicator last ended. applyMissionCounts uses it to choose
     * which fragment to reload.
     */
    public int currentTab = 0;
    /**
     * Stays -1 until a cast-state response other than 2 arrives. A value of 1 means casting is on,
     * which selects the close label on the control button and a status=0 toggle request.
     */
    public int castStatus = -1; // 投屏状态

    /**
     * Count strings for status keys 0, 1 and 2, exactly as the server sent them. They fill the tab
     * labels and are compared with "0" by canAddMission and by the first-load tab choice.
     */
    public String unopenCount;
    public String inProgressCount;
    public String finishCount;
    /**
     * Total from the count request; canAddMission requires it to be above zero.
     */
    public int missionTotal;

    private void computeTabWidth() {
        // Integer division drops the remainder. For example, a width of 1080 gives 360, and so
        // does 1081.
        tabWidth = DensityUtil.getScreenWidth(this) / 3;
    }

    /**
     * clazz must already be read from the intent, because the title uses clazz.name. The header
     * stays hidden and the loading view visible until count data arrives; any finished loader
     * hides the loading view.
     */
    private void initViews() {
        TextView textView = findViewById(R.id.title);
        textView.setText(clazz.name);

        rightButton = findViewById(R.id.btn_right);
        rightButton.setVisibility(View.GONE);
        rightButton.setOnClickListener(this);

        tabIndicator = findViewById(R.id.iv_tab_bottom_img);
        missionFlipper = findViewById(R.id.vfMission);

        headLayout = findViewById(R.id.rl_head);
        headLayout.setVisibility(View.GONE);

        loadingView = findViewById(R.id.viewLoading);
        loadingView.setVisibility(View.VISIBLE);

        leftTab = findViewById(R.id.rb_tab_left);
        middleTab = findViewById(R.id.rb_tab_middle);
        rightTab = findViewById(R.id.rb_tab_right);

        TextView chatButton = findViewById(R.id.mission_chat);
        ImageView addButton = findViewById(R.id.mission_add);
        controlButton = findViewById(R.id.mission_control);

        leftTab.setOnClickListener(this);
        middleTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);
        addButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        controlButton.setOnClickListener(this);
    }


    /**
     * 获取任务列表
     */
    public void loadMissionList(boolean refresh) {
        // initLoader reuses an existing loader with the same id and would hand back its old
        // result, so the old loader is destroyed first to force a new request with the current
        // URL.
        getLoaderManager().destroyLoader(MISSION_LIST_LOADER);
        Bundle b = new Bundle();
        String apiUrl = ApiUrls.taskStatusByRoleUrl(course.id,
                clazz.id,
                AccountManager.getInstance().getCurrentAccount().getPuid(),
                course.role);
        b.putString("apiUrl", apiUrl);
        // refresh becomes the callbacks' silentLoad flag. When it is true, applyMissionCounts also
        // reloads the fragment of currentTab after updating the labels.
        getLoaderManager().initLoader(MISSION_LIST_LOADER, b, new ResultLoaderCallbacks(refresh));
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // Each tab click moves the indicator before starting the list reload. currentTab therefore
        // already names the new tab when the reload finishes and that tab's fragment is refreshed.
        switch (view.getId()) {
            case R.id.rb_tab_left:
                moveTabIndicator(0);
                rightButton.setVisibility(View.GONE);
                rightButton.setText(getResources().getString(R.string.mission_class_manager));
                leftTab.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
                middleTab.setTextColor(context.getResources().getColor(R.color.color_808080));
                rightTab.setTextColor(context.getResources().getColor(R.color.color_808080));
                missionFlipper.setDisplayedChild(0);
                loadMissionList(true);
                break;
            case R.id.rb_tab_middle:
                moveTabIndicator(1);
                rightButton.setVisibility(View.GONE);
                rightButton.setText(getResources().getString(R.string.mission_class_manager));
                leftTab.setTextColor(context.getResources().getColor(R.color.color_808080));
                middleTab.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
                rightTab.setTextColor(context.getResources().getColor(R.color.color_808080));
                missionFlipper.setDisplayedChild(1);
                loadMissionList(true);
                break;
            case R.id.rb_tab_right:
                moveTabIndicator(2);
                rightButton.setVisibility(View.GONE);
                rightButton.setText(getResources().getString(R.string.mission_class_manager));
                leftTab.setTextColor(context.getResources().getColor(R.color.color_808080));
                middleTab.setTextColor(context.getResources().getColor(R.color.color_808080));
                rightTab.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
                missionFlipper.setDisplayedChild(2);
                loadMissionList(true);
                break;
            case R.id.mission_chat:
                openClassManager();
                break;
            case R.id.mission_add:
                // Shows the operation panel. commitAllowingStateLoss lets this run even after
                // state has been saved, and the change is then lost if the activity is restored.
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_operation, missionFragment).commitAllowingStateLoss();
                break;
            case R.id.mission_student:
                openClassManager();
                break;
            case R.id.btn_right:
                openClassManager();
                break;
            case R.id.mission_control:
                // While casting is on, the user must confirm before the toggle request is sent;
                // otherwise it is sent at once. loadMissionStatus(false) picks the toggle
                // direction from castStatus.
                if (castStatus == 1) {
                    showCloseConfirm();
                } else {
                    loadMissionStatus(false);
                }
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void openClassManager() {
        // Passes the class and course ids, the class name and the course's mirror flag to the
        // class manager screen.
        TeacherClassManagerActivity.start(this, clazz.id, course.id, clazz.name, course.isMirror);
    }

    private void clearDefaultAction() {
    }

    private void loadCourseInfo() {
        // 加载任务数量
        getLoaderManager().destroyLoader(STATUS_LOADER);
        Bundle b = new Bundle();
        String apiUrl = ApiUrls.activeLibraryCountUrl(course.id, AccountManager.getInstance().getCurrentAccount().getPuid(), clazz.id);
        b.putString("apiUrl", apiUrl);
        getLoaderManager().initLoader(STATUS_LOADER, b, new ResultLoaderCallbacks());
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * 课件上传选项
     */
    private List<String> buildUploadOptions() {
        // showUploadPicker matches the chosen option against these same resource texts, so the two
        // lists must use identical strings.
        List<String> result = new ArrayList<>();
        result.add(getResources().getString(R.string.choose_from_cloud));
        result.add(getResources().getString(R.string.cloud_pc_upload));
        return result;
    }

    /**
     * 展示上传选项
     */
    private void showUploadPicker() {
        // 移除任务操作面板
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();
        ActionSheet as = new ActionSheet();
        List<String> options = buildUploadOptions();
        as.setOptions(this, options);
        as.setAnchorView(rightButton);
        as.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onSelected(String option) {
                // Options are matched by their display text, not by position.
                if (StringUtils3.isEqual(option, getResources().getString(R.string.choose_from_cloud))) {
                    openCloudPicker();
                } else if (StringUtils3.isEqual(option, getResources().getString(R.string.cloud_pc_upload))) {
                    openPptViewer();
                }
            }

            @Override
            public void onCancel() {
            }
        });
        as.show(rightButton);
    }

    /**
     * 展示关闭确认窗口
     */
    private void showCloseConfirm() {
        // The cancel button has no listener, so only the confirm button sends the toggle request.
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage(getResources().getString(R.string.close_ppt))
                .setOkButton(R.string.dialog_confirm_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        loadMissionStatus(false);
                    }
                })
                .setCancelButton(R.string.dialog_cancel_button, null);
        dialog.show();
    }

    /**
     * With statusRefresh the plain status URL only queries the state. Otherwise a status=0 or
     * status=1 query is appended to switch the cast off or on, the opposite of castStatus. The URL
     * from screenSwitchStatusUrl must already end so that "status=" can be appended, for example "...?"
     * or "...&".
     */
    private void loadMissionStatus(boolean statusRefresh) {
        // Example: with castStatus 1 the URL ends in status=0; with castStatus -1 or 0 it ends in
        // status=1. statusRefresh is passed to the callbacks so that a plain refresh never opens
        // the course overview.
        getLoaderManager().destroyLoader(COUNT_LOADER);
        Bundle b = new Bundle();
        String apiUrl;
        if (statusRefresh) {
            apiUrl = ApiUrls.screenSwitchStatusUrl();
        } else {
            if (castStatus == 1) {
                apiUrl = String.format(ApiUrls.screenSwitchStatusUrl() + "status=%s", 0);
            } else {
                apiUrl = String.format(ApiUrls.screenSwitchStatusUrl() + "status=%s", 1);
            }
        }
        b.putString("apiUrl", apiUrl);
        getLoaderManager().initLoader(COUNT_LOADER, b, new ResultLoaderCallbacks(statusRefresh));
    }

    // 移动切换栏目指示线
    private void moveTabIndicator(int i) {
        // The animation runs from the current tab's offset to the target. With tabWidth 360,
        // moving from tab 0 to tab 2 slides from 0 to 720. setFillAfter keeps the indicator at its
        // end position, so currentTab must always match where the last animation ended.
        float x0 = currentTab * tabWidth;
        float x1 = i * tabWidth;
        Animation animation = new TranslateAnimation(x0, x1, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(300);
        tabIndicator.startAnimation(animation);
        currentTab = i;
    }

    /**
     * 请求直播资格
     */
    private void requestLivePermission() {
        // The live page opens only when the certification helper calls onConfirm.
        RealNameAuthHelper.requireCertify(ClassMissionActivity.this, new RealNameAuthHelper.ConfirmListener() {
            @Override
            public void onConfirm() {
                openLivePage();
            }
        });
    }

    /**
     * 打开直播页面
     */
    private void openLivePage() {
        // When casting is enabled, the cast settings open instead and the operation panel stays in
        // place.
        if (CastHelper.isCastEnabled()) {
            CastHelper.openCastSetting(context);
            return;
        }

        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();

        WebViewerParams params = new WebViewerParams();
        // The live URL is built from the course, class and current user's puid, with a trailing
        // argument of 1.
        params.setUrl(ClassroomUrls.goNewLiveUrl(course.id, clazz.id,
                AccountManager.getInstance().getCurrentAccount().getPuid(),
                1));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Opens the cloud disk picker for ppt/pptx files, with up to 100 picks. Selected Resource
     * items are dropped, so only DalneTiaFile1 entries reach the upload.
     */
    private void openCloudPicker() {
        List<String> exp = new ArrayList<>();
        exp.add("ppt");
        exp.add("pptx");
        CloudSelectRules rules = new CloudSelectRules();
        rules.setMaxCount(100);
        rules.setFolderEnable(1);
        rules.setTitleClickAble(1);
        rules.setSupportExp(exp);
        rules.setChooseResource(1);
        LiveData<List<Object>> ret =
                ServiceRouter.getInstance().getService(IDalneTiaService.class).select(this, rules);

        // The observer is tied to this activity's lifecycle, so selections arriving after
        // destruction are not delivered here.
        ret.observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> objects) {
                // A null list is ignored. An empty or Resource-only selection still reaches
                // uploadCloudFiles, which then only closes the panel.
                if (objects != null) {
                    List<DalneTiaFile1> selectFiles = new ArrayList<>();
                    for (Object object : objects) {
                        if (object instanceof DalneTiaFile1) {
                            selectFiles.add((DalneTiaFile1) object);
                        } else if (object instanceof Resource) {
                            // 资源不参与上传
                        }
                    }

                    uploadCloudFiles(selectFiles);
                }
            }
        });
    }

    /**
     * 上传云盘中的课件
     */
    private void uploadCloudFiles(List<DalneTiaFile1> files) {
        // 关闭任务操作面板
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();
        // The panel is removed before the empty check, so even an empty selection closes it.
        if (files.isEmpty()) {
            return;
        }
        // Only the first selected file is sent. For example, picking three decks uploads just the
        // first one.
        DalneTiaFile1 f = files.get(0);
        getLoaderManager().destroyLoader(UPLOAD_LOADER);
        Bundle b = new Bundle();
        String url = ApiUrls.createTeachingPlanPptUrl();
        HashMap<String, String> map = new HashMap<>();
        map.put("courseId", course.id);
        map.put("classId", clazz.id);
        Gson gson = GsonProvider.getGson();
        // The file object is serialized to JSON and sent as the pptData field, together with the
        // course and class ids.
        map.put("pptData", !(gson instanceof Gson) ? gson.toJson(f) : NBSGsonInstrumentation.toJson(gson, f));
        b.putString("apiUrl", url);
        // The map travels inside the callbacks object and is added to the loader args in
        // onCreateLoader.
        getLoaderManager().initLoader(UPLOAD_LOADER, b, new ResultLoaderCallbacks(map));
    }

    /**
     * Receives the tapped operation as a string resource id and routes it to a page opener. Ids
     * with no branch or with an empty branch do nothing here.
     */
    public class AttachMenuActionHandler implements MissionOperationFragment.OperationListener {

        @Override
        public void onOperationSelected(int operation) {
            if (operation == R.string.attach_take_pic) {
            } else if (operation == R.string.attach_picture) {
            } else if (operation == R.string.attach_note) {
            } else if (operation == R.string.attach_vote_question) {
                openAttendancePage();
            } else if (operation == R.string.attach_my) {
            } else if (operation == R.string.attach_qa) {
            } else if (operation == R.string.attach_topic) {
            } else if (operation == R.string.attach_live) {
                requestLivePermission();
            } else if (operation == R.string.attach_sign_in) {
                openSignInPage();
            } else if (operation == R.string.attach_preemptive_answer) {
                openPreemptivePage();
            } else if (operation == R.string.attach_sel_person) {
                openSelectPersonPage();
            } else if (operation == R.string.attach_red_packet) {
            } else if (operation == R.string.attach_grouplist) {
            } else if (operation == R.string.attach_wechat) {
            } else if (operation == R.string.attach_yun_pan) {
            } else if (operation == R.string.attach_discuss_mission) {
                openDiscussPage();
            } else if (operation == R.string.attach_group_mission) {
                openGroupPage();
            } else if (operation == R.string.attach_grade) {
                openGradePage();
            } else if (operation == R.string.attach_mission_ppt) {
                openVotePage();
            } else if (operation == R.string.attach_thesis) {
                openTestPage();
            } else if (operation == R.string.attach_knowledge) {
                openLiveStatsPage();
            } else if (operation == R.string.attach_datum) {
                openStatsPage();
            } else if (operation == R.string.attach_test_mission) {
                openClassHomePage();
            } else if (operation == R.string.attach_missions) {
                openSignInActivity();
            } else if (operation == R.string.attach_ppt) {
                showUploadPicker();
            } else if (operation == R.string.att_class_task_timer) {
                openMissionDetailPage();
            }
        }

        @Override
        public void onCloseClick() {
            // The panel's close button only removes the panel; nothing is reloaded.
            getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();
        }

        @Override
        public void onPersonalLibraryClick() {
            clearDefaultAction();
        }
    }

    /**
     * Unlike most openers, this one leaves the operation panel in place.
     */
    private void openMissionDetailPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ClassroomUrls.newCgUrl(course.id, clazz.id));
        params.setUseClientTool(0);
        params.setToolbarType(2);
        Intent intent = new Intent(ClassMissionActivity.this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Reached from the upload picker, which has already removed the panel.
     */
    private void openPptViewer() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(CloudUrls.getUploadKeyUrl(10, ""));
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);

    }

    /**
     * String.format fills the URL template by position, so the argument order must match the
     * placeholders in selectPersonUrl. The same holds for the other format-based openers below.
     */
    private void openSelectPersonPage() {
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();

        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(ApiUrls.selectPersonUrl(),
                course.id,
                clazz.id,
                1,
                AccountManager.getInstance().getCurrentAccount().getPuid(),
                "",
                1));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Sends course, class, 1, the user's puid, an empty string and 0 to the createTaskAnswerUrl
     * template.
     */
    private void openPreemptivePage() {
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();

        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(ApiUrls.createTaskAnswerUrl(),
                course.id,
                clazz.id,
                1,
                AccountManager.getInstance().getCurrentAccount().getPuid(), "", 0));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * This template takes both the user's puid and uid, followed by two trailing 1 values.
     */
    private void openAttendancePage() {
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();

        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(ApiUrls.preAddQuestionUrl(),
                course.id,
                clazz.id,
                AccountManager.getInstance().getCurrentAccount().getPuid(),
                AccountManager.getInstance().getCurrentAccount().getUid(),
                1, 1));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Removes the panel, then opens the taskSignUrl page in the common viewer with client tool
     * mode 1.
     */
    private void openSignInPage() {
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();

        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(ApiUrls.taskSignUrl(),
                course.id,
                clazz.id,
                AccountManager.getInstance().getCurrentAccount().getPuid(),
                1, 1));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Starts a native screen instead of a web page. The bundle carries the course and class ids,
     * with mode and from both set to 0.
     */
    private void openSignInActivity() {
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();

        Intent intent = new Intent(this, ChatCourseDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseId", course.id);
        bundle.putString("classId", clazz.id);
        bundle.putInt("mode", 0);
        bundle.putInt("from", 0);
        intent.putExtras(bundle);
        ActivityLauncher.launch(this, ChatCourseDetailActivity.class, bundle);
    }

    private void openVotePage() {
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();

        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(ApiUrls.addTaskPlanUrl(),
                course.id,
                clazz.id,
                AccountManager.getInstance().getCurrentAccount().getPuid(),
                1));
        // The only opener here that uses client tool mode 2; the others use 0 or 1.
        params.setUseClientTool(2);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openTestPage() {
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();

        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(ApiUrls.thesisTeacherStartUrl(),
                course.id,
                clazz.id,
                1,
                AccountManager.getInstance().getCurrentAccount().getPuid(), ""));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openGroupPage() {
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();

        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(ApiUrls.addGroupUrl(),
                course.id,
                clazz.id,
                AccountManager.getInstance().getCurrentAccount().getPuid(),
                1));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        // The only opener that sets showCloseBtnOnForwardPage, here to 0.
        params.setShowCloseBtnOnForwardPage(0);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openGradePage() {
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();

        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(ApiUrls.createTaskGradeUrl(),
                course.id,
                clazz.id,
                1,
                AccountManager.getInstance().getCurrentAccount().getPuid(),
                "", 1));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openDiscussPage() {
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();

        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(ApiUrls.discussPageUrl(),
                course.id,
                clazz.id,
                AccountManager.getInstance().getCurrentAccount().getPuid(),
                2, "", 1));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openStatsPage() {
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();

        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(ApiUrls.createTaskDataUrl(),
                course.id,
                clazz.id,
                1,
                AccountManager.getInstance().getCurrentAccount().getPuid()));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        // Opens in WebAppViewerActivity rather than the common viewer used by most task pages.
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openLiveStatsPage() {
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();

        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(ApiUrls.addZjPageUrl(),
                course.id,
                clazz.id,
                AccountManager.getInstance().getCurrentAccount().getPuid(),
                1));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        // Like openStatsPage, this opener uses WebAppViewerActivity.
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openClassHomePage() {
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();

        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(ApiUrls.testMissionUrl(),
                course.id,
                clazz.id,
                AccountManager.getInstance().getCurrentAccount().getPuid()));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void initTabFragments(int index) {
        // Each fragment receives status key 0, 1 or 2, matching the count map keys and the flipper
        // children, plus the index of the tab that was current.
        Bundle leftArgs = new Bundle();
        leftArgs.putParcelable("clazz", clazz);
        leftArgs.putParcelable("course", course);
        leftArgs.putInt("status", 0);
        leftArgs.putInt("index", index);

        Bundle middleArgs = new Bundle();
        middleArgs.putParcelable("clazz", clazz);
        middleArgs.putParcelable("course", course);
        middleArgs.putInt("status", 1);
        middleArgs.putInt("index", index);

        Bundle rightArgs = new Bundle();
        rightArgs.putParcelable("clazz", clazz);
        rightArgs.putParcelable("course", course);
        rightArgs.putInt("status", 2);
        rightArgs.putInt("index", index);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Only called on the first successful count load. Calling it again would replace the
        // fragments and the three fields that point to them.
        leftFragment = ClassMissionFragment.newInstance(leftArgs);
        middleFragment = ClassMissionFragment.newInstance(middleArgs);
        rightFragment = ClassMissionFragment.newInstance(rightArgs);

        // Separate transactions place each fragment in its own flipper container.
        fragmentManager.beginTransaction().replace(R.id.flMissionLeft, leftFragment).commitAllowingStateLoss();
        fragmentManager.beginTransaction().replace(R.id.flMissionMiddle, middleFragment).commitAllowingStateLoss();
        fragmentManager.beginTransaction().replace(R.id.flMissionRight, rightFragment).commitAllowingStateLoss();
    }

    private void openCourseOverview() {
        WebViewerParams params = new WebViewerParams();
        // Opened by applyScreenCastMode when a toggle request returns state 2.
        params.setUrl(ClassroomUrls.getCourseOverviewUrl(clazz.id));
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void shareMission() {
        ChapterNavigator.getInstance().open((Context) this, "",
                2, String.format(ApiUrls.getShareMissionUrl(clazz.id,
                        AccountManager.getInstance().getCurrentAccount().getPuid(),
                        course.id)));
    }

    /**
     * Delivered on the main thread between registration in onCreate and unregistration in
     * onDestroy. The holder's count is used as the tab index and the list reloads with refresh;
     * values outside 0 to 2 reload the list without changing tabs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addMission(IntHolder holder) {
        selectTab(holder.getCount(), true);
    }

    @Override
    public void onBackPressed() {
        // While the operation panel is showing, back removes it instead of leaving the screen.
        if (missionFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Registered with the status bar helper in onCreate. It reports true while the operation panel
     * is added.
     */
    public BackPressListener fragmentAttachChecker = new BackPressListener() {

        @Override
        public boolean interceptsSwipeBack() {
            return missionFragment.isAdded();
        }
    };

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras must be read before initViews and loadCourseInfo, because both use clazz and
        // course. onResume follows and starts the cast-state load, so that load and the count
        // chain run side by side.
        NBSTraceEngine.startTracing(ClassMissionActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_mission_activity);
        StatusBarHelper.of(this).setBackPressListener(fragmentAttachChecker);
        context = this;
        firstLoad = true;
        Intent data = getIntent();
        clazz = data.getParcelableExtra("clazz");
        course = data.getParcelableExtra("course");
        courseAuthority = data.getParcelableExtra("courseAuthority");
        initViews();
        computeTabWidth();
        loadCourseInfo();
        missionFragment = new MissionOperationFragment();
        // The intent's own extras bundle is given extra keys and used as the panel's arguments. If
        // the intent has no extras, the panel receives null arguments.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bundle.putInt("type", 0);
            bundle.putParcelable("courseAuthority", courseAuthority);
            bundle.putParcelable("course", course);
        }
        // The listener must be set before the panel is first shown, because it routes every action
        // the panel reports.
        missionFragment.setArguments(bundle);
        missionFragment.setListener(new AttachMenuActionHandler());

        // Registration lets addMission receive IntHolder events until onDestroy unregisters it.
        EventBus.getDefault().register(this);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onReceiveMessage(int what, Bundle extra) {
        // Returns true for every message, handled or not. The matched case parses the extra's
        // value string into cloud files for the current account and uploads them.
        switch (what) {
            // 云盘选择结果
            case 14720:
                if (extra != null) {
                    final List<DalneTiaFile1> files = DalneTiaFileHelper.parseFileList(extra.getString("value"), AccountManager.getInstance().getCurrentAccount());
                    if (files != null) {
                        uploadCloudFiles(files);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }


    @Override
    public void onResume() {
        // Every resume re-reads the cast state with statusRefresh true. A returned state of 2
        // therefore only updates the button and never opens the overview on its own.
        NBSAppInstrumentation.activityResumeBeginIns(ClassMissionActivity.class.getName());
        super.onResume();
        // 刷新投屏状态
        loadMissionStatus(true);
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * A new instance is made for each request and carries that request's flags. The boolean
     * constructor sets both silentLoad and statusRefresh, the map constructor carries upload form
     * fields, and the no-argument one serves the total-count request.
     */
    public class ResultLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public boolean statusRefresh;
        public boolean silentLoad;
        public HashMap<String, String> fieldsMap;

        public ResultLoaderCallbacks() {
        }

        public ResultLoaderCallbacks(HashMap<String, String> fieldsMap) {
            this.fieldsMap = fieldsMap;
        }

        public ResultLoaderCallbacks(boolean silent) {
            this.silentLoad = silent;
            this.statusRefresh = silent;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader;
            if (id == UPLOAD_LOADER) {
                // Only uploads receive fieldsMap in their args; every other request carries only
                // apiUrl.
                args.putSerializable("fieldsMap", fieldsMap);
                loader = new DataLoader(ClassMissionActivity.this, args);
            } else {
                loader = new DataLoader(ClassMissionActivity.this, args);
            }
            // Each loader gets the parser listener, which fills in the Result that onLoadFinished
            // then reads.
            loader.setOnCompleteListener(new LoaderCompleteListener());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // Destroying the finished loader means a later initLoader with this id starts a new
            // load instead of handing back this result.
            getLoaderManager().destroyLoader(loader.getId());
            // Any completion hides the loading view, including a failed one.
            loadingView.setVisibility(View.GONE);
            switch (loader.getId()) {
                case STATUS_LOADER:
                    applyMissionCountResult(data);
                    break;
                case MISSION_LIST_LOADER:
                    applyMissionCounts(data, silentLoad);
                    break;
                case COUNT_LOADER:
                    applyScreenCastMode(data, statusRefresh);
                    break;
                case UPLOAD_LOADER:
                    handleSaveStatus(data);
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
     * Converts each load id's raw JSON into status and data fields on the Result, which the apply
     * methods later cast and read. The id pairing here must stay in step with onLoadFinished.
     */
    public class LoaderCompleteListener implements DataLoader.OnCompleteListener {
        public LoaderCompleteListener() {
        }

        @Override
        public void onCompleteInBackground(int loadId, Result result) {
            switch (loadId) {
                case STATUS_LOADER:
                    parseOpenCount(result);
                    break;
                case MISSION_LIST_LOADER:
                    parseMissionCounts(result);
                    break;
                case COUNT_LOADER:
                    parseResultFlag(result);
                    break;
                case UPLOAD_LOADER:
                    handleResultStatus(result);
                    break;
                default:
                    break;
            }
        }
    }

    private void parseOpenCount(Result result) {
        // Example: {"status":1,"count":5} gives status 1 and an Integer data of 5, which
        // applyMissionCountResult unboxes. Empty raw data or a JSON error leaves the Result as the
        // loader produced it.
        String jsonData = result.getRawData();
        if (StringUtils3.isEmpty(jsonData)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(jsonData);
            if (json.optInt("status") == 1) {
                int count = json.optInt("count");
                result.setStatus(1);
                result.setData(count);
            } else {
                result.setStatus(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyMissionCountResult(Result result) {
        // The total is stored before the per-status counts load, so canAddMission sees both once
        // the chain completes.
        if (result.getStatus() == 1) {
            missionTotal = (Integer) result.getData();
            loadMissionList(false);
        }
    }

    private void applyMissionCounts(Result result, boolean refresh) {
        // On the first success, a status-1 count of exactly "0" opens tab 0 and anything else
        // opens tab 1. For example, counts {0:"2",1:"0",2:"4"} open tab 0, while
        // {0:"2",1:"3",2:"4"} open tab 1.
        if (result.getStatus() == 1) {
            headLayout.setVisibility(View.VISIBLE);
            HashMap<Integer, String> map = (HashMap<Integer, String>) result.getData();
            unopenCount = map.get(0);
            inProgressCount = map.get(1);
            finishCount = map.get(2);
            if (firstLoad) {
                if (StringUtils3.isEqual("0", inProgressCount)) {
                    moveTabIndicator(0);
                    // The indicator is moved before the fragments are created, so currentTab
                    // already holds the chosen index passed to them.
                    initTabFragments(currentTab);
                    rightButton.setVisibility(View.GONE);
                    rightButton.setText(getResources().getString(R.string.mission_class_manager));
                    leftTab.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
                    middleTab.setTextColor(context.getResources().getColor(R.color.color_808080));
                    rightTab.setTextColor(context.getResources().getColor(R.color.color_808080));
                    missionFlipper.setDisplayedChild(0);
                    // The first load runs with refresh false, so the chosen fragment is loaded
                    // directly here.
                    leftFragment.loadMissions();
                } else {
                    moveTabIndicator(1);
                    initTabFragments(currentTab);
                    rightButton.setVisibility(View.GONE);
                    rightButton.setText(getResources().getString(R.string.mission_class_manager));
                    leftTab.setTextColor(context.getResources().getColor(R.color.color_808080));
                    middleTab.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
                    rightTab.setTextColor(context.getResources().getColor(R.color.color_808080));
                    missionFlipper.setDisplayedChild(1);
                    middleFragment.loadMissions();
                }
                firstLoad = false;
            }
            // The labels are refreshed on every success, including the first.
            leftTab.setText(getString(R.string.mission_unopen, unopenCount));
            middleTab.setText(getString(R.string.mission_inProgress, inProgressCount));
            rightTab.setText(getString(R.string.mission_finish, finishCount));
            if (refresh) {
                // Reloads only the fragment of currentTab; any value other than 0 or 1 reloads the
                // right fragment.
                if (currentTab == 0) {
                    leftFragment.loadMissions();
                } else if (currentTab == 1) {
                    middleFragment.loadMissions();
                } else {
                    rightFragment.loadMissions();
                }
            }
        } else {
            // Also reached when parseMissionCounts sets -1 for an empty data array; the toast then
            // shows the server's messages text.
            ToastUtils2.show(context, result.getMessage());
        }
    }

    /**
     * 投屏模式
     */
    private void applyScreenCastMode(Result result, boolean refresh) {
        if (result.getStatus() == 1) {
            // The state comes from parseResultFlag. State 2 never reaches castStatus: after a
            // toggle it opens the course overview, and after a refresh it is ignored.
            int status = (Integer) result.getData();
            if (status == 2) {
                if (!refresh) {
                    openCourseOverview();
                }
            } else {
                castStatus = status;
                // The new state is also pushed to the shared cast manager so that other screens
                // can read it.
                ClassCastScreenManager.getInstance().setStatus(castStatus);
            }
            updateControlButton();
        }
    }

    // 刷新投屏按钮状态
    private void updateControlButton() {
        // Only state 1 shows the close label and icon; -1, 0 and any other value show the open
        // ones.
        if (castStatus == 1) {
            controlButton.setText(getResources().getString(R.string.mission_control_close));
            controlButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mission_control_close, 0, 0);
        } else {
            controlButton.setText(getResources().getString(R.string.mission_control_open));
            controlButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mission_control_open, 0, 0);
        }
    }

    private void handleResultStatus(Result result) {
        // Runs during the parse step for uploads, and handleSaveStatus later reads the status it
        // leaves on the Result.
        DataParser.parseResultStatus(this, result);
    }

    private void handleSaveStatus(Result result) {
        // A successful save switches to tab 0 and reloads the list with refresh, so the unopened
        // tab's fragment is reloaded.
        if (result.getStatus() == 1) {
            selectTab(0, true);
        } else {
            ToastUtils2.showError(this, result.getMessage());
        }
    }

    private void parseResultFlag(Result result) {
        // Success is flagged by the result key here, not by status as in the other parsers. For
        // example, {"result":1,"data":1} gives status 1 with data 1.
        String jsonData = result.getRawData();
        if (StringUtils3.isEmpty(jsonData)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(jsonData);
            if (json.optInt("result") == 1) {
                int status = json.optInt("data");
                result.setStatus(1);
                result.setData(status);
            } else {
                result.setStatus(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseMissionCounts(Result result) {
        // Maps each entry's status to its count string. For example,
        // [{"status":0,"count":"3"},{"status":1,"count":"0"}] gives {0:"3",1:"0"}, and a repeated
        // status key keeps the last count.
        String jsonData = result.getRawData();
        if (StringUtils3.isEmpty(jsonData)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(jsonData);
            int status = json.optInt("status");
            String msg = json.optString("messages");
            if (status == 1) {
                Map<Integer, String> map = new HashMap<>();
                JSONArray jsonArray = json.optJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    int key = object.optInt("status");
                    String count = object.optString("count");
                    map.put(key, count);
                }
                result.setData(map);
                // An empty array is turned into status -1, so applyMissionCounts shows the failure
                // toast instead of reading missing counts.
                if (map.size() == 0) {
                    status = -1;
                }
            }
            // Non-1 statuses from the server pass through unchanged, together with the messages
            // text.
            result.setStatus(status);
            result.setMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void selectTab(int index, boolean refresh) {
        // The reload starts before the tab switch, but the switch finishes synchronously, so
        // currentTab is updated before the reload completes and the right fragment is refreshed.
        loadMissionList(refresh);
        if (index == 0) {
            moveTabIndicator(0);
            rightButton.setVisibility(View.GONE);
            rightButton.setText(getResources().getString(R.string.mission_class_manager));
            leftTab.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
            middleTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            rightTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            missionFlipper.setDisplayedChild(0);
        } else if (index == 1) {
            moveTabIndicator(1);
            rightButton.setVisibility(View.GONE);
            rightButton.setText(getResources().getString(R.string.mission_class_manager));
            leftTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            middleTab.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
            rightTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            missionFlipper.setDisplayedChild(1);
        } else if (index == 2) {
            moveTabIndicator(2);
            rightButton.setVisibility(View.GONE);
            rightButton.setText(getResources().getString(R.string.mission_class_manager));
            leftTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            middleTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            rightTab.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
            missionFlipper.setDisplayedChild(2);
        }
    }

    /**
     * 三类任务数量均为 0 且任务总数大于 0
     */
    public boolean canAddMission() {
        // Example: counts "0", "0", "0" with missionTotal 4 give true, while any nonzero count or
        // a total of 0 gives false.
        return StringUtils3.isEqual("0", unopenCount)
                && StringUtils3.isEqual("0", inProgressCount)
                && StringUtils3.isEqual("0", finishCount)
                && missionTotal > 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Wraps the restart step in performance instrumentation begin and end calls.
        NBSAppInstrumentation.activityRestartBeginIns(ClassMissionActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        // Reports the start to the application state monitor before the framework start runs.
        NBSApplicationStateMonitor.getInstance().activityStarted(ClassMissionActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // Reports the stop to the application state monitor before the framework stop runs.
        NBSApplicationStateMonitor.getInstance().activityStopped(ClassMissionActivity.class.getName());
        super.onStop();
    }

}
