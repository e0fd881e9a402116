package app.reminder.core.util;

/**
 * The account whose reminds the remind box shows; RemindBoxActivity sets it from the "accountInfo"
 * preferences before the first query.
 */
public class AccountHolder {
    public static String account = "";

    /**
     * One day in milliseconds, the unit of the repeat intervals.
     */
    public static final long oneDay = 24 * 60 * 60 * 1000L;
}
