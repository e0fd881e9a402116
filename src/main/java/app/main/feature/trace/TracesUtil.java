package app.main.feature.trace;

import app.analytics.EventRecorder;
import app.base.lifecycle.AppLifecycleManager;

/**
 * Records the user's actions on a group and its settings screen (for example quitting the group,
 * opening its statistics, adding members) as user events.
 */
public class TracesUtil {

    /**
     * An action on the group: the id is 7200 plus index.
     */
    public static void traceGroup(int index) {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), String.valueOf(7200 + index),
                "小组-操作" + index, System.currentTimeMillis());
    }

    /**
     * An action on the group settings screen: the id is 7300 plus index.
     */
    public static void traceGroupSetting(int index) {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), String.valueOf(7300 + index),
                "小组设置-操作" + index, System.currentTimeMillis());
    }
}
