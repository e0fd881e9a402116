package app.note.event;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;

/**
 * 笔记保存后通知列表:create为新建的笔记
 */
public class NoteSavedEvent {

    private NoteInfo noteInfo;
    private boolean create;

    public NoteSavedEvent(NoteInfo noteInfo, boolean create) {
        this.noteInfo = noteInfo;
        this.create = create;
    }

    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    public void setNoteInfo(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
    }

    public boolean isCreate() {
        return create;
    }

    public void setCreate(boolean create) {
        this.create = create;
    }

    public Note getNote() {
        return noteInfo;
    }

    public boolean isNew() {
        return create;
    }
}
