package app.lib.base.http;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Holds the HTTP config of the app and the language sent in Accept-Language.
 */
public class AcceptLanguageUtil {
    public static Context appContext;
    public static HttpConfig config;
    public static String language;

    public static void init(Context context, HttpConfig httpConfig) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        config = httpConfig;
        language = httpConfig != null ? httpConfig.acceptLanguage : null;
    }

    public static HttpConfig getConfig() {
        return config;
    }

    /**
     * The language of the device, in Locale.toString form such as "zh_CN".
     */
    public static String getDefaultLanguage() {
        return Locale.getDefault().toString();
    }

    /**
     * The language given at init, or the device language when none was given.
     */
    public static String getLanguage() {
        return TextUtils.isEmpty(language) ? getDefaultLanguage() : language;
    }

    public static void setLanguage(String language) {
        AcceptLanguageUtil.language = language;
    }

    /**
     * The value of the Accept-Language header: the language in BCP 47 form, such as "zh-CN".
     */
    public static String getAcceptLanguage() {
        return TextUtils.isEmpty(language) ? Locale.getDefault().toLanguageTag() : language.replace('_', '-');
    }

    /**
     * The User-Agent given at init, or the system's http.agent when none was given.
     */
    public static String getUserAgent() {
        return config != null && !TextUtils.isEmpty(config.userAgent) ? config.userAgent : System.getProperty("http.agent");
    }
}
