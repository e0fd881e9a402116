/*
 * Runs a face match through the FaceCollector detection screen as its own lifecycle. startCheck
 * marks it RESUMED and starts a collection that uses FaceMatchImageUploader with the remote image,
 * asking for upload mode when no remote image is given. The collector's result is mapped either to
 * onResult or to a delayed error followed by onFailed on the FacePunchCallback. Each final outcome
 * marks the lifecycle DESTROYED, which on the first such transition runs reset through the
 * constructor's observer.
 */
package com.elnoren.mobile.office.utils;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.elnoren.facedetection.FaceCollector;
import com.elnoren.facedetection.bean.CollectConfig;
import com.elnoren.facedetection.bean.FaceInfo;
import com.elnoren.facedetection.rw.activity.FaceDetectorActivity3;
import com.elnoren.mobile.R;
import com.elnoren.mobile.office.FaceMatchImageUploader;

import app.attendance.FacePunchCallback;
import app.punch.quick.PunchDialogHelper;
import app.punch.quick.ObjectUtils;
import app.common.util.StringUtils;

public class FaceMatchClientRWChecker implements LifecycleOwner {

    public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * With a limit of 0 no retry happens. The first failure raises retryCount from 0 to 1, and 1
     * <= 0 is false, so the error is shown at once.
     */
    public static final int RETRY_LIMIT = 0;
    public static final int DELAY = 200;
    public int retryCount;
    public FacePunchCallback listener;
    public boolean uploadEnabled;

    public FaceMatchClientRWChecker() {
        lifecycleRegistry.markState(Lifecycle.State.CREATED);
        //lifecycle监听
        lifecycleRegistry.addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                // The observer removes itself before reset, so only the first DESTROYED transition
                // resets the state.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                    reset();
                }
            }
        });
    }

    public void reset(){
        // Closes any open punch dialog, clears the retry counter and the flag, and drops pending
        // error posts.
        PunchDialogHelper.getInstance().dismiss();
        retryCount = 0;
        uploadEnabled = false;
        handler.removeCallbacksAndMessages(null);
    }

    private void showErrorAndFinish(Context context,String msg){
        // After DELAY milliseconds this shows the message, reports onFailed with false and the
        // current uploadEnabled, and then destroys the owner.
        handler.postDelayed(() -> {
            PunchDialogHelper.getInstance().showMessage(context,msg);
            if(ObjectUtils.isNotNull(listener)){
                listener.onFailed(false,uploadEnabled);
            }
            lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        },DELAY);
    }


    public void startCheck(Context context, boolean uploadEnabled, String remoteImage){
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
        this.uploadEnabled = uploadEnabled;
        FaceInfo faceInfo = new FaceInfo();
        // An empty remoteImage sets open-upload to 1. launchCollector turns that into
        // supportOpenUpload, and the same FaceInfo goes to the uploader.
        faceInfo.setOpenUpload(StringUtils.isEmpty(remoteImage) ? 1 : 0);
        launchCollector(context,remoteImage,faceInfo);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public void release(){
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
    }

    private void launchCollector(final Context context,String remoteImage, FaceInfo faceInfo){
        CollectConfig config = new CollectConfig();
        config.setCollectType(1);
        config.setCollectTimeoutType(1);
        config.setSupportOpenUpload(ObjectUtils.isNotNull(faceInfo) && faceInfo.getOpenUpload() == 1);
        config.setCollectStep(2);
        // The branches are checked in order. Open-upload 1 in the returned face info reports
        // onResult(true, .., "") with no image data. Otherwise upload status 1 reports false with
        // the raw data, and status 0 counts toward the retry limit. Anything else, including a
        // missing upload result, fails at once.
        FaceCollector.getInstance()
                    .collect(
                            context,
                            this,
                            FaceDetectorActivity3.class,
                            config,
                            result -> {
                                //人脸信息开启了上传时，直接回调成功
                                if(ObjectUtils.isNotNull(result.getUploadResult()) && ObjectUtils.isNotNull(result.getUploadResult().getFaceInfo()) &&  result.getUploadResult().getFaceInfo().getOpenUpload() == 1){
                                    if(ObjectUtils.isNotNull(listener)){
                                        listener.onResult(true,uploadEnabled,"");
                                    }
                                    lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
                                }else if(ObjectUtils.isNotNull(result.getUploadResult()) && result.getUploadResult().getStatus() == 1){
                                    if(ObjectUtils.isNotNull(listener)){
                                        listener.onResult(false,uploadEnabled,result.getUploadResult().getRawData());
                                    }
                                    lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
                                }else if(ObjectUtils.isNotNull(result.getUploadResult()) && result.getUploadResult().getStatus() == 0){
                                    retryCount++;
                                    if(retryCount <=RETRY_LIMIT){
                                        startCheck(context,uploadEnabled,remoteImage);
                                    }else{
                                        // An empty raw data string falls back to
                                        // face_match_failed; otherwise the raw data itself is
                                        // shown as the message.
                                        showErrorAndFinish(context,ObjectUtils.isNotNull(result.getUploadResult())
                                                && StringUtils.isEmpty(result.getUploadResult().getRawData())
                                                ?
                                                context.getResources().getString(R.string.face_match_failed)
                                                :
                                                result.getUploadResult().getRawData());
                                    }
                                }else{
                                    //其余情况直接失败，不进行重试
                                    String msg = context.getResources().getString(R.string.face_match_failed);
                                    // A present upload result supplies its raw data as the message
                                    // even when that data is empty; only a missing upload result
                                    // uses face_match_failed.
                                    showErrorAndFinish(context,ObjectUtils.isNotNull(result.getUploadResult()) ? result.getUploadResult().getRawData() : msg);
                                }
                            },
                            new FaceMatchImageUploader(1,
                                    remoteImage,
                                    faceInfo)
                    );
    }

    public void setListener(FacePunchCallback listener) {
        this.listener = listener;
    }


}
