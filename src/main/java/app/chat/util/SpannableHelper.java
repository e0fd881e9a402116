package app.chat.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

/**
 * Turns the text of a tip message into the spannable the conversation list shows.
 */
public class SpannableHelper {

    /**
     * A spannable of the text; null stays null.
     */
    public static Spannable toSpannable(String text) {
        if (text == null) {
            return null;
        }
        return new SpannableString(TextUtils.isEmpty(text) ? "" : text);
    }
}
