/*
 * Plain holder for the result of a pick: whether multi-select mode was on, and the chosen items
 * both as Uris and as Album objects. The setters store the given lists by reference.
 */
package app.gallery.preview.selection;

import android.net.Uri;

import com.elnoren.gallery.album.bean.Album;

import java.util.List;

public class AlbumSelection {

    public boolean multiSelect; // 是否为多选模式
    public List<Uri> uris; // 选择的 uris
    public List<Album> albums; // 选择的 Album

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public List<Uri> getUris() {
        return uris;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public List<Album> getAlbums() {
        return albums;
    }

    public void setUris(List<Uri> uris) {
        this.uris = uris;
    }

    public void setAlbums(List<Album> albums) {
        this.albums = albums;
    }
}
