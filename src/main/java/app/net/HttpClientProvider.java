package app.net;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elnoren.http.module.AbstractHttpAsyncService;

import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

import app.swipeback.HttpProcessor;

/**
 * The http service for one screen: {@link #attach(Context)} keeps the screen, {@link #prepare()}
 * binds AbstractHttpAsyncService and {@link #close()} unbinds it. Once bound, requests run
 * through the service's processor.
 */
public class HttpClientProvider implements HttpProcessor, ServiceConnection {
    public Context context;
    public HttpProcessor processor;
    public boolean bound;

    public void attach(Context context) {
        this.context = context;
    }

    public void prepare() {
        if (context == null || bound) {
            return;
        }
        Intent intent = new Intent(context, AbstractHttpAsyncService.class);
        bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    public void close() {
        if (bound && context != null) {
            context.unbindService(this);
        }
        bound = false;
        processor = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        processor = ((AbstractHttpAsyncService.ProcessorBinder) service).getProcessor();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        processor = null;
    }

    @Override
    public boolean isReady() {
        return processor != null && processor.isReady();
    }

    @Override
    public Future<HttpResponse> execute(HttpUriRequest request) {
        return processor.execute(request);
    }

    @Override
    public Future<HttpResponse> execute(HttpUriRequest request, HttpContext context) {
        return processor.execute(request, context);
    }

    @Override
    public void executeAsync(HttpUriRequest request, Callback callback) {
        processor.executeAsync(request, callback);
    }

    @Override
    public void executeAsync(HttpUriRequest request, Object data, Callback callback) {
        processor.executeAsync(request, data, callback);
    }

    @Override
    public void executeAsync(HttpUriRequest request, HttpContext context, Object data, Callback callback) {
        processor.executeAsync(request, context, data, callback);
    }
}
