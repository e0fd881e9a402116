package app.swipeback;

import android.app.Dialog;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the dialogs and popup windows that are showing, held weakly so that a closed one is let go.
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
        add((Object) dialog);
    }

    public void register(PopupWindow popupWindow) {
        add((Object) popupWindow);
    }

    public void add(Dialog dialog) {
        add((Object) dialog);
    }

    public void add(PopupWindow popupWindow) {
        add((Object) popupWindow);
    }

    public void addDialog(Dialog dialog) {
        add((Object) dialog);
    }

    public void addPopup(PopupWindow popupWindow) {
        add((Object) popupWindow);
    }

    public void addPopupWindow(PopupWindow popupWindow) {
        add((Object) popupWindow);
    }

    public void track(PopupWindow popupWindow) {
        add((Object) popupWindow);
    }

    public void enqueue(Dialog dialog) {
        add((Object) dialog);
    }

    /**
     * Registers a popup window that its caller has just shown.
     */
    public void show(PopupWindow popupWindow) {
        add((Object) popupWindow);
    }

    /**
     * Adds a shown popup, first dropping the ones that are gone or no longer showing.
     */
    private synchronized void add(Object popup) {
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
