/*
 * Keeps cache entries in a LiveData list and passes refresh and size requests to a bound cache
 * service's binder. Entries are added, removed and cleared by posting the updated list, and they
 * are matched by key. setSource must run before observeItems or clearCache, because both use the
 * binder without a null check.
 */
package com.elnoren.study.settings.cache;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class CacheViewModel extends AndroidViewModel {

    public CacheService.CacheBinder source;
    public MediatorLiveData<List<CacheItem>> items;

    public CacheViewModel(@NonNull Application application) {
        super(application);
        // Starts with an empty list, so the add, clear and lookup methods find a list from the
        // first call.
        items = new MediatorLiveData<>();
        items.setValue(new ArrayList<>());
    }

    public void setSource(CacheService.CacheBinder source) {
        this.source = source;
    }

    public LiveData<List<CacheItem>> observeItems() {
        return source.getItems();
    }

    public MediatorLiveData<List<CacheItem>> getItems() {
        return items;
    }

    public void clearCache() {
        clearItems();
        source.refresh();
    }

    public void clearItems() {
        List<CacheItem> values = items.getValue();
        // Clears and re-posts the same list object, as addItem does, rather than posting a new
        // one.
        values.clear();
        items.postValue(values);
    }

    public void addItem(CacheItem item) {
        List<CacheItem> values = items.getValue();
        values.add(item);
        items.postValue(values);
    }

    public boolean containsItem(CacheItem item) {
        // Matches by key with Objects.equals, so two null keys count as equal.
        for (CacheItem i : items.getValue()) {
            if (Objects.equals(i.getKey(), item.getKey())) {
                return true;
            }
        }
        return false;
    }

    public void removeItem(CacheItem item) {
        // Works on a copy so that the posted value is a new list object. Only the first entry with
        // a matching key is removed, and the list is posted even when nothing matched.
        List<CacheItem> values = new ArrayList<>();
        values.addAll(items.getValue());
        Iterator<CacheItem> iterator = values.iterator();
        while (iterator.hasNext()) {
            if (Objects.equals(iterator.next().getKey(), item.getKey())) {
                iterator.remove();
                break;
            }
        }
        items.postValue(values);
    }

    public LiveData<Long> getCacheSize() {
        if (source != null) {
            return source.clearItems(items.getValue());
        } else {
            // Without a binder, returns a fresh LiveData that delivers 0 once the posted value is
            // dispatched.
            MutableLiveData<Long> size = new MediatorLiveData<>();
            size.postValue(0L);
            return size;
        }
    }

}
