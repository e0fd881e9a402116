/*
 * A multipart entity that reports upload progress. writeTo wraps the target stream in a counter,
 * and each write passes the bytes on and then tells the listener the running byte total. A new
 * counter is made for each writeTo, so the count starts at zero every time.
 */
package com.calvodor.sdkbase.http;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class BaseCustomMultipartEntity extends MultipartEntity {
	
	/**
	 * Must not be null once writeTo runs, because every write calls it.
	 */
	public final UploadProgressListener mListener;

	public BaseCustomMultipartEntity(UploadProgressListener listener) {
		super();
		this.mListener = listener;
	}

	public BaseCustomMultipartEntity(final HttpMultipartMode mode, final UploadProgressListener listener) {
		super(mode);
		this.mListener = listener;
	}

	public BaseCustomMultipartEntity(final HttpMultipartMode mode, final String boundary, final Charset charset, final UploadProgressListener listener) {
		super(mode, boundary, charset);
		this.mListener = listener;
	}

	public void writeTo(final OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream));
	}

	/**
	 * Non-static, so it reaches the enclosing entity's listener.
	 */
	public class CountingOutputStream extends FilterOutputStream {
		
		public OutputStream mOutStream;
		/**
		 * Holds cumulative bytes written, not a percentage; writes of 4096 and then 100 bytes
		 * report 4096 and then 4196.
		 */
		public int mProgressValue;
		public int mLastProgressValue;

		public CountingOutputStream(final OutputStream out) {
			super(out);
			this.mOutStream = out;
			this.mProgressValue = 0;
			this.mLastProgressValue = 0;
		}

		public void write(byte[] b, int off, int len) throws IOException {
			mOutStream.write(b, off, len);
			mProgressValue += len;
			mListener.progress(this.mProgressValue);
		}

		public void write(int b) throws IOException {
			mOutStream.write(b);
			mProgressValue ++;
			mListener.progress(this.mProgressValue);
		}
	}
}
