/*
 * Opens the cooperative-notes list when the web page asks: a NoteBook is built in memory with a
 * localized name, opened state 0 and cid "-4", put in a Bundle under "noteBook" and handed to
 * ActivityLauncher to show NoteListCooperateFragment.
 */
package app.bridge.note;

import android.app.Activity;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.base.lifecycle.ActivityLauncher;
import note.detail.NoteListCooperateFragment;
import d.g.w.filepicker.bridge.BaseProtocol;
import app.util2.StringUtils3;

@Protocol(name = "CLIENT_OPEN_COOPERATE_NOTE_FOLDER")
public class OpenCooperateNoteFolderExecutor extends BaseProtocol {

    public OpenCooperateNoteFolderExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String params) {
        // The content of params is never read; only an empty string stops the launch.
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        Bundle bundle = new Bundle();
        NoteBook noteBook = new NoteBook();
        noteBook.setName(activity.getString(R.string.comment_cooperate_note));
        noteBook.setOpenedState(0);
        noteBook.setCid("-4");
        bundle.putParcelable("noteBook", noteBook);
        ActivityLauncher.launch(activity, NoteListCooperateFragment.class, bundle);
    }
}
