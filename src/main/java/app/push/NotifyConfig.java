/*
 * Static settings: an enabled flag and the main tab activity's class name.
 */
package app.push;

import com.elnoren.mobile.main.ui.MainTabActivity;

public class NotifyConfig {
    public static boolean enabled = true;
    public static String mainActivityName = MainTabActivity.class.getName();
}
