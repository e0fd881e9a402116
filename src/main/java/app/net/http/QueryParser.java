/*
 * Turns a URL query string into an insertion-ordered map of trimmed keys to URL-decoded values.
 * getQueryParams takes the query from a URL and hands it to parseQuery. parseQuery splits on '&'
 * and '=' inside a TaskRunner call that has an empty map as its default. A null URL or null result
 * becomes an empty map.
 */
package app.net.http;

import app.util.ResultCallable;
import app.base2.util.StringUtils2;
import app.util.TaskRunner;

import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class QueryParser {

    public static Map<String, String> getQueryParams(URL url) {
        Map<String, String> ret = null;
        if (url != null) ret =  parseQuery(url.getQuery());
        if (ret == null) ret = new LinkedHashMap<String, String>();
        return ret;
    }
    public static Map<String, String> parseQuery(final String query) {
       return TaskRunner.callOrDefault(new LinkedHashMap<String, String>(), new ResultCallable<LinkedHashMap<String, String>>() {
           @Override
           public LinkedHashMap<String, String> run() throws Throwable {
               LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
               if (StringUtils2.isNotEmpty(query)) {
                   String[] params = query.split("&");
                   if (params != null) {
                       for (String param : params) {
                           int uriz = param.indexOf("=");
                           // A pair with no '=', or with '=' first, keeps its whole text as the
                           // key: "flag" and "=x" both map to null.
                           String key = uriz > 0 ? param.substring(0, uriz) : param;
                           key = key.trim();
                           String value = null;
                           try {
                               // Only non-empty text after the first '=' is decoded as UTF-8, so
                               // "a=" maps a to null, "a=b%20c" to "b c" and "a=b=c" to "b=c". A
                               // decode failure leaves null.
                               if (uriz > 0 && param.length() > (uriz + 1)) {
                                   value = URLDecoder.decode(param.substring(uriz+1), "UTF-8");
                               }
                           } catch (Exception e) {
                               e.printStackTrace();
                           }
                           // Blank keys are dropped, and a repeated key keeps its first position
                           // but takes the last value.
                           if (StringUtils2.isNotEmpty(key)) map.put(key, value);
                       }
                   }
               }
               return map;
           }
       });
    }
}
