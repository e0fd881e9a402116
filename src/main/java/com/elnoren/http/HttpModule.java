/*
 * Guice module that builds one shared Apache HttpClient and one thread pool when configure runs.
 * It keeps both in static fields and binds them as fixed instances, so every injected HttpClient,
 * ExecutorService or Executor is the same object. onTerminate later shuts both down. The OPDS
 * timeout constants are read by the HTTP service when a request carries a Book.
 */
package com.elnoren.http;

import com.google.inject.AbstractModule;

import app.swipeback.HttpComponent;
import app.swipeback.thread.PriorityRunnable;
import app.book.util.ReaderConstants;
import app.net.HttpClientProvider;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpModule extends AbstractModule {
    /**
     * Null until configure runs; onTerminate checks for that.
     */
    public static HttpClient httpClient;
    public static ExecutorService executorService;
    public static final int DEFAULT_CONNECTION_TIMEOUT = 30000;
    public static final int DEFAULT_SO_TIMEOUT = 30000;
    /**
     * In milliseconds: OPDS requests get 60 s to connect and 90 s between reads, against 30 s for
     * both by default.
     */
    public static final int OPDS_CONNECTION_TIMEOUT = 60000;
    public static final int OPDS_SO_TIMEOUT = 90000;

    /**
     * shutdown lets tasks already running finish but accepts no new ones. Shutting the connection
     * manager closes its pooled connections.
     */
    public static void onTerminate() {
        if (executorService != null)
            executorService.shutdown();
        if (httpClient != null)
            httpClient.getConnectionManager().shutdown();
    }

    @Override
    public void configure() {
        HttpParams params = new BasicHttpParams();
        // At most 64 pooled connections in total and 32 per host route, so two busy routes can
        // together fill the pool.
        ConnManagerParams.setMaxTotalConnections(params, 64);
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(32));
        HttpClientParams.setCookiePolicy(params, CookiePolicy.BROWSER_COMPATIBILITY);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setUserAgent(params, ReaderConstants.userAgent);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpConnectionParams.setConnectionTimeout(params, DEFAULT_CONNECTION_TIMEOUT);
        HttpConnectionParams.setLinger(params, 8000);
        HttpConnectionParams.setSoTimeout(params, DEFAULT_SO_TIMEOUT);
        // Only http on 80 and https on 443 are registered; the connection manager cannot open a
        // connection for any other scheme.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // ThreadSafeClientConnManager lets this single client serve many pool threads at once.
        httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
        // Core size 0 and a SynchronousQueue with no capacity mean each task goes to an idle
        // thread or a new one. Threads idle for 300000 ms (5 minutes) end. With 256 tasks running,
        // a further submit is rejected by the default policy with RejectedExecutionException.
        executorService = new ThreadPoolExecutor(
                0,
                256,
                300000L,
                TimeUnit.MILLISECONDS,
                new SynchronousQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(new ThreadGroup("ssreader-thread-pool"), r);
                        if (r instanceof PriorityRunnable){
                            thread.setDaemon(((PriorityRunnable) r).isDaemon());
                            thread.setPriority(((PriorityRunnable) r).getPriority());
                        } else {
                            // Daemon threads at priority 5 (Thread.NORM_PRIORITY) do not keep the
                            // JVM from exiting.
                            thread.setDaemon(true);
                            thread.setPriority(5);
                        }
                        return thread;
                    }
                }
        );
        // The same pool instance is bound under both interfaces.
        bind(ExecutorService.class).toInstance(executorService);
        bind(Executor.class).toInstance(executorService);
        // Bound without an instance, so Guice constructs these classes itself when they are
        // injected.
        bind(HttpClientProvider.class);
        bind(HttpClient.class).toInstance(httpClient);
        bind(HttpComponent.class);
    }
}
