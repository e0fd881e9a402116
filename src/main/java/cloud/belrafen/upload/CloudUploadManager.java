/*
 * Uploads a local file, given by its Uri, to a cloud drive and reports progress and the outcome
 * through an UploadCallback. upload loads the Uri into a UriFile, then uses the optional
 * CloudUploadConfig to choose a route: either a CRC lookup first (plain or "uploadCrcUrl" based),
 * or a direct multipart upload (to the drive base URL or to a configured "uploadUrl"). When a CRC
 * lookup says the file already exists, the upload is skipped and a file record is created or
 * returned instead. Every request reads the shared mirrorConfig to build its token interceptor and
 * base URL. Every path ends in notifyResult, which then resets mirrorConfig, so a mirror set with
 * setMirrorConfig lasts for one upload.
 */
package cloud.belrafen.upload;

import android.arch.lifecycle.Observer;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;

import com.elnoren.android.file.UriFile;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudUploadResponse;
import com.elnoren.mobile.dalnetia.bean.FileCrcResponse;
import com.elnoren.mobile.dalnetia.bean.MoocFileCrcResponse;
import com.elnoren.mobile.dalnetia.upload.CloudUploadConfig;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;

import app.cache.store.Logger2;
import app.base.lifecycle.AppLifecycleManager;
import app.net.ApiClient;
import app.net.retrofit.ResponseParser;
import app.base2.util.StringUtils2;
import app.cloud.audio.StreamUtils;
import app.cloud.audio.UploadCallback;
import app.dalnetia.api.DalneTiaApi;
import app.dalnetia.api.TokenInterceptor;
import app.dalnetia.mirror.MirrorResolver;
import app.imaging.GsonProvider;
import app.util2.StringUtils3;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Process-wide upload helper reached through getInstance, so uploads share the fields below.
 */
public class CloudUploadManager {
    /**
     * Log tag used when a JSON response cannot be parsed.
     */
    public static final String TAG = "b";
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    public static CloudUploadManager instance;
    /**
     * The most recent multipart upload call. Each new upload replaces it, and getUploadCall hands
     * it out.
     */
    public Call<String> uploadCall;
    /**
     * Fid, mirror flag and mirror JSON used by every request to build the token interceptor and
     * resolve the base URL. setMirrorConfig changes it, and notifyResult puts it back to the
     * current account's non-mirror defaults.
     */
    public MirrorConfig mirrorConfig;

    public CloudUploadManager() {
        // A signed-in account is needed here, because its fid seeds the default non-mirror config
        // (flag 0, empty mirror JSON).
        mirrorConfig = new MirrorConfig(AccountManager.getInstance().getCurrentAccount().getFid(), 0, "");
    }

    /**
     * The null check is repeated inside the lock so that two threads racing on the first call
     * build only one instance.
     */
    public static CloudUploadManager getInstance() {
        if (instance == null) {
            synchronized (CloudUploadManager.class) {
                if (instance == null) instance = new CloudUploadManager();
            }
        }
        return instance;
    }

    /**
     * With no config, upload always takes the direct path with no CRC lookup.
     */
    public void startUpload(Uri uri, UploadCallback callback) {
        upload(uri, null, callback);
    }

    /**
     * A null uri does nothing, not even onStart. Otherwise onStart fires before the file loads,
     * and the route is picked once the UriFile arrives.
     */
    public void upload(Uri uri, CloudUploadConfig cloudUploadConfig, UploadCallback callback) {
        if (uri != null) {
            if (callback != null) callback.onStart();
            // The observer is registered with observeForever, so every UriFile the loader emits
            // starts its own routing and upload.
            UriFile.factory().createLoader().loadUriFile(AppLifecycleManager.getInstance().getApplication(), uri).observeForever(new Observer<UriFile>() {
                @Override
                public void onChanged(@Nullable UriFile uriFile) {
                    //默认进行CRC校验
                    boolean checkCRC = true;
                    if (cloudUploadConfig != null) {
                        Map<String, String> uploadConfigs = cloudUploadConfig.getUploadConfigs();
                        if (uploadConfigs != null) {
                            // The "checkCrc" entry is removed from the config's own map, so a
                            // later pass with the same config no longer sees it. Only the exact
                            // value "0" turns the check off; a missing value or "1" keeps it on.
                            String check_crc_check = uploadConfigs.remove("checkCrc");
                            checkCRC = !"0".equals(check_crc_check);
                        }

                        // The route depends on what is left once "checkCrc" is removed. Example:
                        // {checkCrc:"1"} leaves an empty map, so requestFileCrc runs.
                        // {checkCrc:"1", uploadCrcUrl:...} leaves entries, so requestMoocCrc runs.
                        // A null map leaves checkCRC true and also goes to requestFileCrc.
                        if (checkCRC) {
                            if (uploadConfigs == null || uploadConfigs.isEmpty()) {
                                requestFileCrc(uriFile, cloudUploadConfig, callback);
                            } else {
                                requestMoocCrc(uriFile, cloudUploadConfig, callback);
                            }
                        } else {
                            // With the check off, the configured endpoint is used only when
                            // "uploadUrl" passes isValidUrl. A missing or invalid URL falls back
                            // to the drive's own upload.
                            if (uploadConfigs != null && !uploadConfigs.isEmpty()) {
                                String uploadUrl = uploadConfigs.get("uploadUrl");
                                if (StringUtils2.isValidUrl(uploadUrl)) {
                                    uploadMoocFile(uriFile, cloudUploadConfig, callback);
                                } else {
                                    uploadFile(uriFile, cloudUploadConfig, callback);
                                }
                            } else {
                                uploadFile(uriFile, cloudUploadConfig, callback);
                            }
                        }
                    } else {
                        // No config at all means a direct upload to the drive with no extra form
                        // params.
                        uploadFile(uriFile, null, callback);
                    }
                }
            });
        }
    }

    /**
     * Sends the current puid and the whole file read as a string to the CRC status endpoint. The
     * endpoint sits under the base URL resolved from mirrorConfig. A non-null successful body goes
     * on to uploadFileAfterCrc, which decides between upload and record creation.
     */
    private void requestFileCrc(final UriFile file, final CloudUploadConfig config, final UploadCallback callback) {
        final TokenInterceptor interceptor = new TokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig());
        String baseUrl = MirrorResolver.resolveYunPanUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig());
        ApiClient.getInstance().addInterceptors(interceptor)
                .addResponseParser(new ResponseParser<FileCrcResponse>() {
                    @Override
                    public FileCrcResponse parse(ResponseBody body) throws IOException {
                        // The body is read whole and mapped with the shared Gson instance, because
                        // the endpoint's JSON is parsed here rather than by a converter.
                        String jsonStr = body.string();
                        return GsonProvider.getGson().fromJson(jsonStr, FileCrcResponse.class);
                    }
                })
                .setBaseUrl(baseUrl)
                .create(DalneTiaApi.class)
                .getCrcStorageStatusCall(AccountManager.getInstance().getCurrentAccount().getPuid(), readFileContent(file)).enqueue(new Callback<FileCrcResponse>() {
            @Override
            public void onResponse(Call<FileCrcResponse> call, Response<FileCrcResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    uploadFileAfterCrc(file, config, response.body(), callback);
                } else if (callback != null) {
                    // An unsuccessful HTTP status or an empty body gives a fresh Result with no
                    // message or data. Going through notifyResult still resets mirrorConfig.
                    Result result = new Result();
                    notifyResult(result, callback);
                }
            }

            @Override
            public void onFailure(Call<FileCrcResponse> call, Throwable t) {
                if (callback != null) {
                    Result result = new Result();
                    // The transport error message reaches the caller, so a network failure can be
                    // told apart from a bad response.
                    result.setMessage(t.getMessage());
                    notifyResult(result, callback);
                }
            }
        });
    }

    /**
     * Same lookup as requestFileCrc, but sent to the "uploadCrcUrl" taken from the config. The
     * config must be non-null here, which the routing in upload ensures.
     */
    private void requestMoocCrc(final UriFile file, final CloudUploadConfig config, final UploadCallback callback) {
        Map<String, String> uploadConfigs = config.getUploadConfigs();
        String crcurl = uploadConfigs.get("uploadCrcUrl");
        // With no CRC URL, no request is made and a fixed error message is reported. notifyResult
        // is called even when callback is null, so mirrorConfig is still reset.
        if (StringUtils2.isEmpty(crcurl)) {
            Result result = new Result();
            result.setMessage("上传文件出错了");
            notifyResult(result, callback);
            return;
        }

        final TokenInterceptor interceptor = new TokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig());
        String baseUrl = MirrorResolver.resolveYunPanUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig());
        ApiClient.getInstance().addInterceptors(interceptor)
                .addResponseParser(new ResponseParser<MoocFileCrcResponse>() {
                    @Override
                    public MoocFileCrcResponse parse(ResponseBody body) throws IOException {
                        String jsonStr = body.string();
                        return GsonProvider.getGson().fromJson(jsonStr, MoocFileCrcResponse.class);
                    }
                })
                .setBaseUrl(baseUrl)
                .create(DalneTiaApi.class)
                .getMoocFileCrcCall(crcurl, AccountManager.getInstance().getCurrentAccount().getPuid(), readFileContent(file))
                .enqueue(new Callback<MoocFileCrcResponse>() {
                    @Override
                    public void onResponse(Call<MoocFileCrcResponse> call, Response<MoocFileCrcResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // The response is answered with a fresh Result carrying no message or
                            // data.
                            uploadMoocAfterCrc(file, config, response.body(), callback);
                        } else if (callback != null) {
                            Result result = new Result();
                            notifyResult(result, callback);
                        }
                    }

                    @Override
                    public void onFailure(Call<MoocFileCrcResponse> call, Throwable t) {
                        if (callback != null) {
                            Result result = new Result();
                            result.setMessage(t.getMessage());
                            notifyResult(result, callback);
                        }
                    }
                });

    }

    /**
     * Skips the transfer when the CRC lookup reports the file already exists, creating the drive
     * record from the CRC instead. uploadFile passes a response with exist set to false, so direct
     * uploads always reach the multipart part.
     */
    private void uploadFileAfterCrc(final UriFile file, CloudUploadConfig config, FileCrcResponse response, final UploadCallback callback) {
        if (response.isExist()) {
            reportUploadedFile(response, file, callback);
            return;
        }
        Call<String> call;

        MultipartUtils.putTextPart(new HashMap<>(), "puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        // The request body streams the Uri and reports byte counts. These are narrowed to int for
        // the callback.
        UriRequestBody uriRequestBody = new UriRequestBody(file, new ProgressListener() {
            @Override
            public void onProgress(long current, long total, boolean done) {
                if (callback != null) {
                    callback.onProgress((int) current, (int) total);
                }
            }
        });

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // Extra query or form params are copied from config.getParams(). A non-null config must
        // therefore return a non-null map.
        HashMap<String, String> params = new HashMap<>();
        if (config != null && !config.getParams().isEmpty()) {
            for (String key : config.getParams().keySet()) {
                params.put(key, config.getParams().get(key));
            }
        }
        // The multipart form has two parts: "file", carrying the streamed content under the file's
        // display name, and the current account's "puid".
        builder.addFormDataPart("file", file.getName(), uriRequestBody)
                .addFormDataPart("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        final TokenInterceptor tokenInterceptor = new TokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig());
        // Both timeouts are set to Integer.MAX_VALUE, so a large or slow upload is not cut off by
        // the client.
        call = ApiClient.getInstance().addInterceptors(tokenInterceptor)
                .setConnectTimeout(Integer.MAX_VALUE)
                .setReadTimeout(Integer.MAX_VALUE)
                .setBaseUrl(MirrorResolver.resolveYunPanUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .create(DalneTiaApi.class)
                .uploadFormParts(params, builder.build());
        // Stored before enqueue, so getUploadCall returns this in-flight call as soon as upload
        // has run.
        uploadCall = call;

        uploadCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A successful status with a non-empty body is still checked again inside
                // parseStringResponse, which reads the JSON "result" flag.
                if (response.isSuccessful() && !StringUtils3.isEmpty(response.body())) {
                    parseStringResponse(response, callback);
                } else if (callback != null) {
                    Result result = new Result();
                    notifyResult(result, callback);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (callback != null) {
                    Result result = new Result();
                    result.setMessage(t.getMessage());
                    notifyResult(result, callback);
                }
            }
        });
    }

    /**
     * Same flow as uploadFileAfterCrc, but the multipart request goes to the config's "uploadUrl".
     * An existing file is answered from the CRC response itself, with no second request. The
     * config must be non-null, because its map is read at once.
     */
    private void uploadMoocAfterCrc(final UriFile file, CloudUploadConfig config, MoocFileCrcResponse response, final UploadCallback callback) {
        if (response.isExist()) {
            handleExistingMoocFile(file, response, callback);
            return;
        }
        Call<String> call;
        Map<String, String> uploadConfigs = config.getUploadConfigs();
        String mUrl = uploadConfigs.get("uploadUrl");
        // With no upload URL, a fixed error message is reported and nothing is sent.
        if (StringUtils2.isEmpty(mUrl)) {
            Result result = new Result();
            result.setMessage("上传文件出错了");
            notifyResult(result, callback);
            return;
        }
        MultipartUtils.putTextPart(new HashMap<>(), "puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        UriRequestBody uriRequestBody = new UriRequestBody(file, new ProgressListener() {
            @Override
            public void onProgress(long current, long total, boolean done) {
                if (callback != null) {
                    callback.onProgress((int) current, (int) total);
                }
            }
        });

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        HashMap<String, String> params = new HashMap<>();
        if (config != null && !config.getParams().isEmpty()) {
            for (String key : config.getParams().keySet()) {
                params.put(key, config.getParams().get(key));
            }
        }
        builder.addFormDataPart("file", file.getName(), uriRequestBody)
                .addFormDataPart("puid", AccountManager.getInstance().getCurrentAccount().getPuid());

        // Here only the timeouts and base URL are set on the client. The request targets mUrl,
        // with the copied params and the same two-part form.
        call =
                ApiClient.getInstance().setConnectTimeout(Integer.MAX_VALUE)
                        .setReadTimeout(Integer.MAX_VALUE)
                        .setBaseUrl(MirrorResolver.resolveYunPanUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                        .create(DalneTiaApi.class)
                        .uploadMultipartToUrlTextFirst(mUrl, params, builder.build());

        uploadCall = call;

        uploadCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful() && !StringUtils3.isEmpty(response.body())) {
                    parseStringResponse(response, callback);
                } else if (callback != null) {
                    Result result = new Result();
                    notifyResult(result, callback);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (callback != null) {
                    Result result = new Result();
                    result.setMessage(t.getMessage());
                    notifyResult(result, callback);
                }
            }
        });
    }

    /**
     * Builds the Result straight from the CRC response data. Status is 1 when getResult is true
     * and 0 otherwise. The parent path becomes JSON holding the objectId, e.g. objectId "a1" gives
     * {"objectId":"a1"}. Mirror fields are copied from mirrorConfig, and fid and mirror JSON are
     * set only when the mirror flag is 1. Any exception, including missing data, is reported as an
     * error message through notifyResult.
     */
    private void handleExistingMoocFile(UriFile file, MoocFileCrcResponse result, UploadCallback callback) {
        try {
            Result result2 = new Result();
            String msg = result.getMsg();
            DalneTiaFile1 dalneTiaFile = result.getData();
            result2.setMessage(msg);
            result2.setStatus(result.getResult() ? 1 : 0);
            JSONObject parentPathObj = new JSONObject();
            parentPathObj.put("objectId", dalneTiaFile.getObjectId());
            dalneTiaFile.setParentPath(parentPathObj.toString());
            dalneTiaFile.setIsMirror(mirrorConfig.getIsMirror());
            if (mirrorConfig.getIsMirror() == 1) {
                dalneTiaFile.setFid(mirrorConfig.getFid());
                dalneTiaFile.setMirrorConfig(MirrorResolver.buildMirrorJson(mirrorConfig.getFid()));
            }
            result2.setData(dalneTiaFile);
            if (callback != null) {
                result2.setMessage(result.getMsg());
                notifyResult(result2, callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                Result result2 = new Result();
                result2.setMessage(e.getMessage());
                notifyResult(result2, callback);
            }
        }
    }

    /**
     * Returns the file's whole content as a string for the CRC requests. Any read or open error is
     * printed and leaves the result empty, and blank content is also returned as "".
     */
    private String readFileContent(UriFile file) {
        InputStream is = null;
        String fileContent = "";

        try {
            is = AppLifecycleManager.getInstance().getApplication().getContentResolver().openInputStream(file.getUri());
            fileContent = StreamUtils.readString(is);
            if (null != is) {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (StringUtils3.isBlank(fileContent)) {
            fileContent = "";
        }
        return fileContent;
    }

    // 文件已存在时，直接根据CRC在云盘中创建文件记录
    private void reportUploadedFile(FileCrcResponse response, final UriFile file, final UploadCallback callback) {
        // Tells the drive to create a record for content it already holds. The record is built
        // from the current puid, the file's length and name, the current time in milliseconds and
        // the CRC from the lookup response.
        final TokenInterceptor interceptor = new TokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig());
        ApiClient.getInstance().addInterceptors(interceptor)
                .setBaseUrl(MirrorResolver.resolveYunPanUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .create(DalneTiaApi.class)
                .createFileFromCrc(AccountManager.getInstance().getCurrentAccount().getPuid(), file.length(), file.getName(), System.currentTimeMillis(), response.getData().getCrc())
                .enqueue(new Callback<CloudUploadResponse>() {
                    @Override
                    public void onResponse(Call<CloudUploadResponse> call, Response<CloudUploadResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // The create-record response goes through handleUploadResponse, the
                            // same way an uploaded file's response would.
                            handleUploadResponse(response.body(), callback);
                        } else if (callback != null) {
                            Result result = new Result();
                            notifyResult(result, callback);
                        }
                    }

                    @Override
                    public void onFailure(Call<CloudUploadResponse> call, Throwable t) {
                        if (callback != null) {
                            Result result = new Result();
                            result.setMessage(t.getMessage());
                            notifyResult(result, callback);
                        }
                    }
                });

    }

    /**
     * Turns a create-record response into a Result. Status is 1 or 0 from getResult, and the
     * message is always copied. The file data, with its objectId parent path and mirror fields, is
     * attached only when getResult is true, so a failed response carries no data. Only
     * JSONException from building the parent path is caught here.
     */
    private void handleUploadResponse(CloudUploadResponse result, UploadCallback callback) {
        try {
            Result result2 = new Result();
            result2.setMessage(result.getMsg());
            result2.setStatus(result.getResult() ? 1 : 0);
            if (result.getResult()) {
                DalneTiaFile1 dalneTiaFile = result.getData();
                JSONObject parentPathObj = new JSONObject();
                parentPathObj.put("objectId", dalneTiaFile.getObjectId());
                dalneTiaFile.setParentPath(parentPathObj.toString());
                dalneTiaFile.setIsMirror(mirrorConfig.getIsMirror());
                if (mirrorConfig.getIsMirror() == 1) {
                    dalneTiaFile.setFid(mirrorConfig.getFid());
                    dalneTiaFile.setMirrorConfig(MirrorResolver.buildMirrorJson(mirrorConfig.getFid()));
                }
                result2.setData(dalneTiaFile);
            }
            if (callback != null) {
                result2.setMessage(result.getMsg());
                notifyResult(result2, callback);
            }
        } catch (JSONException e) {
            Logger2.getLogger().e(TAG, Log.getStackTraceString(e));
            if (callback != null) {
                Result result2 = new Result();
                result2.setMessage(e.getMessage());
                notifyResult(result2, callback);
            }
        }
    }

    /**
     * Parses the raw upload response text as JSON. A body that is not JSON throws JSONException,
     * which is logged and reported with the parser's message.
     */
    private void parseStringResponse(Response<String> response, UploadCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(response.body());
            Result result2 = new Result();
            // optBoolean gives false when "result" is missing, so such a body counts as a failure
            // and carries only its "msg" text.
            boolean isSuccess = jsonObject.optBoolean("result");
            result2.setMessage(jsonObject.optString("msg"));
            result2.setStatus(isSuccess ? 1 : 0);
            if (isSuccess) {
                JSONObject dataJObj = jsonObject.optJSONObject("data");
                // When "data" is missing, the callback is told of an error.
                if (dataJObj == null) {
                    notifyResult(new Result(), callback);
                    return;
                }
                // The data object is round-tripped through its JSON text so Gson can map it to
                // DalneTiaFile1.
                DalneTiaFile1 dalneTiaFile = GsonProvider.getGson().fromJson(dataJObj.toString(), DalneTiaFile1.class);
                JSONObject parentPathObj = new JSONObject();
                parentPathObj.put("objectId", dalneTiaFile.getObjectId());
                // Callers get the parent path as JSON text holding just the objectId, the same
                // form used by the other result builders.
                dalneTiaFile.setParentPath(parentPathObj.toString());
                dalneTiaFile.setIsMirror(mirrorConfig.getIsMirror());
                // Fid and mirror JSON are filled in only for mirror uploads (flag 1). Otherwise
                // the file carries only the mirror flag 0.
                if (mirrorConfig.getIsMirror() == 1) {
                    dalneTiaFile.setFid(mirrorConfig.getFid());
                    dalneTiaFile.setMirrorConfig(MirrorResolver.buildMirrorJson(mirrorConfig.getFid()));
                }

                result2.setData(dalneTiaFile);
            }
            if (callback != null) {
                notifyResult(result2, callback);
            }
        } catch (JSONException e) {
            Logger2.getLogger().e(TAG, Log.getStackTraceString(e));
            if (callback != null) {
                Result result2 = new Result();
                result2.setMessage(e.getMessage());
                notifyResult(result2, callback);
            }
        }
    }


    // 回调结果后重置镜像配置
    private void notifyResult(Result result2, UploadCallback callback) {
        // The callback runs before the reset, so code inside onResult still sees the mirror
        // settings used for this upload. The reset restores the current account's fid with mirror
        // flag 0 and empty mirror JSON, and rebuilds the object if it is null. A mirror set by
        // setMirrorConfig therefore has to be set again before each upload.
        if (callback != null) callback.onResult(result2);
        if (mirrorConfig == null) {
            this.mirrorConfig = new MirrorConfig(AccountManager.getInstance().getCurrentAccount().getFid(), 0, "");
        } else {
            mirrorConfig.setMirrorConfig("");
            mirrorConfig.setIsMirror(0);
            mirrorConfig.setFid(AccountManager.getInstance().getCurrentAccount().getFid());
        }
    }

    /**
     * Skips the CRC lookup by passing a response with exist set to false, so uploadFileAfterCrc
     * always goes straight to the multipart upload.
     */
    private void uploadFile(UriFile file, CloudUploadConfig config, UploadCallback callback) {
        FileCrcResponse crcResponse = new FileCrcResponse();
        crcResponse.setExist(false);
        uploadFileAfterCrc(file, config, crcResponse, callback);
    }

    /**
     * Same shortcut for the configured-endpoint path. The config is non-null here because only
     * upload calls this, after checking it.
     */
    private void uploadMoocFile(UriFile file, CloudUploadConfig config, UploadCallback callback) {
        MoocFileCrcResponse crcResponse = new MoocFileCrcResponse();
        crcResponse.setExist(false);
        uploadMoocAfterCrc(file, config, crcResponse, callback);
    }

    /**
     * Reads only the image bounds (inJustDecodeBounds), not the pixels, and returns {width,
     * height}. A null file gives {0, 0}. A stream error is printed, and whatever BitmapFactory
     * left in the options is returned.
     */
    private long[] getImageSize(UriFile file) {

        long[] size = new long[2];
        if (file != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try {
                BitmapFactory.decodeStream(AppLifecycleManager.getInstance().getApplication().getContentResolver().openInputStream(file.getUri()), null, options);
            } catch (Exception e) {
                e.printStackTrace();
            }
            size[0] = options.outWidth;
            size[1] = options.outHeight;
            return size;
        }
        return size;
    }

    /**
     * Null until the first multipart upload is built. After that it returns the latest one, which
     * may already have finished.
     */
    public Call<String> getUploadCall() {
        return uploadCall;
    }

    /**
     * Copies the fields into the existing object instead of replacing it, and ignores null. The
     * values hold only until the next notifyResult, so this must be called before each mirror
     * upload.
     */
    public void setMirrorConfig(MirrorConfig config) {
        if (config != null) {
            this.mirrorConfig.setMirrorConfig(config.getMirrorConfig());
            mirrorConfig.setIsMirror(config.getIsMirror());
            mirrorConfig.setFid(config.getFid());
        }
    }
}
