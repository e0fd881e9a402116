package app.common.mobile.player.course;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of names (video lines or clarities) with one selected entry. A tap selects the entry and
 * tells the listener; new data keeps the selected position when it is still in range, else the
 * first entry is selected.
 */
public class VideoLineAdapter extends RecyclerView.Adapter<VideoLineAdapter.LineViewHolder> {

    public interface OnItemSelectedListener {
        void onItemSelected(int position, String selectedItem);
    }

    private final Context context;
    private final List<String> items = new ArrayList<>();
    private int selectedPosition;
    private OnItemSelectedListener listener;

    public VideoLineAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setData(List<String> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        if (selectedPosition < 0 || selectedPosition >= items.size()) {
            selectedPosition = 0;
        }
        notifyDataSetChanged();
    }

    public void setDataAndSelect(List<String> data, int position) {
        selectedPosition = position;
        setData(data);
    }

    public String getSelectedItem() {
        if (selectedPosition < 0 || selectedPosition >= items.size()) {
            return null;
        }
        return items.get(selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public LineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_video_line_option, parent, false);
        return new LineViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final LineViewHolder holder, int position) {
        holder.nameText.setText(items.get(position));
        holder.nameText.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition < 0 || adapterPosition >= items.size()) {
                    return;
                }
                selectedPosition = adapterPosition;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemSelected(adapterPosition, items.get(adapterPosition));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class LineViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;

        public LineViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_video_line_name);
        }
    }
}
