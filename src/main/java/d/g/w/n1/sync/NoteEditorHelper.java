/*
 * Offers a lazily created shared instance, two static executors taken from the shared thread pool,
 * and a helper that copies editor content onto a note.
 */
package d.g.w.n1.sync;

import android.content.Context;

import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.Note;

import app.datalist.BaseManager;
import app.datalist.ThreadPools;

import java.util.concurrent.Executor;

public class NoteEditorHelper extends BaseManager {

    public static Executor ioExecutor = ThreadPools.getExecutor();
    public static Executor dbExecutor = ThreadPools.getExecutor();
    public static NoteEditorHelper instance;

    public NoteEditorHelper(Context context) {
        super(context);
    }

    public static NoteEditorHelper getInstance(Context context){
        if (instance == null){
            instance = new NoteEditorHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Copies the editor data object plus its id, title, attachment list, attachment titles and
     * content onto the note; when either argument is null the note is left untouched.
     */
    public void fillNoteFromEditorData(Note note, EditorData editorData) {
        if (note == null || editorData == null) return;
        note.setEditorData(editorData);
        note.setEditorId(editorData.getId());
        note.setTitle(editorData.getTitle());
        note.setAttachment(editorData.getAttachmentList());
        note.setAttachTitles(editorData.getAttachTitles());
        note.setContent(editorData.getNoteContent());
    }


}
