package app.book.swipeback.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Plain dialogs of the reader screens.
 */
public class DialogUtils {

    /**
     * Shows a message with a single button that closes it.
     */
    public static void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
