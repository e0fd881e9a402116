/*
 * Pairs a Context with a string value; both are public fields set by the constructor and exposed
 * through getters.
 */
package app.chat.model;

import android.content.Context;

public class ContextStringHolder {

    public Context context;
    public String value;

    public ContextStringHolder(Context context, String value) {
        this.context = context;
        this.value = value;
    }

    public Context getContext() {
        return context;
    }

    public String getValue() {
        return value;
    }
}
