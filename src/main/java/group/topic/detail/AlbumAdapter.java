package group.topic.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Grid of the pictures and videos of one album bucket for AlbumFragment. An item of media type
 * TYPE_CAMERA is the camera tile. Selection state and numbers come from the Callback.
 */
public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_MEDIA = 0;
    public static final int VIEW_TYPE_CAMERA = 1;

    public interface Callback {
        /** 已选中时的序号(从1开始) */
        int getSelectionIndex(AlbumItem item);

        boolean isSelected(AlbumItem item);

        void onCheckChanged(CheckBox checkBox, View container, int position, boolean isChecked);

        void onItemClick(int position);

        void onCameraClick();
    }

    public Context context;
    public List<AlbumItem> items;
    public boolean singleChoice;
    public Callback callback;

    public AlbumAdapter(Context context, List<AlbumItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setSingleChoice(boolean singleChoice) {
        this.singleChoice = singleChoice;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public AlbumItem getItem(int position) {
        return items.get(position);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position).getMediaType() == AlbumItem.MEDIATYPE.TYPE_CAMERA.ordinal()) {
            return VIEW_TYPE_CAMERA;
        }
        return VIEW_TYPE_MEDIA;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_CAMERA) {
            return new CameraViewHolder(inflater.inflate(R.layout.cx_gallery_item_album_camera, parent, false));
        }
        return new MediaViewHolder(inflater.inflate(R.layout.cx_gallery_item_album, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CameraViewHolder) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onCameraClick();
                    }
                }
            });
            return;
        }
        final MediaViewHolder viewHolder = (MediaViewHolder) holder;
        AlbumItem item = items.get(position);
        Glide.with(context).load(new File(item.getMediaPath())).into(viewHolder.imageView);
        if (item.getMediaType() == AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal()) {
            viewHolder.videoContainer.setVisibility(View.VISIBLE);
            viewHolder.durationView.setText(formatDuration(item.duration));
        } else {
            viewHolder.videoContainer.setVisibility(View.GONE);
        }
        // 单选模式不显示复选框
        if (singleChoice) {
            viewHolder.selectContainer.setVisibility(View.GONE);
        } else {
            viewHolder.selectContainer.setVisibility(View.VISIBLE);
            boolean selected = callback != null && callback.isSelected(item);
            viewHolder.checkBox.setChecked(selected);
            viewHolder.numberView.setText(selected ? String.valueOf(callback.getSelectionIndex(item)) : "");
        }
        viewHolder.selectContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = viewHolder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION || callback == null) {
                    return;
                }
                viewHolder.checkBox.setChecked(!viewHolder.checkBox.isChecked());
                callback.onCheckChanged(viewHolder.checkBox, v, pos, viewHolder.checkBox.isChecked());
                notifyDataSetChanged();
            }
        });
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = viewHolder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && callback != null) {
                    callback.onItemClick(pos);
                }
            }
        });
    }

    /** mm:ss */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static class MediaViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public View selectContainer;
        public CheckBox checkBox;
        public TextView numberView;
        public View videoContainer;
        public TextView durationView;

        public MediaViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_album);
            selectContainer = itemView.findViewById(R.id.rl_select_container);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_select);
            numberView = (TextView) itemView.findViewById(R.id.tv_select_num);
            videoContainer = itemView.findViewById(R.id.container_video_desc);
            durationView = (TextView) itemView.findViewById(R.id.tv_duration);
        }
    }

    public static class CameraViewHolder extends RecyclerView.ViewHolder {
        public CameraViewHolder(View itemView) {
            super(itemView);
        }
    }
}
