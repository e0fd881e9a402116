package app.window.controller.listener;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Bundle;

import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.Note;

/**
 * Saves notes, loads editor data and note info, and opens a person's notes.
 */
public interface NoteService {
    void saveNote(Note note);
    /**
     * fromDraft selects the draft table instead of the saved data.
     */
    EditorData loadEditorData(String dataId, boolean fromDraft);
    /**
     * The note info arrives through the observer, which may be null.
     */
    void loadNoteInfo(Activity activity, int bookId, String noteId, int mode, Observer observer);
    void clearNoteCache();
    void onNoteLaunch(Context context, Bundle params);
    /**
     * Opens a friend's shared notes; args hold "fpuid" and "title".
     */
    void openFriendNotes(Activity activity, Bundle args);

    default void open(Context context, Bundle params) {
        onNoteLaunch(context, params);
    }

    default void refresh() {
        clearNoteCache();
    }

    NoteService NO_OP = new NoOpNoteService();

    /**
     * Stores nothing; loadEditorData returns null.
     */
    class NoOpNoteService implements NoteService {
        @Override
        public void saveNote(Note note) {

        }

        @Override
        public EditorData loadEditorData(String dataId, boolean fromDraft) {
            return null;
        }

        @Override
        public void loadNoteInfo(Activity activity, int bookId, String noteId, int mode, Observer observer) {

        }

        @Override
        public void clearNoteCache() {

        }

        @Override
        public void onNoteLaunch(Context context, Bundle params) {

        }

        @Override
        public void openFriendNotes(Activity activity, Bundle args) {

        }
    }
}
