/*
 * Callbacks for a download's lifecycle, each identifying the task or URL, with onCheck returning a
 * boolean answer.
 */
package app.reader.download;

import android.content.Context;

public interface DownloadListener {

	void onComplete(String task);

	void onQueued(String task);

	void onProgress(String task, long percent, long total, long bandWidth);

	boolean onCheck(String task, Context context, long partialOffset, long partialContentLen);

	void onError3(String task, Throwable e);

	void onStart2();

	void onPause2(String url);

	void onCancel(String url);

}
