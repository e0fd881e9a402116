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

    /**
     * Conversation and search-record times, as {@link #formatTime(long)}.
     */
    public static String formatRecentTime(long time, Context context) {
        return formatTime(time, context);
    }

    /**
     * Notice and summary times, as {@link #formatTime(long)}.
     */
    public static String formatRelativeDateTime(long time, Context context) {
        return formatTime(time, context);
    }

    /**
     * HH:mm for a time of today, else as {@link #format(long)}; empty for non-positive times.
     */
    public static String formatSmartDateTime(long time) {
        if (time <= 0) {
            return "";
        }
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        if (dayFormat.format(new Date()).equals(dayFormat.format(new Date(time)))) {
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
        }
        return format(time);
    }

    /**
     * The time header of a chat record: the full yyyy-MM-dd HH:mm when full is set, else as
     * {@link #formatSmartDateTime(long)}.
     */
    public static String formatDisplayTime(long time, boolean full) {
        if (full && time > 0) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
        }
        return formatSmartDateTime(time);
    }

    /**
     * A play position or call length in milliseconds as mm:ss, or H:mm:ss from one hour on;
     * negative lengths count as 0.
     */
    public static String formatDuration(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    /**
     * How {@link #format(long, Format, int)} writes a length.
     */
    public enum Format {
        /**
         * Two-digit fields joined by ":" (hh:mm:ss).
         */
        TT
    }

    /**
     * A length in milliseconds as two-digit fields joined by ":", seconds last; at least
     * minFields fields (2 gives mm:ss, 3 gives hh:mm:ss), and the hours whenever there are any.
     * Negative lengths count as 0.
     */
    public static String format(long millis, Format format, int minFields) {
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (hours > 0 || minFields >= 3) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
        }
        if (minFields <= 1 && minutes == 0) {
            return String.format(Locale.US, "%02d", secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}
