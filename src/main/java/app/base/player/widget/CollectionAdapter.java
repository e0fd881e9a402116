package app.base.player.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 合集（播放列表）中的视频，正在播放的一项高亮
 */
public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.CollectionHolder> {

    private Context context;
    private List<VideoItem> videos = new ArrayList<>();
    private int currentPosition = 0;
    private ItemClickListener itemListener;

    public CollectionAdapter(Context context) {
        this.context = context;
    }

    public void setItemListener(ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setData(List<VideoItem> data) {
        videos = data == null ? new ArrayList<VideoItem>() : data;
        notifyDataSetChanged();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setSelectedPosition(int position) {
        currentPosition = position;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CollectionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_video_collection, parent, false);
        return new CollectionHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CollectionHolder holder, int position) {
        VideoItem item = videos.get(position);
        holder.tvName.setText(item.getName());
        holder.tvName.setTextColor(position == currentPosition ? Color.parseColor("#0099ff") : Color.WHITE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                setSelectedPosition(pos);
                if (itemListener != null) {
                    itemListener.onVideoClick(videos.get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    static class CollectionHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        CollectionHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvCollectionName);
        }
    }

    public interface ItemClickListener {
        void onVideoClick(VideoItem item);
    }
}
