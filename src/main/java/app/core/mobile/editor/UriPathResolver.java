package app.core.mobile.editor;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.note.ui.CreateNoteActivity;

/**
 * Opens the note editor on an empty note, for checking the editor from a search box.
 */
public class UriPathResolver {

    private static UriPathResolver instance;

    public static synchronized UriPathResolver getInstance() {
        if (instance == null) {
            instance = new UriPathResolver();
        }
        return instance;
    }

    public void launch(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, CreateNoteActivity.class));
    }
}
