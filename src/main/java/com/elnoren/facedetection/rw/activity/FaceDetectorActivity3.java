/*
 * Runs a face collection screen: it reads a collect configuration from the launching intent,
 * builds either a photo or a video detector, and binds it to the camera view and a face overlay.
 * The camera starts and stops with onResume and onPause, and only after both storage and camera
 * permissions are granted. The detector reports tips, steps, preview frames and the captured image
 * path to observers here. The overlay's timing callback drives retries and timeout handling. A
 * captured file goes either to a separate upload screen or through the collector's upload
 * strategy. Failure, timeout and in-place upload paths store a CollectResult on the FaceCollector
 * singleton before finishing.
 */
package com.elnoren.facedetection.rw.activity;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.facedetection.CollectResult;
import com.elnoren.facedetection.FaceCollector;
import com.elnoren.facedetection.R;
import com.elnoren.facedetection.UploadResult;
import com.elnoren.facedetection.bean.CollectConfig;
import com.elnoren.facedetection.bean.CollectFile;
import com.elnoren.facedetection.rw.FaceDetectAction;
import com.elnoren.facedetection.rw.view.FaceDetectStepLayout;
import com.elnoren.facedetection.rw.view.FaceOverlayView;
import com.elnoren.facedetection.widget.AspectRatio;
import com.elnoren.facedetection.widget.CameraView;
import com.elnoren.library.widget.CToolbar;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.lib.face.FileUploadStrategy;
import app.lib.face.camera.Size;
import app.lib.face.detect.CaptureConfig;
import app.lib.face.detect.DetectResult;
import app.lib.face.detect.detector.Detector;
import app.lib.face.detect.detector.photo.PhotoDetector;
import app.lib.face.detect.detector.video.VideoDetector;
import face.image.PermissionUtils;
import app.base.lifecycle.BaseActivity;
import app.base.lifecycle.ConfirmDialog;
import app.core.base.lifecycle.statusbar.StatusBarHelper;
import app.util2.ToastUtils2;

@NBSInstrumented
public class FaceDetectorActivity3 extends BaseActivity {

    public NBSTraceUnit _nbs_trace;
    public static final String TAG = FaceDetectorActivity3.class.getSimpleName();

    /**
     * Collect types; initCollector clamps any type above 1 to video, so checks written as "greater
     * than COLLECT_TYPE_PHOTO" mean video mode.
     */
    public static final int COLLECT_TYPE_PHOTO = 0;
    public static final int COLLECT_TYPE_VIDEO = 1;
    /**
     * Request codes that tell apart the callbacks in onRequestPermissionsResult and
     * onActivityResult.
     */
    public static final int REQUEST_CAMERA_PERMISSION = 0xCA01;
    public static final int REQUEST_APP_SETTINGS = 0xCA02;
    public static final int REQUEST_UPLOAD = 0xCA03;
    /**
     * Caps video retries: each video timeout increments currentStep and restarts only while it
     * stays below this limit. With 2, the first timeout gives currentStep 1 and a restart; the
     * second gives 2 and falls through to timeout handling.
     */
    public static final int DEFAULT_RETRY_LIMIT = 2;

    /**
     * Both permissions must be granted before the camera starts; the same array is used for
     * requesting and for checking.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    /**
     * Created with the activity, so it posts to the thread the activity runs on; it holds only the
     * deferred resume, and both resumeCollecting and stopCollecting clear it.
     */
    public Handler handler = new Handler();

    private CaptureConfig captureConfig;
    private CollectConfig collectConfig;

    private Detector detector;

    public CToolbar toolbar;
    private TextView promptText;
    public CameraView cameraView;
    private FaceOverlayView faceOverlay;
    private AppCompatTextView tipsText;
    private AppCompatTextView actionTipText;
    private FaceDetectStepLayout stepLayout;
    public View loadingView;

    /**
     * Counts video timeouts in the current attempt, not detection steps; reset to 0 on resume and
     * on retry, and passed to detector.restart.
     */
    private int currentStep;
    /**
     * Stops onResume from asking again every time the permission dialog pauses and resumes the
     * activity; cleared once permissions are granted.
     */
    public boolean permissionRequested;
    /**
     * Set when the in-place upload starts, after which back presses are ignored.
     */
    public boolean uploading;

    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            // Routed through onBackPressed so the toolbar action obeys the same uploading guard as
            // the back key.
            onBackPressed();
        }
    };

    public CameraView.CameraListener cameraListener = new CameraView.CameraListener() {

        @Override
        public void onCameraOpened(CameraView cameraView) {
            // 相机打开成功
            if (faceOverlay != null) {
                // Any running action timer is stopped when the camera opens; the step observer
                // starts it again for the current action.
                faceOverlay.stopTiming();
            }
        }

        @Override
        public void onError(Exception exception) {
            // 相机打开失败
            ConfirmDialog dialog = new ConfirmDialog(FaceDetectorActivity3.this);
            dialog.withMessage(R.string.face_open_camera_error)
                    .withPositiveButton(R.string.face_closed, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 相机打开失败，结束采集
                            finishWithStatus(-1);
                        }
                    })
                    .setCancelable(false);
            dialog.show();
        }
    };

    public Observer<String> tipsObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String tips) {
            // 实时更新提示信息
            tipsText.setText(tips);
        }
    };

    public Observer<Integer> stepObserver = new Observer<Integer>() {
        @Override
        public void onChanged(@Nullable Integer step) {
            // A step at or past the step count means every action is done, so timing stops and no
            // action tip is set. Example: with 3 steps, steps 0, 1 and 2 each restart the timer,
            // and step 3 stops it.
            if (step >= captureConfig.getStepCount()) {
                // 到达最后一步
                faceOverlay.stopTiming();
            } else {
                // 当前动作变化
                FaceDetectAction action = detector.getCurrentAction();
                if (action != null) {
                    actionTipText.setText(action.getDesc());
                }
                faceOverlay.startTiming();
            }
            // 实时更新步骤提示
            stepLayout.setStep(step);
        }
    };

    public Observer<String> captureObserver = new Observer<String>() {

        @Override
        public void onChanged(@Nullable String imagePath) {
            // 采集结束
            stopCollecting();
            // The camera is already stopped at this point, so later timeouts cannot fire while the
            // file is handled.
            int type = collectConfig.getCollectType();
            final CollectFile file = new CollectFile();
            file.setPath(imagePath);
            // State 1 means the capture arrived without a timeout; timeout type 2 sets timedOut
            // before forcing a picture, so that capture gets state 0.
            file.setCollectState(!detector.isTimedOut() ? 1 : 0);
            // && binds tighter than ||: a video capture goes to the upload screen when open upload
            // is supported and the capture did not time out, or when open upload is forced.
            // Example: a timed-out capture (state 0) goes there only if forceOpenUpload is set.
            // Photo captures always upload here.
            if (type == COLLECT_TYPE_VIDEO
                    && (collectConfig.isSupportOpenUpload() && file.getCollectState() == 1
                    || collectConfig.isForceOpenUpload())) {
                // 视频采集，跳转上传页面
                Intent intent = new Intent(
                        FaceDetectorActivity3.this, FaceUploadActivity.class);
                intent.putExtra("collect_type", collectConfig.getCollectType());
                intent.putExtra("collect_file", file);
                intent.putExtra("upload_tips", collectConfig.getUploadTips());
                // The upload screen's result arrives in onActivityResult under REQUEST_UPLOAD.
                startActivityForResult(intent, REQUEST_UPLOAD);
                return;
            }
            // 通用上传
            showLoading();
            uploadCollectFile(file);
        }
    };

    public Observer<DetectResult> frameObserver = new Observer<DetectResult>() {
        @Override
        public void onChanged(@Nullable DetectResult result) {
            // 视频检测，实时传递检测结果用于绘制
            if (result != null) {
                // Null results are skipped, so the overlay keeps the last drawn result.
                faceOverlay.setDetectResult(result);
            }
        }
    };

    public FaceOverlayView.TimingCallback overlayTimingCallback = new FaceOverlayView.TimingCallback() {

        @Override
        public void onTimeout() {
            // 动作超时
            if (collectConfig.getCollectType() > COLLECT_TYPE_PHOTO) {
                // 视频检测
                currentStep++;
                // The prompt is shown on every video timeout and hidden again only by
                // resumeCollecting.
                promptText.setVisibility(View.VISIBLE);
                if (currentStep < DEFAULT_RETRY_LIMIT) {
                    // 尝试重试
                    detector.restart(currentStep);
                    faceOverlay.startTiming();
                    return;
                }
            }
            // Marked before either branch, so a picture captured afterwards gets collect state 0.
            detector.setTimedOut(true);
            // Photo mode waits for the liveness result before showing the timeout dialog; video
            // mode follows the configured timeout type.
            if (detector instanceof PhotoDetector) {
                // 绑定检测结果
                observeLivenessResult();
            } else {
                // 根据配置处理采集超时
                handleCollectTimeout();
            }
        }
    };


    /**
     * Must run before initViews, which reads captureConfig, collectConfig and detector. A missing
     * extra falls back to a default CollectConfig. Photo mode forces a single step whatever
     * collectStep says.
     */
    private void initCollector() {
        collectConfig = getIntent().getParcelableExtra("collect_config");
        collectConfig = collectConfig == null ? new CollectConfig() : collectConfig;
        // Any type above video is treated as video, so later code only has to tell photo from
        // video.
        if (collectConfig.getCollectType() > COLLECT_TYPE_VIDEO) {
            collectConfig.setCollectType(COLLECT_TYPE_VIDEO);
        }

        // 初始化配置信息
        captureConfig = new CaptureConfig()
                .debug(false)
                .stepCount(collectConfig.getCollectStep())
                .frameWidth(640)
                .frameHeight(360)
                .marginLeft(20)
                .marginTop(20)
                .marginRight(20)
                .marginBottom(20);
        if (collectConfig.getCollectType() == COLLECT_TYPE_PHOTO) {
            // 拍照采集只需一步
            captureConfig.stepCount(1);
            // 准备拍照采集
            detector = new PhotoDetector(this, captureConfig);
        } else {
            // 准备视频录制
            detector = new VideoDetector(this, captureConfig);
        }
    }

    /**
     * Preview frames are enabled only in video mode, where the detector analyses frames; photo
     * mode gets the longer timeout (20000 against 10000). The overlay must be found before
     * attachCamera, which takes its limit rect.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        promptText = findViewById(R.id.tv_prompt2);
        cameraView = findViewById(R.id.camera_view);
        cameraView.setFacing(1);
        cameraView.setAspectRatio(AspectRatio.of(16, 9));
        cameraView.setPreviewSize(new Size(1280, 720));
        cameraView.setPictureSize(new Size(1280, 720));
        cameraView.setEnablePreviewFrame(collectConfig.getCollectType() > COLLECT_TYPE_PHOTO);
        faceOverlay = findViewById(R.id.face_view);
        faceOverlay.setDebug(captureConfig.isDebug());
        faceOverlay.setTimeOutTime(collectConfig.getCollectType() > COLLECT_TYPE_PHOTO ?
                10000 : 20000);
        tipsText = findViewById(R.id.tv_tips);
        actionTipText = findViewById(R.id.tv_action_tip);
        stepLayout = findViewById(R.id.view_step_layout);
        // The step layout counts up to the same step count the step observer compares against.
        stepLayout.setMaxStep(captureConfig.getStepCount());
        loadingView = findViewById(R.id.view_loading);
        detector.attachCamera(cameraView, faceOverlay.getLimitRect());
    }

    /**
     * Observers are registered with this activity as lifecycle owner; the listeners are the fields
     * declared above.
     */
    private void initListener() {
        toolbar.setOnActionClickListener(toolbarActionListener);
        cameraView.addCameraListener(cameraListener);
        faceOverlay.setOnTimingCallback(overlayTimingCallback);
        detector.getTipsData().observe(this, tipsObserver);
        detector.getStepData().observe(this, stepObserver);
        detector.getCaptureData().observe(this, captureObserver);
        detector.getFrameData().observe(this, frameObserver);
    }

    /**
     * Starts the camera only when every required permission is granted. Otherwise it asks for
     * permission once per denial cycle, guarded by permissionRequested.
     */
    private void resumeCollecting() {
        // Drops any deferred resume posted by resumeCollectingWhenReady so the camera is not
        // started twice.
        handler.removeCallbacksAndMessages(null);
        if (PermissionUtils.isAllGranted(this, REQUIRED_PERMISSIONS)) {
            // Detector state, retry counter and timed-out flag are all cleared before the camera
            // restarts, so each attempt starts fresh.
            detector.reset();
            permissionRequested = false;
            promptText.setVisibility(View.GONE);

            // 恢复检测
            currentStep = 0;
            detector.setTimedOut(false);
            cameraView.start();
        } else if (!permissionRequested) {
            // 未授权权限，尝试请求权限
            permissionRequested = true;
            requestCameraPermissions();
        }
    }

    /**
     * Permission results can arrive before the activity is resumed. When it is only STARTED, the
     * resume is posted and checked again. In any other state nothing happens, and onResume starts
     * collecting itself.
     */
    private void resumeCollectingWhenReady() {
        if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            resumeCollecting();
        } else if (getLifecycle().getCurrentState() == Lifecycle.State.STARTED) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                        resumeCollecting();
                    }
                }
            });
        }
    }

    /**
     * Stops the camera and cancels any deferred resume; it is called on pause, on capture and
     * before timeout dialogs.
     */
    private void stopCollecting() {
        handler.removeCallbacksAndMessages(null);
        if (cameraView != null) {
            cameraView.stop();
        }
    }

    /**
     * Photo timeout path: when the detector publishes any liveness value, the camera stops and the
     * timeout dialog is shown.
     */
    private void observeLivenessResult() {
        PhotoDetector photoDetector = (PhotoDetector) detector;
        photoDetector.getLivenessData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean liveness) {
                stopCollecting();
                showTimeoutDialog();
            }
        });
    }

    /**
     * Type 1 asks the user to retry. Type 2 forces a picture that flows through captureObserver
     * with collect state 0. Any other value finishes with status 0.
     */
    private void handleCollectTimeout() {
        int timeoutType = collectConfig.getCollectTimeoutType();
        if (timeoutType == 1) {
            stopCollecting();
            // 采集超时，提示重试
            showTimeoutDialog();
        } else if (timeoutType == 2) {
            if (detector instanceof VideoDetector) {
                // 采集超时模拟一次拍照，交由回调流程处理
                ((VideoDetector) detector).takePicture();
            }
        } else {
            stopCollecting();
            // 回传采集超时结果并结束采集
            finishWithStatus(0);
        }
    }

    /**
     * Sets uploading first, so back presses are blocked from here on.
     */
    private void uploadCollectFile(final CollectFile file) {
        uploading = true;
        // 启动通用上传
        FileUploadStrategy uploader = FaceCollector.getInstance().getUploadStrategy();
        // With no upload strategy registered, collection ends with status -2.
        if (uploader != null) {
            uploader.upload(file).observe(this, new Observer<UploadResult>() {

                @Override
                public void onChanged(@Nullable UploadResult result) {
                    hideLoading();

                    // Only an upload status of 1 counts as success; a null result counts as
                    // failure.
                    boolean collectFinish = result != null
                            && result.getStatus() == 1;

                    CollectResult collectResult = new CollectResult();
                    // The result field is always 1 on this path; live detection status comes from
                    // the collect state, 1 for a normal capture and 0 after a timeout.
                    collectResult.setResult(1);
                    collectResult.setCollectType(collectConfig.getCollectType());
                    collectResult.setLiveDetectionStatus(file.getCollectState() == 1 ? 1 : 0);
                    collectResult.setImagePath(file.getPath());
                    collectResult.setUploadResult(result);
                    FaceCollector.getInstance().setCollectResult(collectResult);
                    // The success or failure toast is shown only in photo mode.
                    if (collectConfig.getCollectType() == COLLECT_TYPE_PHOTO) {
                        ToastUtils2.show(FaceDetectorActivity3.this,
                                getString(collectFinish ? R.string.face_collect_success : R.string.face_collect_fail));
                    }
                    finish();
                }
            });
        } else {
            // 未设置上传策略，结束采集
            finishWithStatus(-2);
        }
    }

    /**
     * The status is stored as the live detection status with no image or upload result: -1 for
     * camera error or skipped permission, -2 for a missing upload strategy, 0 for a timeout.
     */
    private void finishWithStatus(int status) {
        CollectResult collectResult = new CollectResult();
        collectResult.setCollectType(collectConfig.getCollectType());
        collectResult.setLiveDetectionStatus(status);
        FaceCollector.getInstance().setCollectResult(collectResult);
        finish();
    }

    /**
     * openSettings is true when the user has blocked further requests, so the positive button
     * opens system settings instead of asking again.
     */
    private void showPermissionDialog(final boolean openSettings) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.withTitle(R.string.face_camera_permission_prompt);
        dialog.withMessage(R.string.face_camera_permission_content);
        dialog.withPositiveButton(R.string.face_camera_permission_to_set, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (openSettings) {
                    openAppSettings();
                } else {
                    PermissionUtils.requestPermissions(FaceDetectorActivity3.this, REQUEST_CAMERA_PERMISSION, REQUIRED_PERMISSIONS);
                }
            }
        });
        dialog.withNegativeButton(R.string.face_camera_permission_jump_over, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWithStatus(-1);
                    }
                })
                .setCancelable(false);
        dialog.show();
    }

    private void showTimeoutDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.withMessage(R.string.face_collect_timeout)
                .withPositiveButton(R.string.face_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 重试
                        currentStep = 0;
                        tipsText.setText(R.string.face_no_face_detected);
                        resumeCollecting();
                        // Set after resumeCollecting, which has already called detector.reset()
                        // for this attempt.
                        detector.setRetrying(true);
                    }
                })
                .withNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 采集超时，结束采集
                        finishWithStatus(0);
                    }
                })
                .setCancelable(false);
        dialog.show();
    }

    private void openAppSettings() {
        // Opens this app's system details page; the return is handled under REQUEST_APP_SETTINGS.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_APP_SETTINGS);
    }

    private void requestCameraPermissions() {
        boolean shouldProvideRationale = PermissionUtils.shouldShowRationale(
                this, REQUIRED_PERMISSIONS);
        // When a rationale is due, the explanation dialog comes first and its positive button
        // makes the request.
        if (shouldProvideRationale) {
            // 需要向用户说明申请权限的原因
            showPermissionDialog(false);
        } else {
            // 请求权限
            PermissionUtils.requestPermissions(
                    this, REQUEST_CAMERA_PERMISSION, REQUIRED_PERMISSIONS);
        }
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(FaceDetectorActivity3.class.getName());
        super.onCreate(savedInstanceState);
        StatusBarHelper.with(this).setStatusBarLight(false);
        setContentView(R.layout.face_activity_face_detector3);
        // Order matters: the detector and configs must exist before views are set up, and views
        // before listeners attach to them.
        initCollector();
        initViews();
        initListener();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(FaceDetectorActivity3.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(FaceDetectorActivity3.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(FaceDetectorActivity3.class.getName());
        super.onResume();
        // Each resume starts a fresh attempt, including after returning from settings or the
        // upload screen.
        resumeCollecting();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onPause() {
        // Stopping here also cancels a posted deferred resume, so the camera is not restarted
        // while paused.
        stopCollecting();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Released only on destroy; pause and resume reuse the same detector.
        if (detector != null) {
            detector.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(FaceDetectorActivity3.class.getName());
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while an in-place upload runs, so the upload observer's finish is the
        // only exit.
        if (!uploading){
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If settings were left without granting, the request flow starts again; if granted,
        // onResume starts the camera.
        if (requestCode == REQUEST_APP_SETTINGS) {
            // 处理应用设置权限返回结果
            if (!PermissionUtils.isAllGranted(this, REQUIRED_PERMISSIONS)) {
                requestCameraPermissions();
            }
        } else if (requestCode == REQUEST_UPLOAD) {
            // Only RESULT_OK ends collection; any other result leaves this screen open, and
            // onResume restarts collecting.
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // Granted: resume when the lifecycle allows it. Denied: ask again if a rationale is
            // due; otherwise offer the settings dialog.
            if (PermissionUtils.isGrantResultsMatch(REQUIRED_PERMISSIONS, permissions, grantResults)) {
                resumeCollectingWhenReady();
            } else {
                if (PermissionUtils.shouldShowRationale(this, REQUIRED_PERMISSIONS)) {
                    // 用户拒绝权限但没有勾选禁止权限
                    requestCameraPermissions();
                } else {
                    // 用户手动禁止申请权限，请求跳转权限设置页面
                    showPermissionDialog(true);
                }
            }
        }
    }


}
