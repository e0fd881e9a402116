/*
 * Records one user event, id 8015 with a WiFi check-in page label, stamped with the current
 * wall-clock milliseconds.
 */
package app.course.track;

import app.analytics.EventRecorder;
import app.base.lifecycle.AppLifecycleManager;

/**
 * 签到相关埋点
 */
public class CheckInPageReporter {
    //8015	WiFi打卡页面
    public static void reportWifiPunchPage() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "8015", "wifi打卡页面", System.currentTimeMillis());
    }

}
