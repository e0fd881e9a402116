package app.note.event;

import android.content.Context;

import com.elnoren.mobile.note.NoteBook;

/**
 * 打开笔记本;noteBook为空时回到笔记列表首页,host为发出事件的页面
 */
public class NoteBookOpenEvent {

    private Context host;
    private NoteBook noteBook;

    public NoteBookOpenEvent(Context host, NoteBook noteBook) {
        this.host = host;
        this.noteBook = noteBook;
    }

    public Context getHost() {
        return host;
    }

    public void setHost(Context host) {
        this.host = host;
    }

    public NoteBook getNoteBook() {
        return noteBook;
    }

    public void setNoteBook(NoteBook noteBook) {
        this.noteBook = noteBook;
    }
}
