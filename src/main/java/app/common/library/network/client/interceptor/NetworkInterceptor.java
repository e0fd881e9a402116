package app.common.library.network.client.interceptor;

import okhttp3.Interceptor;

/**
 * An interceptor that the client runs before the other interceptors it is given.
 */
public interface NetworkInterceptor extends Interceptor {
}
