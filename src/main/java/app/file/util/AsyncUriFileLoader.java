/*
 * Resolves content URIs into UriFile objects inside a TaskExecutor task and hands the results back
 * through LiveData. Both methods create an empty MediatorLiveData, give TaskExecutor a task that
 * calls UriPathResolver.resolveUriFile, post the result with postValue, and return the LiveData at
 * once. Observers therefore see a value only after the task has run.
 */
package app.file.util;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.elnoren.android.file.UriFile;

import app.base2.task.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * UriFile 异步加载器
 */
public class AsyncUriFileLoader implements UriFile.UriFileLoader {

    @Override
    public LiveData<UriFile> loadUriFile(@NonNull Context context, @NonNull Uri uri) {
        // The application context is captured instead of the given one, so the task doesn't keep a
        // shorter-lived context such as an Activity alive.
        final Context applicationContext = context.getApplicationContext();
        final MediatorLiveData<UriFile> liveData = new MediatorLiveData<>();
        TaskExecutor.<UriFile>create().task(() -> {
            final UriFile uriFile = UriPathResolver.resolveUriFile(applicationContext, uri);
            // postValue can be called from any thread and delivers on the main thread; the posted
            // value is null when the URI matches no supported kind.
            liveData.postValue(uriFile);
            return uriFile;
        }).execute();
        return liveData;
    }

    @Override
    public LiveData<List<UriFile>> loadUriFiles(@NonNull Context context, @NonNull List<Uri> uris) {
        final Context applicationContext = context.getApplicationContext();
        // The URI list is copied before the task is created, so later changes to the caller's list
        // don't affect the loop.
        final List<Uri> uriList = new ArrayList<>(uris);
        final MediatorLiveData<List<UriFile>> liveData = new MediatorLiveData<>();
        TaskExecutor.<List<UriFile>>create().task(() -> {
            final List<UriFile> uriFileList = new ArrayList<>();
            for (Uri uri : uriList) {
                final UriFile uriFile = UriPathResolver.resolveUriFile(applicationContext, uri);
                // URIs that can't be resolved are dropped, so the posted list can be shorter than
                // the input: three URIs with one unknown give two entries.
                if (uriFile != null) {
                    uriFileList.add(uriFile);
                }
            }
            liveData.postValue(uriFileList);
            return uriFileList;
        }).execute();
        return liveData;
    }

}
