/*
 * Pairs an Android Context with one text string so both travel together as a single object.
 */
package editor.holder;

import android.content.Context;

public class ContextTextHolder {
    public Context context;
    public String text;

    public ContextTextHolder(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    public Context getContext() {
        return context;
    }

    public String getText() {
        return text;
    }
}
