/*
 * Holds the file selection for one cache category and forwards reads and deletions to the bound
 * CacheService binder. Call setService and setKey before getCacheItem or deleteSelected, since
 * both use service and key directly. Files are matched by path, not by identity.
 */
package com.elnoren.study.settings.cache;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class CacheFileViewModel extends AndroidViewModel {
    public MediatorLiveData<List<CacheFile>> selectedFiles;
    public CacheService.CacheBinder service;
    public String key;

    public CacheFileViewModel(@NonNull Application application) {
        super(application);
        selectedFiles = new MediatorLiveData<>();

        // Starts with an empty list so isSelected, addFile and removeFile can use getValue without
        // a null check.
        selectedFiles.setValue(new ArrayList<>());
    }

    public void setService(CacheService.CacheBinder service) {
        this.service = service;
    }

    public LiveData<CacheItem> getCacheItem(){
        return service.getItem(key);
    }

    public LiveData<List<CacheFile>> getSelectedFiles() {
        return selectedFiles;
    }

    public void clearAll(){
        clearSelection();
        service.refresh();
    }

    public void clearSelection() {
        selectedFiles.postValue(new ArrayList<>());
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isSelected(CacheFile cacheFile) {
        for (CacheFile file : selectedFiles.getValue()){
            if (Objects.equals(file.getPath(), cacheFile.getPath())){
                return true;
            }
        }
        return false;
    }

    /**
     * addFile and removeFile change the held list in place without setting a new value, so
     * observers of selectedFiles are not notified; only clearSelection posts a fresh list. Adding
     * one path twice keeps two entries, and removeFile drops only the first.
     */
    public void removeFile(CacheFile cacheFile) {
        Iterator<CacheFile> it = selectedFiles.getValue().iterator();
        while (it.hasNext()){
            CacheFile n = it.next();
            if (Objects.equals(n.getPath(), cacheFile.getPath())){
                it.remove();
                break;
            }
        }
    }

    public void addFile(CacheFile cacheFile){
        selectedFiles.getValue().add(cacheFile);
    }

    public LiveData<Long> deleteSelected() {
        // Deletes the selected files of this key; the returned LiveData receives the freed byte
        // count, or 0 if the task fails.
        return service.clearFiles(key, selectedFiles.getValue());

    }
}
