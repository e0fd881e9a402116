/*
 * Reads and clears cookie domain data kept in one shared preferences file, where the entry for
 * DOMAIN is a JSON object of string pairs.
 */
package app.cookie;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import app.clipboard.PrefsHelper;
import app.base2.util.StringUtils2;
import app.json.GsonFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CookieDomainStore {

    public static final String DOMAIN = "elnoren.com";

    public static final String PREF_NAME = "local_cookie";
    public static final String DOMAIN_KEY_PREFIX = "cookie_domain_";


    /**
     * Returns the map's values in the order Gson parsed them into the LinkedHashMap. A missing
     * entry, unreadable JSON or an exception gives an empty list, never null.
     */
    public static List<String> getCookieDomains(Context context) {
        List<String> result = new ArrayList<>();
        try {
            String domainJson = PrefsHelper.getPreferences(context, PREF_NAME).getString(DOMAIN_KEY_PREFIX + DOMAIN, null);
            if (StringUtils2.isNotEmpty(domainJson)) {
                LinkedHashMap<String, String> domains = (LinkedHashMap<String, String>) GsonFactory.fromJson(domainJson, new TypeToken<LinkedHashMap<String, String>>() {
                }.getType());
                if (domains != null) {
                    for (Map.Entry<String, String> entry : domains.entrySet()) {
                        String domainData = entry.getValue();
                        result.add(domainData);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void clearCookies(Context context) {
        // Clears every key in that preferences file, not only the entry for DOMAIN; apply writes
        // the change in the background.
        PrefsHelper.getPreferences(context, CookieDomainStore.PREF_NAME).edit().clear().apply();
    }
}
