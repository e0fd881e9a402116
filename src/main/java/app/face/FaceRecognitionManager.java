package app.face;

import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.main.branch.model.ResponseResult;

import app.account.profile.AccountApi;
import app.datalist.ThreadPools;
import app.net.http.HttpHelper;

/**
 * Face recognition of the account: asks the server whether a face has been collected for the
 * current user.
 */
public class FaceRecognitionManager {

    // Whether a face has been collected; the reply is {"result":..,"url":..}
    private static final String STATUS_URL = AccountApi.COURSE_API_HOST + "visit/phone/isOpenFace";

    private static FaceRecognitionManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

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

    public interface FaceCallback {
        void onResult(ResponseResult responseResult);
    }
}
