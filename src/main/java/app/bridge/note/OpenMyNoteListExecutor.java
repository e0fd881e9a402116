/*
 * Opens the user's own note list for the web page by building an intent aimed at NoteListFragment
 * and passing it to the base class's startIntent.
 */
package app.bridge.note;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import note.detail.NoteListFragment;
import d.g.w.filepicker.bridge.BaseProtocol;

@Protocol(name = "CLIENT_OPEN_MY_NOTE_LIST")
public class OpenMyNoteListExecutor extends BaseProtocol {

    public OpenMyNoteListExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String params) {
        openMyNoteList(params);
    }

    private void openMyNoteList(String params) {
        // params is not read and the attached Bundle is empty, so every call opens the same list
        // with no options.
        Intent intent = new Intent(activity, NoteListFragment.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        startIntent(intent);
    }
}
