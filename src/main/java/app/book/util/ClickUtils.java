package app.book.util;

import com.android.common.utils.CommonUtils;

/**
 * Drops repeated taps: a click is fast when it comes within the interval after the last accepted
 * click. All callers share one clock, so a tap on one view also guards the others; it is kept
 * apart from CommonUtils' own, so a tap checked by both counts once in each.
 */
public class ClickUtils {

    private static final String KEY = ClickUtils.class.getName();

    /**
     * @return true when the click comes within 500 ms of the last accepted one
     */
    public static boolean isFastClick() {
        return CommonUtils.isFastClick(KEY, CommonUtils.DEFAULT_INTERVAL);
    }

    /**
     * @param interval the least time in milliseconds between two accepted clicks
     * @return true when the click comes within the interval of the last accepted one
     */
    public static boolean isFastClick(long interval) {
        return CommonUtils.isFastClick(KEY, interval);
    }
}
