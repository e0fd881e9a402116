package app.common.library.network.client;

import android.util.Log;

import app.common.library.network.HttpLogger;
import app.net.ApiClient;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Settings of one OkHttpClient: timeouts in milliseconds, interceptors in the order given, an
 * optional authenticator, and a log line for each call when logging is enabled. The client
 * follows ApiClient.hostOverride after the other interceptors.
 */
public class ApiConfig {
    public static final String TAG = "ApiConfig";

    public boolean logEnabled;
    public long connectTimeout;
    public long readTimeout;
    public long writeTimeout;
    public Interceptor[] interceptors;
    public Authenticator authenticator;
    public HttpLogger logger;

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public void setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setWriteTimeout(long writeTimeout) {
        this.writeTimeout = writeTimeout;
    }

    public void setInterceptors(Interceptor[] interceptors) {
        this.interceptors = interceptors;
    }

    public void setAuthenticator(Authenticator authenticator) {
        this.authenticator = authenticator;
    }

    public void setLogger(HttpLogger logger) {
        this.logger = logger;
    }

    public OkHttpClient build() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }
        if (authenticator != null) {
            builder.authenticator(authenticator);
        }
        if (logEnabled) {
            builder.addInterceptor(new LogInterceptor(logger));
        }
        builder.addInterceptor(ApiClient.HOST_OVERRIDE);
        return builder.build();
    }

    /**
     * Logs the method and URL of each request, then the status code and the time taken.
     */
    public static class LogInterceptor implements Interceptor {
        public final HttpLogger logger;

        public LogInterceptor(HttpLogger logger) {
            this.logger = logger;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            log("--> " + request.method() + " " + request.url());
            long start = System.nanoTime();
            Response response = chain.proceed(request);
            long took = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
            log("<-- " + response.code() + " " + request.url() + " (" + took + "ms)");
            return response;
        }

        public void log(String message) {
            if (logger != null) {
                logger.log(message);
            } else {
                Log.d(TAG, message);
            }
        }
    }
}
