package com.android.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting for list rows and pages, in the device's time zone.
 */
public class DateUtils {

    /**
     * Day and minute of a time in milliseconds, e.g. 2020-03-01 08:30.
     */
    public static String getDateTimeStr(long millis) {
        return format(millis, "yyyy-MM-dd HH:mm");
    }

    /**
     * Same as {@link #getDateTimeStr(long)} for a time the server sent as text; text that is not
     * a number of milliseconds is returned as it is.
     */
    public static String getDateTimeStr(String millis) {
        if (millis == null || millis.trim().isEmpty()) {
            return "";
        }
        try {
            return getDateTimeStr(Long.parseLong(millis.trim()));
        } catch (NumberFormatException e) {
            return millis;
        }
    }

    /**
     * Day and minute of a time in milliseconds.
     */
    public static String getDateTime(long millis) {
        return format(millis, "yyyy-MM-dd HH:mm");
    }

    /**
     * The day of a time in milliseconds, e.g. 2020-03-01.
     */
    public static String getDateTimeByDay(long millis) {
        return format(millis, "yyyy-MM-dd");
    }

    /**
     * The current time in the given pattern.
     */
    public static String getNowDataFormat(String pattern) {
        return format(System.currentTimeMillis(), pattern);
    }

    /**
     * Whether the date falls in the current period the pattern names, e.g. "yyyy" for this year.
     */
    public static boolean isThisTime(Date date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        return sdf.format(date).equals(sdf.format(new Date()));
    }

    private static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
