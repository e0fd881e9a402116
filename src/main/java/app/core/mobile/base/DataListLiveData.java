package app.core.mobile.base;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

/**
 * A list LiveData fed by loads: each update replaces the previous source, so a slow earlier load
 * can no longer overwrite the result of a newer one.
 */
public class DataListLiveData<T> extends MediatorLiveData<T> {

    private LiveData<T> source;

    /**
     * Takes the values of the given load from now on, and stops listening to the previous one.
     */
    public void update(LiveData<T> newSource) {
        if (source != null) {
            removeSource(source);
        }
        source = newSource;
        if (newSource != null) {
            addSource(newSource, new Observer<T>() {
                @Override
                public void onChanged(@Nullable T value) {
                    setValue(value);
                }
            });
        }
    }

    /**
     * Sets an already loaded list, dropping any load still running.
     */
    public void update(T value) {
        if (source != null) {
            removeSource(source);
            source = null;
        }
        setValue(value);
    }
}
