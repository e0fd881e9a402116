/*
 * Recognizes app login deep links and pulls out their query string. extractLoginQuery returns the
 * text after the fixed login prefix for the one handled scheme, or null for anything else.
 * isLoginUri is a null check on that result, and parseLoginParams splits it into a map. Each call
 * runs inside TaskRunner.callOrDefault with a null default.
 */
package account.login;

import android.net.Uri;

import app.util.ResultCallable;
import app.base2.util.StringUtils2;
import app.util.TaskRunner;
import app.net.http.QueryParser;

import java.util.Map;

public class LoginUriParser {

    public static boolean isLoginUri(final Uri uri) {
        String loginQuery = extractLoginQuery(uri);
        return loginQuery != null;
    }

    public static String extractLoginQuery(final Uri uri) {
        final String defaultValue = null;
        return TaskRunner.callOrDefault(defaultValue, new ResultCallable<String>() {
            @Override
            public String run() throws Throwable {
                String result = defaultValue;

                if (uri != null) {
                    String scheme = uri.getScheme();
                    String uriString = uri.toString();

                    if (StringUtils2.isNotEmpty(scheme)) {

                        // Other schemes, and URIs whose text lacks the exact prefix, leave result
                        // null. Example: a matching URI ending in "login?uid=1&t=2" yields
                        // "uid=1&t=2".
                        switch (scheme) {
                            case "cxstudy":
                                if (uriString.startsWith("cxstudy://cxstudy/login?")) {
                                    result = uriString.substring("cxstudy://cxstudy/login?".length());
                                }
                                break;
                        }
                    }
                }

                return result;
            }
        });
    }

    public static Map<String, String> parseLoginParams(final Uri uri) {
        final Map<String, String> defaultValue = null;
        return TaskRunner.callOrDefault(defaultValue, new ResultCallable<Map<String, String>>() {
            @Override
            public Map<String, String> run() throws Throwable {
                String loginQuery = extractLoginQuery(uri);
                // An empty query after the prefix counts as no match and returns null, not an
                // empty map.
                if (StringUtils2.isNotEmpty(loginQuery)) {
                    return QueryParser.parseQuery(loginQuery);
                }
                return defaultValue;
            }
        });
    }

}
