/*
 * Horizontal thumbnail strip in the preview screen that shows a list of Album items in a
 * RecyclerView and marks one of them with a border. setData replaces the list and clears the mark.
 * setChooseAlbum then finds the album by URI, redraws, and scrolls to it. Tapping a thumbnail
 * reports its Album through the listener, which is read at click time, so it can be set before or
 * after binding.
 */
package com.elnoren.gallery.album.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elnoren.gallery.R;
import com.elnoren.gallery.album.bean.Album;
import com.makeramen.roundedimageview.RoundedImageView;

import app.core.base.util.DisplayUtils;
import d.g.n.image.GlideImageLoader;
import d.g.n.image.ImageLoader2;

import java.util.List;
import java.util.Objects;

@SuppressWarnings("unused")
public class AlbumPreviewBottomGallery extends FrameLayout {

    public GalleryAdapter adapter;
    public OnItemClickListener itemClickListener;
    public LinearLayoutManager layoutManager;

    public AlbumPreviewBottomGallery(@NonNull Context context) {
        this(context, null);
    }

    public AlbumPreviewBottomGallery(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlbumPreviewBottomGallery(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        FrameLayout.inflate(getContext(), R.layout.cx_gallery_view_album_preview_bottom_gallery, this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_image);
        // Horizontal, not reversed; setChooseAlbum scrolls through this same manager, so it must
        // be the one attached to the RecyclerView.
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GalleryAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * 选择指定位置的图片
     *
     * @param album album
     */
    public void setChooseAlbum(Album album) {
        // selectAlbum must run first, because getSelectedIndex reads the index it has just set.
        adapter.selectAlbum(album);
        int position = adapter.getSelectedIndex();
        // An album that is not found gives -1, which clears the border but leaves the scroll
        // position as it was.
        if (position != -1) {
            // 滚动到选中图片的位置
            layoutManager.scrollToPosition(position);
        }
    }

    /**
     * 设置数据
     *
     * @param data data
     */
    public void setData(List<Album> data) {
        adapter.setAlbums(data);
    }

    /**
     * 设置Item点击事件监听器
     *
     * @param itemClickListener itemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class GalleryAdapter extends RecyclerView.Adapter<ImageViewHolder> {

        public List<Album> albums;
        /**
         * -1 means no item is marked; every position is at least 0, so no row matches it.
         */
        public int selectedIndex = -1;
        public ImageLoader2 imageLoader = new GlideImageLoader();

        @NonNull
        @Override
        public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cx_gallery_item_album_preview_bottom_gallery, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
            // The position is always below getItemCount, so albums is non-null here.
            final Album album = albums.get(position);
            imageLoader.load(holder.imageView.getContext(), holder.imageView, album.getUri(), R.drawable.cx_gallery_ic_album_default_image);
            // Each bind sets the border color explicitly, because recycled holders would otherwise
            // keep a border from another position; the unmarked color is fully transparent.
            if (selectedIndex == position) {
                holder.imageView.setBorderColor(0xFF0099FF);
            } else {
                holder.imageView.setBorderColor(0x00000000);
            }
            // The multiplication by 1f turns the pixel value into a float for the border width.
            holder.imageView.setBorderWidth(DisplayUtils.dp2px(holder.imageView.getContext(), 2.0F) * 1f);
            // The lambda captures this position's album, and itemClickListener is read from the
            // outer view at click time.
            holder.imageView.setOnClickListener(view -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(album);
                }
            });
        }

        @Override
        public int getItemCount() {
            return albums == null ? 0 : albums.size();
        }

        public void setAlbums(List<Album> albums) {
            this.albums = albums;
            // A new list invalidates the old index, so the mark is cleared and the caller must
            // call setChooseAlbum again.
            this.selectedIndex = -1;
            notifyDataSetChanged();
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        public void selectAlbum(Album album) {
            int position = -1;
            if (album != null && albums != null) {
                for (int i = 0; i < albums.size(); i++) {
                    // Compares by URI with Objects.equals, so the first match wins and two null
                    // URIs also match. For example, with URIs a, b, c, choosing c gives index 2.
                    if (Objects.equals(album.getUri(), albums.get(i).getUri())) {
                        position = i;
                        break;
                    }
                }
            }
            // Redraws only when the index changes, so choosing the same album twice triggers one
            // notify, not two.
            if (selectedIndex != position) {
                selectedIndex = position;
                notifyDataSetChanged();
            }
        }
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView imageView;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = (RoundedImageView) itemView.findViewById(R.id.iv_item);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Album album);
    }
}
