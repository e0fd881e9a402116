/*
 * Implements UploadManager as a process-wide singleton. It forwards video upload work and status
 * queries to VideoUploadManager, obtained each time with the application context captured at
 * construction. Listeners are wrapped in UploadListenerAdapter, kept in a local set and registered
 * with VideoUploadManager. Removal finds them again by the wrapped listener.
 */
package attachment.impl;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;

import app.base.lifecycle.AppLifecycleManager;
import attachment.manager.UploadListener;
import attachment.manager.UploadManager;
import app.attachment.videoupload.VideoUploadManager;

import java.util.HashSet;
import java.util.Iterator;

public class UploadManagerImpl  implements UploadManager {


    public Context context;

    public HashSet<UploadListenerAdapter> listeners = new HashSet<>();

    public static volatile UploadManagerImpl instance;
    public UploadManagerImpl() {
        context = AppLifecycleManager.getInstance().getApplication();
    }

    public static UploadManagerImpl getInstance() {
        if (instance == null) {
            synchronized (UploadManagerImpl.class) {
                if (instance == null) {
                    instance = new UploadManagerImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void enqueueVideoUpload(Attachment attachment, String filePath, int index) {
        VideoUploadManager.getInstance(context).enqueueVideo(attachment, filePath, index);
    }

    @Override
    public int getVideoUploadStatus(Attachment attachment, int playType, String ctx) {
        return VideoUploadManager.getInstance(context).getUploadStatus(attachment, playType, ctx);
    }

    @Override
    public void removeUploadListener(UploadListener listener) {
        // Compares wrapped listeners by reference and drops every matching adapter from both the
        // set and VideoUploadManager. A listener that was never added causes no change.
        Iterator<UploadListenerAdapter> iterator = listeners.iterator();

        while (iterator.hasNext()) {

            UploadListenerAdapter next = iterator.next();
            if (next.getListener() == listener) {
                iterator.remove();
                VideoUploadManager.getInstance(context).removeListener(next);
            }
        }
    }

    @Override
    public void addUploadListener(UploadListener listener) {
        // A fresh adapter is made on every call, so adding the same listener twice leaves two
        // adapters registered until removeUploadListener clears both.
        UploadListenerAdapter adapter = new UploadListenerAdapter(listener);
        listeners.add(adapter);
        VideoUploadManager.getInstance(context).addListener(adapter);
    }
}
