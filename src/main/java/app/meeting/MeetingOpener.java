package app.meeting;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.core.widget.CustomerDialog;

/**
 * Opens a meeting card. The meeting room screen is not part of this source, so the card shows its
 * meeting number, with which the meeting can be joined.
 */
public class MeetingOpener {

    public static void openMeetingById(Context context, String meetingId) {
        if (context == null || TextUtils.isEmpty(meetingId)) {
            return;
        }
        CustomerDialog dialog = new CustomerDialog(context);
        dialog.setTitleText("会议号");
        dialog.setMessage(meetingId);
        dialog.setOkButton("确定", null);
        dialog.show();
    }
}
