/*
 * Runs on the main handler after a stored note was updated with an upload result: refreshes the
 * notebook for the note's cid with no callback, then completes the upload, which notifies
 * listeners and drops the entry from the upload queue.
 */
package app.attachment.videoupload;

import com.elnoren.mobile.note.Note;

import d.g.w.n1.sync.NoteManager;
import app.base2.task.TaskCallback;

public class NoteCoverRefreshTask implements Runnable {

    public final NoteVideoSyncTask syncTask;
    public final Note note;

    public NoteCoverRefreshTask(NoteVideoSyncTask syncTask, Note note) {
        this.syncTask = syncTask;
        this.note = note;
    }

    @Override
    public void run() {
        NoteManager.getInstance(VideoUploadManager.getContext()).updateNoteBook(note.getCid(), (TaskCallback) null);
        VideoUploadManager.completeVideoUpload(syncTask.atchVideo, syncTask.uploadAttachment);
    }
}
