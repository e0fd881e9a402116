package app.common.util.tools;

import android.app.Dialog;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the dialogs and popup windows that are showing; each registration drops the ones already
 * closed or collected.
 */
public class PopupManager {

    private static PopupManager instance;

    private final List<WeakReference<Object>> popups = new ArrayList<>();

    public static synchronized PopupManager getInstance() {
        if (instance == null) {
            instance = new PopupManager();
        }
        return instance;
    }

    public void register(Dialog dialog) {
        keep(dialog);
    }

    public void register(PopupWindow popupWindow) {
        keep(popupWindow);
    }

    public void add(PopupWindow popupWindow) {
        keep(popupWindow);
    }

    public void track(PopupWindow popupWindow) {
        keep(popupWindow);
    }

    private synchronized void keep(Object popup) {
        Iterator<WeakReference<Object>> it = popups.iterator();
        while (it.hasNext()) {
            Object p = it.next().get();
            if (p == null || p == popup || !isShowing(p)) {
                it.remove();
            }
        }
        popups.add(new WeakReference<>(popup));
    }

    private static boolean isShowing(Object popup) {
        if (popup instanceof Dialog) {
            return ((Dialog) popup).isShowing();
        }
        return popup instanceof PopupWindow && ((PopupWindow) popup).isShowing();
    }
}
