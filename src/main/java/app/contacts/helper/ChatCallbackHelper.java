package app.contacts.helper;

import android.app.Activity;

import app.util2.ToastUtils2;

/**
 * Answers the contacts screens where an action needs a department and none is chosen.
 */
public class ChatCallbackHelper {

    private static ChatCallbackHelper instance;

    public static synchronized ChatCallbackHelper getInstance() {
        if (instance == null) {
            instance = new ChatCallbackHelper();
        }
        return instance;
    }

    /**
     * Without a current department there is nothing to search in, so the user is told so.
     */
    public void handleNoDept(Activity activity) {
        ToastUtils2.showToast(activity, "亲，没有部门");
    }
}
