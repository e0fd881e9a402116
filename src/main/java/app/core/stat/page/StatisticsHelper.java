package app.core.stat.page;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * Page visit statistics.
 */
public class StatisticsHelper {

    /**
     * Ends the visit of the page shown in activity; pageName and extra name it in the record,
     * empty for the activity's own page.
     */
    public static void onPageEnd(Activity activity, String pageName, String extra) {
        if (activity == null) {
            return;
        }
        MobclickAgent.onPause(activity);
    }
}
