/*
 * Streams a local file as an octet-stream request body in 2048-byte chunks. For each chunk it
 * posts bytes sent, total length and a last flag to the ProgressListener on the main thread. The
 * wrapped body is used only for its content type.
 */
package cloud.belrafen.upload;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public class FileRequestBody extends RequestBody {

    /**
     * Example: a 5000-byte file gives three progress posts, for 2048, 4096 and 5000 bytes. last is
     * true only on the 5000 post.
     */
    public static final int BUFFER_SIZE = 2048;

    public final File file;
    public final RequestBody body;
    public final ProgressListener listener;
    public Handler mainHandler = new Handler(Looper.getMainLooper());


    public FileRequestBody(File file, ProgressListener listener) {
        this.file = file;
        body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        this.listener = listener;
    }

    @Override
    public long contentLength() throws IOException {
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The length is read once, and last compares the running count against this value.
        final long length = file.length();
        long sentBytes = 0;
        byte[] data = new byte[BUFFER_SIZE];
        int readBytes;
        FileInputStream reader = new FileInputStream(this.file);
        try {
            while ((readBytes = reader.read(data)) != -1) {
                sentBytes += readBytes;
                // A final copy of the running count is captured, so each posted callback reports
                // the count at the time its chunk was written.
                final long contentLength = sentBytes;
                sink.write(data, 0, readBytes);
                // Callbacks are queued on the main looper and may run after writeTo returns. Here,
                // unlike in UriRequestBody, the listener is not checked for null.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(contentLength, length, contentLength == length);
                    }
                });
            }
        } finally {
            reader.close();
        }
    }
}
