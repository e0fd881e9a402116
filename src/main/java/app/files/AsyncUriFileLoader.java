/*
 * Builds files from uris on a new background thread per call and returns live data that stays
 * empty until that thread posts its result. The single-uri method may post null when no file can
 * be built, while the list method drops such entries, so its list can be shorter than the input.
 */
package app.files;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.elnoren.files.UriFile;

import java.util.ArrayList;
import java.util.List;

/** An async file loader. */
public class AsyncUriFileLoader implements UriFile.UriFileLoader {

    @Override
    public LiveData<UriFile> loadFile(@NonNull Context context, @NonNull Uri uri) {
        // Only the application context is captured by the thread, so the running thread holds no
        // reference to an activity.
        Context appContext = context.getApplicationContext();
        MediatorLiveData<UriFile> data = new MediatorLiveData<>();
        new Thread(() -> {
            UriFile file = DefaultUriFileFactory.buildFromUri(appContext, uri);
            data.postValue(file);
        }).start();
        return data;
    }

    @Override
    public LiveData<List<UriFile>> loadFiles(@NonNull Context context, @NonNull List<Uri> uris) {
        Context appContext = context.getApplicationContext();
        List<Uri> uriList = new ArrayList<>(uris);
        MediatorLiveData<List<UriFile>> data = new MediatorLiveData<>();
        new Thread(() -> {
            List<UriFile> files = new ArrayList<>();
            for (Uri uri : uriList) {
                UriFile file = DefaultUriFileFactory.buildFromUri(appContext, uri);
                if (file != null)
                    files.add(file);
            }
            data.postValue(files);
        }).start();
        return data;
    }
}
