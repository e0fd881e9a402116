/*
 * Fetches playback data for list items in one process-wide instance. It skips a uuid whose request
 * is still in flight, keeps results in an in-memory map and announces each successful load to
 * registered listeners. fetchVideoData marks a uuid as pending and loads through AttVideoLoader.
 * On callback it clears the mark, then caches and notifies. A null result only clears the mark, so
 * that uuid can be fetched again. Listeners are tied to a LifecycleOwner and removed when it is
 * destroyed.
 */
package com.elnoren.mobile.study.home.mainpage2.video.viewmodel;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;

import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;
import com.elnoren.webkit.layer.data.VideoData;

import app.attachment.video.AttVideoLoader;
import app.base2.util.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MainZhiVideoDataManager {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed instance.
     */
    public static volatile MainZhiVideoDataManager instance;
    public Map<String, VideoData> cache = new HashMap<>();
    public List<String> pendingUuids = new ArrayList<>();

    public interface DataListener {
        void onDataLoaded(String uuid, VideoData videoData);
    }

    /**
     * A copy-on-write list lets a listener be removed while notifyListeners is iterating, without
     * a ConcurrentModificationException.
     */
    public List<DataListener> listeners = new CopyOnWriteArrayList<>();

    public static MainZhiVideoDataManager getInstance() {
        if (instance == null) {
            synchronized (MainZhiVideoDataManager.class) {
                if (instance == null) {
                    instance = new MainZhiVideoDataManager();
                }
            }
        }
        return instance;
    }

    public void fetchVideoData(VideoItem item) {
        // Items without attachment info or with an empty objectId2 are skipped entirely.
        if (item == null || item.getAttVideoInfo() == null
                || !StringUtils2.isNotEmpty(item.getAttVideoInfo().getObjectId2()))
            return;
        final String uuid = item.getUuid();
        // A second request for the same uuid is dropped while the first is still pending.
        if (pendingUuids.contains(uuid)) return;
        pendingUuids.add(uuid);
        AttVideoLoader.getInstance().loadVideoByIds(item.getAttVideoInfo().getObjectId2(), "").observeForever(videoData -> {
            // The pending mark is cleared before the null check, so a failed load can be retried.
            pendingUuids.remove(uuid);
            if (videoData != null) {
                cache.put(uuid, videoData);
                notifyListeners(uuid, videoData);
            }
        });
    }

    private void notifyListeners(String uuid, VideoData videoData) {
        for (DataListener listener : listeners) {
            if (listener != null) {
                listener.onDataLoaded(uuid, videoData);
            }
        }
    }

    /**
     * Returns null until a load for this uuid has succeeded.
     */
    public VideoData getVideoData(String uuid) {
        VideoData data = cache.get(uuid);
        return data;
    }

    public void addListener(LifecycleOwner owner, DataListener listener) {
        // A null or already destroyed owner means the listener is not registered at all. Otherwise
        // an ON_DESTROY observer later removes both the listener and itself.
        if (owner != null && owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
            owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        listeners.remove(listener);
                        source.getLifecycle().removeObserver(this);
                    }
                }
            });
            listeners.add(listener);
        }
    }

}
