/*
 * Wraps another OkHttp RequestBody, passing its content type and length through unchanged, and
 * reports upload progress. writeTo sends the wrapped body's bytes through a counting sink, which
 * calls the listener with the total length and the bytes written so far before passing each chunk
 * on.
 */
package app.http.upload;

import androidx.annotation.Nullable;

import app.http.callback.ProgressListener;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ProgressRequestBody extends RequestBody {
    public RequestBody requestBody;
    public ProgressListener listener;
    /**
     * Only ever increased, so writing the same instance a second time keeps counting from the
     * previous total.
     */
    public long bytesWritten;

    public ProgressRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
    }

    public ProgressRequestBody(RequestBody requestBody, ProgressListener listener) {
        this.requestBody = requestBody;
        this.listener = listener;
    }

    @Nullable
    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        //构造自己的BufferedSink，重写write方法来追踪上传进度
        ForwardingSink forwardingSink = new ForwardingSink(sink) {
            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                bytesWritten += byteCount;
                if (listener != null) {
                    // Reported before the chunk reaches the underlying sink. contentLength may be
                    // -1 when the wrapped body's length is unknown.
                    listener.onProgress(contentLength(), bytesWritten);
                }
                super.write(source, byteCount);
            }
        };
        BufferedSink bufferedSink = Okio.buffer(forwardingSink);
        requestBody.writeTo(bufferedSink);
        // The flush pushes bytes still held in the Okio buffer through write, so the last progress
        // call reaches the full count.
        bufferedSink.flush();
    }
}
