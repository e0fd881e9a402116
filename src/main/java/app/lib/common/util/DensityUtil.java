package app.lib.common.util;

import android.content.Context;

import app.util2.DensityUtils;

/**
 * dp to px and the screen density, for the epub parser.
 */
public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
