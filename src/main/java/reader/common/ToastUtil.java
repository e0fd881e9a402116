package reader.common;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts of the reader pages.
 */
public class ToastUtil {

    public static void show(Context context, String message) {
        if (context != null) {
            Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
