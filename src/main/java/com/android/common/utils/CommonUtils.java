package com.android.common.utils;

import android.os.SystemClock;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Guards against repeated clicks: a click counts as fast when it comes within the interval
 * after the last accepted one. A fast click is not recorded, so the interval runs from the
 * last accepted click.
 */
public class CommonUtils {

    /**
     * 默认的连续点击间隔（毫秒）
     */
    public static final long DEFAULT_INTERVAL = 500L;

    private static final String DEFAULT_KEY = "";

    private static final Map<String, Long> LAST_CLICK_TIMES = new HashMap<>();

    public static boolean isFastClick() {
        return isFastClick(DEFAULT_KEY, DEFAULT_INTERVAL);
    }

    public static boolean isFastClick(long interval) {
        return isFastClick(DEFAULT_KEY, interval);
    }

    /**
     * Clicks with different keys are timed apart from each other.
     */
    public static boolean isFastClick(String key) {
        return isFastClick(key, DEFAULT_INTERVAL);
    }

    public static synchronized boolean isFastClick(String key, long interval) {
        if (key == null) {
            key = DEFAULT_KEY;
        }
        long now = SystemClock.elapsedRealtime();
        Long last = LAST_CLICK_TIMES.get(key);
        if (last != null && now - last >= 0 && now - last < interval) {
            return true;
        }
        LAST_CLICK_TIMES.put(key, now);
        return false;
    }

    /**
     * True for null or "".
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * True when every given collection is null or empty.
     */
    public static boolean isEmpty(Collection<?>... collections) {
        if (collections == null) {
            return true;
        }
        for (Collection<?> collection : collections) {
            if (collection != null && !collection.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
