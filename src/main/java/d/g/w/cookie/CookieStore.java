/*
 * Bridges an HTTP client's cookie storage to the WebView cookie manager, so both share cookies.
 * Saving writes each cookie under the request URL and then syncs. Loading splits the manager's
 * cookie header for that URL and parses each piece.
 */
package d.g.w.cookie;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import app.swipeback.AppContext;
import d.g.reader.cookie.CookieStorage;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class CookieStore implements CookieStorage {

    @Override
    public void saveCookies(HttpUrl url, List<Cookie> cookies) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (Cookie cookie : cookies) {
            cookieManager.setCookie(url.url().toString(), cookie.toString());
        }
        CookieSyncManager.createInstance(AppContext.getContext()).sync();
    }

    @Override
    public List<Cookie> loadCookies(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        String cookieStr = CookieManager.getInstance().getCookie(url.url().toString());
        if (!StringUtils3.isEmpty(cookieStr)) {
            // For example, "a=1; b=2" gives two pieces; any piece Cookie.parse rejects is skipped.
            String[] l = cookieStr.split(";");
            for (String ll : l) {
                Cookie cookie = Cookie.parse(url, ll);
                if (cookie != null) cookies.add(cookie);
            }
        }
        return cookies;
    }

}
