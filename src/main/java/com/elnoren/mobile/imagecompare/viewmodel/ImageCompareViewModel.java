/*
 * Holds the two images picked for comparison and a list of candidate images inside an
 * AndroidViewModel, so the selection survives configuration changes. Each slot is set on its own,
 * and getSelectedCount reports how many of the two are filled.
 */
package com.elnoren.mobile.imagecompare.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.support.annotation.NonNull;

import com.elnoren.mobile.imagecompare.model.ImageItem;

import java.util.ArrayList;

public class ImageCompareViewModel extends AndroidViewModel {

    public ImageItem firstImage;
    public ImageItem secondImage;
    /**
     * getImageList returns this same list, so callers change the view model's list directly.
     */
    public ArrayList<ImageItem> imageList = new ArrayList<>();

    public ImageCompareViewModel(@NonNull Application application) {
        super(application);
    }

    public void setFirstImage(ImageItem firstImage) {
        this.firstImage = firstImage;
    }

    public void setSecondImage(ImageItem secondImage) {
        this.secondImage = secondImage;
    }

    public ArrayList<ImageItem> getImageList() {
        return imageList;
    }

    public ImageItem getFirstImage() {
        return firstImage;
    }

    public ImageItem getSecondImage() {
        return secondImage;
    }

    /**
     * Counts the non-null slots, giving 0, 1 or 2; for example, a first image set with the second
     * still null gives 1, whichever slot was filled first.
     */
    public int getSelectedCount() {
        int selected =0;
        selected = firstImage != null ? selected+1:selected;
        selected = secondImage != null ? selected+1:selected;
        return selected;
    }


}
