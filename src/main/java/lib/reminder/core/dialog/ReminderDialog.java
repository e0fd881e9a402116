package lib.reminder.core.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.bean.RemindBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 提醒到点时弹出的对话框：显示提醒内容和时间，关闭后结束宿主页面
 */
public class ReminderDialog {

    public Activity activity;
    public RemindBean remindBean;
    public AlertDialog dialog;

    public ReminderDialog(Activity activity, RemindBean remindBean) {
        this.activity = activity;
        this.remindBean = remindBean;
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                .format(new Date(remindBean.getHappenTime()));
        dialog = new AlertDialog.Builder(activity)
                .setTitle(time)
                .setMessage(remindBean.getRemindContent())
                .setPositiveButton(R.string.common_dialog_know, (d, which) -> d.dismiss())
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(d -> activity.finish());
        dialog.show();
    }
}
