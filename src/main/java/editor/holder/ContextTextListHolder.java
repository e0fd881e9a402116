/*
 * Pairs an Android Context with a list of strings, holding the same list reference the constructor
 * received rather than a copy.
 */
package editor.holder;

import android.content.Context;

import java.util.List;

public class ContextTextListHolder {
    public Context context;
    public List<String> texts;

    public ContextTextListHolder(Context context, List<String> texts) {
        this.context = context;
        this.texts = texts;
    }

    public Context getContext() {
        return context;
    }

    public List<String> getTexts() {
        return texts;
    }
}
