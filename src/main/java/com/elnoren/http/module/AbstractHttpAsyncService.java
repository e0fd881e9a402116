/*
 * Bound Android service that runs HTTP requests off the caller's thread, using the ExecutorService
 * and HttpClient injected from the HTTP module. A client binds, casts the IBinder to
 * ProcessorBinder and obtains the RequestProcessor. The processor offers two styles. execute
 * returns a Future and runs on the shared pool. executeAsync starts a new thread running
 * RequestTask2, which delivers the outcome to a callback and then releases the connection.
 * Requests whose data object is a Book take a separate path with OPDS timeouts, optional Basic
 * Auth and a different user agent.
 */
package com.elnoren.http.module;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.elnoren.document.Book;
import com.elnoren.http.HttpModule;
import com.google.inject.Inject;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentationHttpClient;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.swipeback.HttpProcessor;
import app.book.util.ReaderConstants;
import app.util2.Logger2;
import app.util2.HttpUtils2;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

import roboguice.service.RoboService;

public class AbstractHttpAsyncService extends RoboService {
    public static final String TAG = AbstractHttpAsyncService.class.getSimpleName();
    /**
     * Created with the service, so every bound client receives this same binder and, through it,
     * the same processor.
     */
    public IBinder binder = new ProcessorBinder();
    public RequestProcessor processor;
    /**
     * Read here only for the log line in onBind.
     */
    public static String action = "";

    public static String getTag() {
        return TAG;
    }

    /**
     * Filled by RoboGuice member injection during RoboService.onCreate, which is why onCreate
     * calls super first.
     */
    @Inject
    public ExecutorService executor;
    @Inject
    public HttpClient httpClient;

    @Override
    public IBinder onBind(Intent arg0) {
        Logger2.d(TAG, "onBind return binder");
        Logger2.d(TAG, "onBind ACTION " + action);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.d(TAG, "onCreate");
        // Created after super.onCreate so the injected executor and client exist before any
        // request can be made.
        processor = new RequestProcessor();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.d(TAG, "HttpAsyncService is destory.");
    }

    public class ProcessorBinder extends Binder {
        public HttpProcessor getProcessor() {
            Logger2.d(getTag(), "HttpAsyncClientBinder return process");
            return processor;
        }
    }

    public class RequestProcessor implements HttpProcessor {
        @Override
        public Future<HttpResponse> execute(final HttpUriRequest request) {
            Logger2.d(getTag(), "Processor execute");
            return this.execute(request, null);
        }

        @Override
        public Future<HttpResponse> execute(final HttpUriRequest request, final HttpContext context) {
            Logger2.d(getTag(), "Processor--execute.submit(new Callable<HttpResponse>)");
            // Runs on the shared pool, whose limit of 256 running tasks applies here. An
            // IOException surfaces from Future.get() wrapped in ExecutionException. The response
            // entity is left to the caller to consume, which the connection manager needs before
            // it can reuse that connection.
            return executor.submit(new Callable<HttpResponse>() {
                @Override
                public HttpResponse call() throws Exception {
                    if (context == null) {
                        return NBSInstrumentationHttpClient.execute(httpClient, request);
                    } else {
                        return NBSInstrumentationHttpClient.execute(httpClient, request, context);
                    }
                }
            });
        }

        @Override
        public void executeAsync(HttpUriRequest request, Callback callback) {
            // Both shorter overloads pass null for whatever they lack and end in the four-argument
            // version.
            this.executeAsync(request, null, null, callback);
        }
        @Override
        public void executeAsync(HttpUriRequest request, Object data, Callback callback) {
            this.executeAsync(request, null, data, callback);
        }
        @Override
        public void executeAsync(HttpUriRequest request, HttpContext context, Object obj, Callback callback) {
            Logger2.d(getTag(), "Processor----execute.execute(new HttpRequestDD)");
            // Each call starts its own thread outside the pool, so these requests are not counted
            // against its limit.
            Thread asyncHttpThread = new Thread(new RequestTask2(request, context, obj, callback));
            asyncHttpThread.start();
        }

        @Override
        public boolean isReady() {
            Logger2.d(getTag(), "Processor--isReady");
            // True once injection has set the client.
            return httpClient != null;
        }
    }

    /**
     * Runnable for one executeAsync call. It executes the request, passes the response or
     * IOException to the callback, then aborts the request and consumes the entity.
     */
    @NBSInstrumented
    public class RequestTask2 implements Runnable {
        public HttpProcessor.Callback callback;
        public HttpUriRequest request;
        public HttpContext context;
        public Object data;

        public RequestTask2(HttpUriRequest request, HttpContext context, Object data, HttpProcessor.Callback callback) {
            Logger2.d(getTag(), "Class HttpRequestDD ");
            this.request = request;
            this.data = data;
            this.context = context;
            this.callback = callback;
        }

        /**
         * Reading the rest of the entity lets the connection manager release the connection. An
         * IOException while doing so is only printed.
         */
        private void consumeEntity(HttpResponse response) {
            if (response != null) {
                HttpEntity entity = response.getEntity();

                if (entity != null) {
                    try {
                        // 释放请求的资源
                        entity.consumeContent();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void run() {
            Logger2.d(getTag(), "Class HttpRequestDD run");
            HttpResponse response = null;
            Book query = null;
            IOException exception = null;
            // Only a Book in data selects the OPDS path; any other data, or null, uses the client
            // defaults.
            if(data != null && data instanceof Book)
                query = (Book)data;
            if(query == null) {
                try {
                    if (this.context == null) {
                        Logger2.d(getTag(), "Class HttpRequestDD run context==null");
                        response = NBSInstrumentationHttpClient.execute(httpClient, request);
                    } else {
                        Logger2.d(getTag(), "Class HttpRequestDD run context!=null");
                        response = NBSInstrumentationHttpClient.execute(httpClient, request, context);
                    }
                }
                catch (IOException e) {
                    // Only IOException is caught; the callback then receives a null response
                    // together with the exception.
                    exception = e;
                    e.printStackTrace();
                }
                try {
                    if (this.callback != null) {
                        Logger2.d(getTag(), "Class HttpRequestDD run callback!=null,  callback.callback()");
                        this.callback.callback(this.request, response, this.data, exception);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // This runs after the callback returns, so the callback must read the body
                    // before returning; abort closes the stream. If the callback already aborted
                    // the request, this cleanup is skipped.
                    if (!request.isAborted()) {
                        request.abort();
                        consumeEntity(response);
                    }
                }
            }else {
                // Cast to reach the credentials provider of the shared client. Credentials set on
                // it stay in place for later requests through that client to the same host and
                // port.
                DefaultHttpClient httpClient = (DefaultHttpClient) AbstractHttpAsyncService.this.httpClient;
                //Basic Auth
                if (ReaderConstants.authUsername != null && ReaderConstants.authPassword != null) {
                    final CredentialsProvider provider = httpClient.getCredentialsProvider();
                    // A URI without an explicit port gives -1, which AuthScope treats as any port.
                    final AuthScope anyScope = new AuthScope(request.getURI().getHost(), request.getURI().getPort());
                    final Credentials credentials = new UsernamePasswordCredentials(
                            ReaderConstants.authUsername,
                            ReaderConstants.authPassword);
                    provider.setCredentials(anyScope, credentials);
                }
                // Set on the request's own params, so they override the client's 30000 ms defaults
                // only for this request.
                final HttpParams params = request.getParams();
                params.setParameter(
                        CoreConnectionPNames.CONNECTION_TIMEOUT,
                        HttpModule.OPDS_CONNECTION_TIMEOUT);
                params.setParameter(
                        CoreConnectionPNames.SO_TIMEOUT,
                        HttpModule.OPDS_SO_TIMEOUT);
                // This path uses the user agent from HttpUtils2 instead of the one the module set
                // from ReaderConstants.
                HttpProtocolParams.setUserAgent(params,HttpUtils2.userAgent);
                try {
                    if (this.context == null) {
                        Logger2.d(getTag(), "Class HttpRequestDD run context==null opds");
                        response = NBSInstrumentationHttpClient.execute(httpClient, request);
                    } else {
                        Logger2.d(getTag(), "Class HttpRequestDD run context!=null opds");
                        response = NBSInstrumentationHttpClient.execute(httpClient, request, context);
                    }
                }
                catch (IOException e) {
                    exception = e;
                    e.printStackTrace();
                }
                // The same callback and cleanup rules as the default path apply here.
                try {
                    if (this.callback != null) {
                        Logger2.d(getTag(), "Class HttpRequestDD run callback!=null,  callback.callback()");
                        this.callback.callback(this.request, response, this.data, exception);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (!request.isAborted()) {
                        request.abort();
                        consumeEntity(response);
                    }
                }
            }
        }
    }
}
