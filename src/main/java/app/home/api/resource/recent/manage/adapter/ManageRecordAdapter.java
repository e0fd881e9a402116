/*
 * Shows ResourceLog records for management, each row with a select box or a fixed icon, a top
 * toggle and a drag handle. A press on the handle reports the holder through
 * ManageListener.onViewTouched so the caller can start a drag. RecordTouchCallback then calls
 * moveItem, which swaps two records and their order numbers in the shared list and reports
 * onOrderChanged. Check changes and top clicks go to RecordActionListener. The list given to the
 * constructor is held by reference, and setRecords refills that same list.
 */
package app.home.api.resource.recent.manage.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;

import app.home.recommend.ResourceRouter;
import home.resource.holder.ResourceViewHolder;
import app.base2.util.StringUtils2;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class ManageRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveListener {

    public interface RecordActionListener {
        void onTopClick(ResourceLog record);

        void onCheckChanged(ResourceLog record, boolean checked);
    }

    public interface ManageListener {
        void onViewTouched(ResourceViewHolder viewHolder);

        void onOrderChanged();
    }

    /**
     * Final reference to the caller's list, so setRecords clears and refills it and the caller
     * sees the change.
     */
    public final List<ResourceLog> records;
    /**
     * The click listener and the order listener may be null, and every callback checks for null
     * before calling.
     */
    public RecordActionListener clickListener;
    public ManageListener orderListener;

    public ManageRecordAdapter(List<ResourceLog> records) {
        this.records = records;
    }


    @Override
    public boolean moveItem(int from, int to) {
        if (to < 0 || to > records.size() - 1)
            return false;
        ResourceLog fromRecord = records.get(from);
        ResourceLog toRecord = records.get(to);
        // Only records with the same top sign swap places
        if (fromRecord.getTopSign() == toRecord.getTopSign()) {
            // The order numbers are exchanged so that stored order follows list position. Example:
            // rows 3 and 4 with order numbers 7 and 8 end with the moved record at row 4 holding 8
            // and the other at row 3 holding 7.
            int fromOrder = fromRecord.getOrderNumber();
            int toOrder = toRecord.getOrderNumber();
            fromRecord.setOrderNumber(toOrder);
            toRecord.setOrderNumber(fromOrder);
            Collections.swap(records, from, to);
            // Tells RecyclerView about the move so the dragged row and the data stay in step.
            notifyItemMoved(from, to);
            if (orderListener != null) orderListener.onOrderChanged();
        }
        return true;
    }

    public ResourceLog getRecord(int pos) {
        // A position at or past the end gives null instead of throwing.
        if (pos >= records.size()) return null;
        return records.get(pos);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        if (viewHolder instanceof ResourceViewHolder) {
            bindRecord((ResourceViewHolder) viewHolder, i);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Every row uses the same layout and holder type, since no view types are defined.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recent_record, viewGroup, false);
        RecyclerView.ViewHolder holder = new ResourceViewHolder(view);
        return holder;
    }

    public void setClickListener(RecordActionListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOrderListener(ManageListener orderListener) {
        this.orderListener = orderListener;
    }

    private void bindRecord(ResourceViewHolder viewHolder, int i) {
        // RecyclerView reuses holders across positions, so the holder is reset before this record
        // is bound onto it.
        viewHolder.reset();
        ResourceLog record = records.get(i);
        viewHolder.bind(record, i);

        // When isNotAppMarket returns false, the row gets a fixed not-select icon and no check
        // box. Otherwise it gets a check box that shows isSelected.
        if (!ResourceRouter.isNotAppMarket(record.getCataid(), record.getKey())) {
            viewHolder.optionLeft.setImageResource(R.drawable.ic_record_manager_not_select);
            viewHolder.optionLeft.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectBox.setVisibility(View.VISIBLE);
            viewHolder.selectBox.setChecked(record.isSelected());
            // The listener is attached after setChecked, so restoring the saved state does not
            // report through this record's callback.
            viewHolder.selectBox.setOnCheckedChangeListener((button, checked) -> {
                if (clickListener != null)
                    clickListener.onCheckChanged(record, checked);
            });
        }
        // A top sign of 2 shows the unsign icon and any other value the sign icon. The sort handle
        // is shown the same way in both branches.
        if (record.getTopSign() != 2) {
            viewHolder.option.setVisibility(View.VISIBLE);
            viewHolder.option.setImageResource(R.drawable.ic_sort_36dp);
            viewHolder.option2.setImageResource(R.drawable.ic_recent_top_sign2);
        } else {
            viewHolder.option.setVisibility(View.VISIBLE);
            viewHolder.option.setImageResource(R.drawable.ic_sort_36dp);
            viewHolder.option2.setImageResource(R.drawable.ic_recent_top_unsign2);
        }
        viewHolder.option2.setVisibility(View.VISIBLE);
        viewHolder.option2.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onTopClick(record);
            }
        });
        viewHolder.option.setPadding(0, 0, 0, 0);
        // Only ACTION_DOWN is reported, once per press. Returning false leaves the event to the
        // view's normal handling.
        viewHolder.option.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (orderListener != null) {
                    orderListener.onViewTouched(viewHolder);
                }
            }
            return false;
        });
        bindUnitName(viewHolder, record);
    }

    private void bindUnitName(ResourceViewHolder viewHolder, ResourceLog record) {
        // The unit name is looked up only for two fixed cataid values. The resource content is
        // parsed as JSON and wfwUnitConfig.wfwUnitName is read. Example: content
        // {"wfwUnitConfig":{"wfwUnitName":"A"}} sets the content text to A and makes it visible.
        if (TextUtils.equals("100000009", record.getCataid())
                || TextUtils.equals("100000015", record.getCataid())) {
            Resource resource = record.getResource();
            if (resource == null || StringUtils2.isEmpty(resource.getContent())) {
                return;
            }
            JSONObject jsonObject = null;
            String unitName = "";
            try {
                jsonObject = new JSONObject(resource.getContent());
                JSONObject unitConfig = jsonObject.optJSONObject("wfwUnitConfig");
                if (unitConfig != null) {
                    unitName = unitConfig.optString("wfwUnitName");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (StringUtils2.isNotEmpty(unitName)) {
                viewHolder.content.setText(unitName);
                viewHolder.content.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setRecords(List<ResourceLog> records) {
        // Null input returns without clearing, so the current rows stay.
        if (this.records == null || records == null)
            return;
        this.records.clear();
        this.records.addAll(records);
        notifyDataSetChanged();
    }
}
