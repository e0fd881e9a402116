/*
 * Receives the result of one ImageDownloadTask and reads that task's fields. A failed download may
 * drop the image row and announce the failed index, while a ready file is copied to the task's
 * localPath.
 */
package app.live;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import app.database2.NoteImageDao;
import app.util2.StringUtils3;
import editor.holder.NoteImageIndexHolder;

import java.io.File;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

/**
 * Loader callback for one download: onLoadFailed handles failure and onResourceReady a loaded file.
 */
public class ImageLoadTarget extends SimpleTarget<File> {
    final ImageDownloadTask downloadTask;

    public ImageLoadTarget(ImageDownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        // Images whose URL contains 'site.example' keep their row and post nothing. For a blank or
        // other URL, the row is deleted by code and a NoteImageIndexHolder carries the image and
        // its index.
        if (StringUtils3.isBlank(downloadTask.url) || !downloadTask.url.contains("site.example")) {//服务器上的图片不删除
            NoteImageDao.getInstance(HtmlEditorManager.getImageContext(downloadTask.manager)).deleteById(downloadTask.image.getCode());
            EventBus.getDefault().post(new NoteImageIndexHolder(downloadTask.image, downloadTask.index));
        }
    }

    @Override
    public void onResourceReady(final File localFile, Transition<? super File> transition) {
        // The copy runs on the shared executor rather than inside this callback.
        Executor executor = HtmlEditorManager.executor;
        executor.execute(new FileCopyTask(this, localFile));
    }
}
