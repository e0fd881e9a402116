/*
 * Links plain HTTP responses to the WebView CookieManager. syncCookies copies a URLConnection's
 * Set-Cookie values into it through setCookies, which turns on cookie acceptance, stores each
 * non-null value under the URL and flushes the store. getCookie2 reads back the cookie string for
 * a URL, returning null for a null URL.
 */
package d.g.c.cookie;

import android.support.annotation.NonNull;
import android.webkit.CookieManager;

import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class CookieUtils {

    public static String getCookie2(@NonNull String url) {
        return url != null ? android.webkit.CookieManager.getInstance().getCookie(url) : null;
    }

    public static void syncCookies(URLConnection connection) {
        final Map<String, List<String>> header = connection.getHeaderFields();
        // A response with no Set-Cookie header leaves the store untouched.
        final List<String> cookies = header != null ? header.get("Set-Cookie") : null;
        if (cookies != null) setCookies(connection.getURL().toString(), cookies);
    }

    public static void setCookies(@NonNull String url, @NonNull List<String> cookies) {
        CookieManager.getInstance().setAcceptCookie(true);
        for (String cookie : cookies) {
            if (cookie != null) CookieManager.getInstance().setCookie(url, cookie);
        }
        CookieManager.getInstance().flush();
    }
}
