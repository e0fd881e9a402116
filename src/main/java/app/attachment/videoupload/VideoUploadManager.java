/*
 * Queues local video attachments, compresses them one at a time, uploads a cover thumbnail and
 * then the video to cloud storage, and records the result on the attachment or in its stored note.
 * enqueueVideo, enqueueUpload and enqueueUploads add to uploadQueue and call compressVideo, which
 * holds later requests in transcodeQueue while the transcoding flag is set. processVideo picks a
 * cover bitmap and calls uploadThumbnail, whose callbacks start uploadVideoToCloud. All state is
 * static and shared, static methods use the context set when getInstance first builds the
 * instance, and registered listeners get progress and status events.
 */
package app.attachment.videoupload;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.upload.CloudUploadConfig;
import com.gartetor.loader.Result;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;

import app.chat.message.VideoTranscodingTask;
import app.cloud.audio.UploadCallback;
import cloud.belrafen.upload.CloudUploadManager;
import app.datalist.ListRequestCodes;
import app.datalist.ThreadPools;
import app.image3.ImageUploadUtil;
import app.image3.ImageUtils;
import app.image3.VideoAttachments;
import note.detail.CreateNoteEditorFragment;
import app.note.event.NoteChangedEvent;
import app.attachment.UploadAttachmentListener;
import app.component.ComponentManager;
import app.file.util.FileUtils2;
import app.media.compose.ComposerRegistry;
import app.media.compose.VideoComposeTask;
import app.common.result.ErrorResultFactory;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.base2.util.StringUtils2;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * 压缩视频附件并上传到云盘
 */
public class VideoUploadManager {

    /**
     * Attachments handed to compression, matched on file path, from and id; isUploaded is 0 while
     * pending and set to 1 once the cloud upload reports any result. applyVideoUpload removes
     * finished entries and processVideo drops some failed ones.
     */
    public static ArrayList<UploadAttachment> uploadQueue = new ArrayList<>();
    /**
     * Attachments waiting while a compression runs; the head is started when the running one ends
     * and stays listed until its own compression ends.
     */
    public static ArrayList<UploadAttachment> transcodeQueue = new ArrayList<>();
    /**
     * A HashSet, so adding the same listener twice registers it once; null entries are skipped
     * when notifying.
     */
    public static Set<UploadAttachmentListener> listeners = new HashSet<>();
    /**
     * Runs cover decoding and NoteVideoSyncTask work.
     */
    public static Executor backgroundExecutor = ThreadPools.create(99);
    /**
     * Runs the save-and-upload work of uploadImage.
     */
    public static Executor uploadExecutor = ThreadPools.create(99);
    public static VideoUploadManager instance;
    /**
     * Set only by the constructor; static methods read it, so getInstance must have run before
     * them.
     */
    public static Context context;
    /**
     * Main-looper handler that brings compression callbacks, cover results and note follow-ups
     * back to the main thread.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * True while one compression runs; compressVideo queues new requests instead of starting a
     * second one.
     */
    public static boolean transcoding = false;
    public static float compressRatio = 0.20f;

    public VideoUploadManager(Context context) {
        VideoUploadManager.context = context;
    }

    /**
     * Adds one video attachment for the parent id. Non-video types, empty parents, videos already
     * holding objectId2 and videos without a local path are ignored; the video object must be
     * non-null. If the same path, from and parent are already queued, that existing entry is
     * re-queued with isUploaded reset and the passed att is not stored.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void enqueueVideo(Attachment att, String parent, int from) {
        if (att == null || att.getAttachmentType() != 29 || TextUtils.isEmpty(parent) || !TextUtils.isEmpty(att.getAtt_video().getObjectId2()) || TextUtils.isEmpty(att.getAtt_video().getFile_path()))
            return;
        boolean exist = false;
        for (int i = 0; i < uploadQueue.size(); i++) {
            UploadAttachment item = uploadQueue.get(i);
            if (!TextUtils.isEmpty(att.getAtt_video().getFile_path()) &&
                    TextUtils.equals(att.getAtt_video().getFile_path(), item.getAttachment().getAtt_video().getFile_path()) &&
                    from == item.getFrom() &&
                    TextUtils.equals(parent, item.getId())) { // 同一个主题下的同一文件重新加入上传队列
                // The old entry is removed first so enqueueUpload finds no pending duplicate; it
                // is then appended again and its compression restarts.
                uploadQueue.remove(i);
                item.setIsUploaded(0);
                enqueueUpload(item);
                exist = true;
                break;
            }
        }
        if (!exist) {
            // New entries start with isUploaded 0 and type 29, the type compressVideos requires
            // before compressing.
            UploadAttachment uploadAttachment = new UploadAttachment();
            uploadAttachment.setAttachment(att);
            uploadAttachment.setId(parent);
            uploadAttachment.setFrom(from);
            uploadAttachment.setAttachmentType(29);
            uploadAttachment.setIsUploaded(0);
            enqueueUpload(uploadAttachment);
        }
    }

    /**
     * 查询附件在上传队列中的上传状态，不在队列中返回 -1
     */
    public int getUploadStatus(Attachment att, int from, String parent) {
        // Returns the isUploaded value of the first entry with the same non-empty path, from and
        // parent; non-video or unmatched attachments give -1. Successful entries are removed by
        // applyVideoUpload, so a finished upload also reads -1.
        int status = -1;
        if (att != null && att.getAttachmentType() == 29) {
            for (int i = 0; i < uploadQueue.size(); i++) {
                UploadAttachment item = uploadQueue.get(i);
                if (!TextUtils.isEmpty(att.getAtt_video().getFile_path()) &&
                        TextUtils.equals(att.getAtt_video().getFile_path(), item.getAttachment().getAtt_video().getFile_path()) &&
                        item.getFrom() == from &&
                        TextUtils.equals(parent, item.getId())) {
                    return item.getIsUploaded();
                }
            }
            return status;
        }
        return status;
    }

    /**
     * Uploads the cover bitmap, then starts the video upload either way: with the returned URL on
     * success, with an empty cover URL on failure. A null thumbnail goes straight to the failure
     * path. Nothing happens when the upload attachment holds no attachment; the saved image is
     * named from the attachment's cid.
     */
    public static void uploadThumbnail(final File videoFile, Bitmap thumbnail, final UploadAttachment attachment, final long videoLength, final String videoTitle, final String deviceName) {
        log("----------uploadThumbnails-----------------");
        if (attachment.getAttachment() == null) {
            return;
        }

        uploadImage(context, thumbnail, attachment.getAttachment().getCid(), new ImageUploadUtil.UploadListCallback() {
            @Override
            public void onSuccess(List<String> imgUrls) {
                if (imgUrls != null && !imgUrls.isEmpty()) {
                    String videoUrl = "";
                    // uploadImage returns a one-element list on success, so one video upload
                    // starts; a longer list would start one per URL.
                    for (String url : imgUrls) {
                        log("----------uploadThumbnails------onUploadSuccess-------url===" + url);
                        videoUrl = url;
                        startVideoUpload(videoFile, attachment, videoLength, videoTitle, deviceName, videoUrl);
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                log("----------uploadThumbnails-----onUploadFail--------errorMsg==" + errorMsg);
                // A failed thumbnail does not stop the video: it is uploaded with an empty cover
                // URL.
                startVideoUpload(videoFile, attachment, videoLength, videoTitle, deviceName, "");
            }
        });
    }

    public static void uploadVideoFile(final File videoFile, final UploadAttachment attachment, final long videoLength, final String videoTitle, final String deviceName, final String videoUrl) {
        // Ratio 0 makes the reported progress equal the raw upload progress.
        uploadVideoToCloud(videoFile, attachment, videoLength, videoTitle, deviceName, videoUrl, 0);
    }

    /**
     * Saves the bitmap to a file named from cid and uploads it on uploadExecutor, then reports
     * through the callback: onSuccess with the URL list when the result code is 1, otherwise
     * onFailure with the result's error message. A null bitmap or a task error reports onFailure
     * with an empty message.
     */
    public static void uploadImage(Context context, final Bitmap bitmap, final String cid, final ImageUploadUtil.UploadListCallback listener) {
        if (bitmap == null) {
            log("----------uploadImages-----------bitmap == null--");
            if (listener != null) {
                listener.onFailure("");
            }
            return;
        }
        final Context appContext = context.getApplicationContext();
        TaskExecutor.getInstance().execute(new BackgroundTask<TDataList<String>>() {
            @Override
            public TDataList<String> doInBackground() {
                try {
                    String resourceFile = ((ImageUtils) null).saveBitmap(bitmap, cid);
                    // An empty saved path and a missing saved file each return an error result to
                    // onComplete, which reports failure for any result code other than 1.
                    if (TextUtils.isEmpty(resourceFile)) {
                        log("----------uploadImages-----------" + context.getString(R.string.exception_data_json_error));
                        return ErrorResultFactory.create(context, (Exception) null, context.getString(R.string.exception_data_json_error));
                    } else {
                        File sourceFile = new File(resourceFile);
                        if (!sourceFile.exists()) {
                            return ErrorResultFactory.create(context, (Exception) null, context.getString(R.string.exception_data_is_empty));
                        } else {
                            String imgUrl = ((ImageUploadUtil) null).uploadImageFile(appContext, sourceFile);

                            TDataList<String> tDataList;
                            // An empty URL yields result 0 with an empty list, which onComplete
                            // reports as failure.
                            if (!TextUtils.isEmpty(imgUrl)) {
                                tDataList = new TDataList<>();
                                tDataList.setResult(1);
                                TList<String> tList = new TList<>();
                                List<String> list = new ArrayList<>();
                                list.add(imgUrl);
                                tList.setList(list);
                                tDataList.setData(tList);
                            } else {
                                tDataList = new TDataList<>();
                                tDataList.setResult(0);
                                TList<String> tList = new TList<>();
                                tList.setList(new ArrayList<String>());
                                tDataList.setData(tList);
                            }
                            return tDataList;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return ErrorResultFactory.create(context, e, (String) null);
                }
            }
        }, uploadExecutor).subscribe(new TaskCallback<TDataList<String>>() {
            @Override
            public void onComplete(TDataList<String> tDataList) {
                if (tDataList.getResult() == 1) {
                    if (listener != null) {
                        listener.onSuccess(tDataList.getData().getList());
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure(tDataList.getErrorMsg());
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (listener != null) {
                    listener.onFailure("");
                }
            }
        });
    }

    /**
     * Reads a frame from the video at sourcePath with MediaMetadataRetriever. Any exception,
     * including one from a bad path or from logging a null frame, ends in returning null; the
     * retriever is released in every case.
     */
    public static Bitmap getVideoFrame(String sourcePath) {
        log("----------getVideoBitmap-----------------path==" + sourcePath);

        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(sourcePath);
            Bitmap bitmap = media.getFrameAtTime();
            log("----------getVideoBitmap-----------------Bitmap==" + bitmap.toString());
            return bitmap;
        } catch (Exception e) {
        } finally {
            try {
                media.release();
            } catch (Exception e) {
                // release() declares IOException from API 29 on
            }
        }
        return null;
    }

    public void clearQueue() {
        // Empties only uploadQueue; transcodeQueue, the transcoding flag and uploads already
        // running are left as they are.
        uploadQueue.clear();
    }

    /**
     * 实时进度
     */
    public static void uploadVideoToCloud(final File file, final UploadAttachment attachment, final long videoLength, final String videoTitle, final String deviceName, final String imgUrl, final float ratio) {
        // Uploads the file through CloudUploadManager and maps the result onto the attachment.
        // Status 1 with a non-blank objectId on a type-29 attachment fills the video's cloud
        // fields; a blank result, a non-video attachment and a failure each mark the owning id
        // with status 2 and call onUploadStart on listeners.
        CloudUploadConfig config = new CloudUploadConfig();
        config.putRequestParams("srcAsHd", "1");
        Uri uri = Uri.fromFile(file);
        CloudUploadManager.getInstance().upload(uri, config, new UploadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int progress, int total) {
                for (UploadAttachmentListener l : (Set<UploadAttachmentListener>) VideoUploadManager.getListeners()) {
                    if (l != null) {
                        // Maps raw progress into the share left after the ratio: ratio 0.2 with
                        // progress 50 of 100 gives 50*0.8 + 100*0.2 = 60.
                        l.onUploadProgress(attachment, (int) (progress * (1 - ratio) + total * ratio), total);
                    }
                }
            }

            @Override
            public void onResult(Result result) {
                if (result.getStatus() == 1) {//成功
                    DalneTiaFile1 dalneTiaFile = (DalneTiaFile1) result.getData();
                    // A success without a usable objectId is handled like a failure: the id is
                    // recorded with status 2, the current cid cleared, a NoteChangedEvent posted,
                    // and listeners get onUploadStart.
                    if (dalneTiaFile == null || StringUtils2.isBlank(dalneTiaFile.getObjectId())) {
                        String id = attachment.getId();
                        if (!TextUtils.isEmpty(id)) {
                            NoteUploadStatusManager.getInstance().addCid(id, 2);
                            NoteUploadStatusManager.getInstance().setCurrentCid("");
                            EventBus.getDefault().post(new NoteChangedEvent(id, 2));
                        }
                        for (UploadAttachmentListener l : (Set<UploadAttachmentListener>) VideoUploadManager.getListeners()) {
                            if (l != null) {
                                l.onUploadStart(attachment);
                            }
                        }
                    } else {
                        Attachment att = attachment.getAttachment();
                        // The same handling applies when the upload attachment holds no attachment
                        // or is not type 29.
                        if (att == null || attachment.getAttachmentType() != 29) {
                            String id = attachment.getId();
                            if (!TextUtils.isEmpty(id)) {
                                NoteUploadStatusManager.getInstance().addCid(id, 2);
                                NoteUploadStatusManager.getInstance().setCurrentCid("");
                                EventBus.getDefault().post(new NoteChangedEvent(id, 2));
                            }
                            for (UploadAttachmentListener l : (Set<UploadAttachmentListener>) VideoUploadManager.getListeners()) {
                                if (l != null) {
                                    l.onUploadStart(attachment);
                                }
                            }
                        } else {
                            AttVideo atchVideo = att.getAtt_video();
                            if (atchVideo == null) {
                                // applyVideoUpload ignores a null video, so on this path only
                                // setIsUploaded(1) below takes effect.
                                completeVideoUpload(atchVideo, attachment);
                            } else {
                                atchVideo.setResid(dalneTiaFile.getResid());
                                // Create time is the local clock when the result arrives; file
                                // length is that of the uploaded file, the compressed copy when
                                // compression succeeded.
                                atchVideo.setCreateTime(System.currentTimeMillis());
                                atchVideo.setFileLength(file.length());
                                atchVideo.setVideoLength(videoLength);
                                atchVideo.setUrl(null);
                                atchVideo.setObjectId(null);
                                // The cloud object id goes into objectId2 while url and objectId
                                // are cleared; the enqueue methods skip videos whose objectId2 is
                                // set.
                                atchVideo.setObjectId2(dalneTiaFile.getObjectId());
                                atchVideo.setFileTitle(videoTitle);
                                atchVideo.setType(deviceName);
                                atchVideo.setCoverUrl(imgUrl);
                                // With no owning id nothing more is done beyond the flag below.
                                if (!TextUtils.isEmpty(attachment.getId())) {
                                    // If the owning note is not the one open in the editor,
                                    // NoteVideoSyncTask writes the result to storage; if it is
                                    // open, the attachment is completed in memory and listeners
                                    // update it.
                                    if (!TextUtils.equals(attachment.getId(), CreateNoteEditorFragment.currentNoteId)) {
                                        // 写草稿箱
                                        saveNoteVideo(atchVideo, attachment, false, deviceName);
                                    } else { // 操作UI
                                        completeVideoUpload(atchVideo, attachment);
                                    }
                                }
                            }
                        }
                    }
                } else {// 失败
                    String id = attachment.getId();
                    if (!TextUtils.isEmpty(id)) {
                        NoteUploadStatusManager.getInstance().addCid(id, 2);
                        NoteUploadStatusManager.getInstance().setCurrentCid("");
                        EventBus.getDefault().post(new NoteChangedEvent(id, 2));
                    }
                    for (UploadAttachmentListener l : (Set<UploadAttachmentListener>) VideoUploadManager.getListeners()) {
                        if (l != null) {
                            l.onUploadStart(attachment);
                        }
                    }
                }
                // Runs after every branch, so getPendingCount stops counting this entry even when
                // the upload failed.
                attachment.setIsUploaded(1);
            }
        });
    }

    /**
     * 批量加入上传队列
     *
     * @param listUploadAttachment 要上传的视频附件
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void enqueueUploads(ArrayList<UploadAttachment> listUploadAttachment) {
        // Filters the caller's list in place, dropping videos that already have objectId2 or no
        // local path and those already queued with the same type, path, from and id; what remains
        // is appended to uploadQueue and compressed. The list must be non-null and each entry must
        // carry a video.
        if (listUploadAttachment.isEmpty()) return;
        int size = listUploadAttachment.size();
        boolean exist;
        for (int i = 0; i < size; i++) {
            exist = false;
            UploadAttachment attachment = listUploadAttachment.get(i);
            if (!TextUtils.isEmpty(attachment.getAttachment().getAtt_video().getObjectId2())
                    || TextUtils.isEmpty(attachment.getAttachment().getAtt_video().getFile_path())) {
                // Removing shifts later items left, so i steps back and size is refreshed:
                // removing index 2 of 5 leaves size 4, and the next pass reads the new index 2.
                listUploadAttachment.remove(i);
                i--;
                size = listUploadAttachment.size();
                continue;
            }
            for (UploadAttachment add : uploadQueue) {
                if (add.getAttachmentType() == attachment.getAttachmentType()
                        && TextUtils.equals(attachment.getAttachment().getAtt_video().getFile_path(), add.getAttachment().getAtt_video().getFile_path())
                        && attachment.getFrom() == add.getFrom()
                        && TextUtils.equals(add.getId(), attachment.getId())) {
                    exist = true;
                    break;
                }
            }
            if (exist) {
                listUploadAttachment.remove(i);
                i--;
                size = listUploadAttachment.size();
            }
        }
        if (!listUploadAttachment.isEmpty()) {
            uploadQueue.addAll(listUploadAttachment);
            compressVideos(listUploadAttachment); // compress async
        }
    }

    /**
     * 单次添加
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void enqueueUpload(UploadAttachment attachment) {
        // Adds one attachment unless it already has objectId2 or no local path. A queued match
        // still at isUploaded 0 keeps the new one out; a match that already got a result is
        // replaced. The new entry is compressed at once or waits in transcodeQueue.
        if (!TextUtils.isEmpty(attachment.getAttachment().getAtt_video().getObjectId2())
                || TextUtils.isEmpty(attachment.getAttachment().getAtt_video().getFile_path())) {
            return;
        }
        for (UploadAttachment add : uploadQueue) {
            if (add.getAttachmentType() == attachment.getAttachmentType()
                    && TextUtils.equals(attachment.getAttachment().getAtt_video().getFile_path(), add.getAttachment().getAtt_video().getFile_path())
                    && attachment.getFrom() == add.getFrom()
                    && TextUtils.equals(add.getId(), attachment.getId())) {
                if (add.getIsUploaded() == 0) { // 未上传
                    return; // 避免重复上传
                } else {
                    // The removal inside the for-each is followed at once by break, so the
                    // iterator is not advanced after the change.
                    uploadQueue.remove(add);
                    break;
                }
            }
        }
        uploadQueue.add(attachment);
        ArrayList<UploadAttachment> singleAttachment = new ArrayList<>();
        singleAttachment.add(attachment);
        compressVideos(singleAttachment); // compress async
    }

    /**
     * 异步压缩视频文件
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void compressVideos(ArrayList<UploadAttachment> listUploadAttachment) {
        // Compresses each entry that is type 29, has a video, no objectId2 and a local path; null
        // and other entries are skipped. Each call either starts a compression or appends to
        // transcodeQueue.
        if (listUploadAttachment == null || listUploadAttachment.isEmpty()) return;
        int size = listUploadAttachment.size();
        for (int i = 0; i < size; i++) {
            UploadAttachment attachment = listUploadAttachment.get(i);
            if (attachment != null && attachment.getAttachmentType() == 29) {
                Attachment plainAtt = attachment.getAttachment();
                AttVideo atchVideo = plainAtt.getAtt_video();
                if (atchVideo != null
                        && TextUtils.isEmpty(plainAtt.getAtt_video().getObjectId2())
                        && !TextUtils.isEmpty(plainAtt.getAtt_video().getFile_path())) {
                    compressVideo(attachment);
                }
            }
        }
    }

    /**
     * 压缩视频，已有转码进行时加入等待转码序列
     */
    public static void compressVideo(final UploadAttachment attachment) {
        // Null inputs end quietly. An empty path or a path that is not a file skips compression
        // and goes straight to processVideo with the original path. Otherwise only one compression
        // runs at a time: while transcoding is true the attachment joins transcodeQueue once; a
        // started job writes a timestamp-named mp4 into the transcoding cache directory with max
        // size 540.
        if (attachment == null || attachment.getAttachment() == null) return;
        if (attachment.getAttachment().getAtt_video() == null) return;

        String path = attachment.getAttachment().getAtt_video().getFile_path();
        if (TextUtils.isEmpty(path)) {
            processVideo(attachment);
        } else {
            File sourceFile = new File(path);
            if (!sourceFile.isFile()) {
                processVideo(attachment);
            } else {
                if (transcoding) {
                    if (!isInTranscodeQueue(attachment)) {
                        transcodeQueue.add(attachment);
                    }
                } else {
                    // The flag is set before the job is built, so a call arriving before this job
                    // ends is queued instead of starting another.
                    setTranscoding(true);
                    Uri uri = Uri.fromFile(sourceFile);
                    File dir = ComponentManager.find(VideoTranscodingTask.class).getCacheDirectories().cacheDir("video_transcoding");
                    File target = new File(dir, FileUtils2.timestampFileName("mp4"));
                    new VideoComposeTask.Builder(context, ComposerRegistry.create(context)).setUri(uri).setOutputFile(target).setMaxSize(540).setCallback(new VideoComposeTask.ComposeCallback() {
                        @Override
                        public void onProgress(double percent) {

                        }

                        @Override
                        public void onBytesWritten(long writtenBytes) {

                        }

                        @Override
                        public void onCompleted(@NonNull final File file) {
                            // Callbacks move to the main handler, so the flag reset, queue changes
                            // and the start of the next job happen there.
                            VideoUploadManager.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    setTranscoding(false); // 重置转码状态
                                    // On success the compressed path and its size are stored;
                                    // processVideo prefers compressPath, and with no output file
                                    // it falls back to the original path.
                                    if (file != null && file.isFile()) {
                                        String path = file.getPath();
                                        attachment.getAttachment().getAtt_video().setCompressPath(path);
                                        attachment.getAttachment().getAtt_video().setFileLength(file.length());
                                        processVideo(attachment);
                                    } else {
                                        processVideo(attachment);
                                    }
                                    // The finished attachment leaves the queue, then the queue
                                    // head is started; the head stays listed during its own
                                    // compression, so isInTranscodeQueue keeps it from being added
                                    // twice.
                                    if (isQueued(attachment)) {
                                        getTranscodeQueue().remove(attachment); // 压缩结束移出等待转码序列
                                    }
                                    if (getTranscodeQueue() != null && !getTranscodeQueue().isEmpty()) {
                                        startCompress((UploadAttachment) getTranscodeQueue().get(0));
                                    }
                                }
                            });
                        }

                        @Override
                        public void onCanceled() {
                            VideoUploadManager.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // Cancelling resets the flag and moves on to the next queued
                                    // job but does not call processVideo, so this attachment is
                                    // not uploaded.
                                    setTranscoding(false); // 重置转码状态
                                    if (isQueued(attachment)) {
                                        getTranscodeQueue().remove(attachment); // 压缩结束移出等待转码序列
                                    }
                                    if (getTranscodeQueue() != null && !getTranscodeQueue().isEmpty()) {
                                        startCompress((UploadAttachment) getTranscodeQueue().get(0));
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(@Nullable final Exception exception) {
                            VideoUploadManager.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    setTranscoding(false); // 重置转码状态
                                    // An error still uploads; this run set no compressPath, so the
                                    // earlier or original path is used.
                                    processVideo(attachment);
                                    if (isQueued(attachment)) {
                                        getTranscodeQueue().remove(attachment); // 压缩结束移出等待转码序列
                                    }
                                    if (getTranscodeQueue() != null && !getTranscodeQueue().isEmpty()) {
                                        startCompress((UploadAttachment) getTranscodeQueue().get(0));
                                    }
                                }
                            });
                        }
                    }).build();
                }
            }
        }
    }

    /**
     * Returns the value it stored.
     */
    public static boolean setTranscoding(boolean trans) {
        transcoding = trans;
        return trans;
    }

    /**
     * Same as compressVideo; used to start the queue head after a compression ends.
     */
    public static void startCompress(final UploadAttachment attachment) {
        compressVideo(attachment);
    }

    public static boolean isQueued(final UploadAttachment attachment) {
        return isInTranscodeQueue(attachment);
    }

    /**
     * Raw list returned; callers cast entries back to UploadAttachment.
     */
    public static ArrayList getTranscodeQueue() {
        return transcodeQueue;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static Set getListeners() {
        return listeners;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Matches on owning id and video file path, not on object identity; an entry whose video is
     * null never matches.
     */
    public static boolean isInTranscodeQueue(UploadAttachment attachment) {
        if (transcodeQueue.isEmpty()) {
            return false;
        }
        for (UploadAttachment item : transcodeQueue) {
            AttVideo sourceVideo = attachment.getAttachment().getAtt_video();
            AttVideo requestVideo = item.getAttachment().getAtt_video();
            if (TextUtils.equals(item.getId(), attachment.getId()) &&
                    sourceVideo != null && requestVideo != null
                    && TextUtils.equals(sourceVideo.getFile_path(), requestVideo.getFile_path())
            ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the upload of one attachment after compression; listeners first get onUploadCancel
     * for it. The compressed file is used when compressPath is set, else the original. If the file
     * exists, the cover is a frame from the video when coverUrl is empty or not a local file,
     * otherwise the cover file decoded on backgroundExecutor by CoverDecodeTask, whose result
     * returns through CoverPostTask on the main handler.
     */
    public static void processVideo(UploadAttachment attachment) {

        for (UploadAttachmentListener l : listeners) {
            if (l != null) {
                l.onUploadCancel(attachment);
            }
        }

        AttVideo atchVideo;
        final File videoFile;

        String sourcePath = attachment.getAttachment().getAtt_video().getCompressPath();
        if (TextUtils.isEmpty(sourcePath)) { // 压缩失败的情况下不影响
            sourcePath = attachment.getAttachment().getAtt_video().getFile_path();
        }
        videoFile = new File(sourcePath);
        atchVideo = attachment.getAttachment().getAtt_video();

        if (videoFile.exists() && atchVideo != null) {
            // 获取当前视频指定缩略图如果存在
            String coverUrl = atchVideo.getCoverUrl();
            if (TextUtils.isEmpty(coverUrl)) {
                // Frame grabbing and the start of the thumbnail upload run on the calling thread,
                // which for compression results is the main thread.
                Bitmap videoFrame = getVideoFrame(videoFile.getPath());
                uploadThumbnail(videoFile, videoFrame, attachment, atchVideo.getVideoLength(), atchVideo.getFileTitle(), atchVideo.getType());
            } else {
                File imgFile = new File(coverUrl);
                if (imgFile.isFile()) {
                    backgroundExecutor.execute(new CoverDecodeTask(imgFile, videoFile, attachment, atchVideo)); // 背景线程
                } else {
                    Bitmap videoFrame = getVideoFrame(videoFile.getPath());
                    uploadThumbnail(videoFile, videoFrame, attachment, atchVideo.getVideoLength(), atchVideo.getFileTitle(), atchVideo.getType());
                }
            }
        } else {
            // A missing file is reported as onUploadFailed. For requestCode1 attachments with an
            // owning id, the failed status is written into the stored note and the entry stays in
            // uploadQueue; any other case just drops the entry from uploadQueue.
            for (UploadAttachmentListener l : listeners) {
                if (l != null) {
                    l.onUploadFailed(attachment);
                }
            }
            if (!TextUtils.isEmpty(attachment.getId()) && atchVideo != null && attachment.getFrom() == ListRequestCodes.requestCode1) {
                syncNoteVideo(atchVideo, attachment, true, atchVideo.getType()); // write failed state
            } else {
                uploadQueue.remove(attachment);
            }
        }
    }

    /**
     * 刷新视频在笔记中的状态
     *
     * @param atchVideo      视频附件
     * @param uploadVideoAtt 包装视频附件
     * @param isFailed       是否上传失败
     */
    public static void syncNoteVideo(final AttVideo atchVideo, final UploadAttachment uploadVideoAtt, final boolean isFailed, final String deviceName) {
        // Runs NoteVideoSyncTask on backgroundExecutor; with a null video or upload attachment
        // nothing is scheduled.
        if (atchVideo != null && uploadVideoAtt != null) {
            backgroundExecutor.execute(new NoteVideoSyncTask(uploadVideoAtt, isFailed, atchVideo, deviceName));
        }
    }

    public static void applyVideoUpload(AttVideo atchVideo, UploadAttachment uploadVideoAtt) {
        // Puts the video onto the attachment, tells listeners onUploadSuccess, then clears the
        // local file path and removes the entry from uploadQueue. Listeners therefore still see
        // the local path; afterwards getUploadStatus returns -1 for it and the enqueue methods
        // skip it.
        if (atchVideo != null && uploadVideoAtt != null) {
            Attachment att = uploadVideoAtt.getAttachment();
            if (att == null) {
                return;
            }
            att.setAtt_video(atchVideo);
            for (UploadAttachmentListener l : listeners) {
                if (l != null) {
                    l.onUploadSuccess(uploadVideoAtt);
                }
            }
            att.getAtt_video().setFile_path(null);
            uploadQueue.remove(uploadVideoAtt);
        }
    }

    public static void completeVideoUpload(AttVideo atchVideo, UploadAttachment uploadVideoAtt) {
        // Every shown completion path, including both retry tasks, NoteCoverRefreshTask and
        // uploadVideoToCloud, goes through here.
        applyVideoUpload(atchVideo, uploadVideoAtt);
    }

    public static void saveNoteVideo(AttVideo atchVideo, UploadAttachment uploadVideoAtt, boolean isFailed, String deviceName) {
        // Writing an upload result to storage goes through syncNoteVideo.
        syncNoteVideo(atchVideo, uploadVideoAtt, isFailed, deviceName);
    }

    public static void forwardThumbnail(final File videoFile, Bitmap thumbnail, final UploadAttachment attachment, final long videoLength, final String videoTitle, final String deviceName) {
        // Entry point used by CoverPostTask; it is the same as uploadThumbnail.
        uploadThumbnail(videoFile, thumbnail, attachment, videoLength, videoTitle, deviceName);
    }

    public static VideoUploadManager getInstance(Context context) {
        // Creates the single instance lazily with the application context, which also sets the
        // static context; the context passed on later calls is ignored.
        if (instance == null) {
            instance = new VideoUploadManager(context.getApplicationContext());
        }
        return instance;
    }

    public static UploadAttachment createAttachment(Context context, Uri uri, String parent, int from) {
        UploadAttachment attachment = VideoAttachments.createUploadAttachment(context, uri, parent, from);
        return attachment;
    }

    public static void startVideoUpload(final File videoFile, final UploadAttachment attachment, final long videoLength, final String videoTitle, final String deviceName, final String imgUrl) {
        // Passes straight through to uploadVideoFile, which uploads with ratio 0.
        uploadVideoFile(videoFile, attachment, videoLength, videoTitle, deviceName, imgUrl);
    }

    public int getPendingCount() {
        // Counts queued entries whose isUploaded is not 1, so any entry whose upload returned a
        // result, success or failure, is excluded; null entries are skipped.
        int nSum = 0;
        if (uploadQueue.isEmpty()) {
            return nSum;
        }
        for (UploadAttachment item : uploadQueue) {
            if (item != null && item.getIsUploaded() != 1) {
                nSum++;
            }
        }
        return nSum;
    }

    public void removeListener(UploadAttachmentListener listener) {
        // Listeners live in the shared static set, so removal needs the same instance that was
        // added.
        listeners.remove(listener);
    }

    public void addListener(UploadAttachmentListener listener) {
        listeners.add(listener);
    }

    /**
     * Takes no action, so log calls produce no output; callers still build the message strings.
     */
    public static void log(String msg) {

    }
}
