/*
 * Uploads files given as content URIs to a cloud storage service and reports each outcome to an
 * Observer, as a Result or, for a batch, as a list of JSONObjects. uploadUriFull loads a UriFile
 * and then picks one of two routes from the CloudUploadConfig. The pan route runs checkFileCrc,
 * uploadFile and requestCloudUpload; the configured-URL route runs checkMoocCrcThenUpload,
 * uploadMoocFile and onMoocCrcResult. Either route may first ask the server whether it already
 * holds the content: if it does, the existing file is recorded, and if not, a multipart form is
 * sent. Successes meet in collectResult and failures in notifyError, and the singleton shares
 * uriList, resultList and currentCall across every upload started through it.
 */
package cloud.belrafen.upload;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.ContentResolver;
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
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;

import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import app.base.lifecycle.AppLifecycleManager;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.ResponseParser;
import app.base2.util.StringUtils2;
import app.cache.store.Logger2;
import app.cloud.audio.StreamUtils;
import app.dalnetia.api.DalneTiaApi;
import app.dalnetia.api.TokenInterceptor;
import app.dalnetia.mirror.MirrorResolver;
import app.dalnetia.mirror.PanConfig;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudUploadHelper {

    /**
     * Its size is the number of finished files collectResult waits for before it delivers
     * resultList; null means each file is reported on its own.
     */
    public List<Uri> uriList=null;//记录uri.
    /**
     * One JSONObject per file of the current batch, kept in the order the uploads finish rather
     * than the order of the URIs; only uploadUris replaces it with an empty list.
     */
    public List<JSONObject> resultList=null;//记录返回结果
    /**
     * The most recently enqueued multipart upload. In a batch each file overwrites it, so cancel
     * stops only the last one started; the check and create-from-CRC requests are never stored
     * here.
     */
    public Call<String> currentCall;
    public static CloudUploadHelper instance;

    /**
     * Creates the shared helper lazily with double-checked locking, so the first caller builds it
     * and every later caller gets that same object.
     */
    public static CloudUploadHelper getInstance() {
        if (instance == null) {
            synchronized (CloudUploadHelper.class) {
                if (instance == null) {
                    instance = new CloudUploadHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Starts one upload per URI with no listener and no config, so every file takes the direct pan
     * upload without a content check. The observer gets the whole resultList once the last file
     * succeeds, and a failing file calls it at once with an error Result. An empty list starts
     * nothing and never calls the observer.
     */
    public void uploadUris(LifecycleOwner lifecycleOwner, List<Uri> uriList, Observer<Object> observer) {
        // Reset before any request starts, so the count in collectResult begins at zero for this
        // batch.
        resultList=new ArrayList<>();
        this.uriList = new ArrayList<>();
        // The field holds its own list, so later changes to the caller's list do not alter the
        // size collectResult compares against.
        this.uriList.addAll(uriList);
        if (uriList.size() > 0) {
            for (Uri uri: uriList) {
                uploadUriFull(lifecycleOwner,null,null,uri,observer);
            }

        }
    }

    /**
     * Uploads one URI with no listener or config, which always goes through uploadWithoutCrc to
     * the pan upload; the observer receives one Result.
     */
    public void uploadUri(LifecycleOwner lifecycleOwner, Uri uri, Observer<Object> observer) {
        uriList = null;
        uploadUriFull(lifecycleOwner,null,null,uri,observer);
    }

    /**
     * 使用上传配置上传uri
     */
    public void uploadUriWithConfig(LifecycleOwner lifecycleOwner,CloudUploadConfig config, Uri uri, Observer<Object> observer) {
        // With a config, the callback in uploadUriFull uses its upload configs to decide whether
        // to check the content first and which endpoint to use.
        uriList = null;
        uploadUriFull(lifecycleOwner,null,config,uri,observer);
    }

    /**
     * 上传uri支持文件进度
     */
    public void uploadUriWithListener(LifecycleOwner lifecycleOwner, UploadListener listener, Uri uri, Observer<Object> observer) {
        // Without a config this always takes the direct pan upload; the listener gets onStart at
        // once and onProgress while the file body is written.
        uriList = null;
        uploadUriFull(lifecycleOwner,listener,null,uri,observer);
    }

    /**
     * 上传uri
     */
    public void uploadUriFull(LifecycleOwner lifeOwner, UploadListener listener, CloudUploadConfig config, Uri uri, Observer<Object> observer){
        // A null URI returns before onStart, so neither the listener nor the observer hears
        // anything.
        if (uri == null) {
            return;
        }
        if(listener!=null){
            listener.onStart();
        }
        // The UriFile loads asynchronously with the application context, and the routing below
        // runs in the LiveData callback each time the loader emits.
        UriFile.factory().createLoader().loadUriFile(AppLifecycleManager.getInstance().getApplication(), uri).observeForever(new Observer<UriFile>() {
            @Override
            public void onChanged(@Nullable UriFile uriFile) {
                if(config!=null){
                    // The remove call strips checkCrc from the map that getUploadConfigs returns,
                    // so the emptiness tests below see only the remaining keys; an absent key or
                    // any value other than "0" means the content is checked.
                    Map<String, String> uploadConfigs = config.getUploadConfigs();
                    //为null时默认检查，checkCrc取出后remove掉
                    boolean bCheckCrc = !(uploadConfigs != null && Objects.equals("0",uploadConfigs.remove("checkCrc")));
                    // Example: {checkCrc=0, uploadUrl=u} gives no check and leaves {uploadUrl=u},
                    // so a u accepted by isCloudUrl goes to uploadWithoutMoocCrc. {checkCrc=1}
                    // gives a check and leaves an empty map, so checkFileCrc runs, and a null map
                    // likewise reaches checkFileCrc.
                    if(bCheckCrc){
                        //需要走检查
                        //先查询crc的状态
                        if(uploadConfigs!=null&&!uploadConfigs.isEmpty())
                            checkMoocCrcThenUpload(lifeOwner,listener,config,uriFile,observer);
                        else
                            checkFileCrc(lifeOwner,listener,config,uriFile,observer);
                    }else{
                        //2.无上传配置，不需要检查crc直接上传
                            if(uploadConfigs==null||uploadConfigs.isEmpty()){
                                // The config is still passed on here, so its timeouts and params
                                // apply to the pan upload.
                                uploadWithoutCrc(uriFile,lifeOwner,listener,config,observer);
                            }else{
                                //3.有uploadUrl使用url去上传
                                if(StringUtils2.isCloudUrl(uploadConfigs.get("uploadUrl"))){
                                    // An uploadUrl accepted by isCloudUrl sends the file to that
                                    // URL with no content check; any other value falls back to the
                                    // pan upload.
                                    uploadWithoutMoocCrc(uriFile,lifeOwner,listener,config,observer);
                                }else{
                                    uploadWithoutCrc(uriFile,lifeOwner,listener,config,observer);
                                }
                            }
                        }
                }else{
                    // Without a config the pan upload runs unchecked, with uploadFile's
                    // Integer.MAX_VALUE timeouts and no extra params.
                    uploadWithoutCrc(uriFile,lifeOwner,listener,null,observer);
                }
            }
        });
    }

    /**
     * 不先检查crc，直接上传
     */
    private void uploadWithoutCrc(@Nullable UriFile uriFile, LifecycleOwner lifeOwner,UploadListener listener, CloudUploadConfig config, Observer<Object> observer) {
        // exist set to false forces uploadFile into its send branch rather than the
        // create-from-CRC branch.
        FileCrcResponse crcResponse = new FileCrcResponse();
        crcResponse.setExist(false);
        uploadFile(lifeOwner,listener,uriFile, config, crcResponse, observer);
    }

    private void checkMoocCrcThenUpload(LifecycleOwner lifecycleOwner,UploadListener listener,CloudUploadConfig config,UriFile uriFile, Observer observer) {
        // Only reached with a non-empty upload-config map. Without uploadCrcUrl the file goes by
        // the pan route, not to uploadUrl.
        String checkCrcUrl = config.getUploadConfigs().get("uploadCrcUrl");
        if(StringUtils2.isEmpty(checkCrcUrl)){
            //不需要检查
            uploadWithoutCrc(uriFile, lifecycleOwner,listener,config, observer);
            return;
        }

        String baseUrl = MirrorResolver.resolveYunPanUrl("", 0, "");


        // Gson turns the raw body into a MoocFileCrcResponse. readFileCrc reads the whole file on
        // the calling thread before the request is made, and the string it returns is what the
        // server is asked about.
        ApiClient.getInstance().withParser(new ResponseParser<MoocFileCrcResponse>() {
            @Override
            public MoocFileCrcResponse parse(ResponseBody body) throws IOException {
                return GsonProvider.getGson().fromJson(body.string(), MoocFileCrcResponse.class);
            }
        }).withBaseUrl(baseUrl)
                .create(DalneTiaApi.class)
                .getMoocFileCrcLive(checkCrcUrl,AccountManager.getInstance().getCurrentAccount().getPuid(), readFileCrc(uriFile))
                .observe(lifecycleOwner, new Observer<Resource2<MoocFileCrcResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<MoocFileCrcResponse> crcResponseResource) {
                        // A success with null data, or any state that is neither success nor
                        // error, is ignored and produces no callback.
                        if (crcResponseResource.isSuccess() && crcResponseResource.data != null) {
                            uploadMoocFile(lifecycleOwner,listener,uriFile, config, crcResponseResource.data, observer);
                            return;
                        }
                        if (crcResponseResource.isError()) {
                            notifyError(observer, new Result());
                        }
                    }
                });
    }

    private void uploadWithoutMoocCrc(UriFile uriFile,LifecycleOwner lifeOwner,UploadListener listener, CloudUploadConfig config, Observer<Object> observer) {
        // The configured-URL counterpart of uploadWithoutCrc: exist false makes uploadMoocFile
        // send the file.
        MoocFileCrcResponse crcResponse = new MoocFileCrcResponse();
        crcResponse.setExist(false);
        uploadMoocFile(lifeOwner,listener,uriFile, config, crcResponse, observer);
    }

    /**
     * Returns {width, height} of an image without decoding its pixels and is used only for batch
     * entries; a null file gives {0, 0}.
     */
    private long[] readImageSize(UriFile uriFile) {
        if (uriFile == null) {
            return new long[]{0, 0};
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeStream fill only outWidth and outHeight, without building
        // a bitmap.
        options.inJustDecodeBounds = true;
        try {
            Uri uri = uriFile.getUri();
            ContentResolver contentResolver = AppLifecycleManager.getInstance().getApplication().getContentResolver();
            BitmapFactory.decodeStream(contentResolver.openInputStream(uri), null, options);
        } catch (Exception e) {
            // On failure the sizes are whatever the options already hold, and the batch entry is
            // still built from them.
            e.printStackTrace();
        }
        long imageWidth = options.outWidth;
        long imageHeight = options.outHeight;
        return new long[]{imageWidth, imageHeight};
    }

    /**
     * Asks the pan service, through the token interceptor, whether content matching readFileCrc's
     * string is already stored. A success hands the reply to uploadFile, whose exist flag chooses
     * between sending the file and creating it from the stored copy.
     */
    private void checkFileCrc(LifecycleOwner lifecycleOwner,UploadListener listener,CloudUploadConfig config, UriFile uriFile, Observer observer) {
        ApiClient.getInstance()
                .withInterceptors(new TokenInterceptor())
                .withParser(new ResponseParser<FileCrcResponse>() {
                    @Override
                    public FileCrcResponse parse(ResponseBody body) throws IOException {
                        return GsonProvider.getGson().fromJson(body.string(), FileCrcResponse.class);
                    }
                }).withBaseUrl(PanConfig.panUrl)
                .create(DalneTiaApi.class)
                .getCrcStorageStatusLive(AccountManager.getInstance().getCurrentAccount().getPuid(), readFileCrc(uriFile))
                .observe(lifecycleOwner, new Observer<Resource2<FileCrcResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<FileCrcResponse> fileCrcResponse) {
                        if (fileCrcResponse.isSuccess() && fileCrcResponse.data != null) {
                            uploadFile(lifecycleOwner,listener,uriFile, config, fileCrcResponse.data, observer);
                            return;
                        }
                        if (fileCrcResponse.isError()) {
                            notifyError(observer, new Result());
                        }
                    }
                });
    }

    //mooc 文件上传
    private void uploadMoocFile(LifecycleOwner lifecycleOwner,UploadListener listener,UriFile uriFile, CloudUploadConfig config, MoocFileCrcResponse crcResponse, Observer observer){

        // exist false means the server has no copy, so the file is sent; otherwise the existing
        // file record in crcResponse is used.
        if (!crcResponse.isExist()) {
            String uploadMoocUrl = config.getUploadConfigs().get("uploadUrl");
            // This route needs uploadUrl; without it an error is reported and no request is made.
            if(StringUtils2.isEmpty(uploadMoocUrl)){
                notifyError(observer, new Result());
                return;
            }
            HashMap<String, RequestBody> stringRequestBodyMap = new HashMap<>();
            MultipartUtils.putTextPart(stringRequestBodyMap, "puid", AccountManager.getInstance().getCurrentAccount().getPuid());
            // Progress of writing the file body is forwarded to the listener when one was given.
            UriRequestBody filePart = new UriRequestBody(uriFile, new ProgressListener() {
                @Override
                public void onProgress(long bytesWrite, long contentLength, boolean done) {
                    if (listener != null) {
                        listener.onProgress(bytesWrite, contentLength, done);
                    }
                }
            });
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            String baseUrl = MirrorResolver.resolveYunPanUrl("", 0, "");
            HashMap<String, String> uploadParams = new HashMap<>();
            // Entries of config.params are passed to the API call as their own map, next to the
            // multipart body.
            if(config!=null){
                if(!config.getParams().isEmpty()){
                    Set<String> keySet = config.getParams().keySet();
                    for(Iterator<String> it=keySet.iterator();it.hasNext();){
                        String key=it.next();
                        uploadParams.put(key,config.getParams().get(key));
                    }
                }
            }
            // The body holds two parts: the file under its UriFile name, and the current account's
            // puid.
            builder.addFormDataPart("file", uriFile.getName(), filePart).addFormDataPart("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
            // Both timeouts are Integer.MAX_VALUE, because this route ignores config timeouts. The
            // call is kept in currentCall so cancel can stop it.
            currentCall=ApiClient.getInstance().readTimeout(Integer.MAX_VALUE).writeTimeout(Integer.MAX_VALUE).withBaseUrl(baseUrl).create(DalneTiaApi.class).uploadMultipartToUrlTextFirst(uploadMoocUrl, uploadParams, builder.build());

            currentCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call2, Response<String> response2) {
                    // A non-2xx status or an empty body counts as an error, and only a non-empty
                    // body is parsed.
                    if(!response2.isSuccessful()||StringUtils3.isEmpty(response2.body())){
                        notifyError(observer, new Result());
                        return;
                    }
                    parseUploadResponse(response2, uriFile, observer,listener);
                }

                @Override
                public void onFailure(Call<String> call2, Throwable e) {
                    // Network failures and cancellations both arrive here and are reported as the
                    // same generic error.
                    notifyError(observer, new Result());
                }
            });
            return;
        }
        //文件已存在
        onMoocCrcResult(uriFile,crcResponse,observer);
    }

    private void uploadFile(LifecycleOwner lifecycleOwner,UploadListener listener,UriFile uriFile, CloudUploadConfig config, FileCrcResponse crcResponse, Observer observer) {

        if (!crcResponse.isExist()) {
            HashMap<String, RequestBody> stringRequestBodyMap = new HashMap<>();
            MultipartUtils.putTextPart(stringRequestBodyMap, "puid", AccountManager.getInstance().getCurrentAccount().getPuid());
            UriRequestBody filePart = new UriRequestBody(uriFile, new ProgressListener() {
                @Override
                public void onProgress(long bytesWrite, long contentLength, boolean done) {
                    if (listener != null) {
                        listener.onProgress(bytesWrite, contentLength, done);
                    }
                }
            });
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            String baseUrl;
            HashMap<String, String> uploadParams = new HashMap<>();
            // Both timeouts default to Integer.MAX_VALUE, and a config replaces them with its own
            // read and write values.
            long nReadTimeout=Integer.MAX_VALUE;
            long nWriteTimeOut=Integer.MAX_VALUE;
            if(config!=null){
                nReadTimeout=config.getReadTimeOut();
                nWriteTimeOut=config.getWriteTimeOut();
                if(!config.getParams().isEmpty()){
                    Set<String> keySet = config.getParams().keySet();
                    for(Iterator<String> it=keySet.iterator();it.hasNext();){
                        String key=it.next();
                        uploadParams.put(key,config.getParams().get(key));
                    }
                }
            }
            // The pan route always uses PanConfig.panUrl with the token interceptor, whatever
            // uploadUrl the config holds.
            baseUrl = PanConfig.panUrl;
            builder.addFormDataPart("file", uriFile.getName(), filePart).addFormDataPart("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
            currentCall= ApiClient.getInstance()
                    .withInterceptors(new TokenInterceptor())
                    .readTimeout(nReadTimeout)
                    .writeTimeout(nWriteTimeOut)
                    .withBaseUrl(baseUrl).create(DalneTiaApi.class)
                    .uploadFormParts(uploadParams, builder.build());
            currentCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call2, Response<String> response2) {
                    // A success with an empty body, an unsuccessful status and onFailure all
                    // produce the same generic error Result.
                    if(response2.isSuccessful()){
                        if(StringUtils3.isEmpty(response2.body())){
                            notifyError(observer, new Result());
                            return;
                        }
                        parseUploadResponse(response2, uriFile, observer,listener);
                    }else{
                        notifyError(observer, new Result());
                    }

                }

                @Override
                public void onFailure(Call<String> call2, Throwable e) {
                    notifyError(observer,new Result());
                }
            });
            return;
        }
        //文件已存在
        requestCloudUpload(lifecycleOwner,crcResponse,uriFile,observer);
    }

    /**
     * Builds a Result for a file the configured-URL server already holds. The status follows the
     * reply's result flag, but the file is collected either way; an exception, for example from a
     * null data object, reports an error instead.
     */
    private void onMoocCrcResult(final UriFile uriFile, MoocFileCrcResponse crcResponse, Observer observer) {
        try {
            Result result = new Result();
            String message = crcResponse.getMsg();
            DalneTiaFile1 cloudFile = crcResponse.getData();
            result.setMessage(message);
            result.setStatus(crcResponse.getResult() ? 1 : 0);
            // parentPath is stored as the JSON string {"objectId": id} built from the file's own
            // object id, the same shape parseUploadResponse and onCloudUploadResult store.
            JSONObject parentPath = new JSONObject();
            parentPath.put("objectId", cloudFile.getObjectId());
            cloudFile.setParentPath(parentPath.toString());
            result.setData(cloudFile);
            collectResult(result, cloudFile, uriFile, observer);
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(observer, new Result());
        }
    }

    /**
     * When the pan service already holds the content, this asks it to create a file record from
     * the stored CRC, using this file's length, its name and the current time in milliseconds,
     * instead of sending the bytes.
     */
    private void requestCloudUpload(LifecycleOwner lifecycleOwner,FileCrcResponse crcResponse,UriFile uriFile,Observer observer){
        ApiClient.getInstance()
                .withInterceptors(new TokenInterceptor())
                .withBaseUrl(PanConfig.panUrl).create(DalneTiaApi.class)
                .createFileFromCrcLive(AccountManager.getInstance().getCurrentAccount().getPuid(), uriFile.length(),
                        uriFile.getName(), System.currentTimeMillis(), crcResponse.getData().getCrc())
                .observe(lifecycleOwner, new Observer<Resource2<CloudUploadResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudUploadResponse> cloudUploadResponseResource) {
                        if (cloudUploadResponseResource.isSuccess() && cloudUploadResponseResource.data != null) {
                            onCloudUploadResult(uriFile, cloudUploadResponseResource.data, observer);
                            return;
                        }
                        if (cloudUploadResponseResource.isError()) {
                            notifyError(observer, new Result());
                        }
                    }
                });
    }

    /**
     * A true result flag collects the file. A false flag goes to notifyError, which replaces the
     * server's message and status with the generic error ones.
     */
    private void onCloudUploadResult(final UriFile uriFile, CloudUploadResponse cloudUploadResponse, Observer observer) {
        try {
            Result result = new Result();
            String message = cloudUploadResponse.getMsg();
            result.setMessage(message);
            result.setStatus(cloudUploadResponse.getResult() ? 1 : 0);
            if (cloudUploadResponse.getResult()) {
                DalneTiaFile1 cloudFile = cloudUploadResponse.getData();
                JSONObject parentPath = new JSONObject();
                parentPath.put("objectId", cloudFile.getObjectId());
                cloudFile.setParentPath(parentPath.toString());
                collectResult(result, cloudFile, uriFile, observer);
            } else {
                notifyError(observer, result);
            }
        } catch (JSONException e) {
            Logger2.getLogger().error(LOG_TAG, Log.getStackTraceString(e));
            notifyError(observer, new Result());
        }
    }

    /**
     * Every error path ends here. The status is forced to 0 and the message to a fixed text, so
     * any message already set on the given Result is lost, and in a batch the observer gets this
     * Result rather than the list.
     */
    private void notifyError(Observer observer, Result result) {
        result.setStatus(0);
        result.setMessage("访问接口异常");
        observer.onChanged(result);
    }

    /**
     * In batch mode this builds one JSONObject per file holding its object id, resid, preview URL
     * as imgUrl, image width and height, and length(). resultList is delivered only when its size
     * equals the batch size; for example, a batch of three URIs calls the observer once, after the
     * third entry is added.
     */
    private void collectResult(Result result, DalneTiaFile1 cloudFile, UriFile uriFile, Observer<Object> observer) {
        // uriList is set by uploadUris and cleared by the single upload calls, so single
        // uploads take this branch.
        if (uriList == null) {
            result.setData(cloudFile);
            observer.onChanged(result);
        } else {
            try {
                long[] imageSize = readImageSize(uriFile);
                JSONObject res = new JSONObject();
                res.put("objectid", cloudFile.getObjectId());
                res.put("resid", cloudFile.getResid());
                res.put("imgUrl", cloudFile.getPreviewUrl());
                res.put("width", imageSize[0]);
                res.put("height", imageSize[1]);
                res.put("size", uriFile.length());
                resultList.add(res);
                // A file that failed, or an entry lost to the exception below, keeps the count
                // under the batch size, so the list is then never delivered.
                if (resultList.size() == uriList.size()) {
                    observer.onChanged(resultList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the upload reply as JSON, taking the status from result and the message from msg. On
     * success the data object becomes a DalneTiaFile1 through Gson and is collected.
     */
    private void parseUploadResponse(Response<String> response2, final UriFile uriFile, final Observer observer, final UploadListener listener) {
        try {
            // A body that is not a JSON object throws JSONException, which is logged under LOG_TAG
            // and reported as a generic error.
            JSONObject obj = new JSONObject(response2.body());
            Result result = new Result();
            boolean isSuccess = obj.optBoolean("result");
            String message = obj.optString("msg");
            result.setMessage(message);
            result.setStatus(isSuccess ? 1 : 0);
            if (isSuccess) {
                // When "data" is missing, the observer is told of an error.
                JSONObject resObj = obj.optJSONObject("data");
                if (resObj == null) {
                    notifyError(observer, result);
                    return;
                }

                DalneTiaFile1 cloudFile = GsonProvider.getGson().fromJson(resObj.toString(), DalneTiaFile1.class);
                JSONObject parentPath = new JSONObject();
                parentPath.put("objectId", cloudFile.getObjectId());
                cloudFile.setParentPath(parentPath.toString());
                result.setData(cloudFile);
                collectResult(result, cloudFile, uriFile, observer);
            } else {
                notifyError(observer, result);
            }
        } catch (JSONException e) {
            Logger2.getLogger().error(LOG_TAG, Log.getStackTraceString(e));
            notifyError(observer, new Result());
        }
    }

    /**
     * Reads the file's whole content through the content resolver with StreamUtils.readAll, and
     * returns that string as the value sent to both content checks. Any exception leaves the
     * content unread, and blank content comes back as an empty string.
     */
    private String readFileCrc(UriFile uriFile) {
        String content = "";
        try {
            ContentResolver contentResolver = AppLifecycleManager.getInstance().getApplication().getContentResolver();
            InputStream inputStream = contentResolver.openInputStream(uriFile.getUri());
            content = StreamUtils.readAll(inputStream);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return StringUtils3.isBlank(content) ? "" : content;
    }

    /**
     * 取消上传
     */
    public void cancel() {
        // isExecuted becomes true once enqueue has run, so a call that was never enqueued is left
        // alone. Clearing the field afterwards makes a second cancel do nothing.
        if (currentCall != null && currentCall.isExecuted()) {
            currentCall.cancel();
            currentCall = null;
        }
    }

    /**
     * Callbacks for one upload: onStart comes from uploadUriFull before the file is loaded, and
     * onProgress comes from the file body as it is written, with done passed through from the
     * request body.
     */
    public interface UploadListener {
        void onProgress(long bytesWrite, long contentLength, boolean done);

        void onStart();
    }

    /**
     * Tag passed to Logger2 when a reply cannot be parsed as JSON.
     */
    public static final String LOG_TAG = "c";
}
