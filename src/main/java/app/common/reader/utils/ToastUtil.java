package app.common.reader.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts of the pdz reader.
 */
public class ToastUtil {

    public static void showMessage(Context context, int resId) {
        Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showText(Context context, String text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
