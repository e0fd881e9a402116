/*
 * Posted when a NoteDao note or its matching video is missing; completes the upload in memory
 * through completeVideoUpload.
 */
package app.attachment.videoupload;

public class RetryNoteSyncTask implements Runnable {

    public final NoteVideoSyncTask syncTask;

    public RetryNoteSyncTask(NoteVideoSyncTask syncTask) {
        this.syncTask = syncTask;
    }

    @Override
    public void run() {
        VideoUploadManager.completeVideoUpload(syncTask.atchVideo, syncTask.uploadAttachment);
    }
}
