/*
 * Answers the CLIENT_OPEN_ATTENDANCE_STATISTICS bridge call by starting the attendance statistics
 * screen from the host activity; the params string is ignored.
 */
package app.webapp.jsbridge.actions;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.office.attendance.statistics.AttendanceStatisticsActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;

// 打开考勤统计
@Protocol(name = "CLIENT_OPEN_ATTENDANCE_STATISTICS")
public class OpenAttendanceStatisticsAction extends BaseProtocol {

    /**
     * Keeps the constructor's activity so that execute can use it both as the intent's context and
     * to start the screen.
     */
    public Activity currentActivity;

    public OpenAttendanceStatisticsAction(Activity activity, WebClient client) {
        super(activity, client);
        this.currentActivity = activity;
    }


    @Override
    public void execute(String params) {
        Intent intent = new Intent(currentActivity, AttendanceStatisticsActivity.class);
        // With FLAG_ACTIVITY_NEW_TASK, the screen may start in a separate task instead of on top
        // of the web page's stack, depending on its task affinity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        currentActivity.startActivity(intent);
    }
}
