/*
 * Wraps one Context, set once by the constructor and read through getContext.
 */
package app.chat.model;

import android.content.Context;

public class ContextHolder {
    public Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
