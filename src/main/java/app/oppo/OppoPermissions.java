/*
 * Checks and opens the floating-window permission. isFloatWindowAllowed goes through isOpAllowed,
 * which calls AppOpsManager.checkOp by reflection for this app's package. openFloatWindowSettings
 * builds an explicit intent to a security-center screen and passes it to startIntentOrFinish,
 * which picks how to launch it from the type of context.
 */
package app.oppo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

import app.util2.Logger2;

public class OppoPermissions {
    public static final String TAG = "OppoUtils";

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isOpAllowed(Context context, int op) {
        // Below API 19 this check gives up and reports false; a caller that wants a permissive
        // default must branch before calling, as isFloatWindowAllowed does.
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
            // 19以下不能调用
            Logger2.error(TAG, "Below API 19 cannot invoke!");
            return false;
        }

        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            Class clazz = AppOpsManager.class;
            // Any reflection or invocation failure is logged and yields false, so only an explicit
            // MODE_ALLOWED counts as allowed; every other mode reads as denied.
            Method method = clazz.getDeclaredMethod("checkOp", int.class, int.class, String.class);
            int result = (Integer) method.invoke(appOpsManager, op, Binder.getCallingUid(), context.getPackageName());
            return result == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            Logger2.error(TAG, Log.getStackTraceString(e));
        }
        return false;
    }

    /**
     * 判断是否允许悬浮窗
     */
    public static boolean isFloatWindowAllowed(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Op code 24 is passed straight through; below API 19 no check is possible, so this
            // method answers true instead.
            return isOpAllowed(context, 24);
        }

        // 19以下无法判断，默认允许
        return true;
    }

    /**
     * 打开悬浮窗权限设置界面
     */
    public static void openFloatWindowSettings(Context context) {
        try {
            Intent intent = new Intent();
            // NEW_TASK lets the non-Activity branch of startIntentOrFinish launch from a plain
            // Context; if the target screen can't be started, the exception is caught and printed.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.coloros.safecenter",
                    "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity"));
            startIntentOrFinish(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startIntentOrFinish(Context context, Intent intent) {
        // An Activity launches for result with request code 63222 so its onActivityResult can
        // react on return; any other context uses plain startActivity.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 63222);
        } else {
            context.startActivity(intent);
        }
    }
}
