package bridge.web;

import android.content.Context;

/**
 * Opens a web page by its address in the app's web viewer.
 */
public interface WebAppOpener {

    void open(Context context, String title, String url);
}
