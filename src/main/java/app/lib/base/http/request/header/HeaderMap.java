package app.lib.base.http.request.header;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request headers, name to value, in insertion order.
 */
public class HeaderMap {
    public final Map<String, String> headers = new LinkedHashMap<>();

    public HeaderMap(Map<String, String> headers) {
        if (headers != null) {
            this.headers.putAll(headers);
        }
    }

    public String get(String name) {
        return headers.get(name);
    }

    public Map<String, String> toMap() {
        return Collections.unmodifiableMap(headers);
    }
}
