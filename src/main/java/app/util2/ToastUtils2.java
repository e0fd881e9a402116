package app.util2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toast 工具类。Toasts may be asked for from any thread; they are shown on the main thread.
 * Empty text shows nothing.
 */
public class ToastUtils2 {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Shows text with the given Toast duration, at the gravity (0 keeps the default place) with
     * the y offset.
     */
    public static void show(Context context, final CharSequence text, final int duration, final boolean cancelable,
                            final int gravity, final int yOffset) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable action = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(appContext, text, duration);
                if (gravity != 0) {
                    toast.setGravity(gravity, 0, yOffset);
                }
                toast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            MAIN_HANDLER.post(action);
        }
    }

    public static void show(Context context, CharSequence text, int duration) {
        show(context, text, duration, true, 0, 0);
    }

    /**
     * longDuration shows the text for Toast.LENGTH_LONG.
     */
    public static void show(Context context, CharSequence text, boolean longDuration) {
        show(context, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        if (context == null) {
            return;
        }
        show(context, context.getString(resId));
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        show(context, text, duration);
    }

    public static void showToast(Context context, CharSequence text, boolean longDuration) {
        show(context, text, longDuration);
    }

    public static void showMessage(Context context, CharSequence text, boolean longDuration) {
        show(context, text, longDuration);
    }

    public static void showLong(Context context, CharSequence text) {
        show(context, text, true);
    }

    public static void showMessageRes(Context context, int resId) {
        show(context, resId);
    }

    /**
     * longDuration shows the text for Toast.LENGTH_LONG.
     */
    public static void toast(Context context, CharSequence text, boolean longDuration) {
        show(context, text, longDuration);
    }

    /**
     * longDuration shows the text for Toast.LENGTH_LONG.
     */
    public static void showTextLong(Context context, CharSequence text, boolean longDuration) {
        show(context, text, longDuration);
    }

    /**
     * duration is the Toast duration (Toast.LENGTH_SHORT or Toast.LENGTH_LONG).
     */
    public static void showMessageFor(Context context, CharSequence text, int duration) {
        show(context, text, duration);
    }

    public static void showText(Context context, CharSequence text, int duration) {
        show(context, text, duration);
    }

    public static void showText(Context context, CharSequence text, boolean longDuration) {
        show(context, text, longDuration);
    }

    public static void showToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showText(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showText(Context context, int resId) {
        show(context, resId);
    }

    public static void showMessage(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showMessage(Context context, int resId) {
        show(context, resId);
    }

    public static void showErrorToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showErrorToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showError(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showError(Context context, int resId) {
        show(context, resId);
    }

    public static void showShortToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showShortToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showInfo(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showInfo(Context context, int resId) {
        show(context, resId);
    }

    public static void showSuccessToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showSuccessToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showRes(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showToastRes(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showToastRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showSuccess(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showSuccess(Context context, int resId) {
        show(context, resId);
    }

    public static void showWarning(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showWarning(Context context, int resId) {
        show(context, resId);
    }

    public static void showNotice(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showNotice(Context context, int resId) {
        show(context, resId);
    }

    public static void showTextRes(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showTextRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showFailure(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showFailure(Context context, int resId) {
        show(context, resId);
    }

    public static void showToastMessage(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showToastMessage(Context context, int resId) {
        show(context, resId);
    }

    public static void showShort(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showShort(Context context, int resId) {
        show(context, resId);
    }

    public static void showTip(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showTip(Context context, int resId) {
        show(context, resId);
    }

    public static void showResToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showResToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showToastById(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showToastById(Context context, int resId) {
        show(context, resId);
    }

    public static void showTextToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showTextToast(Context context, int resId) {
        show(context, resId);
    }

    /**
     * 网络不可用提示
     */
    public static void showNoNetwork(Context context) {
        show(context, "网络连接不可用，请检查网络设置");
    }

    public static void showNoNetworkToast(Context context) {
        showNoNetwork(context);
    }

    public static void showNetworkError(Context context) {
        show(context, "网络异常，请稍后再试");
    }

    public static void showLoginTip(Context context) {
        show(context, "请先登录");
    }

    /**
     * The todo server's request token (todo_enc): the MD5 hex of the request time followed by the
     * account, so a token belongs to one account and one moment.
     */
    public static String encode(String time, String account) {
        try {
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest((time + account).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
