/*
 * Main-thread half of the cover step: picks a thumbnail bitmap and starts the thumbnail and video
 * upload through forwardThumbnail, using the length, title and type stored on the decode task's
 * video.
 */
package app.attachment.videoupload;

import android.graphics.Bitmap;

import java.io.File;

public class CoverPostTask implements Runnable {

    public final CoverDecodeTask decodeTask;
    public final Bitmap decodedBitmap;

    public CoverPostTask(CoverDecodeTask decodeTask, Bitmap decodedBitmap) {
        this.decodeTask = decodeTask;
        this.decodedBitmap = decodedBitmap;
    }

    @Override
    public void run() {
        // A null bitmap means the cover file could not be decoded, so a frame grabbed from the
        // video file is used instead.
        if (decodedBitmap != null) { // 解码成功的情况
            VideoUploadManager.forwardThumbnail(decodeTask.videoFile, decodedBitmap, decodeTask.attachment, decodeTask.atchVideo.getVideoLength(), decodeTask.atchVideo.getFileTitle(), decodeTask.atchVideo.getType());
        } else { // 解码失败使用原生视频帧
            // The grabbed frame may itself be null; uploadImage then reports failure and the video
            // is still uploaded with an empty cover URL.
            File videoFile = decodeTask.videoFile;
            Bitmap videoFrame = VideoUploadManager.getVideoFrame(videoFile.getPath());
            VideoUploadManager.forwardThumbnail(videoFile, videoFrame, decodeTask.attachment, decodeTask.atchVideo.getVideoLength(), decodeTask.atchVideo.getFileTitle(), decodeTask.atchVideo.getType());
        }
    }
}
