package app.launch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceLog;

import home.resource.holder.ResourceViewHolder;

import java.util.List;

/**
 * Rows of the recently used resources: the resource row in front, and behind it the actions that
 * sliding the row uncovers, to set or cancel it as common (top) and to delete the record.
 */
public class UseRecordAdapter extends BaseAdapter {

    private Context context;
    private List<ResourceLog> records;
    private OnRecordActionListener listener;

    public UseRecordAdapter(Context context, List<ResourceLog> records) {
        this.context = context;
        this.records = records;
    }

    public void setOnRecordActionListener(OnRecordActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public ResourceLog getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_use_record, parent, false);
            holder = new RecordHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RecordHolder) convertView.getTag();
        }
        final ResourceLog record = getItem(position);
        holder.resourceHolder.reset();
        holder.resourceHolder.bind(record, position);
        holder.topAction.setText(record.getTopSign() > 0 ? R.string.hb_record_cancel_common : R.string.hb_record_set_common);
        holder.topAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onToggleTop(record);
                }
            }
        });
        holder.deleteAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteRecord(record);
                }
            }
        });
        return convertView;
    }

    public static class RecordHolder {
        public TextView topAction;
        public TextView deleteAction;
        public ResourceViewHolder resourceHolder;

        public RecordHolder(View root) {
            topAction = (TextView) root.findViewById(R.id.tv_action_top);
            deleteAction = (TextView) root.findViewById(R.id.tv_action_delete);
            resourceHolder = new ResourceViewHolder(root.findViewById(R.id.record_front));
        }
    }

    public interface OnRecordActionListener {
        void onDeleteRecord(ResourceLog data);

        void onToggleTop(ResourceLog data);
    }
}
