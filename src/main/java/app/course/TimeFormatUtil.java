package app.course;

import java.util.Locale;

/**
 * Formats play positions given in milliseconds as "mm:ss", or "hh:mm:ss" from one hour on.
 */
public class TimeFormatUtil {

    public static String format(long timeMs) {
        return formatTime(timeMs);
    }

    public static String formatTime(long timeMs) {
        long totalSeconds = Math.max(timeMs, 0) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
