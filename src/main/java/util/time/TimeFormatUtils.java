/*
 * Formats a duration given in seconds as minutes and seconds, dropping whole hours.
 */
package util.time;

public class TimeFormatUtils {
    /**
     * 将秒转换为分：秒
     */
    public static String formatDuration(long timeSeconds) {
        long min = timeSeconds / 60;
        long sec = timeSeconds - min * 60;
        // For non-negative input, sec is already below 60 here, so this carry leaves the values
        // unchanged.
        if (sec >= 60) {
            long remain = sec % 60;
            long extMin = sec / 60;
            sec = remain;
            min += extMin;
        }
        if (min >= 60) {
            min = min % 60;
        }
        String miStr = "";
        String secStr = "";
        if (min < 10) {
            miStr = "0" + String.valueOf(min);
        } else {
            miStr = String.valueOf(min);
        }
        if (sec < 10) {
            secStr = "0" + String.valueOf(sec);
        } else {
            secStr = String.valueOf(sec);
        }
        return miStr + ":" + secStr;
    }

    /**
     * Uses the minute and second marks: 125 gives 02'05'', while input under one minute shows
     * seconds only, so 7 gives 07''.
     */
    public static String formatDuration(int timeSeconds) {
        int min = timeSeconds / 60;
        int sec = timeSeconds - min * 60;
        if (min != 0) {
            if (sec >= 60) {
                int remain = sec % 60;
                int extMin = sec / 60;
                sec = remain;
                min += extMin;
            }
            // Whole hours are discarded, so 3725 gives 02'05''.
            if (min >= 60) {
                min = min % 60;
            }
            String miStr = "";
            String secStr = "";

            if (min < 10) {
                miStr = "0" + String.valueOf(min);
            } else {
                miStr = String.valueOf(min);
            }
            if (sec < 10) {
                secStr = "0" + String.valueOf(sec);
            } else {
                secStr = String.valueOf(sec);
            }
            return miStr + "'" + secStr + "''";
        } else {
            String secStr = "";
            if (min == 0) {
                if (sec < 10) {
                    secStr = "0" + String.valueOf(sec);
                } else {
                    secStr = String.valueOf(sec);
                }
            }
            return secStr + "''";
        }
    }
}
