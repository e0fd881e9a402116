/*
 * Main-thread follow-up for a saved note: refreshes the notebook for the note's cid with no
 * callback, then passes the owner's voice and upload attachment to attachVoice.
 */
package app.attachment.videoupload;

import com.elnoren.mobile.note.Note;

import app.base2.task.TaskCallback;
import d.g.w.n1.sync.NoteManager;

public class NoteVoiceRefreshTask implements Runnable {
    public final VoiceUpdateTask owner;
    public final Note note;

    public NoteVoiceRefreshTask(VoiceUpdateTask owner, Note note) {
        this.owner = owner;
        this.note = note;
    }

    public void run() {
        NoteManager.getInstance(VoiceUploadManager.getContext()).updateNoteBook(note.getCid(), (TaskCallback) null);
        VoiceUploadManager.attachVoice(owner.voice, owner.attachment);
    }
}
