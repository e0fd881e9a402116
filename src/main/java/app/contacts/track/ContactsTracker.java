package app.contacts.track;

import com.umeng.analytics.MobclickAgent;

import app.swipeback.AppContext;

/**
 * Counts uses of the contact screens in the analytics.
 */
public class ContactsTracker {

    public static final String EVENT_DEPT_OPENED = "contactsDeptOpened";

    public static void onDeptOpened() {
        MobclickAgent.onEvent(AppContext.getContext(), EVENT_DEPT_OPENED);
    }
}
