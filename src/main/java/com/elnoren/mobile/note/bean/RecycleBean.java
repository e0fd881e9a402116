package com.elnoren.mobile.note.bean;

import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;

/**
 * 回收站中的一项:type为0时是笔记(note),为1时是笔记本(notebook)
 */
public class RecycleBean {

    private int type;
    private NoteInfo note;
    private NoteBook notebook;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public NoteInfo getNote() {
        return note;
    }

    public void setNote(NoteInfo note) {
        this.note = note;
    }

    public NoteBook getNotebook() {
        return notebook;
    }

    public void setNotebook(NoteBook notebook) {
        this.notebook = notebook;
    }
}
