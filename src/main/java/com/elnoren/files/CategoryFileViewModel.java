/*
 * Holds six per-category file lists and decides whether a file may be selected, based on the
 * options of a shared FilesViewModel. The constructor builds an extension filter from the options'
 * accept and exclude lists. getCategoryFiles picks one of the lists for this view model's
 * category. validate checks the selection count, then the minimum size, then the maximum size, and
 * returns the first failure as a rejected ToggleItem with a message.
 */
package com.elnoren.files;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.NonNull;

import app.files.ExtensionFilter;
import app.files.ToggleItem;

import java.util.List;

public class CategoryFileViewModel extends AndroidViewModel {

    public Category category;

    public ExtensionFilter fileFilter;

    public FilesViewModel filesViewModel;

    /**
     * None of the six lists is filled in this class, so callers that read them depend on something
     * else posting values.
     */
    public MediatorLiveData<List<UriFile>> images = new MediatorLiveData<>();

    public MediatorLiveData<List<UriFile>> videos = new MediatorLiveData<>();

    public MediatorLiveData<List<UriFile>> audios = new MediatorLiveData<>();

    public MediatorLiveData<List<UriFile>> documents = new MediatorLiveData<>();

    public MediatorLiveData<List<UriFile>> apks = new MediatorLiveData<>();

    public MediatorLiveData<List<UriFile>> zips = new MediatorLiveData<>();

    public CategoryFileViewModel(@NonNull Application application, @NonNull Category category, @NonNull FilesViewModel filesViewModel) {
        super(application);
        this.category = category;
        this.filesViewModel = filesViewModel;
        // The filter is built once from the options at construction, so isAcceptable uses the
        // accept and exclude extensions as they were at that moment.
        this.fileFilter = new ExtensionFilter(filesViewModel.getOptions().getAcceptFileExtensions(),
                filesViewModel.getOptions().getExcludeFileExtensions());
    }

    public MediatorLiveData<List<UriFile>> getApks() {
        return apks;
    }

    public MediatorLiveData<List<UriFile>> getAudios() {
        return audios;
    }

    public Category getCategory() {
        return category;
    }

    public MediatorLiveData<List<UriFile>> getDocuments() {
        return documents;
    }

    /**
     * Matches on the category's numeric category field, which is also used as a string resource id
     * in the error below, so two categories sharing that value would resolve to the first branch.
     * A category matching none of the six throws instead of returning null.
     */
    public MediatorLiveData<List<UriFile>> getCategoryFiles() {
        if (category.category == Category.IMAGE.category) {
            return getImages();
        } else if (category.category == Category.VIDEO.category) {
            return getVideos();
        } else if (category.category == Category.AUDIO.category) {
            return getAudios();
        } else if (category.category == Category.DOCUMENT.category) {
            return getDocuments();
        } else if (category.category == Category.APK.category) {
            return getApks();
        } else if (category.category == Category.ZIP.category) {
            return getZips();
        }
        // The exception message ends with the category's name, resolved from its resource id.
        throw new RuntimeException("不支持的文件类型：" + getApplication().getString(category.category));
    }

    public FilesViewModel getFilesViewModel() {
        return filesViewModel;
    }

    public MediatorLiveData<List<UriFile>> getImages() {
        return images;
    }

    public MediatorLiveData<List<UriFile>> getVideos() {
        return videos;
    }

    public MediatorLiveData<List<UriFile>> getZips() {
        return zips;
    }

    public boolean isSingleSelect() {
        // True only when the max count is exactly 1.
        return filesViewModel.getOptions().getMaxCount() == 1;
    }

    private boolean isBelowMinSize(UriFile imageColumns) {
        return imageColumns.length() < filesViewModel.getOptions().getMinFileSize();
    }

    private boolean isAboveMaxSize(UriFile imageColumns) {
        // A max size of zero or less means no upper limit. For example, with a max of 10485760
        // bytes, a file of 10485761 bytes is rejected and one of 10485760 is accepted.
        return (filesViewModel.getOptions().getMaxFileSize() > 0) && (imageColumns.length() > filesViewModel.getOptions().getMaxFileSize());
    }

    /**
     * The checks run in a fixed order and the first failure wins, so a full selection reports the
     * count limit even for a file that is also too large. Size limits are converted from bytes to
     * megabytes and shown with an "MB" suffix, and success carries a null message.
     */
    public ToggleItem validate(UriFile selection) {
        if (isCountLimitReached()) {
            return new ToggleItem(false, getApplication().getString
                    (R.string.cx_files_select_exceeds_count_limit, filesViewModel.getOptions().getMaxCount()));
        }
        if (isBelowMinSize(selection)) {
            return new ToggleItem(false, getApplication().getString
                    (R.string.cx_files_file_size_below_lower_limit, StorageUnit.BYTES.toMegabytes(filesViewModel.getOptions().getMinFileSize()) + "MB"));
        }
        if (isAboveMaxSize(selection)) {
            return new ToggleItem(false, getApplication().getString
                    (R.string.cx_files_file_size_exceeds_upper_limit, StorageUnit.BYTES.toMegabytes(filesViewModel.getOptions().getMaxFileSize()) + "MB"));
        }
        return new ToggleItem(true, null);
    }

    private boolean isCountLimitReached() {
        // Requires the live file list to already hold a value, because it is dereferenced
        // directly. For example, with a max count of 9 and 9 files already selected, the limit
        // counts as reached.
        return filesViewModel.getLiveFiles().getValue().size() >= filesViewModel.getOptions().getMaxCount();
    }

    public boolean isAcceptable(UriFile file) {
        return fileFilter.accept(file);
    }
}
