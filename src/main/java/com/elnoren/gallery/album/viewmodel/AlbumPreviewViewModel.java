/*
 * Holds the state of a preview screen. setup stores the options and host config, and loadAlbums
 * then copies the host's albums and preselected albums into allAlbums and selectedAlbums and posts
 * them. Selection changes go through toggleSelect, checked by canSelect and canProceed.
 * addCapturedUri puts a newly captured item at the current position and swaps it into the
 * selection. notifyResult packs the selected URIs, the multi-select flag and a copy of the
 * captured items into an AlbumSelection for host.albumSorter. The list instances posted to the
 * LiveData objects are the same ones mutated later, so observers that keep them see later changes.
 */
package com.elnoren.gallery.album.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.elnoren.gallery.album.bean.Album;
import com.elnoren.gallery.internal.AlbumOptions;

import app.media.util.MediaUtils;
import app.gallery.preview.selection.AlbumSelection;
import d.g.n.selection.SelectionState;
import d.g.n.album.AlbumConfig;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AlbumPreviewViewModel extends AndroidViewModel {

    /**
     * host is null until setup and again after onCleared; loadAlbums and notifyResult check for
     * null, and other methods that read it directly do not.
     */
    public AlbumConfig host;
    public AlbumOptions options;

    public MediatorLiveData<List<Album>> albumsLiveData = new MediatorLiveData<>();
    public int currentPosition;

    public MediatorLiveData<List<Album>> selectedLiveData = new MediatorLiveData<>();
    /**
     * This is the same instance posted to albumsLiveData, so it is cleared and refilled in place,
     * never replaced.
     */
    public List<Album> allAlbums = new ArrayList<>(); //用于预览的媒体队列
    public List<Album> selectedAlbums = new ArrayList<>();//当前已经选中的媒体队列
    /**
     * New captures are inserted at index 0, so this list is ordered newest first.
     */
    public List<Album> capturedAlbums = new ArrayList<>();
    public boolean useOriginal;

    public AlbumPreviewViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * The host's preselected list is copied by reference into selectedAlbums; the isSelected flag
     * of each Album is not changed here.
     */
    private void loadSelectedAlbums() {
        selectedAlbums.clear();
        if (host.getSelectedAlbums() != null) {
            selectedAlbums.addAll(host.getSelectedAlbums());
        }
        selectedLiveData.postValue(selectedAlbums);
    }


    /**
     * Must run before loadAlbums, checkSizeLimit or canSelect, because they read host and options.
     * useOriginal starts as the host's multi-select flag.
     */
    public void setup(AlbumOptions options, AlbumConfig args) {
        this.options = options;
        this.host = args;
        this.currentPosition = args.getIndex();
        this.useOriginal = args.isMultiSelect();
    }

    /**
     * Returns a LiveData that emits one Boolean. With no size limit it is true at once. If
     * compressSize is still 0, it is estimated on a new thread, stored on the album and compared
     * with maxLimitSize; otherwise the stored value is compared right away. If the estimate
     * throws, compressSize stays 0, so the check passes whenever maxLimitSize is 0 or more.
     */
    public LiveData<Boolean> checkSizeLimit(Album album) {
        MutableLiveData<Boolean> data = new MutableLiveData<>();
        if (options.videoConfig != null && options.videoConfig.supportLimitSize) {
            if (album.getCompressSize() == 0) {
                new Thread(() -> {
                    try {
                        long size = MediaUtils.estimateOutputSize(getApplication(), album.getUri(), 540);
                        album.setCompressSize(size);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    data.postValue(album.getCompressSize() <= options.videoConfig.maxLimitSize);
                }).start();
            } else {
                data.postValue(album.getCompressSize() <= options.videoConfig.maxLimitSize);
            }
        } else {
            data.postValue(true);
        }
        return data;
    }

    public void setCurrentPosition(int position) {
        this.currentPosition = position;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }


    /**
     * Only images can be selected, and an item already selected returns true so it can be
     * deselected. A positive selectedImageMaxCount overrides selectedMaxCount; for example, with
     * selectedImageMaxCount 9 and 9 selected the result is false, and with it at 0,
     * selectedMaxCount 5 and 4 selected the result is true.
     */
    public boolean canSelect(Album album) {
        if (album == null) return false;
        if (!album.getMediaMineType().isImage()) return false; //不支持视频多选
        if (album.isSelected()) return true;
        int selectedCount = selectedAlbums.size();
        if (options.selectedImageMaxCount > 0) {
            return selectedCount < options.selectedImageMaxCount; //寻求是否有够多的图片空间
        }
        return selectedCount < options.selectedMaxCount;
    }


    /**
     * The flag is flipped first and then decides whether to add or remove. Album does not override
     * equals, so remove matches by object identity.
     */
    public void toggleSelect(Album album) {
        if (album == null) return;
        album.setSelected(!album.isSelected());
        if (album.isSelected()) {
            selectedAlbums.add(album);
        } else {
            selectedAlbums.remove(album);
        }
        selectedLiveData.postValue(selectedAlbums);
    }


    public List<Uri> getSelectedUris() {
        List<Uri> uriList = new ArrayList<>();
        for (Album album : selectedAlbums) {
            uriList.add(album.getUri());
        }
        return uriList;
    }


    public boolean isUseOriginal() {
        return useOriginal;
    }

    public boolean hasPreselectedAlbums() {
        return host != null && host.getSelectedAlbums() != null && !host.getSelectedAlbums().isEmpty();
    }

    @Override
    public void onCleared() {
        super.onCleared();
        host = null;
    }

    public long getCurrentSize() {
        Album album = getAlbumAt(getCurrentPosition());
        if (album != null) {
            return album.getSize();
        }
        return 0;
    }

    /**
     * Matches by URI equality rather than identity, so a different Album instance with the same
     * URI is found; the first match wins.
     */
    public int indexOfSelected(Album album) {
        if (album == null) return -1;
        for (int i = 0; i < selectedAlbums.size(); i++) {
            if (Objects.equals(selectedAlbums.get(i).getUri(), album.getUri()))
                return i;
        }
        return -1;
    }

    /**
     * Uses indexOf, which relies on Album's inherited identity equals, so only the same instance
     * is found.
     */
    public int indexOfAlbum(Album album) {
        if (album != null)
            return allAlbums.indexOf(album);
        return -1;
    }


    public void loadAlbums() {
        if (host == null) return;
        allAlbums.clear();
        if (host.getAlbums() != null) {
            allAlbums.addAll(host.getAlbums());
        }
        albumsLiveData.postValue(allAlbums);
        loadSelectedAlbums();
    }

    public List<Album> getSelectedAlbums() {
        return selectedAlbums;
    }


    public LiveData<List<Album>> getSelectedLiveData() {
        return selectedLiveData;
    }

    /**
     * When resultCode is 1 and nothing is selected, the URI of the item at currentPosition is sent
     * instead; for example, with no selection and currentPosition 3 the result holds
     * allAlbums[3]'s URI. The result gets a copy of capturedAlbums, so later captures do not
     * change it.
     */
    public void notifyResult(int resultCode) {
        List<Uri> uris = getSelectedUris();
        /**
         * 没有选中时，默认选中当前图片
         */
        if (resultCode == 1 && uris.isEmpty()) {
            Album album = getAlbumAt(currentPosition);
            if (album != null) {
                uris.add(album.getUri());
            }
        }
        AlbumSelection selection = new AlbumSelection();
        selection.setUris(uris);
        selection.setMultiSelect(useOriginal);
        selection.setAlbums(new ArrayList<>(capturedAlbums));
        if (host != null && host.albumSorter != null) {
            host.albumSorter.onItemClick(selection, resultCode);
        }
    }

    /**
     * Returns true when there is no host or checker. Otherwise it counts the selected images,
     * passes the total through setSelectedCount and the image count through setIndex, and negates
     * the checker's answer, so checkMaxCount returning true blocks the action.
     */
    public boolean canProceed(Activity activity, Album album) {
        if (host == null || host.checker == null)
            return true;
        int imageCount = 0;
        for (Album selectedAlbum : selectedAlbums) {
            if (selectedAlbum.getMediaMineType().isImage()) {
                imageCount++;
            }
        }
        SelectionState state = new SelectionState(album.getMediaMineType());
        state.setSelectedCount(selectedAlbums.size()); //已选数据
        state.setIndex(imageCount);
        return !host.checker.checkMaxCount(activity, options,state);
    }

    /**
     * Only content URIs are checked, by opening and closing a stream; any other scheme is reported
     * available without a check, and a null stream or any exception gives false.
     */
    public boolean isFileAvailable(Album album) {
        if (album == null || album.getUri() == null) return false;
        if ("content".equals(album.getUri().getScheme())) {
            try {
                InputStream in = getApplication().getContentResolver().openInputStream(album.getUri());
                if (in == null) return false;
                in.close();
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    public LiveData<List<Album>> getAlbumsLiveData() {
        return albumsLiveData;
    }

    /**
     * The capture takes the media type of the item at the current position and is inserted at that
     * index, which pushes that item one place right. If that item was selected (found by URI), the
     * capture takes its slot in the same selection order; otherwise it is appended. For example,
     * with current index 2 holding X and selection [A, X], the result is allAlbums[2] = C,
     * allAlbums[3] = X and selection [A, C].
     */
    public void addCapturedUri(Uri captured) {
        if (captured == null)
            return;
        int index = getCurrentPosition();
        Album album = getAlbumAt(index);
        if (album == null)
            return;

        Album capturedAlbum = new Album("");
        capturedAlbum.setUri(captured);
        capturedAlbum.setDateTaken(System.currentTimeMillis());
        capturedAlbum.setMediaMineType(album.getMediaMineType());
        capturedAlbum.setSelected(true);
        capturedAlbums.add(0, capturedAlbum);
        allAlbums.add(index, capturedAlbum);
        int at = indexOfSelected(album);
        if (at >= 0) {
            // The entry removed may be a different instance with the same URI, so both that entry
            // and album have their flags cleared.
            selectedAlbums.remove(at).setSelected(false);
            album.setSelected(false);
            selectedAlbums.add(at, capturedAlbum);
        } else {
            selectedAlbums.add(capturedAlbum);
        }
        albumsLiveData.postValue(allAlbums);
        selectedLiveData.postValue(selectedAlbums);
    }

    public void setUseOriginal(boolean useOriginal) {
        this.useOriginal = useOriginal;
    }


    /**
     * Out-of-range indices, including -1, give null instead of throwing; callers rely on this.
     */
    public Album getAlbumAt(int index) {
        if (index >= 0 && index < allAlbums.size()) {
            return allAlbums.get(index);
        }
        return null;
    }
}
