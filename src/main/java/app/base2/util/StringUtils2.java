package app.base2.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import app.util2.AppConfig;

/**
 * 字符串、集合、网络状态和连续点击的工具方法。
 */
public class StringUtils2 {

    /**
     * 默认的连续点击间隔（毫秒）
     */
    public static final long CLICK_INTERVAL = 500L;

    private static final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");

    private static long lastClickTime;

    // ---------------------------------------------------------------- text

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    public static boolean isNullOrEmpty(CharSequence str) {
        return isEmpty(str);
    }

    public static boolean hasText(CharSequence str) {
        return !isBlank(str);
    }

    /**
     * Null, empty and whitespace-only text is blank.
     */
    public static boolean isBlank(CharSequence str) {
        if (str == null) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence str) {
        return !isBlank(str);
    }

    /**
     * Raw response text that can't be parsed: null or blank.
     */
    public static boolean isInvalid(CharSequence str) {
        return isBlank(str);
    }

    /**
     * An id that has text and is not "0".
     */
    public static boolean isValidId(String id) {
        return !isBlank(id) && !"0".equals(id.trim());
    }

    /**
     * An http or https address.
     */
    public static boolean isUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public static boolean isValidUrl(String url) {
        return isUrl(url);
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isPhoneNumber(String phoneNumber) {
        return phoneNumber != null && PHONE_PATTERN.matcher(phoneNumber.trim()).matches();
    }

    /**
     * Splits on the separator taken literally; null gives an empty array.
     */
    public static String[] split(String text, String separator) {
        if (text == null) {
            return new String[0];
        }
        List<String> parts = new ArrayList<>();
        int start = 0;
        int index;
        while ((index = text.indexOf(separator, start)) >= 0) {
            parts.add(text.substring(start, index));
            start = index + separator.length();
        }
        parts.add(text.substring(start));
        return parts.toArray(new String[0]);
    }

    /**
     * Parses the text of the value as an int; null or unparseable gives 0.
     */
    public static int toInt(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return (int) Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- collections

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }

    public static boolean isAllEmpty(Collection<?> collection) {
        return isEmpty(collection);
    }

    public static boolean areAllEmpty(Collection<?> collection) {
        return isEmpty(collection);
    }

    public static boolean hasItems(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean hasValue(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isNotEmptyList(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * True when every given collection is null or empty.
     */
    public static boolean isCollectionEmpty(Collection<?>... collections) {
        if (collections == null) {
            return true;
        }
        for (Collection<?> c : collections) {
            if (!isEmpty(c)) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- clicks

    /**
     * True when called again within the interval after the last accepted click.
     */
    public static synchronized boolean isFastClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime > 0 && now - lastClickTime >= 0 && now - lastClickTime < interval) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isFastClick() {
        return isFastClick(CLICK_INTERVAL);
    }

    public static boolean isFastDoubleClick() {
        return isFastClick(CLICK_INTERVAL);
    }

    // ---------------------------------------------------------------- activity state

    /**
     * True when the context is (or wraps) an activity that is neither finishing nor destroyed,
     * or is a context that is no activity.
     */
    public static boolean isActivityValid(Context context) {
        if (context == null) {
            return false;
        }
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                return !activity.isFinishing() && !activity.isDestroyed();
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return true;
    }

    public static boolean isAlive(Context context) {
        return isActivityValid(context);
    }

    public static boolean canProceed(Context context) {
        return isActivityValid(context);
    }

    public static boolean canOperate(Context context) {
        return isActivityValid(context);
    }

    // ---------------------------------------------------------------- network

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifi(Context context) {
        return isWifiConnected(context);
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isMobileNetwork(Context context) {
        return isMobileConnected(context);
    }

    /**
     * True on a connected mobile network, where playing media costs the user data.
     */
    public static boolean shouldWarnMobileData(Context context) {
        return isMobileConnected(context);
    }

    // ---------------------------------------------------------------- permissions and location

    public static boolean isLocationPermitted(Context context) {
        return context != null
                && (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean isNetworkPermitted(Context context) {
        return context != null
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when GPS or network location is switched on.
     */
    public static boolean isLocationServiceEnabled(Context context) {
        if (context == null) {
            return false;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * A message with no text is shown to nobody.
     */
    public static boolean isSilentMessage(CharSequence message) {
        return isBlank(message);
    }

    /**
     * A mirror file carries its own fid; true when the fid has text.
     */
    public static boolean isMirrorFid(String fid) {
        return hasText(fid);
    }

    /**
     * An upload address the cloud client can post to: an http or https address.
     */
    public static boolean isCloudUrl(String url) {
        return isUrl(url);
    }

    /**
     * True while a click came within the click interval, see isFastClick.
     */
    public static boolean isBusy() {
        return isFastClick();
    }

    public static boolean isEnabled(Context context) {
        return isActivityValid(context);
    }

    /**
     * 是否拦截该链接：服务配置禁止打开第三方链接时，不属于应用自身域名（*.example）的链接被拦截。
     */
    public static boolean interceptUrl(String url) {
        if (AppConfig.openThirdUrlAllowed || isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host == null || !host.endsWith(".example");
    }
}
