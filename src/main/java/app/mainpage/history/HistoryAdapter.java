/*
 * Shows a list of RecommendData in a RecyclerView, binding each entry's title and read time into
 * an item_mainpage_history row. Views are created by onCreateViewHolder and filled by
 * onBindViewHolder.
 */
package app.mainpage.history;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is held by reference, not copied. Changes the caller makes to it only appear after
     * the caller notifies the adapter.
     */
    public List<RecommendData> items;
    public HistoryAdapter(List<RecommendData> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never called and items.get cannot
        // fail on null.
        return null == items ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only HistoryHolder instances are bound; any other holder type is left unchanged.
        if (holder instanceof HistoryHolder) {
            HistoryHolder historyHolder = (HistoryHolder) holder;
            RecommendData data = items.get(position);
            HistoryHolder.getTitleView(historyHolder).setText(data.getTitle());
            HistoryHolder.getTimeView(historyHolder).setText(data.getReadtime());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HistoryHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_mainpage_history, parent, false)
        );
    }

    public static class HistoryHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView time;

        public HistoryHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            // The time view id comes from the com.gartetor R class, not the app's own; the layout
            // must contain that id or time is null and binding throws.
            time = itemView.findViewById(com.gartetor.R.id.tv_time);
        }

        /**
         * These static accessors return the holder's public fields as they are, and may return
         * null if the view lookup failed.
         */
        public static TextView getTitleView(HistoryHolder holder) {
            return holder.title;
        }

        public static TextView getTimeView(HistoryHolder holder) {
            return holder.time;
        }
    }
}
