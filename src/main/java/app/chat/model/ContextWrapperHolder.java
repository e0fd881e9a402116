/*
 * Stores one Context in a public field and returns it through getContext, nothing more.
 */
package app.chat.model;

import android.content.Context;

public class ContextWrapperHolder {

    public Context context;

    public ContextWrapperHolder(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
