/*
 * Connects note operations to local storage and note requests: saving a note, loading editor data
 * from the draft or main store, fetching note info for an observer, and opening the shared-note
 * list for friends.
 */
package app.bridge;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.gartetor.to.TData;

import app.net.Resource2;
import app.base2.task.TaskCallback;
import app.editor.db.EditorDataDao;
import app.editor.db.EditorDataDraftDao;
import app.note.draft.NoteDao;
import app.note.launch.NoteRequests;
import d.g.w.n1.sync.NoteManager;
import app.preload.PreloadEvents;
import app.swipeback.AppContext;
import app.window.controller.listener.NoteService;
import note.detail.ShareNoteListFragment;

public class NoteDelegate implements NoteService {

    @Override
    public void saveNote(Note note) {
        // The note is saved locally first, then its note book is refreshed using the note's cid,
        // with no callback. The cast gives the null argument the callback type.
        NoteDao.getInstance(AppContext.get()).saveNoteDefault(note);
        NoteManager.getInstance(AppContext.get()).updateNoteBook(note.getCid(), (TaskCallback<TData<String>>) null);
    }

    @Override
    public EditorData loadEditorData(String dataId, boolean fromDraft) {
        // fromDraft selects the draft store; otherwise the main editor-data store is queried with
        // the same id.
        if (fromDraft) {
            return EditorDataDraftDao.getInstance(AppContext.get()).getById(dataId);
        } else {
            return EditorDataDao.getInstance(AppContext.get()).getById(dataId);
        }
    }

    @Override
    public void loadNoteInfo(Activity activity, int bookId, String noteId, int mode, final Observer observer) {
        NoteRequests.requestNoteInfo(activity, bookId, noteId, mode, new Observer<Resource2<TData<NoteInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoteInfo>> resource) {
                // A null observer is allowed; results are then dropped.
                if (observer != null) {
                    observer.onChanged(resource);
                }
            }
        });
    }

    @Override
    public void clearNoteCache() {
        PreloadEvents.logPreloadIgnore();
    }

    @Override
    public void onNoteLaunch(Context context, Bundle params) {
    }

    @Override
    public void openFriendNotes(Activity activity, Bundle args) {
        // The list is shown by hosting ShareNoteListFragment, named in the fragment extra, inside
        // FragmentContainerActivity. args are copied after that extra, so a fragment key in args
        // would replace it.
        Intent intent = new Intent(activity, FragmentContainerActivity.class);
        intent.putExtra("fragment", ShareNoteListFragment.class.getName());
        intent.putExtras(args);
        activity.startActivity(intent);
    }
}
