package app.common.util.tools;

import android.app.Dialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the dialogs that are showing, so that they can all be closed at once.
 */
public class PopupManager {

    private static PopupManager instance;

    private final List<WeakReference<Dialog>> dialogs = new ArrayList<>();

    public static synchronized PopupManager getInstance() {
        if (instance == null) {
            instance = new PopupManager();
        }
        return instance;
    }

    /**
     * Adds a dialog that has just been shown; dialogs already closed or collected are dropped.
     */
    public synchronized void register(Dialog dialog) {
        Iterator<WeakReference<Dialog>> it = dialogs.iterator();
        while (it.hasNext()) {
            Dialog d = it.next().get();
            if (d == null || !d.isShowing() || d == dialog) {
                it.remove();
            }
        }
        dialogs.add(new WeakReference<>(dialog));
    }
}
