/*
 * Uploads a file picked by a content Uri into a shared folder. uploadFromUri loads the UriFile,
 * and checkFileCrc sends the file's content to a lookup whose isExist flag chooses the next step.
 * When no stored copy exists, uploadFile posts the whole file as multipart; otherwise
 * submitInstantUpload registers the upload by CRC, size and name without sending the bytes.
 * Results reach the observer through notifyUploadResult, parseUploadResult or notifyUploadFailure,
 * as a Result with status 1 or 0 whose data, on success, is a DalneTiaFile1 with its objectId
 * stored as JSON in parentPath. Steps after the Uri load are observed through LiveData bound to
 * owner.
 */
package cloud.belrafen.upload;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.net.Uri;
import android.support.annotation.Nullable;

import app.dalnetia.mirror.PanConfig;
import app.cloud.audio.StreamUtils;
import app.dalnetia.api.DalneTiaApi;
import app.dalnetia.api.TokenInterceptor;

import com.elnoren.android.file.UriFile;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudUploadResponse;
import com.elnoren.mobile.dalnetia.bean.FileCrcResponse;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;

import app.base.lifecycle.AppLifecycleManager;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.ResponseParser;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.imaging.GsonProvider;
import app.util2.StringUtils3;

public class CloudUploader {

    public static CloudUploader instance;

    /**
     * Creates the shared instance on the first call. The class holds no other state.
     */
    public static CloudUploader getInstance() {
        if (instance == null) {
            synchronized (CloudUploader.class) {
                if (instance == null) {
                    instance = new CloudUploader();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing when the uri is null. The observer receives a Result when the server reports
     * success, and a status 0 Result when the multipart request fails; other failures skip it.
     */
    public void uploadFromUri(final LifecycleOwner owner, final Uri uri, final DalneTiaFile1 file, final Observer<Result> observer) {
        if (uri == null) return;
        // observeForever is never removed, so every value the loader emits starts a new CRC check
        // and upload.
        UriFile.factory().createLoader().loadUriFile(AppLifecycleManager.getInstance().getApplication(), uri).observeForever(new Observer<UriFile>() {
            @Override
            public void onChanged(@Nullable UriFile uriFile) {
                checkFileCrc(owner, uriFile, file, observer);
            }
        });
    }

    private void checkFileCrc(LifecycleOwner owner, UriFile uriFile, DalneTiaFile1 file, Observer observer) {
        // The request carries the puid and the whole file read as a string. The parsed
        // FileCrcResponse decides the path taken in uploadFile.
        ApiClient.getInstance()
                .setInterceptors(new Interceptor[]{new TokenInterceptor()})
                .setResponseParser(new ResponseParser<FileCrcResponse>() {
                    @Override
                    public FileCrcResponse parse(ResponseBody responseBody) throws IOException {
                        String json = responseBody.string();
                        return GsonProvider.getGson().fromJson(json, FileCrcResponse.class);
                    }
                })
                .setBaseUrl(PanConfig.panUrl)
                .create(DalneTiaApi.class)
                .getCrcStorageStatusLive(AccountManager.getInstance().getCurrentAccount().getPuid(), readFileContent(uriFile))
                .observe(owner, new Observer<Resource2<FileCrcResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<FileCrcResponse> resource) {
                        // Loading states are ignored, and success without data stops silently. An
                        // error goes to handleError, and the upload observer is never called.
                        if (!resource.isLoading()) {
                            if (resource.isSuccess()) {
                                if (resource.data != null) {
                                    uploadFile(owner, uriFile, resource.data, file, observer);
                                }
                            } else {
                                resource.handleError();
                            }
                        }
                    }
                });
    }

    private void uploadFile(LifecycleOwner owner, UriFile uriFile, FileCrcResponse crcResponse, DalneTiaFile1 file, Observer observer) {
        // A file the server does not report as existing is sent in full. Otherwise only its
        // metadata is submitted.
        if (!crcResponse.isExist()) {
            RequestBody fileBody = new UriRequestBody(uriFile, new ProgressListener() {
                @Override
                public void onProgress(long bytesWritten, long contentLength, boolean last) {
                    //TODO 进度处理
                }
            });
            // The form sends the file, the target folder resid and the shareid from the share
            // info, and the current puid.
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", uriFile.getName(), fileBody)
                    .addFormDataPart("fldid", file.getShareInfo().getRw().getResid())
                    .addFormDataPart("puid", AccountManager.getInstance().getCurrentAccount().getPuid())
                    .addFormDataPart("shareid", file.getShareInfo().getShareid());
            ApiClient.getInstance().setInterceptors(new Interceptor[]{new TokenInterceptor()})
                    .setReadTimeout(Integer.MAX_VALUE)
                    .setWriteTimeout(Integer.MAX_VALUE)
                    .setBaseUrl(PanConfig.panUrl)
                    .create(DalneTiaApi.class)
                    .uploadShareMultipart(builder.build())
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if (response.isSuccessful()) {
                                // An empty body is dropped without notifying the observer.
                                if (StringUtils3.isEmpty(response.body())) return;
                                parseUploadResult(response, observer);
                            } else {
                                // A non-2xx reply is reported with the HTTP status message.
                                notifyUploadFailure(response.message(), observer);
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            // A transport failure is reported with the exception message.
                            notifyUploadFailure(t.getMessage(), observer);
                        }
                    });
        } else {
            submitInstantUpload(owner, crcResponse, uriFile, file, observer);
        }
    }

    private void submitInstantUpload(LifecycleOwner owner, FileCrcResponse crcResponse, UriFile uriFile, DalneTiaFile1 file, Observer observer) {
        // The server is given the CRC from the lookup reply, plus the local length and name, so no
        // file bytes are sent.
        ApiClient.getInstance().setInterceptors(new Interceptor[]{new TokenInterceptor()})
                .setResponseParser(new ResponseParser<CloudUploadResponse>() {
                    @Override
                    public CloudUploadResponse parse(ResponseBody responseBody) throws IOException {
                        String json = responseBody.string();
                        CloudUploadResponse response = GsonProvider.getGson().fromJson(json, CloudUploadResponse.class);
                        return response;
                    }
                })
                .setBaseUrl(PanConfig.panUrl)
                .create(DalneTiaApi.class)
                .uploadShareFileByShareId(AccountManager.getInstance().getCurrentAccount().getPuid(),
                        file.getShareInfo().getShareid(),
                        crcResponse.getData().getCrc(),
                        uriFile.length(),
                        uriFile.getName(),
                        file.getShareInfo().getRw().getResid())
                .observe(owner, new Observer<Resource2<CloudUploadResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudUploadResponse> uploadResponse) {
                        // This uses the same pattern as the CRC check: errors go to handleError,
                        // and only a success with data reaches the observer.
                        if (!uploadResponse.isLoading()) {
                            if (uploadResponse.isSuccess()) {
                                if (uploadResponse.data != null) {
                                    notifyUploadResult(uploadResponse.data, observer);
                                }
                            } else {
                                uploadResponse.handleError();
                            }
                        }
                    }
                });
    }

    private void notifyUploadResult(final CloudUploadResponse data, Observer observer) {
        try {
            Result result = new Result();
            result.setMessage(data.getMsg());
            // The status is 1 when the reply's result flag is true. The message is copied in
            // either case.
            result.setStatus(data.getResult() ? 1 : 0);
            if (data.getResult()) {
                DalneTiaFile1 diskFile = data.getData();
                JSONObject objectIdJson = new JSONObject();
                // The objectId is wrapped as a one-key JSON object in parentPath. For example,
                // objectId abc becomes {"objectId":"abc"}.
                objectIdJson.put("objectId", diskFile.getObjectId());
                diskFile.setParentPath(objectIdJson.toString());
                result.setData(diskFile);
            }
            observer.onChanged(result);
        } catch (JSONException e) {
            // If building the JSON throws, the observer is not called.
            e.printStackTrace();
        }
    }

    private void notifyUploadFailure(String msg, Observer observer) {
        Result result = new Result();
        result.setMessage(msg);
        // Every failure reported here carries status 0 and the given message.
        result.setStatus(0);
        observer.onChanged(result);
    }

    private void parseUploadResult(Response<String> response, Observer observer) {
        try {
            JSONObject json = new JSONObject(response.body());
            Result result = new Result();
            // The reply uses "result" as its success flag and "msg" as its message. When "result"
            // is false, the Result is built but never delivered.
            boolean isSucceed = json.optBoolean("result");
            String msg = json.optString("msg");
            result.setMessage(msg);
            result.setStatus(isSucceed ? 1 : 0);
            if (isSucceed) {
                JSONObject data = json.optJSONObject("data");
                // When "data" is missing, the observer is told of a failure.
                if (data == null) {
                    result.setStatus(0);
                    observer.onChanged(result);
                    return;
                }
                // Gson maps the "data" object onto DalneTiaFile1. Its objectId is then stored in
                // parentPath, the same way as in notifyUploadResult.
                DalneTiaFile1 file = GsonProvider.getGson().fromJson(data.toString(), DalneTiaFile1.class);
                JSONObject objectIdJson = new JSONObject();
                objectIdJson.put("objectId", file.getObjectId());
                file.setParentPath(objectIdJson.toString());
                result.setData(file);
                observer.onChanged(result);
            }
        } catch (JSONException e) {
            // A body that is not valid JSON is only printed, and the observer is not called.
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole stream into one string for the CRC lookup. A read failure or blank content
     * yields an empty string.
     */
    private String readFileContent(UriFile uriFile) {
        String content = "";
        try {
            InputStream is = AppLifecycleManager.getInstance().getApplication().getContentResolver().openInputStream(uriFile.getUri());
            content = StreamUtils.readToString(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return StringUtils3.isBlank(content) ? "" : content;
    }
}
