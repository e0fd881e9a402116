/*
 * Wraps the face-verification HTTP calls and the saving of a downloaded face file. verifyFace and
 * getFaceData hand back LiveData built by the network layer, and verifyFace plugs in its own
 * parser that turns the JSON body into a Result. submitFace asks the server for a file by face id,
 * copies the response body to disk on a new thread and posts a Result that carries the target
 * path. getFaceFilePath builds the relative location of a collected face picture from a seat
 * directory and an MD5 of the picture id.
 */
package live.face;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.exam.bean.FaceData;
import com.gartetor.loader.Result;

import app.net.ApiClient;
import app.net.Resource2;
import app.util.Md5Util;
import app.base2.util.StringUtils2;
import errors.ErrorMessages;
import app.face.api.FaceApi;
import app.net.retrofit.NetworkBuilder;
import app.net.retrofit.ResponseParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FaceRepository {
    /**
     * Appended to the uid before hashing in getFaceData, so the server receives an MD5 of uid plus
     * this value and not the bare uid.
     */
    private static final String salt = "SALT_PLACEHOLDER";


    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile FaceRepository instance;

    public FaceRepository() {
    }

    /**
     * The result is relative, e.g. seat "A" gives A/faceCollect/<md5 of pictureId> with the
     * platform separator, so the file name never carries the raw pictureId.
     */
    public String getFaceFilePath(String seat, String pictureId) {
        String storeFileName = Md5Util.md5(pictureId);
        return seat + File.separator + "faceCollect" + File.separator + storeFileName;
    }

    /**
     * Lazy singleton: the unlocked first check skips locking once the instance is built, and the
     * second check inside the lock stops two threads that both saw null from each creating one.
     */
    public static FaceRepository getInstance() {
        if (instance == null) {
            synchronized (FaceRepository.class) {
                if (instance == null) {
                    instance = new FaceRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Sends the face id through changeFaceId as a GET and parses the body with the inline parser
     * below instead of a default one.
     */
    public LiveData<Resource2<Result>> verifyFace(String faceId) {
        return new NetworkBuilder()
            .setResponseParser(new ResponseParser<Result>() {
                @Override
                public Result parse(ResponseBody body) throws IOException {
                    // body.string() reads the whole body at once, and an OkHttp body can be
                    // consumed only once.
                    final String string = body.string();
                    // An empty body or malformed JSON still returns this Result with its default
                    // status and message.
                    Result result = new Result<>();
                    if (StringUtils2.isNotEmpty(string)) {
                        try {
                            JSONObject jsonObject = new JSONObject(string);

                            // optInt yields 0 when "result" is absent or not numeric, which maps
                            // to status 0 below.
                            int resultCode = jsonObject.optInt("result");

                            String errorMsg = jsonObject.optString("errorMsg");
                            // Only a result of exactly 1 counts as success; e.g. 2 or -1 both give
                            // status 0.
                            result.setStatus(resultCode == 1 ? 1 : 0);
                            result.setMessage(errorMsg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return result;
                }
            })
            .request(ApiClient.RequestMode.GET, "https://auth-api.example/")
            .create(FaceApi.class)
            .changeFaceId(faceId);
    }

    public LiveData<Resource2<DataModel<FaceData>>> getFaceData(String uid) {
        // E.g. uid "42" is sent as the MD5 of "42" followed by the salt.
        String md5Str = Md5Util.md5(uid + salt);
        return ApiClient
            .forBaseUrl("https://auth-api.example/")
            .create(FaceApi.class)
            .fetchUserFaceId(md5Str);
    }

    /**
     * Returns an empty LiveData at once; the value arrives later through postValue from the
     * callback or the writer thread, and each path below posts exactly one Result.
     */
    public LiveData<Result<String>> submitFace(String faceId, String fileAbsolutePath) {
        MutableLiveData<Result<String>> liveData = new MutableLiveData<>();
        ApiClient
            .getInstance()
            .setBaseUrl("https://auth-api.example/")
            .create(FaceApi.class)
            .fetchUrl(faceId)
            .enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // An HTTP error code or a missing body is reported as status 0 with a fixed
                    // network-error message and no data.
                    if (!response.isSuccessful() || response.body() == null) {
                        Result<String> result = new Result<>();
                        result.setStatus(0);
                        result.setMessage("网络异常");
                        liveData.postValue(result);
                        return;
                    }
                    // Retrofit delivers callbacks on the Android main thread, so the blocking disk
                    // copy runs on its own thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean write = writeToFile(response.body(), fileAbsolutePath);
                            Result<String> result = new Result<>();
                            // Data is set to the path even when the write failed, so callers must
                            // check status before using the file.
                            result.setStatus(write ? 1 : 0);
                            result.setData(fileAbsolutePath);
                            liveData.postValue(result);
                        }
                    }).start();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Call failures become a user-facing message from ErrorMessages and are posted
                    // with status 0.
                    String s = ErrorMessages.toUserMessage(t);
                    Result<String> result = new Result<>();
                    result.setStatus(0);
                    result.setMessage(s);
                    liveData.postValue(result);
                }
            });
        return liveData;
    }

    /**
     * Copies the body to filePath in 1 KB chunks and creates missing parent directories. It
     * returns true only if the whole stream was written without an exception. Any exception,
     * including the null parent of a bare file name, is caught and yields false.
     */
    private boolean writeToFile(ResponseBody body, String filePath) {
        InputStream is = null;
        byte[] buf = new byte[1024];
        int len = 0;
        FileOutputStream fos = null;
        boolean success = false;
        try {
            is = body.byteStream();
            // 创建文件夹
            File file = new File(filePath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileOutputStream truncates an existing file, so an earlier download at the same path
            // is replaced.
            fos = new FileOutputStream(file);
            // read returns -1 at end of stream; only len bytes of buf are valid on each pass, so a
            // short last chunk is written exactly.
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            // Reached only after the loop drains the stream; failures while closing in finally do
            // not reset it.
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 关闭资源
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

}
