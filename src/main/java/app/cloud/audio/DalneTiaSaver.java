/*
 * Saves attachments, local files picked by Uri, and existing cloud-disk files or folders into a
 * cloud-disk folder. Each request gets a freshly built DalneTiaApi client at PanConfig.panUrl with
 * a TokenInterceptor. saveAttachment and saveAttachments dispatch by attachment kind. saveUri
 * loads a UriFile, asks the server whether content with that data is already stored, and then
 * either registers the stored copy or streams a multipart upload. Most paths pick one of two
 * endpoints by DalneTiaFileHelper.isOwnedRwShare on the folder argument, and outcomes reach a
 * ResultListener2 as RESULT_SUCCESS or RESULT_FAILURE with a message. LiveData requests are
 * observed with the Context cast to LifecycleOwner, so that Context must implement it, and the
 * shared singleton keeps the latest multipart call in uploadCall for cancelUpload.
 */
package app.cloud.audio;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.elnoren.android.file.UriFile;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.attachment.model.MicroCourse;
import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudUploadResponse;
import com.elnoren.mobile.dalnetia.bean.FileCrcResponse;
import com.elnoren.mobile.forward.ForwardHeader;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.resource.ResMicroCourse;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.ResponseParser;
import app.util2.ToastUtils2;
import app.json.GsonFactory;
import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import app.base.lifecycle.AppLifecycleManager;
import app.dalnetia.api.DalneTiaApi;
import app.dalnetia.api.TokenInterceptor;
import app.dalnetia.mirror.PanConfig;
import app.launch.CategoryConstants;
import cloud.belrafen.upload.UriRequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Singleton whose only instance-level mutable state is uploadCall. Every other save builds its own
 * client and callback, so several saves can run at once, while cancelUpload reaches only the
 * newest multipart upload.
 */
@NBSInstrumented
public class DalneTiaSaver {
    /**
     * Set once by getInstance and then handed to every caller, so uploadCall is shared by all of
     * them.
     */
    public static DalneTiaSaver instance;
    /**
     * Holds the Retrofit call of the most recent multipart upload. uploadFileMultipart and
     * uploadMultipart overwrite it, and cancelUpload cancels and clears it. Requests that go
     * through LiveData are never stored here.
     */
    public Call<String> uploadCall;
    /**
     * Result codes passed to onResult and onFileResult. saveMicroCourse also compares the
     * CloudResourceSaver result code against RESULT_SUCCESS, so both sides rely on the same
     * values.
     */
    public static final int RESULT_FAILURE = 0;
    public static final int RESULT_SUCCESS = 1;

    /**
     * Receives the outcome of a save. Some paths end without calling it: a request that succeeds
     * but whose body parsed to null, an attachment lacking the payload its type code expects, and
     * a saveAttachmentByType call for a type other than 29 or 26.
     */
    public interface ResultListener2 {
        void onResult(int resultCode, String msg);
    }

    /**
     * onFileResult is called only from parseSaveResponse after a multipart upload, with the
     * DalneTiaFile1 parsed from the reply's data object. It always comes before the onResult call
     * for the same reply.
     */
    public interface FileResultListener extends ResultListener2 {
        void onFileResult(int resultCode, DalneTiaFile1 dalneTiaFile);
    }

    /**
     * onStart fires from saveUri before the Uri is loaded. onProgress fires only during
     * uploadMultipart, with bytes transferred and total from UriRequestBody; uploadFileMultipart
     * and the CRC-based paths report no progress.
     */
    public interface ProgressListener extends FileResultListener {
        void onStart();

        void onProgress(long progress, long max);
    }

    /**
     * Double-checked creation under the class lock. The context argument is not read, so the
     * instance holds no Context and each save method takes its own.
     */
    public static DalneTiaSaver getInstance(Context context) {
        if (instance == null) {
            synchronized (DalneTiaSaver.class) {
                if (instance == null) {
                    instance = new DalneTiaSaver();
                }
            }
        }
        return instance;
    }

    /**
     * Routes by attachment type code: 18 reads getAtt_dalnetia, 38 getAtt_cloudFolder, 41
     * getAtt_micro_course, and everything else goes to saveAttachmentByType. The third argument,
     * named sourceFile, is what every branch uses as the destination folder. folder is passed on
     * but no branch reads it.
     */
    public void saveAttachment(Context context, Attachment attachment, DalneTiaFile1 sourceFile, DalneTiaFile1 folder, ResultListener2 listener) {
        if (18 == attachment.getAttachmentType()) {
            AttDalneTiaFile file = attachment.getAtt_dalnetia();
            // A type-18 attachment without its payload returns here silently, without calling the
            // listener.
            if (null == file) return;

            // The account fetched here is not read by saveDalneTiaFile's callees, which ask
            // AccountManager for the current account again.
            saveDalneTiaFile(context, AccountManager.getInstance().getCurrentAccount(), file, sourceFile, folder, listener);

        } else if (38 == attachment.getAttachmentType()) {
            // The folder payload is converted to DalneTiaFile1 by a JSON round trip, so only
            // fields whose names match between the two classes carry over.
            DalneTiaFile1 dalneTiaFile = GsonFactory.fromJson(GsonFactory.toJson(attachment.getAtt_cloudFolder()), DalneTiaFile1.class);
            // A null conversion result returns without calling the listener.
            if (null == dalneTiaFile) return;

            saveToFolder(context, AccountManager.getInstance().getCurrentAccount(), dalneTiaFile, sourceFile, folder, listener);

        } else if (41 == attachment.getAttachmentType()) {

            // Micro courses are saved through CloudResourceSaver instead of DalneTiaApi, and the
            // folder argument is not passed on.
            saveMicroCourse(context, attachment, sourceFile, listener);

        } else {

            // Every remaining type code lands here, but only 29 and 26 lead to a request.
            saveAttachmentByType(context, AccountManager.getInstance().getCurrentAccount(), attachment, sourceFile, folder, listener);
        }

    }

    /**
     * Copies six fields into a ResMicroCourse and stores its JSON as the content of a Resource
     * keyed by the course uuid, the form CloudResourceSaver.saveFile accepts.
     */
    private Resource toCloudResource(MicroCourse microCourse) {

        ResMicroCourse res = new ResMicroCourse();
        res.setCover(microCourse.getCover());
        res.setInsertTime(microCourse.getInsertTime());
        res.setPuid(microCourse.getPuid());
        res.setTitle(microCourse.getTitle());
        res.setUrl(microCourse.getUrl());
        res.setUuid(microCourse.getUuid());

        Resource resource = new Resource();
        // The same category id string is stored as cataid and used as the lookup key into
        // CategoryConstants.cataNames, so the id and its display name come from one value.
        resource.setCataid("100000026");
        resource.setCataName(CategoryConstants.cataNames.get("100000026"));
        resource.setKey(res.getUuid());
        Gson gson = GsonProvider.getGson();
        // A variable of type Gson passes instanceof Gson whenever it is non-null, so serialisation
        // goes through NBSGsonInstrumentation.toJson. The plain gson.toJson branch is picked only
        // for a null reference, and every Gson parse below uses the same test.
        resource.setContent(!(gson instanceof Gson) ? gson.toJson(res) : NBSGsonInstrumentation.toJson(gson, res));

        return resource;
    }

    /**
     * Saves the attachment's micro course as a Resource into sourceFile, which here is the
     * destination folder from saveAttachment. A missing course reports failure with a fixed
     * message, and no request is made.
     */
    private void saveMicroCourse(Context context, Attachment attachment, DalneTiaFile1 sourceFile, ResultListener2 listener) {
        MicroCourse microCourse = attachment.getAtt_micro_course();
        if (null == microCourse) {
            if (null != listener) {
                listener.onResult(RESULT_FAILURE, "速课信息有误！");
            }
            return;
        }

        Resource resource = toCloudResource(microCourse);

        // The trailing 4 is passed to CloudResourceSaver.saveFile unchanged. The result arrives in
        // its SaveCallback rather than through a LiveData observer, so this path needs no
        // LifecycleOwner.
        CloudResourceSaver.getInstance(context).saveFile(context, resource, sourceFile, new CloudResourceSaver.SaveCallback() {
            @Override
            public void onSaveResult(int resultCode, String msg) {
                // Success forwards an empty message, while failure forwards the saver's own
                // message. Both outcomes also show a toast through the given context.
                if (resultCode == RESULT_SUCCESS) {
                    listener.onResult(RESULT_SUCCESS, "");
                    ToastUtils2.show(context, "速课保存到云盘成功");
                } else {
                    listener.onResult(RESULT_FAILURE, msg);
                    ToastUtils2.show(context, "速课保存到云盘失败");
                }
            }
        }, 4);
    }

    /**
     * 保存云盘文件 {@link #saveDalneTiaFile(Context, Account, AttDalneTiaFile, DalneTiaFile1, DalneTiaFile1, ResultListener2)}
     */
    private void saveDalneTiaFile(Context context, Account account, AttDalneTiaFile file, DalneTiaFile1 targetFolder, DalneTiaFile1 parentFiles, ResultListener2 listener) {
        // isOwnedRwShare on the destination picks the endpoint. saveCloudFileToDisk calls
        // saveShareFrom and sends the source owner as sarepuid; saveCloudFileToFolder calls
        // saveToShare with the folder's shareid and the owner as frompuid.
        if (DalneTiaFileHelper.isOwnedRwShare(targetFolder)) {
            //- 云盘文件 保存本人创建的共享文件夹中
            saveCloudFileToDisk(context, account, file, targetFolder, listener);
        } else {
            //- 云盘文件 保存其它树rw的共享文件夹和个人的文件夹中
            saveCloudFileToFolder(context, account, file, targetFolder, listener);
        }
    }

    /**
     * 保存个人或共享的文件夹 {@link #saveToFolder(Context, Account, DalneTiaFile1, DalneTiaFile1, DalneTiaFile1, ResultListener2)}
     */
    private void saveToFolder(Context context, Account account, DalneTiaFile1 file, DalneTiaFile1 targetFolder, DalneTiaFile1 fromFolder, ResultListener2 listener) {
        // Same split as saveDalneTiaFile, but for a whole folder: saveSharedFile calls saveShare
        // and shareCloudFile calls saveShareToShare. Both read getShareInfo from the source, and
        // shareCloudFile also from the destination, so those must be non-null on the chosen path.
        if (DalneTiaFileHelper.isOwnedRwShare(targetFolder)) {
            //- 保存本人创建的共享文件夹中
            saveSharedFile(context, file, targetFolder, listener);
        } else {
            //- 保存个人文件夹，其它rw的共享文件夹
            shareCloudFile(context, file, targetFolder, listener);
        }
    }

    /**
     * 先查询文件的CRC，再决定转存或上传
     */
    private void saveUriFileWithCrc(Context context, UriFile sourceFile, DalneTiaFile1 from, DalneTiaFile1 targetFolder, ResultListener2 listener) {

        // The second query argument is the whole content of the Uri, read as a string by
        // readFileText on the calling thread before the request starts; a failed read sends an
        // empty string. The reply is observed with context as LifecycleOwner, so no result arrives
        // once that owner is destroyed.
        ApiClient
                .builder()
                .addInterceptors(new TokenInterceptor())
                .responseParser(new ResponseParser<FileCrcResponse>() {
                    // The body is read fully as a string and mapped to FileCrcResponse with the
                    // Gson from GsonProvider. Every LiveData request in this class repeats this
                    // parser with its own response class.
                    @Override
                    public FileCrcResponse parse(ResponseBody body) throws IOException {
                        String json = body.string();
                        Gson gson = GsonProvider.getGson();
                        return !(gson instanceof Gson) ? gson.fromJson(json, FileCrcResponse.class)
                                : NBSGsonInstrumentation.fromJson(gson, json, FileCrcResponse.class);
                    }
                })
                .baseUrl(PanConfig.panUrl)
                .create(DalneTiaApi.class)
                .getCrcStorageStatusLive(AccountManager.getInstance().getCurrentAccount().getPuid(), readFileText(sourceFile))
                .observe((LifecycleOwner) context, new Observer<Resource2<FileCrcResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<FileCrcResponse> fileCrcResponseResource) {
                        // Loading emissions are skipped, so the listener sees only the final
                        // success or error.
                        if (fileCrcResponseResource.isLoading()) {
                            return;
                        }
                        if (fileCrcResponseResource.isSuccess()) {
                            // Only a parsed body moves on. A success with a null body reports the
                            // message of error, the same field the error branch reads.
                            if (null != fileCrcResponseResource.data) {
                                forwardSaveAfterCrc(context, fileCrcResponseResource.data, AccountManager.getInstance().getCurrentAccount(), sourceFile, from, targetFolder, listener);
                            } else {
                                if (null != listener) {
                                    listener.onResult(RESULT_FAILURE, fileCrcResponseResource.error.getMessage());
                                }
                            }
                        } else if (fileCrcResponseResource.isError()) {
                            if (null != listener) {
                                listener.onResult(RESULT_FAILURE, fileCrcResponseResource.error.getMessage());
                            }
                        }
                    }
                });

    }

    /**
     * Chooses by the server's isExist flag: content the server already has is registered without
     * sending bytes, and anything else is uploaded in full. A null sourceFile returns without
     * calling the listener, which is how a null UriFile from saveUri ends.
     */
    private void forwardSaveAfterCrc(Context context, FileCrcResponse crcResponse, Account account, UriFile sourceFile, DalneTiaFile1 from, DalneTiaFile1 targetFolder, ResultListener2 listener) {

        if (null == sourceFile) return;

        if (crcResponse.isExist()) {
            //- 已存在 进行重复性转存
            saveAfterCrc(context, crcResponse, AccountManager.getInstance().getCurrentAccount(), sourceFile, from, targetFolder, listener);
        } else {
            //- 执行普通的上传逻辑
            saveFileToFolder(context, sourceFile, from, targetFolder, listener);
        }

    }

    /**
     * Both branches use from as the destination and ignore targetFolder. An owned read-write share
     * goes to uploadWithCrc, and any other folder goes to uploadAfterCheck, which also needs the
     * folder's shareid.
     */
    private void saveAfterCrc(Context context, FileCrcResponse crcResponse, Account account, UriFile sourceFile, DalneTiaFile1 from, DalneTiaFile1 targetFolder, ResultListener2 listener) {
        if (DalneTiaFileHelper.isOwnedRwShare(from)) {
            //- 重点保存是否存在的CRC逻辑
            uploadWithCrc(context, crcResponse, sourceFile, from, listener);
        } else {
            //- 重点保存是否存在的CRC逻辑
            uploadAfterCheck(context, crcResponse, sourceFile, from, listener);
        }
    }

    /**
     * Registers already-stored content in a shared folder by crc, size, name, and the folder's
     * shareid and resid, so no file bytes are sent. fileCrcResponse.getData() and
     * targetFolder.getShareInfo() must be non-null.
     */
    private void uploadAfterCheck(Context context, FileCrcResponse fileCrcResponse, UriFile sourceFile, DalneTiaFile1 targetFolder, ResultListener2 listener) {

        ApiClient
                .builder()
                .addInterceptors(new TokenInterceptor())
                .responseParser(new ResponseParser<CloudUploadResponse>() {
                    @Override
                    public CloudUploadResponse parse(ResponseBody body) throws IOException {
                        String json = body.string();
                        Gson gson = GsonProvider.getGson();
                        return !(gson instanceof Gson) ? gson.fromJson(json, CloudUploadResponse.class)
                                : NBSGsonInstrumentation.fromJson(gson, json, CloudUploadResponse.class);
                    }
                })
                .baseUrl(PanConfig.panUrl)
                .create(DalneTiaApi.class)
                .uploadShareFile(AccountManager.getInstance().getCurrentAccount().getPuid(),
                        sourceFile.length(),
                        sourceFile.getName(),
                        targetFolder.getShareInfo().getShareid(),
                        fileCrcResponse.getData().getCrc(),
                        targetFolder.getResid())
                .observe((LifecycleOwner) context, new Observer<Resource2<CloudUploadResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudUploadResponse> cloudUploadResponseResource) {
                        if (cloudUploadResponseResource.isLoading()) {
                            return;
                        }
                        if (cloudUploadResponseResource.isSuccess()) {
                            if (null != cloudUploadResponseResource.data) {
                                // A getResult of false, a null body and a transport error all map
                                // to the same fixed failure text, so the server's own message
                                // never reaches the listener on this path.
                                if (cloudUploadResponseResource.data.getResult()) {
                                    if (null != listener) {
                                        listener.onResult(RESULT_SUCCESS, "保存成功");
                                    }
                                } else {
                                    if (null != listener) {
                                        listener.onResult(RESULT_FAILURE, "保存文件失败");
                                    }
                                }
                            } else {
                                if (null != listener) {
                                    listener.onResult(RESULT_FAILURE, "保存文件失败");
                                }
                            }
                        } else if (cloudUploadResponseResource.isError()) {
                            if (null != listener) {
                                listener.onResult(RESULT_FAILURE, "保存文件失败");
                            }
                        }
                    }
                });

    }

    /**
     * Opens the Uri through the application's ContentResolver and reads it fully with
     * StreamUtils.readToString. Any exception, a null UriFile included, is printed and leaves the
     * text empty. The final check turns an empty read into an empty string.
     */
    private String readFileText(UriFile sourceFile) {
        String fileText = "";
        InputStream inputStream = null;

        try {
            inputStream = AppLifecycleManager.getInstance().getApplication().getContentResolver().openInputStream(sourceFile.getUri());
            fileText = StreamUtils.readToString(inputStream);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return StringUtils3.isEmpty(fileText) ? "" : fileText;
    }

    /**
     * Full upload for content the server does not have yet. An owned read-write share uses
     * uploadMultipart, which reports progress and sends no shareid; other folders use
     * uploadFileMultipart, which adds the shareid. from is the destination, and targetFolder is
     * not read.
     */
    private void saveFileToFolder(Context context, UriFile uriFile, DalneTiaFile1 from, DalneTiaFile1 targetFolder, ResultListener2 listener) {
        if (DalneTiaFileHelper.isOwnedRwShare(from)) {
            uploadMultipart(context, uriFile, from, listener);
        } else {
            uploadFileMultipart(context, uriFile, from, listener);
        }
    }

    /**
     * Entry point for saving a local Uri. onStart runs synchronously before loading, then each
     * UriFile the loader emits starts a CRC check through saveUriFileWithCrc with this context, so
     * the context must be a LifecycleOwner.
     */
    public void saveUri(Context context, Uri uri, DalneTiaFile1 from, DalneTiaFile1 targetFolder, ResultListener2 listener) {
        if (listener instanceof ProgressListener) {
            ((ProgressListener) listener).onStart();
        }
        // The loader gets the Application instead of the passed context. observeForever keeps the
        // observer active whatever the caller's lifecycle state is, so loading starts even if the
        // context is not yet active.
        UriFile.factory().createLoader().loadUriFile(AppLifecycleManager.getInstance().getApplication(), uri).observeForever(new Observer<UriFile>() {
            @Override
            public void onChanged(@Nullable UriFile uriFile) {
                saveUriFileWithCrc(context, uriFile, from, targetFolder, listener);
            }
        });
    }

    /**
     * Saves a cloud-disk file into a share the user owns through saveShareFrom. Null ids and name
     * become empty strings so every key is present; account is not read, and fileList holds a
     * single AttDalneTiaFile.
     */
    private void saveCloudFileToDisk(Context context, Account account, AttDalneTiaFile fileList, DalneTiaFile1 targetFolder, ResultListener2 listener) {
        HashMap<String, Object> map = new HashMap<>();

        map.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        map.put("fldid", targetFolder.getResid() == null ? "" : targetFolder.getResid());
        map.put("sarepuid", fileList.getPuid() == null ? "" : fileList.getPuid());
        map.put("objectid", fileList.getFileId() == null ? "" : fileList.getFileId());
        map.put("fleid", fileList.getResid() == null ? "" : fileList.getResid());
        map.put("fn", fileList.getName() != null ? fileList.getName() : "");
        // extinfo and type are added only when the source has ext info; both values are derived
        // from it by DalneTiaFileHelper.
        if (null != fileList.getExtinfo()) {
            String json = DalneTiaFileHelper.getJsonData(fileList.getExtinfo());
            map.put("extinfo", json);
            map.put("type", DalneTiaFileHelper.getJsonType(fileList.getExtinfo()));
        }
        ApiClient.builder()
                .addInterceptors(new TokenInterceptor())
                .responseParser(new ResponseParser<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse parse(ResponseBody body) throws IOException {
                        String json = body.string();
                        Gson gson = GsonProvider.getGson();
                        return !(gson instanceof Gson) ? gson.fromJson(json, CloudBaseResponse.class)
                                : NBSGsonInstrumentation.fromJson(gson, json, CloudBaseResponse.class);
                    }

                })
                .baseUrl(PanConfig.panUrl)
                .create(DalneTiaApi.class)
                .saveShareFrom(map)
                .observe((LifecycleOwner) context, new Observer<Resource2<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudBaseResponse> dalneTiaFilesResponseResource) {
                        if (dalneTiaFilesResponseResource.isLoading()) {
                            return;
                        }
                        // On success the server's msg is forwarded. A success whose body parsed to
                        // null matches neither inner branch, so the listener hears nothing.
                        if (dalneTiaFilesResponseResource.isSuccess()) {
                            if (null != dalneTiaFilesResponseResource.data) {
                                if (null != listener) {
                                    listener.onResult(RESULT_SUCCESS, dalneTiaFilesResponseResource.data.getMsg());
                                }
                            }
                        } else if (dalneTiaFilesResponseResource.isError()) {
                            if (null != listener) {
                                listener.onResult(RESULT_FAILURE, dalneTiaFilesResponseResource.error.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Saves a cloud-disk file into a folder that is not an owned share through saveToShare. Unlike
     * saveCloudFileToDisk, it sends the folder's shareid and the owner as frompuid, and sends no
     * file name.
     */
    private void saveCloudFileToFolder(Context context, Account account, AttDalneTiaFile file, DalneTiaFile1 targetFolder, ResultListener2 listener) {
        HashMap<String, Object> map = new HashMap<>();

        map.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        map.put("fldid", targetFolder.getResid() == null ? "" : targetFolder.getResid());
        // targetFolder.getShareInfo() must be non-null; only the shareid itself falls back to an
        // empty string.
        map.put("shareid", targetFolder.getShareInfo().getShareid() == null ? "" : targetFolder.getShareInfo().getShareid());
        map.put("fleid", file.getResid() == null ? "" : file.getResid());
        map.put("frompuid", file.getPuid() == null ? "" : file.getPuid());
        map.put("objectid", file.getFileId() != null ? file.getFileId() : "");
        if (null != file.getExtinfo()) {
            String json = DalneTiaFileHelper.getJsonData(file.getExtinfo());
            map.put("extinfo", json);
            map.put("type", DalneTiaFileHelper.getJsonType(file.getExtinfo()));
        }
        ApiClient.builder()
                .addInterceptors(new TokenInterceptor())
                .responseParser(new ResponseParser<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse parse(ResponseBody body) throws IOException {
                        String json = body.string();
                        Gson gson = GsonProvider.getGson();
                        return !(gson instanceof Gson) ? gson.fromJson(json, CloudBaseResponse.class)
                                : NBSGsonInstrumentation.fromJson(gson, json, CloudBaseResponse.class);
                    }

                })
                .baseUrl(PanConfig.panUrl)
                .create(DalneTiaApi.class)
                .saveToShare(map)
                .observe((LifecycleOwner) context, new Observer<Resource2<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudBaseResponse> baseResponseResource) {
                        if (baseResponseResource.isLoading()) {
                            return;
                        }
                        if (baseResponseResource.isSuccess()) {
                            if (null != baseResponseResource.data) {
                                if (null != listener) {
                                    listener.onResult(RESULT_SUCCESS, baseResponseResource.data.getMsg());
                                }
                            }
                        } else if (baseResponseResource.isError()) {
                            if (null != listener) {
                                listener.onResult(RESULT_FAILURE, baseResponseResource.error.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Saves a voice attachment by object id into an owned share through saveShareFrom, first
     * making sure fn ends in an audio extension. With type mp3, the title lecture becomes
     * lecture.mp3, and a.txt becomes a.txt.mp3 if isAudioName rejects txt. An empty or null title
     * is sent unchanged.
     */
    private void saveVoiceFile(Context context, Account account, AttVoice file, DalneTiaFile1 targetFolder, ResultListener2 listener) {
        String tit = file.getFileTitle();
        if (!StringUtils3.isEmpty(tit)) {
            if (tit.lastIndexOf(".") == -1) {
                tit = tit + "." + file.getType();
            } else {
                // extname is the text after the last dot, so a title ending in a dot passes an
                // empty extension to isAudioName.
                String extname = tit.substring(tit.lastIndexOf(".") + 1, tit.length());
                if (!DalneTiaFileHelper.isAudioName(extname)) {
                    tit = tit + "." + file.getType();
                }
            }
        }

        HashMap<String, Object> map = new HashMap<>();

        // Unlike saveCloudFileToDisk, no fleid or sarepuid is sent; objectId2, set earlier by
        // saveWithObjectId, identifies the voice.
        map.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        map.put("fldid", targetFolder.getResid() == null ? "" : targetFolder.getResid());
        map.put("objectid", file.getObjectId2() != null ? file.getObjectId2() : "");
        map.put("fn", tit);

        ApiClient.builder()
                .addInterceptors(new TokenInterceptor())
                .responseParser(new ResponseParser<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse parse(ResponseBody body) throws IOException {
                        String json = body.string();
                        Gson gson = GsonProvider.getGson();
                        return !(gson instanceof Gson) ? gson.fromJson(json, CloudBaseResponse.class)
                                : NBSGsonInstrumentation.fromJson(gson, json, CloudBaseResponse.class);
                    }

                })
                .baseUrl(PanConfig.panUrl)
                .create(DalneTiaApi.class)
                .saveShareFrom(map)
                .observe((LifecycleOwner) context, new Observer<Resource2<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudBaseResponse> dalneTiaFilesResponseResource) {
                        if (dalneTiaFilesResponseResource.isLoading()) {
                            return;
                        }
                        // On success the server's msg is forwarded. A success with a null body
                        // produces no callback.
                        if (dalneTiaFilesResponseResource.isSuccess()) {
                            if (null != dalneTiaFilesResponseResource.data) {
                                if (null != dalneTiaFilesResponseResource.data) {
                                    if (null != listener) {
                                        listener.onResult(RESULT_SUCCESS, dalneTiaFilesResponseResource.data.getMsg());
                                    }
                                } else {
                                    if (null != listener) {
                                        listener.onResult(RESULT_FAILURE, "文件不存在！");
                                    }
                                }
                            }
                        } else if (dalneTiaFilesResponseResource.isError()) {
                            if (null != listener) {
                                listener.onResult(RESULT_FAILURE, dalneTiaFilesResponseResource.error.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Copies a shared item into another share through saveShareToShare. It sends the destination's
     * rw resid and shareid plus the source's shareid and resid. targetFolder.getShareInfo(), its
     * getRw(), and sourceFile.getShareInfo() must all be non-null, since nothing here substitutes
     * empty strings.
     */
    public void shareCloudFile(Context context, DalneTiaFile1 sourceFile, DalneTiaFile1 targetFolder, ResultListener2 listener) {
        ApiClient
                .builder()
                .addInterceptors(new TokenInterceptor())
                .responseParser(new ResponseParser<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse parse(ResponseBody body) throws IOException {
                        String json = body.string();
                        Gson gson = GsonProvider.getGson();
                        return !(gson instanceof Gson) ? gson.fromJson(json, CloudBaseResponse.class)
                                : NBSGsonInstrumentation.fromJson(gson, json, CloudBaseResponse.class);
                    }
                })
                .baseUrl(PanConfig.panUrl)
                .create(DalneTiaApi.class)
                .saveShareToShare(AccountManager.getInstance().getCurrentAccount().getPuid(),
                        targetFolder.getShareInfo().getRw().getResid(),
                        targetFolder.getShareInfo().getShareid(),
                        sourceFile.getShareInfo().getShareid(),
                        sourceFile.getResid())
                .observe((LifecycleOwner) context, new Observer<Resource2<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudBaseResponse> cloudBaseResponseResource) {
                        if (cloudBaseResponseResource.isLoading()) {
                            return;
                        }
                        if (cloudBaseResponseResource.isSuccess()) {
                            if (null != cloudBaseResponseResource.data) {
                                if (null != listener) {
                                    listener.onResult(RESULT_SUCCESS, cloudBaseResponseResource.data.getMsg());
                                }
                            }
                        } else if (cloudBaseResponseResource.isError()) {
                            if (null != listener) {
                                listener.onResult(RESULT_FAILURE, cloudBaseResponseResource.error.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Saves a shared item into a share the user owns through saveShare. The source's shareid and
     * resid identify the item, and targetFolder.getResid() is the destination, sent as is even
     * when null.
     */
    public void saveSharedFile(Context context, DalneTiaFile1 sourceFile, DalneTiaFile1 targetFolder, ResultListener2 listener) {
        ApiClient
                .builder()
                .addInterceptors(new TokenInterceptor())
                .responseParser(new ResponseParser<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse parse(ResponseBody body) throws IOException {
                        String json = body.string();
                        Gson gson = GsonProvider.getGson();
                        return !(gson instanceof Gson) ? gson.fromJson(json, CloudBaseResponse.class)
                                : NBSGsonInstrumentation.fromJson(gson, json, CloudBaseResponse.class);
                    }
                })
                .baseUrl(PanConfig.panUrl)
                .create(DalneTiaApi.class)
                .saveShare(AccountManager.getInstance().getCurrentAccount().getPuid(),
                        sourceFile.getShareInfo().getShareid(),
                        targetFolder.getResid(),
                        sourceFile.getResid())
                .observe((LifecycleOwner) context, new Observer<Resource2<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudBaseResponse> cloudBaseResponseResource) {
                        if (cloudBaseResponseResource.isLoading()) {
                            return;
                        }
                        if (cloudBaseResponseResource.isSuccess()) {
                            if (null != cloudBaseResponseResource.data) {
                                if (null != listener) {
                                    listener.onResult(RESULT_SUCCESS, cloudBaseResponseResource.data.getMsg());
                                }
                            }
                        } else if (cloudBaseResponseResource.isError()) {
                            if (null != listener) {
                                listener.onResult(RESULT_FAILURE, cloudBaseResponseResource.error.getMessage());
                            }
                        }
                    }
                });

    }

    /**
     * Saves a video by object id through saveShareFrom. The type is appended only when the title
     * has no dot at all: clip with type mp4 becomes clip.mp4, but clip.v2 is kept. saveVoiceFile,
     * by contrast, also checks the existing extension.
     */
    private void saveVideoFile(Context context, Account account, AttVideo file, DalneTiaFile1 targetFolder, ResultListener2 listener) {
        String tit = file.getFileTitle();
        if (!StringUtils3.isEmpty(tit) && tit.lastIndexOf(".") == -1) {
            tit = tit + "." + file.getType();
        }

        HashMap<String, Object> map = new HashMap<>();

        map.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        map.put("fldid", targetFolder.getResid() == null ? "" : targetFolder.getResid());
        // sarepuid is sent empty for videos, while saveCloudFileToDisk sends the source owner
        // there.
        map.put("sarepuid", "");
        map.put("objectid", file.getObjectId2() == null ? "" : file.getObjectId2());
        map.put("fleid", file.getResid() != null ? file.getResid() : "");
        map.put("fn", tit);

        ApiClient.builder()
                .addInterceptors(new TokenInterceptor())
                .responseParser(new ResponseParser<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse parse(ResponseBody body) throws IOException {
                        String json = body.string();
                        Gson gson = GsonProvider.getGson();
                        return !(gson instanceof Gson) ? gson.fromJson(json, CloudBaseResponse.class)
                                : NBSGsonInstrumentation.fromJson(gson, json, CloudBaseResponse.class);
                    }

                })
                .baseUrl(PanConfig.panUrl)
                .create(DalneTiaApi.class)
                .saveShareFrom(map)
                .observe((LifecycleOwner) context, new Observer<Resource2<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudBaseResponse> dalneTiaFilesResponseResource) {
                        if (dalneTiaFilesResponseResource.isLoading()) {
                            return;
                        }
                        // Unlike the other saveShareFrom callers, a success with a null body here
                        // reports 文件不存在！ instead of staying silent.
                        if (dalneTiaFilesResponseResource.isSuccess()) {
                            if (null != dalneTiaFilesResponseResource.data) {
                                if (null != listener) {
                                    listener.onResult(RESULT_SUCCESS, dalneTiaFilesResponseResource.data.getMsg());
                                }
                            } else {
                                if (null != listener) {
                                    listener.onResult(RESULT_FAILURE, "文件不存在！");
                                }
                            }
                        } else if (dalneTiaFilesResponseResource.isError()) {
                            if (null != listener) {
                                listener.onResult(RESULT_FAILURE, dalneTiaFilesResponseResource.error.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * 批量保存附件到云盘文件夹
     */
    public void saveAttachments(Context context, List<Attachment> attachments, SourceData extInfo, DalneTiaFile1 fromFolder, DalneTiaFile1 targetFolder, ResultListener2 listener) {
        // Forwards fromFolder as the folder saveAttachmentList saves into; its puid and resid
        // become destPuid and destFolderId. targetFolder is not passed on.
        saveAttachmentList(context, attachments, extInfo, fromFolder, listener);
    }

    /**
     * Builds one JSON entry per attachment and sends them all in a single batchSaveResources
     * request. Payloads are tested in a fixed order: getAtt_dalnetia, getAtt_cloudFolder,
     * getAtt_video, getAtt_voice, then ForwardHeader.toResource, and only the first non-null one
     * counts. Entries that throw while being filled, or whose Resource is null, are dropped, so
     * the batch can be shorter than the list.
     */
    private void saveAttachmentList(Context context, List<Attachment> attachments, SourceData extInfo, DalneTiaFile1 targetFolder, ResultListener2 listener) {
        HashMap<String, Object> map = new HashMap<>();
        JSONArray jsonArray = new JSONArray();
        for (Attachment attachment : attachments) {
            JSONObject resJSON = new JSONObject();
            if (null != attachment.getAtt_dalnetia()) {
                AttDalneTiaFile attDalneTiaFile = attachment.getAtt_dalnetia();
                try {
                    resJSON.put("srcPuid", attDalneTiaFile.getPuid());
                    resJSON.put("srcResid", attDalneTiaFile.getResid());
                    // resType 1 marks the getAtt_dalnetia, video and voice entries, and 2 the
                    // folder entry. Cloud entries carry srcPuid and srcResid, while video and
                    // voice entries carry objectId instead.
                    resJSON.put("resType", 1);
                    resJSON.put("resName", attDalneTiaFile.getName());

                    jsonArray.put(resJSON);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } else if (null != attachment.getAtt_cloudFolder()) {
                // Reuses the round-trip conversion from saveAttachment, so the folder's puid,
                // resid and name are read through DalneTiaFile1.
                DalneTiaFile1 dalneTiaFile = GsonFactory.fromJson(GsonFactory.toJson(attachment.getAtt_cloudFolder()), DalneTiaFile1.class);
                try {
                    resJSON.put("srcPuid", dalneTiaFile.getPuid());
                    resJSON.put("srcResid", dalneTiaFile.getResid());
                    resJSON.put("resType", 2);
                    resJSON.put("resName", dalneTiaFile.getName());

                    jsonArray.put(resJSON);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (null != attachment.getAtt_video()) {
                AttVideo video = attachment.getAtt_video();

                try {
                    resJSON.put("objectId", video.getObjectId2());
                    resJSON.put("resType", 1);
                    resJSON.put("resName", video.getFileTitle());

                    jsonArray.put(resJSON);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (null != attachment.getAtt_voice()) {
                AttVoice voice = attachment.getAtt_voice();

                try {
                    resJSON.put("objectId", voice.getObjectId2());
                    resJSON.put("resType", 1);
                    // The type is appended unless the title already ends with it: memo with mp3
                    // gives memo.mp3, memo.m4a gives memo.m4a.mp3, and memo.mp3 stays. The compare
                    // is exact and case-sensitive. This branch catches Exception, so a null title
                    // drops the entry instead of failing the batch.
                    String type = voice.getType();
                    String name = voice.getFileTitle();
                    if (voice.getFileTitle().lastIndexOf(".") != -1) {
                        if (!Objects.equals(type, name.substring(name.lastIndexOf(".") + 1))) {
                            name = name + "." + type;
                        }
                    } else {
                        name = name + "." + type;
                    }

                    resJSON.put("resName", name);

                    jsonArray.put(resJSON);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {

                // Any other attachment becomes a Resource through ForwardHeader.toResource with
                // extInfo. resType is its category id, resName comes from
                // ResourceNames.resolveTitle, and the whole Resource is embedded as JSON text
                // under extInfo.
                Resource resource = ForwardHeader.toResource(attachment, extInfo);
                if (null != resource) {
                    try {
                        resJSON.put("resType", resource.getCataid());
                        resJSON.put("resName", ResourceNames.resolveTitle(resource));
                        resJSON.put("extInfo", GsonFactory.toJson(resource));

                        jsonArray.put(resJSON);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            }
        }

        // With no usable entry, the method reports 保存失败 at once and sends no request.
        if (jsonArray.length() < 1) {
            listener.onResult(RESULT_FAILURE, "保存失败");
            return;
        }

        // targetFolder here is the fromFolder of saveAttachments. destPuid is sent even when null,
        // destFolderId falls back to an empty string, and resArray is the whole array serialised
        // to one string.
        map.put("destPuid", targetFolder.getPuid());
        map.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        map.put("destFolderId", targetFolder.getResid() == null ? "" : targetFolder.getResid());
        map.put("resArray", NBSJSONArrayInstrumentation.toString(jsonArray));

        ApiClient
                .builder()
                .addInterceptors(new TokenInterceptor())
                .responseParser(new ResponseParser<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse parse(ResponseBody body) throws IOException {
                        String json = body.string();
                        Gson gson = GsonProvider.getGson();
                        return !(gson instanceof Gson) ? gson.fromJson(json, CloudBaseResponse.class)
                                : NBSGsonInstrumentation.fromJson(gson, json, CloudBaseResponse.class);
                    }

                })
                .baseUrl(PanConfig.panUrl)
                .create(DalneTiaApi.class)
                .batchSaveResources(map)
                .observe((LifecycleOwner) context, new Observer<Resource2<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudBaseResponse> cloudBaseResponseResource) {
                        if (cloudBaseResponseResource.isLoading()) {
                            return;
                        }
                        if (cloudBaseResponseResource.isSuccess()) {
                            if (null != cloudBaseResponseResource.data) {
                                if (null != listener) {
                                    listener.onResult(RESULT_SUCCESS, cloudBaseResponseResource.data.getMsg());
                                }
                            }
                        } else if (cloudBaseResponseResource.isError()) {
                            if (null != listener) {
                                listener.onResult(RESULT_FAILURE, cloudBaseResponseResource.error.getMessage());
                            }
                        }
                    }
                });
    }


    /**
     * Registers already-stored content in an owned share by crc through uploadNewFile. The file
     * name is sent in two argument positions, and the current time in milliseconds is read when
     * the request is built. crcResponse.getData() must be non-null, and fixed messages replace the
     * server's text.
     */
    private void uploadWithCrc(Context context, FileCrcResponse crcResponse, UriFile sourceFile, DalneTiaFile1 targetFolder, ResultListener2 listener) {
        ApiClient
                .builder()
                .addInterceptors(new TokenInterceptor())
                .responseParser(new ResponseParser<CloudUploadResponse>() {
                    @Override
                    public CloudUploadResponse parse(ResponseBody body) throws IOException {
                        String json = body.string();
                        Gson gson = GsonProvider.getGson();
                        return !(gson instanceof Gson) ? gson.fromJson(json, CloudUploadResponse.class)
                                : NBSGsonInstrumentation.fromJson(gson, json, CloudUploadResponse.class);
                    }
                })
                .baseUrl(PanConfig.panUrl)
                .create(DalneTiaApi.class)
                .uploadNewFile(AccountManager.getInstance().getCurrentAccount().getPuid(),
                        sourceFile.length(),
                        sourceFile.getName(),
                        sourceFile.getName(),
                        System.currentTimeMillis(),
                        crcResponse.getData().getCrc(),
                        targetFolder.getResid())
                .observe((LifecycleOwner) context, new Observer<Resource2<CloudUploadResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudUploadResponse> cloudUploadResponseResource) {
                        if (cloudUploadResponseResource.isLoading()) {
                            return;
                        }
                        if (cloudUploadResponseResource.isSuccess()) {
                            if (null != cloudUploadResponseResource.data) {
                                if (cloudUploadResponseResource.data.getResult()) {
                                    if (null != listener) {
                                        listener.onResult(RESULT_SUCCESS, "保存成功");
                                    }
                                } else {
                                    if (null != listener) {
                                        listener.onResult(RESULT_FAILURE, "保存文件失败");
                                    }
                                }
                            } else {
                                if (null != listener) {
                                    listener.onResult(RESULT_FAILURE, "保存文件失败");
                                }
                            }
                        } else if (cloudUploadResponseResource.isError()) {
                            if (null != listener) {
                                listener.onResult(RESULT_FAILURE, "保存文件失败");
                            }

                        }
                    }
                });
    }

    /**
     * 上传到个人或共享文件夹，带 shareid
     */
    private void uploadFileMultipart(Context context, UriFile uriFile, DalneTiaFile1 targetFolder, ResultListener2 listener) {
        // The progress callback is empty, so a ProgressListener gets onStart from saveUri but no
        // onProgress on this path.
        UriRequestBody uriRequestBody = new UriRequestBody(uriFile, new cloud.belrafen.upload.ProgressListener() {
            @Override
            public void onProgress(long transferred, long total, boolean done) {
            }
        });
        // Form fields are the file streamed from the Uri under its name, the destination resid as
        // fldid, the current puid, and the destination's shareid. This means
        // targetFolder.getShareInfo() must be non-null.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", uriFile.getName(), uriRequestBody)
                .addFormDataPart("fldid", targetFolder.getResid())
                .addFormDataPart("puid", AccountManager.getInstance().getCurrentAccount().getPuid())
                .addFormDataPart("shareid", targetFolder.getShareInfo().getShareid());

        // Both timeouts are set to Integer.MAX_VALUE so the client does not cut off a long upload;
        // cancelUpload stops it instead. The call replaces any earlier one held in uploadCall.
        uploadCall = ApiClient.builder()
                .addInterceptors(new TokenInterceptor())
                .connectTimeout(Integer.MAX_VALUE)
                .readTimeout(Integer.MAX_VALUE)
                .baseUrl(PanConfig.panUrl)
                .create(DalneTiaApi.class)
                .uploadShareMultipart(builder.build());
        // enqueue runs the request asynchronously through Retrofit and reports in onResponse or
        // onFailure. A call cancelled by cancelUpload ends in onFailure.
        uploadCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A non-2xx response reports "网络异常", as uploadMultipart does, and an empty
                // body reports "保存失败".
                if (response.isSuccessful()) {
                    if ((!StringUtils3.isNullOrEmpty(response.body()))) {
                        parseSaveResponse(response, listener);
                    } else if (listener != null) {
                        listener.onResult(RESULT_FAILURE, "保存失败");
                    }
                } else if (listener != null) {
                    listener.onResult(RESULT_FAILURE, "网络异常");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A transport failure or a cancellation reports the Throwable's message, which can
                // be null.
                if (listener != null) {
                    listener.onResult(RESULT_FAILURE, t.getMessage());
                }
            }
        });
    }


    /**
     * Same multipart upload as uploadFileMultipart, but without the shareid field and with
     * progress forwarded. It is used for shares the user owns.
     */
    private void uploadMultipart(Context context, UriFile uriFile, DalneTiaFile1 targetFolder, ResultListener2 listener) {
        UriRequestBody uriRequestBody = new UriRequestBody(uriFile, new cloud.belrafen.upload.ProgressListener() {
            @Override
            public void onProgress(long transferred, long total, boolean done) {
                // Only a ProgressListener gets the byte counts, and the done flag is not
                // forwarded. Plain listeners see only the final result.
                if (listener instanceof ProgressListener) {
                    ((ProgressListener) listener).onProgress(transferred, total);
                }
            }
        });
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", uriFile.getName(), uriRequestBody)
                .addFormDataPart("fldid", targetFolder.getResid())
                .addFormDataPart("puid", AccountManager.getInstance().getCurrentAccount().getPuid());

        uploadCall = ApiClient.builder()
                .addInterceptors(new TokenInterceptor())
                .connectTimeout(Integer.MAX_VALUE)
                .readTimeout(Integer.MAX_VALUE)
                .baseUrl(PanConfig.panUrl)
                .create(DalneTiaApi.class)
                .uploadFileMultipart(builder.build());
        uploadCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // response.body() is the raw String the service returns, so parseSaveResponse does
                // its own JSON parsing of it.
                if (response.isSuccessful()) {
                    if (!StringUtils3.isNullOrEmpty(response.body())) {
                        parseSaveResponse(response, listener);
                    } else if (listener != null) {
                        listener.onResult(RESULT_FAILURE, "保存失败");
                    }
                } else {
                    if (listener != null) {
                        listener.onResult(RESULT_FAILURE, "网络异常");
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (listener != null) {
                    listener.onResult(RESULT_FAILURE, t.getMessage());
                }
            }
        });
    }

    /**
     * Parses the raw upload reply twice. When result is true, the data object is mapped to a
     * DalneTiaFile1 and passed to onFileResult. The whole body is then parsed as
     * CloudBaseResponse, and its result picks onResult with 保存成功 or 保存失败. A FileResultListener
     * therefore gets two callbacks for one successful upload, onFileResult first.
     */
    private void parseSaveResponse(Response<String> response, ResultListener2 listener) {
        try {
            String body = response.body();
            JSONObject jsonObject = new JSONObject(body);
            if (jsonObject.optBoolean("result")) {
                JSONObject dataObj = jsonObject.optJSONObject("data");
                // optJSONObject gives null when data is absent or not an object; a present object
                // is printed through NBSJSONObjectInstrumentation.toString.
                String data = dataObj instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(dataObj) : dataObj.toString();
                DalneTiaFile1 dalneTiaFile = GsonFactory.fromJson(data, DalneTiaFile1.class);
                if (listener != null && listener instanceof FileResultListener) {
                    ((FileResultListener) listener).onFileResult(RESULT_SUCCESS, dalneTiaFile);
                }
            }
            Gson gson = GsonProvider.getGson();

            CloudBaseResponse cloudShareResponse = !(gson instanceof Gson) ? gson.fromJson(response.body(), CloudBaseResponse.class)
                    : NBSGsonInstrumentation.fromJson(gson, response.body(), CloudBaseResponse.class);
            if (cloudShareResponse.getResult()) {
                if (null != listener) {
                    listener.onResult(RESULT_SUCCESS, "保存成功");
                }
            } else {
                if (null != listener) {
                    listener.onResult(RESULT_FAILURE, "保存失败");
                }
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onResult(RESULT_FAILURE, "保存失败");
            }
            e.printStackTrace();
        }
    }

    /**
     * Cancels only the call held in uploadCall, which is the latest multipart upload. isExecuted
     * is true once enqueue has run, and clearing the field makes a second cancel do nothing.
     * LiveData-based requests cannot be cancelled here.
     */
    public void cancelUpload() {
        if (uploadCall != null && uploadCall.isExecuted()) {
            uploadCall.cancel();
            uploadCall = null;
        }
    }

    /**
     * Finishes a video (29) or voice (26) save once its object id is known. It writes the id into
     * the attachment's video or voice payload, which changes the caller's attachment, then picks
     * the endpoint by isOwnedRwShare on from, the destination here. Other types and missing
     * payloads return without a callback.
     */
    private void saveWithObjectId(Context context, String objectId, Account account, Attachment attachment, DalneTiaFile1 from, DalneTiaFile1 targetFolder, ResultListener2 listener) {
        if (29 == attachment.getAttachmentType()) {
            AttVideo attVideo = attachment.getAtt_video();

            if (null == attVideo) return;
            attVideo.setObjectId2(objectId);
            if (DalneTiaFileHelper.isOwnedRwShare(from)) {
                saveVideoFile(context, account, attVideo, from, listener);
            } else {
                saveVideoToFolder(context, account, attVideo, from, listener);
            }

            //- 声音文件保存
        } else if (26 == attachment.getAttachmentType()) {
            AttVoice attVoice = attachment.getAtt_voice();

            if (null == attVoice) return;
            attVoice.setObjectId2(objectId);
            if (DalneTiaFileHelper.isOwnedRwShare(from)) {
                saveVoiceFile(context, account, attVoice, from, listener);
            } else {
                saveVoiceToFolder(context, account, attVoice, from, listener);
            }

        }
    }

    /**
     * Finds the object id for a video or voice attachment. An empty getObjectId sends getObjectId2
     * straight to saveWithObjectId with no request. Otherwise getCrcStorageStatusLive is queried
     * with objectId, and the returned data's objectid is used instead. For other types both ids
     * stay empty strings.
     */
    private void saveAttachmentByType(Context context, Account account, Attachment attachment, DalneTiaFile1 from, DalneTiaFile1 targetFolder, ResultListener2 listener) {
        String objectId = "";
        String objectId2 = "";

        if (29 == attachment.getAttachmentType()) {
            AttVideo attVideo = attachment.getAtt_video();

            if (null == attVideo) return;
            objectId = attVideo.getObjectId();
            objectId2 = attVideo.getObjectId2();

            //- 声音文件保存
        } else if (26 == attachment.getAttachmentType()) {
            AttVoice attVoice = attachment.getAtt_voice();

            if (null == attVoice) return;
            objectId = attVoice.getObjectId();
            objectId2 = attVoice.getObjectId2();

        }

        if (StringUtils3.isNullOrEmpty(objectId)) {

            saveWithObjectId(context, objectId2, account, attachment, from, targetFolder, listener);

        } else {
            ApiClient
                    .builder()
                    .addInterceptors(new TokenInterceptor())
                    .responseParser(new ResponseParser<FileCrcResponse>() {
                        @Override
                        public FileCrcResponse parse(ResponseBody body) throws IOException {
                            String json = body.string();
                            Gson gson = GsonProvider.getGson();
                            return !(gson instanceof Gson) ? gson.fromJson(json, FileCrcResponse.class)
                                    : NBSGsonInstrumentation.fromJson(gson, json, FileCrcResponse.class);
                        }
                    })
                    .baseUrl(PanConfig.panUrl)
                    .create(DalneTiaApi.class)
                    .getCrcStorageStatusLive(AccountManager.getInstance().getCurrentAccount().getPuid(), objectId)
                    .observe((LifecycleOwner) context, new Observer<Resource2<FileCrcResponse>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<FileCrcResponse> fileCrcResponseResource) {
                            if (fileCrcResponseResource.isLoading()) {
                                return;
                            }
                            if (fileCrcResponseResource.isSuccess()) {
                                if (null != fileCrcResponseResource.data) {
                                    // A success whose body has no data reports the server's msg as
                                    // the failure text.
                                    if (null != fileCrcResponseResource.data.getData()) {
                                        saveWithObjectId(context, fileCrcResponseResource.data.getData().getObjectid(), AccountManager.getInstance().getCurrentAccount(), attachment, from, targetFolder, listener);
                                    } else {
                                        if (null != listener) {
                                            listener.onResult(RESULT_FAILURE, fileCrcResponseResource.data.getMsg());
                                        }
                                    }
                                } else {
                                    if (null != listener) {
                                        listener.onResult(RESULT_FAILURE, fileCrcResponseResource.error.getMessage());
                                    }
                                }
                            } else if (fileCrcResponseResource.isError()) {
                                if (null != listener) {
                                    listener.onResult(RESULT_FAILURE, fileCrcResponseResource.error.getMessage());
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Saves a video into a folder that is not an owned share through saveToShare. It identifies
     * the video by objectId2 and resid and sends the destination's shareid; no file name is sent,
     * unlike saveVideoFile.
     */
    private void saveVideoToFolder(Context context, Account account, AttVideo file, DalneTiaFile1 targetFolder, ResultListener2 listener) {
        HashMap<String, Object> map = new HashMap<>();

        map.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        map.put("fldid", targetFolder.getResid() == null ? "" : targetFolder.getResid());
        map.put("shareid", targetFolder.getShareInfo().getShareid() == null ? "" : targetFolder.getShareInfo().getShareid());
        map.put("fleid", file.getResid() == null ? "" : file.getResid());
        map.put("objectid", file.getObjectId2() != null ? file.getObjectId2() : "");

        ApiClient.builder()
                .addInterceptors(new TokenInterceptor())
                .responseParser(new ResponseParser<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse parse(ResponseBody body) throws IOException {
                        String json = body.string();
                        Gson gson = GsonProvider.getGson();
                        return !(gson instanceof Gson) ? gson.fromJson(json, CloudBaseResponse.class)
                                : NBSGsonInstrumentation.fromJson(gson, json, CloudBaseResponse.class);
                    }

                })
                .baseUrl(PanConfig.panUrl)
                .create(DalneTiaApi.class)
                .saveToShare(map)
                .observe((LifecycleOwner) context, new Observer<Resource2<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudBaseResponse> baseResponseResource) {
                        if (baseResponseResource.isLoading()) {
                            return;
                        }
                        if (baseResponseResource.isSuccess()) {
                            if (null != baseResponseResource.data) {
                                if (null != listener) {
                                    listener.onResult(RESULT_SUCCESS, baseResponseResource.data.getMsg());
                                }
                            }
                        } else if (baseResponseResource.isError()) {
                            if (null != listener) {
                                listener.onResult(RESULT_FAILURE, baseResponseResource.error.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Voice counterpart of saveVideoToFolder, with the same saveToShare request and callbacks but
     * without fleid, so the voice is identified only by objectId2.
     */
    private void saveVoiceToFolder(Context context, Account account, AttVoice file, DalneTiaFile1 targetFolder, ResultListener2 listener) {
        HashMap<String, Object> map = new HashMap<>();

        map.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        map.put("fldid", targetFolder.getResid() == null ? "" : targetFolder.getResid());
        map.put("shareid", targetFolder.getShareInfo().getShareid() == null ? "" : targetFolder.getShareInfo().getShareid());
        map.put("objectid", file.getObjectId2() != null ? file.getObjectId2() : "");

        ApiClient.builder()
                .addInterceptors(new TokenInterceptor())
                .responseParser(new ResponseParser<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse parse(ResponseBody body) throws IOException {
                        String json = body.string();
                        Gson gson = GsonProvider.getGson();
                        return !(gson instanceof Gson) ? gson.fromJson(json, CloudBaseResponse.class)
                                : NBSGsonInstrumentation.fromJson(gson, json, CloudBaseResponse.class);
                    }

                })
                .baseUrl(PanConfig.panUrl)
                .create(DalneTiaApi.class)
                .saveToShare(map)
                .observe((LifecycleOwner) context, new Observer<Resource2<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudBaseResponse> baseResponseResource) {
                        if (baseResponseResource.isLoading()) {
                            return;
                        }
                        if (baseResponseResource.isSuccess()) {
                            if (null != baseResponseResource.data) {
                                if (null != listener) {
                                    listener.onResult(RESULT_SUCCESS, baseResponseResource.data.getMsg());
                                }
                            }
                        } else if (baseResponseResource.isError()) {
                            if (null != listener) {
                                listener.onResult(RESULT_FAILURE, baseResponseResource.error.getMessage());
                            }
                        }
                    }
                });
    }

}
