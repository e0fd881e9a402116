/*
 * Decodes a cover image file into a bitmap on a background thread, then posts a CoverPostTask to
 * the main handler with the result, which may be null. The four fields carry the video file and
 * upload data unchanged into that main-thread step.
 */
package app.attachment.videoupload;

import android.graphics.Bitmap;

import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;

@NBSInstrumented
public final class CoverDecodeTask implements Runnable {

    public final File imgFile, videoFile;
    public final UploadAttachment attachment;
    public final AttVideo atchVideo;

    public CoverDecodeTask(File imgFile, File videoFile, UploadAttachment attachment, AttVideo atchVideo) {
        this.imgFile = imgFile;
        this.videoFile = videoFile;
        this.attachment = attachment;
        this.atchVideo = atchVideo;
    }

    @Override
    public void run() {
        Bitmap coverBitmap = NBSBitmapFactoryInstrumentation.decodeFile(imgFile.getPath());
        VideoUploadManager.getMainHandler().post(new CoverPostTask(this, coverBitmap)); // 主线程切换
    }
}
