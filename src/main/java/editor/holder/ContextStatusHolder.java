/*
 * Pairs an Android Context with an EditingItemStatus so both travel as one value; the fields are
 * public and also exposed through getters.
 */
package editor.holder;

import android.content.Context;

import com.elnoren.libhtmleditor.bean.EditingItemStatus;

public class ContextStatusHolder {
    public Context context;
    public EditingItemStatus status;

    public ContextStatusHolder(Context context, EditingItemStatus status) {
        this.context = context;
        this.status = status;
    }

    public Context getContext() {
        return context;
    }

    public EditingItemStatus getStatus() {
        return status;
    }
}
