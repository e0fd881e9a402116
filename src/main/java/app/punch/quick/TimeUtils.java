/*
 * Static date and time helpers for punch screens. They format epoch millis with SimpleDateFormat
 * patterns, parse clock strings such as 9:05 onto today's date, truncate times to the minute, and
 * check whether now lies inside the punch-in and punch-out windows read from PunchSettings. The
 * Calendar-based helpers build on today's year, month and day, so only the clock part of a string
 * is used. The helpers that parse time strings catch their own errors, log them, and return 0 or
 * an empty string.
 */
package app.punch.quick;

import android.content.Context;
import android.util.Log;

import com.elnoren.mobile.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import app.util2.StringUtils3;
import app.cache.store.Logger2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {
    /**
     * Positive timestamps at least 300000 ms (five minutes) from now, in either direction, count
     * as stale; zero or negative values never do.
     */
    public static boolean isStaleTimestamp(long timestamp) {
        return timestamp > 0 && Math.abs(timestamp - System.currentTimeMillis()) >= 300000;
    }

    public static long currentTimeGmt8() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return cal.getTimeInMillis();
    }

    public static long toEpochMinuteSeconds(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(millis));
        // Calendar fields 1, 2, 5, 11 and 12 are year, month, day of month, hour of day and
        // minute; only the seconds are set to 0 here. The division by 1000 then drops the leftover
        // milliseconds, so 10:15:42.300 gives the epoch second of 10:15:00.
        cal.set(cal.get(1), cal.get(2), cal.get(5), cal.get(11), cal.get(12), 0);
        return cal.getTimeInMillis() / 1000;
    }

    public static String trimSecondsSuffix(String timeStr) {
        try {
            if (StringUtils3.isEmpty(timeStr)) {
                return "";
            }
            // Cuts at the last colon, so 08:30:00 becomes 08:30 but 08:30 becomes 08. A string
            // with no colon makes substring(0, -1) throw, which returns an empty string.
            return timeStr.substring(0, timeStr.lastIndexOf(":"));
        } catch (Exception e) {
            Logger2.getLogger().e("TimeFormat", Log.getStackTraceString(e));
            return "";
        }
    }

    public static String trimSecondsIfPresent(String timeStr) {
        try {
            if (StringUtils3.isEmpty(timeStr)) {
                return "";
            }
            String[] parts = timeStr.split(":");
            // Only a string with exactly three parts is trimmed, so 08:30:00 becomes 08:30 while
            // 08:30 comes back unchanged.
            if (parts.length == 3) {
                return timeStr.substring(0, timeStr.lastIndexOf(":"));
            }
            return timeStr;
        } catch (Exception e) {
            Logger2.getLogger().e("TimeFormat", Log.getStackTraceString(e));
            return "";
        }
    }

    public static String formatHourMinute(long millis) {
        return new SimpleDateFormat("HH:mm").format(new Date(millis));
    }

    public static String formatHourMinuteSecond(long millis) {
        return new SimpleDateFormat("HH:mm:ss").format(new Date(millis));
    }

    public static int[] getHourMinuteArray(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(millis));
        // Returns {hour 0-23, minute} in the default time zone.
        return new int[]{cal.get(11), cal.get(12)};
    }

    public static String formatDotDate(long millis) {
        return new SimpleDateFormat("yyyy.MM.dd").format(millis);
    }

    public static String formatChineseYearMonth(long millis) {
        return new SimpleDateFormat("yyyy年MM月").format(millis);
    }

    public static String formatYearMonth(long millis) {
        return new SimpleDateFormat("yyyy-MM").format(millis);
    }

    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(millis);
    }

    public static boolean isToday(long millis) {
        try {
            Calendar today = Calendar.getInstance();
            today.setTime(new Date(System.currentTimeMillis()));
            Calendar target = Calendar.getInstance();
            target.setTime(new Date(millis));
            // Field 1 is the year and field 6 the day of the year, so the two must match exactly.
            return target.get(1) == today.get(1) && target.get(6) - today.get(6) == 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the start of the current minute in epoch seconds, using the same truncation as
     * toEpochMinuteSeconds.
     */
    public static long getCurrentMinuteEpochSeconds() {
        Calendar cal = Calendar.getInstance();
        int h = cal.get(11);
        int m = cal.get(12);
        cal.set(cal.get(1), cal.get(2), cal.get(5), h, m, 0);
        return cal.getTimeInMillis() / 1000;
    }

    /**
     * Puts the first two numbers onto today's date, so 9:05 gives today at 09:05:00 in epoch
     * seconds and any extra parts are ignored. A single number such as 9 fails on nums[1] and
     * returns 0.
     */
    public static long parseHourMinuteToSeconds(String timeStr) {
        try {
            if (StringUtils3.isEmpty(timeStr)) {
                return 0L;
            }
            String[] parts = timeStr.split(":");
            int[] nums = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                nums[i] = Integer.parseInt(parts[i]);
            }
            Calendar cal = Calendar.getInstance();
            cal.set(cal.get(1), cal.get(2), cal.get(5), nums[0], nums[1], 0);
            return cal.getTimeInMillis() / 1000;
        } catch (Exception e) {
            Logger2.getLogger().e("TimeFormat", Log.getStackTraceString(e));
            return 0L;
        }
    }

    public static String currentYearMonth() {
        return new SimpleDateFormat("yyyy-MM").format(Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Needs three numeric parts, so 8:5:0 gives 08:05. A two-part string fails on nums[2] and
     * returns an empty string.
     */
    public static String formatTimeString(String timeStr) {
        try {
            if (StringUtils3.isEmpty(timeStr)) {
                return "";
            }
            String[] parts = timeStr.split(":");
            int[] nums = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                nums[i] = Integer.parseInt(parts[i]);
            }
            Calendar cal = Calendar.getInstance();
            cal.set(cal.get(1), cal.get(2), cal.get(5), nums[0], nums[1], nums[2]);
            return formatHourMinute(cal.getTimeInMillis());
        } catch (Exception e) {
            Logger2.getLogger().e("TimeFormat", Log.getStackTraceString(e));
            return "";
        }
    }

    public static String currentDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Works like parseHourMinuteToSeconds but returns millis. The millisecond field is not reset,
     * so the result carries the current sub-second part.
     */
    public static long parseHourMinuteToMillis(String timeStr) {
        try {
            if (StringUtils3.isEmpty(timeStr)) {
                return 0L;
            }
            String[] parts = timeStr.split(":");
            int[] nums = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                nums[i] = Integer.parseInt(parts[i]);
            }
            Calendar cal = Calendar.getInstance();
            cal.set(cal.get(1), cal.get(2), cal.get(5), nums[0], nums[1], 0);
            return cal.getTimeInMillis();
        } catch (Exception e) {
            Logger2.getLogger().e("TimeFormat", Log.getStackTraceString(e));
            return 0L;
        }
    }

    public static String formatYearMonthDayHourMinute(long millis) {
        return new SimpleDateFormat("yyyyMMddHHmm").format(new Date(millis));
    }

    /**
     * Always formats in GMT+8, whatever the device time zone.
     */
    public static String formatYearMonthDayHour(long millis) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHH");
        fmt.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return fmt.format(new Date(millis));
    }

    public static String formatDateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(millis);
    }

    public static int[] getCurrentHourMinute() {
        Calendar cal = Calendar.getInstance();
        return new int[]{cal.get(11), cal.get(12)};
    }

    /**
     * getMonth is treated as zero-based, so adding 1 gives 1-12. January rolls back to December of
     * the previous year, and a four-digit year is cut to its last two digits before it fills the
     * format_year_month resource.
     */
    public static String formatPreviousMonth(Context ctx, CalendarDay day) {
        String yearStr;
        int year = day.getYear();
        int month = day.getMonth() + 1;
        if (month <= 1) {
            yearStr = String.valueOf(year - 1);
            month = 12;
        } else {
            yearStr = String.valueOf(year);
            month--;
        }
        if (yearStr.length() >= 4) {
            yearStr = yearStr.substring(2);
        }
        return String.format(ctx.getApplicationContext().getResources().getString(R.string.format_year_month), yearStr, month);
    }

    public static String formatWithPattern(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(millis);
    }

    /**
     * December rolls forward to January of the next year. Unlike the previous-month helper, the
     * full year string is passed to format_next_year_month.
     */
    public static String formatNextMonth(Context ctx, CalendarDay day) {
        String yearStr;
        int month;
        int year = day.getYear();
        int month2 = day.getMonth() + 1;
        if (month2 >= 12) {
            yearStr = String.valueOf(year + 1);
            month = 1;
        } else {
            yearStr = String.valueOf(year);
            month = month2 + 1;
        }
        return String.format(ctx.getApplicationContext().getResources().getString(R.string.format_next_year_month), yearStr, month);
    }

    /**
     * Settings strings have the form hour,minute, so 7,30 means 07:30. Empty values or values
     * without a comma keep the 06:00 to 18:00 default. Both ends are compared on today's date and
     * count as inside the window. A non-numeric part makes parseInt throw, and nothing here
     * catches it.
     */
    public static boolean isWithinDaytimeWindow(Context ctx) {
        String start = PunchSettings.getPunchInStartTime(ctx);
        String end = PunchSettings.getPunchInEndTime(ctx);
        int[] startTime = {6, 0};
        int[] endTime = {18, 0};
        if (!StringUtils3.isEmpty(start) && start.contains(",")) {
            String[] parts = start.split(",");
            startTime[0] = Integer.parseInt(parts[0]);
            startTime[1] = Integer.parseInt(parts[1]);
        }
        if (!StringUtils3.isEmpty(end) && end.contains(",")) {
            String[] parts = end.split(",");
            endTime[0] = Integer.parseInt(parts[0]);
            endTime[1] = Integer.parseInt(parts[1]);
        }
        Calendar now = Calendar.getInstance();
        Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();
        startCal.set(now.get(1), now.get(2), now.get(5), startTime[0], startTime[1], 0);
        endCal.set(now.get(1), now.get(2), now.get(5), endTime[0], endTime[1], 0);
        return startCal.getTimeInMillis() <= now.getTimeInMillis() && now.getTimeInMillis() <= endCal.getTimeInMillis();
    }

    /**
     * Same scheme as the daytime check, with a default of 18:00 to 23:59. The window cannot cross
     * midnight: if the end is earlier than the start, no time passes both comparisons.
     */
    public static boolean isWithinNightWindow(Context ctx) {
        String start = PunchSettings.getPunchOutStartTime(ctx);
        String end = PunchSettings.getPunchOutEndTime(ctx);
        int[] startTime = {18, 0};
        int[] endTime = {23, 59};
        if (!StringUtils3.isEmpty(start) && start.contains(",")) {
            String[] parts = start.split(",");
            startTime[0] = Integer.parseInt(parts[0]);
            startTime[1] = Integer.parseInt(parts[1]);
        }
        if (!StringUtils3.isEmpty(end) && end.contains(",")) {
            String[] parts = end.split(",");
            endTime[0] = Integer.parseInt(parts[0]);
            endTime[1] = Integer.parseInt(parts[1]);
        }
        Calendar now = Calendar.getInstance();
        Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();
        startCal.set(now.get(1), now.get(2), now.get(5), startTime[0], startTime[1], 0);
        endCal.set(now.get(1), now.get(2), now.get(5), endTime[0], endTime[1], 0);
        return startCal.getTimeInMillis() <= now.getTimeInMillis() && now.getTimeInMillis() <= endCal.getTimeInMillis();
    }

    /**
     * Places the hour and minute on today's date, adds or subtracts the offset, and writes the new
     * hour and minute back into the passed array, which is also returned. Times wrap past
     * midnight, so 23:50 shifted forward by 15 gives 0:05.
     */
    public static int[] shiftTime(int[] dateParts, int offsetMinutes, boolean forward) {
        long deltaMs = offsetMinutes * 60 * 1000;
        Calendar cal = Calendar.getInstance();
        cal.set(cal.get(1), cal.get(2), cal.get(5), dateParts[0], dateParts[1], 0);
        long base = cal.getTimeInMillis();
        long target = forward ? base + deltaMs : base - deltaMs;
        Calendar result = Calendar.getInstance();
        result.setTime(new Date(target));
        dateParts[0] = result.get(11);
        dateParts[1] = result.get(12);
        return dateParts;
    }
}
