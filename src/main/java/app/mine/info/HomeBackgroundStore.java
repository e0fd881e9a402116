/*
 * Saves and reads one home background URL per user in the "study_mine" preferences, each under a
 * key made of the prefix plus the puid.
 */
package app.mine.info;

import android.content.Context;

import app.image3.PreferenceUtils;

public class HomeBackgroundStore {

    public static final String PREF_NAME = "study_mine";
    public static final String HOME_BACKGROUND_KEY_PREFIX = "home_background_url_";

    /**
     * Returns null when nothing is stored under this puid's key.
     */
    public static String getHomeBackgroundUrl(Context context, String puid) {
        return PreferenceUtils.getString(context, PREF_NAME, HOME_BACKGROUND_KEY_PREFIX + puid, null);
    }

    public static void setHomeBackgroundUrl(Context context, String puid, String url) {
        PreferenceUtils.putString(context, PREF_NAME, HOME_BACKGROUND_KEY_PREFIX + puid, url);
    }

}
