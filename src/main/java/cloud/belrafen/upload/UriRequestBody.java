/*
 * Streams a content Uri as a request body in 2048-byte chunks, reading through the app's
 * ContentResolver and posting progress for each chunk to the main thread. The content type is
 * taken from the UriFile's own MIME type, then from the MIME type of the file name's extension,
 * and falls back to application/octet-stream.
 */
package cloud.belrafen.upload;

import android.os.Handler;
import android.os.Looper;

import app.file.util.FileTypes;
import app.file.util.MimeTypes;

import com.elnoren.android.file.UriFile;
import com.elnoren.android.provider.ContextProvider;

import app.base2.util.StringUtils2;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public class UriRequestBody extends RequestBody{
    public static final int BUFFER_SIZE = 2048;
    public final UriFile file;
    public final ProgressListener listener;
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public UriRequestBody(UriFile file, ProgressListener listener) {
        this.file = file;
        this.listener = listener;
    }

    @Override
    public long contentLength() throws IOException {
        // This value is declared as the body length before streaming, so the bytes the stream
        // yields are expected to match it.
        return file.length();
    }

    @Override
    public MediaType contentType() {
        String mimeType = file.getMimeType();
        if (StringUtils2.isEmpty(mimeType)) {
            mimeType = MimeTypes.getMimeType(FileTypes.getExtension(file.getName()));
            if (StringUtils2.isEmpty(mimeType)) {
                mimeType = "application/octet-stream";
            }
        }
        return MediaType.parse(mimeType);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The length is read once. last is true when the running count reaches it, so a stream
        // that yields a different byte count never reports last.
        final long length = file.length();
        long sentBytes = 0;
        byte[] data = new byte[BUFFER_SIZE];
        int readBytes;
        InputStream reader = ContextProvider.getContext().getContentResolver().openInputStream(file.getUri());
        try {
            while ((readBytes = reader.read(data)) != -1) {
                sentBytes += readBytes;
                final long contentLength = sentBytes;
                sink.write(data, 0, readBytes);
                // A null listener is allowed. Callbacks are queued on the main looper and may run
                // after writeTo has returned.
                mainHandler.post(() -> {
                    if (listener != null) {
                        listener.onProgress(contentLength, length, contentLength == length);
                    }
                });
            }
        } finally {
            // The stream is closed even when a read or write throws, and the exception then
            // propagates to the caller.
            reader.close();
        }
    }
}
