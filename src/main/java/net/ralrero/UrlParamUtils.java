/*
 * Reads query parameters from URI text using URLEncodedUtils with UTF-8 decoding.
 */
package net.ralrero;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class UrlParamUtils {

    /**
     * Returns the first value for the name, or an empty string when the URI cannot be parsed or
     * the name is absent; for example, query a=1&a=2 gives 1.
     */
    public static String getUrlParam(String url, String paramName) {
        List<NameValuePair> params = parseUrlParams(url);
        return findParamValue(params, paramName);
    }

    /**
     * Returns null rather than throwing when the text is not a valid URI or parsing rejects it.
     */
    public static List<NameValuePair> parseUrlParams(String uriStr) {
        List<NameValuePair> params = null;
        try {
            URI uri = new URI(uriStr);

            params = URLEncodedUtils.parse(uri, "utf-8");
        } catch (URISyntaxException e) {
            // malformed URI: no params
        } catch (IllegalArgumentException e) {

        }
        return params;
    }

    /**
     * A null list gives an empty string; names are matched case-sensitively and the first match
     * ends the search.
     */
    public static String findParamValue(List<NameValuePair> params, String name) {
        String result = "";
        if (params == null) {
            return result;
        }
        for (NameValuePair param : params) {
            if (param.getName().equals(name)) {
                result = param.getValue();
                break;
            }
        }
        return result;
    }
}
