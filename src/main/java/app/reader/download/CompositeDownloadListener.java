/*
 * Fans each download callback out to a set of listeners, which may themselves be composites, so
 * one task can notify many observers through a single listener object.
 */
package app.reader.download;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class CompositeDownloadListener implements DownloadListener {

    /**
     * A HashSet, so a listener equal to one already present is stored only once, and the order in
     * which listeners are called is not defined.
     */
    public Set<DownloadListener> listeners = new HashSet<>();

    public void addListener(DownloadListener listener) {
        // Null listeners are skipped, so forwarding loops never call through null.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Removal looks inside nested composites first. If any of them removed the listener, true is
     * returned and this set is left untouched, so a listener held both directly and in a nested
     * composite loses only the nested copy.
     */
    public boolean removeListener(DownloadListener listener) {
        boolean flag = false;
        for (DownloadListener downloadListener : listeners) {
            if (downloadListener instanceof CompositeDownloadListener) {
                boolean result = ((CompositeDownloadListener) downloadListener).removeListener(listener);
                if (!flag) {
                    flag = result;
                }
            }
        }
        if (flag) {
            return true;
        }
        return listeners.remove(listener);
    }

    @Override
    public void onCancel(String url) {
        for (DownloadListener listener : listeners) {
            listener.onCancel(url);
        }
    }

    @Override
    public boolean onCheck(String task, Context context, long partialOffset, long partialContentLen) {
        // Every listener is asked, even after one has returned true. The result is true if at
        // least one returned true, and false for an empty set.
        boolean flag = false;
        for (DownloadListener downloadListener : listeners) {
            boolean downloadResult = downloadListener.onCheck(task, context, partialOffset, partialContentLen);
            if (!flag) {
                flag = downloadResult;
            }
        }
        return flag;
    }

    @Override
    public void onComplete(String url) {
        for (DownloadListener downloadListener : listeners) {
            downloadListener.onComplete(url);
        }
    }

    @Override
    public void onError3(String url, Throwable e) {
        for (DownloadListener downloadListener : listeners) {
            downloadListener.onError3(url, e);
        }
    }

    @Override
    public void onPause2(String url) {
        for (DownloadListener downloadListener: listeners){
            downloadListener.onPause2(url);
        }
    }

    @Override
    public void onProgress(String url, long totalLength, long completedLength, long bandWidth) {
        for (DownloadListener downloadListener: listeners){
            downloadListener.onProgress(url,totalLength,completedLength,bandWidth);
        }
    }

    @Override
    public void onStart2() {

    }

    @Override
    public void onQueued(String task) {
        for (DownloadListener downloadListener: listeners){
            downloadListener.onQueued(task);
        }
    }

    public void clearListeners() {
        listeners.clear();
    }
}
