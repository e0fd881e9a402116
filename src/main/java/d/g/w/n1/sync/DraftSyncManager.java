/*
 * Moves every note in the note store with edit status 5 into the draft store on a background task,
 * stripping a "caogao_" cid prefix on the way, then asks the draft store to delete entries that
 * were not saved. Callers arriving during a run are queued in listeners and share that run's
 * single completion or error, after which the flag resets and the queue empties.
 */
package d.g.w.n1.sync;

import android.content.Context;

import com.elnoren.mobile.note.Note;

import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.datalist.BaseManager;
import app.note.draft.NoteDao;
import app.note.draft.NoteDraftDao;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

/**
 * 同步草稿箱
 */
public class DraftSyncManager extends BaseManager {

    public static DraftSyncManager instance;

    /**
     * Lazily created under a lock and built from the application context rather than the caller's
     * context.
     */
    public static synchronized DraftSyncManager getInstance(Context context) {
        if (instance == null) {
            instance = new DraftSyncManager(context.getApplicationContext());
        }
        return instance;
    }

    public DraftSyncManager(Context context) {
        super(context);
    }

    public ArrayList<TaskCallback> listeners = new ArrayList<TaskCallback>();
    public boolean syncing = false;

    /**
     * The callback is queued before the syncing check, so a second call during a run waits for the
     * running task instead of starting another.
     */
    public void syncDrafts(TaskCallback<Void> callback) {
        listeners.add(callback);
        if (syncing) return;
        syncing = true;
        TaskExecutor.getInstance().execute(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                syncing = true;
                List<Note> list = NoteDao.getInstance(context).listByEditStatus(5);
                if (list != null && !list.isEmpty()) {
                    for (Note note : list) {
                        note.getEditorData();
                        String cid = note.getCid();
                        // Example: cid "caogao_abc" becomes "abc", and when editor data exists its
                        // id and the note's editor id follow the new cid; other cids stay as they
                        // are.
                        if (!StringUtils3.isEmpty(cid) && cid.startsWith("caogao_")) {
                            note.setCid(cid.replace("caogao_", ""));
                            if (note.getEditorData() != null) {
                                note.getEditorData().setId(note.getCid());
                                note.setEditorId(note.getCid());
                            }
                        }
                        NoteDraftDao.getInstance(context).upsertNote(note);
                        // Uses the cid read before stripping, so "caogao_abc" rather than "abc" is
                        // passed here.
                        NoteDao.getInstance(context).markNoteEdited(cid);
                    }
                }
                // Runs even when no notes matched.
                NoteDraftDao.getInstance(context).deleteNotSaved();
                return null;
            }
        }).addCallback(new TaskCallback<Void>() {
            @Override
            public void onComplete(Void value) {
                for (TaskCallback listener : listeners) {
                    listener.onComplete(value);
                }
                syncing = false;
                listeners.clear();
            }

            @Override
            public void onError(Throwable t) {
                for (TaskCallback listener : listeners) {
                    listener.onError(t);
                }
                syncing = false;
                listeners.clear();
            }
        });
    }
}
