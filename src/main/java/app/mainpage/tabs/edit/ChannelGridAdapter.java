/*
 * Shows channels as a grid of cells, each with a name and an optional icon, and reports cell
 * clicks through OnChannelClickListener. setItems replaces the data. onBindViewHolder shows the
 * sort icon only on the entry whose id is Integer.MAX_VALUE, and wires each click to the listener
 * together with the item and its bound position.
 */
package app.mainpage.tabs.edit;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;

import java.util.ArrayList;
import java.util.List;

public class ChannelGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The field is public and not final, so it could be set to null; getItemCount treats null as
     * empty.
     */
    public List<ChannelItem> items = new ArrayList<>();
    public OnChannelClickListener listener;

    @Override
    public int getItemCount() {
        return null == items ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GridHolder) {
            GridHolder gridHolder = (GridHolder) holder;
            ChannelItem item = items.get(position);
            // the entry with the maximum id is the sort entry and shows the sort icon
            if (item.getId() == Integer.MAX_VALUE) {
                gridHolder.icon.setImageResource(R.drawable.ic_main_channel_sort);
                gridHolder.icon.setVisibility(View.VISIBLE);
            } else {
                gridHolder.icon.setVisibility(View.GONE);
            }
            gridHolder.name.setText(item.getChannel());
            // The listener is read when the click happens, so calling setListener after binding
            // still takes effect. The position passed is the one captured when the row was bound.
            gridHolder.itemView.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onItemClick(item, position);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GridHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_main_page_grid_channel
                                , parent, false)
        );
    }

    /**
     * Copies the given entries into the adapter's own list, so later changes to the caller's list
     * do not show. Null clears the grid.
     */
    public void setItems(List<ChannelItem> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setListener(OnChannelClickListener listener) {
        this.listener = listener;
    }

    public static class GridHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView name;

        public GridHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_channel);
            name = itemView.findViewById(R.id.tv_name);
        }
    }

    public interface OnChannelClickListener {

        void onItemClick(ChannelItem item, int position);

    }
}
