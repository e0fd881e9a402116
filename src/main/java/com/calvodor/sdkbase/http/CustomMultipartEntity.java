/*
 * A multipart entity that reports upload progress through a two-method listener. writeTo wraps the
 * target in a counting stream that carries the listener, the current description and the content
 * length read at that moment. Each write forwards the bytes, adds their count and then calls
 * transferred and infor with the running total.
 */
package com.calvodor.sdkbase.http;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class CustomMultipartEntity extends MultipartEntity
{
    public static interface ProgressListener
    {
        void transferred(long num, long total);

        void infor(String description, long num, long total);
    }

    /**
     * Must not be null when writing, since every write calls both of its methods.
     */
    public final ProgressListener listener;

    /**
     * Read when writeTo starts, so it must be set before the upload begins; later changes do not
     * reach a stream that has already been made.
     */
    public String mDescription;

    public CustomMultipartEntity(final ProgressListener listener)
    {
        super();
        this.listener = listener;
    }

    public void setDescription(String description)
    {
        this.mDescription = description;
    }

    public CustomMultipartEntity(final HttpMultipartMode mode, final ProgressListener listener)
    {
        super(mode);
        this.listener = listener;
    }

    public CustomMultipartEntity(final HttpMultipartMode mode, final String boundary, final Charset charset, final ProgressListener listener)
    {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException
    {
        // getContentLength is read once here. A negative value, which HttpEntity uses for an
        // unknown length, is stored as total unchanged.
        super.writeTo(new CountingOutputStream(outstream, this.listener, mDescription, this.getContentLength()));
    }

    /**
     * Static, so it depends only on the values passed to its constructor.
     */
    public static class CountingOutputStream extends FilterOutputStream
    {

        public final ProgressListener listener;

        public final String description;

        /**
         * Bytes written by this stream so far; since each writeTo makes a new stream, every upload
         * counts from zero.
         */
        public long transferred;

        public final long total;

        public CountingOutputStream(final OutputStream out, final ProgressListener listener, final String description, final long total)
        {
            super(out);
            this.listener = listener;
            this.description = description;
            this.total = total;
            this.transferred = 0;
        }

        public void write(byte[] b, int off, int len) throws IOException
        {
            out.write(b, off, len);
            // Counted only after out.write returns, so a failed write reports nothing. For
            // example, a 1000-byte body written as 600 and then 400 bytes reports (600, 1000) and
            // then (1000, 1000).
            this.transferred += len;
            this.listener.transferred(this.transferred, this.total);
            this.listener.infor(this.description, this.transferred, this.total);
        }

        public void write(int b) throws IOException
        {
            out.write(b);
            this.transferred++;
            this.listener.transferred(this.transferred, this.total);
            this.listener.infor(this.description, this.transferred, this.total);
        }

    }

}
