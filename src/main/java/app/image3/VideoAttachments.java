package app.image3;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import app.media.util.MetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.elnoren.android.media.MediaMetadata;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttVideo;

import app.common.file.PathUtils;
import app.util2.CommonUtils2;
import app.util2.ToastUtils2;

import java.io.File;

public class VideoAttachments {
    /**
     * Toasts are posted through this main-looper handler so that they run on the UI thread,
     * whichever thread calls the builders.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static UploadAttachment createUploadAttachment(final Context context, Uri uri, String id, int from) {
        if (uri == null) return null;
        boolean systemFile = uri.toString().startsWith("content://");
        String videoSize = "0";
        String videoTitle = "";
        String videoPath;
        double len = 0;
        File file = null;
        String videoType = "";
        if (systemFile) {
            ContentResolver contentResolver = context.getContentResolver();
            // A null projection returns every column, and the needed columns are then looked up by
            // name.
            Cursor cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    try {
                        // getColumnIndexOrThrow throws IllegalArgumentException when a column is
                        // absent, which switches to the file-based fallback in the catch.
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
                        videoTitle = cursor.getString(columnIndex);
                        columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                        videoPath = cursor.getString(columnIndex);
                        columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                        // The media store duration is in milliseconds and is divided by 1000, as in
                        // the fallback branches, so len is in seconds in every branch.
                        len = cursor.getInt(columnIndex) / 1000.0;
                        columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
                        videoSize = "" + cursor.getLong(columnIndex);
                        if (!TextUtils.isEmpty(videoPath)) {
                            file = new File(videoPath);
                            // The extension is whatever follows the last dot of the file name:
                            // /sdcard/DCIM/a.b.mp4 gives a.b.mp4 and then mp4. A name with no dot
                            // is kept whole.
                            videoType = videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.length());
                            videoType = videoType.substring(videoType.lastIndexOf(".") + 1, videoType.length());
                        }
                        cursor.close();
                    } catch (Exception e) {
                        // The path from UriPathResolver is read as a plain file, so the duration
                        // comes from the file itself rather than the cursor.
                        videoPath = UriPathResolver.getPath(context, uri);
                        file = new File(videoPath);
                        if (file.isFile()) {
                            MetadataRetriever mmr = new MetadataRetriever();
                            try {
                                mmr.setDataSource(videoPath);
                                String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                // Here the extension comes from the URI's own path, not from the
                                // resolved file path.
                                videoType = uri.getPath().substring(uri.getPath().lastIndexOf("/")
                                        + 1, uri.getPath().length());
                                videoType = videoType.substring(videoType.lastIndexOf(".") + 1, videoType.length());
                                videoTitle = file.getName();
                                videoSize = "" + file.length();
                                // Type, title and size are set before the duration is parsed. A
                                // null or non-numeric duration therefore keeps them and leaves len
                                // unchanged.
                                len = Double.parseDouble(duration);
                                len = len / 1000;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                mmr.close();
                            }
                        }
                    }
                }
                // This close also runs on the success path, after the close inside the try; any
                // error from it is ignored.
                try {
                    cursor.close();
                } catch (Exception e) {
                    // 关闭失败时忽略
                }
            }

        } else {
            file = new File(uri.getPath());
            if (file.isFile()) {
                MetadataRetriever mmr = new MetadataRetriever();
                try {

                    mmr.setDataSource(uri.getPath());

                    String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    videoType = uri.getPath().substring(uri.getPath().lastIndexOf("/")
                            + 1, uri.getPath().length());
                    videoType = videoType.substring(videoType.lastIndexOf(".") + 1, videoType.length());
                    videoTitle = file.getName();
                    videoSize = "" + file.length();
                    len = Double.parseDouble(duration);
                    len = len / 1000;
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    mmr.close();
                }
            } else {
                // A path that is not a regular file clears title and type, and the check below
                // then rejects it.
                videoTitle = "";
                videoType = "";
            }
        }
        // file stays null when the cursor is null or empty or the path column is empty, so those
        // cases also end here.
        if (file == null || !file.isFile()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils2.showText(context, "无效视频文件");
                }
            });
            return null;
        }

        Attachment attachment = new Attachment();
        attachment.setAttachmentType(29);
        AttVideo video = new AttVideo();
        // videoSize holds digits from the SIZE column or the file length, or else the initial "0".
        video.setFileLength(Long.parseLong(videoSize + ""));
        video.setFile_path(file.getPath());
        video.setFileTitle(videoTitle);
        // The duration is rounded up to whole seconds: 12.3 becomes 13, and 0 stays 0.
        video.setVideoLength((long) Math.ceil(len));
        video.setType(videoType);
        // fillVideoMetadata reads the file again through a file URI to get width, height and a
        // cover frame.
        fillVideoMetadata(context, file.getPath(), video);
        attachment.setAtt_video(video);

        UploadAttachment uploadAttachment = new UploadAttachment();
        uploadAttachment.setAttachment(attachment);
        uploadAttachment.setAttachmentType(29);
        uploadAttachment.setIsUploaded(0);
        uploadAttachment.setId(id);
        uploadAttachment.setFrom(from);
        return uploadAttachment;
    }

    // 填充视频的额外信息，封面、宽高等
    public static void fillVideoMetadata(Context context, String filepath, AttVideo video) {
        // 设置视频的宽高
        Uri fileuri = Uri.fromFile(new File(filepath));
        MediaMetadata metadata = MediaMetadata.extract(context, fileuri);
        video.setVideoWidth(metadata.videoWidth);
        video.setVideoHeight(metadata.videoHeight);
        // 保存视频截图作为封面
        Bitmap videoThumb = MediaMetadata.getVideoFrameAtTime(context, fileuri);
        if (videoThumb != null) {
            // The frame is saved as a quality-100 JPEG at a cover path derived from the video
            // path. The cover URL is set only when saving succeeds.
            String imgPath = PathUtils.getCoverPath(filepath);
            if (CommonUtils2.saveBitmapWithFormat(videoThumb, imgPath, Bitmap.CompressFormat.JPEG, 100)) {
                video.setCoverUrl(imgPath);
            }
            // The bitmap is recycled after the save attempt, whether it succeeded or failed, so it
            // must not be used past this point.
            videoThumb.recycle();
        }
    }

    public static Attachment createVideoAttachment(final Context context, Uri uri) {
        if (uri == null) return null;
        boolean systemFile = uri.toString().startsWith("content://");
        double len = 0;
        String videoPath;
        String videoSize = "0";
        String videoTitle = "";
        File file = null;
        String videoType = "";
        if (systemFile) {
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(uri, null, null, null, null);
            // Unlike createUploadAttachment, this tests a null cursor and an empty cursor
            // together.
            if (cursor != null && cursor.moveToFirst()) {
                try {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
                    videoTitle = cursor.getString(columnIndex);
                    columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                    videoPath = cursor.getString(columnIndex);
                    columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                    len = cursor.getInt(columnIndex) / 1000.0;
                    columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
                    videoSize = "" + cursor.getLong(columnIndex);
                    if (!TextUtils.isEmpty(videoPath)) {
                        file = new File(videoPath);
                        videoType = videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.length());
                        videoType = videoType.substring(videoType.lastIndexOf(".") + 1, videoType.length());
                    }
                    cursor.close();
                } catch (Exception e) {
                    // The cursor is closed before the fallback runs; on the success path it was
                    // already closed inside the try.
                    if (cursor != null) {
                        cursor.close();
                    }
                    videoPath = UriPathResolver.getPath(context, uri);
                    file = new File(videoPath);
                    if (file.isFile()) {
                        MetadataRetriever mmr = new MetadataRetriever();
                        try {
                            mmr.setDataSource(videoPath);
                            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            videoType = uri.getPath().substring(uri.getPath().lastIndexOf("/") + 1, uri.getPath().length());
                            videoType = videoType.substring(videoType.lastIndexOf(".") + 1, videoType.length());
                            videoTitle = file.getName();
                            videoSize = "" + file.length();
                            len = Double.parseDouble(duration);
                            len = len / 1000;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            mmr.close();
                        }
                    }
                }
            }
        } else {
            file = new File(uri.getPath());
            if (file.isFile()) {
                MetadataRetriever mmr = new MetadataRetriever();
                try {

                    mmr.setDataSource(uri.getPath());

                    String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    videoType = uri.getPath().substring(uri.getPath().lastIndexOf("/") + 1, uri.getPath().length());
                    videoType = videoType.substring(videoType.lastIndexOf(".") + 1, videoType.length());
                    videoTitle = file.getName();
                    videoSize = "" + file.length();
                    len = Double.parseDouble(duration);
                    len = len / 1000;
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    mmr.close();
                }
            } else {
                videoTitle = "";
                videoType = "";
            }
        }

        if (file == null || !file.isFile()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils2.showText(context, "无效视频文件");
                }
            });
            return null;
        }

        // The limit is 200 * 1024 * 1024 = 209715200 bytes, checked against the file's current
        // length rather than the media-store SIZE value.
        if (file.length() > 200 * 1024 * 1024) { // 200M
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils2.showText(context, "视频文件超过200M");
                }
            });
            return null;
        }

        Attachment attachment = new Attachment();
        attachment.setAttachmentType(29);
        AttVideo video = new AttVideo();
        video.setFileLength(Long.parseLong(videoSize + ""));
        video.setFile_path(file.getPath());
        video.setFileTitle(videoTitle);
        video.setVideoLength((long) Math.ceil(len));
        video.setType(videoType);
        fillVideoMetadata(context, file.getPath(), video);
        attachment.setAtt_video(video);
        return attachment;
    }

}
