/*
 * Publishes the fixed list of six file categories as LiveData and refreshes the count shown for
 * each one. CATEGORIES is a static list of the shared Category constants, in order from image to
 * ZIP. updateCounts writes new counts onto those constants and reposts the same list so that
 * observers redraw.
 */
package com.elnoren.files;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.NonNull;

import java.util.ArrayList;

public class CategoryViewModel extends AndroidViewModel {

    /**
     * Static and shared by every instance, so its order is the order in which categories are
     * published.
     */
    public static final ArrayList<Category> CATEGORIES = new ArrayList<>();

    public FilesViewModel filesViewModel;

    public MediatorLiveData<ArrayList<Category>> categoriesData = new MediatorLiveData<>();

    static {
        CATEGORIES.add(Category.IMAGE);
        CATEGORIES.add(Category.VIDEO);
        CATEGORIES.add(Category.AUDIO);
        CATEGORIES.add(Category.DOCUMENT);
        CATEGORIES.add(Category.APK);
        CATEGORIES.add(Category.ZIP);
    }

    public CategoryViewModel(@NonNull Application application, @NonNull FilesViewModel filesViewModel) {
        super(application);
        this.filesViewModel = filesViewModel;
        this.categoriesData.postValue(CATEGORIES);
    }

    public LiveData<ArrayList<Category>> getCategories(){
        return categoriesData;
    }

    public FilesViewModel getFilesViewModel() {
        return filesViewModel;
    }

    /**
     * Writes into the static Category constants, so every holder of those objects sees the new
     * counts. Reposting the same list instance notifies observers even though the list itself has
     * not changed.
     */
    public void updateCounts(CategoryFiles.CategoryCounts counts) {
        Category.IMAGE.count = counts.imageCount;
        Category.VIDEO.count = counts.videoCount;
        Category.AUDIO.count = counts.audioCount;
        Category.DOCUMENT.count = counts.documentCount;
        Category.APK.count = counts.apkCount;
        Category.ZIP.count = counts.zipCount;
        categoriesData.postValue(CATEGORIES);
    }
}
