package app.datalist;

import android.content.Context;

/**
 * Base of the app's data managers. A manager lives as long as the process, so it keeps the
 * application context rather than the screen that created it.
 */
public class BaseManager {

    public Context context;

    public Context mContext;

    public BaseManager(Context context) {
        Context app = context != null ? context.getApplicationContext() : null;
        this.context = app != null ? app : context;
        this.mContext = this.context;
    }

    public Context getContext() {
        return context;
    }
}
