/*
 * Runnable that shows a confirm/cancel dialog saying a course has started and asking whether to
 * enter it. Confirming passes this task to CourseOpenClickListener, which reads the
 * package-visible fields to open the chat; cancel has no listener.
 */
package app.attachment.videoupload;

import android.app.Activity;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.gartetor.R;

public class CourseOpenDialogTask implements Runnable {
    final ChatCmdManager manager;
    final Activity activity;
    final ChatCourseInfo info;
    final String groupName;

    public CourseOpenDialogTask(ChatCmdManager manager, Activity activity, ChatCourseInfo info, String groupName) {
        this.manager = manager;
        this.activity = activity;
        this.info = info;
        this.groupName = groupName;
    }

    @Override
    public void run() {
        CustomerDialog dialog = new CustomerDialog(activity);
        // info must be non-null here, because its course name is read to build the message.
        dialog.setMessage("《" + info.getCoursename() + "》开始上课了，是否进入学习？")
                .setOkButton(R.string.dialog_confirm_button, new CourseOpenClickListener(this))
                .setCancelButton(R.string.dialog_cancel_button, null);
        dialog.show();
    }
}
