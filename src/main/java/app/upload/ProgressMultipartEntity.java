/*
 * Multipart HTTP request body that reports upload progress and can be cancelled. writeTo wraps the
 * target stream in ProgressOutputStream, which forwards each block write and passes the running
 * byte total to the listener. Cancelling sets a flag on both the entity and the wrapper stream
 * currently in use.
 */
package app.upload;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultipartEntity extends MultipartEntity {

    public final ProgressListener listener;
    public boolean canceled = false;
    public ProgressOutputStream stream;

    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // A cancelled entity writes nothing. Otherwise each call creates a fresh wrapper whose
        // count starts at zero, so a repeated write reports progress from zero again.
        if (!canceled) {
            this.stream = new ProgressOutputStream(outstream, listener);
            super.writeTo(this.stream);
        }
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
        // Passes the flag to the stream made by the latest writeTo, so a transfer already under
        // way stops at its next block write.
        if (stream != null) stream.setCanceled(canceled);
    }

    /**
     * Used to report how much of the data has been transferred so far
     */
    public interface ProgressListener {
        void transferred(long num);
    }

    public ProgressMultipartEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }

    public ProgressMultipartEntity(HttpMultipartMode mode,
                                   final ProgressListener listener) {
        super(mode);
        this.listener = listener;
    }

    public ProgressMultipartEntity(HttpMultipartMode mode, final String boundary,
                                   final Charset charset, final ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    /**
     * Only the block write methods are overridden; single-byte write(int) passes through
     * FilterOutputStream without being counted.
     */
    public static class ProgressOutputStream extends FilterOutputStream {

        public final ProgressListener listener;
        public long transferred;
        public boolean canceled;

        public ProgressOutputStream(final OutputStream out,
                                    final ProgressListener listener) {
            super(out);
            this.listener = listener;
            transferred = 0L;
        }

        public void setCanceled(boolean canceled) {
            this.canceled = canceled;
        }

        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public void write(byte[] buffer, int offset, int length)
                throws IOException {
            if (!canceled) {
                out.write(buffer, offset, length);
                // The listener gets the running total, not the block size: blocks of 4096 and then
                // 1000 bytes report 4096, then 5096.
                transferred += length;
                listener.transferred(transferred);
            } else {
                // Once cancelled, the block is dropped and the underlying stream is closed, which
                // ends the transfer.
                out.close();
            }
        }

        @Override
        public void write(byte[] b) throws IOException {
            // FilterOutputStream.write(byte[]) delegates to write(b, 0, b.length), so whole-array
            // writes are counted and checked for cancellation too.
            super.write(b);
        }

    }

}
