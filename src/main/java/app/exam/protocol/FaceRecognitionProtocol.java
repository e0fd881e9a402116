/*
 * Handles CLIENT_FACE_RECOGNITION_BLINK requests. handleRequest parses a JSON body, stores its
 * upload fields and dispatches on funTag to face detection, face collection or recognition.
 * Results are turned into JSON strings and returned to the page through sendResult. The class is
 * its own LifecycleOwner: it is RESUMED from construction until destory marks it DESTROYED, so
 * LiveData observers registered with this, and uploads checked against it, follow the page. Failed
 * collection uploads are retried later on the main thread through uploadWithRetry. Where needed, a
 * successful upload is verified, and the FaceInfo is updated before the reply is sent.
 */
package app.exam.protocol;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.elnoren.facedetection.CollectResult;
import com.elnoren.facedetection.FaceCollector;
import com.elnoren.facedetection.UploadResult;
import com.elnoren.facedetection.bean.CollectConfig;
import com.elnoren.facedetection.bean.CollectFile;
import com.elnoren.facedetection.bean.FaceInfo;
import com.elnoren.facedetection.rw.activity.FaceDetectorActivity3;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.upload.CloudUploadConfig;
import com.elnoren.mobile.exam.bean.FaceData;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.ui.WebClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.lib.face.CollectCallback;
import app.lib.face.FileUploadStrategy;
import app.json.GsonFactory;
import app.net.Resource2;
import app.base2.util.StringUtils2;
import cloud.belrafen.upload.CloudUploadHelper;
import live.face.FaceRepository;
import app.face.FaceRecognitionManager;
import d.g.w.filepicker.bridge.BaseProtocol;
import app.util2.StringUtils3;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_FACE_RECOGNITION_BLINK")
@NBSInstrumented
public class FaceRecognitionProtocol extends BaseProtocol implements LifecycleOwner {
    /**
     * 功能类型
     */
    private static final String KEY_FUN_TAG = "funTag";

    /**
     * 功能数据：funTag=4使用
     */
    private static final String KEY_FUN_DATA = "funData";

    /**
     * 上传参数
     */
    private static final String KEY_UPLOAD_PARAMS = "uploadParams";

    /**
     * 上传配置
     */
    private static final String KEY_UPLOAD_CONFIG = "uploadConfig";

    /**
     * These keys are read only for funTag 4. skipConfirm and tipMsg come from the funData object,
     * while recInterface comes from the top level of the request.
     */
    private static final String KEY_SKIP_CONFIRM = "skipConfirm";
    private static final String KEY_REC_INTERFACE = "recInterface";
    private static final String KEY_TIP_MSG = "tipMsg";

    /**
     * The registry is driven by hand rather than by a host: RESUMED in the constructor and
     * DESTROYED in destory. getLifecycle hands it to every observer registered with this.
     */
    private LifecycleRegistry lifecycleRegistry;
    /**
     * Bound to the main looper, so delayed retry uploads run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Overwritten by every request, with an empty string when the key is absent.
     * CollectFileUploader reads this field when an upload starts, so it always uses the latest
     * request's value.
     */
    private String uploadParams;//上传人脸时上传服务器参数
    /**
     * Unlike uploadParams, this value is copied into each uploader when the uploader is created.
     */
    private String uploadConfig;
    /**
     * Incremented by every uploadWithRetry call across all uploads of this protocol, and never
     * reset in this class. At most three retries are scheduled over the protocol's whole life.
     */
    private int retryCount;//上传失败N次后不再重试

    public FaceRecognitionProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.webClient = webClient;
        lifecycleRegistry = new LifecycleRegistry(this);
        // Marking RESUMED at once makes LiveData observers registered with this active
        // immediately. It also lets uploadWithRetry's RESUMED check pass while the page lives.
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
    }

    @Override
    public void destory() {
        // After this, LiveData drops observers owned by this, and CollectFileUploader answers
        // 10003. Retries already posted to handler are not removed here.
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        super.destory();
    }

    @Override
    public void handleRequest(String url) {
        // Blank input is ignored and nothing is sent back.
        if (StringUtils3.isBlank(url)) {
            return;
        }
        try {
            // A body that is not a JSON object throws JSONException, which is only logged. No
            // reply reaches the page.
            JSONObject json = new JSONObject(url);
            // -1 when funTag is missing. That value matches no branch, so such a request only
            // stores the upload fields below.
            int funTag = json.optInt(KEY_FUN_TAG, -1);

            uploadParams = json.optString(KEY_UPLOAD_PARAMS);
            uploadConfig = json.optString(KEY_UPLOAD_CONFIG);
            // Null when funData is absent or not an object. Only the funTag 4 branch reads it.
            JSONObject funData = json.optJSONObject(KEY_FUN_DATA);

            // The funTag values map as follows: 0 detects and uploads through FileUploader, 1
            // looks up the stored face first, 2 and 3 collect directly, and 4 runs recognition.
            if (funTag == 0) {
                startFaceDetector();
            } else if (funTag == 1) {
                observeFaceData();
            } else if (funTag == 2) {
                // funTag 2 collects without uploading, because CollectFileUploader answers status
                // 1 at once for it.
                startCollect(2);
            } else if (funTag == 3) {
                startCollect(3);
            } else if (funTag == 4) {
                // Without a non-empty recInterface nothing starts. tipMsg and skipConfirm fall
                // back to an empty string and 0 when funData is absent.
                String recInterface = json.optString(KEY_REC_INTERFACE);
                String tipMsg = "";
                int skipConfirm = 0;
                if (funData != null) {
                    tipMsg = funData.optString(KEY_TIP_MSG);
                    skipConfirm = funData.optInt(KEY_SKIP_CONFIRM);
                }
                if (!StringUtils2.isEmpty(recInterface)) {
                    startRecognition(recInterface, tipMsg, skipConfirm);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取已采集的人脸数据后开始采集
     */
    private void observeFaceData() {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // Observed with this as owner, so the callback fires only while the protocol is active and
        // is removed on destory. Every non-loading update starts a collection.
        FaceRepository.getInstance().getFaceData(puid).observe(this, new Observer<Resource2<DataModel<FaceData>>>() {
            @Override
            public void onChanged(@Nullable Resource2<DataModel<FaceData>> resource) {
                // A loading update only shows the spinner. The next update hides it before
                // anything else happens.
                if (resource.isLoading()) {
                    webClient.showLoading("请稍后...");
                    return;
                }
                webClient.hideLoading();
                // If the lookup fails or its result is not 1, this new FaceInfo keeps its
                // defaults. Collection still starts with those defaults.
                FaceInfo faceInfo = new FaceInfo();
                if (resource.isSuccess()) {
                    DataModel<FaceData> dataModelResource = resource.data;
                    if (dataModelResource != null && dataModelResource.getResult() == 1) {
                        FaceData faceData = dataModelResource.getData();
                        String objectId = faceData.getObjectId();
                        faceInfo.setCollectedObjectStr(objectId);
                        // An empty objectId means no face is stored yet, which enables open
                        // upload. A stored id is kept as collectedObjectStr and later reported as
                        // collectedFaceId.
                        if (StringUtils2.isEmpty(objectId)) {
                            //照片未采集过，允许上传
                            faceInfo.setOpenUpload(1);
                        }
                    }
                }

                startCollectWithConfig(1, faceInfo);
            }
        });
    }

    /**
     * Handles funTag 0 using the static FileUploader, which neither retries nor verifies. The page
     * receives an objectIdStr reply only when the upload status is 1; any other outcome sends
     * nothing.
     */
    private void startFaceDetector() {
        FaceCollector.getInstance()
                .startCollect(getFragment().getContext(), getFragment(), FaceDetectorActivity3.class, new CollectCallback() {
                            @Override
                            public void onResult(CollectResult result) {
                                UploadResult uploadResult = result.getUploadResult();
                                if (uploadResult != null && uploadResult.getStatus() == 1) {
                                    try {
                                        JSONObject res = new JSONObject();
                                        res.put("objectIdStr", uploadResult.getObjectIdStr());
                                        sendResult(res.toString());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        , new FileUploader(getFragment(), uploadConfig, this));
    }


    /**
     * Delegates to FaceRecognitionManager with this as lifecycle owner. On upload status 1, the
     * raw response is saved and passed to the page unchanged; any other outcome sends nothing.
     */
    private void startRecognition(String recInterface, String tipMsg, int skipConfirm) {
        FaceRecognitionManager.getInstance().startRecognition(fragment.getContext(), this, recInterface, tipMsg, skipConfirm, result -> {
            UploadResult uploadResult = result.getUploadResult();
            if (uploadResult != null && uploadResult.getStatus() == 1) {
                FaceRecognitionManager.getInstance().saveResult(uploadResult.getRawData());
                sendResult(uploadResult.getRawData());
            }
        });
    }

    /**
     * Used for funTag 2 and 3, which need no stored face data.
     */
    private void startCollect(int funTag) {
        startCollectWithConfig(funTag, new FaceInfo());
    }

    /**
     * Builds the CollectConfig for the given funTag and gives the collector a CollectFileUploader
     * for the captured file. The collector's final CollectResult goes to sendCollectResult. For
     * funTag 2, only the collect type is set and the other settings keep their defaults.
     */
    private void startCollectWithConfig(int funTag, FaceInfo faceInfo) {
        CollectConfig config = new CollectConfig();

        config.setCollectType(1);
        if (funTag == 1) {
            // Open upload is offered only when observeFaceData found no stored face.
            config.setSupportOpenUpload(faceInfo != null && faceInfo.getOpenUpload() == 1);
            config.setCollectTimeoutType(2);
        } else if (funTag == 3) {
            // funTag 3 forces open upload whatever face data exists.
            config.setForceOpenUpload(true);
            config.setCollectTimeoutType(2);
        } else if (funTag == 4) {
            config.setSupportOpenUpload(true);
            config.setCollectTimeoutType(1);
        }
        FaceCollector.getInstance()
                .startCollect(getFragment().getContext(), getFragment(), FaceDetectorActivity3.class, config, new CollectCallback() {
                            @Override
                            public void onResult(CollectResult result) {
                                sendCollectResult(result, funTag);
                            }
                        }
                        , new CollectFileUploader(this, funTag, uploadConfig, faceInfo));
    }

    /**
     * Builds the page's reply from a finished collection. Without upload data, the status stays 0
     * and both ids stay empty. The live detection status passes through only as -1 or 1; any other
     * value, for example 2, becomes 0. The keys depend on funTag: 1 sends all four, 2 sends only
     * LiveDetectionStatus, 3 sends all but collectedFaceId, and any other funTag sends an empty
     * object.
     */
    private void sendCollectResult(CollectResult result, int funTag) {
        int status = 0;
        String collectedFaceId = "";
        String currentFaceId = "";
        UploadResult uploadResult = result.getUploadResult();
        if (uploadResult != null) {
            status = uploadResult.getStatus();
            currentFaceId = uploadResult.getObjectIdStr();
            if (uploadResult.getFaceInfo() != null) {
                collectedFaceId = uploadResult.getFaceInfo().getCollectedObjectStr();
            }
        }
        int liveDetectionStatus = 0;
        if (result.getLiveDetectionStatus() == -1) {
            liveDetectionStatus = -1;
        } else if (result.getLiveDetectionStatus() == 1) {
            liveDetectionStatus = 1;
        }

        try {
            JSONObject res = new JSONObject();
            if (funTag == 1) {
                res.put("collectedFaceId", collectedFaceId);
                res.put("currentFaceId", currentFaceId);
                res.put("collectStatus", status);
                res.put("LiveDetectionStatus", liveDetectionStatus);
            } else if (funTag == 2) {
                res.put("LiveDetectionStatus", liveDetectionStatus);
            } else if (funTag == 3) {
                res.put("currentFaceId", currentFaceId);
                res.put("collectStatus", status);
                res.put("LiveDetectionStatus", liveDetectionStatus);
            }
            sendResult(res.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same reply shape as sendCollectResult, but with LiveDetectionStatus always 0. It
     * serves uploads that finish on the retry path, where no CollectResult exists. It is
     * package-private so UploadResultObserver can call it.
     */
    void sendUploadResult(UploadResult uploadResult, int funTag) {
        int status = 0;
        String collectedFaceId = "";
        String currentFaceId = "";
        if (uploadResult != null) {
            status = uploadResult.getStatus();
            currentFaceId = uploadResult.getObjectIdStr();
            if (uploadResult.getFaceInfo() != null) {
                collectedFaceId = uploadResult.getFaceInfo().getCollectedObjectStr();
            }
        }
        try {
            JSONObject res = new JSONObject();
            if (funTag == 1) {
                res.put("collectedFaceId", collectedFaceId);
                res.put("currentFaceId", currentFaceId);
                res.put("collectStatus", status);
                res.put("LiveDetectionStatus", 0);
            } else if (funTag == 2) {
                res.put("LiveDetectionStatus", 0);
            } else if (funTag == 3) {
                res.put("currentFaceId", currentFaceId);
                res.put("collectStatus", status);
                res.put("LiveDetectionStatus", 0);
            }
            sendResult(res.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * Verifies the uploaded object id through FaceRepository and returns LiveData that receives
     * the same UploadResult once the call leaves loading. The caller must set the UploadResult's
     * FaceInfo first, because it is updated in place. A successful call with status 1 stores the
     * new id as collectedObjectStr and sets updateFaceStatus to 1. Any other outcome sets -1 and
     * keeps the previous id.
     */
    private LiveData<UploadResult> observeUpload(LifecycleOwner owner, UploadResult uploadResult) {
        MutableLiveData<UploadResult> mutableLiveData = new MutableLiveData<>();

        FaceRepository.getInstance().verifyFace(uploadResult.getObjectIdStr()).observe(owner, resultResource -> {
            if (resultResource.isLoading()) {
                return;
            }

            FaceInfo faceInfo = uploadResult.getFaceInfo();
            //verifyResult==1 人脸通过，否则为-1
            int verifyResult = -1;
            if (resultResource.isSuccess() && resultResource.data != null && resultResource.data.getStatus() == 1) {
                verifyResult = 1;
            }
            if (verifyResult == 1) {
                faceInfo.setCollectedObjectStr(uploadResult.getObjectIdStr());
            }
            faceInfo.setUpdateFaceStatus(verifyResult);
            mutableLiveData.postValue(uploadResult);
        });
        return mutableLiveData;
    }


    /**
     * Schedules one more upload of path after a delay that grows with retryCount. The first retry
     * waits 60_000 ms, the second 5 × 60_000 and the third 10 × 60_000, i.e. one, five and ten
     * minutes. A fourth call returns without scheduling. The RESUMED check happens when the retry
     * is scheduled, not when the runnable runs.
     */
    private void uploadWithRetry(LifecycleOwner owner, CloudUploadConfig config, File path,
                                 FaceInfo faceInfo, int funTag, CollectFile collectFile) {
        retryCount++;
        if (retryCount > 3) {
            return;
        }

        long delayMillis = 60_000;
        if (retryCount == 2) {
            delayMillis = 5 * 60_000;
        } else if (retryCount == 3) {
            delayMillis = 10 * 60_000;
        }
        if (owner != null && owner.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reuses the CloudUploadConfig built for the first attempt, so the request
                    // params, upload configs and timeouts are unchanged.
                    CloudUploadHelper.getInstance().uploadUriWithConfig(owner, config,
                            Uri.fromFile(path), o -> {
                                UploadResult uploadResult = new UploadResult();
                                // Unlike the first attempt, an empty object id still counts as
                                // success here, provided the file data is non-null.
                                if (o instanceof Result) {
                                    Result result = (Result) o;
                                    if (result.getStatus() == 1) {
                                        DalneTiaFile1 dalneTiaFile1 = (DalneTiaFile1) result.getData();
                                        if (dalneTiaFile1 != null) {
                                            uploadResult.setStatus(1);
                                            uploadResult.setObjectIdStr(dalneTiaFile1.getObjectId());
                                        }
                                    }
                                }
                                // A failed retry calls uploadWithRetry again, which either
                                // schedules the next attempt or stops after the third. This path
                                // sends the page no failure reply.
                                if (uploadResult.getStatus() == 0) {
                                    uploadResult.setStatus(10002);
                                    uploadWithRetry(owner, config, path, faceInfo, funTag, collectFile);
                                    return;
                                }


                                // The mediator is observed only so its source activates; the
                                // verify result comes back through UploadResultObserver.
                                MediatorLiveData<UploadResult> mutableLiveData = new MediatorLiveData<>();

                                // The rest mirrors uploadCollectFile. The difference is that the
                                // outcome reaches the page through sendResult, not through the
                                // LiveData the collector received.
                                uploadResult.setFaceInfo(faceInfo);
                                // Verification runs for funTag 1 only when open upload was allowed
                                // and the collect state is 1. It runs for every funTag 3 upload.
                                if ((funTag == 1 && faceInfo != null
                                        && faceInfo.getOpenUpload() == 1
                                        && collectFile.getCollectState() == 1) || funTag == 3) {
                                    // UploadResultObserver ignores the value it receives. It
                                    // replies with the UploadResult captured here, which
                                    // observeUpload has already updated.
                                    mutableLiveData.addSource(observeUpload(owner, uploadResult),
                                            new UploadResultObserver(FaceRecognitionProtocol.this, uploadResult, funTag));
                                    mutableLiveData.observe(owner, value -> { });
                                    return;
                                }
                                // When no verification is needed, the reply goes out at once with
                                // the upload status and object id.
                                sendUploadResult(uploadResult, funTag);
                            });
                }
            }, delayMillis);

        }
    }


    /**
     * 上传采集的人脸图片，失败时重试
     */
    public class CollectFileUploader implements FileUploadStrategy {
        /**
         * The protocol passes itself here, so this owner becomes DESTROYED after destory.
         */
        private LifecycleOwner owner;
        private int funTag;
        private FaceInfo faceInfo;
        /**
         * A snapshot of uploadConfig, taken when the collection starts.
         */
        private String uploadConfigJson;

        public CollectFileUploader(LifecycleOwner owner, int funTag, String uploadConfig, FaceInfo faceInfo) {
            this.owner = owner;
            this.funTag = funTag;
            this.faceInfo = faceInfo;
            this.uploadConfigJson = uploadConfig;
        }

        /**
         * Called with the captured file. Returns LiveData carrying 10003 when the owner is missing
         * or destroyed, or 1 at once for funTag 2 without any upload. Otherwise it returns
         * uploadCollectFile's result: 1, 10001 or 10002.
         */
        @Override
        public LiveData<UploadResult> upload(CollectFile collectFile) {
            if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                MutableLiveData<UploadResult> mutableLiveData = new MutableLiveData<>();
                UploadResult result = new UploadResult();
                result.setStatus(10003);
                mutableLiveData.postValue(result);
                return mutableLiveData;
            }
            if (funTag == 2) {
                MutableLiveData<UploadResult> mutableLiveData = new MutableLiveData<>();
                UploadResult result = new UploadResult();
                result.setStatus(1);
                mutableLiveData.postValue(result);
                return mutableLiveData;
            }
            return uploadCollectFile(collectFile);
        }

        @NonNull
        private LiveData<UploadResult> uploadCollectFile(CollectFile collectFile) {
            // A null collectFile or an empty path gives null. That is reported as 10001 below, as
            // is a path that does not exist or is not a regular file.
            File path = collectFile == null || !StringUtils2.isNotEmpty(collectFile.getPath()) ? null : new File(collectFile.getPath());
            if (path == null || !path.exists() || !path.isFile()) {
                MutableLiveData<UploadResult> mutableLiveData = new MutableLiveData<>();
                UploadResult result = new UploadResult();
                result.setStatus(10001);
                mutableLiveData.postValue(result);
                return mutableLiveData;
            }

            MediatorLiveData<UploadResult> mutableLiveData = new MediatorLiveData<>();

            CloudUploadConfig config = new CloudUploadConfig();

            if (StringUtils2.isNotEmpty(uploadParams)) {
                // uploadParams is parsed as a JSON object. Each top-level key becomes one request
                // parameter, and a JSON null becomes a null value.
                JsonObject map = GsonFactory.fromJson(uploadParams, JsonObject.class);
                // Each uploadParams value is sent in its string form; a number keeps its digits as
                // written (12, not 12.0).
                for (Map.Entry<String, JsonElement> entry : map.entrySet()) {
                    JsonElement value = entry.getValue();
                    config.putRequestParams(entry.getKey(), value.isJsonNull() ? null : value.getAsString());
                }
            }

            if (StringUtils2.isNotEmpty(uploadConfigJson)) {
                HashMap<String, String> uploadConfigMap = GsonFactory.fromJson(uploadConfigJson, HashMap.class);
                // checkCrc is always set to 0, overriding any value in the page's config.
                uploadConfigMap.put("checkCrc", "0");
                config.setUploadConfigs(uploadConfigMap);
            }
            // Both timeouts are 15000. They apply to this attempt and to every retry, since the
            // retries share this config.
            config.setReadTimeOut(15000);
            config.setWriteTimeOut(15000);

            CloudUploadHelper.getInstance().uploadUriWithConfig(owner, config,
                    Uri.fromFile(path), o -> {
                        UploadResult uploadResult = new UploadResult();
                        if (o instanceof Result) {
                            Result result = (Result) o;
                            if (result.getStatus() == 1) {
                                DalneTiaFile1 dalneTiaFile1 = (DalneTiaFile1) result.getData();
                                // Success needs status 1 and a non-empty object id. Every other
                                // outcome schedules a retry.
                                if (dalneTiaFile1 != null && StringUtils2.isNotEmpty(dalneTiaFile1.getObjectId())) {
                                    uploadResult.setStatus(1);
                                    uploadResult.setObjectIdStr(dalneTiaFile1.getObjectId());
                                } else {
                                    uploadWithRetry(owner, config, path, faceInfo, funTag, collectFile);
                                }
                            } else {
                                uploadWithRetry(owner, config, path, faceInfo, funTag, collectFile);
                            }
                        } else {
                            uploadWithRetry(owner, config, path, faceInfo, funTag, collectFile);
                        }
                        // Only a failed attempt leaves status 0 at this point. It is reported as
                        // 10002 while the retry runs separately.
                        if (uploadResult.getStatus() == 0) {
                            uploadResult.setStatus(10002);
                            mutableLiveData.postValue(uploadResult);
                            return;
                        }

                        // Attached so the reply, and observeUpload, can read and update
                        // collectedObjectStr.
                        uploadResult.setFaceInfo(faceInfo);
                        // Uses the same verification rule as the retry path in uploadWithRetry.
                        if ((funTag == 1 && faceInfo != null
                                && faceInfo.getOpenUpload() == 1
                                && collectFile.getCollectState() == 1) || funTag == 3) {
                            // Once the returned mediator is observed, its source becomes active.
                            // It then forwards the verified UploadResult, whose status is still 1.
                            mutableLiveData.addSource(observeUpload(owner, uploadResult),
                                    value -> mutableLiveData.postValue(value));
                            return;
                        }
                        mutableLiveData.postValue(uploadResult);
                    });
            return mutableLiveData;
        }

    }

    /**
     * 上传采集的人脸图片
     */
    public static class FileUploader implements FileUploadStrategy {
        private String configJson;
        private LifecycleOwner owner;
        private Fragment fragment;

        public FileUploader(Fragment fragment, String uploadConfig, LifecycleOwner owner) {
            this.owner = owner;
            this.fragment = fragment;
            this.configJson = uploadConfig;
        }

        /**
         * Makes one attempt, with no request params, retries or verification. Every failure is
         * posted as status 0: a missing or destroyed owner, a missing file, or a failed upload.
         * Success is status 1 with the object id, which is not checked for emptiness.
         */
        @Override
        public LiveData<UploadResult> upload(CollectFile collectFile) {
            MutableLiveData<UploadResult> mutableLiveData = new MutableLiveData<>();
            if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                UploadResult result = new UploadResult();
                result.setStatus(0);
                mutableLiveData.postValue(result);
                return mutableLiveData;
            }

            File path = null;
            if (collectFile != null && StringUtils2.isNotEmpty(collectFile.getPath())) {
                path = new File(collectFile.getPath());
            }

            if (path == null || !path.exists() || !path.isFile()) {
                UploadResult result = new UploadResult();
                result.setStatus(0);
                mutableLiveData.postValue(result);
                return mutableLiveData;
            }
            CloudUploadConfig config = new CloudUploadConfig();
            // The config JSON is handled as in CollectFileUploader, including the forced checkCrc
            // value of 0.
            if (StringUtils2.isNotEmpty(configJson)) {
                HashMap<String, String> fromJson = GsonFactory.fromJson(configJson, HashMap.class);
                fromJson.put("checkCrc", "0");
                config.setUploadConfigs(fromJson);
            }

            CloudUploadHelper.getInstance().uploadUriWithConfig(owner, config,
                    Uri.fromFile(path), o -> {
                        UploadResult uploadResult = new UploadResult();
                        if (o instanceof Result) {
                            Result result = (Result) o;
                            if (result.getStatus() == 1) {
                                DalneTiaFile1 dalneTiaFile1 = (DalneTiaFile1) result.getData();
                                if (dalneTiaFile1 != null) {
                                    uploadResult.setStatus(1);
                                    uploadResult.setObjectIdStr(dalneTiaFile1.getObjectId());
                                }
                            }
                        }
                        mutableLiveData.postValue(uploadResult);
                    });
            return mutableLiveData;
        }
    }

}
