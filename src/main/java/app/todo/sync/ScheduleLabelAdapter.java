/*
 * Shows label names in a RecyclerView, one row per ScheduleLabelInfo. setLabels replaces the list
 * and redraws every row, and an empty list yields no rows.
 */
package app.todo.sync;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.mobileoa.schedule.ScheduleLabelInfo;

import app.image3.CollectionUtils;
import app.view.recycler.adapter.BaseRecyclerAdapter;

import java.util.List;

public class ScheduleLabelAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder> {

    public List<ScheduleLabelInfo> labels;
    public Context context;
    public ScheduleLabelAdapter(Context context, List<ScheduleLabelInfo> labels){
        this.context = context;
        this.labels = labels;
    }

    public void setLabels(List<ScheduleLabelInfo> labels){
        this.labels = labels;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.isEmpty(labels) ? 0 : labels.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates LabelViewHolder.
        LabelViewHolder viewHolder = (LabelViewHolder) holder;
        ScheduleLabelInfo labels = this.labels.get(position);
        viewHolder.labelName.setText(labels.getLabelname());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.item_schedule_label, null);
        LabelViewHolder viewHolder = new LabelViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemType(int position) {
        // Each position reports its own index as its item type.
        return position;
    }

    public class LabelViewHolder extends RecyclerView.ViewHolder {
        public TextView labelName;

        public LabelViewHolder(View view) {
            super(view);
            // Looked up once per holder, so binding only sets the text.
            labelName = (TextView) view.findViewById(R.id.label_name);
        }
    }

}
