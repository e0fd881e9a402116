/*
 * Runs one face-based punch attempt as its own lifecycle. checkFaceData marks it RESUMED, loads
 * the current account's face record from FaceRepository, and then either asks the user to collect
 * a face or triggers a photo through the PhotoCaptureHelper. handleCameraResult takes the captured
 * image and checks whether a remote face image was found. If none was found, the image goes to
 * PunchRepository for sign verification, then a cloud upload and face registration; otherwise it
 * is compared against the remote image. The verification and comparison outcomes end in one of the
 * three complete methods, which report to the FacePunchCallback, delete the image and mark the
 * lifecycle DESTROYED. That drops the LiveData observers bound to this owner and, on the first
 * such transition, runs reset.
 */
package com.elnoren.mobile.office.utils;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.exam.bean.FaceData;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.FaceDataUploadResult;
import com.elnoren.mobile.office.viewmodel.PunchViewModel;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;

import app.book.util.SignUtils;
import app.base2.util.StringUtils2;
import cloud.belrafen.upload.CloudUploadHelper;
import app.attendance.FacePunchCallback;
import attendance.statistics.DeptIdProvider;
import app.office.attendance.PunchRepository;
import app.punch.quick.PunchDialogHelper;
import app.punch.quick.WifiUtils;
import app.punch.quick.ObjectUtils;
import app.punch.quick.PhotoCaptureHelper;
import app.punch.quick.TimeUtils;
import app.punch.quick.FaceMatchManager;
import app.image3.Base64Utils;
import live.face.FaceRepository;
import app.common.util.StringUtils;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class FaceCaptureRecognitionLifeOwner implements LifecycleOwner {

    public static final String TAG = "FaceCaptureRecognitionLifeOwner";
    //结果提示显示前等待的时间
    public static final int DELAY = 200;
    /**
     * The owner starts at CREATED, where LiveData observers registered against it stay inactive.
     * Each flow entry point moves it to RESUMED so that repository results are delivered to the
     * lambdas below.
     */
    public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    /**
     * Main-looper handler that carries the delayed error messages; reset removes all of its
     * pending posts.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public PhotoCaptureHelper listener;
    /**
     * URL of the registered face image, taken from the face record. Null or empty selects the
     * verify-and-upload path in handleCameraResult and also leaves the remoteImage segment out of
     * buildQueryParams.
     */
    public String remoteImage;
    public FacePunchCallback resultCallback;
    /**
     * Passed unchanged as the second argument to onResult and onFailed in every complete method
     * and to FaceMatchManager; reset sets it back to false.
     */
    public boolean uploadEnabled;

    public FaceCaptureRecognitionLifeOwner() {
        lifecycleRegistry.markState(Lifecycle.State.CREATED);
        //lifecycle监听
        lifecycleRegistry.addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                // The observer unregisters itself before calling reset, so reset runs on the first
                // transition to DESTROYED and not on later ones.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                    reset();
                }
            }
        });
    }

    /**
     * 设置结果回调
     */
    public void setResultCallback(FacePunchCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    /**
     * 拍摄之前从后台获取当前用户的人脸数据
     */
    public void checkFaceData(Context context) {
        // The owner must be RESUMED before observe so that the face data reaches the lambda. It
        // stays RESUMED until a complete method or release destroys it.
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
        FaceRepository.getInstance().getFaceData(AccountManager.getInstance().getCurrentAccount().getPuid())
                .observe(this, faceData -> {
                    // Loading emissions are ignored. A null emission, or a success whose DataModel
                    // is null, falls through every branch and leaves the flow waiting with no
                    // callback.
                    if(ObjectUtils.isNotNull(faceData) && faceData.isLoading()){
                        //TODO:do nothing
                    }else if(ObjectUtils.isNotNull(faceData) && faceData.isSuccess()){
                        DataModel<FaceData> dataModel = faceData.data;
                        // Result 1 means the record was read. An empty objectId means no face is
                        // registered yet, so the hint dialog comes before the camera; otherwise
                        // the photo is taken directly. remoteImage is kept for handleCameraResult.
                        if(ObjectUtils.isNotNull(dataModel) && dataModel.getResult() == 1){
                            String objectId = dataModel.getData().getObjectId();
                            remoteImage = dataModel.getData().getHttp();
                            /*
                            * 没有人脸数据时先提示采集人脸，否则直接拍照
                            * */
                            if(StringUtils2.isEmpty(objectId)){
                                showFaceHint(context);
                            }else{
                                if(ObjectUtils.isNotNull(listener)){
                                    listener.takePhotoAlt();
                                }
                            }
                        }else if(ObjectUtils.isNotNull(dataModel)){
                            // Any other result shows the server message, or a default text when it
                            // is empty, and ends the flow through showErrorAndRetry with no file
                            // to delete.
                            String msg = dataModel.getErrorMsg();
                            showErrorAndRetry(context,
                                    StringUtils.isEmpty(msg) ? context.getResources().getString(R.string.not_face_data_and_retry) : msg,null);
                        }
                    }else if(ObjectUtils.isNotNull(faceData) && faceData.isError()){
                        // Request errors place the repository's message into the
                        // request_server_error string.
                        showErrorAndRetry(context,
                                context.getResources().getString(R.string.request_server_error,faceData.message),null);
                    }
                });
    }

    /**
     * 设置拍照辅助对象
     */
    public FaceCaptureRecognitionLifeOwner setListener(PhotoCaptureHelper listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 处理拍摄页面返回的结果
     */
    public void handleCameraResult(Intent intent, Context context, PunchViewModel punchViewModel) {
        // Only option mode 1 with at least one image URI yields a file. The first URI is
        // compressed through listener, which is not null-checked here and so must already be set.
        JCameraResult result = intent.getParcelableExtra("data");
        File target = null;
        if(ObjectUtils.isNotNull(result) && result.getOptMode() == 1){
            List<Uri> modeOneImages = result.getImageUris();
            // Returning here leaves the switch state and lifecycle unchanged and reports nothing
            // to the callback.
            if(ObjectUtils.isNull(modeOneImages) || modeOneImages.isEmpty()) return;
            target = listener.compressImage(context,modeOneImages.get(0).toString());
        }
        // The switch state is cleared first and set back to true only when a compressed file
        // exists. Without a file the method ends with no callback.
        punchViewModel.setSwitchState(false);
        if(ObjectUtils.isNotNull(target) && target.exists()){
            punchViewModel.setSwitchState(true);
            // Re-marking RESUMED keeps the owner active for the repository observers started
            // below.
            lifecycleRegistry.markState(Lifecycle.State.RESUMED);
            //没有远程人脸图片时先校验再上传，否则与远程人脸比对
            if(StringUtils.isEmpty(remoteImage)){
                verifyAndUpload(context,target);
            }else{
                matchFace(context,target);
            }
        }
    }

    /**
     * 没有远程人脸图片时，先校验拍摄的图片，通过后上传人脸数据
     */
    private void verifyAndUpload(Context context, File file) {
        try {
            // The photo is sent both inside the signed parameters and as a separate argument. A
            // file read failure, or a non-numeric account id in buildQueryParams, lands in the
            // catch below.
            String base64 = Base64Utils.encode(FileUtils.readFileToByteArray(file));
            PunchRepository.getInstance()
                    .getPunchRecordsBySign(buildQueryParams(base64),base64)
                    .observe(this,commonResponse -> {
                        if((ObjectUtils.isNotNull(commonResponse) && commonResponse.isLoading())){
                            //TODO:do nothing
                        }else if(ObjectUtils.isNotNull(commonResponse)
                                && ObjectUtils.isNotNull(commonResponse.data)
                                && ObjectUtils.isNotNull(commonResponse.data.getData())){
                            // Only errorCode 0 together with verifyResult 1 moves on to the
                            // upload. Every other response ends through showErrorAndRetry with the
                            // server message, or with collect_face_failed_and_retry when that
                            // message is empty.
                            int errorCode = commonResponse.data.getData().getErrorCode();
                            if(errorCode == 0){
                                int result = commonResponse.data.getData().getVerifyResult();
                                if(result == 1){
                                    // uploadStatus 1 means the image was both stored and
                                    // registered. completeSuccess then reports true as the first
                                    // callback argument, together with the photo's base64.
                                    uploadFaceImage(context,file).observe(this,faceDataUploadResult -> {
                                        if(ObjectUtils.isNotNull(faceDataUploadResult)){
                                            if(faceDataUploadResult.getUploadStatus() == 1){
                                                completeSuccess(file,base64);
                                            }else{
                                                showErrorAndRetry(context,
                                                        StringUtils.isEmpty(faceDataUploadResult.getMsg()) ? context.getResources().getString(R.string.collect_face_failed_and_retry) : faceDataUploadResult.getMsg(),
                                                        file);
                                            }
                                        }else{
                                            showErrorAndRetry(context,
                                                    context.getResources().getString(R.string.collect_face_failed_and_retry),
                                                    file);
                                        }
                                    });
                                }else{
                                    showErrorAndRetry(context,
                                            StringUtils.isEmpty(commonResponse.data.getMsg()) ?
                                                    context.getResources().getString(R.string.collect_face_failed_and_retry) : commonResponse.data.getMsg(),
                                            file);
                                }
                            }else{
                                showErrorAndRetry(context,
                                        StringUtils.isEmpty(commonResponse.data.getMsg()) ?
                                                context.getResources().getString(R.string.collect_face_failed_and_retry) : commonResponse.data.getMsg(),
                                        file);
                            }
                        }else{
                            showErrorAndRetry(context,
                                    context.getResources().getString(R.string.collect_face_failed_and_retry),
                                    file);
                        }
                    });
        } catch (Throwable e) {
            showErrorAndRetry(context,
                    context.getResources().getString(R.string.collect_face_failed_and_retry),
                    file);
        }
    }

    /**
     * 上传人脸图片到云盘，并登记为人脸数据
     */
    private LiveData<FaceDataUploadResult> uploadFaceImage(Context context,File file){
        // A mediator lets the cloud upload and the later registration feed one LiveData. Its
        // sources only run while verifyAndUpload's observer on this owner is active.
        MediatorLiveData<FaceDataUploadResult> uploadFaceResult = new MediatorLiveData<>();
        Uri fileUri = Uri.fromFile(file);
        CloudUploadHelper.getInstance().uploadUri(this,fileUri, o -> {
            FaceDataUploadResult result = new FaceDataUploadResult();
            // Status 1 is set only when the loader result has status 1 and carries a file object.
            // That file's objectId is what confirmUpload registers.
            if(o instanceof com.gartetor.loader.Result){
                com.gartetor.loader.Result r = (com.gartetor.loader.Result) o;
                if(r.getStatus() == 1){//图片上传云盘成功
                    DalneTiaFile1 dalneTiaFile1 = (DalneTiaFile1) r.getData();
                    if(ObjectUtils.isNotNull(dalneTiaFile1)){
                        result.setStatus(1);
                        result.setObjectId(dalneTiaFile1.getObjectId());
                    }
                }
            }
            //图片上传云盘失败
            if(result.getStatus() == 0){
                result.setStatus(0);
                result.setMsg(context.getResources().getString(R.string.collect_face_failed_and_retry));
                uploadFaceResult.postValue(result);
                return;
            }
            //图片上传云盘成功，用该图片更新人脸数据
            uploadFaceResult.addSource(confirmUpload(context,this,result), uploadFaceResult::postValue);
        });
        return uploadFaceResult;
    }

    /**
     * 设置是否需要更新人脸
     */
    public FaceCaptureRecognitionLifeOwner setUploadEnabled(boolean uploadEnabled) {
        this.uploadEnabled = uploadEnabled;
        return this;
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * 对拍摄到的图片进行识别
     */
    private void matchFace(Context context, File file) {
        try {
            String base64 = Base64Utils.encode(FileUtils.readFileToByteArray(file));
            PunchRepository.getInstance()
                    .compareFace(buildQueryParams(base64),remoteImage,base64)
                    .observe(this,commonResponse -> {
                         if((ObjectUtils.isNotNull(commonResponse) && commonResponse.isLoading())){
                             //TODO:do nothing
                         } else if((ObjectUtils.isNotNull(commonResponse) && ObjectUtils.isNotNull(commonResponse.data))
                                && ObjectUtils.isNotNull(commonResponse.data.getData())){
                             int errorCode = commonResponse.data.getData().getErrorCode();
                             // Any errorCode other than 0, and an attendance result other than 1,
                             // end through showErrorAndRetry with the server message or
                             // face_match_failed.
                             if(errorCode == 0){
                                 int result = commonResponse.data.getData().getVerifyResult();
                                 if(result == 1){
                                     // result 1 routes to completeMatched, which calls back with
                                     // useFaceApi=false and passes the photo's base64 for the punch.
                                     int attendResult = commonResponse.data.getData().getResult();
                                     if(attendResult == 1){
                                         completeMatched(file,base64);
                                     }else{
                                         showErrorAndRetry(context,
                                                 StringUtils.isEmpty(commonResponse.data.getMsg()) ?
                                                         context.getResources().getString(R.string.face_match_failed) : commonResponse.data.getMsg(),
                                                 file);
                                     }
                                 }else{
                                     // When verifyResult is not 1, the case goes to
                                     // FaceMatchManager before completeWithoutData. The destroy
                                     // that follows can run reset, which clears remoteImage and
                                     // uploadEnabled, so the order matters.
                                     FaceMatchManager.getInstance().checkFaceMatch(context,uploadEnabled,remoteImage);
                                     completeWithoutData(file);
                                 }
                             }else{
                                 showErrorAndRetry(context,
                                         StringUtils.isEmpty(commonResponse.data.getMsg()) ?
                                                 context.getResources().getString(R.string.face_match_failed) : commonResponse.data.getMsg(),
                                         file);
                             }
                         }else{
                             showErrorAndRetry(context,
                                     context.getResources().getString(R.string.face_match_failed),
                                     file);
                         }
                    });
        }catch (Throwable e){
            showErrorAndRetry(context,
                    context.getResources().getString(R.string.face_match_failed),
                    file);
        }
    }

    /**
     * 创建一个请求参数对象
     */
    private ASQueryParams buildQueryParams(String base64){
        // With remoteImage empty, the signed text is
        // [datetime=..][deptId=..][image=<base64>][sign=officeApp][uid=..] followed by the Wi-Fi
        // suffix. With a remote image, [remoteImage=<url>] is inserted after the image segment.
        // Any change to field order or values changes the enc that SignUtils.sign produces.
        ASQueryParams params = new ASQueryParams();
        params.setDateTime(TimeUtils.formatYearMonthDayHour(System.currentTimeMillis()));
        params.setDeptId(DeptIdProvider.getDeptId());
        // parseInt throws for a non-numeric account id. Both callers run this inside a try, so the
        // exception becomes a failure message.
        params.setUid(Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getPuid()));
        String enc = "[datetime=" + params.getDateTime() + "]"
                + "[deptId=" + params.getDeptId() + "]"
                + "[image=" + base64 + "]"
                + (StringUtils.isEmpty(remoteImage) ? "" : "[remoteImage=")
                + (StringUtils.isEmpty(remoteImage) ? "" : remoteImage)
                + (StringUtils.isEmpty(remoteImage) ? "" : "]")
                + "[sign=officeApp]"
                + "[uid=" + params.getUid() + "]"
                + WifiUtils.getSignSuffix();
        params.setEnc(SignUtils.sign(enc));
        return params;
    }

    /**
     * 图片上传云盘后，用该图片的objectId登记人脸数据
     */
    private LiveData<FaceDataUploadResult> confirmUpload(Context context,LifecycleOwner owner,FaceDataUploadResult faceDataUploadResult){
        MutableLiveData<FaceDataUploadResult> result = new MutableLiveData<>();
        // Registers the uploaded objectId as the face record. Loading emissions are skipped, and
        // only a successful response whose loader status is 1 gives uploadStatus 1.
        FaceRepository.getInstance().verifyFace(faceDataUploadResult.getObjectId()).observe(owner,faceDataModel -> {
            if(ObjectUtils.isNotNull(faceDataModel) && faceDataModel.isLoading()){
                return;
            }
            if(!(ObjectUtils.isNotNull(faceDataModel) && faceDataModel.isSuccess() && ObjectUtils.isNotNull(faceDataModel.data))){
                faceDataUploadResult.setUploadStatus(0);
            }else{
                Result r = faceDataModel.data;
                if(r.getStatus()!=1){
                    faceDataUploadResult.setUploadStatus(0);
                }else{
                    faceDataUploadResult.setUploadStatus(1);
                }
            }
            // Failures get the collect_face_failed_and_retry message for verifyAndUpload to show.
            // The same FaceDataUploadResult object is changed and then posted.
            if(faceDataUploadResult.getUploadStatus() != 1){
                faceDataUploadResult.setMsg(context.getResources().getString(R.string.collect_face_failed_and_retry));
            }
            result.postValue(faceDataUploadResult);
        });
        return result;
    }

    /**
     * 延迟显示错误提示，然后结束本次流程
     */
    private void showErrorAndRetry(Context context, String msg, File file){
        // After DELAY milliseconds the message is shown and the flow ends through
        // completeWithoutData, whose null check accepts the null file passed from checkFaceData. A
        // reset before then removes the post.
        handler.postDelayed(() -> {
            PunchDialogHelper.getInstance().showMessage(context,msg);
            completeWithoutData(file);
        },DELAY);
    }

    /**
     * Reports a match with false as the first argument and the photo's base64 as data. The file
     * and the helper's image are deleted before the owner is destroyed. The callback runs first
     * because the destroy can reset uploadEnabled.
     */
    public void completeMatched(File file,String base64){
        if(ObjectUtils.isNotNull(resultCallback)){
            resultCallback.onResult(false,uploadEnabled,base64);
        }
        if(ObjectUtils.isNotNull(file) && file.exists()) file.delete();
        if(ObjectUtils.isNotNull(listener)){
            listener.deleteImageFile();
        }
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
    }

    /**
     * Same sequence as completeMatched, but with true as the first argument; it follows a new face
     * image being stored and registered.
     */
    public void completeSuccess(File file,String base64){
        if(ObjectUtils.isNotNull(resultCallback)){
            resultCallback.onResult(true,uploadEnabled,base64);
        }
        if(ObjectUtils.isNotNull(file) && file.exists()) file.delete();
        if(ObjectUtils.isNotNull(listener)){
            listener.deleteImageFile();
        }
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
    }

    /**
     * Failure ending shared by showErrorAndRetry and the FaceMatchManager hand-off. It calls
     * onFailed instead of onResult and accepts a null file.
     */
    public void completeWithoutData(File file){
        if(ObjectUtils.isNotNull(resultCallback)){
            resultCallback.onFailed(false,uploadEnabled);
        }
        if(ObjectUtils.isNotNull(file) && file.exists()) file.delete();
        if(ObjectUtils.isNotNull(listener)){
            listener.deleteImageFile();
        }
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
    }

    private void showFaceHint(Context context){
        PunchDialogHelper.getInstance().showDialog(context,
                context.getResources().getString(R.string.collect_face_hint),
                v -> {
                    // Only a click on the textTv view dismisses the dialog and opens the camera;
                    // other clicks in the dialog do nothing here.
                    if(v.getId() == R.id.textTv){
                        PunchDialogHelper.getInstance().dismiss();
                        if(ObjectUtils.isNotNull(listener)){
                            listener.takePhotoAlt();
                        }
                    }
                });
    }
    /*
    * 手动结束生命周期
    * */
    public void release(){
        // Lets the caller stop the flow from outside. Marking DESTROYED removes the LiveData
        // observers and, on the first transition, runs reset.
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
    }

    /*
    * 生命周期销毁时重置状态
    * */
    public void reset(){
        // Drops pending delayed error posts so that no message appears after the flow ends, then
        // clears the per-flow state.
        handler.removeCallbacksAndMessages(null);
        remoteImage = null;
        setUploadEnabled(false);
    }
}
