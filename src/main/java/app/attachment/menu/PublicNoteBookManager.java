/*
 * Finds or creates the public notebook and keeps its opened state at 3. getPublicNoteBook looks it
 * up by either of two names and inserts a new one if neither exists, or updates a found one whose
 * state differs. In both write cases it posts a sync of that book to the main thread and returns
 * the book.
 */
package app.attachment.menu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import d.g.w.n1.sync.NoteManager;
import app.base2.task.TaskCallback;
import app.note.draft.NoteBookDao;
import com.elnoren.mobile.note.NoteBook;

public class PublicNoteBookManager {
    private Context context;
    /**
     * Bound to the main looper, so the sync runs on the UI thread whichever thread calls
     * getPublicNoteBook.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    public PublicNoteBookManager(Context context) {
        this.context = context;
    }

    public NoteBook getPublicNoteBook() {
        NoteBookDao dao = NoteBookDao.getInstance(context);
        // The first name is tried before the second, both with a null parent.
        NoteBook publicNoteBook = dao.findByName(null, "公开笔记");
        if (publicNoteBook == null) {
            publicNoteBook = dao.findByName(null, "共享");
        }
        if (publicNoteBook == null) {
            publicNoteBook = new NoteBook();
            publicNoteBook.setName("公开笔记");
            publicNoteBook.setOpenedState(3);
            dao.insert(publicNoteBook);
            NoteBook finalShareBook = publicNoteBook;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    NoteManager.getInstance(context).syncBook(finalShareBook.getCid(), (TaskCallback) null);
                }
            });
        } else if (publicNoteBook.getOpenedState() != 3) {
            publicNoteBook.setOpenedState(3);
            dao.update(publicNoteBook);
            NoteBook finalPublicNoteBook = publicNoteBook;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    NoteManager.getInstance(context).syncBook(finalPublicNoteBook.getCid(), (TaskCallback) null);
                }
            });
        }
        return publicNoteBook;
    }
}
