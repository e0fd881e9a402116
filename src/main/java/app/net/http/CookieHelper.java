/*
 * Static wrappers around the WebView cookie store that read the cookies for a URL, write one or
 * many cookies, and clear them all, each running its work through TaskRunner. getCookieList builds
 * on getCookie3: it takes the raw header-style string and reparses each ';'-separated piece with
 * OkHttp's Cookie parser. Both write methods turn cookie acceptance on before storing anything.
 * Only the clearing and bulk-write paths flush to storage, using flush on API 21 and later or
 * CookieSyncManager on older releases.
 */
package app.net.http;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import app.util.ResultCallable;
import app.util.TaskRunner;
import app.base2.util.StringUtils2;
import app.util.ThrowingRunnable;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class CookieHelper {


	@SuppressWarnings("deprecation")
    public static void removeAllCookies2(final ValueCallback<Boolean> callback) {
        TaskRunner.runQuietly(new ThrowingRunnable() {


            @Override
            public void run() throws Throwable {

                // On Lollipop and later the store is cleared asynchronously and the result is
                // reported through the callback. The older branch never invokes the callback, so a
                // caller waiting on it will not hear back on that path.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().removeAllCookies(callback);
                    CookieManager.getInstance();
                    CookieManager.getInstance().flush();
                } else {
                    CookieManager.getInstance().removeAllCookie();
                    CookieSyncManager.getInstance().sync();
                    CookieSyncManager.getInstance().startSync();
                }
            }
        });
	}

    /**
     * 获取Cookies
     * */
    public static List<String> getCookieList(final String url) {
        // An empty list is the default handed to TaskRunner, and a null or empty cookie string
        // also ends in an empty list.
        return TaskRunner.callOrDefault(new ArrayList<String>(), new ResultCallable<List<String>>() {
            @Override
            public List<String> run() throws Throwable {
                List<String> list = new ArrayList<String>();
                String cookieString = getCookie3(url);
                if (StringUtils2.isNotEmpty(cookieString)) {
                    String[] cookies = cookieString.split(";");
                    for (String cookie : cookies) {
                        // Each piece, such as " sid=abc" with its leading space, is parsed against
                        // the same URL. Pieces that OkHttp rejects come back null and are skipped,
                        // and toString re-serialises accepted cookies in OkHttp's Set-Cookie
                        // style.
                        Cookie mCookie = Cookie.parse(HttpUrl.parse(url), cookie);
                        if (mCookie != null) {
                            String value = mCookie.toString();
                            if (StringUtils2.isNotEmpty(value)) {
                                list.add(value);
                            }
                        }
                    }
                }
                return list;
            }
        });
    }
	
	/**
	 * 设置Cookie
	 * */
	public static void setCookie(final String url, final String cookie) {
        // A null url or cookie skips the write silently. Otherwise the cookie string goes to
        // CookieManager unchanged and nothing is flushed here.
        if (url != null && cookie != null)
            TaskRunner.runQuietly(new ThrowingRunnable() {
                @Override
                public void run() throws Throwable {
                    CookieManager cm = CookieManager.getInstance();
                    cm.setAcceptCookie(true);
                    cm.setCookie(url, cookie);
                }
            });
	}
	
	/**
	 * 设置Cookies
	 * */
	public static void setCookies(final String url, final List<String> cookies) {
		if (url != null && cookies != null)
            TaskRunner.runQuietly(new ThrowingRunnable() {

                @Override
                public void run() throws Throwable {
                    CookieManager cm = CookieManager.getInstance();
                    cm.setAcceptCookie(true);
                    // Null entries are skipped, and every other entry is stored against the same
                    // URL before one flush at the end.
                    for (String cookie : cookies) {
                        if (cookie != null) {
                            cm.setCookie(url, cookie);
                        }
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        cm.flush();
                    } else {
                        CookieSyncManager.getInstance().sync();
                    }
                }
            });
	}

    /**
     * 获取Cookie
     * */
    public static String getCookie3(final String url) {
        // A null url short-circuits to null without touching CookieManager. Otherwise null is also
        // TaskRunner's default, and a URL with no cookies gets CookieManager's null.
        if (url == null) return null;
        return TaskRunner.callOrDefault(null, new ResultCallable<String>() {
            @Override
            public String run() {
                return CookieManager.getInstance().getCookie(url);
            }
        });
    }
	
}
