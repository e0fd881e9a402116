/*
 * Builds a grid of records split by divider rows. A record whose cataid is
 * ID_MICRO_RECORD_CLASSIFY becomes a label row showing its resource's cata name. Every other
 * record becomes a grid item with an add or delete icon chosen by top sign. getItemViewType picks
 * the layout in onCreateViewHolder, and onBindViewHolder dispatches on the holder class. Icon
 * clicks report the record and its position to ClassifyClickListener. The ResourceViewHolder used
 * here comes from a different package than the one the other adapters use.
 */
package app.home.api.resource.recent.manage.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceLog;

import app.core.feature.home.resource.record.adapter.holder.ResourceViewHolder;

import java.util.List;

public class RecordClassifyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is held by reference and may be null, in which case getItemCount reports zero rows.
     */
    public List<ResourceLog> records;
    public ClassifyClickListener clickListener;

    public interface ClassifyClickListener {
        void onItemClick(ResourceLog log, int pos);
    }

    public RecordClassifyAdapter(List<ResourceLog> records) {
        this.records = records;
    }

    public static class DividerViewHolder extends RecyclerView.ViewHolder {

        public TextView label;

        public DividerViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tv_divider_left);
        }
    }


    private void bindItem(ResourceViewHolder viewHolder, int i) {
        ResourceLog record = records.get(i);
        viewHolder.bind(record);
        // A top sign above 0 shows the delete icon, and 0 or below shows the add icon. Example:
        // top sign 2 shows delete.
        viewHolder.optionView.setImageResource(records.get(i).getTopSign() > 0
                ? R.drawable.ic_record_delete_grid
                : R.drawable.ic_record_add_grid);
        viewHolder.optionView.setVisibility(View.VISIBLE);
        viewHolder.optionView.setOnClickListener(v -> {
            // The position passed is the one captured when this row was bound.
            if (clickListener != null) clickListener.onItemClick(record, i);
        });
    }

    @Override
    public int getItemCount() {
        if (records == null) return 0;
        return records.size();
    }


    // Type 1 is a classify divider row, type 0 a grid item
    @Override
    public int getItemViewType(int position) {
        return "ID_MICRO_RECORD_CLASSIFY".equals(records.get(position).getCataid()) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof ResourceViewHolder) {
            bindItem((ResourceViewHolder) viewHolder, i);
        } else if (viewHolder instanceof DividerViewHolder) {
            bindDivider((DividerViewHolder) viewHolder, i);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Here i is the view type from getItemViewType, not a position, so 1 builds a divider and
        // any other value builds a grid item.
        if (i == 1) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_record_add_divider, viewGroup, false);
            RecyclerView.ViewHolder holder = new DividerViewHolder(view);
            return holder;
        }
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_record_add_grid, viewGroup, false);
        RecyclerView.ViewHolder holder = new ResourceViewHolder(view);
        return holder;

    }

    private void bindDivider(DividerViewHolder viewHolder, int i) {
        ResourceLog record = records.get(i);
        // Divider rows need a resource, since getResource is used here without a null check.
        viewHolder.label.setText(record.getResource().getCataName());
    }


    public void setClickListener(ClassifyClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
