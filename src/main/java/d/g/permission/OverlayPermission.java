/*
 * Answers whether the app may draw overlay windows, builds an Intent that opens a settings screen
 * for granting that right, and shows a dialog asking for it. The check picks its method by API
 * level. The Intent falls back from the standard settings action to one explicit activity. The
 * dialog passes the caller's OK and Cancel listeners through, so the caller decides what happens
 * next, for example starting the Intent from OK.
 */
package d.g.permission;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.R;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 悬浮窗权限判定工具类
 */
public class OverlayPermission {

    /**
     * Picks the check by API level: from API 23 it uses the platform answer, on API 19 to 22 it
     * reads the app-ops mode by reflection, and below API 19 it returns true because no check is
     * possible.
     */
    @SuppressWarnings({"NewApi", "ConstantConditions"})
    public static boolean canDrawOverlay(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        int resultCode;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Starts as MODE_DEFAULT, so any failure in the lookup or the reflective call ends in
            // a false result rather than a grant.
            resultCode = AppOpsManager.MODE_DEFAULT;
            try {
                AppOpsManager appOpsManager = (AppOpsManager) context.getApplicationContext().getSystemService(Context.APP_OPS_SERVICE);
                Class<?> clazz = AppOpsManager.class;
                Class<?>[] argsClass = new Class[]{int.class, int.class, String.class};
                Method method = clazz.getDeclaredMethod("checkOp", argsClass);
                // 24 为 OP_SYSTEM_ALERT_WINDOW
                resultCode = (int) method.invoke(appOpsManager, 24, android.os.Binder.getCallingUid(), context.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultCode == AppOpsManager.MODE_ALLOWED;
        }
        return true;
    }

    /**
     * Returns null when neither the standard overlay settings action nor the explicit fallback
     * activity resolves, so callers must check the result before starting it.
     */
    public static Intent createOverlayIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + context.getPackageName()));

        // 无法处理时改用 ColorOS 的悬浮窗设置页，仍无法处理则返回 null
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            ComponentName componentName = new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity");
            intent.setComponent(componentName);
            // Resolution is tested by querying activities with MATCH_DEFAULT_ONLY, and a null or
            // empty list drops the Intent.
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list == null || list.size() == 0) {
                intent = null;
            }
        }
        return intent;
    }


    public static void showPermissionDialog(Context context, DialogInterface.OnClickListener okOnClickListener, DialogInterface.OnClickListener cancelOnClickListener) {
        String msg = "悬浮窗权限：可用于直播、课堂活动、示例课堂、录音打点悬浮球、专题悬浮球";
        SpannableString spannableString = new SpannableString(msg);
        // Bolds the first five characters, which are the label before the colon; the end index
        // must change if the text changes.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        CustomerDialog dialog = new CustomerDialog(context)
                .setTitleText("请授权必要的权限")
                .setMessage(spannableString)
                .setOkButton(android.R.string.ok, okOnClickListener)
                .setCancelButton(android.R.string.cancel, cancelOnClickListener);
        // Assumes the dialog layout holds a TextView with id tvMessage; the size and gravity set
        // here override that view's layout values.
        TextView messageTV = ((TextView) dialog.findViewById(R.id.tvMessage));
        messageTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        messageTV.setGravity(Gravity.NO_GRAVITY);
        dialog.show();
    }


}
