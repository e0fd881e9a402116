package app.image3;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.android.common.utils.NetworkUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.upload.CloudUploadConfig;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.mobile.note.bean.FileRelation;
import com.elnoren.mobile.note.ui.VideoSelectActivity;
import com.gartetor.loader.Result;
import app.base2.util.StringUtils2;
import app.base.lifecycle.ConfirmDialog;
import app.dalnetia.mirror.MirrorResolver;
import app.note.draft.FileRelationDao;
import app.datalist.ThreadPools;
import app.cloud.audio.UploadCallback;
import app.cloud.audio.VideoUploadPopup;
import cloud.belrafen.upload.CloudUploadManager;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 上传视频助手类
 */
public class VideoUploadHelper {
    /**
     * Preference key that holds true while a cloud video upload is running; onStart sets it, and
     * onResult and both dismiss listeners set it back to false.
     */
    public static final String UPLOAD_STATE_KEY = "UPLOADTASKSTATE";

    public static final int REQUEST_CODE_SELECT = 0xFF33;
    /**
     * Request code that both launchVideoSelector overloads pass to startActivityForResult, so the
     * caller's onActivityResult can recognise the video picker's result.
     */
    public static final int REQUEST_CODE_VIDEO_SELECT = 0xFF34;
    public static final float MIN_PROGRESS_DELTA = 0.2f;

    /**
     * Shared executor for UploadTask; parseVideoFiles runs tasks here instead of through
     * AsyncTask's default execute.
     */
    public static Executor EXECUTOR = ThreadPools.getExecutor();
    public StateListener stateListener;
    /**
     * Set by the cover image upload callback and read by startVideoUpload when it builds the
     * AttVideo; because it is static, the most recent successful cover upload in the process wins.
     */
    public static String coverUrl = "";
    /**
     * One popup for the whole process: startVideoUpload replaces it on each call, resumeUpload
     * creates it only if none exists, and UploadTask sends its progress to whatever instance is
     * stored here.
     */
    public static VideoUploadPopup uploader = null;
    /**
     * Latest progress and total from the cloud upload's onProgress, kept so resumeUpload can
     * redraw the popup; resumeUpload's dismiss listener sets both back to zero.
     */
    public static int uploadProgress = 0;
    public static int uploadTotal = 0;

    /**
     * 视频上传附件回调
     */
    public interface AttachmentListener {
        /**
         * Receives the finished video attachment; onError gets a message meant for display, such
         * as the size limit or a parse failure.
         */
        void onAttachmentReady(Attachment attachment);
        void onError(String error);
    }
    /**
     * Called from UploadTask.onPostExecute, so both callbacks run on the main thread.
     */
    public interface RelationListener {
        void onRelations(List<FileRelation> relations);
        void onError(String error);
    }
    public interface StateListener {
        void onUploadStart();
        void onFinish();
        void onReset();
    }

    /**
     * Null until startVideoUpload or resumeUpload first creates a popup.
     */
    public static VideoUploadPopup getUploader(){
        return uploader;
    }

    /**
     * Picks the largest unit whose whole part is above zero and appends one truncated decimal
     * digit taken from the remainder. For example, 1536 bytes gives k=1, remainder 512 and digit
     * 512*10/1024=5, so "1.5KB". 3670016 bytes gives 3 MB with remainder 524288 and digit 5, so
     * "3.5MB". Values under 1024 print as plain bytes, and 0 gives "0B".
     */
    public static String formatFileSize(long size) {
        long km = size / 1024;
        if (km > 0) {
            long k = km;
            km = size / (1024 * 1024);
            if (km > 0) {
                long g = km;
                km = size / (1024 * 1024 * 1024);
                if (km > 0) {
                    String unit = "GB";
                    long v = (size % (1024 * 1024 * 1024));
                    long y = v * 10 / (1024 * 1024 * 1024);
                    return km + "." + y + unit;
                } else {
                    String unit = "MB";
                    long v = (size % (1024 * 1024));
                    long y = v * 10 / (1024 * 1024);
                    return g + "." + y + unit;
                }
            } else {
                String unit = "KB";
                long v = (size % 1024);
                long y = v * 10 / 1024;
                return k + "." + y + unit;
            }
        } else {
            return size + "B";
        }
    }

    /**
     * Runs the FileRelation upload off the main thread: doInBackground gathers relations and
     * uploads them, onProgressUpdate feeds the popup, and onPostExecute hands the result to the
     * listener on the main thread.
     */
    static class UploadTask extends AsyncTask<Void, Integer, List<FileRelation>> {
        /**
         * Filled in sourcePaths order by doInBackground and returned as the task result.
         */
        List<FileRelation> relations = new ArrayList<>();
        List<String> sourcePaths;
        RelationListener listener;
        Context context;

        public UploadTask(Context context, List<String> sourcePaths, RelationListener listener) {
            this.context = context;
            this.sourcePaths = sourcePaths;
            this.listener = listener;
        }

        long readBytes = 0;
        /**
         * Sum of the source file lengths in bytes, built in doInBackground before the upload
         * starts so ProgressForwarder can divide by it; a missing file adds 0 because File.length
         * returns 0 for it.
         */
        long totalSize = 0;

        protected void onProgressUpdate(Integer... progress) {
            // Runs on the main thread. On the uploadLocalVideo path the static uploader is null
            // unless a popup was created earlier, and then no progress is shown.
            if (uploader != null) {
                uploader.showProgress(totalSize, progress[0]);
            }
        }

        /**
         * publishProgress is protected and final in AsyncTask, so this package-level wrapper lets
         * ProgressForwarder push a percent from the upload thread; AsyncTask then delivers it to
         * onProgressUpdate on the main thread.
         */
        void publishPercent(int percent) {
            publishProgress(percent);
        }

        /**
         * Any exception, or a null list from uploadFilesV2, yields null; otherwise the same
         * relations list is returned after the upload results are merged into it.
         */
        @Override
        protected List<FileRelation> doInBackground(Void... params) {
            try {
                FileRelationDao dao = new FileRelationDao(context);

                // One relation per path: the stored one if the DAO has it, otherwise a new one
                // with only the local path set.
                for (String path : sourcePaths) {
                    FileRelation relation = loadOrCreateRelation(dao, path);
                    relations.add(relation);
                    totalSize += new File(path).length();
                }

                List<FileRelation> urls;
                // Holds every relation's URL: existing ones, plus source paths for empty ones.
                List<String> urlsOrPaths = fillMissingUrls(dao, relations, sourcePaths);
                // Empty only when sourcePaths is empty, since each relation adds either its URL or
                // a path; the task then returns an empty list, which onPostExecute reports as a
                // failure.
                if (urlsOrPaths.isEmpty()) {
                    urls = new ArrayList<>();
                } else {
                    urls = ImageUrlUtils.uploadFilesV2(context, urlsOrPaths,
                            new ProgressForwarder(this));
                    // A null from uploadFilesV2 ends the task with null, which onPostExecute
                    // reports as an upload failure.
                    if (urls == null && !urlsOrPaths.isEmpty()) {
                        return null;
                    } else if (urls != null) {
                        // Copies the uploaded results back, in order, onto relations that still
                        // lack both URL and CRC, saving each one.
                        mergeRelationData(dao, relations, urls);
                    }
                }
                readBytes += totalSize;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return relations;
        }

        @Override
        protected void onPostExecute(List<FileRelation> fileRelation) {

            // Both null and an empty list count as failure, so the listener gets exactly one call:
            // either onRelations with a non-empty list or onError.
            if (fileRelation != null && fileRelation.size() > 0) {
                if (listener != null) {
                    listener.onRelations(fileRelation);
                }
            } else {
                if (listener != null) {
                    listener.onError("上传失败!");
                }
            }
        }
    }

    /**
     * Returns the stored relation for the path, or a new unsaved one holding only the local path;
     * fillMissingUrls saves it later.
     */
    public static FileRelation loadOrCreateRelation(FileRelationDao dao, String path) {
        FileRelation relation = dao.getByPath(path);
        if (relation == null) {
            relation = new FileRelation();
            relation.setLocalPath(path);
        }

        return relation;
    }

    /**
     * Walks relations in order and gives the j-th entry of newRelations to the j-th relation whose
     * URL and CRC are both empty, copying URL, CRC, suffix and object id and saving it. For
     * example, relations [A with URL, B empty, C empty] and newRelations [X] give B the fields of
     * X, while C stays empty because newRelations ran out. Extra newRelations are ignored, and the
     * same list is returned.
     */
    public static List<FileRelation> mergeRelationData(FileRelationDao dao, List<FileRelation> relations, List<FileRelation> newRelations) {
        FileRelation r;
        int j = 0;
        for (FileRelation rl : relations) {
            if (TextUtils.isEmpty(rl.getUrl()) &&
                    TextUtils.isEmpty(rl.getCrc())) {
                if (j < newRelations.size()) {
                    r = newRelations.get(j);
                    rl.setUrl(r.getUrl());
                    rl.setCrc(r.getCrc());
                    rl.setSuffix(r.getSuffix());
                    rl.setObjectid(r.getObjectid());
                    dao.save(rl);
                    j++;
                }
            }
        }

        return relations;
    }

    /**
     * Every relation without a URL contributes the j-th entry of newRelations, keeps its URL empty
     * and is saved.
     * Relations that already have a URL contribute it unchanged. Result order follows relations.
     * When newRelations runs out, the remaining empty relations add nothing.
     */
    public static List<String> fillMissingUrls(FileRelationDao dao, List<FileRelation> relations, List<String> newRelations) {
        List<String> result = new ArrayList<>();
        String r;
        int j = 0;
        for (FileRelation rl : relations) {
            if (TextUtils.isEmpty(rl.getUrl())) {
                if (j < newRelations.size()) {
                    r = newRelations.get(j);
                    result.add(r);
                    dao.save(rl);
                    j++;
                }
            } else {
                result.add(rl.getUrl());
            }
        }

        return result;
    }

    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    /**
     * Reopens the progress popup for an upload already under way, reusing the static popup if one
     * exists and redrawing it from the stored uploadProgress and uploadTotal. Each call installs a
     * new dismiss listener that cancels the manager's current upload call, zeroes the stored
     * counts, clears the persisted upload flag and closes the popup.
     */
    public static void resumeUpload(final Context context, View rootView){
        if(uploader == null){
            uploader = new VideoUploadPopup(context, rootView);
        }
        uploader.show();
        uploader.showProgress(uploadProgress, uploadTotal);
        uploader.setDismissListener(new VideoUploadPopup.DismissListener() {
            @Override
            public void onDismiss() {
                if(CloudUploadManager.getInstance().getUploadCall() != null){
                    CloudUploadManager.getInstance().getUploadCall().cancel();
                }
                setUploadProgress(0);
                setUploadTotal(0);
                PreferenceUtils.put(context, VideoUploadHelper.UPLOAD_STATE_KEY, false);
                if(VideoUploadHelper.getUploader() != null){
                    VideoUploadHelper.getUploader().dismiss();
                }
            }
        });
    }

    /**
     * Writes through saveStreamToFile, so it gets the same temp-file-then-rename behaviour; the
     * text is encoded with the platform default charset, and saveStreamToFile closes the stream.
     */
    public static boolean saveTextToFile(String filePath, String content) throws Exception {
        return saveStreamToFile(filePath, new ByteArrayInputStream(content.getBytes()), null);
    }

    /**
     * Reads the whole file in 50 KB chunks and decodes it with the platform default charset. Any
     * failure while opening or reading returns an empty string instead of throwing, so an empty
     * file and an unreadable one give the same result.
     */
    public static String readTextFile(String filePath) throws Exception {
        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        try {
            fis = new FileInputStream(filePath);
            baos = new ByteArrayOutputStream();

            int size = 0;
            byte[] buf = new byte[1024 * 50];
            while ((size = fis.read(buf)) != -1) {
                baos.write(buf, 0, size);
            }
            String content = new String(baos.toByteArray());
            return content;
        } catch (Exception e) {

        } finally {
            try {
                if (fis != null)
                    fis.close();
                if (baos != null)
                    baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 读取文件并编码为Base64字符串
     */
    public static String encodeFileToBase64(String filePath) throws Exception {
        // Returns null for an empty path or for a path that is not a regular file. The whole file
        // is read into one array sized from its length, and Base64.DEFAULT output is wrapped into
        // lines.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if (!file.isFile()) {
            return null;
        }
        FileInputStream fis = new FileInputStream(file);
        byte[] buf = new byte[(int) file.length()];
        fis.read(buf);
        fis.close();
        return Base64.encodeToString(buf, Base64.DEFAULT);
    }

    /**
     * 保存流到文件中
     *
     * @param desPath  保存的目标文件地址
     * @param inStream
     */
    public static boolean saveStreamToFile(String desPath, InputStream inStream, ProgressListener listener) throws Exception {
        // Returns false only for an empty path and true after a successful write; failures during
        // the copy are rethrown as an Exception with the message "download Error".
        if (TextUtils.isEmpty(desPath))
            return false;

        File file = new File(desPath);
        // Data goes first to desPath plus ".temp". Only after a full copy and flush is any
        // existing target deleted and the temp file renamed over it, so an interrupted copy leaves
        // the existing file in place. A temp file left from an earlier run is removed first.
        File fileTemp = new File(desPath + ".temp");
        if (fileTemp.isFile()) {
            fileTemp.delete();
        }
        File folder = file.getParentFile();
        if (!folder.isDirectory()) {
            folder.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileTemp);
            int size = 0;
            byte[] buf = new byte[1024 * 50];
            long length = 0;
            // Each chunk is at most 51200 bytes, but read may return fewer, so the listener sees a
            // running total that rises by up to 51200 per call, always with loadFinish false.
            while ((size = inStream.read(buf)) != -1) {
                fos.write(buf, 0, size);
                length += size;
                if (listener != null) {
                    listener.onProgress(length, false);
                }
            }
            fos.flush();
            if (file.isFile()) {
                file.delete();
            }
            fileTemp.renameTo(file);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new Exception("download Error");
        } finally {
            // Both streams are closed here, including the caller's inStream, whether or not the
            // copy succeeded.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * saveStreamToFile only ever calls onProgress, and always with loadFinish false.
     */
    public static interface ProgressListener {
        void onProgress(long total, boolean loadFinish);

        void onCancel();
    }

    /**
     * 计算文件或目录的总大小
     */
    public static long computeFileSize(File file) {
        // A regular file returns its own length; otherwise the children are summed, recursing into
        // subdirectories. A path that does not exist or cannot be listed yields 0, because
        // listFiles then returns null.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                size += files[i].isDirectory() ? computeFileSize(files[i]) : files[i].length();
            }
        }
        return size;
    }

    /**
     * 先复制到临时文件，再重命名为目标文件
     */
    public static void copyFile(File srcFile, File destFile) {
        // Copies with FileChannel.transferFrom into destFile plus ".temp", then renames the temp
        // file onto destFile.
        try {
            FileInputStream fis = new FileInputStream(srcFile);
            FileChannel inChannel = fis.getChannel();
            File tempFile = new File(destFile.getAbsoluteFile() + ".temp");
            FileOutputStream fos = new FileOutputStream(tempFile);
            FileChannel outChannel = fos.getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
            inChannel.close();
            fis.close();
            outChannel.close();
            fos.close();
            tempFile.renameTo(destFile);
        } catch (Exception e) {
        }
    }

    /**
     * 递归删除文件或目录
     */
    public static void deleteRecursively(File file) {
        // Children are deleted before the directory itself, because File.delete removes only empty
        // directories; a path that does not exist is left alone.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i] != null) {
                        deleteRecursively(files[i]);
                    }
                }
            }
            file.delete();
        }
    }

    public static void openVideoSelector(Fragment fragment) {
        launchVideoSelector(fragment);
    }

    public static void openVideoSelector(Activity activity) {
        launchVideoSelector(activity);
    }

    /**
     * The picker's result comes back to the fragment's onActivityResult with
     * REQUEST_CODE_VIDEO_SELECT.
     */
    public static void launchVideoSelector(Fragment fragment) {
        Intent intent = new Intent(fragment.getContext(), VideoSelectActivity.class);
        // NEW_TASK is added only when the fragment's context is not an Activity. The flag is
        // never added for activities.
        if (!Activity.class.isInstance(fragment.getContext())) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        fragment.startActivityForResult(intent, REQUEST_CODE_VIDEO_SELECT);
    }

    public static void launchVideoSelector(Activity activity) {
        Intent intent = new Intent(activity, VideoSelectActivity.class);
        if (!Activity.class.isInstance(activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivityForResult(intent, REQUEST_CODE_VIDEO_SELECT);
    }

    /**
     * Starts an UploadTask on EXECUTOR; the listener is called once on the main thread when the
     * task finishes.
     */
    public static void parseVideoFiles(Context context, List<String> sourcePaths, RelationListener listener) {
        new UploadTask(context, sourcePaths, listener).executeOnExecutor(EXECUTOR);
    }

    /**
     * @param context
     * @param originalUri
     * @param attachmentListener
     */
    public static void handleVideoUri(Context context, Uri originalUri, AttachmentListener attachmentListener) {
        String videoPath;
        File videoFile;
        String videoName;
        String videoAttr;
        int videoDuration;
        long videoSize;
        if (originalUri.toString().startsWith("content://")) {
            Cursor cursor = context.getContentResolver().query(originalUri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String videoTitle = "";
                    try {
                        videoTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                        videoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                        // MediaStore gives the duration in milliseconds, rounded up here to whole
                        // seconds: 61500 ms becomes ceil(61.5) = 62.
                        videoDuration = (int) Math.ceil(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)) / 1000.0);
                        videoSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    } catch (Exception e) {
                        cursor.close();
                        if (attachmentListener != null) {
                            attachmentListener.onError("解析视频文件失败!");
                        }
                        return;
                    }
                    if (!TextUtils.isEmpty(videoPath)) {
                        videoFile = new File(videoPath);
                        // The name is the text after the last slash and the type is the text after
                        // the last dot, so "/v/clip.mp4" gives "clip.mp4" and "mp4"; a name
                        // without a dot gives the whole name as the type.
                        videoName = videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.length());
                        videoAttr = videoName.substring(videoName.lastIndexOf(".") + 1, videoName.length());
                        uploadToCloud(context, videoFile, null, videoDuration, videoSize, videoTitle, videoAttr, attachmentListener);
                    } else {
                        if (attachmentListener != null) {
                            attachmentListener.onError("解析视频文件失败!");
                        }
                    }
                }
                cursor.close();
            }
        } else {
            File reFile = new File(originalUri.getPath());
            if (reFile.isFile()) {
                try {
                    android.media.MediaMetadataRetriever mmr = new android.media.MediaMetadataRetriever();
                    mmr.setDataSource(originalUri.getPath());
                    String videoLength = mmr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // A null or non-numeric duration makes parseDouble throw, which falls through
                    // to the onError below.
                    long second = (long) Math.ceil(Double.parseDouble((videoLength)) / 1000.0);
                    String name = originalUri.getPath().substring(originalUri.getPath().lastIndexOf("/") + 1, originalUri.getPath().length());
                    String attr = name.substring(name.lastIndexOf(".") + 1, name.length());

                    uploadToCloud(context, reFile, null, second, reFile.length(), reFile.getName(), attr, attachmentListener);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (attachmentListener != null) {
                attachmentListener.onError("解析视频文件失败!");
            }
        }
    }

    /**
     * Stored so resumeUpload can redraw the popup later; returns the value it set.
     */
    public static int setUploadProgress(int progress){
        uploadProgress = progress;
        return uploadProgress;
    }

    public static int setUploadTotal(int total){
        uploadTotal = total;
        return uploadTotal;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void uploadFromUri(final Context context, Uri selectedVideoUri, final AttachmentListener attachmentListener, final View rootView) {
        uploadFromUriChecked(context, selectedVideoUri, attachmentListener, rootView, true);
    }
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void uploadMirrorFromUri(final Context context,final MirrorConfig mirrorConfig, Uri selectedVideoUri, final AttachmentListener attachmentListener, final View rootView) {
        uploadFromUri(context, selectedVideoUri, mirrorConfig, attachmentListener, rootView, true);
    }
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void uploadFromUriChecked(final Context context, Uri selectedVideoUri, final AttachmentListener attachmentListener, final View rootView, boolean shouldCheckNetwork) {
        uploadFromUri(context, selectedVideoUri, null, attachmentListener, rootView, shouldCheckNetwork);
    }
    /**
     * Resolves the URI the same way as handleVideoUri, but each path first extracts a frame for
     * the cover upload and then goes through uploadWithNetworkCheck, so the size limit, the
     * mobile-data prompt and the popup all apply. When the MediaStore columns cannot be read, the
     * URI is retried through uploadFromResolvedUri, which passes no mirror config.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void uploadFromUri(final Context context, Uri selectedVideoUri, final MirrorConfig mirrorConfig, final AttachmentListener attachmentListener, final View rootView, boolean shouldCheckNetwork) {
        // Without a network only a toast is shown, and neither listener method is called.
        if(!NetworkUtils.isNetworkAvailable(context)){
            ToastUtils2.showToast(context, "亲,请检查你的网络连接...");
            return;
        }

        String videoPath;
        File videoFile;
        String videoName;
        String videoAttr;
        int videoDuration;
        long videoSize;
        if (selectedVideoUri.toString().startsWith("content://")) {
            Cursor cursor = context.getContentResolver().query(selectedVideoUri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String videoTitle = "";
                    try {
                        videoTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                        videoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                        videoDuration = (int) Math.ceil(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)) / 1000.0);
                        videoSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    } catch (Exception e) {
                        cursor.close();
                        uploadFromResolvedUri(selectedVideoUri, context, attachmentListener, rootView);
                        return;
                    }
                    if (!TextUtils.isEmpty(videoPath)) {
                        String path = videoPath;
                        // Starts the cover upload before the video; startVideoUpload later reads
                        // whatever coverUrl holds when the video result arrives.
                        uploadCoverBitmap(context, mirrorConfig, extractVideoFrame(path));
                        videoFile = new File(videoPath);
                        videoName = videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.length());
                        videoAttr = videoName.substring(videoName.lastIndexOf(".") + 1, videoName.length());
                        uploadWithNetworkCheck(context, videoFile, mirrorConfig, videoDuration, videoSize, videoTitle, videoAttr, attachmentListener, rootView);
                    } else {
                        if (attachmentListener != null) {
                            attachmentListener.onError("解析视频文件失败!");
                        }
                    }
                }
                cursor.close();
            }
        } else {
            File reFile = new File(selectedVideoUri.getPath());
            if (reFile.isFile()) {
                try {
                    uploadCoverBitmap(context, mirrorConfig, extractVideoFrame(reFile.getPath()));
                    android.media.MediaMetadataRetriever mmr = new android.media.MediaMetadataRetriever();
                    mmr.setDataSource(selectedVideoUri.getPath());
                    String videoLength = mmr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
                    long second = (long) Math.ceil(Double.parseDouble((videoLength)) / 1000.0);
                    String name = selectedVideoUri.getPath().substring(selectedVideoUri.getPath().lastIndexOf("/") + 1, selectedVideoUri.getPath().length());
                    String attr = name.substring(name.lastIndexOf(".") + 1, name.length());

                    uploadWithNetworkCheck(context, reFile, mirrorConfig, second, reFile.length(), reFile.getName(), attr, attachmentListener, rootView);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (attachmentListener != null) {
                attachmentListener.onError("解析视频文件失败!");
            }
        }
    }

    /**
     * Used when the MediaStore columns cannot be read: UriPathResolver turns the URI into a file
     * path, which must be a regular file. The video then goes through the same cover, duration and
     * upload steps, always without a mirror config.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void uploadFromResolvedUri(Uri selectedVideoUri, Context context, final AttachmentListener attachmentListener, final View rootView) {
        String path = UriPathResolver.getPath(context, selectedVideoUri);
        File reFile = new File(path);
        if (reFile.isFile()) {
            try {
                uploadCoverBitmap(context, null, extractVideoFrame(reFile.getPath()));
                android.media.MediaMetadataRetriever mmr = new android.media.MediaMetadataRetriever();
                mmr.setDataSource(path);
                String videoLength = mmr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
                long second = (long) Math.ceil(Double.parseDouble((videoLength)) / 1000.0);
                String name = selectedVideoUri.getPath().substring(selectedVideoUri.getPath().lastIndexOf("/") + 1, selectedVideoUri.getPath().length());
                String attr = name.substring(name.lastIndexOf(".") + 1, name.length());

                uploadWithNetworkCheck(context, reFile, null, second, reFile.length(), reFile.getName(), attr, attachmentListener, rootView);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (attachmentListener != null) {
            attachmentListener.onError("解析视频文件失败!");
        }
    }

    public static void uploadWithNetworkCheck(final  Context context, final File videoFile,final MirrorConfig mirrorConfig, final long videoDuration, final long videoSize, final String videoTitle, final String videoAttr, final AttachmentListener attachmentListener, final View rootView) {
        // 200 * 1024 * 1024 = 209,715,200 bytes; a larger file gets onError and is not uploaded.
        if (videoSize > 200 * 1024 * 1024) {
            if (attachmentListener != null) {
                attachmentListener.onError("视频文件超过200M");
            }
            return;
        }

        // On mobile data, files over 5,242,880 bytes need confirmation; a 12,582,912-byte file
        // shows "12.0MB" in the prompt. Choosing cancel only closes the dialog and calls no
        // listener.
        boolean shouldShowNetworkWanning = StringUtils2.isMobileNetwork(context) && videoSize > 5 * 1024 * 1024;
        if (shouldShowNetworkWanning) {
            String messagePrefix = "正在使用非WiFi环境，上传将消耗";
            String messageSuffix = "流量，是否继续";
            String msg = messagePrefix + formatFileSize(videoSize) + messageSuffix;
            new ConfirmDialog(context).setMessage(msg).
                    setPositiveButton(R.string.record_upload, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startVideoUpload(context, videoFile, mirrorConfig, videoDuration, videoSize, videoTitle, videoAttr, attachmentListener, rootView);
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } else {
            startVideoUpload(context, videoFile, mirrorConfig, videoDuration, videoSize, videoTitle, videoAttr, attachmentListener, rootView);
        }
    }

    /**
     * Replaces the static popup, configures the shared CloudUploadManager and starts the upload.
     * The callbacks use the static uploader field, not a local variable, so if another call
     * replaces it they act on the newer popup.
     */
    public static void startVideoUpload(final Context context, File videoFile, MirrorConfig mirrorConfig, final long videoDuration, final long videoSize, final String videoTitle, final String videoAttr, final AttachmentListener attachmentListener, View rootView) {
        uploader = new VideoUploadPopup(context, rootView);
        final long time = System.currentTimeMillis();

        // The mirror config is set on the manager singleton rather than passed to the upload call,
        // so it has to be set before upload; null is passed through unchanged.
        CloudUploadManager.getInstance().setMirrorConfig(mirrorConfig);
        CloudUploadConfig cloudUploadConfig = new CloudUploadConfig();
        cloudUploadConfig.putRequestParams("srcAsHd", "1");
        CloudUploadManager.getInstance().upload(Uri.fromFile(videoFile), cloudUploadConfig, new UploadCallback() {
            @Override
            public void onResult(Result result) {
                // Every result closes the popup and clears the persisted flag before the outcome
                // is examined.
                uploader.dismiss();
                PreferenceUtils.put(context, VideoUploadHelper.UPLOAD_STATE_KEY, false);
                // Status 1 with a DalneTiaFile1 carrying a non-blank object id builds the
                // attachment. Null data or a blank id gives "上传失败!", and a failed cast or any
                // other exception gives "解析数据异常!".
                if (result.getStatus() == 1) {
                    try {
                        if (null != result.getData()) {

                            DalneTiaFile1 file = (DalneTiaFile1) result.getData();
                            String objectId = "";
                            String resid = "";
                            if (file != null && !TextUtils.isEmpty(file.getObjectId())) {
                                objectId = file.getObjectId();
                                resid = file.getResid();
                            }

                            if (!StringUtils3.isBlank(objectId)) {
                                AttVideo attVideo = new AttVideo();
                                attVideo.setResid(resid);
                                attVideo.setCreateTime(time);
                                attVideo.setFileLength(videoSize);
                                attVideo.setVideoLength(videoDuration);
                                // URL and objectId stay empty; the server's object id goes into
                                // objectId2, with its resid alongside.
                                attVideo.setUrl("");
                                attVideo.setObjectId("");
                                // isMirror is 1 whenever a config was passed, but fid and the
                                // mirror JSON are added only when that config's getIsMirror() is
                                // 1.
                                attVideo.setIsMirror(mirrorConfig != null ? 1 : 0);
                                if (mirrorConfig != null && mirrorConfig.getIsMirror() == 1) {
                                    attVideo.setFid(mirrorConfig.getFid());
                                    attVideo.setMirrorConfig(MirrorResolver.buildMirrorJson(mirrorConfig.getFid()));
                                }
                                attVideo.setObjectId2(objectId);
                                attVideo.setFileTitle(videoTitle);
                                attVideo.setType(videoAttr);
                                attVideo.setCoverUrl(getCoverUrl());
                                Attachment attachment = new Attachment();
                                // Both cloud upload paths and uploadLocalVideo use attachment type
                                // 29 for video.
                                attachment.setAttachmentType(29);
                                attachment.setAtt_video(attVideo);
                                if (attachmentListener != null) {
                                    attachmentListener.onAttachmentReady(attachment);
                                }
                            } else {
                                if (attachmentListener != null) {
                                    attachmentListener.onError("上传失败!");
                                }
                            }
                        } else {
                            if (attachmentListener != null) {
                                attachmentListener.onError("上传失败!");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        if (attachmentListener != null) {
                            attachmentListener.onError("解析数据异常!");
                        }
                    }
                } else {
                    // For a status other than 1, the error is reported only when
                    // StringUtils2.isConnected returns true; otherwise the listener is not called.
                    if(StringUtils2.isConnected(context)){
                        if (attachmentListener != null) {
                            attachmentListener.onError("解析数据异常!");
                        }
                    }
                }
            }

            @Override
            public void onStart() {
                // The popup appears, and the persisted flag turns true, only when the manager
                // reports the start.
                uploader.show();
                PreferenceUtils.put(context, VideoUploadHelper.UPLOAD_STATE_KEY, true);
            }

            @Override
            public void onProgress(int progress, int total) {
                setUploadProgress(progress);
                setUploadTotal(total);
                uploader.updateProgress(progress, total);
            }
        });
        // Closing the popup by hand cancels the manager's current call and clears the flag, but
        // unlike resumeUpload's listener it leaves the stored counts unchanged.
        uploader.setDismissListener(new VideoUploadPopup.DismissListener() {
            @Override
            public void onDismiss() {
                if(CloudUploadManager.getInstance().getUploadCall() != null){
                    CloudUploadManager.getInstance().getUploadCall().cancel();
                }
                PreferenceUtils.put(context, VideoUploadHelper.UPLOAD_STATE_KEY, false);
            }
        });
    }

    /**
     * Written by uploadCoverBitmap on success and read through getCoverUrl when the video
     * attachment is built.
     */
    public static String setCoverUrl(String imageUrl) {
        coverUrl = imageUrl;
        return coverUrl;
    }

    public static String getCoverUrl(){
        return coverUrl;
    }

    /**
     * 上传图片
     * @param context
     * @param bitmap
     */
    public static void uploadCoverBitmap(Context context, final MirrorConfig mirrorConfig, Bitmap bitmap){
        // Each returned URL overwrites coverUrl, so the last one wins: ["a", "b"] leaves "b";
        // onFailure leaves coverUrl unchanged.
        ImageUploadUtil.uploadBitmapWithConfig(context, mirrorConfig, bitmap, new ImageUploadUtil.UploadListCallback() {
            @Override
            public void onSuccess(List<String> urls) {
                for(String url : urls){
                    setCoverUrl(url);
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * 获取视频帧，失败时返回null
     * @param videoPath
     */
    public static Bitmap extractVideoFrame(String videoPath) {
        // Returns the frame chosen by getFrameAtTime, or null if the path cannot be opened or
        // extraction throws; the retriever is released either way.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(videoPath);
            return media.getFrameAtTime();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                media.release();
            } catch (Exception e) {
                // release() declares IOException from API 29 on
            }
        }
    }
    /**
     * 是否为三星新款手机(不含note2)
     * @return
     */
    public static boolean isSupportedSamsungDevice() {
        // True only when MANUFACTURER contains lowercase "samsung", SDK_INT is at least
        // GINGERBREAD, and the lower-cased model does not contain "note2"; a model such as
        // "GT-Note2" is excluded.
        String manufacturer = Build.MANUFACTURER;//manufacturerd厂商
        int version_code = android.os.Build.VERSION.SDK_INT;//version_code版本号
        String model = android.os.Build.MODEL;//model机型号
        if (manufacturer != null && manufacturer.trim().contains("samsung")
            && version_code >= Build.VERSION_CODES.GINGERBREAD
            && !(model != null && model.trim().toLowerCase().contains("note2") ) ) {
            return true;
        }
        return false;
    }

    /**
     * Uploads one existing local file through UploadTask instead of CloudUploadManager, with the
     * same 200 MB limit. The first returned relation supplies the URL, the CRC as objectId, the
     * object id as objectId2 and the suffix as the type, while the title and seconds come from the
     * caller. A missing or null file gives "视频文件不存在!".
     */
    public static void uploadLocalVideo(Context context, File file, long videoSeconds, final long totalSize, String title, final AttachmentListener listener) {
        if(totalSize > 200 * 1024 * 1024){
            if(listener != null){
                listener.onError("视频文件超过200M");
            }
            return;
        }

        if(file != null && file.exists()){
            final long time = System.currentTimeMillis();
            List<String> files = new ArrayList<>();
            String path = file.getAbsolutePath();
            files.add(path);
            parseVideoFiles(context, files, new RelationListener() {
                @Override
                public void onRelations(List<FileRelation> fileRelation) {
                    if(fileRelation != null && !fileRelation.isEmpty()){
                        FileRelation relation = fileRelation.get(0);

                        AttVideo attVideo = new AttVideo();
                        attVideo.setCreateTime(time);
                        attVideo.setFileLength(totalSize);
                        attVideo.setVideoLength(videoSeconds);
                        attVideo.setUrl(relation.getUrl());
                        attVideo.setObjectId(relation.getCrc());
                        attVideo.setObjectId2(relation.getObjectid());
                        attVideo.setFileTitle(title);
                        attVideo.setType(relation.getSuffix());
                        Attachment attachment = new Attachment();
                        attachment.setAttachmentType(29);
                        attachment.setAtt_video(attVideo);
                        if(listener != null){
                            listener.onAttachmentReady(attachment);
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    if(listener != null){
                        listener.onError(error);
                    }
                }
            });
        } else {
            if(listener != null){
                listener.onError("视频文件不存在!");
            }
        }
    }

    /**
     * Uses the same size limit and result handling as startVideoUpload, but with no popup, no
     * request params, no cover URL and no mirror fields on the AttVideo. Start and progress events
     * are ignored, and any status other than 1 reports "解析数据异常!" without a connectivity check.
     */
    public static void uploadToCloud(Context context, File videoFile, MirrorConfig mirrorConfig, final long videoDuration, final long videoSize, final String videoTitle, final String videoAttr, final AttachmentListener attachmentListener) {
        if (videoSize > 200 * 1024 * 1024) {
            if (attachmentListener != null) {
                attachmentListener.onError("视频文件超过200M");
            }
            return;
        }
        final long time = System.currentTimeMillis();

        CloudUploadManager.getInstance().setMirrorConfig(mirrorConfig);
        CloudUploadManager.getInstance().upload(Uri.fromFile(videoFile), null, new UploadCallback() {
            @Override
            public void onResult(Result result) {
                if (result.getStatus() == 1) {
                    try {
                        if (null != result.getData()) {

                            DalneTiaFile1 file = (DalneTiaFile1) result.getData();
                            String objectId = "";
                            String resid = "";
                            if (file != null && !TextUtils.isEmpty(file.getObjectId())) {
                                objectId = file.getObjectId();
                                resid = file.getResid();
                            }

                            if (!StringUtils3.isBlank(objectId)) {
                                AttVideo attVideo = new AttVideo();
                                attVideo.setResid(resid);
                                attVideo.setCreateTime(time);
                                attVideo.setFileLength(videoSize);
                                attVideo.setVideoLength(videoDuration);
                                attVideo.setUrl("");
                                attVideo.setObjectId("");
                                attVideo.setObjectId2(objectId);
                                attVideo.setFileTitle(videoTitle);
                                attVideo.setType(videoAttr);
                                Attachment attachment = new Attachment();
                                attachment.setAttachmentType(29);
                                attachment.setAtt_video(attVideo);
                                if (attachmentListener != null) {
                                    attachmentListener.onAttachmentReady(attachment);
                                }
                            } else {
                                if (attachmentListener != null) {
                                    attachmentListener.onError("上传失败!");
                                }
                            }
                        } else {
                            if (attachmentListener != null) {
                                attachmentListener.onError("上传失败!");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        if (attachmentListener != null) {
                            attachmentListener.onError("解析数据异常!");
                        }
                    }
                } else {
                    if (attachmentListener != null) {
                        attachmentListener.onError("解析数据异常!");
                    }
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int progress, int total) {

            }
        });
    }
}
