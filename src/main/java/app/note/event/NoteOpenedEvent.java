package app.note.event;

import com.elnoren.mobile.note.NoteInfo;

/**
 * 打开笔记后拿到的最新笔记信息,update表示内容有更新
 */
public class NoteOpenedEvent {

    private NoteInfo noteInfo;
    private boolean update;

    public NoteOpenedEvent(NoteInfo noteInfo, boolean update) {
        this.noteInfo = noteInfo;
        this.update = update;
    }

    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    public void setNoteInfo(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }
}
