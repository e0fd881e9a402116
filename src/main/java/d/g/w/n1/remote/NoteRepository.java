/*
 * Combines remote requests with local database work for notes, notebooks and drafts, and exposes
 * every result as LiveData. Remote methods return the service LiveData directly. Local methods run
 * a DAO call on TaskExecutor and post the result from the callback, while sync methods hand off to
 * NoteManager or NoteDraftManager. Every onError here is ignored, so a failure leaves the returned
 * LiveData without a value. The delete methods write the local state first and start the server
 * sync only once that write has completed.
 */
package d.g.w.n1.remote;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.bean.TShareNoteDataList;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;

import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.net.ApiClient;
import app.net.Resource2;
import app.attachment.menu.NoteDraftManager;

import app.note.draft.NoteBookDao;
import app.note.draft.NoteDao;
import app.note.draft.NoteDraftDao;
import app.note.remote.NoteApi;
import app.note.remote.NotebookApi;
import d.g.w.n1.sync.NoteManager;

public class NoteRepository {

    public static NoteRepository instance = new NoteRepository();

    public static NoteRepository getInstance() {
        return instance;
    }

    /**
     * All ten arguments go in order to getOpenedNotes on the NotebookApi service, whereas the
     * other remote calls in this class use NoteApi.
     */
    public LiveData<Resource2<TShareNoteDataList>> getShareNoteList(String ut, String activeId, String notebookId, String cid, int disable, String pageSize, int flag, int noteType, int pageNum, int pageOffset) {

        return ApiClient.forBaseUrl("https://memo.example/")
                .getService(NotebookApi.class).getOpenedNotes(ut, activeId, notebookId, cid, disable, pageSize, flag, noteType, pageNum, pageOffset);
    }

    /**
     * Starts a full sync through NoteManager and posts the count it reports on completion. The
     * returned LiveData stays empty until then, and it stays empty if the sync fails.
     */
    public LiveData<Integer> getUnreadCount(Context cxt) {
        final MutableLiveData<Integer> result = new MediatorLiveData<>();
        NoteManager.getInstance(cxt).syncAll(new TaskCallback<Integer>() {
            @Override
            public void onComplete(Integer num) {
                if (result != null) {
                    // postValue can be called from any thread, so the result can be posted
                    // whichever thread delivers the callback.
                    result.postValue(num);
                }
            }

            @Override
            public void onError(Throwable e) {
                // ignore
            }
        });

        return result;
    }

    /**
     * Reads a notebook from NoteBookDao on a background task and posts whatever the lookup
     * returns. Observers should therefore be ready for a null value.
     */
    public LiveData<NoteBook> getNoteBook(Context context, String bookId) {
        MutableLiveData<NoteBook> data = new MediatorLiveData<>();

        TaskExecutor.getInstance().execute(new BackgroundTask<NoteBook>() {
            @Override
            public NoteBook doInBackground() {
                // TextUtils.isEmpty treats null and "" alike, so both skip the database and post
                // null.
                if (TextUtils.isEmpty(bookId)) {
                    return null;
                }

                NoteBookDao dao = NoteBookDao.getInstance(context);
                return dao.getBook(bookId);
            }
        }).then(new TaskCallback<NoteBook>() {
            @Override
            public void onComplete(NoteBook noteBook) {
                if (data != null) {
                    data.postValue(noteBook);
                }
            }

            @Override
            public void onError(Throwable e) {
                // ignore
            }
        });

        return data;
    }

    /**
     * Follows the same pattern as getNoteBook but queries NoteDao by cid, and an empty cid posts
     * null.
     */
    public LiveData<Note> getNote(Context context, String cid) {
        MutableLiveData<Note> data = new MediatorLiveData<>();
        TaskExecutor.getInstance().execute(new BackgroundTask<Note>() {
            @Override
            public Note doInBackground() {
                if (TextUtils.isEmpty(cid)) {
                    return null;
                }
                NoteDao noteDao = NoteDao.getInstance(context);
                return noteDao.getNote(cid);
            }
        }).then(new TaskCallback<Note>() {
            @Override
            public void onComplete(Note note) {
                if (data != null) {
                    data.postValue(note);
                }
            }

            @Override
            public void onError(Throwable e) {
                // ignore
            }
        });
        return data;
    }


    /**
     * Posts the value of NoteBookDao.countBooks, which counts notebooks rather than notes.
     */
    public LiveData<Integer> getNoteCount(Context context) {
        MutableLiveData<Integer> data = new MediatorLiveData<>();

        TaskExecutor.getInstance().execute(new BackgroundTask<Integer>() {
            @Override
            public Integer doInBackground() {
                NoteBookDao dao = NoteBookDao.getInstance(context);
                return dao.countBooks();
            }
        }).then(new TaskCallback<Integer>() {
            @Override
            public void onComplete(Integer count) {
                if (data != null) {
                    data.postValue(count);
                }
            }

            @Override
            public void onError(Throwable e) {
                // ignore
            }
        });
        return data;
    }

    /**
     * Sends the current account's puid to clearNoteDraft. Unlike clearNoteDrafts, this touches
     * only the server and leaves local draft rows in place.
     */
    public LiveData<Resource2<TData<String>>> clearAllNotes() {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        return ApiClient.forBaseUrl("https://memo.example/")
                .getService(NoteApi.class).clearNoteDraft(puid);
    }

    /**
     * An empty id returns an empty LiveData at once, with no sync started. Otherwise NoteManager
     * syncs that book and its TData reply is posted.
     */
    public MediatorLiveData<TData<String>> requestNoteStatus(String id, Context context) {
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        if (TextUtils.isEmpty(id)) {
            return result;
        }
        NoteManager.getInstance(context).syncBook(id, new TaskCallback<TData<String>>() {
            @Override
            public void onComplete(TData<String> tData) {
                if (result != null) {
                    result.postValue(tData);
                }
            }

            @Override
            public void onError(Throwable e) {
                // ignore
            }
        });
        return result;
    }

    /**
     * Same shape as requestNoteStatus, but the id is passed to NoteManager.updateNoteBook instead
     * of syncBook.
     */
    public MediatorLiveData<TData<String>> requestNoteData(String id, Context context) {
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        if (TextUtils.isEmpty(id)) {
            return result;
        }
        NoteManager.getInstance(context).updateNoteBook(id, new TaskCallback<TData<String>>() {
            @Override
            public void onComplete(TData<String> tData) {
                if (result != null) {
                    result.postValue(tData);
                }
            }

            @Override
            public void onError(Throwable e) {
                // ignore
            }
        });
        return result;
    }

    /**
     * Saves the note locally through saveNoteAuto on a background task. The task returns null, so
     * the posted value only signals completion.
     */
    public MediatorLiveData<Object> updateNote(Note note, Context context) {
        MediatorLiveData<Object> data = new MediatorLiveData<>();
        TaskExecutor.getInstance().execute(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                NoteDao.getInstance(context).saveNoteAuto(note);
                return null;
            }
        }).then(new TaskCallback<Object>() {
            @Override
            public void onComplete(Object o) {
                if (data != null) {
                    data.postValue(o);
                }
            }

            @Override
            public void onError(Throwable e) {
                // ignore
            }
        });
        return data;
    }

    /**
     * Writes the notebook through updateBook and then posts null as a completion signal. No server
     * sync is started here.
     */
    public MediatorLiveData<Object> updateNoteBook(NoteBook noteBook, Context context) {
        MediatorLiveData<Object> data = new MediatorLiveData<>();
        TaskExecutor.getInstance().execute(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                NoteBookDao.getInstance(context).updateBook(noteBook);
                return null;
            }
        }).then(new TaskCallback<Object>() {
            @Override
            public void onComplete(Object o) {
                if (data != null) {
                    data.postValue(o);
                }
            }

            @Override
            public void onError(Throwable e) {
                // ignore
            }
        });
        return data;
    }

    /**
     * Removes every draft of the current user through NoteDraftDao on a background task, then
     * posts null.
     */
    public MediatorLiveData<Object> clearNoteDrafts(Context context) {
        MediatorLiveData<Object> data = new MediatorLiveData<>();
        TaskExecutor.getInstance().execute(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                NoteDraftDao.getInstance(context).deleteAllForCurrentUser();
                return null;
            }
        }).then(new TaskCallback<Object>() {
            @Override
            public void onComplete(Object o) {
                if (data != null) {
                    data.postValue(o);
                }
            }

            @Override
            public void onError(Throwable e) {
                // ignore
            }
        });
        return data;
    }

    /**
     * Writes the note into the draft store through NoteDraftDao rather than NoteDao, then posts
     * null.
     */
    public MediatorLiveData<Object> saveNoteDraft(Context context, Note note) {
        MediatorLiveData<Object> data = new MediatorLiveData<>();
        TaskExecutor.getInstance().execute(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                NoteDraftDao.getInstance(context).saveNote(note);
                return null;
            }
        }).then(new TaskCallback<Object>() {
            @Override
            public void onComplete(Object o) {
                if (data != null) {
                    data.postValue(o);
                }
            }

            @Override
            public void onError(Throwable e) {
                // ignore
            }
        });
        return data;
    }

    /**
     * Deletes a note: one never uploaded is removed, any other is marked deleted (edit status 2)
     * and the deletion is uploaded. Posts null when done; an error produces no emission.
     */
    public MediatorLiveData<Object> saveNote(Note note, Context context) {
        MediatorLiveData<Object> data = new MediatorLiveData<>();
        TaskExecutor.getInstance().execute(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                // The edit status is read only in onComplete, after this local write has finished.
                NoteDao.getInstance(context).saveEditStatus(note);
                return null;
            }
        }).then(new TaskCallback<Object>() {
            @Override
            public void onComplete(Object o) {
                // Only an edit status of 2 starts NoteManager.updateNoteBook for the note's cid,
                // and it passes no callback, so the sync's outcome is never reported. The null is
                // posted whether or not a sync was started.
                if (note.getEditStatus() == 2) {
                    NoteManager.getInstance(context).updateNoteBook(note.getCid(), null);
                }
                data.postValue(o);
            }

            @Override
            public void onError(Throwable e) {
                // ignore
            }
        });
        return data;
    }

    /**
     * Deletes a note of the draft box: the draft is marked deleted and the change is sent to the
     * server. Posts null when done.
     */
    public MediatorLiveData<Object> deleteNote(Context context, Note note) {
        MediatorLiveData<Object> data = new MediatorLiveData<>();
        TaskExecutor.getInstance().execute(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                // markDeleted runs first, and the draft sync for the cid starts only in
                // onComplete, after this write has finished.
                NoteDraftDao.getInstance(context).markDeleted(note);
                return null;
            }
        }).then(new TaskCallback<Object>() {
            @Override
            public void onComplete(Object o) {
                // The post does not wait for syncNote, so the emission means only that the local
                // mark was written.
                NoteDraftManager.getInstance(context).syncNote(note.getCid());
                data.postValue(o);
            }

            @Override
            public void onError(Throwable e) {
                // ignore
            }
        });
        return data;
    }

    /**
     * Deletes a notebook: it is marked deleted and the change is sent to the server. Posts null
     * when done.
     */
    public MediatorLiveData<Object> deleteBook(NoteBook book, Context context) {
        MediatorLiveData<Object> data = new MediatorLiveData<>();
        TaskExecutor.getInstance().execute(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                // Both flags are set on the passed object itself before update, so the caller's
                // NoteBook instance also ends up with deleted and canSync set to 1.
                book.setDeleted(1);
                book.setCanSync(1);
                NoteBookDao.getInstance(context).update(book);
                return null;
            }
        }).then(new TaskCallback<Object>() {
            @Override
            public void onComplete(Object o) {
                // syncBook starts with a null callback after the local update, so the posted null
                // means only that the local delete finished.
                NoteManager.getInstance(context).syncBook(book.getCid(), null);
                data.postValue(o);
            }

            @Override
            public void onError(Throwable e) {
                // ignore
            }
        });
        return data;
    }
}
