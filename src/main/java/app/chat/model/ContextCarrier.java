/*
 * Holds a single Context in a public field, returned unchanged by getContext.
 */
package app.chat.model;

import android.content.Context;

public class ContextCarrier {
    public Context context;

    public ContextCarrier(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
