/*
 * Handles confirmation of the course-start dialog by opening the group chat above the main tab
 * screen. It reads the manager, activity, course info and group name from its CourseOpenDialogTask
 * and hands ChatCmdManager an intent array holding the main tab screen and the chat screen.
 */
package app.attachment.videoupload;

import android.content.DialogInterface;
import android.content.Intent;

import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;

public class CourseOpenClickListener implements DialogInterface.OnClickListener {
    private final CourseOpenDialogTask task;

    public CourseOpenClickListener(CourseOpenDialogTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent;
        // With course info, the course chat screen is opened and receives that info; without it,
        // the plain chat screen is used.
        if (task.info != null) {
            intent = new Intent(ChatCmdManager.contextOf(task.manager), CourseChatActivity.class);
            intent.putExtra("chatCourseInfo", task.info);
        } else {
            intent = new Intent(ChatCmdManager.contextOf(task.manager), ChattingActivity.class);
        }
        intent.putExtra("imGroupName", task.groupName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The main tab screen comes first in the array; CLEAR_TOP with SINGLE_TOP reuses a running
        // instance instead of creating another.
        Intent intent1 = new Intent(ChatCmdManager.contextOf(task.manager), MainTabActivity.class);
        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ChatCmdManager.startActivitiesFor(task.manager, task.activity, new Intent[]{intent1,
                intent});
    }
}
