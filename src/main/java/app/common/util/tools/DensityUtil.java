package app.common.util.tools;

import android.content.Context;

import app.util2.DensityUtils;

/**
 * dp to px for the dialogs of com.elnoren.core.widget.
 */
public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }

    public static int getScreenHeight(Context context) {
        return DensityUtils.getScreenHeight(context);
    }

    public static int dip2px(Context context, float dp) {
        return DensityUtils.dip2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return DensityUtils.dipToPx(context, dp);
    }

    public static int dp(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }

    public static int sp2px(Context context, float sp) {
        return DensityUtils.sp2px(context, sp);
    }

    public static int getScreenWidth(Context context) {
        return DensityUtils.getScreenWidth(context);
    }
}
