/*
 * Hosts the Wi-Fi attendance punch screen and picks, from the launch intent, either a read-only
 * record of one Wi-Fi card or the live punch view. In live mode it signs a rules query and asks
 * the PunchViewModel for attendance rules. The observers then decide what fills frame_content: a
 * group fragment, a WifiPunchFragment, or a WifiPunchFragment in mode 2 when the server-time check
 * or the request fails. The view model's switch state drives the loading overlay; it is set true
 * before loading and cleared once a fragment is shown. Bringing the app back to the foreground
 * reruns the query through a separate check path, and a retry dialog can restart the whole
 * activity.
 */
package com.elnoren.mobile.office;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttWifiCard;
import com.elnoren.mobile.office.apiresponse.AttendanceRulesBean;
import com.elnoren.mobile.office.apiresponse.AttendanceRulesResponse;
import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.AttendanceRules;
import com.elnoren.mobile.office.viewmodel.PunchViewModel;
import com.elnoren.mobile.office.widget.PunchLoadingView;
import com.elnoren.mobile.office.widget.PunchTopTitleLayout;
import com.elnoren.mobile.office.widget.PunchTopUserInfoLayout;
import com.elnoren.mobile.study.home.invitecode.InviteCode;
import com.elnoren.mobile.study.home.invitecode.InviteCodeManager;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.net.Resource2;
import app.base.lifecycle.ActivityCallbackAdapter;
import app.base.lifecycle.ActivityStateListener;
import app.base.lifecycle.AppLifecycleManager;
import app.base.lifecycle.BaseActivity;
import app.attendance.BooleanState;
import app.attendance.PunchGroupFragment;
import app.attendance.WifiPunchFragment;
import app.punch.quick.LiveDataBus;
import app.punch.quick.ObjectUtils;
import app.punch.quick.PunchDialogHelper;
import app.punch.quick.PunchSettings;
import app.punch.quick.TimeUtils;
import app.punch.quick.WifiUtils;
import attendance.statistics.AppDataFlusher;
import attendance.statistics.DeptIdProvider;
import app.image3.CollectionUtils;
import app.book.util.SignUtils;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class WiFiPunchMainActivity extends BaseActivity {
    /**
     * Milliseconds each warning or retry dialog waits on the weak handler after the fragment swap;
     * onDestroy drops these pending posts unless the activity is restarting.
     */
    public static final int DELAY_MS = 300;

    public PunchTopTitleLayout titleLayout;
    public PunchLoadingView loadingView;
    public PunchTopUserInfoLayout userInfoLayout;
    /**
     * 1  查看wifi卡打卡记录
     */
    public int viewMode;
    /**
     * wifi卡
     */
    public AttWifiCard wifiCard;

    public PunchViewModel viewModel;
    public NBSTraceUnit traceUnit;
    /**
     * Set only by restartActivity and read in onDestroy to decide whether to flush data and drop
     * pending handler messages; onDestroy resets it to false at the end.
     */
    public boolean restarting = false;

    /**
     * 设置考勤管理员
     */
    public final Observer<Boolean> setManagerObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean b) {
            // A null value from the bus counts as not a manager.
            titleLayout.setIsManager(b == Boolean.TRUE);
        }
    };

    /**
     * 加载数据
     */
    public final Observer<Boolean> switchStateObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean b) {
            // The loading overlay follows the view model's switch state; null hides it.
            loadingView.setLoadingVisibility(b == Boolean.TRUE ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * Handles the first rules load from initData. On success with a stale server time it shows
     * mode 2 plus a clock warning; punchCountStatus 1 shows the group fragment; otherwise a
     * WifiPunchFragment opens in the launch viewMode. A failed response shows mode 2 with a retry
     * dialog. Any other state (null, a success without a usable body, or neither succeeded nor
     * failed) shows the normal fragment with zero restrictions.
     */
    public Observer<Resource2<AttendanceRulesResponse>> rulesObserver = new Observer<Resource2<AttendanceRulesResponse>>() {
        @Override
        public void onChanged(@Nullable Resource2<AttendanceRulesResponse> attendanceRulesResponse) {
            if (ObjectUtils.isNotNull(attendanceRulesResponse) && attendanceRulesResponse.isSucceeded() && attendanceRulesResponse.data != null && attendanceRulesResponse.data.isSuccess()) {
                AttendanceRulesBean attendanceRulesBean = attendanceRulesResponse.data.getData();
                titleLayout.setRightEnabled(true);
                if (attendanceRulesBean != null) {
                    // isStaleTimestamp on the server's current time decides whether the local
                    // clock is too far off; if so, punching goes to mode 2 instead of the
                    // rules-based fragment.
                    boolean safety = TimeUtils.isStaleTimestamp(attendanceRulesBean.getCurrentTime());
                    if (safety) {//存在风险
                        titleLayout.setRightEnabled(true);
                        getWeakHandler().postDelayed(() -> PunchDialogHelper.getInstance().showMessage(WiFiPunchMainActivity.this, getResources().getString(R.string.local_server_difference_time)), DELAY_MS);
                        showFragment(2, wifiCard, 0, 0);
                        return;
                    }
                    AttendanceRules attendanceRules = attendanceRulesBean.getAttendSchedule();

                    // Rules exist when there is either a single schedule or a non-empty schedule
                    // group list; this flag only affects the title.
                    boolean exist = (attendanceRules != null) || !CollectionUtils.isEmpty(attendanceRulesBean.getAttendScheduleGroup());
                    titleLayout.setHasAttendanceRules(exist);
                    userInfoLayout.setAttendanceRulesBean(attendanceRulesBean);
                    int rangeRestriction = 0;
                    int facePunch = 0;
                    // Only the first schedule group supplies rangeRestriction and facePunch; with
                    // an empty group list both stay 0, so the fragment gets 0, 0.
                    if (!CollectionUtils.isEmpty(attendanceRulesBean.getAttendScheduleGroup())) {
                        rangeRestriction = attendanceRulesBean.getAttendScheduleGroup().get(0).getRangeRestriction();
                        facePunch = attendanceRulesBean.getAttendScheduleGroup().get(0).getFacePunch();
                    }
                    // The group fragment gets the schedule with the first group's range and face
                    // settings copied in. showGroupFragment does not clear the switch state, so
                    // the call at the end of this observer hides the loader.
                    if (ObjectUtils.isNotNull(attendanceRules) && attendanceRules.getPunchCountStatus() == 1) {
                        attendanceRules.setFacePunch(facePunch);
                        attendanceRules.setRangeRestriction(rangeRestriction);
                        showGroupFragment(attendanceRules);
                    } else {
                        showFragment(viewMode, wifiCard, rangeRestriction, facePunch);
                    }
                } else {
                    showFragment(viewMode, wifiCard, 0, 0);
                }
            } else if (attendanceRulesResponse != null && attendanceRulesResponse.isFailed()) {//加载失败
                titleLayout.setRightEnabled(true);
                getWeakHandler().postDelayed(() -> PunchDialogHelper.getInstance().showMessage(WiFiPunchMainActivity.this, getResources().getString(R.string.request_failed_confirm_try_again), restartClickListener), DELAY_MS);
                showFragment(2, wifiCard, 0, 0);
            } else {
                titleLayout.setRightEnabled(true);
                showFragment(viewMode, wifiCard, 0, 0);
            }
            // Reached on every path except the stale-time return, where showFragment has already
            // cleared the state.
            viewModel.setSwitchState(false);
        }
    };

    /**
     * Handles the reload after the app returns to the foreground. Unlike rulesObserver, it keeps
     * the current fragment and replaces it with mode 2 and a warning only when the server-time
     * check fails; failures and missing data just hide the loader.
     */
    public Observer<Resource2<AttendanceRulesResponse>> rulesCheckObserver = new Observer<Resource2<AttendanceRulesResponse>>() {
        @Override
        public void onChanged(@Nullable Resource2<AttendanceRulesResponse> rulesResp) {
            // 本地时间与服务器不同步
            if (ObjectUtils.isNotNull(rulesResp) && rulesResp.isSucceeded() && rulesResp.data != null && rulesResp.data.isSuccess()) {
                AttendanceRulesBean bean = rulesResp.data.getData();
                if (bean != null) {
                    boolean sync = TimeUtils.isStaleTimestamp(bean.getCurrentTime());
                    if (sync) {//存在风险
                        getWeakHandler().postDelayed(() -> PunchDialogHelper.getInstance().showMessage(WiFiPunchMainActivity.this, getResources().getString(R.string.local_server_difference_time)), DELAY_MS);
                        showFragment(2, wifiCard, 0, 0);
                        return;
                    }
                }
            }
            viewModel.setSwitchState(false);
        }
    };

    /**
     * 网络异常点击重试
     */
    public final View.OnClickListener restartClickListener = v -> {
        // Only the view with id textTv, passed to the retry dialog, triggers a restart; other
        // clicks are ignored.
        int id = v.getId();
        if (id == R.id.textTv) {
            restartActivity();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after initData, so the measured span
        // covers view setup and sending the first rules request.
        NBSTraceEngine.startTracing(WiFiPunchMainActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_punch_main);
        // Order matters: initViews creates the view model and reads viewMode and wifiCard, and
        // initListener and initData both use them.
        initViews();
        initListener();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {
        viewModel = ViewModelProviders.of(this).get(PunchViewModel.class);
        titleLayout = findViewById(R.id.titleLayout);
        loadingView = findViewById(R.id.punchLoadingView);
        userInfoLayout = findViewById(R.id.userTopLayout);
        // A viewRecord of 1 means a read-only record of the passed Wi-Fi card; any other value,
        // including a missing extra (0), opens the live punch screen.
        viewMode = getIntent().getIntExtra("viewRecord", 0);
        if (viewMode == 1) {
            wifiCard = getIntent().getParcelableExtra("wifiCard");
            // A record view cannot be built without a card, so the activity finishes.
            if (wifiCard == null) {
                finish();
                return;
            }
            titleLayout.setRightVisibility(View.GONE).setRedDotVisibility(View.GONE).setTitleText(wifiCard.getTitle());
            userInfoLayout.setViewMode(viewMode).setWifiCard(wifiCard).setInfoTextColor(getResources().getColor(R.color.color_333333)).applyRecordStyle().setSubtitle(wifiCard.getClockinDate()).setAvatarUrl(wifiCard.getIconUrl()).setUserName(wifiCard.getUser());
        } else {
            // The title comes first from the unit name when available. Otherwise it uses the
            // invite code's display name, and a name equal to the wf_home string (case ignored) is
            // replaced by the account's school name. A blank result falls back to the wifi_punch
            // string.
            String displayname = null;
            InviteCode inviteCode = InviteCodeManager.getInstance().getActiveInviteCode(getApplicationContext());
            if (AppDataFlusher.getInstance().isWfwUnitAvailable()) {
                displayname = AppDataFlusher.getInstance().getWfwUnit().getWfwUnitName();
            } else {
                if (inviteCode != null) {
                    displayname = inviteCode.getDisplayname();
                    if (!StringUtils3.isEmpty(displayname)
                            && displayname.equalsIgnoreCase(getResources().getString(R.string.wf_home))) {
                        displayname = AccountManager.getInstance().getCurrentAccount().getSchoolname();
                    }
                }
            }
            // The right title action stays disabled until a rules response arrives, and the red
            // dot stays visible until PunchSettings records it as read.
            titleLayout.setTitleText(StringUtils3.isBlank(displayname) ? getResources().getString(R.string.wifi_punch) : displayname).setRightEnabled(false).setRedDotVisibility(PunchSettings.isTitleRedDotRead(this) ? View.GONE : View.VISIBLE);
            userInfoLayout.setViewMode(viewMode).setUserName(AccountManager.getInstance().getCurrentAccount().getName()).setAvatarUrl(AccountManager.getInstance().getCurrentAccount().getPic()).setSubtitle(getResources().getString(R.string.wifi_punch_record)).enableRecordLink();
        }
    }

    private void initListener() {
        // These LiveData observers are bound to this activity's lifecycle, so they deliver only
        // while it is started and are removed when it is destroyed.
        viewModel.getRulesResult().observe(this, rulesObserver);
        viewModel.getRulesCheckResult().observe(this, rulesCheckObserver);
        viewModel.getSwitchState().observe(this, switchStateObserver);
        //返回
        titleLayout.getLeftView().setOnClickListener(v -> onBackPressed());
        // The set_manager bus channel switches manager mode in the title.
        LiveDataBus.getInstance().with("set_manager", Boolean.class).observe(this, setManagerObserver);
    }

    private void restartActivity() {
        // Must be set before finish() so the destroy that follows sees it.
        restarting = true;
        PunchDialogHelper.getInstance().dismiss();
        Intent intent = new Intent(this, WiFiPunchMainActivity.class);
        // The new intent carries no extras, so the restarted instance always opens in live mode.
        // CLEAR_TOP plus the zero transition makes it replace this one with no visible animation.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Delivered on the main thread; events with enabled false are ignored, so this handler can
     * only hide the dot and never show it again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClearRedDot(BooleanState booleanState) {
        if (booleanState.getEnabled()) {
            titleLayout.setRedDotVisibility(View.GONE);
            PunchSettings.setRedDotVisible(this, booleanState.getEnabled());
        }
    }

    private void initData() {
        // Shows the loader before any request; showFragment or the rules observers clear it.
        viewModel.setSwitchState(true);
        if (viewMode == 1) {
            showFragment(viewMode, wifiCard, 0, 0);
        } else {
            // EventBus throws if the same subscriber registers twice, hence the check.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            // Only live mode subscribes to the bus and to foreground events and loads rules;
            // record mode shows its fragment at once.
            AppLifecycleManager.getInstance().addActivityListener(activityListener);
            loadPunchData(false);
        }
    }

    public final ActivityStateListener activityListener = new ActivityCallbackAdapter() {
        @Override
        public void onAppForeground(Activity activity) {
            // No reload when the activity passed in has already been destroyed.
            if (CommonUtils2.isActivityDestroyed(activity)) {
                return;
            }
            // Foreground reloads use the check path, so they only react to a clock mismatch and
            // keep the current fragment otherwise.
            loadPunchData(true);
        }

        @Override
        public void onAppBackground(Activity activity) {

        }
    };

    /**
     * canCheck picks the request. False is the first load, answered through rulesObserver; true is
     * a foreground reload, answered through rulesCheckObserver.
     */
    private void loadPunchData(boolean canCheck) {

        ASQueryParams params = buildQueryParams();
        // The signed text joins bracketed datetime, deptId, a fixed officeApp sign and uid, then
        // the mirror key; for uid 5 the uid part reads [uid=5]. Any change to the order or format
        // changes the enc value sent with the query.
        String requestUrl = "[datetime=" + params.getDateTime() + "]"
                + "[deptId=" + params.getDeptId() + "]"
                + "[sign=" + "officeApp" + "]"
                + "[uid=" + params.getUid() + "]"
                + WifiUtils.getMirrorKey();
        String enc = SignUtils.sign(requestUrl);
        params.setEnc(enc);
        if (canCheck) {
            viewModel.loadRulesCheck(params);
        } else {
            viewModel.loadRules(params);
        }
    }

    private ASQueryParams buildQueryParams() {
        ASQueryParams params = new ASQueryParams();
        params.setDateTime(TimeUtils.formatYearMonthDayHour(System.currentTimeMillis()));
        params.setDeptId(DeptIdProvider.getDeptId());
        // parseInt throws NumberFormatException when the account's puid is not a plain integer,
        // for example empty or null.
        params.setUid(Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getPuid()));
        return params;
    }

    private void showFragment(int viewMode, AttWifiCard card, int rangeRestriction, int facePunch) {
        // commitAllowingStateLoss lets the swap go through even after state has been saved, such
        // as when a response arrives while the activity is in the background. The new fragment
        // replaces whatever frame_content held.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, WifiPunchFragment.newInstance(viewMode, card, rangeRestriction, facePunch)).commitAllowingStateLoss();
        viewModel.setSwitchState(false);
    }

    private void showGroupFragment(AttendanceRules attendanceRules) {
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, PunchGroupFragment.newInstance(attendanceRules)).commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override places the tracing agent's hooks around the super call, begin
        // before and end after.
        NBSAppInstrumentation.activityRestartBeginIns(WiFiPunchMainActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(WiFiPunchMainActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(WiFiPunchMainActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(WiFiPunchMainActivity.class.getName());
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A restart finishes this instance while a new one starts with FLAG_ACTIVITY_CLEAR_TOP;
        // the EventBus registration and the app lifecycle listener are always released, while
        // skipping the rest of teardown keeps the flush and posted messages in place. The flag is
        // cleared afterwards so a later ordinary destroy still tears down.
        EventBus.getDefault().unregister(this);
        AppLifecycleManager.getInstance().removeActivityListener(activityListener);
        if (!restarting) {
            AppDataFlusher.getInstance().flush();
            getWeakHandler().removeCallbacksAndMessages(null);
        }
        restarting = false;
    }

}
