/*
 * Implements every DownloadListener callback as a no-op, for places that need a listener but no
 * reaction.
 */
package app.reader.download;

import android.content.Context;

public class EmptyDownloadListener implements DownloadListener {

    @Override
    public void onCancel(String url) {
    }

    @Override
    public boolean onCheck(String task, Context context, long partialOffset, long partialContentLen) {
        // Returning false means that, inside a CompositeDownloadListener, this listener never
        // turns the combined onCheck result true.
        return false;
    }

    @Override
    public void onComplete(String url) {
    }

    @Override
    public void onError3(String url, Throwable e) {
    }

    @Override
    public void onPause2(String url) {
    }

    @Override
    public void onProgress(String url, long totalLength, long completedLength, long bandWidth) {
    }

    @Override
    public void onQueued(String url) {
    }

    @Override
    public void onStart2() {
    }

}
