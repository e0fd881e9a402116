package app.window.controller.listener;

import android.content.Intent;

/**
 * Turns returned Intent data into an object and can drop entries by tag.
 */
public interface IntentResultHelper {
    Object handleResult(Intent data);
    void remove(String tag);
    IntentResultHelper NO_OP = new NoOpIntentResultHelper();

    class NoOpIntentResultHelper implements IntentResultHelper {

        @Override
        public Object handleResult(Intent data) {
            // Returns null, so callers must handle a missing result.
            return null;
        }

        @Override
        public void remove(String tag) {

        }
    }
}
