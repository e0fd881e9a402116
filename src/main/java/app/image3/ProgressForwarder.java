/*
 * Turns each count passed to transferred into a whole percent of the task's totalSize and
 * publishes it on that task.
 */
package app.image3;

public class ProgressForwarder implements ImageUrlUtils.UploadProgressCallback {

    private final VideoUploadHelper.UploadTask uploadTask;

    public ProgressForwarder(VideoUploadHelper.UploadTask uploadTask) {
        this.uploadTask = uploadTask;
    }

    @Override
    public void transferred(long num) {
        uploadTask.publishPercent(
                (int) ((num / (float) uploadTask.totalSize) * 100));
    }
}
