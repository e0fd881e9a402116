/*
 * Holds an Android Context with a name, set in the constructor and readable through getters or the
 * public fields.
 */
package attachment.context;

import android.content.Context;

/**
 * 类说明：上下文相关的信息
 */

public class ContextInfo {

    public Context context;

    public String name;

    public ContextInfo(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public Context getContext() {
        return context;
    }

    public String getName() {
        return name;
    }
}
