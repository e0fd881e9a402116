/*
 * Settings for an album screen: all albums, the selected ones, whether several may be selected, a
 * max-count checker, the current position and a preview listener. create builds the object, and
 * the remaining fields are set afterwards.
 */
package d.g.n.album;

import com.elnoren.gallery.album.bean.Album;

import app.gallery.preview.AlbumPreviewListener;
import d.g.n.selection.MaxCountChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册所需配置参数
 */
public class AlbumConfig {

    /**
     * 相册中所有的文件夹
     */
    public List<Album> albums;

    /**
     * 选中的文件夹
     */
    public List<Album> selectedAlbums;

    /**
     * 是否允许选择多个文件夹
     */
    public boolean multiSelect;

    /**
     * 最大选中数量检测
     */
    public MaxCountChecker checker;

    /**
     * 当前的位置
     */
    public int index;

    public AlbumPreviewListener albumSorter;

    public static AlbumConfig create(List<Album> albums) {
        AlbumConfig albumConfig = new AlbumConfig();
        if (albums != null) {
            // The list itself is copied, so later changes to the caller's list do not reach this
            // one, but the Album objects are shared. With null input, albums stays null.
            albumConfig.albums = new ArrayList<>(albums);
        }
        return albumConfig;
    }

    public List<Album> getAlbums() {
        return albums;
    }

    public List<Album> getSelectedAlbums() {
        return selectedAlbums;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public int getIndex() {
        return index;
    }

    /**
     * The list is stored as given, without the copy that create makes.
     */
    public void setSelectedAlbums(List<Album> selectedAlbums) {
        this.selectedAlbums = selectedAlbums;
    }
}
