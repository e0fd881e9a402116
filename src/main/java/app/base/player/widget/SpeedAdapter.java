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
import com.elnoren.videoplayer.model.SpeedItem;

import java.util.List;

/**
 * 倍速列表，选中的一项高亮
 */
public class SpeedAdapter extends RecyclerView.Adapter<SpeedAdapter.SpeedHolder> {

    private Context context;
    private List<SpeedItem> speeds;
    private int selectedPosition = -1;
    private ItemListener itemListener;

    public SpeedAdapter(Context context, List<SpeedItem> speeds) {
        this.context = context;
        this.speeds = speeds;
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SpeedHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_video_speed, parent, false);
        return new SpeedHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SpeedHolder holder, int position) {
        final SpeedItem item = speeds.get(position);
        holder.tvSpeed.setText(item.getName());
        holder.tvSpeed.setTextColor(position == selectedPosition ? Color.parseColor("#0099ff") : Color.WHITE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                setSelectedPosition(pos);
                if (itemListener != null) {
                    itemListener.onItemClick(pos, speeds.get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return speeds == null ? 0 : speeds.size();
    }

    static class SpeedHolder extends RecyclerView.ViewHolder {
        TextView tvSpeed;

        SpeedHolder(View itemView) {
            super(itemView);
            tvSpeed = itemView.findViewById(R.id.tvSpeed);
        }
    }

    public interface ItemListener {
        void onItemClick(int position, SpeedItem item);
    }
}
