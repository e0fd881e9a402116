package app.base2;

import app.lib.base.http.DefaultInterceptor;

import okhttp3.Interceptor;

/**
 * Request settings of the app's own servers for calls made through HttpHelper: the interceptor
 * adds the common headers (User-Agent, Accept-Language and the configured header provider's) to
 * each request.
 */
public class AppBaseConfig {

    public Interceptor getRequestHeader() {
        return new DefaultInterceptor();
    }

    public Interceptor getInterceptor() {
        return getRequestHeader();
    }
}
