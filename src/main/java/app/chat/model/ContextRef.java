/*
 * Keeps one Context in a public field; getContext returns that same instance.
 */
package app.chat.model;

import android.content.Context;

/**
 * 对Context的绑定，使用的是强引用，谨慎使用，否则会泄漏
 */
public class ContextRef {

    public Context context;

    public ContextRef(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
