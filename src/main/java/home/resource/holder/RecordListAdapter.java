/*
 * Shows a list of recent records, one row per record with no header, kept in the adapter's own
 * copy that setRecords replaces. Rows for unpinned records show an add button that reports action
 * 1 to the OnRecordActionListener. Stable ids built from cataid and key let RecyclerView keep rows
 * matched across refreshes.
 */
package home.resource.holder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceLog;

import java.util.ArrayList;
import java.util.List;

public class RecordListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<ResourceLog> records = new ArrayList<>();
    public Context context;
    public OnRecordActionListener clickListener;

    public RecordListAdapter(Context context) {
        this.context = context;
        // Stable ids have to be switched on before the adapter gets observers; getItemId supplies
        // the ids.
        setHasStableIds(true);
    }

    public void setClickListener(OnRecordActionListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Returns null instead of throwing for a position outside the list.
     */
    public ResourceLog getItem(int position) {
        return position >= 0 && position < records.size() ? records.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return records != null ? records.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        ResourceLog record = getItem(position);
        // The id is the hash of cataid followed by key, so two records with the same pair share an
        // id; positions outside the list get 0.
        return record != null ? (record.getCataid() + record.getKey()).hashCode() : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recent_record, parent, false);
        return new ResourceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ResourceViewHolder) {
            bindRecord((ResourceViewHolder) holder, position);
        }
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list
     * show only after this is called again; passing null empties the list.
     */
    public void setRecords(List<ResourceLog> records) {
        this.records.clear();
        if (records != null) {
            this.records.addAll(records);
        }
        notifyDataSetChanged();
    }

    public void refreshItem(ResourceLog log) {
        // indexOf finds the record by equals, so a log that matches no entry in the list triggers
        // no refresh.
        int position = records.indexOf(log);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    private void bindRecord(ResourceViewHolder holder, int position) {
        // reset clears whatever a recycled holder showed for an earlier record.
        holder.reset();
        final ResourceLog log = records.get(position);
        holder.tag2.setImageResource(R.drawable.ic_main_common_record_top);
        holder.tag2.setVisibility(log.getTopSign() == 2 ? View.VISIBLE : View.GONE);
        if (log.getTopSign() == 0) {
            // 非置顶，显示加号
            holder.option.setVisibility(View.VISIBLE);
            holder.option.setImageResource(R.drawable.ic_main_page_add_common);
            holder.option.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onRecordAction(log, 1);
                }
            });
        } else {
            // The listener is cleared as well, so a recycled holder does not keep acting on an
            // earlier record.
            holder.option.setVisibility(View.GONE);
            holder.option.setOnClickListener(null);
        }
        holder.bind(log, position);
    }

    public interface OnRecordActionListener {
        void onRecordAction(ResourceLog log, int action);
    }
}
