/*
 * Receives the server's draft-list response from fetchDraftsFromServer and acts on its state: a
 * success goes to a new thread running DraftPageTask, and an error clears NoteDraftManager.syncing
 * so a later fetch can start.
 */
package app.attachment.menu;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.elnoren.mobile.note.NoteDraft;
import com.gartetor.to.TDataList;

import app.net.Resource2;

public class DraftListObserver implements Observer<Resource2<TDataList<NoteDraft>>> {

    public final NoteDraftManager noteDraftManager;
    public final String puid;

    public DraftListObserver(NoteDraftManager noteDraftManager, String uid) {
        this.noteDraftManager = noteDraftManager;
        this.puid = uid;
    }

    @Override
    public void onChanged(@Nullable Resource2<TDataList<NoteDraft>> resource) {
        // Other states, such as loading, change nothing.
        if (resource.isSuccess()) {
            new Thread(new DraftPageTask(this, resource)).start();
        } else if (resource.isError()) {
            noteDraftManager.syncing = false;
        }
    }
}
