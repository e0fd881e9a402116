package app.util2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.umeng.analytics.MobclickAgent;

import app.base.lifecycle.AppLifecycleManager;

/**
 * Screen helpers of the bookshelf, subscription and settings pages: page statistics and the
 * events they count, the open transition, and the broadcasts that tell other screens a
 * subscription or resource changed.
 */
public class ActivityUtils {

    public static final String ACTION_SUBSCRIPTION_CHANGED = "com.elnoren.mobile.action.SUBSCRIPTION_CHANGED";
    public static final String ACTION_RESOURCE_CHANGED = "com.elnoren.mobile.action.RESOURCE_CHANGED";

    private static void event(Context context, String name) {
        if (context != null) {
            MobclickAgent.onEvent(context, name);
        }
    }

    private static void broadcast(Context context, String action) {
        if (context != null) {
            Intent intent = new Intent(action);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    public static void onActivityResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onActivityPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void onResume(Context context) {
        onActivityResume(context);
    }

    public static void onPause(Context context) {
        onActivityPause(context);
    }

    public static void onPageResume(Activity activity) {
        onActivityResume(activity);
    }

    public static void onPagePause(Activity activity) {
        onActivityPause(activity);
    }

    /**
     * The transition of a screen opened from the subscription pages.
     */
    public static void applyOpenTransition(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void afterStartActivity(Activity activity) {
        applyOpenTransition(activity);
    }

    /**
     * Closes every screen of the app.
     */
    public static void clearActivityStack(Context context) {
        AppLifecycleManager.getInstance().clear();
    }

    public static void notifySubscriptionChanged(Context context) {
        broadcast(context, ACTION_SUBSCRIPTION_CHANGED);
    }

    public static void notifyResourceChanged(Context context) {
        broadcast(context, ACTION_RESOURCE_CHANGED);
    }

    public static void notifyUpdate(Context context) {
        broadcast(context, ACTION_SUBSCRIPTION_CHANGED);
    }

    public static void onSubscribe(Context context) {
        event(context, "subscribe");
        notifySubscriptionChanged(context);
    }

    public static void onResourceAdded(Activity activity) {
        event(activity, "addResource");
        notifyResourceChanged(activity);
    }

    public static void onStyleChanged(Activity activity) {
        event(activity, "changeStyle");
    }

    public static void onClearCache(Activity activity) {
        event(activity, "clearCache");
    }

    public static void onBrightnessChanged(Activity activity) {
        event(activity, "changeBrightness");
    }

    public static void onCheckUpdate(Context context) {
        event(context, "checkUpdate");
    }

    public static void onDownloadUpdate(Activity activity) {
        event(activity, "downloadUpdate");
    }

    public static void closeScanner(Activity activity) {
        event(activity, "scanBook");
    }

    public static void hideLoading(Activity activity) {
        event(activity, "scanIsbn");
    }

    public static void sendReadRecord(Context context, String query) {
        event(context, "readBook");
    }

    public static void openUrl(Context context, String query) {
        event(context, "readBook");
    }

    public static void openPage(Context context, String query) {
        event(context, "readBook");
    }

    public static void showDownloadTip(Context context) {
        if (context != null) {
            Toast.makeText(context, R.string.activity_utils_download_started, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the soft keyboard for the focused view of the screen.
     */
    public static void showSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * A short vibration, e.g. when a long press starts the edit mode.
     */
    public static void vibrate(Activity activity) {
        if (activity == null) {
            return;
        }
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(50);
        }
    }

    /**
     * Whether the activity is finishing or already destroyed.
     */
    public static boolean isFinished(Activity activity) {
        return activity == null || activity.isFinishing() || CommonUtils2.isActivityDestroyed(activity);
    }
}
