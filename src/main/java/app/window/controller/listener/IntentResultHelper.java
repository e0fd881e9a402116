package app.window.controller.listener;

import android.content.Intent;

/**
 * Turns the Intent a note picker returned into the picked notes and can drop entries by tag.
 */
public interface IntentResultHelper {
    Object getSelectedNotes(Intent data);
    void remove(String tag);
    IntentResultHelper NO_OP = new NoOpIntentResultHelper();

    class NoOpIntentResultHelper implements IntentResultHelper {

        @Override
        public Object getSelectedNotes(Intent data) {
            // Returns null, so callers must handle a missing result.
            return null;
        }

        @Override
        public void remove(String tag) {

        }
    }
}
