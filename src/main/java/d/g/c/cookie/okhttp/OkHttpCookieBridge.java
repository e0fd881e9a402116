/*
 * Lets OkHttp share the WebView cookie store by URL. It converts Cookie objects to strings for
 * CookieUtils, parses the stored cookie string back into Cookies, and formats a Cookie request
 * header.
 */
package d.g.c.cookie.okhttp;

import android.support.annotation.NonNull;

import app.base2.util.StringUtils2;
import d.g.c.cookie.CookieUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class OkHttpCookieBridge {

    public static void saveCookies(@NonNull HttpUrl httpUrl, @NonNull List<Cookie> cookies) {
        List<String> stringCookies = new ArrayList<>();
        for (Cookie c : cookies) {
            // toString() gives the Set-Cookie form with its attributes, which CookieManager
            // accepts.
            stringCookies.add(c.toString());
        }
        String url = httpUrl.toString();
        CookieUtils.setCookies(url, stringCookies);
    }

    public static List<Cookie> loadCookies(@NonNull HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        String cookie = CookieUtils.getCookie2(url.toString());
        if (!StringUtils2.isEmpty(cookie)) {
            // CookieManager returns something like "a=1; b=2". Each piece is parsed against the
            // URL, which trims the leading space, and pieces that fail to parse come back null and
            // are dropped.
            String[] split = cookie.split(";");
            for (String s : split) {
                Cookie c = Cookie.parse(url, s);
                if (c != null) cookies.add(c);
            }
        }
        return cookies;
    }

    public static String toHeaderString(@NonNull List<Cookie> cookies) {
        StringBuilder cookieStr = new StringBuilder();
        for (int i = 0, size = cookies.size(); i < size; i++) {
            Cookie cookie = cookies.get(i);
            // For [a=1, b=2] this gives "a=1; b=2", with names and values only.
            if (i > 0) cookieStr.append("; ");
            cookieStr.append(cookie.name()).append('=')
                    .append(cookie.value());
        }
        return cookieStr.toString();
    }
}
