package app.attendance;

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
import com.elnoren.mobile.attachment.model.AttWifiCard;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.office.PunchBaseFragment;
import com.elnoren.mobile.office.apiresponse.CommonResponse;
import com.elnoren.mobile.office.apiresponse.PunchRecordResponse;
import com.elnoren.mobile.office.apiresponse.PunchResponse;
import com.elnoren.mobile.office.bean.AbNormalDialogParams;
import com.elnoren.mobile.office.bean.PunchBean;
import com.elnoren.mobile.office.bean.PunchParams;
import com.elnoren.mobile.office.bean.PunchRecord;
import com.elnoren.mobile.office.viewmodel.PunchViewModel;
import com.elnoren.mobile.office.widget.PunchLoadingView;
import com.elnoren.mobile.office.widget.PunchOperationPanel;
import com.elnoren.mobile.office.widget.PunchStateLayout;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

import app.net.Resource2;
import app.util.TaskRunner;
import app.punch.quick.PunchDialogHelper;
import app.punch.quick.NetworkWatcher;
import app.punch.quick.WifiUtils;
import app.punch.quick.ObjectUtils;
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
 * WiFi打卡Fragment类（不分班次的自由打卡）
 * viewMode 0 为本人打卡；1 为查看一张WiFi打卡卡片的记录（只读）；2 为本地与服务器时间不一致或规则加载失败，只显示记录不允许打卡。
 */
public class WifiPunchFragment extends PunchBaseFragment implements FacePunchCallback {
    public static final String KEY_VIEW_MODE = "viewMode";
    public static final String KEY_WIFI_CARD = "wifiCard";
    public static final String KEY_RANGE_RESTRICTION = "rangeRestriction";
    public static final String KEY_FACE_PUNCH = "facePunch";
    private int viewMode;
    private AttWifiCard wifiCard;
    private int rangeRestriction;
    private int facePunch;
    // WiFi打卡ViewModel
    private PunchViewModel viewModel;
    // WiFi打卡状态Tip帮助类
    private PunchStateLayout stateLayout;
    // 打卡记录列表
    private final List<PunchRecord> punchRecords = new ArrayList<>();
    // 打卡记录列表数据适配器
    private PunchAdapter recordAdapter;
    // 打卡记录列表展示容器
    private RecyclerView recordRecyclerView;
    // 打卡操作面板
    private PunchOperationPanel operationPanel;
    // 图片选择帮助类
    private PhotoCaptureHelper photoHelper;
    // 位置权限帮助类
    private LocationPermission punchStateHelper;
    // 异常打卡Dialog
    private AbnormalPunchDialog abnormalDialog;
    // 加载状态View
    private PunchLoadingView loadingView;
    private String facePictureBase64;

    public static WifiPunchFragment newInstance(int viewMode, AttWifiCard card, int rangeRestriction, int facePunch) {
        WifiPunchFragment fragment = new WifiPunchFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_VIEW_MODE, viewMode);
        bundle.putParcelable(KEY_WIFI_CARD, card);
        bundle.putInt(KEY_RANGE_RESTRICTION, rangeRestriction);
        bundle.putInt(KEY_FACE_PUNCH, facePunch);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 是否允许打卡：只有本人打卡模式可以打卡
     */
    private boolean isPunchMode() {
        return viewMode == 0;
    }

    private void initView(View view) {
        viewModel = ViewModelProviders.of(this).get(PunchViewModel.class);
        operationPanel = view.findViewById(R.id.punchOperationPanel);
        stateLayout = view.findViewById(R.id.punchStateLayout);
        loadingView = view.findViewById(R.id.punchLoadingView);
        recordRecyclerView = view.findViewById(R.id.punchRecordRecyclerView);
        recordRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recordAdapter = new PunchAdapter(punchRecords);
        recordRecyclerView.setAdapter(recordAdapter);
        photoHelper = new PhotoCaptureHelper(this);
        punchStateHelper = new LocationPermission(this);
        if (isPunchMode()) {
            operationPanel.setAfterWork(facePunch == 1).setPunchLayoutVisible(View.VISIBLE).startTimer();
            stateLayout.setFragment(this).setPunchViewModel(viewModel).setAttendanceMode(facePunch).setMode(rangeRestriction).setupPunchOperationPanel(operationPanel);
        } else {
            // 查看记录或时间异常时不允许打卡
            recordAdapter.setReadOnly();
            operationPanel.setPunchLayoutVisible(View.GONE);
            stateLayout.setVisibility(View.GONE);
        }
    }

    private void onPunchClick() {
        // A second tap within 500 ms is rejected with a toast instead of starting another punch.
        if (CommonUtils.isFastClick(500)) {
            PunchDialogHelper.getInstance().showToast(getContext(), getResources().getString(R.string.no_repeat_click));
            return;
        }
        if (stateLayout.isAttendanceMode()) {
            FaceCaptureManager.getInstance().startFaceCapture(getContext(), false);
        } else {
            handlePunch();
        }
    }

    private void observeViewModel() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        viewModel.getSwitchState().observe(this, loadingObserver);
        viewModel.getPunchRecords().observe(this, recordsObserver);
        recordAdapter.setListener(recordListener);
        if (!isPunchMode()) {
            return;
        }
        viewModel.getPunchResult().observe(this, punchObserver);
        viewModel.getPunchSubmitResult().observe(this, punchObserver);
        viewModel.getWifiPunchResult().observe(this, commonObserver);
        operationPanel.getPunchLayout().setOnClickListener(view -> onPunchClick());
        registerNetworkReceiver();
        if (!CommonUtils2.isActivityDestroyed(getActivity())) {
            NetworkWatcher.getInstance().register(getActivity().getLocalClassName(), wifiChangeListener).bind(getActivity());
        }
        FaceCaptureManager.getInstance().setCallbacks(photoHelper, this);
        FaceMatchManager.getInstance().setListener(this);
    }

    /**
     * 重新加载打卡数据；查看卡片记录时按卡片的日期和用户查询
     */
    private void reloadPunchRecords() {
        if (isPunchMode()) {
            stateLayout.setPunchRecordListLoaded(false);
        }
        viewModel.setSwitchState(true);
        viewModel.loadAttendanceQuery(viewMode == 1 ? wifiCard : null);
    }

    private void handlePunch() {
        if (stateLayout.canPunch()) {
            stateLayout.resetPunchState();
            String title = getResources().getString(viewModel.resolveDuty(punchRecords) == 1 ? R.string.on_duty : R.string.off_work);
            if (stateLayout.isNonAttendanceWifi()) {
                String tips = String.format(getResources().getString(R.string.non_effective_wifi_punch_tips), title);
                showAbnormalDialog(new AbNormalDialogParams(false, false), new SpannableString(tips));
            } else if (stateLayout.isNonMobilePunch()) {
                String tips = String.format(getResources().getString(R.string.non_effective_4G_punch_tips), title);
                showAbnormalDialog(new AbNormalDialogParams(false, false), new SpannableString(tips));
            } else {
                submitNewPunch(buildPunchParams(false, "", "", false));
            }
        }
    }

    @Override
    public void onConnectivityChanged() {
        super.onConnectivityChanged();
        // 如果网络状态发生变化，查询位置信息
        punchStateHelper.checkLocation();
    }

    /**
     * 位置权限或定位状态变化后刷新打卡状态
     */
    public void refreshPunchState() {
        if (isPunchMode() && stateLayout != null) {
            stateLayout.refreshLocation();
            operationPanel.refreshState();
        }
    }

    private void refreshRecordList() {
        if (recordRecyclerView.isComputingLayout()) {
            getHandler().post(() -> recordAdapter.notifyDataSetChanged());
        } else {
            recordAdapter.notifyDataSetChanged();
        }
    }

    private void showFaceSuccess() {
        PunchDialogHelper.getInstance().showDialog(getContext(), getResources().getString(R.string.collect_face_success), view -> {
            if (view.getId() == R.id.textTv) {
                PunchDialogHelper.getInstance().dismiss();
                FaceCaptureManager.getInstance().startFaceCapture(getContext(), false);
            }
        });
    }

    /**
     * 打卡记录变化后刷新界面
     */
    private void onRecordsChanged() {
        if (isPunchMode()) {
            // 下一次打卡为下班(2)时面板显示下班
            int duty = viewModel.resolveDuty(punchRecords);
            operationPanel.setAfterWork(duty == 2).updateSwitchText().setDuty(duty).refreshState();
            stateLayout.resetPunchState();
        }
        refreshRecordList();
        if (!punchRecords.isEmpty()) {
            recordRecyclerView.scrollToPosition(punchRecords.size() - 1);
        }
        viewModel.setSwitchState(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && data != null) { // 选择位置返回地址信息
            PoiInfo poiInfo = data.getParcelableExtra("poiInfo");
            if (ObjectUtils.isNotNull(poiInfo)) {
                String text = String.format(getResources().getString(R.string.not_enter_attendance_range), poiInfo.name);
                stateLayout.setPoiInfo(poiInfo).showMessage(text);
                if (!CommonUtils2.isActivityDestroyed(getActivity())) {
                    viewModel.submitWifiPunch(WifiUtils.getPoiId(poiInfo),
                            WifiUtils.getCurrentWifi(getActivity()).getWifiMacAddress());
                }
            }
        } else if (requestCode == 1) { // 重新判断位置信息
            punchStateHelper.checkLocation();
        } else if (requestCode == 1000 && ObjectUtils.isNotNull(data) && ObjectUtils.isNotNull(photoHelper)) { // 调用拍照返回
            JCameraResult result = data.getParcelableExtra("data");
            if (result != null && result.getOptMode() == 1 && abnormalDialog != null) {
                List<Uri> imageUris = result.getImageUris();
                if (ObjectUtils.isNotNull(imageUris) && !imageUris.isEmpty()) {
                    String path = photoHelper.resolveImagePath(getActivity(), imageUris.get(0).toString());
                    Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(path);
                    abnormalDialog.setPhoto(bitmap);
                }
            }
        } else if (requestCode == 1001 && ObjectUtils.isNotNull(data)) { // 调用人脸识别结束
            FaceCaptureManager.getInstance().onCameraResult(data, getContext(), viewModel);
        }
    }

    /**
     * 自动打卡事件处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAutoPunchingHandle(AutoPunchEvent event) {
        if (event.isPunchNeeded()) {
            reloadPunchRecords();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (ObjectUtils.isNotNull(bundle)) {
            viewMode = bundle.getInt(KEY_VIEW_MODE);
            wifiCard = bundle.getParcelable(KEY_WIFI_CARD);
            rangeRestriction = bundle.getInt(KEY_RANGE_RESTRICTION);
            facePunch = bundle.getInt(KEY_FACE_PUNCH);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wifi_punch, container, false);
        initView(view);
        observeViewModel();
        reloadPunchRecords();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        getHandler().removeCallbacksAndMessages(null);
        PunchDialogHelper.getInstance().dismiss();
        if (isPunchMode()) {
            operationPanel.stopTimers();
            stateLayout.unregisterLocationListener();
            unregisterNetworkReceiver();
            if (!CommonUtils2.isActivityDestroyed(getActivity())) {
                NetworkWatcher.getInstance().unregister(getActivity().getLocalClassName());
            }
            FaceCaptureManager.getInstance().release();
            FaceMatchManager.getInstance().release();
        }
        facePictureBase64 = null;
    }

    private final View.OnClickListener retryClickListener = view -> {
        if (view.getId() == R.id.textTv) {
            PunchDialogHelper.getInstance().dismiss();
            reloadPunchRecords();
        }
    };

    private final NetworkWatcher.NetworkChangeListener wifiChangeListener = state -> {
        if (WifiUtils.isWifiEnabled()) {
            refreshPunchState();
        }
    };

    private final PunchAdapter.OnPunchRecordListener recordListener = new PunchAdapter.OnPunchRecordListener() {
        @Override
        public void onRecordClick(int position) {
            PunchRecord record = punchRecords.get(position);
            AbNormalDialogParams params = new AbNormalDialogParams();
            params.setClockTime(TimeUtils.formatHourMinute(record.getClockinDate()));
            params.setRemark(record.getRemark());
            params.setPicture(record.getPicture());
            params.setWifiName(record.getWifiName());
            params.setLocation(record.getClockinAddress());
            params.setViewRemark(true);
            showAbnormalDialog(params, null);
        }

        @Override
        public void onUpdatePunchClick(int position) {
            if (isPunchMode() && stateLayout.canPunch()) {
                stateLayout.setUpdatePunchPosition(position);
                showPunchConfirm(punchRecords.get(position));
            }
        }

        @Override
        public void onPictureClick(int position) {
            viewModel.openImageViewer(getContext(), punchRecords.get(position).getPicture());
        }
    };

    private final Observer<Boolean> loadingObserver = showLoading ->
            loadingView.setProgressVisibility(showLoading == Boolean.TRUE ? View.VISIBLE : View.GONE);

    /**
     * 打卡记录列表请求结果回调
     */
    private final Observer<Resource2<PunchRecordResponse>> recordsObserver = result -> {
        if (ObjectUtils.isNotNull(result) && result.isSuccess() && result.data != null) {
            onPunchRecordsLoaded(result.data);
        } else if (ObjectUtils.isNotNull(result) && result.isError()) {
            viewModel.setSwitchState(false);
            PunchDialogHelper.getInstance().showDialog(getActivity(),
                    getResources().getString(R.string.request_failed_confirm_try_again), retryClickListener);
        }
    };

    private final Observer<PunchResponse> punchObserver = this::onPunchResponse;

    private final Observer<CommonResponse> commonObserver = commonResponse -> {
        int result = -1;
        if (commonResponse != null && commonResponse.isSuccess()) {
            result = commonResponse.getData().getResult();
        }
        stateLayout.updateStatusByType(result);
    };

    /**
     * 打卡记录列表返回结果；有打卡时间段时按时间段合并，否则直接展示记录
     */
    private void onPunchRecordsLoaded(PunchRecordResponse response) {
        if (response.getData() == null) {
            viewModel.setSwitchState(false);
            return;
        }
        punchRecords.clear();
        String punchTimeStr = response.getData().getPunchTimeStr();
        List<PunchRecord> list = response.getData().getPunchList();
        recordAdapter.setMode(response.getData().getPunchShowStatus());
        if (!StringUtils3.isBlank(punchTimeStr)) {
            punchRecords.addAll(PunchRules.buildRecordsFromString(punchTimeStr));
            PunchRules.mergeRecordsBySeq(punchTimeStr, punchRecords, list);
        } else if (!CollectionUtils.isEmpty(list)) {
            punchRecords.addAll(list);
        }
        if (isPunchMode()) {
            stateLayout.setPunchRecordListLoaded(true);
        }
        onRecordsChanged();
    }

    private void onPunchResponse(PunchResponse response) {
        if (response == null) {
            return;
        }
        TaskRunner.execute(() -> {
            operationPanel.setPunchClick(true);
            viewModel.setSwitchState(false);
            PunchBean data = response.getData();
            if (response.isSuccess() && data != null) {
                PunchRecord record = data.getPunch();
                if (record != null) {
                    LastPunchTimeCache.getInstance().recordPunchTime(record.getClockinDate());
                    int seq = record.getSeq() - 1;
                    // 已有的记录位置按序号合并，新的打卡追加到末尾
                    if (seq >= 0 && seq < punchRecords.size()) {
                        PunchRules.mergeRecord(punchRecords, record);
                    } else {
                        punchRecords.add(record);
                    }
                    PunchDialogHelper.getInstance().showPunchSuccess(getActivity(), record.getDuty(), record.getClockinDate());
                    onRecordsChanged();
                }
            } else if (data != null) {
                String tips = String.format(getResources().getString(R.string.punch_abnormal_text_hint), data.getUname());
                SpannableString ss = new SpannableString(tips);
                int index = tips.indexOf(data.getUname());
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), index, index + data.getUname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new StyleSpan(Typeface.BOLD), index, index + data.getUname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                showAbnormalDialog(new AbNormalDialogParams(false, true), ss);
            } else {
                PunchDialogHelper.getInstance().showToast(getActivity(), response.getMsg());
            }
        });
    }

    @Override
    public void onResult(boolean useFaceApi, boolean isRecord, String facePictureBase64) {
        getHandler().postDelayed(() -> {
            viewModel.setSwitchState(false);
            if (!useFaceApi) {
                this.facePictureBase64 = facePictureBase64;
                handlePunch();
            } else {
                showFaceSuccess();
            }
        }, 200);
    }

    @Override
    public void onFailed(boolean isRecord, boolean isPremitted) {
        viewModel.setSwitchState(false);
    }

    private void showAbnormalDialog(AbNormalDialogParams params, Object extraInfo) {
        if (params.isViewRemark()) { // 是否展示打卡地址和备注信息
            params.setWifiPunch(!StringUtils3.isEmpty(params.getWifiName()));
        } else {
            params.setWifiPunch(stateLayout.isWifiPunchAvailable());
            if (params.isLaterPunch()) {
                params.setClockTime(TimeUtils.formatHourMinute(System.currentTimeMillis()));
                if (stateLayout.getPoiInfo() != null) {
                    params.setLocation(stateLayout.getPoiInfo().address + stateLayout.getPoiInfo().name);
                } else {
                    params.setLocation(WifiUtils.describeLocation(stateLayout.getBDLocation()));
                }
                if (!CommonUtils2.isActivityDestroyed(getActivity())) {
                    params.setWifiName(WifiUtils.getSsid(WifiUtils.getCurrentWifi(getActivity())));
                }
            }
        }
        AbnormalPunchDialog.AbnormalPunchDialogBuilder builder = new AbnormalPunchDialog.AbnormalPunchDialogBuilder(getActivity());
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
                operationPanel.setPunchClick(false);
                PunchParams params = buildPunchParams(true, remark, objectId, pictureRequired);
                if (stateLayout.isUpdatePunchPositionSet() && punchRecords.get(stateLayout.getUpdatePunchPosition()).getId() != 0) {
                    params.setPunchRecord(punchRecords.get(stateLayout.getUpdatePunchPosition()));
                    updatePunchRecord(params);
                } else {
                    submitNewPunch(params);
                }
            }
        }).setExtra(extraInfo).setParams(params).setPhotoHelper(photoHelper).build();
        abnormalDialog.show();
    }

    private void submitNewPunch(PunchParams punchParams) {
        operationPanel.setPunchClick(false);
        viewModel.setSwitchState(true);
        viewModel.submitRecordPunch(punchParams, true);
    }

    private void showPunchConfirm(PunchRecord punchRecord) {
        PunchConfirmDialog.PunchConfirmDialogBuilder builder = new PunchConfirmDialog.PunchConfirmDialogBuilder(getActivity());
        PunchConfirmDialog dialog = builder.setListener(new PunchConfirmDialog.PunchConfirmListener() {
            @Override
            public void onConfirm() {
                PunchParams punchParams = buildPunchParams(false, "", "", false);
                // 已在服务器上的记录原地更新，否则提交新打卡
                if (punchRecord.getId() != 0) {
                    punchParams.setPunchRecord(punchRecord);
                    updatePunchRecord(punchParams);
                } else {
                    submitNewPunch(punchParams);
                }
            }

            @Override
            public void onCancel() {
                stateLayout.resetPunchState();
            }
        }).build();
        dialog.show();
    }

    /**
     * 自由打卡：上下班交替，序号为已有记录数加一；补卡时沿用所选记录的位置
     */
    private PunchParams buildPunchParams(boolean isAbnormal, String content, String objectId, boolean pictureRequired) {
        PunchParams params = new PunchParams();
        params.setAbnormalPunch(isAbnormal);
        params.setBdLocation(stateLayout.getBDLocation());
        params.setPoiInfo(stateLayout.getPoiInfo());
        params.setRemark(content);
        params.setUpdatePunchPosition(stateLayout.getUpdatePunchPosition());
        params.setShouldPunchPosition(punchRecords.size());
        params.setObjectId(objectId);
        params.setShowIcon(pictureRequired);
        params.setFacePictureBase64(facePictureBase64);
        params.setWiFiPunch(stateLayout.isWifiPunchAvailable());
        if (stateLayout.isUpdatePunchPositionSet()) {
            PunchRecord record = punchRecords.get(stateLayout.getUpdatePunchPosition());
            params.setDuty(record.getDuty());
            params.setSeq(stateLayout.getUpdatePunchPosition() + 1);
        } else {
            params.setDuty(viewModel.resolveDuty(punchRecords));
            params.setSeq(punchRecords.size() + 1);
        }
        return params;
    }

    private void updatePunchRecord(PunchParams params) {
        if (params.getPunchRecord() == null) {
            return;
        }
        viewModel.setSwitchState(true);
        viewModel.submitPunch(params, true);
    }
}
