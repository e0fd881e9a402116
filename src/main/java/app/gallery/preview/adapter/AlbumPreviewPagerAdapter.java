/*
 * Pager adapter that builds one preview page per media item. Video items get a page from the
 * provider held by PlayerHolder, falling back to a default video fragment, and other items get an
 * image preview fragment.
 */
package app.gallery.preview.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.elnoren.gallery.album.AlbumPreviewImageFragment;
import com.elnoren.gallery.album.bean.Album;

import app.media.PlayerHolder;
import app.gallery.preview.DefaultAlbumPreviewVideoFragment;
import gallery.widget.LazyLoadFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览
 */
public class AlbumPreviewPagerAdapter extends FragmentStatePagerAdapter {

    public List<Album> albums = new ArrayList<>();

    public AlbumPreviewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return albums == null ? 0 : albums.size();
    }

    @Override
    public Fragment getItem(int position) {
        Album album = albums.get(position);
        if (album.getMediaMineType().isVideo()) {
            // PlayerHolder needs a provider set beforehand; a null result from resolveItem selects
            // the default video page.
            LazyLoadFragment fragment = PlayerHolder.getPlayer().resolveItem(album.getUri());
            return fragment == null ? DefaultAlbumPreviewVideoFragment.newInstance() : fragment;
        } else {
            return AlbumPreviewImageFragment.newInstance(AlbumPreviewImageFragment.Params.create(album));
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning POSITION_NONE makes every page be recreated after notifyDataSetChanged, so
        // setData refreshes the pages already shown.
        return POSITION_NONE;
    }

    public void setData(List<Album> data) {
        this.albums.clear();
        if (data != null) {
            this.albums.addAll(data);
        }
        notifyDataSetChanged();
    }
}
