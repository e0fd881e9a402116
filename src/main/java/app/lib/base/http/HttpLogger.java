package app.lib.base.http;

import app.lib.base.http.request.header.HeaderMap;

/**
 * Supplies the common headers of each request. getHeaders is called once per request, so the
 * values can change between requests.
 */
public abstract class HttpLogger {

    public abstract HeaderMap getHeaders();
}
