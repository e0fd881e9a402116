package app.base.lifecycle;

import android.content.Intent;

/**
 * Builds the intent of the screen to open, at the moment it is opened.
 */
public interface IntentProvider {

    Intent createIntent();
}
