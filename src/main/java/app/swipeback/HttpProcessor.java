package app.swipeback;

import java.io.IOException;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * Runs HttpClient requests for a bound http service, either as Futures or on their own thread
 * with a callback.
 */
public interface HttpProcessor {

    Future<HttpResponse> execute(HttpUriRequest request);

    Future<HttpResponse> execute(HttpUriRequest request, HttpContext context);

    void executeAsync(HttpUriRequest request, Callback callback);

    void executeAsync(HttpUriRequest request, Object data, Callback callback);

    void executeAsync(HttpUriRequest request, HttpContext context, Object data, Callback callback);

    /**
     * True once the processor has an http client to run requests with.
     */
    boolean isReady();

    interface Callback {
        /**
         * Called once per request, with the response, or with the exception and a null response.
         */
        void callback(HttpUriRequest request, HttpResponse response, Object data, IOException exception);
    }
}
