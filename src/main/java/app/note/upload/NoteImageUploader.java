/*
 * Queues note images, prepares each local image file in a background task, uploads it to a cloud
 * storage server and reports the outcome to registered listeners. One shared instance holds the
 * pending list and an uploading flag, so only one image is processed at a time. The completion
 * branches clear the flag and start the next pending image. For each prepared file a
 * checksum-status request runs first. If the server already has the content, a file record is
 * created from the returned crc; otherwise the file is sent as a multipart form with progress
 * callbacks. Listeners get onImageUpdated with a preview URL on success, onImageRemoved on upload
 * failures and onImageAdded for images dropped before any upload.
 */
package app.note.upload;

import android.text.TextUtils;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudUploadResponse;
import com.elnoren.mobile.dalnetia.bean.FileCrcResponse;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.google.gson.Gson;

import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.net.ApiClient;
import app.net.retrofit.ResponseParser;
import app.base2.util.StringUtils2;
import app.dalnetia.api.DalneTiaApi;
import app.dalnetia.api.TokenInterceptor;
import cloud.belrafen.upload.FileRequestBody;
import cloud.belrafen.upload.MultipartUtils;
import cloud.belrafen.upload.ProgressListener;
import app.cloud.audio.StreamUtils;
import app.dalnetia.mirror.PanConfig;
import app.image3.ImageUtils;
import app.attachment.NoteImageListener;
import app.imaging.GsonProvider;
import app.image3.VideoUploadHelper;
import app.util2.StringUtils3;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in this instance, apart from the static listener set, and at most one image is
 * between startUpload and its completion branch at any moment.
 */
public class NoteImageUploader {

    /**
     * Images waiting their turn. The head is removed and passed to startUpload when the previous
     * image finishes, so the image in progress is no longer in this list.
     */
    public List<NoteImage> pending;
    /**
     * True from the start of startUpload until a completion branch ends the current image. While
     * it is true, addImages only queues, which keeps processing to one image at a time.
     */
    public boolean uploading = false;
    // set when a .jpg copy of the image was made; that copy is deleted after the upload
    public boolean converted = false;
    /**
     * Static, so it is shared by any instance created after clear(). Every notification loop in
     * this class skips null entries.
     */
    public static Set<NoteImageListener> listeners = new HashSet<>();
    /**
     * Created lazily by getInstance and set back to null by clear().
     */
    public static NoteImageUploader instance;

    public NoteImageUploader() {
        pending = new ArrayList<>();
    }

    /**
     * Synchronized so concurrent callers get the same instance. After clear(), the next call
     * builds a new, empty uploader.
     */
    public static synchronized NoteImageUploader getInstance() {
        if (instance == null) {
            instance = new NoteImageUploader();
        }
        return instance;
    }

    /**
     * Null listeners are ignored, and adding an equal listener twice keeps one entry because the
     * set holds each element once.
     */
    public void addListener(NoteImageListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(NoteImageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Wraps the image in a one-element list so it passes the same validation and duplicate
     * filtering as a batch.
     */
    public void addImage(NoteImage image) {
        List<NoteImage> imageList = new ArrayList<>();
        imageList.add(image);
        addImages(imageList);
    }

    /**
     * Filters the batch, appends the survivors to pending and, if nothing is running, starts the
     * head of the queue. An empty batch, or one that is fully filtered out, changes nothing and
     * starts nothing.
     */
    public void addImages(final List<NoteImage> images) {
        List<NoteImage> list = filterDuplicates(images);
        if (list != null && list.size() > 0) {
            pending.addAll(list);
            // The running upload pulls the new entries itself when it finishes.
            if (uploading) {
                return;
            }
            // Starts the oldest queued image, which may come from an earlier batch rather than
            // this one.
            if (!pending.isEmpty()) {
                startUpload(pending.remove(0));
            }
        }
    }

    /**
     * Returns a copy of t without three kinds of image: those checkImage rejects, those already
     * queued with the same local path and upload-original flag, and repeats within t. For example,
     * with t = [A, B, A2], where A2 has A's path and flag and B's path and flag already sit in
     * pending, the result is [A]. checkImage also notifies listeners for each image it drops.
     */
    private List<NoteImage> filterDuplicates(List<NoteImage> t) {
        List<NoteImage> imageList = new ArrayList<>();
        imageList.clear();
        imageList.addAll(t);
        for (int i = 0; i < imageList.size(); i++) {
            NoteImage ti = imageList.get(i);
            int ret = checkImage(ti);
            // checkImage returns 1 for an existing local file, 0 for an image that already has a
            // URL and -1 for anything unusable. Only 1 is kept; the other two are removed below.
            if (ret > 0) {
                if (!pending.isEmpty()) {
                    for (int j = 0; j < pending.size(); j++) {
                        NoteImage tj = pending.get(j);
                        if (StringUtils3.isEqual(ti.getLocalPath(), tj.getLocalPath())
                                && ti.isUploadOriginal() == tj.isUploadOriginal()) {
                            // Removes the first element equal to ti. The i-- stops the loop from
                            // skipping the element that shifts into slot i.
                            imageList.remove(ti);
                            i--;
                            break;
                        }
                    }
                }
            } else {
                imageList.remove(ti);
                i--;
            }
        }
        // Compares each kept image with those after it. j walks down from the end, so removing
        // index j never shifts an index still to be visited, and the first occurrence of each
        // path-and-flag pair survives.
        for (int i = 0; i < imageList.size() - 1; i++) {
            NoteImage ti = imageList.get(i);
            for (int j = imageList.size() - 1; j > i; j--) {
                if (i == j) {
                    continue;
                }
                NoteImage tj = imageList.get(j);
                // Calls equals on the path directly, because every image left here passed
                // checkImage with a path naming an existing file.
                if (tj.getLocalPath().equals(ti.getLocalPath()) && tj.isUploadOriginal() == ti.isUploadOriginal()) {
                    imageList.remove(j);
                }
            }
        }
        return imageList;
    }

    /**
     * An image that already has a URL is reported as updated, and the queue moves on without
     * uploading. Otherwise listeners get onImageClicked, the file is prepared in a BackgroundTask
     * submitted to TaskExecutor, and the result goes to checkFileCrc.
     */
    private void startUpload(final NoteImage image) {
        uploading = true;
        if (StringUtils3.isEmpty(image.getImgUrl())) {
            for (NoteImageListener listener : listeners) {
                if (listener != null) {
                    listener.onImageClicked(image);
                }
            }
            // Reset for each image so a copy made for an earlier image is not treated as this
            // one's temporary file. The task sets it again only if it creates a copy.
            converted = false;
            TaskExecutor.getInstance().submit(new BackgroundTask<File>() {
                @Override
                public File doInBackground() {
                    File result = null;
                    // Rechecked inside the task. The result stays null if a URL is present, the
                    // path is empty or the path is not a regular file, and onComplete(null) then
                    // handles it.
                    if (StringUtils3.isEmpty(image.getImgUrl())) {
                        String path = image.getLocalPath();
                        if (!StringUtils3.isEmpty(path)) {
                            File file = new File(path);
                            if (file.isFile()) {
                                File compressFile;
                                // Only images not marked original and larger than 200 * 1024 =
                                // 204,800 bytes are compressed. A 150 KB image, or any image
                                // marked original, only goes through rotateImageFile. Either way,
                                // path becomes the file those helpers return.
                                if (!image.isUploadOriginal() && file.length() > 200 * 1024) {
                                    path = ImageUtils.compressImageFile(path);
                                    compressFile = new File(path);
                                } else {
                                    path = ImageUtils.rotateImageFile(path);
                                    compressFile = new File(path);
                                }
                                String ext = compressFile.getName().toLowerCase();
                                // The name is lower-cased, so "IMG.PNG" counts as png. A name
                                // ending in none of the five image extensions gets a copy with
                                // ".jpg" appended; "photo.heic", for example, becomes
                                // "photo.heic.jpg".
                                if (!ext.endsWith(".jpg") && !ext.endsWith(".png") &&
                                        !ext.endsWith(".gif") && !ext.endsWith(".jpeg") && !ext.endsWith(".bmp")) {
                                    File newFile = new File(compressFile.getPath() + ".jpg");
                                    // An existing copy is reused as is. converted stays false, so
                                    // that copy is not deleted after the upload.
                                    if (newFile.isFile()) {
                                        result = newFile;
                                    } else {
                                        // converted is set after the copy attempt whether or not
                                        // it worked. If no file appears, result stays null and the
                                        // image ends in onComplete(null).
                                        VideoUploadHelper.copyFile(compressFile, newFile);
                                        converted = true;
                                        if (newFile.isFile()) {
                                            result = newFile;
                                        }
                                    }
                                } else {
                                    result = compressFile;
                                }
                            }
                        }
                    }
                    return result;
                }
            }).setCallback(new TaskCallback<File>() {
                @Override
                public void onComplete(File file) {
                    // A null file means nothing could be prepared. Listeners get onImageAdded, not
                    // onImageRemoved, and the next pending image starts.
                    if (file == null) {
                        uploading = false;
                        for (NoteImageListener listener : listeners) {
                            if (listener != null) {
                                listener.onImageAdded(image);
                            }
                        }
                        if (!pending.isEmpty()) {
                            startUpload(pending.remove(0));
                        }
                        return;
                    }
                    // converted is read once the background work has finished. It is passed on as
                    // isTemp so the later branches know whether to delete file.
                    checkFileCrc(image, file, converted, null);
                }

                // Errors are handled like a null result: listeners get onImageAdded and the queue
                // moves on.
                @Override
                public void onError(Throwable throwable) {
                    onComplete(null);
                }
            });
        } else {
            // The image already has a URL, so nothing is uploaded and listeners receive that URL
            // unchanged.
            for (NoteImageListener listener : listeners) {
                if (listener != null) {
                    listener.onImageUpdated(image, image.getImgUrl());
                }
            }
            // startUpload calls itself directly here, so a run of queued images that already have
            // URLs is drained in one call chain.
            uploading = false;
            if (!pending.isEmpty()) {
                startUpload(pending.remove(0));
            }
        }
    }

    /**
     * Sorts an image for filterDuplicates and notifies listeners of each rejection. A null image,
     * an empty path, or a path that is not a regular file gives onImageAdded and -1. An image with
     * a URL gives onImageUpdated with that URL and 0. An existing local file gives 1 with no
     * notification.
     */
    private int checkImage(NoteImage image) {
        if (image == null) {
            for (NoteImageListener listener : listeners) {
                if (listener != null) {
                    listener.onImageAdded(image);
                }
            }
            return -1;
        } else if (!StringUtils3.isEmpty(image.getImgUrl())) {
            for (NoteImageListener listener : listeners) {
                if (listener != null) {
                    listener.onImageUpdated(image, image.getImgUrl());
                }
            }
            return 0;
        } else {
            String path = image.getLocalPath();
            if (StringUtils3.isEmpty(path)) {
                for (NoteImageListener listener : listeners) {
                    if (listener != null) {
                        listener.onImageAdded(image);
                    }
                }
                return -1;
            } else {
                File file = new File(path);
                if (file.isFile()) {
                    return 1;
                } else {
                    for (NoteImageListener listener : listeners) {
                        if (listener != null) {
                            listener.onImageAdded(image);
                        }
                    }
                    return -1;
                }
            }
        }
    }

    /**
     * Asks the pan server whether content matching the file is already stored, sending the current
     * account's puid and the file's contents as read by readFileAsString. A successful reply with
     * a body goes to onCrcResponse. Any other reply, or a network failure, deletes a temporary
     * copy, reports onImageRemoved and starts the next image.
     */
    private void checkFileCrc(final NoteImage image, final File file, final boolean isTemp, final Map<String, String> params) {
        ApiClient.newBuilder()
                .interceptors(new Interceptor[]{new TokenInterceptor()})
                .parser(new ResponseParser<FileCrcResponse>() {
                    @Override
                    public FileCrcResponse parse(ResponseBody body) throws IOException {
                        // The whole body is read into a string and mapped onto FileCrcResponse
                        // with the shared Gson from GsonProvider.
                        String json = body.string();
                        Gson gson = GsonProvider.getGson();
                        return gson.fromJson(json, FileCrcResponse.class);
                    }
                })
                .baseUrl(PanConfig.panUrl)
                .create(DalneTiaApi.class)
                .getCrcStorageStatusCall(AccountManager.getInstance().getCurrentAccount().getPuid(),
                        readFileAsString(file))
                .enqueue(new Callback<FileCrcResponse>() {
                    @Override
                    public void onResponse(Call<FileCrcResponse> call, Response<FileCrcResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            onCrcResponse(image, file, isTemp, null, response.body());
                        } else {
                            // Only a .jpg copy made by startUpload is deleted; the user's own file
                            // is left in place.
                            if (isTemp && file != null) {
                                file.delete();
                            }
                            uploading = false;
                            for (NoteImageListener listener : listeners) {
                                if (listener != null) {
                                    listener.onImageRemoved(image);
                                }
                            }
                            if (!pending.isEmpty()) {
                                startUpload(pending.remove(0));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<FileCrcResponse> call, Throwable t) {
                        if (isTemp && file != null) {
                            file.delete();
                        }
                        uploading = false;
                        for (NoteImageListener listener : listeners) {
                            if (listener != null) {
                                listener.onImageRemoved(image);
                            }
                        }
                        if (!pending.isEmpty()) {
                            startUpload(pending.remove(0));
                        }
                    }
                });
    }

    /**
     * Chooses between a full upload and creating a record from the stored checksum. A full upload
     * sends a multipart form holding params, the file and puid, and reports written and total
     * bytes to listeners as the body is written.
     */
    private void onCrcResponse(NoteImage image, File file, boolean isTemp, Map<String, String> params, FileCrcResponse crcResp) {
        if (!crcResp.isExist()) {
            MultipartUtils.putTextPart(new HashMap<>(), "puid", AccountManager.getInstance().getCurrentAccount().getPuid());

            // written and total are narrowed to int before they reach the listeners.
            FileRequestBody fileRequestBody = new FileRequestBody(file, new ProgressListener() {
                @Override
                public void onProgress(long written, long total, boolean done) {
                    for (NoteImageListener listener : listeners) {
                        if (listener != null) {
                            listener.onImageProgress(image, (int) written, (int) total);
                        }
                    }
                }
            });
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            // Extra form fields from params are added first, ahead of the file and puid parts.
            if (params != null && !params.isEmpty()) {
                for (String key : params.keySet()) {
                    builder.addFormDataPart(key, params.get(key));
                }
            }
            builder.addFormDataPart("file", file.getName(), fileRequestBody)
                    .addFormDataPart("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
            // Read and write timeouts of Integer.MAX_VALUE keep the client from cutting off a slow
            // upload of a large image.
            ApiClient.newBuilder()
                    .interceptors(new Interceptor[]{new TokenInterceptor()})
                    .readTimeout(Integer.MAX_VALUE)
                    .writeTimeout(Integer.MAX_VALUE)
                    .baseUrl(PanConfig.panUrl)
                    .create(DalneTiaApi.class)
                    .uploadMultipartPlain(builder.build())
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            // handleUploadResponse decides between onImageUpdated and
                            // onImageRemoved. The temporary copy is deleted only after that call,
                            // because handleUploadResponse reads the file's dimensions and length.
                            if (response.isSuccessful() && !StringUtils3.isEmpty(response.body())) {
                                handleUploadResponse(response, file, image);
                                if (isTemp && file != null) {
                                    file.delete();
                                }
                                uploading = false;
                                if (!pending.isEmpty()) {
                                    startUpload(pending.remove(0));
                                }
                            } else {
                                if (isTemp && file != null) {
                                    file.delete();
                                }
                                uploading = false;
                                for (NoteImageListener listener : listeners) {
                                    if (listener != null) {
                                        listener.onImageRemoved(image);
                                    }
                                }
                                if (!pending.isEmpty()) {
                                    startUpload(pending.remove(0));
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            if (isTemp && file != null) {
                                file.delete();
                            }
                            uploading = false;
                            for (NoteImageListener listener : listeners) {
                                if (listener != null) {
                                    listener.onImageRemoved(image);
                                }
                            }
                            if (!pending.isEmpty()) {
                                startUpload(pending.remove(0));
                            }
                        }
                    });
        } else {
            // the server already holds a file with this checksum
            uploadCloudFile(crcResp, file, image);
            if (isTemp && file != null) {
                file.delete();
            }
            // The queue moves on as soon as the createFileFromCrc request is enqueued. Its reply
            // reaches listeners later, possibly after the next image has started.
            uploading = false;
            if (!pending.isEmpty()) {
                startUpload(pending.remove(0));
            }
        }
    }

    /**
     * Asks the server to create a file entry for the current account from the crc in crcResp,
     * passing the file's length, its name and the current time in milliseconds. A reply with a
     * body goes to onCloudUploaded, and a failure reports onImageRemoved. Exceptions thrown while
     * building or enqueuing the call are caught and dropped, so no listener hears about the image
     * in that case.
     */
    private void uploadCloudFile(FileCrcResponse crcResp, final File file, final NoteImage image) {
        try {
            ApiClient.newBuilder()
                    .interceptors(new Interceptor[]{new TokenInterceptor()})
                    .baseUrl(PanConfig.panUrl)
                    .create(DalneTiaApi.class)
                    .createFileFromCrc(
                            AccountManager.getInstance().getCurrentAccount().getPuid(),
                            file.length(),
                            file.getName(),
                            System.currentTimeMillis(),
                            crcResp.getData().getCrc())
                    .enqueue(new Callback<CloudUploadResponse>() {
                        @Override
                        public void onResponse(Call<CloudUploadResponse> call, Response<CloudUploadResponse> response) {
                            // An unsuccessful reply or a missing body removes the image.
                            if (response.isSuccessful() && response.body() != null) {
                                onCloudUploaded(response.body(), file, image);
                            } else {
                                for (NoteImageListener listener : listeners) {
                                    if (listener != null) {
                                        listener.onImageRemoved(image);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<CloudUploadResponse> call, Throwable t) {
                            for (NoteImageListener listener : listeners) {
                                if (listener != null) {
                                    listener.onImageRemoved(image);
                                }
                            }
                        }
                    });
        } catch (Exception ignored) {
        }
    }

    /**
     * Succeeds only when the reply's result is true, its data has a non-empty object id and a
     * preview URL is present. Listeners then get onImageUpdated with the preview URL plus size
     * parameters; every other case reports onImageRemoved.
     */
    private void onCloudUploaded(CloudUploadResponse uploadResponse, File file, NoteImage image) {
        Result result = new Result();
        result.setMessage(uploadResponse.getMsg());
        result.setStatus(uploadResponse.getResult() ? 1 : 0);
        if (uploadResponse.getResult()) {
            DalneTiaFile1 diskFile1 = uploadResponse.getData();
            if (diskFile1 != null && !TextUtils.isEmpty(diskFile1.getObjectId())) {
                // The dimensions come from the local file, not from the server reply.
                int[] size = ImageUtils.getImageSize(file.getPath());
                int width = size[0];
                int height = size[1];
                if (StringUtils2.isNotEmpty(diskFile1.getPreviewUrl())) {
                    // For example, an 800 x 600 image of 51,200 bytes gives the preview URL
                    // followed by "?rw=800&rh=600&_fileSize=51200&_orientation=1".
                    String path = diskFile1.getPreviewUrl() + String.format("?rw=%d&rh=%d&_fileSize=%d&_orientation=1",
                            width, height, file.length());
                    for (NoteImageListener listener : listeners) {
                        if (listener != null) {
                            listener.onImageUpdated(image, path);
                        }
                    }
                } else {
                    for (NoteImageListener listener : listeners) {
                        if (listener != null) {
                            listener.onImageRemoved(image);
                        }
                    }
                }
                // Returning here leaves the final onImageRemoved loop for a false result or a
                // missing object id.
                return;
            }
        }
        for (NoteImageListener listener : listeners) {
            if (listener != null) {
                listener.onImageRemoved(image);
            }
        }
    }

    /**
     * Applies the same outcome rules as onCloudUploaded to the raw JSON string of a full upload.
     * "result" must be true, "data" must map to a DalneTiaFile1 with a non-empty object id, and
     * that object needs a preview URL. A body that is not a JSON object reports onImageRemoved
     * through the catch.
     */
    private void handleUploadResponse(Response<String> response, File file, NoteImage image) {
        try {
            org.json.JSONObject jsonObj = new JSONObject(response.body());
            Result result = new Result();
            // optBoolean gives false when "result" is absent or cannot be read as a boolean, so
            // such replies count as failures.
            boolean resultStatus = jsonObj.optBoolean("result");
            result.setMessage(jsonObj.optString("msg"));
            result.setStatus(resultStatus ? 1 : 0);
            if (resultStatus) {
                JSONObject dataObj = jsonObj.optJSONObject("data");
                // A missing or non-object "data" becomes null and ends as onImageRemoved.
                DalneTiaFile1 diskFile1 = dataObj == null ? null
                        : GsonProvider.getGson().fromJson(dataObj.toString(), DalneTiaFile1.class);
                if (diskFile1 != null && !TextUtils.isEmpty(diskFile1.getObjectId())) {
                    int[] size = ImageUtils.getImageSize(file.getPath());
                    int width = size[0];
                    int height = size[1];
                    if (StringUtils2.isNotEmpty(diskFile1.getPreviewUrl())) {
                        String path = diskFile1.getPreviewUrl() + String.format("?rw=%d&rh=%d&_fileSize=%d&_orientation=1",
                                width, height, file.length());
                        for (NoteImageListener listener : listeners) {
                            if (listener != null) {
                                listener.onImageUpdated(image, path);
                            }
                        }
                    } else {
                        for (NoteImageListener listener : listeners) {
                            if (listener != null) {
                                listener.onImageRemoved(image);
                            }
                        }
                    }
                } else {
                    for (NoteImageListener listener : listeners) {
                        if (listener != null) {
                            listener.onImageRemoved(image);
                        }
                    }
                }
            } else {
                for (NoteImageListener listener : listeners) {
                    if (listener != null) {
                        listener.onImageRemoved(image);
                    }
                }
            }
        } catch (JSONException e) {
            for (NoteImageListener listener : listeners) {
                if (listener != null) {
                    listener.onImageRemoved(image);
                }
            }
        }
    }

    /**
     * Reads the whole file through StreamUtils.readString and returns it as the checksum query
     * value. Any exception while opening or reading, or content that StringUtils3.isBlank treats
     * as blank, gives "".
     */
    private String readFileAsString(File file) {
        String body = "";
        try {
            FileInputStream inputStream = new FileInputStream(file);
            body = StreamUtils.readString(inputStream);
            inputStream.close();
        } catch (Exception ignore) {
        }
        return StringUtils3.isBlank(body) ? "" : body;
    }

    /**
     * Empties the static listener set and the queue and drops the shared instance, so the next
     * getInstance returns a new uploader with no listeners.
     */
    public void clear() {
        listeners.clear();
        pending.clear();
        instance = null;
    }
}
