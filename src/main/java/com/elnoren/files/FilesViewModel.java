/*
 * Holds the picker's selection, a list of UriFile, together with the SelectOptions passed in, and
 * publishes the list through liveFiles after each change. The same list instance is published
 * every time, so observers receive the same object with new contents. Files are matched by
 * comparing their URIs.
 */
package com.elnoren.files;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FilesViewModel extends AndroidViewModel {

    public List<UriFile> files = new ArrayList<>();
    public MediatorLiveData<List<UriFile>> liveFiles = new MediatorLiveData<>();
    public SelectOptions options;

    public FilesViewModel(@NonNull Application application, @NonNull SelectOptions options) {
        super(application);
        this.options = options;

        // postValue delivers the empty list to observers later, on the main thread.
        liveFiles.postValue(files);
    }

    public SelectOptions getOptions() {
        return options;
    }

    public LiveData<List<UriFile>> getLiveFiles() {
        return liveFiles;
    }

    public boolean isSingleSelect() {
        // Single-select means a maximum count of exactly 1.
        return options.getMaxCount() == 1 ? true : false;
    }

    /**
     * Adds without checking for duplicates; containsFile does that check by URI.
     */
    public void addFile(UriFile uriFile) {
        files.add(uriFile);
        liveFiles.setValue(files);
    }

    public boolean containsFile(UriFile uriFile) {
        for(UriFile file: files) {
            if(file.getUri().compareTo(uriFile.getUri()) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first entry with an equal URI, and republishes only when something was
     * removed.
     */
    public void removeFile(UriFile uriFile) {
        boolean hasRemoved = false;
        for(Iterator<UriFile> iter = files.iterator(); iter.hasNext();) {
            UriFile file = iter.next();
            if(file.getUri().compareTo(uriFile.getUri()) == 0) {
                iter.remove();
                hasRemoved = true;
                break;
            }
        }
        if(hasRemoved) {
            liveFiles.setValue(files);
        }
    }
}
