package app.progress;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cloud.belrafen.upload.ProgressListener;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Reports download progress of responses whose url has a listener registered with addListener.
 * Add it to the OkHttp client that loads the images; progress is delivered on the main thread.
 */
public class ProgressInterceptor implements Interceptor {

    public static final Map<String, ProgressListener> LISTENERS = new ConcurrentHashMap<>();

    public static void addListener(String url, ProgressListener listener) {
        if (url != null && listener != null) {
            LISTENERS.put(url, listener);
        }
    }

    public static void removeListener(String url) {
        if (url != null) {
            LISTENERS.remove(url);
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        String url = chain.request().url().toString();
        ProgressListener listener = LISTENERS.get(url);
        if (listener == null || response.body() == null) {
            return response;
        }
        return response.newBuilder().body(new ProgressResponseBody(response.body(), listener)).build();
    }

    public static class ProgressResponseBody extends ResponseBody {
        public final ResponseBody body;
        public final ProgressListener listener;
        public final Handler mainHandler = new Handler(Looper.getMainLooper());
        public BufferedSource source;

        public ProgressResponseBody(ResponseBody body, ProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (source == null) {
                source = Okio.buffer(track(body.source()));
            }
            return source;
        }

        private Source track(Source delegate) {
            return new ForwardingSource(delegate) {
                long read = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long count = super.read(sink, byteCount);
                    final boolean done = count == -1L;
                    if (!done) {
                        read += count;
                    }
                    final long current = read;
                    final long total = contentLength();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(current, total, done);
                        }
                    });
                    return count;
                }
            };
        }
    }
}
