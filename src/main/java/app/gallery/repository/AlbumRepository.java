/*
 * Singleton repository that loads media folders off the main thread and returns them as LiveData.
 * loadAlbumFolders returns a LiveData with no value yet, and the background task builds folders
 * from the given type, Uri mode and filters. The callback then posts either the result or, on
 * error, an empty list.
 */
package app.gallery.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.elnoren.gallery.AlbumSelector;
import com.elnoren.gallery.album.bean.AlbumFolder;

import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import gallery.album.AlbumLoader;

import java.util.ArrayList;
import java.util.List;

public class AlbumRepository {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    public static volatile AlbumRepository instance;

    /**
     * The second null test inside the lock stops two threads that both passed the first test from
     * creating two instances.
     */
    public static AlbumRepository getInstance() {
        if (instance == null) {
            synchronized (AlbumRepository.class) {
                if (instance == null) {
                    instance = new AlbumRepository();
                }
            }
        }
        return instance;
    }

    /**
     * 获取文件夹
     */
    public LiveData<List<AlbumFolder>> loadAlbumFolders(final Context context
            , final int type
            , final AlbumSelector.UriMode uriMode
            , final List<String> filters) {
        final MutableLiveData<List<AlbumFolder>> data = new MutableLiveData<>();
        TaskExecutor taskExecutor = null;
        taskExecutor.background()
                .execute(new BackgroundTask<List<AlbumFolder>>() {
                    @Override
                    public List<AlbumFolder> doInBackground() {
                        return AlbumLoader.buildAlbumFolders(context, type, uriMode, filters);
                    }
                }).addCallback(new TaskCallback<List<AlbumFolder>>() {
            @Override
            public void onComplete(List<AlbumFolder> albums) {
                // postValue is used because the callback may run off the main thread; on error
                // observers receive an empty list rather than no value.
                data.postValue(albums);
            }

            @Override
            public void onError(Throwable t) {
                data.postValue(new ArrayList<>());
            }
        });
        return data;
    }
}
