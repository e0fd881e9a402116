/*
 * Grid adapter that binds media items to thumbnail cells, optionally preceded by one camera cell
 * at position 0. getItemCount and getItemViewType count that cell when showCamera is set, and
 * onBindViewHolder shifts the position back by one so album indices stay zero-based. Album cells
 * show selection state, a video duration badge and a resized thumbnail. Clicks on the select area
 * and on the whole cell go to the listener, which also supplies the thumbnail size once. setAlbums
 * replaces both the list and the camera flag and redraws everything.
 */
package app.gallery.preview.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.gallery.R;
import com.elnoren.gallery.album.bean.Album;

import gallery.util.FormatUtils;
import d.g.n.image.GlideImageLoader;
import d.g.n.image.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_ALBUM = 0; // 相册图片
    public static final int VIEW_TYPE_CAMERA = 1; // 相机

    /**
     * Adapter-owned list: setAlbums clears and refills it rather than keeping the caller's list.
     */
    public List<Album> albums = new ArrayList<>();
    /**
     * When true the select area is hidden, so only whole-cell clicks reach the listener.
     */
    public boolean hideSelect;
    public boolean showCamera;
    /**
     * Cached after the first album bind; while it is null, getThumbSize fetches it from the
     * listener.
     */
    public Size thumbSize;
    public ImageLoader2 imageLoader = new GlideImageLoader();

    public AlbumAdapterListener listener;

    public interface AlbumAdapterListener {

        void onCameraClick();

        void onAlbumSelect(Album album);

        void onAlbumClick(Album album);

        /**
         * Called at most once per adapter, on the first album bind, and the result is cached in
         * thumbSize.
         */
        Size getThumbSize();
    }

    public AlbumAdapter(boolean hideSelect) {
        this.hideSelect = hideSelect;
    }

    public static class AlbumViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail; // 缩略图
        public View selectContainer; // 选择
        public CheckBox checkBox; // 选择框
        public TextView selectNum; // 选择数

        public View videoDescContainer; // 视频描述容器
        public TextView durationText; // 视频时长

        public AlbumViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_album);
            selectContainer = itemView.findViewById(R.id.rl_select_container);
            checkBox = itemView.findViewById(R.id.cb_select);
            selectNum = itemView.findViewById(R.id.tv_select_num);
            videoDescContainer = itemView.findViewById(R.id.container_video_desc);
            durationText = itemView.findViewById(R.id.tv_duration);
        }
    }

    public static class CameraViewHolder extends RecyclerView.ViewHolder {

        public CameraViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private void bindAlbum(AlbumViewHolder holder, Album album, int position) {
        holder.selectContainer.setVisibility(hideSelect ? View.GONE : View.VISIBLE);
        holder.checkBox.setSelected(album.isSelected());
        // The badge shows the item's selection number, e.g. 3 for the third pick; unselected cells
        // get empty text so a recycled view does not keep an old number.
        holder.selectNum.setText(album.isSelected() ? (album.getSelectedNum() + "") : "");
        // 加载缩略图
        Size thumbSize = getThumbSize();
        imageLoader.loadResized(
                holder.thumbnail.getContext()
                , holder.thumbnail
                , album.getUri()
                , thumbSize.getWidth()
                , thumbSize.getHeight()
                , R.drawable.cx_gallery_ic_album_default_image);
        // 视频时长
        if (album.getMediaMineType().isVideo()) {
            holder.videoDescContainer.setVisibility(View.VISIBLE);
            long duration = album.getDuration();
            holder.durationText.setText(FormatUtils.formatDuration(duration));
        } else {
            holder.videoDescContainer.setVisibility(View.GONE);
        }
        // 选择/非选择
        holder.selectContainer.setOnClickListener(v -> {
            if (this.listener != null) {
                this.listener.onAlbumSelect(album);
            }
        });
        // 点击
        holder.itemView.setOnClickListener(v -> {
            if (this.listener != null) {
                listener.onAlbumClick(album);
            }
        });

    }

    /**
     * listener must be non-null at the first album bind; later binds reuse the cached size even if
     * the listener changes.
     */
    private Size getThumbSize() {
        if (thumbSize == null) {
            thumbSize = listener.getThumbSize();
        }
        return thumbSize;
    }

    private void bindCamera(CameraViewHolder holder) {
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCameraClick();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Example: 5 albums with showCamera set gives 6 items, positions 0 to 5.
        return (albums == null ? 0 : albums.size()) + (showCamera ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the camera cell, and only when showCamera is set.
        return (position == 0 && showCamera) ? VIEW_TYPE_CAMERA : VIEW_TYPE_ALBUM;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AlbumViewHolder) {
            AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;
            if (showCamera) {
                // With the camera cell first, adapter position 1 maps to albums.get(0).
                position -= 1;
            }
            Album album = this.albums.get(position);
            bindAlbum(albumViewHolder, album, position);
        } else if (holder instanceof CameraViewHolder) {
            bindCamera((CameraViewHolder) holder);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_CAMERA) {
            return new CameraViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cx_gallery_item_album_camera
                    , parent, false));
        } else {
            return new AlbumViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cx_gallery_item_album
                    , parent, false));
        }
    }

    /**
     * The flag and the list are both updated before notifyDataSetChanged so counts and view types
     * agree; a null list leaves only the camera cell, or nothing.
     */
    public void setAlbums(List<Album> albums, boolean showCamera) {
        this.showCamera = showCamera;
        this.albums.clear();
        if (albums != null) {
            this.albums.addAll(albums);
        }
        notifyDataSetChanged();
    }

    public void setListener(AlbumAdapterListener listener) {
        this.listener = listener;
    }
}
