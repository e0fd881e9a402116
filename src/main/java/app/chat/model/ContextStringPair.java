/*
 * Pairs a Context with a string key, both kept in public fields and returned unchanged by the two
 * getters.
 */
package app.chat.model;

import android.content.Context;

public class ContextStringPair {

    public Context context;
    public String key;

    public ContextStringPair(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    public Context getContext() {
        return context;
    }

    public String getKey() {
        return key;
    }

}
