package app.reminder.core.util;

/**
 * The account whose reminds the remind box shows; RemindBoxActivity sets it from the "accountInfo"
 * preferences before the first query.
 */
public class AccountHolder {
    public static String account = "";
}
