/*
 * Static date helpers: each call reads the current time from a fresh default-zone Calendar, or
 * takes a millisecond timestamp, and either formats it with a SimpleDateFormat made for that call
 * or returns one numeric field such as year, month or day.
 */
package app.device;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils2 {

    /**
     * 获取当天日期，格式yyyy-MM-dd
     *
     * @return 当天日期字符串
     */
    public static String getToday() {
        // A new formatter per call keeps callers on different threads from sharing
        // SimpleDateFormat's mutable state; the output uses the default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(Calendar.getInstance().getTime());
    }

    /**
     * 当前时间按照指定格式格式化输出
     *
     * @param format 指定时间格式
     * @return String
     */
    public static String formatNow(String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(Calendar.getInstance().getTime());
    }

    /**
     * 按照指定格式格式化时间
     *
     * @param date   时间戳（毫秒）
     * @param format 指定时间格式
     * @return String
     */
    public static String formatTime(long date, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(new Date(date));
    }

    /**
     * The current month, 1 to 12.
     */
    public static int getCurrentMonth() {
        // Calendar.MONTH counts from 0, so January reads 0 and is returned as 1.
        return java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1;
    }

    public static int getCurrentYear() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
    }

    public static int currentMonth() {
        return getCurrentMonth();
    }

    public static int currentYear() {
        return getCurrentYear();
    }

    public static int currentDayOfMonth() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH);
    }
}
