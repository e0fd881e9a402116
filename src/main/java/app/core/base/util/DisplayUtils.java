package app.core.base.util;

import android.content.Context;
import android.util.DisplayMetrics;

import app.util2.DensityUtils;

/**
 * 屏幕尺寸、单位换算和按屏幕大小算出的列数、行数。
 */
public class DisplayUtils {

    /**
     * Width in dp that one grid column takes.
     */
    public static final int COLUMN_WIDTH_DP = 90;

    /**
     * Height in dp that one list row takes.
     */
    public static final int ROW_HEIGHT_DP = 80;

    public static int dp2px(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }

    public static int dp(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }

    public static int sp2px(Context context, float sp) {
        return DensityUtils.sp2px(context, sp);
    }

    public static int spToPx(Context context, float sp) {
        return DensityUtils.sp2px(context, sp);
    }

    /**
     * The dp size that shows as large as sp: sp * scaledDensity / density.
     */
    public static float spToDip(Context context, float sp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return sp * metrics.scaledDensity / metrics.density;
    }

    public static int getScreenWidth(Context context) {
        return DensityUtils.getScreenWidth(context);
    }

    public static int screenWidth(Context context) {
        return DensityUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return DensityUtils.getScreenHeight(context);
    }

    public static int getStatusBarHeight(Context context) {
        return DensityUtils.getStatusBarHeight(context);
    }

    public static int getScreenHeightDp(Context context) {
        return DensityUtils.getScreenHeightDp(context);
    }

    public static int getScreenWidthDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (metrics.widthPixels / metrics.density);
    }

    /**
     * Grid columns that fit the screen width, COLUMN_WIDTH_DP each; at least 4.
     */
    public static int getColumnCount(Context context) {
        return Math.max(4, getScreenWidthDp(context) / COLUMN_WIDTH_DP);
    }

    /**
     * List rows that fit the screen height, ROW_HEIGHT_DP each; at least 1.
     */
    public static int getRowCount(Context context) {
        return Math.max(1, getScreenHeightDp(context) / ROW_HEIGHT_DP);
    }

    /**
     * List items that show on one screen: the rows that fit the screen height.
     */
    public static int getVisibleItemCount(Context context) {
        return getRowCount(context);
    }
}
