/*
 * Copies plain text with a null label to the clipboard through ClipboardHelper for the given
 * context.
 */
package app.util;

import android.content.ClipData;
import android.content.Context;

import app.clipboard.ClipboardHelper;

public class ClipboardUtils {

    public static void copyToClipboard(Context context, String text) {
        ClipData clipData = ClipData.newPlainText(null, text);
        ClipboardHelper.from(context).setClip(clipData);
    }
}
