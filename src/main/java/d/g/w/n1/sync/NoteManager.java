/*
 * Gathers note and notebook work: it starts note, notebook and draft syncs through their loaders,
 * deletes notes on the server, uploads single notes or notebooks, searches the local stores, and
 * backfills attachment titles once per account. Results come back through TaskCallback, and
 * successful server changes are also posted on EventBus as refresh, cid and sync-result events.
 * Searches run synchronously on the caller's thread against the notebook and note stores created
 * in the constructor.
 */
package d.g.w.n1.sync;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import app.live.EditorUpdateManager;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.net.ApiClient;
import app.net.Resource2;
import app.note.remote.NoteApi;
import app.base2.task.TaskExecutor;
import app.datalist.BaseManager;
import app.attachment.menu.NoteDraftManager;
import app.note.draft.NoteBookDao;
import app.note.draft.NoteDao;
import app.note.draft.NoteDraftDao;
import app.image3.PreferenceUtils;
import app.attachment.AttachmentTitleHelper;

import app.note.event.NoteCidEvent;
import app.note.event.NoteRefreshEvent;
import app.note.event.NoteSyncResultEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

/**
 * 所有有关笔记的操作
 */
public class NoteManager extends BaseManager {

    public static NoteManager instance;
    public NoteBookDao noteBookStore;
    public NoteDao noteStore;
    public static String dealFlagKey = "hasDealNoteAttachment";
    /**
     * Set while the attachment-title backfill runs, so a second syncAttachmentTitles call returns
     * early.
     */
    public boolean dealingAttachment = false;
    public static boolean dealing;

    public NoteManager(Context context) {
        super(context);
        noteBookStore = NoteBookDao.getInstance(context);
        noteStore = NoteDao.getInstance(context);
    }

    public static synchronized NoteManager getInstance(Context context) {
        if (instance == null) {
            instance = new NoteManager(context.getApplicationContext());
        }
        return instance;
    }

    private void startSync() {
        NoteSyncLoader2 noteSyncLoader2 = NoteSyncLoader2.getInstance(context);
        // No callback is given, so the outcome is not observed here.
        noteSyncLoader2.syncNotes(null);
    }

    private void scheduleRefresh() {
        EditorUpdateManager.getInstance(context).checkUpdateDelayed(1000L);
    }

    public void loadBookList(TaskCallback callback) {
        NotebookSyncLoader noteSyncLoader = NotebookSyncLoader.getInstance(context);
        noteSyncLoader.requestSync(callback);
    }

    /**
     * Order: schedules an editor update check one second later, fetches drafts from the server,
     * starts the attachment-title backfill, then requests the note sync whose result goes to the
     * callback.
     */
    public void syncAll(TaskCallback<Integer> callback) {
        scheduleRefresh();
        NoteDraftManager.getInstance(context).fetchDraftsFromServer();
        syncAttachmentTitles();
        NoteSyncLoader noteSyncLoader = NoteSyncLoader.getInstance(context);
        noteSyncLoader.requestSync(callback);
    }

    /**
     * Deletes the note with this cid on the server, once it is gone locally. The callback gets
     * the server's answer, or the error.
     */
    public void deleteNote(final String cid, final TaskCallback<TData<String>> callback) {
        final String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // The request and its observer are set up on the main looper, since
        // LiveData.observeForever must be called on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final LiveData<Resource2<TData<String>>> request = ApiClient.create(NoteApi.noteUrl, true)
                        .createService(NoteApi.class)
                        .deleteNote(puid, cid);
                request.observeForever(new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(Resource2<TData<String>> resource) {
                        // Loading states are ignored; the observer detaches at the first final
                        // state, so it acts once per call.
                        if (resource == null || resource.isLoading()) {
                            return;
                        }
                        request.removeObserver(this);
                        if (resource.isSuccess()) {
                            // A refresh event goes out only for result 1, but the callback
                            // receives any successful answer, including result 0.
                            if (resource.data != null && resource.data.getResult() == 1) {
                                NoteRefreshEvent event = new NoteRefreshEvent();
                                event.setCid(cid);
                                EventBus.getDefault().post(event);
                            }
                            if (callback != null) {
                                callback.onComplete(resource.data);
                            }
                        } else if (callback != null) {
                            callback.onError(resource.message);
                        }
                    }
                });
            }
        });
    }

    public void syncBook(String cid, TaskCallback<TData<String>> callback) {
        NoteBookSync sync = new NoteBookSync(context);
        sync.syncInBackground(callback, cid);
    }

    /**
     * Reports only the NoteSyncLoader2 run, not the loader that syncAll uses.
     */
    public boolean isSyncPending() {
        NoteSyncLoader2 noteSyncLoader2 = NoteSyncLoader2.getInstance(context);
        return noteSyncLoader2.isSyncing();
    }

    public List<NoteBook> searchBooks(String key) {
        return findBooks(key, null);
    }

    /**
     * Each returned book's count becomes its own note count plus the stored counts of its direct
     * children; example: 3 notes and children holding 2 and 4 give 9.
     */
    public List<NoteBook> findBooks(String key, NoteBook parent) {
        List<NoteBook> result = noteBookStore.queryBooks(key, parent);
        // A null store result is returned as null; an empty list is returned unchanged.
        if (result == null) return null;
        if (result != null && !result.isEmpty()) {
            for (NoteBook book : result) {
                int size = noteBookStore.countNotes(book.getCid());
                List<NoteBook> childBooks = noteBookStore.listChildBooks(book.getCid());
                if (childBooks != null && !childBooks.isEmpty()) {
                    for (NoteBook childBook : childBooks) {
                        size += childBook.getNumCount();
                    }
                }
                book.setNumCount(size);
            }
        }
        return result;
    }

    public List<NoteBook> findBooksInBook(String key, NoteBook book) {
        // Without a book this falls back to the search with recounted totals; inside a book the
        // store results are returned without recounting.
        if (book == null) return findBooks(key, book);
        return noteBookStore.queryBooksInBook(book.getCid(), key);
    }

    public List<Note> searchNotesByKeyword(String keyword) {
        return searchNotes(keyword, null);
    }



    public List<Note> searchNotesInBooks(String keyword, NoteBook noteBook) {
        // An empty keyword returns null rather than an empty list.
        if (TextUtils.isEmpty(keyword)) return null;
        if (noteBook == null || TextUtils.isEmpty(noteBook.getCid())) {
            return searchNotes(keyword, null);
        }
        // Searches the book and then each descendant separately and concatenates the hits; when
        // the store returns no descendants only the book itself is searched.
        List<NoteBook> books = noteBookStore.listDescendants(noteBook.getCid());
        if (books != null && !books.isEmpty()) {
            books.add(0, noteBook);
            List<Note> result = new ArrayList<Note>();
            for (NoteBook book : books) {
                List<Note> searchResult = searchNotes(keyword, book);
                if (searchResult != null && !searchResult.isEmpty()) {
                    result.addAll(searchResult);
                }
            }
            return result;
        }

        return searchNotes(keyword, noteBook);
    }

    public List<Note> searchNotes(String key, NoteBook notebook) {
        List<Note> result = noteStore.searchNotesByKeyword(key, notebook);
        if (result == null) return null;
        int size = result.size();
        Note note = null;
        // Walks backwards so remove(i) does not shift entries still to be checked. A note stays if
        // the key appears in its title, its attachment titles, or its content reduced to plain
        // text by ContentItems.
        for (int i = size - 1; i >= 0; i--) {
            note = result.get(i);
            if ((TextUtils.isEmpty(note.getTitle()) || !note.getTitle().contains(key))
                    && (TextUtils.isEmpty(note.getAttachTitles()) || !note.getAttachTitles().contains(key))) {
                ContentItems items = new ContentItems(context);
                items.setContentText(note.getContent());
                String content = items.getTxtContentText();
                if (TextUtils.isEmpty(content) || !content.contains(key)) {
                    result.remove(i);
                }
            }
        }
        return result;
    }

    public void updateNotesNumCount() {
        // Reloads the notebook list without a callback, like reloadNotes.
        loadBookList(null);
    }

    /**
     * Reloads the notebook list from the server; the lists refresh from the stored books.
     */
    public void reloadNotes() {
        loadBookList(null);
    }

    public void syncIfLoggedIn() {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        // Only an empty uid skips the sync; unlike NoteBookSync, a "guest" uid still starts it.
        if (TextUtils.isEmpty(uid)) return;
        startSync();
    }

    /**
     * On result 1 posts a refresh and a cid event for the note; any non-null answer then posts a
     * sync-result event before the callback, while a null answer reaches the callback with no
     * events.
     */
    public void updateNote(Note note, TaskCallback<TData<String>> callback) {
        CooperateNoteUploadLoader uploader = new CooperateNoteUploadLoader(context);
        uploader.uploadAsync(new TaskCallback<TData<String>>() {
            @Override
            public void onComplete(TData<String> data) {
                if (data == null) {
                    if (callback != null) {
                        callback.onComplete(data);
                    }
                } else {
                    if (data.getResult() == 1) {
                        NoteRefreshEvent event = new NoteRefreshEvent();
                        event.setCid(note.getCid());
                        EventBus.getDefault().post(event);

                        NoteCidEvent cidEvent = new NoteCidEvent();
                        cidEvent.setCid(note.getCid());
                        EventBus.getDefault().post(cidEvent);
                    }
                    EventBus.getDefault().post(new NoteSyncResultEvent(note.getCid(), data));
                    if (callback != null) {
                        callback.onComplete(data);
                    }
                }

            }

            @Override
            public void onError(Throwable t) {
                if (callback != null) {
                    callback.onError(t);
                }
            }
        }, note);
    }

    /**
     * Same event handling as updateNote, keyed by the given cid and sent through NoteUploader.
     */
    public void updateNoteBook(final String cid, TaskCallback<TData<String>> callback) {
        NoteUploader uploader = new NoteUploader(context);
        uploader.uploadNoteAsync(new TaskCallback<TData<String>>() {
            @Override
            public void onComplete(TData<String> data) {
                if (data == null) {
                    if (callback != null) {
                        callback.onComplete(data);
                    }
                } else {
                    if (data.getResult() == 1) {
                        NoteRefreshEvent event = new NoteRefreshEvent();
                        event.setCid(cid);
                        EventBus.getDefault().post(event);

                        NoteCidEvent cidEvent = new NoteCidEvent();
                        cidEvent.setCid(cid);
                        EventBus.getDefault().post(cidEvent);
                    }
                    EventBus.getDefault().post(new NoteSyncResultEvent(cid, data));
                    if (callback != null) {
                        callback.onComplete(data);
                    }
                }

            }

            @Override
            public void onError(Throwable t) {
                if (callback != null) {
                    callback.onError(t);
                }
            }
        }, cid);
    }

    public void syncAttachmentTitles() {
        // Runs once per account: skipped when login is not verified, while a run is in progress,
        // or once the per-puid preference flag is 1.
        if (!AccountManager.getInstance().isLoginVerified()) return;
        int dealed = PreferenceUtils.getInt(context, "HASDEALNOTEATTACHMENT" + AccountManager.getInstance().getCurrentAccount().getPuid(), 0);
        if (dealingAttachment || dealed == 1) return;
        TaskExecutor.getInstance().execute(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                // The same pass runs over the note store, then the draft store: a note with
                // attachments but empty attachTitles gets a JSON array of its non-empty titles,
                // such as ["a","b"], saved back to its own store; if every title is empty the note
                // is left unchanged.
                dealingAttachment = true;
                List<Note> list = NoteDao.getInstance(context).listUserNotes();
                ArrayList<Attachment> attachments;
                JSONArray array;
                if (list != null && !list.isEmpty()) {
                    for (Note note : list) {
                        attachments = note.getAttachment();
                        if ((attachments == null || attachments.isEmpty())
                                || !TextUtils.isEmpty(note.getAttachTitles())) continue;
                        array = new JSONArray();
                        String attachTitle;
                        for (Attachment attachment : attachments) {
                            attachTitle = AttachmentTitleHelper.getAttachmentTitle(attachment);
                            if (!TextUtils.isEmpty(attachTitle)) {
                                array.put(attachTitle);
                            }
                        }
                        if (array.length() > 0) {
                            note.setAttachTitles(NBSJSONArrayInstrumentation.toString(array));
                            NoteDao.getInstance(context).updateAttachTitles(note);
                        }
                    }
                }
                list = NoteDraftDao.getInstance(context).listAll();
                if (list != null && !list.isEmpty()) {
                    for (Note note : list) {
                        attachments = note.getAttachment();
                        if ((attachments == null || attachments.isEmpty())
                                || !TextUtils.isEmpty(note.getAttachTitles())) continue;
                        array = new JSONArray();
                        String attachTitle;
                        for (Attachment attachment : attachments) {
                            attachTitle = AttachmentTitleHelper.getAttachmentTitle(attachment);
                            if (!TextUtils.isEmpty(attachTitle)) {
                                array.put(attachTitle);
                            }
                        }
                        if (array.length() > 0) {
                            note.setAttachTitles(NBSJSONArrayInstrumentation.toString(array));
                            NoteDraftDao.getInstance(context).updateAttachTitles(note);
                        }
                    }
                }
                return null;
            }
        }).addCallback(new TaskCallback<Object>() {
            @Override
            public void onComplete(Object value) {
                // The flag is also set on error, so a failed pass is not retried for this account.
                PreferenceUtils.putInt(context, "HASDEALNOTEATTACHMENT" + AccountManager.getInstance().getCurrentAccount().getPuid(), 1);
                dealingAttachment = false;
            }

            @Override
            public void onError(Throwable t) {
                PreferenceUtils.putInt(context, "HASDEALNOTEATTACHMENT" + AccountManager.getInstance().getCurrentAccount().getPuid(), 1);
                dealingAttachment = false;
            }
        });
    }

}
