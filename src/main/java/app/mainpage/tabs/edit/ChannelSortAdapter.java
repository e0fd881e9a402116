/*
 * Lets the user reorder channels by dragging a handle in a RecyclerView built on DragAdapter.
 * setItems loads a copy of the channels. A touch on a row's handle reports the holder to the
 * inherited listener, and swapItems reorders the list during the drag. getIdsString then turns the
 * final order into a comma-separated id string.
 */
package app.mainpage.tabs.edit;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.home.recommend.drag.DragAdapter;
import app.home.recommend.drag.DraggableViewHolder;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChannelSortAdapter extends DragAdapter {

    public final List<ChannelItem> items = new ArrayList<>();


    /**
     * Each id is followed by a comma, and the trailing comma is then removed. For example, ids 3,
     * 7 and 9 build "3,7,9," and return "3,7,9". An empty list returns "".
     */
    public String getIdsString() {
        if (items == null || items.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (ChannelItem item : items) {
            builder.append(item.getId()).append(",");
        }
        String ids = builder.toString();
        if (ids.length() > 0 && ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        return ids;
    }

    public List<ChannelItem> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SortHolder) {
            SortHolder sortHolder = (SortHolder) holder;
            ChannelItem item = items.get(position);
            sortHolder.title.setText(item.getChannel());
            sortHolder.handle.setImageResource(R.drawable.ic_sort_36dp);
            // Only ACTION_DOWN on the handle reports the holder. Returning false leaves the touch
            // unconsumed, so other handlers still receive it.
            sortHolder.handle.setOnTouchListener((view, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
                    listener.onItemSelected(sortHolder);
                }
                return false;
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SortHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_micro_read_sort, parent, false));
    }

    @Override
    public boolean swapItems(int fromPosition, int toPosition) {
        // Only toPosition is checked against the size. The two entries are exchanged, not shifted;
        // for the adjacent positions a drag steps through, this matches a one-place move.
        if (fromPosition >= 0 && toPosition >= 0 && toPosition < items.size()) {
            Collections.swap(items, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            if (listener != null) {
                // onStopDrag is called after every successful swap, not just once when the drag
                // ends.
                listener.onStopDrag();
            }
            return true;
        }
        return false;
    }

    /**
     * Copies the given entries, so the caller's list is not reordered by dragging. Null leaves the
     * list empty.
     */
    public void setItems(List<ChannelItem> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public static class SortHolder extends DraggableViewHolder {

        public TextView title;
        public ImageView handle;

        public SortHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_name);
            handle = itemView.findViewById(R.id.iv_sort);
        }
    }
}
