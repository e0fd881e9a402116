/*
 * Turns picked or recorded videos into uploaded note attachments. A caller passes one or more
 * content or file URIs. The total estimated size is computed off the main thread, and a
 * confirmation dialog appears when a large upload would go over mobile data. Each URI is then
 * registered in pendingVideos, its metadata and thumbnail are read on a single background thread,
 * and the thumbnail is uploaded as the cover. The video is transcoded with a max size of 540 and
 * uploaded, and the original file is uploaded instead when transcoding fails. Registered listeners
 * get start, progress, success and failure events, and every event first drops listeners whose
 * activity is gone.
 */
package app.attachment.videoupload;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.elnoren.android.file.UriFile;
import com.elnoren.android.media.MediaMetadata;
import com.elnoren.files.MediaColumns;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.upload.CloudUploadConfig;
import com.elnoren.mobile.note.bean.FileRelation;
import com.gartetor.loader.Result;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import app.file.util.FileTypes;
import app.file.util.FileUtils2;
import app.file.util.StorageDirs;
import app.media.compose.ComposerRegistry;
import app.media.compose.VideoComposeTask;
import app.media.store.MediaStoreUtils;
import app.media.util.MediaUtils;
import app.component.ComponentManager;
import app.base.lifecycle.AppLifecycleManager;
import app.base.lifecycle.ConfirmDialog;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.base2.util.StringUtils2;
import app.chat.message.VideoTranscodingTask;
import app.core.mobile.attachment.event.CoverImageSavedEvent;
import app.datalist.ThreadPools;
import app.note.draft.FileRelationDao;
import cloud.belrafen.upload.CloudUploadHelper;
import app.image3.ImageUploadUtil;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.common.file.PathUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class VideoAttachmentManager {

    /**
     * Videos being processed, keyed by the URI string. An entry makes registerVideo ignore the
     * same URI again, and notifySuccess or notifyFailure removes it.
     */
    public Map<String, VideoInfo> pendingVideos = new HashMap<>();
    /**
     * Metadata memo for loadVideoInfo, keyed by the path passed there. registerVideo also removes
     * the URI string key, so a re-registered URI is not served old data from here.
     */
    public Map<String, VideoInfo> cachedVideos = new HashMap<>();
    public Executor workExecutor = ThreadPools.getDefault();
    /**
     * Holds each listener once, because addListener checks contains. Notifications walk it from
     * the end, so a removal during the loop skips no entry.
     */
    public List<VideoListener> listeners = new ArrayList<>();
    /**
     * One shared thread for every metadata load in loadVideoLiveData, so several registered videos
     * are copied and probed one at a time, in submission order.
     */
    public static final Executor uploadExecutor = Executors.newSingleThreadExecutor();
    public Context appContext;
    /**
     * Set lazily by getInstance. It holds only the application context taken in the constructor.
     */
    public static VideoAttachmentManager instance;

    /**
     * Drops a listener only when it is a View whose context, or is itself a Context, that reports
     * a destroyed activity. Other listener types stay until removeListener is called.
     */
    private void removeDetachedListener(VideoListener videoListener) {
        if (videoListener == null) {
            return;
        }
        if (videoListener instanceof View) {
            if (CommonUtils2.isActivityDestroyed(((View) videoListener).getContext())) {
                listeners.remove(videoListener);
            }
        } else if (videoListener instanceof Context) {
            if (CommonUtils2.isActivityDestroyed(((Context) videoListener))) {
                listeners.remove(videoListener);
            }
        }
    }

    public void removeListener(VideoListener l) {
        if (l == null) {
            return;
        }
        listeners.remove(l);
    }

    /**
     * Returns the in-flight VideoInfo that registerVideo stored for a URI string, or null once
     * that video has finished or failed.
     */
    public VideoInfo getPendingVideo(String uri) {
        return pendingVideos.get(uri);
    }

    /**
     * Copies only size, thumbnail, duration and path from v2 into v1. The uri, remoteId, progress,
     * fileSize and coverUrl of v1 are kept, so the registered object stays the same one that
     * listeners hold when it is refilled after transcoding.
     */
    private void copyVideoInfo(VideoInfo v1, VideoInfo v2){
        v1.setWidth(v2.getWidth());
        v1.setHeight(v2.getHeight());
        v1.setThumbnail(v2.getThumbnail());
        v1.setDuration(v2.getDuration());
        v1.setFilePath(v2.getFilePath());
    }

    // Prefixes the name with the current time
    @NonNull
    public static String timestampName(@NonNull String fileName) {
        // Uses the default time zone and joins the 17 pattern digits to the name with a dot, so
        // "clip.mp4" becomes seventeen digits followed by ".clip.mp4". A new formatter per call
        // avoids sharing a SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return String.format("%s.%s", formatter.format(new Date()), fileName);
    }

    /**
     * Copies a media-store video into the external cache "temp" folder first. Width, height and
     * duration come from the original URI, and the thumbnail frame comes from the copy. Any
     * failure, including a failed copy, yields null, and the caller then reports a parse failure.
     */
    private VideoInfo buildVideoFromMedia(Context ctx, Uri mediaUri) {
        try {
            File tempFile = copyUriToTempFile(ctx, mediaUri, "temp");
            if (tempFile == null || !tempFile.exists()) {
                return null;
            }
            try {
                VideoInfo video = new VideoInfo();
                MediaMetadata metadata = MediaMetadata.extract(ctx, mediaUri);
                video.setFilePath(tempFile.getAbsolutePath());
                Uri localUri = Uri.fromFile(tempFile);
                video.setWidth(metadata.videoWidth);
                video.setHeight(metadata.videoHeight);
                video.setThumbnail(MediaMetadata.getVideoFrameAtTime(ctx, localUri));
                // Divides by 1000 and rounds up: 1500 becomes 2, 1000 becomes 1, and 0 stays 0.
                video.setDuration((long) Math.ceil(metadata.duration / 1000.0));
                return video;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * For file URIs the path must name an existing regular file, otherwise the result is null.
     * Unlike buildVideoFromMedia no copy is made, so filePath points at the caller's file.
     * Metadata uses ctx while the thumbnail uses the application from AppLifecycleManager.
     */
    private VideoInfo buildVideoFromFile(Context ctx, Uri fileUri) {
        try {
            Application appContext = AppLifecycleManager.getInstance().getApplication();
            String filePath = fileUri.getPath();
            if (TextUtils.isEmpty(filePath)) {
                return null;
            }
            File localFile = new File(filePath);
            if (!localFile.isFile()) {
                return null;
            }
            MediaMetadata metadata = MediaMetadata.extract(ctx, fileUri);
            VideoInfo video = new VideoInfo();
            video.setFilePath(localFile.getAbsolutePath());
            Uri localUri = Uri.fromFile(localFile);
            video.setWidth(metadata.videoWidth);
            video.setHeight(metadata.videoHeight);
            video.setThumbnail(MediaMetadata.getVideoFrameAtTime(appContext, localUri));
            video.setDuration((long) Math.ceil(metadata.duration / 1000.0));
            return video;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Creates the shared manager lazily. Only the first caller's context is used and later ones
     * are ignored.
     */
    public static VideoAttachmentManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new VideoAttachmentManager(ctx);
        }
        return instance;
    }

    public VideoAttachmentManager(Context ctx) {
        appContext = ctx.getApplicationContext();
    }

    /**
     * Adds a listener at most once, then prunes, so a listener whose activity was destroyed is
     * dropped even if it was added earlier.
     */
    public void addListener(VideoListener l) {
        if (l == null) {
            return;
        }
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
        pruneListeners();
    }

    /**
     * Walks from the end because removeDetachedListener may delete the current element. Going
     * forward would skip the element after each removal.
     */
    public void pruneListeners() {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            removeDetachedListener(listeners.get(i));
        }
    }

    /**
     * Returns cached metadata for a path, filling width, height, thumbnail, duration and size on
     * first use. It runs synchronously, so the media probing happens on the calling thread.
     */
    public VideoInfo loadVideoInfo(String filePath) {
        VideoInfo videoInfo = cachedVideos.get(filePath);
        if (videoInfo == null) {
            videoInfo = new VideoInfo();
            cachedVideos.put(filePath, videoInfo);
            File file = new File(filePath);
            if (!file.isFile()) {
                return null;
            }
            fillVideoMetadata(filePath, videoInfo);
            videoInfo.setFileSize(file.length());
        }
        return videoInfo;
    }

    /**
     * Copies a content URI into a timestamped file under the given external cache subdirectory,
     * keeping the extension of the media store's data path. Returns null when the row is missing,
     * its data path is null, the path has no extension, or the copy throws.
     */
    public static File copyUriToTempFile(Context context, Uri uri, String subDirectory) {
        MediaColumns media = MediaStoreUtils.queryMediaColumns(context, uri, MediaColumns.SIMPLE_PROJECTION);
        if (media == null) {
            return null;
        }
        String filePath = media.getData();
        String fileExtension;
        if (filePath != null) {
            fileExtension = FileTypes.getExtension(new File(filePath));
        } else {
            fileExtension = null;
        }
        if (fileExtension != null) {
            File directory = StorageDirs.externalCacheSubdirectory(context, subDirectory).getDirectory();
            File targetFile = new File(directory, FileUtils2.timestampFileName(fileExtension));
            try {
                FileUtils2.copyUriToFile(context, uri, targetFile);
                return targetFile;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Single-URI entry point with an optional mediaId. The size estimate runs in the background,
     * its result is delivered through the activity's lifecycle, and it then passes the same
     * mobile-data check as uploadUris. An error in the estimate is ignored, and then nothing is
     * uploaded.
     */
    public void uploadUri(FragmentActivity activity, Uri uri, String mediaId) {
        Context context = activity.getApplicationContext();
        TaskExecutor.getDefault()
                .submit(new BackgroundTask<Long>() {
                    public Long doInBackground() {
                        List<Uri> uris = new ArrayList<>();
                        uris.add(uri);
                        return sumUriSizes(context, uris);
                    }
                })
                .observe(activity, new TaskCallback<Long>() {
                    public void onComplete(Long totalSize) {
                        uploadAfterWifiCheck(activity, totalSize, uri, mediaId);
                    }

                    public void onError(Throwable th) {
                    }
                });
    }

    /**
     * Sums an estimate of each size after transcoding with bound 540, the same bound
     * transcodeAndUpload uses. When the estimate is 0 or throws, the descriptor's raw stat size is
     * used, and a URI that fails both counts as 0. For example, estimates of 3 MB and 0 with a 4
     * MB file give 7 MB, which is above the 5 MB dialog threshold.
     */
    private long sumUriSizes(Context context, List<Uri> uris) {
        long totalSize = 0;
        for (Uri uri : uris) {
            long uriSize = 0;
            try {
                uriSize = MediaUtils.estimateOutputSize(context, uri, 540);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Fall back to the raw size when no estimate is available
            if (uriSize == 0) {
                try {
                    ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(uri, "r");
                    uriSize = fd.getStatSize();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            totalSize += uriSize;
        }
        return totalSize;
    }

    /**
     * Resets progress to 0, so listeners can tell a started video from an idle one, which sits at
     * -1.
     */
    private void notifyStarted(VideoInfo video) {
        pruneListeners();
        video.setProgress(0);
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onVideoStarted(video);
        }
    }

    /**
     * Exactly 5,242,880 bytes still uploads without asking, as do Wi-Fi and no-network states.
     * Cancel only dismisses the dialog and registers nothing.
     */
    private void uploadAfterWifiCheck(FragmentActivity activity, long totalSize, Uri uri, String mediaId) {
        // Ask before uploading more than 5 MB over a mobile connection
        if (!StringUtils2.isWifiConnected(appContext) && StringUtils2.isNetworkConnected(appContext) && totalSize > 5 * 1024 * 1024) {
            new ConfirmDialog(activity)
                    .setMessage("正在使用非WiFi环境，上传将消耗流量，是否继续")
                    .setPositiveButton(R.string.record_upload, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            registerVideo(activity, uri, mediaId);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            registerVideo(activity, uri, mediaId);
        }
    }

    /**
     * Batch form of uploadUri without a mediaId. WifiCheckCallback makes the same threshold check
     * and then calls uploadEach.
     */
    public void uploadUris(final FragmentActivity activity, final List<Uri> uris) {
        Context context = activity.getApplicationContext();
        TaskExecutor.getDefault()
                .submit(new BackgroundTask<Long>() {
                    public Long doInBackground() {
                        return sumUriSizes(context, uris);
                    }
                })
                .observe(activity, new WifiCheckCallback(this, activity, uris));
    }

    /**
     * Registers each URI with a null mediaId, so each one gets an onVideoStarted event in
     * transcodeAndUpload. An empty list does nothing.
     */
    private void uploadEach(Activity activity, List<Uri> uris) {
        if (StringUtils2.isEmpty(uris)) {
            return;
        }
        for (Uri uri : uris) {
            registerVideo(activity, uri, null);
        }
    }

    /**
     * Picks the largest unit with a nonzero whole part and appends one truncated decimal digit.
     * For example, 1,572,864 bytes gives kb=1536, gb=0 and mb=1, and the remainder
     * 524,288*10/1,048,576 is 5, so the result is "1.5MB". 1,000 bytes gives "1000B" because kb is
     * 0.
     */
    public String formatFileSize(long bytes) {
        long kb = bytes / 1024;
        if (kb > 0) {
            long gb = bytes / (1024 * 1024 * 1024);
            if (gb > 0) {
                return gb + "." + bytes % (1024 * 1024 * 1024) * 10 / (1024 * 1024 * 1024) + "GB";
            } else {
                long mb = bytes / (1024 * 1024);
                if (mb > 0) {
                    return mb + "." + bytes % (1024 * 1024) * 10 / (1024 * 1024) + "MB";
                } else {
                    return kb + "." + bytes % 1024 * 10 / 1024 + "KB";
                }
            }
        } else {
            return bytes + "B";
        }
    }

    /**
     * Ignores a URI that is already in pendingVideos. Otherwise it records the URI and waits for
     * metadata: on success the cover upload and transcoding start, and on null the video fails
     * with a parse error message. mediaId is kept as remoteId and decides whether onVideoStarted
     * fires.
     */
    public void registerVideo(final Context context, Uri videoUri, String mediaId) {
        final String uriStr = videoUri.toString();
        VideoInfo existingVideo = pendingVideos.get(uriStr);
        if (existingVideo != null) {
            return;
        }
        final VideoInfo video = new VideoInfo();
        video.setUri(uriStr);
        video.setRemoteId(mediaId);
        // The entry is put before any background work, so a second request for the same URI during
        // loading is ignored.
        pendingVideos.put(uriStr, video);
        cachedVideos.remove(uriStr);
        LiveData<VideoInfo> liveData = loadVideoLiveData(context, videoUri);
        // observeForever is used because registerVideo can be called with any Context rather than
        // a lifecycle owner. loadVideoLiveData posts one value, which is the result or null on
        // error.
        liveData.observeForever(new Observer<VideoInfo>() {
            public void onChanged(@Nullable VideoInfo videoInfo) {
                if(videoInfo!=null){
                    copyVideoInfo(video, videoInfo);
                    // The cover upload runs alongside transcoding. Its URL reaches the attachment
                    // only if it arrives before the server result, because uploadToCloud reads
                    // coverUrl when that result comes back.
                    saveThumbnail(video, video.getThumbnail());
                    File videoFile = new File(video.getFilePath());
                    transcodeAndUpload(video, videoFile);
                }else{
                    notifyFailure(video,"解析视频文件失败!");
                }
            }
        });
    }

    /**
     * Chooses the builder by URI kind: media-store video URIs are copied first, file URIs are read
     * in place, and any other kind posts null. It runs on uploadExecutor and turns both completion
     * and error into a single postValue, which LiveData delivers on the main thread.
     */
    private LiveData<VideoInfo> loadVideoLiveData(Context context, Uri videoUri) {
        final MutableLiveData<VideoInfo> liveData = new MutableLiveData<>();
        BackgroundTask<VideoInfo> task = new BackgroundTask<VideoInfo>() {
            public VideoInfo doInBackground() {
                if (UriFile.isMediaVideoUri(videoUri)) {
                    return buildVideoFromMedia(context, videoUri);
                } else if (UriFile.isFileUri(videoUri)) {
                    return buildVideoFromFile(context, videoUri);
                }
                return null;
            }
        };
        TaskExecutor.create()
                .submitOn(task, uploadExecutor)
                .observeForever(new TaskCallback<VideoInfo>() {
                    public void onComplete(VideoInfo result) {
                        liveData.postValue(result);
                    }

                    public void onError(Throwable th) {
                        liveData.postValue((VideoInfo) null);
                    }
                });
        return liveData;
    }

    /**
     * Does the same probing as buildVideoFromFile but against appContext, with no existence check
     * or exception handling. loadVideoInfo checks isFile before calling it.
     */
    private void fillVideoMetadata(String filePath, VideoInfo videoInfo) {
        Uri fileUri = Uri.fromFile(new File(filePath));
        MediaMetadata metadata = MediaMetadata.extract(appContext, fileUri);
        videoInfo.setWidth(metadata.videoWidth);
        videoInfo.setHeight(metadata.videoHeight);
        videoInfo.setThumbnail(MediaMetadata.getVideoFrameAtTime(appContext, fileUri));
        videoInfo.setDuration((long) Math.ceil(metadata.duration / 1000.0));
    }

    /**
     * Uploads a copy of the thumbnail and keeps only the first returned URL as coverUrl. It then
     * saves that image locally at the path PathUtils derives from the URL. Failures are ignored,
     * which leaves coverUrl unset.
     */
    private void saveThumbnail(final VideoInfo video, Bitmap thumbnail) {
        if (thumbnail == null) {
            return;
        }
        final Bitmap thumbnailCopy = Bitmap.createBitmap(thumbnail);
        ImageUploadUtil.uploadBitmap(appContext, thumbnailCopy, new ImageUploadUtil.UploadListCallback() {
            public void onSuccess(List<String> urls) {
                for (String url : urls) {
                    video.setCoverUrl(url);
                    String filePath = PathUtils.getLocalPath(url);
                    saveCoverImage(new File(filePath), url);
                    thumbnailCopy.recycle();
                    break;
                }
            }

            public void onFailure(String msg) {
            }
        });
    }

    /**
     * Loads the image for url with Glide and writes it as JPEG at quality 80 to imageFile, unless
     * a file already exists there. CoverImageSavedEvent is posted after a successful load either
     * way, and nothing happens when loading fails.
     */
    public void saveCoverImage(final File imageFile, final String url) {
        if (CommonUtils2.isActivityDestroyed(appContext)) {
            return;
        }
        Glide.with(appContext.getApplicationContext())
                .asBitmap()
                .load(url)
                .into(new SimpleTarget<Bitmap>() {
                    public void onLoadFailed(@Nullable Drawable placeholder) {
                        super.onLoadFailed(placeholder);
                    }

                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        if (!imageFile.isFile()) {
                            try {
                                BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(imageFile));
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                                out.flush();
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        EventBus.getDefault().post(new CoverImageSavedEvent());
                    }
                });
    }

    /**
     * Only videos registered without a remote id get onVideoStarted here. The video is transcoded
     * into a timestamped mp4 in the transcoding cache with max size 540. On completion the
     * metadata is reread from the output, so width, height and duration describe the uploaded
     * file. On error the original file is uploaded with its own extension.
     */
    private void transcodeAndUpload(final VideoInfo video, final File videoFile) {
        if (TextUtils.isEmpty(video.getRemoteId())) {
            notifyStarted(video);
        }
        Uri videoUri = Uri.fromFile(videoFile);
        File transcodingDir = ComponentManager.find(VideoTranscodingTask.class)
                .getCacheDirectories()
                .cacheDir("video_transcoding");
        File outputFile = new File(transcodingDir, FileUtils2.timestampFileName("mp4"));
        new VideoComposeTask.Builder(appContext, ComposerRegistry.create(appContext))
                .setUri(videoUri)
                .setOutputFile(outputFile)
                .setMaxSize(540)
                .setCallback(new VideoComposeTask.ComposeCallback() {
                    public void onCompleted(File outputFile) {
                        try {
                            VideoInfo transcodedVideo = buildVideoFromFile(appContext, Uri.fromFile(outputFile));
                            copyVideoInfo(video, transcodedVideo);
                            String outputPath = outputFile.getPath();
                            // The extension is whatever follows the last dot of the last path
                            // segment, so "/x/abc.mp4" gives "mp4". A name without a dot yields
                            // the whole name, because lastIndexOf returns -1.
                            String fileName = outputPath.substring(outputPath.lastIndexOf("/") + 1);
                            String fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1);
                            // Puts the same registered object back under its URI key, so the
                            // in-flight marker stays present until a final notify removes it.
                            pendingVideos.put(video.getUri(), video);
                            uploadToCloud(video, outputFile, outputFile.length(), outputFile.getName(), fileExtension);
                        } catch (Exception e) {
                            e.printStackTrace();
                            notifyFailure(video, "压缩失败!");
                        }
                    }

                    // Cancel and transcoding progress are ignored, so listeners get no progress
                    // while transcoding and a canceled task sends no final event.
                    public void onCanceled() {
                    }

                    public void onProgress(double progress) {
                    }

                    public void onBytesWritten(long totalBytes) {

                    }

                    // Upload the original file when transcoding fails
                    public void onError(Exception e) {
                        try {
                            String fileName = videoFile.getPath();
                            String name = fileName.substring(fileName.lastIndexOf("/") + 1);
                            String type = name.substring(name.lastIndexOf(".") + 1);
                            uploadToCloud(video, videoFile, videoFile.length(), videoFile.getName(), type);
                        } catch (Exception e1) {
                            notifyFailure(video, "压缩失败!");
                        }
                    }
                })
                .build();
    }

    /**
     * Uploads the chosen file and turns the server result into an Attachment. It runs only when
     * appContext implements LifecycleOwner; otherwise no upload happens and no listener event is
     * sent.
     */
    private void uploadToCloud(final VideoInfo video, final File videoFile, final long fileSize, final String fileName, final String fileType) {
        video.setFileSize(fileSize);
        video.setDuration(video.getDuration());
        final long createTime = System.currentTimeMillis();
        if (appContext instanceof LifecycleOwner) {
            CloudUploadConfig config = new CloudUploadConfig();
            config.putRequestParams("srcAsHd", "1");
            // A single upload, so results are not collected into an earlier batch list.
            CloudUploadHelper.getInstance().uriList = null;
            CloudUploadHelper.getInstance().uploadUriFull((LifecycleOwner) appContext, new CloudUploadHelper.UploadListener() {
                public void onStart() {
                }

                // Each tick stores the raw uploaded byte count as progress, not a percentage, and
                // notifies every listener. totalBytes is not kept, so listeners can compare
                // against the fileSize set above.
                public void onProgress(long uploadedBytes, long totalBytes, boolean isCompleted) {
                    video.setProgress(uploadedBytes);
                    notifyUpdated(video);
                }
            }, config, Uri.fromFile(videoFile), new Observer<Object>() {
                public void onChanged(@Nullable Object result) {
                    // There are three failure outcomes: a response that is not a Result is
                    // reported as unexpected data, while a status other than 1 or an empty object
                    // id is reported as an upload failure.
                    if (result instanceof Result) {
                        Result ret = (Result) result;
                        if (ret.getStatus() == 1) {
                            DalneTiaFile1 file = (DalneTiaFile1) ret.getData();
                            String objectId2 = "";
                            String resId = "";
                            // resid is taken only together with a non-empty object id. Otherwise
                            // both stay empty and the branch below reports failure.
                            if (file != null && !TextUtils.isEmpty(file.getObjectId())) {
                                objectId2 = file.getObjectId();
                                resId = file.getResid();
                            }
                            if (!((StringUtils3) null).isEmpty(objectId2)) {
                                // url and objectId are left empty and the server id goes into
                                // objectId2, so saveVideoRelation can match on objectId2 alone.
                                AttVideo video2 = new AttVideo();
                                video2.setResid(resId);
                                video2.setCreateTime(createTime);
                                video2.setFileLength(fileSize);
                                video2.setVideoLength(video.getDuration());
                                video2.setUrl("");
                                video2.setObjectId("");
                                video2.setObjectId2(objectId2);
                                video2.setFileTitle(fileName);
                                video2.setType(fileType);
                                video2.setVideoWidth(video.getWidth());
                                video2.setVideoHeight(video.getHeight());
                                video2.setCoverUrl(video.getCoverUrl());
                                Attachment attachment = new Attachment();
                                attachment.setAttachmentType(29);
                                attachment.setAtt_video(video2);
                                // The relation is stored before listeners are told, so a listener
                                // that reacts to success can already find the local path for this
                                // object id.
                                saveVideoRelation(video2, videoFile.getPath());
                                notifySuccess(video, attachment);
                            } else {
                                notifyFailure(video, "上传失败!");
                            }
                        } else {
                            notifyFailure(video, "上传失败!");
                        }
                    } else {
                        notifyFailure(video, "解析数据异常!");
                    }
                }
            });
        }
    }

    /**
     * Upserts a local-path record, trying objectid, then crc, then url as the match key. It
     * updates the first existing row it finds and inserts otherwise. With the values from
     * uploadToCloud, crc and url are empty, so it either updates the row with the same object id
     * or inserts a new one.
     */
    private void saveVideoRelation(AttVideo video, String localPath) {
        FileRelation relation = new FileRelation();
        relation.setLocalPath(localPath);
        relation.setUrl(video.getUrl());
        relation.setCrc(video.getObjectId());
        relation.setObjectid(video.getObjectId2());
        FileRelationDao relationDao = FileRelationDao.getInstance(appContext);
        if (!StringUtils3.isBlank(relation.getObjectid())) {
            FileRelation existingRelation = relationDao.findByObjectId(relation.getObjectid());
            if (existingRelation != null) {
                relationDao.updateByObjectId(relation);
                return;
            }
        }
        if (!StringUtils3.isBlank(relation.getCrc())) {
            FileRelation existingRelation = relationDao.findByCrc(relation.getCrc());
            if (existingRelation != null) {
                relationDao.updateByCrc(relation);
                return;
            }
        }
        if (!StringUtils3.isBlank(relation.getUrl())) {
            FileRelation existingRelation = relationDao.findByUrl(relation.getUrl());
            if (existingRelation != null) {
                relationDao.updateByUrl(relation);
                return;
            }
        }
        relationDao.insert(relation);
    }

    /**
     * Ends the in-flight state. Progress goes to -1 and the entry leaves pendingVideos before the
     * callbacks run, so a listener may register the same URI again from inside onVideoUploaded.
     */
    private void notifySuccess(VideoInfo video, Attachment attachment) {
        pruneListeners();
        video.setProgress(-1L);
        pendingVideos.remove(video.getUri());
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onVideoUploaded(video, attachment);
        }
    }

    private void notifyUpdated(VideoInfo video) {
        pruneListeners();
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onVideoUpdated(video);
        }
    }

    /**
     * Ends the in-flight state the same way as notifySuccess, but passes the message. The parse,
     * transcode and upload failures all end here.
     */
    private void notifyFailure(VideoInfo video, String msg) {
        pruneListeners();
        video.setProgress(-1L);
        pendingVideos.remove(video.getUri());
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onVideoFailed(video, msg);
        }
    }

    /**
     * Mutable state of one video through the pipeline, shared by reference with listeners.
     * progress is -1 when idle or finished, 0 at start, and the uploaded byte count during upload.
     */
    public static class VideoInfo {
        public String uri;
        public int width;
        public int height;
        public long duration;
        public long progress = -1;
        public Bitmap thumbnail;
        public String remoteId;
        public String filePath;
        public long fileSize;
        public String coverUrl;

        public void setUri(String uri) {
            this.uri = uri;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public String getUri() {
            return uri;
        }

        public String getRemoteId() {
            return remoteId;
        }

        public String getFilePath() {
            return filePath;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public long getDuration() {
            return duration;
        }

        public int getWidth() {
            return width;
        }

        public Bitmap getThumbnail() {
            return thumbnail;
        }

        public long getProgress() {
            return progress;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public int getHeight() {
            return height;
        }

        public void setThumbnail(Bitmap thumbnail) {
            this.thumbnail = thumbnail;
        }

        public void setRemoteId(String remoteId) {
            this.remoteId = remoteId;
        }

        public long getFileSize() {
            return fileSize;
        }

        public void setProgress(long progress) {
            this.progress = progress;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    /**
     * Called from notifyStarted, notifySuccess, notifyFailure and notifyUpdated. onVideoStarted
     * fires only for videos without a remote id, while the other three fire for every video.
     */
    public interface VideoListener {
        void onVideoStarted(VideoInfo video);

        void onVideoUploaded(VideoInfo video, Attachment attachment);

        void onVideoFailed(VideoInfo video, String msg);

        void onVideoUpdated(VideoInfo video);
    }

    /**
     * Batch counterpart of uploadAfterWifiCheck, with the same 5 MB mobile-data threshold. The
     * dialog buttons read manager, activity and uris back through this callback.
     */
    class WifiCheckCallback implements TaskCallback<Long> {
        private VideoAttachmentManager manager;
        private FragmentActivity activity;
        private List uris;

        WifiCheckCallback(VideoAttachmentManager videoAttachmentManager, FragmentActivity fragmentActivity, List list) {
            manager = videoAttachmentManager;
            activity = fragmentActivity;
            uris = list;
        }

        public void onComplete(Long totalSize) {
            if (!StringUtils2.isWifiConnected(manager.appContext) && StringUtils2.isNetworkConnected(manager.appContext) && totalSize > 5 * 1024 * 1024) {
                (new ConfirmDialog(activity)).setMessage("正在使用非WiFi环境，上传将消耗流量，是否继续").setPositiveButton(R.string.record_upload,
                        (DialogInterface.OnClickListener)(new VideoAttachmentManager.WifiCheckCallback.ConfirmClickListener(this))).setNegativeButton(R.string.cancel,
                        (DialogInterface.OnClickListener)(new VideoAttachmentManager.WifiCheckCallback.CancelClickListener(this))).show();
            } else {
                manager.uploadEach(activity, uris);
            }
        }

        /**
         * Errors from the size estimate are dropped, so no video is registered.
         */
        public void onError(Throwable th) {
        }

        private class ConfirmClickListener implements DialogInterface.OnClickListener {
            private WifiCheckCallback callback;

            ConfirmClickListener(WifiCheckCallback cb) {
                callback = cb;
            }
            /**
             * Dismisses the dialog first, then registers each URI with a null mediaId.
             */
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                callback.manager.uploadEach(callback.activity, callback.uris);
            }
        }

        private class CancelClickListener implements DialogInterface.OnClickListener {
            private WifiCheckCallback callback;

            CancelClickListener(WifiCheckCallback cb) {
                callback = cb;
            }
            /**
             * Cancel only closes the dialog: no URI is registered and no listener is told.
             */
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }
    }

}
