package group.topic.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;

import java.io.File;
import java.util.List;

/**
 * Horizontal strip of the pictures and videos picked for a topic or reply, with their upload
 * state, followed by action tiles (add, album, camera, voice input, voice) given as AlbumItems
 * of the matching select type. Taps are reported to the ActionListener.
 */
public class SelectedImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_IMAGE = 0;
    public static final int VIEW_TYPE_TILE = 1;

    /** AlbumItem upload states */
    public static final int UPLOAD_NONE = 0;
    public static final int UPLOAD_RUNNING = 1;
    public static final int UPLOAD_FAILED = 2;
    public static final int UPLOAD_DONE = 3;

    /**
     * Actions on the strip. The topic editor and the reply editor listen under different names
     * for the same taps, so each tap is reported under both; a screen overrides the ones it uses.
     */
    public interface ActionListener {

        /** Tap on an image whose upload failed: upload it again. */
        default void onPreview(ImageViewHolder holder) {
        }

        default void onItemUpload(ImageViewHolder holder) {
        }

        /** Tap on an image: open it. */
        default void onOpenGalleryAt(ImageViewHolder holder) {
        }

        default void onItemClick(ImageViewHolder holder) {
        }

        /** Tap on the delete mark of an image. */
        default void onRemove(ImageViewHolder holder) {
        }

        default void onItemDelete(ImageViewHolder holder) {
        }

        /** Long press on an image. */
        default void onLongClick() {
        }

        /** The add tile. */
        default void onAddClick() {
        }

        default void onOpenAlbum() {
        }

        default void onMoreClick() {
        }

        /** The album tile. */
        default void onOpenGallery() {
        }

        default void onAlbumClick() {
        }

        /** The camera tile. */
        default void onTakePhoto() {
        }

        default void onCameraClick() {
        }

        /** The voice input tile. */
        default void onSelectStart() {
        }

        /** The voice tile. */
        default void onSelectEnd() {
        }
    }

    public Context context;
    public List<AlbumItem> items;
    public ActionListener actionListener;

    public SelectedImageAdapter(Context context, List<AlbumItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position).getSelectType() == AlbumItem.SELECT_TYPE.SELECT_TYPE_IMAGE.ordinal()) {
            return VIEW_TYPE_IMAGE;
        }
        return VIEW_TYPE_TILE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_IMAGE) {
            return new ImageViewHolder(inflater.inflate(R.layout.item_selected_image_strip, parent, false));
        }
        return new TileViewHolder(inflater.inflate(R.layout.item_selected_image_tile, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AlbumItem item = items.get(position);
        if (holder instanceof ImageViewHolder) {
            bindImage((ImageViewHolder) holder, item);
        } else {
            bindTile((TileViewHolder) holder, item);
        }
    }

    private void bindImage(final ImageViewHolder holder, AlbumItem item) {
        holder.item = item;
        String path = item.getThumbPath() != null ? item.getThumbPath() : item.getMediaPath();
        if (path != null) {
            Glide.with(context).load(new File(path)).into(holder.imageView);
        } else if (item.getMediaUrl() != null) {
            Glide.with(context).load(item.getMediaUrl()).into(holder.imageView);
        }
        boolean isVideo = item.getMediaType() == AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal();
        holder.videoView.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        switch (item.getUploadStatus()) {
            case UPLOAD_RUNNING:
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setText(item.getProgress() + "%");
                break;
            case UPLOAD_FAILED:
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setText(R.string.strip_upload_failed_misc23);
                break;
            default:
                holder.statusView.setVisibility(View.GONE);
                break;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener == null || holder.item == null) {
                    return;
                }
                if (holder.item.getUploadStatus() == UPLOAD_FAILED) {
                    actionListener.onPreview(holder);
                    actionListener.onItemUpload(holder);
                } else {
                    actionListener.onOpenGalleryAt(holder);
                    actionListener.onItemClick(holder);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (actionListener != null) {
                    actionListener.onLongClick();
                }
                return true;
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onRemove(holder);
                    actionListener.onItemDelete(holder);
                }
            }
        });
    }

    private void bindTile(TileViewHolder holder, AlbumItem item) {
        final int selectType = item.getSelectType();
        if (selectType == AlbumItem.SELECT_TYPE.SELECT_TYPE_GALLERY.ordinal()) {
            holder.iconView.setImageResource(android.R.drawable.ic_menu_gallery);
            holder.nameView.setText(R.string.strip_tile_gallery_misc23);
        } else if (selectType == AlbumItem.SELECT_TYPE.SELECT_TYPE_TAKE_PHOTO.ordinal()) {
            holder.iconView.setImageResource(android.R.drawable.ic_menu_camera);
            holder.nameView.setText(R.string.strip_tile_camera_misc23);
        } else if (selectType == AlbumItem.SELECT_TYPE.SELECT_TYPE_VOICE_INPUT.ordinal()) {
            holder.iconView.setImageResource(android.R.drawable.ic_btn_speak_now);
            holder.nameView.setText(R.string.strip_tile_voice_input_misc23);
        } else if (selectType == AlbumItem.SELECT_TYPE.SELECT_TYPE_VOICE.ordinal()) {
            holder.iconView.setImageResource(android.R.drawable.ic_lock_silent_mode_off);
            holder.nameView.setText(R.string.strip_tile_voice_misc23);
        } else {
            holder.iconView.setImageResource(android.R.drawable.ic_input_add);
            holder.nameView.setText(R.string.strip_tile_add_misc23);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener == null) {
                    return;
                }
                if (selectType == AlbumItem.SELECT_TYPE.SELECT_TYPE_GALLERY.ordinal()) {
                    actionListener.onOpenGallery();
                    actionListener.onAlbumClick();
                } else if (selectType == AlbumItem.SELECT_TYPE.SELECT_TYPE_TAKE_PHOTO.ordinal()) {
                    actionListener.onTakePhoto();
                    actionListener.onCameraClick();
                } else if (selectType == AlbumItem.SELECT_TYPE.SELECT_TYPE_VOICE_INPUT.ordinal()) {
                    actionListener.onSelectStart();
                } else if (selectType == AlbumItem.SELECT_TYPE.SELECT_TYPE_VOICE.ordinal()) {
                    actionListener.onSelectEnd();
                } else {
                    actionListener.onAddClick();
                    actionListener.onOpenAlbum();
                    actionListener.onMoreClick();
                }
            }
        });
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public AlbumItem item;
        public ImageView imageView;
        public ImageView videoView;
        public TextView statusView;
        public ImageView deleteView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.ivStripImage);
            videoView = itemView.findViewById(R.id.ivStripVideo);
            statusView = itemView.findViewById(R.id.tvStripStatus);
            deleteView = itemView.findViewById(R.id.ivStripDelete);
        }
    }

    public static class TileViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;

        public TileViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.ivStripTileIcon);
            nameView = itemView.findViewById(R.id.tvStripTileName);
        }
    }
}
