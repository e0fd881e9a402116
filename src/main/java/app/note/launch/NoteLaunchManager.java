package app.note.launch;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.note.ui.CreateNoteActivity;

/**
 * Starts writing a new note from the notes feed.
 */
public class NoteLaunchManager {

    public static volatile NoteLaunchManager instance;

    public static NoteLaunchManager getInstance() {
        if (instance == null) {
            synchronized (NoteLaunchManager.class) {
                if (instance == null) {
                    instance = new NoteLaunchManager();
                }
            }
        }
        return instance;
    }

    public void start(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.startActivity(new Intent(activity, CreateNoteActivity.class));
    }
}
