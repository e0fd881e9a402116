/*
 * Posted when a NoteDraftDao note or its attachment list is missing; completes the upload in
 * memory through completeVideoUpload.
 */
package app.attachment.videoupload;

public class RetryUploadTask implements Runnable {

    public final NoteVideoSyncTask syncTask;

    public RetryUploadTask(NoteVideoSyncTask syncTask) {
        this.syncTask = syncTask;
    }

    @Override
    public void run() {
        VideoUploadManager.completeVideoUpload(syncTask.atchVideo, syncTask.uploadAttachment);
    }
}
