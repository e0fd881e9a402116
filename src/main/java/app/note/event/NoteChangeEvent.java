package app.note.event;

import com.elnoren.mobile.note.Note;

/**
 * 笔记被修改或删除,列表据此更新或移除该笔记
 */
public class NoteChangeEvent {

    private Note note;

    public NoteChangeEvent(Note note) {
        this.note = note;
    }

    public Note getNote() {
        return note;
    }

    public void setNote(Note note) {
        this.note = note;
    }
}
