/*
 * Shows short or long toasts through one shared Toast that every method reuses.
 */
package app.storage2;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

    /**
     * The shared instance. A later call replaces its text instead of queuing another toast.
     * Gravity and duration set by one method stay on it for later calls that do not set them.
     */
    public static Toast toast;

    public static void showToastCentered(Context context, String msg) {
        // The toast is built from the application context, not the context passed in, so the
        // static field does not keep the caller's Activity.
        Context appContext = context.getApplicationContext();
        if (toast == null) {
            toast = Toast.makeText(appContext, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showToast(Context context, String msg) {
        Context appContext = context.getApplicationContext();
        if (toast == null) {
            toast = Toast.makeText(appContext, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }


    /**
     * The same as {@link #showToast(Context, String)}, under the name some screens use.
     */
    public static void show(Context context, String msg) {
        showToast(context, msg);
    }

    public static void showMessage(Context context, String msg) {
        showToast(context, msg);
    }

    /**
     * A long toast for a wait, e.g. while a video address is being loaded.
     */
    public static void showLoadingToast(Context context, String msg) {
        Context appContext = context.getApplicationContext();
        if (toast == null) {
            toast = Toast.makeText(appContext, msg, Toast.LENGTH_LONG);
        } else {
            toast.setText(msg);
            // Sets the duration to LENGTH_LONG on the shared toast, and it stays long for later
            // calls that only change the text.
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.show();
    }

    @SuppressWarnings("deprecation")
    public static void showToastTop(Activity activity, String msg) {
        Context appContext = activity.getApplicationContext();
        if (toast == null) {
            toast = Toast.makeText(appContext, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }

        // Reads the display height through the deprecated Display.getHeight, which is why the
        // warning is suppressed.
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();

        // Places the toast two thirds of the screen height down from the top. Example: a 1920 px
        // display gives a y offset of 1280.
        toast.setGravity(Gravity.TOP, 0, height * 2 / 3);
        toast.show();
    }
}
