package app.callback;

import java.util.List;

/**
 * Told each time a loader has data: the whole current list, which may be empty.
 */
public interface DataCallback<T> {
    void onDataLoaded(List<T> data);
}
