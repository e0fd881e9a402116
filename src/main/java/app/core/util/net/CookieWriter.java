package app.core.util.net;

import java.util.ArrayList;
import java.util.List;

import app.net.http.CookieHelper;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Cookie jar backed by the WebView cookie store, so cookies from passport requests are the same
 * ones the web pages send.
 */
public class CookieWriter implements CookieJar {

    /**
     * Writes the cookies for url into the WebView cookie store; null entries are skipped.
     */
    public void saveCookies(HttpUrl url, List<Cookie> cookies) {
        if (url == null || cookies == null) {
            return;
        }
        List<String> values = new ArrayList<>();
        for (Cookie cookie : cookies) {
            if (cookie != null) {
                values.add(cookie.toString());
            }
        }
        CookieHelper.setCookies(url.toString(), values);
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        saveCookies(url, cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        for (String value : CookieHelper.getCookieList(url.toString())) {
            Cookie cookie = Cookie.parse(url, value);
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }
}
