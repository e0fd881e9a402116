package app.image3;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.util2.CommonUtils2;

/**
 * Times of topics, notes, replies and readers as shown in lists: recent ones as "刚刚", "n分钟前"
 * or HH:mm ({@link CommonUtils2#formatTimeShort(long)}), older ones with their date.
 */
public class TimeFormatter2 {

    public static String formatTime(long time) {
        return CommonUtils2.formatTimeShort(time);
    }

    public static String formatTime(long time, Context context) {
        return formatTime(time);
    }

    public static String formatUpdateTime(long time) {
        return formatTime(time);
    }

    public static String formatReplyTime(long time, Context context) {
        return formatTime(time);
    }

    /**
     * MM-dd HH:mm within this year, else yyyy-MM-dd HH:mm; empty for non-positive times.
     */
    public static String format(long time) {
        return CommonUtils2.formatTimeWithDate(time);
    }

    /**
     * The day as yyyy-MM-dd; empty for non-positive times.
     */
    public static String formatDate(long time) {
        if (time <= 0) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }
}
