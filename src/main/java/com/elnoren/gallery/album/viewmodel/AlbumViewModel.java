/*
 * Holds the state of an album grid. setup stores the options and a SelectionHolder. loadAlbums
 * gets folders from AlbumRepository, restores any earlier selection from the holder's URIs, and
 * posts the folders. selectFolder picks the folder whose list albumLiveData shows. toggleSelect,
 * addNewAlbum and applySelection keep selectedAlbums and each item's 1-based selectedNum in step.
 * Captured media is resolved in the background by loadCapturedAlbum and then inserted at the head
 * of the folder with bucket ID "-1" (treated as the camera folder) and of its own folder, and
 * selected. The posted lists are the same instances mutated later.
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

import com.elnoren.android.file.UriFile;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.gallery.album.bean.Album;
import com.elnoren.gallery.album.bean.AlbumFolder;
import com.elnoren.gallery.data.MediaMineType;
import com.elnoren.gallery.internal.AlbumOptions;

import app.media.PlayerHolder;
import app.media.util.MediaUtils;
import app.gallery.preview.selection.AlbumSelection;
import app.gallery.repository.AlbumRepository;
import gallery.album.AlbumLoader;
import d.g.n.album.SelectionHolder;
import d.g.n.selection.SelectionState;
import app.base2.task.TaskExecutor;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.util.StringUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AlbumViewModel extends AndroidViewModel {

    public AlbumOptions options;


    public MediatorLiveData<List<AlbumFolder>> folderLiveData = new MediatorLiveData<>();
    /**
     * Cleared and refilled in place by loadAlbums; this instance is what folderLiveData carries.
     */
    public List<AlbumFolder> folders = new ArrayList<>();

    public MediatorLiveData<List<Album>> albumLiveData = new MediatorLiveData<>(); //展示的列表元素

    /**
     * null until selectFolder runs; most readers check it before use.
     */
    public AlbumFolder currentFolder;

    public List<Album> selectedAlbums = new ArrayList<>();//当前已经选中的媒体队列
    public MediatorLiveData<List<Album>> selectedLiveData = new MediatorLiveData<>();

    /**
     * Changed only through setLoaded; nothing in this class reads it.
     */
    public boolean loaded;
    public SelectionHolder selectionConfig;

    public AlbumViewModel(@NonNull Application application) {
        super(application);
    }


    /**
     * Returns the first folder whose bucket ID is "-1", or null, which makes callers skip
     * camera-folder updates.
     */
    private AlbumFolder findCameraFolder() {
        for (AlbumFolder folder : folders) {
            if (Objects.equals("-1", folder.getBucketId())) {
                return folder;
            }
        }
        return null;
    }

    /**
     * Does nothing without saved URIs. Only the camera folder is searched, so URIs found nowhere
     * else stay unselected, and selectedAlbums is cleared only when that folder exists. Numbers
     * follow folder order, not URI order; for example, URIs [u3, u1] against a list [a1(u1), a2,
     * a3(u3)] give [a1 = 1, a3 = 2].
     */
    private void restoreSelection() {
        if (selectionConfig == null || selectionConfig.getUris() == null || selectionConfig.getUris().isEmpty())
            return;
        List<Uri> uris = selectionConfig.getUris();
        AlbumFolder cameraFolder = findCameraFolder();
        if (cameraFolder != null && cameraFolder.getAlbumList() != null) {
            selectedAlbums.clear();
            for (Album album : cameraFolder.getAlbumList()) {
                if (uris.contains(album.getUri())) {
                    album.setSelected(true);
                    selectedAlbums.add(album);
                }
                // Stops scanning once as many items as URIs have been found.
                if (uris.size() == selectedAlbums.size()) {
                    break;
                }
            }
            int index = 0;
            for (Album album : selectedAlbums) {
                album.setSelectedNum(++index);
            }
            selectedLiveData.postValue(selectedAlbums);
        }
    }


    public LiveData<List<Album>> getAlbumLiveData() {
        return albumLiveData;
    }


    public List<Album> getSelectedAlbums() {
        return selectedAlbums;
    }

    /**
     * A copy, so callers can change it without touching the live selection.
     */
    public List<Album> copySelectedAlbums() {
        return new ArrayList<>(selectedAlbums);
    }


    public LiveData<List<Album>> getSelectedLiveData() {
        return selectedLiveData;
    }

    /**
     * Sums the source sizes, not compressSize; the result is 0 when nothing is selected.
     */
    public long getSelectedSize() {
        long size = 0L;
        for (Album selectedAlbum : selectedAlbums) {
            size += selectedAlbum.getSize();
        }
        return size;
    }


    public AlbumFolder getCurrentFolder() {
        return currentFolder;
    }

    public AlbumOptions getOptions() {
        return options;
    }

    public List<Uri> getSelectedUris() {
        List<Uri> uriList = new ArrayList<>();
        for (Album album : selectedAlbums) {
            uriList.add(album.getUri());
        }
        return uriList;
    }


    public SelectionHolder getSelectionConfig() {
        return selectionConfig;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isCameraFolder() {
        return options != null && options.useCamera && currentFolder != null && Objects.equals(currentFolder.getBucketId(), "-1");
    }

    @Override
    public void onCleared() {
        super.onCleared();
        selectionConfig = null;
    }

    /**
     * True only when exactly one item can be selected and the crop config exists and has
     * supportCrop set.
     */
    public boolean isSingleCropMode() {
        //单选裁剪模式
        return options != null &&
                options.selectedMaxCount == 1 &&
                options.cropConfig != null && options.cropConfig.supportCrop;
    }

    /**
     * Static entry point to the private addNewAlbum; loadCapturedAlbum's callback goes through it.
     */
    public static void addAlbum(AlbumViewModel viewModel, Album album) {
        viewModel.addNewAlbum(album);
    }

    /**
     * 必须都是新拍摄的媒体
     */
    private void addNewAlbum(Album album) {
        // The item's folder is found by parentId. If none exists, AlbumLoader builds one, and that
        // folder is not added to folders. The item is inserted at the head of the camera folder,
        // and also at the head of its own folder when that folder differs, so it is not added
        // twice to one list. Both inserts happen only when the camera folder has a list.
        if (album == null) return;
        AlbumFolder folder = null;
        for (AlbumFolder albumFolder : folders) {
            if (Objects.equals(album.getParentId(), albumFolder.getBucketId())) {
                folder = albumFolder;
                break;
            }
        }
        if (folder == null) {
            folder = AlbumLoader.createFolder(album.getParentId(), album.getParentName());
        }
        AlbumFolder cameraFolder = findCameraFolder();
        if (cameraFolder != null && cameraFolder.getAlbumList() != null) {
            cameraFolder.getAlbumList().add(0, album);
            if(!Objects.equals(folder.getBucketId() , cameraFolder.getBucketId())){
                folder.getAlbumList().add(0, album); //优先将拍摄图片添加的相机文件夹
            }
        }
        // Posts the current folder's list again so the grid shows the insert, since that list may
        // be one of the lists just changed.
        if (currentFolder != null)
            albumLiveData.postValue(currentFolder.getAlbumList()); //更新数据列表
        album.setSelected(true);
        // The new item goes to the end of the selection order; for example, with 2 selected it
        // gets number 3.
        album.setSelectedNum(selectedAlbums.size() + 1); //最新选中，优先显示如1,2,3..
        selectedAlbums.add(album);
        selectedLiveData.postValue(selectedAlbums);
    }


    /**
     * Works like AlbumPreviewViewModel.checkSizeLimit: the estimate is cached on the album, and a
     * failed estimate leaves 0, which passes any limit of 0 or more.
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


    /**
     * After the add or remove, every selected item is renumbered from 1 so the numbers have no
     * gaps; for example, removing B from [A1, B2, C3] gives [A1, C2].
     */
    public void toggleSelect(Album album) {
        album.setSelected(!album.isSelected());
        if (album.isSelected()) {
            selectedAlbums.add(album);
        } else {
            selectedAlbums.remove(album);
        }
        //更新排序
        int index = 0;
        for (Album selectedAlbum : selectedAlbums) {
            selectedAlbum.setSelectedNum(++index);
        }
        selectedLiveData.postValue(selectedAlbums);
    }

    public void setup(AlbumOptions options, SelectionHolder selectOption) {
        this.options = options;
        this.selectionConfig = selectOption;
    }

    /**
     * Answers true at once when there is no player or checkPermission returns null. Otherwise it
     * forwards only the first value and then detaches, so the result emits once.
     */
    public LiveData<Boolean> requestAccess(Activity activity) {
        MediatorLiveData<Boolean> result = new MediatorLiveData<>();
        if (PlayerHolder.getPlayer() == null) {
            result.postValue(true);
            return result;
        }
        LiveData<Boolean> liveData = PlayerHolder.getPlayer().checkPermission(activity);
        if (liveData == null) {
            result.postValue(true);
        } else {
            result.addSource(liveData, aBoolean -> {
                result.removeSource(liveData);
                result.postValue(aBoolean);
            });
        }
        return result;
    }


    public List<AlbumFolder> getFolders() {
        return folders;
    }

    public LiveData<List<AlbumFolder>> getFolderLiveData() {
        return folderLiveData;
    }


    /**
     * 重新加载所有文件
     */
    public void loadAlbums() {
        // Needs setup first. A uriMode of 1 selects MEDIA, and any other value selects FILE.
        if (options == null) return;
        LiveData<List<AlbumFolder>> data = AlbumRepository.getInstance().loadAlbumFolders(getApplication(), this.options.selectMode, this.options.uriMode == 1 ? AlbumSelector.UriMode.MEDIA : AlbumSelector.UriMode.FILE, this.options.imageTypes);
        // The source is removed on its first value, so each call loads once. restoreSelection runs
        // before the post, so the selection already holds the restored items when observers get
        // the folders.
        folderLiveData.addSource(data, albumFolders -> {
            folderLiveData.removeSource(data);
            folders.clear();
            if (albumFolders != null) {
                folders.addAll(albumFolders);
            }
            restoreSelection();
            folderLiveData.postValue(folders);
        });
    }


    /**
     * A copy; empty when no folder is chosen or the folder has no list.
     */
    public List<Album> getCurrentAlbums() {
        List<Album> list = new ArrayList<>();
        if (currentFolder != null && currentFolder.getAlbumList() != null) {
            list.addAll(currentFolder.getAlbumList());
        }
        return list;
    }

    /**
     * Posts the folder's own list instance, so later head inserts into it appear when it is posted
     * again.
     */
    public void selectFolder(AlbumFolder albumFolder) {
        if (albumFolder == null) return;
        currentFolder = albumFolder;
        albumFolder.setSelected(true);
        albumLiveData.postValue(albumFolder.getAlbumList());
    }


    //将已经回传数据设为选择状态
    public void applySelection(AlbumSelection result) {
        // Returns without changes unless both the camera folder and the current folder have lists.
        // Items returned from the preview are put at the head of the camera folder, and also of
        // the current folder when it is a different bucket.
        AlbumFolder cameraFolder = findCameraFolder();
        AlbumFolder currentFolder = getCurrentFolder();
        if (cameraFolder == null || cameraFolder.getAlbumList() == null ||
                currentFolder == null || currentFolder.getAlbumList() == null)
            return;
        List<Album> albumList = cameraFolder.getAlbumList();
        if (result.getAlbums() != null && !result.getAlbums().isEmpty()) {
            albumList.addAll(0, result.getAlbums());
            if(!Objects.equals(cameraFolder.getBucketId(), currentFolder.getBucketId())){
                //当前文件夹并不是相机文件夹
                currentFolder.getAlbumList().addAll(0, result.getAlbums());
            }
        }
        // Every camera-folder item is reset first, so an item dropped in the preview loses its
        // flag and number; items only in other folders are not reset.
        for (Album album : albumList) {
            album.setSelected(false);
            album.setSelectedNum(0);
        }
        // Each returned URI is matched to the first camera-folder item with an equal URI, and
        // numbers follow URI order; for example, URIs [u5, u2] give u5 = 1 and u2 = 2. onError
        // does nothing, so on failure the flags stay cleared and selectedAlbums keeps its old
        // entries.
        TaskExecutor.getInstance().execute(() -> {
            List<Album> result1 = new ArrayList<>();
            List<Uri> uris = result.getUris();
            if (uris != null) {
                for (Uri uri : uris) {
                    for (Album album : albumList) {
                        if (Objects.equals(uri, album.getUri())) {
                            album.setSelected(true);
                            result1.add(album);
                            break;
                        }
                    }
                }
            }
            int index = 0;
            for (Album album : result1) {
                album.setSelectedNum(++index);
            }
            return result1;
        }).subscribe(new TaskCallback<List<Album>>() {
            @Override
            public void onComplete(List<Album> result) {
                // currentFolder here is the local captured above, not the field, so a folder
                // change during the task does not change which list is posted.
                albumLiveData.postValue(currentFolder.getAlbumList());
                selectedAlbums.clear();
                selectedAlbums.addAll(result);
                selectedLiveData.postValue(selectedAlbums);
            }
            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Resolves the URI to an Album in the background using the same uriMode rule as loadAlbums,
     * then adds and selects it. A null result is ignored by addNewAlbum, and errors are dropped.
     */
    public void loadCapturedAlbum(Uri capturedUri) {
        if (capturedUri == null) return;
        TaskExecutor.getInstance().execute(new BackgroundTask<Album>() {
            @Override
            public Album doInBackground() {
                return AlbumLoader.getAlbumFromUri(getApplication(), capturedUri, options.uriMode == 1 ? AlbumSelector.UriMode.MEDIA : AlbumSelector.UriMode.FILE);
            }
        }).subscribe(new TaskCallback<Album>() {
            @Override
            public void onComplete(Album result) {
                addAlbum(AlbumViewModel.this, result);
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Same check as AlbumPreviewViewModel.canProceed, but it takes a media type rather than an
     * Album, so it can run before an item exists.
     */
    public boolean canSelectType(Activity activity, MediaMineType mineType) {
        if (selectionConfig == null || selectionConfig.checker == null)
            return true;
        int imageCount = 0;
        for (Album selectedAlbum : selectedAlbums) {
            if (selectedAlbum.getMediaMineType().isImage()) {
                imageCount++;
            }
        }
        SelectionState state = new SelectionState(mineType);
        state.setSelectedCount(selectedAlbums.size()); //已选数据
        state.setIndex(imageCount);
        return !selectionConfig.checker.checkMaxCount(activity, options,state);
    }

    /**
     * 确认文件是否存在
     */
    public boolean isFileAvailable(Album album) {
        // Only file URIs are checked on disk, and an empty path gives false; every other scheme,
        // content included, is reported available without a check.
        if (album == null || album.getUri() == null) return false;
        if (UriFile.isFileUri(album.getUri())) {
            String path = album.getUri().getPath();
            return StringUtils2.isNotEmpty(path) && new File(path).exists();
        }
        return true;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
