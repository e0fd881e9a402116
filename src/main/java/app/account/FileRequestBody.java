/*
 * Streams a local file as an OkHttp request body of type application/octet-stream. It reads the
 * file in 2048-byte chunks and reports upload progress as a whole percentage to an optional
 * listener, which can be set any time before the body is written.
 */
package app.account;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

import app.dalvifen.ProgressListener;

public class FileRequestBody extends RequestBody {

    public static final int BUFFER_SIZE = 2048;

    public String filePath;
    public ProgressListener progressListener;

    public FileRequestBody(String filePath) {
        this.filePath = filePath;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public long contentLength() throws IOException {
        return new File(filePath).length();
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("application/octet-stream");
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        File file = new File(filePath);
        long fileLength = file.length();
        long total = 0;
        int bytesRead = -1;
        byte[] buffer = new byte[BUFFER_SIZE];

        FileInputStream in = new FileInputStream(file);
        try {
            while ((bytesRead = in.read(buffer)) != -1) {
                total += bytesRead;
                sink.write(buffer, 0, bytesRead);

                // Percent is computed from the file length taken before reading: a 5000-byte file
                // gives 40 after the first 2048 bytes. It is capped at 100 in case more bytes are
                // read than that length. An empty file never enters the loop, so no progress is
                // reported.
                int percent = (int)((float)total/fileLength * 100);
                if (percent > 100) {
                    percent = 100;
                }

                if (progressListener != null) {
                    progressListener.onProgress(percent);
                }
            }
        } finally {
                in.close();
        }
    }

}
