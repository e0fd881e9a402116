package app.face;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.facedetection.FaceCollector;
import com.elnoren.facedetection.UploadResult;
import com.elnoren.facedetection.bean.CollectConfig;
import com.elnoren.facedetection.bean.CollectFile;
import com.elnoren.facedetection.rw.activity.FaceDetectorActivity3;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.AccountManager;

import app.account.profile.AccountApi;
import app.base.task.ApiRequest;
import app.datalist.ThreadPools;
import app.lib.face.CollectCallback;
import app.lib.face.FileUploadStrategy;
import app.net.http.HttpHelper;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Face recognition of the account: asks the server whether a face has been collected for the
 * current user.
 */
public class FaceRecognitionManager {

    // Whether a face has been collected; the reply is {"result":..,"url":..}
    private static final String STATUS_URL = AccountApi.COURSE_API_HOST + "visit/phone/isOpenFace";

    private static FaceRecognitionManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // The raw reply of the last passed recognition
    private String lastResult;

    public static synchronized FaceRecognitionManager getInstance() {
        if (instance == null) {
            instance = new FaceRecognitionManager();
        }
        return instance;
    }

    /**
     * Loads the face collection status in the background and hands the raw reply to the callback on
     * the main thread; a failed request gives a result with no raw data.
     */
    public void queryStatus(final FaceCallback callback) {
        ThreadPools.get().execute(new Runnable() {
            @Override
            public void run() {
                final ResponseResult responseResult = new ResponseResult();
                try {
                    String text = HttpHelper.getText(STATUS_URL);
                    responseResult.setRawData(text);
                    responseResult.setStatus(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    responseResult.setStatus(false);
                    responseResult.setErrorMsg(e.getMessage());
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(responseResult);
                        }
                    }
                });
            }
        });
    }

    /**
     * Captures the user's face and posts the photo to recInterface, which compares it with the
     * collected face. tipMsg is shown on the capture screen; skipConfirm 1 uploads without asking.
     * The callback gets the capture result, whose upload result has status 1 when the server
     * answered result 1, and the server's raw reply.
     */
    public void startRecognition(Context context, LifecycleOwner owner, final String recInterface, String tipMsg,
                                 int skipConfirm, CollectCallback callback) {
        CollectConfig config = new CollectConfig();
        config.setCollectType(1);
        config.setUploadTips(tipMsg);
        if (skipConfirm == 1) {
            config.setForceOpenUpload(true);
        } else {
            config.setSupportOpenUpload(true);
        }
        FaceCollector.getInstance().startCollect(context, owner, FaceDetectorActivity3.class, config, callback,
                new FileUploadStrategy() {
                    @Override
                    public LiveData<UploadResult> upload(final CollectFile file) {
                        final MutableLiveData<UploadResult> liveData = new MutableLiveData<>();
                        ThreadPools.get().execute(new Runnable() {
                            @Override
                            public void run() {
                                liveData.postValue(uploadForRecognition(recInterface, file));
                            }
                        });
                        return liveData;
                    }
                });
    }

    private UploadResult uploadForRecognition(String recInterface, CollectFile collectFile) {
        UploadResult uploadResult = new UploadResult();
        uploadResult.setStatus(0);
        File file = collectFile != null && collectFile.getPath() != null ? new File(collectFile.getPath()) : null;
        if (file == null || !file.isFile()) {
            return uploadResult;
        }
        try {
            MultipartBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("puid", AccountManager.getInstance().getCurrentAccount().getPuid())
                    .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file))
                    .build();
            Response response = new OkHttpClient().newCall(new Request.Builder().url(ApiRequest.resolveUrl(recInterface)).post(body).build()).execute();
            String text = response.body() != null ? response.body().string() : null;
            uploadResult.setRawData(text);
            if (response.isSuccessful() && text != null && new JSONObject(text).optInt("result") == 1) {
                uploadResult.setStatus(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uploadResult;
    }

    /**
     * Keeps the raw reply of a passed recognition.
     */
    public void saveResult(String rawData) {
        lastResult = rawData;
    }

    public interface FaceCallback {
        void onResult(ResponseResult responseResult);
    }
}
