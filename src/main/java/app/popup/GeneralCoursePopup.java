package app.popup;

import android.content.Context;

import com.elnoren.core.widget.CustomerDialog;

/**
 * Shown when a student opens a course activity card (activity aid) that is not a general one: the
 * activity takes part only inside its course, so the popup says so instead of opening it.
 */
public class GeneralCoursePopup {

    public final Context context;

    public GeneralCoursePopup(Context context) {
        this.context = context;
    }

    public void show(String aid, String puid) {
        CustomerDialog dialog = new CustomerDialog(context);
        dialog.setMessage("该活动需在课程中参与");
        dialog.setOkButton("知道了", null);
        dialog.show();
    }
}
