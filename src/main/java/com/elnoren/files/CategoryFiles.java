/*
 * Queries the device's media store for images, videos and audio, plus one combined query for
 * documents, APKs and archives. Each result is published as LiveData, together with a shared
 * CategoryCounts tally. getInstance keeps one instance per activity in a static map and removes it
 * when that activity is destroyed. reload starts all four queries and uses a countdown latch so a
 * second reload is ignored while any query has yet to deliver. Every result callback mutates the
 * same counts object and then reposts it.
 */
package com.elnoren.files;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import app.files.CompositeMediaFilter;
import app.files.FileTypes;
import app.files.MediaNameFilter;
import app.files.MediaQueries;
import app.files.MediaSizeFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class CategoryFiles {

    /**
     * Keyed by the activity object itself, so a recreated activity is a new key and gets a fresh
     * instance with fresh queries.
     */
    public static final HashMap<LifecycleOwner, CategoryFiles> INSTANCES = new HashMap<>();

    /**
     * Counted down once per query delivery, and replaced only when a reload starts after all four
     * queries have delivered.
     */
    public CountDownLatch latch;

    public MediatorLiveData<ArrayList<ImageColumns>> images = new MediatorLiveData<>();

    public MediatorLiveData<ArrayList<VideoColumns>> videos = new MediatorLiveData<>();

    public MediatorLiveData<ArrayList<AudioColumns>> audios = new MediatorLiveData<>();

    public MediatorLiveData<ArrayList<FileColumns>> documents = new MediatorLiveData<>();

    public MediatorLiveData<ArrayList<FileColumns>> apks = new MediatorLiveData<>();

    public MediatorLiveData<ArrayList<FileColumns>> zips = new MediatorLiveData<>();

    public MediatorLiveData<CategoryCounts> counts = new MediatorLiveData<>();

    public Context context;

    public CategoryFiles(Context context) {
        // Only the application context is kept, so the forever-observers registered in reload do
        // not hold the activity.
        this.context = context.getApplicationContext();
        // The single counts object posted here is read back and mutated by every query callback in
        // reload.
        this.counts.postValue(new CategoryCounts());
        reload();
    }

    public LiveData<ArrayList<AudioColumns>> getAudios() {
        return audios;
    }

    /**
     * The lookup is repeated inside the lock so that two callers racing past the first check
     * cannot both create and register an instance.
     */
    public static CategoryFiles getInstance(FragmentActivity activity) {
        CategoryFiles instance = INSTANCES.get(activity);
        if (instance == null) {
            synchronized (CategoryFiles.class) {
                instance = INSTANCES.get(activity);
                if (instance == null) {
                    instance = new CategoryFiles(activity);
                    INSTANCES.put(activity, instance);

                    // Removing the entry on ON_DESTROY lets the map release the activity and this
                    // instance once the activity is gone.
                    activity.getLifecycle().addObserver(new GenericLifecycleObserver() {

                        @Override
                        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                            if (event == Lifecycle.Event.ON_DESTROY) {
                                INSTANCES.remove(activity);
                            }
                        }
                    });
                }
            }
        }
        return instance;
    }

    public static HashMap getInstances(){
        return INSTANCES;
    }

    public LiveData<CategoryCounts> getCounts() {
        return counts;
    }

    public LiveData<ArrayList<FileColumns>> getApks() {
        return apks;
    }

    public LiveData<ArrayList<FileColumns>> getDocuments() {
        return documents;
    }

    public LiveData<ArrayList<ImageColumns>> getImages() {
        return images;
    }

    public LiveData<ArrayList<VideoColumns>> getVideos() {
        return videos;
    }

    public LiveData<ArrayList<FileColumns>> getZips() {
        return zips;
    }

    public void reload() {
        // The first call finds no latch. Later calls return early until all four queries of the
        // previous reload have counted down.
        if (latch != null && latch.getCount() > 0) {
            return;
        }
        // One count per query: images, videos, audio and other files.
        latch = new CountDownLatch(4);

        MediaQueries.queryImages(context, MediaColumns.SIMPLE_PROJECTION, null,
                new MediaSizeFilter(1L, -1L))
                .observeForever(imageList -> {
                    // observeForever also delivers later re-query results, and each of these
                    // counts down again; counting down at zero has no effect.
                    latch.countDown();
                    images.postValue(imageList);
                    // Mutates the shared tally in place and reposts it so that observers of counts
                    // are notified with the new image count.
                    CategoryCounts c = counts.getValue();
                    c.imageCount = imageList.size();
                    counts.postValue(c);
                });
        MediaQueries.queryVideos(context, VideoColumns.SIMPLE_PROJECTION, null,
                new MediaSizeFilter(1L, -1L))
                .observeForever(videoList -> {
                    latch.countDown();
                    videos.postValue(videoList);
                    CategoryCounts c = counts.getValue();
                    c.videoCount = videoList.size();
                    counts.postValue(c);
                });
        MediaQueries.queryAudio(context, AudioColumns.SIMPLE_PROJECTION, null,
                new MediaSizeFilter(1L, -1L))
                .observeForever(audioList -> {
                    latch.countDown();
                    audios.postValue(audioList);
                    CategoryCounts c = counts.getValue();
                    c.audioCount = audioList.size();
                    counts.postValue(c);
                });

        // The three extension groups are merged so that a single file query can fetch all of them;
        // the results are split back by extension below.
        List<String> list = new ArrayList<>();
        Collections.addAll(list, FileTypes.DOCUMENT_EXTENSIONS);
        Collections.addAll(list, FileTypes.APK_EXTENSIONS);
        Collections.addAll(list, FileTypes.ARCHIVE_EXTENSIONS);
        String[] extensions = new String[list.size()];
        list.toArray(extensions);
        MediaQueries
                .queryFiles(context, MediaColumns.SIMPLE_PROJECTION,
                        null,
                        new CompositeMediaFilter(new MediaNameFilter(extensions, null),
                                new MediaSizeFilter(1L, -1L)))
                .observeForever(fileList -> {
                    // Splitting the list runs on a new thread for every delivery, which is why the
                    // results are published with postValue rather than setValue.
                    new Thread(() -> {
                        latch.countDown();
                        ArrayList<FileColumns> docs = new ArrayList<>();
                        ArrayList<FileColumns> apkList = new ArrayList<>();
                        ArrayList<FileColumns> zipList = new ArrayList<>();
                        Iterator<FileColumns> iterator = fileList.iterator();
                        while (iterator.hasNext()) {
                            FileColumns fileColumns = iterator.next();
                            String extension = FileTypes.getExtension(fileColumns.getDisplay_name());
                            // A file goes only to the first group whose extension test matches, in
                            // the order document, APK, archive. Files matching none of the three
                            // are dropped.
                            if (FileTypes.isDocument(extension)) {
                                docs.add(fileColumns);
                            } else if (FileTypes.isApk(extension)) {
                                apkList.add(fileColumns);
                            } else if (FileTypes.isArchive(extension)) {
                                zipList.add(fileColumns);
                            }
                        }
                        documents.postValue(docs);
                        apks.postValue(apkList);
                        zips.postValue(zipList);
                        CategoryCounts c = counts.getValue();
                        c.documentCount = docs.size();
                        c.apkCount = apkList.size();
                        c.zipCount = zipList.size();
                        counts.postValue(c);
                    }).start();
                });
    }

    /**
     * A mutable holder that is shared and updated in place by the reload callbacks, not copied.
     */
    public static class CategoryCounts {
        public int videoCount;
        public int imageCount;
        public int audioCount;
        public int documentCount;
        public int apkCount;
        public int zipCount;
    }

}
