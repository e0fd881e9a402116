/*
 * Uploads a file as an OkHttp request body while reporting progress. writeTo copies the file to
 * the sink in 2048-byte chunks. After each chunk it posts the running byte count, the total and a
 * done flag to the listener on the main thread.
 */
package app.image3;

import android.os.Handler;
import android.os.Looper;

import cloud.belrafen.upload.ProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

// 继承RequestBody，自定义一个类来处理文件上传中的进度通告
public class ProgressFileBody extends RequestBody {
	public final File file;
	public final ProgressListener listener;
	public final RequestBody body;
	public static final int BUFFER_SIZE = 2048;
	public Handler mainHandler = new Handler(Looper.getMainLooper());

	public ProgressFileBody(File file, ProgressListener listener) {
		this.file = file;
		// The delegate body is used only for its octet-stream content type; writeTo writes the
		// bytes itself.
		body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
		this.listener = listener;
	}

	@Override
	public MediaType contentType() {
		return body.contentType();
	}

	@Override
	public long contentLength() throws IOException {
		return file.length();
	}

	@Override
	public void writeTo(BufferedSink out) throws IOException {
		// total is read once before copying, so done is true when the bytes written reach that
		// length. An empty file posts no progress at all.
		final long total = file.length();
		long read = 0;
		byte[] buf = new byte[BUFFER_SIZE];
		FileInputStream in = new FileInputStream(file);
		int len;
		try {
			while ((len = in.read(buf)) != -1) {
				// 累计已读取的字节数
				final long newRead = read + len;
				read = newRead;
				out.write(buf, 0, len);
				// newRead is a fresh final per chunk, so each posted callback reports the count
				// for its own chunk even if it runs later.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						getListener(ProgressFileBody.this).onProgress(newRead, total, newRead == total);
					}
				});
			}
		} finally {
			in.close();
		}
	}

	public static ProgressListener getListener(ProgressFileBody p) {
		return p.listener;
	}
}
