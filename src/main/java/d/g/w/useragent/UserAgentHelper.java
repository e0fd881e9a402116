/*
 * Builds the user agent strings sent with requests. initUserAgent assembles device, locale,
 * package, version, user and unique-id details and passes them through SecurityLib.cryptUserAgent.
 * It stores two results: the system agent with that output appended and filtered, and the crypt
 * output alone. Until initUserAgent runs, getUserAgent returns the system http.agent value and
 * getSecuredUserAgent returns an empty string.
 */
package d.g.w.useragent;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.elnoren.securitylib.SecurityLib;

import app.util.UserSessionHolder;
import app.lib.base.http.AcceptLanguageUtil;
import app.lib.base.util.StringUtils2;
import app.zenvario.UniqueIdStore;
import app.list.LocaleManager;
import app.util2.AppConfig;

public class UserAgentHelper {

    public static String userAgent = System.getProperty("http.agent", "");
    public static String securedUserAgent = "";

    public static String getUserAgent() {
        return userAgent;
    }

    public static String getSecuredUserAgent() {
        return securedUserAgent;
    }

    public static String buildUserAgent(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The saved locale is used unless its text is empty; in that case the language comes
            // from AcceptLanguageUtil.
            String locale = LocaleManager.getSavedLocale(context).toString();
            if (StringUtils2.isEmpty(locale)) {
                locale = AcceptLanguageUtil.getLanguage();
            }
            // The closing tag depends on whether the session user is VIP or internal; the user id
            // and unique id are read when this runs, so the string reflects the session at that
            // moment.
            return String.format(" (device:%s) %s %s/%s_%s_%s_android_phone_%s_%s (%s)_%s",
                    Build.MODEL, "Language/" + locale, "" + pi.packageName, "SampleLearner", "" + AppConfig.versionCode,
                    "6.0.9", "" + pi.versionCode, "" + UserSessionHolder.getUserId(),
                    UserSessionHolder.isVip() || UserSessionHolder.isInternal() ? "@Azeroth" : "@Kalimdor", "" + UniqueIdStore.getInstance().getUniqueId());
        } catch (Exception e) {
            // Any failure, such as a missing package entry, is printed, and the method returns an
            // empty string instead.
            e.printStackTrace();
        }
        return "";
    }

    public static void initUserAgent(Context context) {
        String buildUserAgent = buildUserAgent(context);
        String crypt = SecurityLib.cryptUserAgent(buildUserAgent, false);
        userAgent = filterAscii(System.getProperty("http.agent", "") + crypt);
        securedUserAgent = crypt;
    }

    public static String filterAscii(String value) {
        StringBuilder sb = new StringBuilder();
        // Each UTF-16 char is checked on its own, so a character outside the Basic Multilingual
        // Plane counts as two non-ASCII chars.
        int length = value.length();
        for (int i = 0; i < length; i++) {
            char c = value.charAt(i);
            if (c > 0x1F && c < 0x7F) {
                // Anything with HEX representation between 1F and 7F is valid US-ASCII
                sb.append(c);
            } else {
                sb.append(String.format("", (int) c));
            }
        }
        return sb.toString();
    }
}
