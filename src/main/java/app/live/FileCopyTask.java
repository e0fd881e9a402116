/*
 * Copies a file handed over by the image loader to the local path stored on its download task,
 * when the shared executor runs it.
 */
package app.live;

import app.util2.CommonUtils2;

import java.io.File;

public class FileCopyTask implements Runnable {

    final ImageLoadTarget loadTarget;
    final File source;

    public FileCopyTask(ImageLoadTarget imageLoadTarget, File localFile) {
        this.loadTarget = imageLoadTarget;
        this.source = localFile;
    }

    @Override
    public void run() {
        CommonUtils2.copyFile(source, new File(loadTarget.downloadTask.localPath));
    }
}
