package app.main.mobile.event;

import android.app.Activity;
import android.content.Context;

/**
 * Links a tab page with the main screen that hosts it: a page asks for the go-to-top button,
 * and the host (registered as HubCallback) shows it and later scrolls the page whose type is
 * held in goToTopState.
 */
public class ManagerHub {

    public interface HubCallback {
        /**
         * Show the go-to-top button for the page of the given type.
         */
        void onShowGoToTop(int type);
    }

    public static volatile ManagerHub instance;

    public HubCallback callback;
    public int goToTopState;
    /** A mark the notes feed sets after a change in the recommend list (1) and clears (0). */
    public int mark;

    public static ManagerHub getInstance() {
        if (instance == null) {
            synchronized (ManagerHub.class) {
                if (instance == null) {
                    instance = new ManagerHub();
                }
            }
        }
        return instance;
    }

    public void setCallback(HubCallback callback) {
        this.callback = callback;
    }

    /**
     * Only a page that is on screen in a living activity, with a host that shows the button.
     */
    public boolean canShowGoToTop(Context context) {
        if (callback == null || context == null) {
            return false;
        }
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }

    public void setGoToTopState(int type) {
        goToTopState = type;
    }

    public int getGoToTopState() {
        return goToTopState;
    }

    public void showGoToTop() {
        if (callback != null) {
            callback.onShowGoToTop(goToTopState);
        }
    }

    public boolean isTopActivity(Context context) {
        return canShowGoToTop(context);
    }

    public void setMode(int type) {
        setGoToTopState(type);
    }

    public void refresh() {
        showGoToTop();
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public boolean isMarked() {
        return mark == 1;
    }

    public boolean isUnmarked() {
        return mark == 0;
    }
}
