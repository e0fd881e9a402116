package app.note.event;

import com.elnoren.mobile.note.Note;

import java.util.ArrayList;

/**
 * 笔记被移到了别的笔记本
 */
public class NotesMovedEvent {

    private ArrayList<Note> notes;

    public NotesMovedEvent(ArrayList<Note> notes) {
        this.notes = notes;
    }

    public ArrayList<Note> getNotes() {
        return notes;
    }

    public void setNotes(ArrayList<Note> notes) {
        this.notes = notes;
    }
}
