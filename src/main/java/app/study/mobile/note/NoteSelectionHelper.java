package app.study.mobile.note;

import android.app.Activity;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Keeps the notes a screen has picked so far, so the note picker opens with them already checked.
 */
public class NoteSelectionHelper {

    public Activity activity;
    public ArrayList<Parcelable> selectedItems = new ArrayList<>();

    public NoteSelectionHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The notes picked so far, in the order they were picked.
     */
    public ArrayList<Parcelable> getSelectedItems() {
        return selectedItems;
    }
}
