/*
 * Shows the day's punch slots as a list and lets the user punch in or out, checking the Wi-Fi,
 * location and schedule rules first, with optional face capture. onCreate reads the attendance
 * rules from the arguments. onCreateView builds the views, attaches observers and listeners, and
 * starts the record query. A click on the punch button or on a record may first go through face
 * capture, which returns through onResult. Rule checks then lead to an abnormal-punch dialog, a
 * confirm dialog, or a direct submission through the view model. The LiveData results merge into
 * the shared punchRecords list and refresh the panel. Several pieces of state are shared across
 * these steps: rules, punchRecords, facePictureBase64, and the selected position held by
 * stateLayout.
 */
package app.attendance;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.common.utils.CommonUtils;
import com.baidu.mapapi.search.core.PoiInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.office.PunchBaseFragment;
import com.elnoren.mobile.office.apiresponse.CommonResponse;
import com.elnoren.mobile.office.apiresponse.PunchRecordResponse;
import com.elnoren.mobile.office.apiresponse.PunchResponse;
import com.elnoren.mobile.office.bean.AbNormalDialogParams;
import com.elnoren.mobile.office.bean.AttendanceRules;
import com.elnoren.mobile.office.bean.PunchBean;
import com.elnoren.mobile.office.bean.PunchParams;
import com.elnoren.mobile.office.bean.PunchRecord;
import com.elnoren.mobile.office.viewmodel.PunchViewModel;
import com.elnoren.mobile.office.widget.PunchLoadingView;
import com.elnoren.mobile.office.widget.PunchOperationPanel;
import com.elnoren.mobile.office.widget.PunchStateLayout;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.ActivityStateListener;
import app.base.lifecycle.ActivityCallbackAdapter;
import app.base.lifecycle.AppLifecycleManager;
import app.net.Resource2;
import app.util.TaskRunner;
import app.punch.quick.PunchDialogHelper;
import app.punch.quick.NetworkWatcher;
import app.punch.quick.WifiUtils;
import app.punch.quick.LiveDataBus;
import app.punch.quick.ObjectUtils;
import app.punch.quick.PunchSettings;
import app.punch.quick.PunchRules;
import app.punch.quick.PhotoCaptureHelper;
import app.punch.quick.TimeUtils;
import app.punch.quick.FaceCaptureManager;
import app.punch.quick.FaceMatchManager;
import app.attendance.dialog.AbnormalPunchDialog;
import app.attendance.dialog.PunchConfirmDialog;
import app.image3.CollectionUtils;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * WiFi打卡Fragment类
 */
@NBSInstrumented
public class PunchGroupFragment extends PunchBaseFragment implements FacePunchCallback {
    // 打卡规则对象
    private AttendanceRules rules;
    // WiFi打卡ViewModel
    private PunchViewModel viewModel;
    // WiFi打卡状态Tip帮助类
    private PunchStateLayout stateLayout;
    // 打卡记录列表
    private final List<PunchRecord> punchRecords = new ArrayList<>();
    // 打卡记录列表数据适配器
    private PunchRecordAdapter recordAdapter;
    // 打卡记录列表展示容器
    private RecyclerView recordRecyclerView;
    // 打卡操作面板
    private PunchOperationPanel operationPanel;
    // 图片选择帮助类
    private PhotoCaptureHelper photoHelper;
    // 位置变化监听器Helper类
    private LocationPermission punchStateHelper;
    // 异常打卡Dialog
    private AbnormalPunchDialog abnormalDialog;
    // 加载状态View
    private PunchLoadingView loadingView;
    /**
     * Face photo from the last capture. onResult sets it when the capture returns a picture, and
     * buildPunchParams copies it into every PunchParams. It keeps its value until the next capture
     * result or onDestroy.
     */
    private String facePictureBase64;
    /**
     * Arguments key. newInstance writes the rules under this key and onCreate reads them back.
     */
    public static final String KEY_ATTENDANCE_RULES = "attendanceRules";
    private NBSTraceUnit _nbs_trace;

    /**
     * Puts the rules into the fragment arguments rather than a field, so a recreated fragment can
     * read them again in onCreate.
     */
    public static PunchGroupFragment newInstance(AttendanceRules rules) {
        PunchGroupFragment fragment = new PunchGroupFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_ATTENDANCE_RULES, rules);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 初始化View
     *
     * @param view 打卡页签对应的根View
     */
    private void initView(View view) {
        // The view model is scoped to this fragment. All LiveData observed in observeViewModel and
        // every submit call go through this instance.
        viewModel = ViewModelProviders.of(this).get(PunchViewModel.class);
        operationPanel = view.findViewById(R.id.punchOperationPanel);
        stateLayout = view.findViewById(R.id.punchStateLayout);
        loadingView = view.findViewById(R.id.punchLoadingView);
        recordRecyclerView = view.findViewById(R.id.punchRecordRecyclerView);
        recordRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Clearing first keeps the slots from doubling when the view is created again. The adapter
        // holds this same list instance, so later merges into punchRecords appear after a notify.
        punchRecords.clear();
        punchRecords.addAll(PunchRules.buildRecordsFromRules(rules));
        recordAdapter = new PunchRecordAdapter(punchRecords);
        recordRecyclerView.setAdapter(recordAdapter);
        // The after-work flag starts from the face-punch setting. updatePunchPanel later replaces
        // it with the range computed from the loaded records.
        operationPanel.setAfterWork(rules.getFacePunch() == 1).setPunchLayoutVisible(View.VISIBLE).startTimer();
        // The stateLayout receives the attendance mode (from getFacePunch), which isAttendanceMode
        // reads later to decide whether clicks go through face capture. It also receives the
        // range-restriction mode and the operation panel it drives.
        stateLayout.setFragment(this).setPunchViewModel(viewModel).setAttendanceMode(rules.getFacePunch()).setMode(rules.getRangeRestriction()).setupPunchOperationPanel(operationPanel);
        photoHelper = new PhotoCaptureHelper(this);
        punchStateHelper = new LocationPermission(this);
    }

    /**
     * 打卡点击事件监听方法
     */
    private void onPunchClick() {
        // When isFastClick(500) reports a repeat click, only a toast is shown and no punch logic
        // runs.
        if (CommonUtils.isFastClick(500)) {
            PunchDialogHelper.getInstance().showToast(getContext(), getResources().getString(R.string.no_repeat_click));
            return;
        }
        // Without face mode the rule checks run at once. With face mode, handlePunch runs only
        // after onResult.
        if (stateLayout.isAttendanceMode()) {
            // In face mode, the punch waits for onResult; false marks it as a normal punch
            // rather than a record punch.
            FaceCaptureManager.getInstance().startFaceCapture(getContext(), false);
        } else{
            handlePunch();
        }
    }

    /**
     * The record-list variant of onPunchClick. It is reached from onRecordSelect after the
     * selected position is stored, and it ends in handleRecordPunch instead of handlePunch.
     */
    private void onFacePunchClick() {
        if (CommonUtils.isFastClick(500)) {
            PunchDialogHelper.getInstance().showToast(getContext(), getResources().getString(R.string.no_repeat_click));
            return;
        }
        if (stateLayout.isAttendanceMode()) {
            // True marks this as a record punch, so onResult routes the result back to
            // handleRecordPunch.
            FaceCaptureManager.getInstance().startFaceCapture(getContext(), true);
        } else {
            handleRecordPunch();
        }
    }

    /**
     * 观察ViewModel数据变化
     */
    private void observeViewModel() {
        // EventBus throws if the same subscriber registers twice, so the check keeps a repeated
        // call from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // These observers use the fragment as lifecycle owner, so they get results only while it
        // is started.
        viewModel.getSwitchState().observe(this, loadingObserver);
        viewModel.getPunchRecords().observe(this, recordsObserver);
        viewModel.getPunchResult().observe(this, punchObserver);
        viewModel.getPunchSubmitResult().observe(this, facePunchObserver);
        viewModel.getWifiPunchResult().observe(this, commonObserver);
        recordAdapter.setListener(recordListener);
        operationPanel.getPunchLayout().setOnClickListener(punchClickListener);
        AppLifecycleManager.getInstance().addActivityListener(activityStateListener);
        registerNetworkReceiver();
        // Only an emitted TRUE refreshes the location. False and null values are ignored.
        LiveDataBus.getInstance().get("update_punch_location_wifi", Boolean.class).observe(this, aBoolean -> {
            if (aBoolean == Boolean.TRUE) {
                refreshLocationState();
            }
        });
        // The watcher registration is keyed by the activity's local class name, and onDestroy
        // unregisters with the same key.
        if (!CommonUtils2.isActivityDestroyed(getActivity())) {
            NetworkWatcher.getInstance().register(getActivity().getLocalClassName(), wifiChangeListener).bind(getActivity());
        }
        // Both face managers report back to this fragment through onResult and onFailed. The
        // capture manager also gets the photo helper.
        FaceCaptureManager.getInstance().setCallbacks(photoHelper, this);
        FaceMatchManager.getInstance().setListener(this);
    }

    /**
     * 重新加载打卡数据
     */
    private void reloadPunchRecords() {
        // Marks the list as not loaded and shows the loading view before querying. The reply
        // arrives in recordsObserver, which either merges and refreshes or hides loading and
        // offers a retry.
        stateLayout.setPunchRecordListLoaded(false);
        viewModel.setSwitchState(true);
        viewModel.loadAttendanceQuery(null);
    }

    /**
     * 打卡逻辑处理
     */
    private void handlePunch() {
        // Nothing happens unless stateLayout allows a punch. The checks run in a fixed order:
        // early leave first, then late arrival, then an invalid Wi-Fi, then a non-mobile network.
        // Only when all four pass is a normal punch submitted directly. Every check uses the
        // adapter's current index, which is the next slot expected today.
        if (stateLayout.canPunch()) {
            // 首先重置打卡状态
            clearPunchState();
            if (PunchRules.isBeforeOffWorkTime(rules, recordAdapter.getCurrentIndex())) {
                // 早于下班时间，早退异常打卡
                String text = getResources().getString(R.string.early_leave_punch_tips);
                SpannableString spannableString = new SpannableString(text);
                showAbnormalDialog(new AbNormalDialogParams(false, false), spannableString);
            } else if (PunchRules.isAfterOnWorkTime(rules, recordAdapter.getCurrentIndex())) {
                // 超过上班时间，异常打卡
                showAbnormalDialog(new AbNormalDialogParams(true, false), null);
            } else {
                // 当前打卡有效Wifi或者非移动网络检查
                if (stateLayout.isNonAttendanceWifi()) {
                    String title = getResources().getString(R.string.on_duty);
                    // Even slots are on-duty and odd slots are off-work. For example, index 1, the
                    // second slot of the day, gets the off-work title.
                    if (recordAdapter.getCurrentIndex() % 2 != 0) {
                        title = getResources().getString(R.string.off_work);
                    }
                    String text = getResources().getString(R.string.non_effective_wifi_punch_tips);
                    // The on-duty or off-work title fills the placeholder in the resource text.
                    String tips = String.format(text, title);
                    SpannableString spannableString = new SpannableString(tips);
                    showAbnormalDialog(new AbNormalDialogParams(false, false), spannableString);
                } else if (stateLayout.isNonMobilePunch()) {
                    String title = getResources().getString(R.string.on_duty);
                    if (recordAdapter.getCurrentIndex() % 2 != 0) {
                        title = getResources().getString(R.string.off_work);
                    }
                    String text = getResources().getString(R.string.non_effective_4G_punch_tips);
                    String tips = String.format(text, title);
                    SpannableString spannableString = new SpannableString(tips);
                    showAbnormalDialog(new AbNormalDialogParams(false, false), spannableString);
                } else {
                    // 正常打卡
                    PunchParams punchParams = buildPunchParams(false, "", "", false);
                    submitNewPunch(punchParams);
                }
            }
        }
    }

    /**
     * 打卡记录异常打卡/补卡逻辑处理
     */
    private void handleRecordPunch() {
        // Works on the record the user picked, whose index stateLayout holds. The late check comes
        // before the early-leave check here. The title comes from the record's duty value, where 1
        // means on duty and anything else means off work. A passing punch asks for confirmation
        // rather than submitting at once.
        if (stateLayout.canPunch()) {
            // The position was stored by onRecordSelect from the adapter, so it indexes into the
            // list the adapter shows.
            PunchRecord punchRecord = punchRecords.get(stateLayout.getUpdatePunchPosition());
            if (PunchRules.isAfterOnWorkTime(rules, stateLayout.getUpdatePunchPosition())) {
                // 如果超过了上班签到时间，异常打卡
                showAbnormalDialog(new AbNormalDialogParams(true, false), null);
            } else if (PunchRules.isBeforeOffWorkTime(rules, stateLayout.getUpdatePunchPosition())) {
                // 如果早于下班时间，说明是早退，异常打卡
                String text = getResources().getString(R.string.early_leave_punch_tips);
                SpannableString spannableString = new SpannableString(text);
                showAbnormalDialog(new AbNormalDialogParams(false, false), spannableString);
            } else {
                // 当前打卡有效Wifi或者非移动网络检查
                if (stateLayout.isNonAttendanceWifi()) {
                    String title = punchRecord.getDuty() == 1 ? getResources().getString(R.string.on_duty) : getResources().getString(R.string.off_work);
                    String text = getResources().getString(R.string.non_effective_wifi_punch_tips);
                    String tips = String.format(text, title);
                    SpannableString spannableString = new SpannableString(tips);
                    showAbnormalDialog(new AbNormalDialogParams(false, false), spannableString);
                } else if (stateLayout.isNonMobilePunch()) {
                    String title = punchRecord.getDuty() == 1 ? getResources().getString(R.string.on_duty) : getResources().getString(R.string.off_work);
                    String text = getResources().getString(R.string.non_effective_4G_punch_tips);
                    String tips = String.format(text, title);
                    SpannableString spannableString = new SpannableString(tips);
                    showAbnormalDialog(new AbNormalDialogParams(false, false), spannableString);
                } else {
                    // 正常打卡，弹出确认框
                    showPunchConfirm(punchRecords.get(stateLayout.getUpdatePunchPosition()));
                }
            }
        }
    }

    /**
     * 重置打卡状态
     */
    private void clearPunchState() {
        stateLayout.resetPunchState();
    }

    @Override
    public void onConnectivityChanged() {
        // When connectivity changes, the location is checked again because the allowed Wi-Fi or
        // area may now differ.
        super.onConnectivityChanged();
        // 如果网络状态发生变化，查询位置信息
        punchStateHelper.checkLocation();
    }

    /**
     * 刷新位置信息
     */
    public void refreshLocationState() {
        stateLayout.refreshLocation();
    }

    /**
     * 刷新打卡记录列表
     */
    private void refreshRecordList() {
        // RecyclerView throws if notifyDataSetChanged is called while it computes a layout, so in
        // that case the notify is posted to run after the current pass.
        if (recordRecyclerView.isComputingLayout()) {
            getHandler().post(() -> recordAdapter.notifyDataSetChanged());
        } else {
            recordAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 采集人脸成功
     */
    private void showFaceSuccess(boolean isRecord) {
        // Only a tap on the view with id textTv acts. It closes the dialog and starts capture
        // again with the same isRecord flag, so the punch goes on through onResult.
        PunchDialogHelper.getInstance().showDialog(getContext(), getResources().getString(R.string.collect_face_success), view -> {
            if (view.getId() == R.id.textTv) {
                PunchDialogHelper.getInstance().dismiss();
                FaceCaptureManager.getInstance().startFaceCapture(getContext(), isRecord);
            }
        });
    }

    /**
     * 打卡数据更新后刷新界面
     */
    private void onPunchSucceeded() {
        // updatePunchPanel runs first because it sets the adapter's current index, which the
        // scroll right after reads. Then the list redraws, loading is hidden and the punch state
        // is reset.
        updatePunchPanel();
        recordRecyclerView.scrollToPosition(recordAdapter.getCurrentIndex());
        refreshRecordList();
        viewModel.setSwitchState(false);
        stateLayout.resetPunchState();
    }

    private void updatePunchPanel() {
        // computeRange returns two values. Element 0 becomes the panel's duty and after-work flag
        // (after work when it equals 1), and element 1 becomes the adapter's current index.
        int[] rangeInfo = PunchRules.computeRange(rules.getPunchTimeArray(), punchRecords);
        int range = rangeInfo[0];
        recordAdapter.setCurrentIndex(rangeInfo[1]);
        boolean isPunchedToday = false;
        // The day counts as finished when the last slot has a non-zero clock-in time and duty 2.
        // For a four-slot day, a clocked fourth slot gives true. An empty list gives false.
        if (!CollectionUtils.isEmpty(punchRecords)) { // 判断最后一条数据是否打卡成功
            PunchRecord lastRecord = punchRecords.get(punchRecords.size() - 1);
            if (lastRecord.getClockinDate() != 0 && lastRecord.getDuty() == 2) {
                isPunchedToday = true;
            }
        }
        operationPanel.setAfterWork(range == 1).updateSwitchText().setDuty(range).setPunchedToday(isPunchedToday).refreshState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A returned POI is shown in the state message by name and then submitted with its id and
        // the current Wi-Fi MAC address. The reply reaches commonObserver, which updates the
        // status through onCommonResponse.
        if (requestCode == 100 && data != null) { // 选择位置返回地址信息
            PoiInfo poiInfo = data.getParcelableExtra("poiInfo");
            if (ObjectUtils.isNotNull(poiInfo)) {
                String text = String.format(getResources().getString(R.string.not_enter_attendance_range), poiInfo.name);
                stateLayout.setPoiInfo(poiInfo).showMessage(text);
                // 提交打卡请求
                if (!CommonUtils2.isActivityDestroyed(getActivity())) {
                    viewModel.submitWifiPunch(WifiUtils.getPoiId(poiInfo),
                            WifiUtils.getCurrentWifi(getActivity()).getWifiMacAddress());
                }
            }
        } else if (requestCode == 1) { // 重新判断位置信息
            // Returning with this code only repeats the location check and reads no data.
            punchStateHelper.checkLocation();
        } else if (requestCode == 1000 && ObjectUtils.isNotNull(data) && ObjectUtils.isNotNull(photoHelper)) { // 调用拍照返回
            JCameraResult result = data.getParcelableExtra("data");
            if (result != null && result.getOptMode() == 1) {
                List<Uri> imageUris = result.getImageUris();
                if (ObjectUtils.isNotNull(imageUris) && !imageUris.isEmpty()) {
                    String path = photoHelper.resolveImagePath(getActivity(), imageUris.get(0).toString());
                    Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(path);
                    abnormalDialog.setPhoto(bitmap);
                }
            }
        } else if (requestCode == 1001 && ObjectUtils.isNotNull(data)) { // 调用人脸识别结束
            // The capture result goes to the face manager together with the view model. onResult
            // and onFailed are the callbacks this fragment registered with that manager.
            FaceCaptureManager.getInstance().onCameraResult(data, getContext(), viewModel);
        }
    }

    /**
     * 自动打卡事件处理
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAutoPunchingHandle(AutoPunchEvent event) {
        // The panel always refreshes, and the records are queried again only when the event asks
        // for it.
        operationPanel.refreshState();
        if (event.isPunchNeeded()) {
            reloadPunchRecords(); // 重新加载打卡数据
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClearRedDot(BooleanState booleanState) {
        // Only an enabled state clears the red dot, so the value passed on is always true.
        if (booleanState.getEnabled()) {
            PunchSettings.clearRedDot(getActivity(), booleanState.getEnabled());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The tracing calls bracket the body, so any new work belongs between them.
        NBSTraceEngine.startTracingInFragment(PunchGroupFragment.class.getName());
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (ObjectUtils.isNotNull(bundle)) {
            rules = bundle.getParcelable(KEY_ATTENDANCE_RULES);
        }
        // A missing rules argument finishes the host activity. initView and the punch checks
        // dereference rules without a null check.
        if (ObjectUtils.isNull(rules) && ObjectUtils.isNotNull(getActivity())) {
            getActivity().finish();
        }
        NBSFragmentSession.fragmentOnCreateEnd(PunchGroupFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(PunchGroupFragment.class.getName(), "com.elnoren.mobile.office.PunchGroupFragment", container);
        View view = inflater.inflate(R.layout.fragment_wifi_punch, container, false);
        // The order matters. initView creates recordAdapter, operationPanel and photoHelper, which
        // observeViewModel then wires up. The reload comes last so the observers are attached
        // before the query result can arrive.
        initView(view);
        observeViewModel();
        reloadPunchRecords();
        NBSFragmentSession.fragmentOnCreateViewEnd(PunchGroupFragment.class.getName(), "com.elnoren.mobile.office.PunchGroupFragment");
        return view;
    }

    @Override
    public void onDestroy() {
        // Undoes what observeViewModel set up: the EventBus registration, timers, the location
        // listener, pending handler posts (including a delayed onResult or a deferred notify),
        // dialogs, the network receivers, the watcher key and the face managers.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        operationPanel.stopTimers();
        stateLayout.unregisterLocationListener();
        getHandler().removeCallbacksAndMessages(null);
        PunchDialogHelper.getInstance().dismiss();
        unregisterNetworkReceiver();
        if (!CommonUtils2.isActivityDestroyed(getActivity())) {
            NetworkWatcher.getInstance().unregister(getActivity().getLocalClassName());
        }
        FaceCaptureManager.getInstance().release();
        FaceMatchManager.getInstance().release();
        facePictureBase64 = null;
    }

    @Override
    public void onResume() {
        // Both tracing calls wrap super.onResume, so the traced time covers it.
        NBSFragmentSession.fragmentSessionResumeBegin(PunchGroupFragment.class.getName(), "com.elnoren.mobile.office.PunchGroupFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(PunchGroupFragment.class.getName(), "com.elnoren.mobile.office.PunchGroupFragment");
    }

    @Override
    public void onPause() {
        // The tracing session records the pause before the superclass handles it.
        NBSFragmentSession.getInstance().fragmentSessionPause(PunchGroupFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        // Start tracing brackets super.onStart the same way resume tracing does.
        NBSFragmentSession.getInstance().fragmentSessionStarted(PunchGroupFragment.class.getName(), "com.elnoren.mobile.office.PunchGroupFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(PunchGroupFragment.class.getName(), "com.elnoren.mobile.office.PunchGroupFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility hint is reported to tracing before the superclass stores it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, PunchGroupFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * WiFi打卡请求失败弹窗点击事件
     */
    private final View.OnClickListener retryClickListener = view -> {
        // Only the textTv button retries. It closes the failure dialog and runs the full record
        // reload again.
        if (view.getId() == R.id.textTv) {
            PunchDialogHelper.getInstance().dismiss();
            reloadPunchRecords();
        }
    };

    /**
     * 网络状态变化监听器
     */
    private final NetworkWatcher.NetworkChangeListener wifiChangeListener = state -> {
        // Location refreshes only when Wi-Fi is on. Other network changes are ignored here.
        if (WifiUtils.isWifiEnabled()) {
            refreshLocationState();
        }
    };

    /**
     * 打卡按钮点击事件
     */
    private final View.OnClickListener punchClickListener = view -> onPunchClick();

    /**
     * 打卡记录列表单条元素操作事件监听器Listener
     */
    private final PunchRecordAdapter.PunchRecordListener recordListener = new PunchRecordAdapter.PunchRecordListener() {
        @Override
        public void onRecordSelect(int position) {
            // The position is stored before onFacePunchClick, because handleRecordPunch,
            // onFaceVerified, showPunchConfirm and buildPunchParams all read it from stateLayout.
            stateLayout.setUpdatePunchPosition(position);
            onFacePunchClick();
        }

        // Plain record clicks have no action.
        @Override
        public void onRecordClick(int position) {
        }

        @Override
        public void onRecordDetail(int position) {
            // Builds a read-only view of a past punch from the record's own fields. viewRemark
            // true makes showAbnormalDialog derive the Wi-Fi flag from the stored Wi-Fi name
            // instead of the current state.
            AbNormalDialogParams params = new AbNormalDialogParams();
            params.setClockTime(TimeUtils.formatHourMinute(punchRecords.get(position).getClockinDate()));
            params.setRemark(punchRecords.get(position).getRemark());
            params.setPicture(punchRecords.get(position).getPicture());
            params.setWifiName(punchRecords.get(position).getWifiName());
            params.setLocation(punchRecords.get(position).getClockinAddress());
            params.setViewRemark(true);
            showAbnormalDialog(params, null);
        }
    };

    /**
     * Loading加载状态观察者
     */
    private final Observer<Boolean> loadingObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean showLoading) {
            // Null and FALSE both hide the progress. Only TRUE shows it.
            loadingView.setProgressVisibility(showLoading == Boolean.TRUE ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * 打卡记录列表请求结果回调
     */
    private final Observer<Resource2<PunchRecordResponse>> recordsObserver = result -> {
        // A success with data merges the records. An error hides loading, resets the state and
        // shows a retry dialog. Any other result, including null, is ignored.
        if (ObjectUtils.isNotNull(result) && result.isSuccess() && result.data != null) {
            onPunchRecordsLoaded(result.data);
        } else if (ObjectUtils.isNotNull(result) && result.isError()) {
            viewModel.setSwitchState(false);
            stateLayout.resetPunchState();
            PunchDialogHelper.getInstance().showDialog(getActivity(),
                    getResources().getString(R.string.request_failed_confirm_try_again), retryClickListener);
        }
    };

    /**
     * 打卡请求结果
     */
    private final Observer<PunchResponse> punchObserver = this::onPunchResponse;

    /**
     * 打卡提交请求结果回调
     */
    private final Observer<PunchResponse> facePunchObserver = this::onFacePunchResponse;

    /**
     * 打卡公共回调观察者回调
     */
    private final Observer<CommonResponse> commonObserver = this::onCommonResponse;

    /**
     * Activity生命周期回调监听器
     */
    private final ActivityStateListener activityStateListener = new ActivityCallbackAdapter() {
        @Override
        public void onActivityStarted(Activity activity) {
            // isAdded keeps the refresh from running while the fragment is detached, because the
            // listener is app-wide and hears every activity start.
            if (isAdded() && stateLayout.needsPoiSearch()) {
                refreshLocationState();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // 清空当前位置信息
            stateLayout.setPoiInfo(null);
        }
    };

    /**
     * 打卡记录列表返回结果
     *
     * @param response 打卡记录列表数据
     */
    private void onPunchRecordsLoaded(PunchRecordResponse response) {
        // The manager flag is published on the bus for other observers before the records are
        // merged.
        LiveDataBus.getInstance().get("set_manager",Boolean.class).setValue(response.getData().isManager());
        // Server records merge into the rule-built slots only when the list is non-empty. The
        // panel refresh runs in every case.
        if (!CollectionUtils.isEmpty(response.getData().getClockinList())) {
            PunchRules.mergeRecordsBySeq(rules.getPunchTimeStr(), punchRecords, response.getData().getClockinList());
        }
        onPunchSucceeded();
    }

    /**
     * 打卡请求结果
     *
     * @param response 打卡结果
     */
    private void onPunchResponse(PunchResponse response) {
        // Each path re-enables the punch button and hides loading. A success with a punch record
        // stores its time, merges it into punchRecords, shows the success dialog and refreshes the
        // panel. A success without a record only does the first two steps. A failure that carries
        // data shows the abnormal dialog with the user name highlighted. A failure without data
        // shows the response message as a toast.
        TaskRunner.execute(() -> {
            operationPanel.setPunchClick(true);
            viewModel.setSwitchState(false);
            PunchBean data = response.getData();
            if (response.isSuccess() && data != null) {
                PunchRecord record = data.getPunch();
                if (record != null) {
                    LastPunchTimeCache.getInstance().recordPunchTime(record.getClockinDate());
                    PunchRules.mergeRecord(punchRecords, record);
                    PunchDialogHelper.getInstance().showPunchSuccess(getActivity(), record.getDuty(), record.getClockinDate());
                    onPunchSucceeded(); // 请求成功回调
                }
            } else if (data != null) {
                // 提示用户打卡异常
                String tips = String.format(getResources().getString(R.string.punch_abnormal_text_hint), data.getUname());
                SpannableString ss = new SpannableString(tips);
                // 设置文字颜色和字体粗细显示
                int index = tips.indexOf(data.getUname());
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), index, index + data.getUname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new StyleSpan(Typeface.BOLD), index, index + data.getUname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The second params flag is set only on this failure path. Every other caller
                // passes it false.
                showAbnormalDialog(new AbNormalDialogParams(false, true), ss);
            } else {
                PunchDialogHelper.getInstance().showToast(getActivity(), response.getMsg());
            }
        });
    }

    /**
     * 打卡/补卡提交请求结果
     *
     * @param response 结果数据对象
     */
    private void onFacePunchResponse(PunchResponse response) {
        // Handles the value from getPunchSubmitResult exactly as onPunchResponse handles its own
        // result, including the button, loading, merge and dialog steps.
        TaskRunner.execute(() -> {
            PunchBean data = response.getData();
            operationPanel.setPunchClick(true);
            viewModel.setSwitchState(false);
            if (response.isSuccess() && data != null) {
                PunchRecord record = data.getPunch();
                if (record != null) {
                    LastPunchTimeCache.getInstance().recordPunchTime(record.getClockinDate());
                    PunchRules.mergeRecord(punchRecords, record);
                    PunchDialogHelper.getInstance().showPunchSuccess(getActivity(), record.getDuty(), record.getClockinDate());
                    onPunchSucceeded(); // 请求成功回调
                }
            } else if (data != null) {
                // 提示用户打卡异常
                String tips = String.format(getResources().getString(R.string.punch_abnormal_text_hint), data.getUname());
                SpannableString ss = new SpannableString(tips);
                // 设置文字颜色和字体粗细显示
                int index = tips.indexOf(data.getUname());
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), index, index + data.getUname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new StyleSpan(Typeface.BOLD), index, index + data.getUname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                showAbnormalDialog(new AbNormalDialogParams(false, true), ss);
            } else {
                PunchDialogHelper.getInstance().showToast(getActivity(), response.getMsg());
            }
        });
    }

    /**
     * 人脸识别回调，延迟处理
     * @param useFaceApi 为true时表示人脸采集完成，提示采集成功
     * @param isRecord 是否是记录打卡
     * @param facePictureBase64 人脸照片Base64
     */
    @Override
    public void onResult(boolean useFaceApi, boolean isRecord, String facePictureBase64) {
        // Runs 200 ms later on the fragment handler, which onDestroy clears. Without the face API
        // flag, the photo is stored and the punch continues by isRecord. With it, the
        // collect-success dialog restarts capture.
        getHandler().postDelayed(() -> {
            viewModel.setSwitchState(false);
            if (!useFaceApi) {
                this.facePictureBase64 = facePictureBase64;
                if (isRecord) {
                    handleRecordPunch();
                } else {
                    handlePunch();
                }
            } else {
                showFaceSuccess(isRecord);
            }
        }, 200);
    }

    @Override
    public void onFailed(boolean isRecord, boolean isPremitted) {
        // A failed capture only hides loading. No punch is made and facePictureBase64 is left
        // unchanged.
        viewModel.setSwitchState(false);
    }

    /**
     * 打卡公共请求调用结果
     *
     * @param commonResponse 请求结果对象
     */
    private void onCommonResponse(CommonResponse commonResponse) {
        // -1 stands for a missing or failed response. A success passes its result code to
        // stateLayout instead.
        int result = -1;
        if (commonResponse != null && commonResponse.isSuccess()) {
            result = commonResponse.getData().getResult();
        }
        stateLayout.updateStatusByType(result);
    }

    /**
     * 异常打卡弹窗
     *
     * @param params    参数信息
     * @param extraInfo 额外参数信息
     */
    private void showAbnormalDialog(AbNormalDialogParams params, Object extraInfo) {
        // Detail mode takes the Wi-Fi flag from the stored Wi-Fi name. Otherwise the flag comes
        // from stateLayout, and a later punch also fills in the current time, the location and the
        // current Wi-Fi SSID.
        if (params.isViewRemark()) { // 是否展示打卡地址和备注信息
            params.setWifiPunch(!StringUtils3.isEmpty(params.getWifiName()));
        } else {
            params.setWifiPunch(stateLayout.isWifiPunchAvailable());
            if (params.isLaterPunch()) {
                // 获取打卡时间和位置信息
                params.setClockTime(TimeUtils.formatHourMinute(System.currentTimeMillis()));

                if (stateLayout.getPoiInfo() != null) { // 已选择的POI信息
                    // Address and name are joined with no separator, so "Road 1" and "Gate" become
                    // "Road 1Gate".
                    String description = stateLayout.getPoiInfo().address + stateLayout.getPoiInfo().name;
                    params.setLocation(description);
                } else { // 百度定位结果处理
                    // Used when no POI was picked. The text comes from the last located position
                    // held by stateLayout.
                    String description = WifiUtils.describeLocation(stateLayout.getBDLocation());
                    params.setLocation(description);
                }

                // 附加WiFi名称
                if (!CommonUtils2.isActivityDestroyed(getActivity())) {
                    params.setWifiName(WifiUtils.getSsid(WifiUtils.getCurrentWifi(getActivity())));
                }
            }
        }
        // 显示异常打卡弹窗
        AbnormalPunchDialog.AbnormalPunchDialogBuilder builder = new AbnormalPunchDialog.AbnormalPunchDialogBuilder(getActivity());
        // The dialog is kept in a field so onActivityResult can put the captured photo on it.
        // onStart shows loading, onCancel hides it and re-enables punching, and onVerified sends
        // the punch through onFaceVerified.
        abnormalDialog = builder.setListener(new AbnormalPunchDialog.AbnormalPunchDialogListener() {
            @Override
            public void onStart() {
                viewModel.setSwitchState(true);
            }

            @Override
            public void onCancel() {
                viewModel.setSwitchState(false);
                operationPanel.setPunchClick(true);
            }

            @Override
            public void onVerified(String remark, String objectId, boolean pictureRequired) {
                onFaceVerified(remark, objectId, pictureRequired);
            }
        }).setExtra(extraInfo).setParams(params).setPhotoHelper(photoHelper).build();
        abnormalDialog.show();
    }

    /**
     * 异常打卡/补卡
     *
     * @param remark 输入的备注信息
     * @param objectId 对象Id
     * @param pictureRequired 是否显示图标
     */
    private void onFaceVerified(String remark, String objectId, boolean pictureRequired) {
        // The punch is sent as abnormal with the entered remark. An existing record (selected
        // position with a non-zero id) is updated, and anything else is submitted as a new punch.
        operationPanel.setPunchClick(false);
        PunchParams params = buildPunchParams(true, remark, objectId, pictureRequired);
        if ((stateLayout.isUpdatePunchPositionSet()) &&
                punchRecords.get(stateLayout.getUpdatePunchPosition()).getId() != 0) {
            params.setPunchRecord(punchRecords.get(stateLayout.getUpdatePunchPosition()));
            updatePunchRecord(params);
        } else {
            submitNewPunch(params);
        }
    }

    /**
     * 提交打卡/补卡
     *
     * @param punchParams 打卡信息
     */
    private void submitNewPunch(PunchParams punchParams) {
        // The button is disabled and loading is shown until a response observer re-enables and
        // hides them.
        operationPanel.setPunchClick(false);
        viewModel.setSwitchState(true);
        viewModel.submitRecordPunch(punchParams, true);
    }

    /**
     * @param punchRecord 待确认的打卡记录
     */
    private void showPunchConfirm(PunchRecord punchRecord) {
        // Confirming builds normal params. On a single-schedule day with a selected record, a
        // non-zero stored seq that differs from the computed one wins. For example, position 2
        // computes seq 3, but a record with seq 5 keeps 5. The update-or-new choice then follows
        // the same rule as onFaceVerified.
        PunchConfirmDialog.PunchConfirmDialogBuilder builder = new PunchConfirmDialog.PunchConfirmDialogBuilder(getActivity());
        PunchConfirmDialog dialog = builder.setListener(new PunchConfirmDialog.PunchConfirmListener() {
            @Override
            public void onConfirm() {
                PunchParams punchParams = buildPunchParams(false, "", "", false);
                if (rules.getScheduleNum() == 1
                        && stateLayout.isUpdatePunchPositionSet()
                        && punchParams.getSeq() != punchRecord.getSeq()
                        && punchRecord.getSeq() != 0) {// 沿用原有记录的打卡顺序
                    punchParams.setSeq(punchRecord.getSeq());
                }
                if ((stateLayout.isUpdatePunchPositionSet()) && punchRecords.get(stateLayout.getUpdatePunchPosition()).getId() != 0) {
                    punchParams.setPunchRecord(punchRecord);
                    updatePunchRecord(punchParams);
                } else {
                    submitNewPunch(punchParams);
                }
            }

            // Cancelling does nothing, so loading and the button stay as they were.
            @Override
            public void onCancel() {

            }
        }).build();
        dialog.show();
    }

    /**
     * 打卡参数
     *
     * @param isAbnormal 是否是异常打卡
     * @param content    备注信息
     * @return 打卡参数对象
     */
    private PunchParams buildPunchParams(boolean isAbnormal, String content, String objectId, boolean pictureRequired) {
        // Snapshots the current location, POI, positions, face photo and Wi-Fi state into a new
        // params object, so later changes to stateLayout do not alter a punch already built.
        PunchParams params = new PunchParams();
        params.setAbnormalPunch(isAbnormal);
        params.setBdLocation(stateLayout.getBDLocation());
        params.setPoiInfo(stateLayout.getPoiInfo());
        params.setRemark(content);
        params.setUpdatePunchPosition(stateLayout.getUpdatePunchPosition());
        params.setShouldPunchPosition(recordAdapter.getCurrentIndex());
        params.setObjectId(objectId);
        params.setShowIcon(pictureRequired);
        params.setFacePictureBase64(facePictureBase64);
        params.setWiFiPunch(stateLayout.isWifiPunchAvailable());
        // 偶数位置为上班(1)，奇数位置为下班(2)
        if (stateLayout.isUpdatePunchPositionSet()) {
            // Position p gives seq p+1 and duty 1 when p is even, 2 when odd. For example, p = 3
            // gives duty 2 and seq 4.
            params.setDuty(stateLayout.getUpdatePunchPosition() % 2 == 0 ? 1 : 2);
            params.setSeq(stateLayout.getUpdatePunchPosition() + 1);
        } else {
            // Without a selected record, the adapter's current index is used with the same rule.
            params.setDuty(recordAdapter.getCurrentIndex() % 2 == 0 ? 1 : 2);
            params.setSeq(recordAdapter.getCurrentIndex() + 1);
        }
        return params;
    }

    /**
     * 更新打卡/补卡记录
     *
     * @param params 打卡/补卡参数
     */
    private void updatePunchRecord(PunchParams params) {
        // Without a record attached, nothing is sent and loading is not shown.
        if (params.getPunchRecord() == null) {
            return;
        }
        viewModel.setSwitchState(true);
        viewModel.submitPunch(params, true);
    }
}
