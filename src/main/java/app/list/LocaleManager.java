/*
 * Keeps the app's chosen language and region in preferences and applies them to resources. A
 * choice goes through setLocale, which updates the current configuration, saves the language and
 * country, refreshes the pull-to-refresh header texts and resets cached course and chat data for
 * the current account. Once lifecycleCallbacks is registered, applySavedLocale runs for each
 * created activity. It changes the configuration only when both a language and a country were
 * saved and they differ from what the context shows. wrapContext builds a context carrying the
 * saved locale; an empty saved part leaves the current locale in place.
 */
package app.list;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.support.v4.os.ConfigurationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import app.image3.PreferenceUtils;
import app.base2.util.StringUtils2;

import java.util.Locale;

/**
 * 封装了各种调用本地化方案的代码。
 */
public class LocaleManager {
    /**
     * Preference key for the saved language code; together with KEY_AREA it forms the locale that
     * getSavedLocale reads.
     */
    public static String KEY_LANGUAGE = "sp_set_language"; // 语言key
    public static String KEY_AREA = "sp_set_area"; // 地区key
    public static final String ACTIVE_DATA_KEY = "active_data";
    public static final String COURSE_TASK_PREFIX = "sp_course_task_";
    public static final String COURSE_ACTIVE_CODE_KEY = "sp_course_active_code";
    public static final String CHAT_ACTIVE_DATA_KEY = "chat_active_data";
    public static final String CHAT_COURSE_TASK_PREFIX = "sp_chat_course_task_";

    /**
     * 设置app语言
     *
     * @param context  context
     * @param language 语言
     * @param country  地区
     */
    public static void setLocale(Context context, String language, String country) {
        Locale locale = new Locale(language, country);
        // 更改配置并保存
        applyLocale(context, locale, true);

        // After the switch, the header texts are re-read in the new language and the current
        // account's cached entries are reset.
        resetActiveData(context);
    }

    /**
     * 清除资源缓存
     *
     * @param context context
     */
    public static void resetActiveData(Context context) {
        updateHeaderStrings(context);

        // Keys are suffixed with the current account's puid, so only that account's entries are
        // reset: the active code goes to 0 and the data strings go to empty.
        PreferenceUtils.put(context, COURSE_TASK_PREFIX, keyWithPuid(COURSE_ACTIVE_CODE_KEY), 0);
        PreferenceUtils.put(context, COURSE_TASK_PREFIX, keyWithPuid(ACTIVE_DATA_KEY), "");
        PreferenceUtils.put(context, CHAT_COURSE_TASK_PREFIX, CHAT_ACTIVE_DATA_KEY + "_" + AccountManager.getInstance().getCurrentAccount().getPuid(), "");
    }

    /**
     * 得到当前系统的区域
     *
     * @param context context
     * @return 当前系统的区域
     */
    public static Locale getSystemLocale(Context context) {
        // Reads the first locale of the context's current resource configuration, using getLocales
        // on N and later and the locale field before that. It can therefore differ from the device
        // setting once this class has updated the configuration.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? context.getResources().getConfiguration().getLocales().get(0)
                : context.getResources().getConfiguration().locale;
    }

    /**
     * 得到已经保存的语言
     *
     * @param context context
     * @return 已经保存的语言
     */
    public static Locale getSavedLocale(Context context) {
        String language = PreferenceUtils.get(context, KEY_LANGUAGE, "");
        String country = PreferenceUtils.get(context, KEY_AREA, "");
        // When nothing is saved, this yields a Locale with empty language and country, which
        // callers treat as no choice.
        return new Locale(language, country);
    }

    /**
     * 设置刷新组件翻译
     *
     * @param context context
     */
    public static void updateHeaderStrings(Context context) {
        // These are static fields on the refresh header class, so they keep the old language until
        // this runs again after a switch.
        ClassicsHeader.REFRESH_HEADER_PULLING = context.getString(R.string.srl_header_pulling);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = context.getString(R.string.srl_header_refreshing);
        ClassicsHeader.REFRESH_HEADER_LOADING = context.getString(R.string.srl_header_loading);
        ClassicsHeader.REFRESH_HEADER_RELEASE = context.getString(R.string.srl_header_release);
        ClassicsHeader.REFRESH_HEADER_FINISH = context.getString(R.string.srl_header_finish);
        ClassicsHeader.REFRESH_HEADER_FAILED = context.getString(R.string.srl_header_failed);
        ClassicsHeader.REFRESH_HEADER_UPDATE = context.getString(R.string.srl_header_update);
        ClassicsHeader.REFRESH_HEADER_SECONDARY = context.getString(R.string.srl_header_secondary);
    }

    /**
     * 应用之前保存的语言设置
     *
     * @param context context
     */
    public static void applySavedLocale(Context context) {
        if (context == null) {
            return;
        }
        Locale locale = getSavedLocale(context);
        // Example: a saved "zh" with an empty area is ignored; both parts must be present.
        if (StringUtils2.isEmpty(locale.getLanguage()) || StringUtils2.isEmpty(locale.getCountry())) {
            return;
        }
        // The update is skipped when the context already shows the saved language and country. It
        // is applied without saving again, since the values came from preferences.
        if (!isLocaleSaved(context)) {
            applyLocale(context, locale, false);
        }
    }

    /**
     * 检查当前系统语言和保存的本地语言是否一致
     *
     * @param context context
     * @return 检查当前系统语言和保存的本地语言是否一致
     */
    @SuppressWarnings({"BooleanMethodIsAlwaysInverted", "SimplifiableIfStatement"})
    public static boolean isLocaleSaved(Context context) {
        Locale local = getSystemLocale(context);
        String language = local.getLanguage();
        String country = local.getCountry();
        Locale savedLocale = getSavedLocale(context);
        // True only when both language and country match exactly, so "zh_CN" and "zh_TW" differ.
        return language.equals(savedLocale.getLanguage()) && country.equals(savedLocale.getCountry());
    }

    /**
     * 拼接puid得到新的key
     *
     * @param key key
     * @return 拼接puid得到新的key
     */
    public static String keyWithPuid(String key) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // Example: ACTIVE_DATA_KEY with puid 123 gives "active_data_123".
        return key + "_" + puid;
    }

    /**
     * 切换app语言
     *
     * @param context context
     * @param locale  要应用的区域属性
     * @param save    是否保存
     */
    public static void applyLocale(Context context, Locale locale, boolean save) {
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // The configuration object is edited in place and then pushed back to the resources along
        // with the display metrics, so later resource lookups through them use the new locale.
        updateConfiguration(context, locale, config);
        resources.updateConfiguration(config, dm);

        if (save) {
            saveLocale(context, locale);
        }
    }

    /**
     * 更新区域定义
     *
     * @param context       context
     * @param locale        区域信息
     * @param configuration configuration
     */
    public static void updateConfiguration(Context context, Locale locale, Configuration configuration) {
        // apply locale
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On N and later the locale is set both singly and as a one-entry LocaleList; below
            // JELLY_BEAN_MR1 only the public field exists.
            LocaleList localeList = new LocaleList(locale);
            configuration.setLocale(locale);
            configuration.setLocales(localeList);
            context.createConfigurationContext(configuration);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
    }

    /**
     * 按已保存的语言设置生成对应的context
     *
     * @param context context
     */
    public static Context wrapContext(Context context) {
        Locale locale = getSavedLocale(context);
        String language = locale.getLanguage();
        String country = locale.getCountry();
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        getSystemLocale(context);
        // Without both a saved language and a saved country, the original context is returned
        // untouched.
        if (!TextUtils.isEmpty(language) && !TextUtils.isEmpty(country)) {
            Locale localeNew = new Locale(language, country);
            // apply locale
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                config.setLocale(localeNew);
                LocaleList localeList = new LocaleList(localeNew);
                // This also replaces the process-wide default LocaleList, not only this context's.
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);

                // The returned context carries the configuration, so callers must use it in place
                // of the one they passed in.
                context = context.createConfigurationContext(config);
            } else {
                config.setLocale(localeNew);
                context = context.createConfigurationContext(config);
            }
            resources.updateConfiguration(config, dm);
        }
        return context;
    }

    /**
     * 检查当前区域是否匹配
     *
     * @param currLocale 当前语言
     * @param language   要检查的语言
     * @param country    要检查的地区
     * @return 是否匹配
     */
    public static boolean matchesLocale(Locale currLocale, String language, String country) {
        String currLanguage = currLocale.getLanguage();
        String currCountry = currLocale.getCountry();
        return currLanguage.equals(language) && currCountry.equals(country);
    }

    /**
     * Whether the app shows Chinese: the saved language when one was chosen, else the system's.
     *
     * @param context context
     * @return 是否中文
     */
    public static boolean isChineseLocale(Context context) {
        Locale locale = getSavedLocale(context);
        if (StringUtils2.isEmpty(locale.getLanguage())) {
            locale = getSystemLocale(context);
        }
        // Compares the language only, so any Chinese region counts. The saved locale wins whenever
        // its language is non-empty, even when no area was saved.
        return Locale.CHINESE.getLanguage().equals(locale.getLanguage());
    }


    /**
     * 监听app的所有Activity，能在每一个Activity的onCreate方法中前调用挂钩，避免Activity遗漏。
     */
    public static Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Runs as each activity is created, once this object is registered with the
            // Application; the other callbacks do nothing.
            applySavedLocale(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    /**
     * 存储用户语言设置
     *
     * @param context context
     * @param locale  要设置的语言
     */
    public static void saveLocale(Context context, Locale locale) {
        // Language and country are stored under separate keys; getSavedLocale rebuilds the Locale
        // from the two.
        PreferenceUtils.put(context, KEY_LANGUAGE, locale.getLanguage());
        PreferenceUtils.put(context, KEY_AREA, locale.getCountry());
    }

    public static Locale getDefaultLocale(){
        // Resources.getSystem() is not affected by the app-level updates made here, so this
        // returns the device's first preferred locale.
        return ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
    }
}
