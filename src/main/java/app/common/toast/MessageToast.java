package app.common.toast;

import android.content.Context;

import app.util2.ToastUtils2;

/**
 * Short message toast; hands on to ToastUtils2, which shows it on the main thread.
 */
public class MessageToast {

    public static void show(Context context, String message) {
        ToastUtils2.show(context, message);
    }
}
