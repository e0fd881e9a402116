/*
 * Shows ResourceLog records for a delete-and-reorder screen, each row with a delete button, a top
 * toggle and a drag handle. Delete and top clicks go to DeleteListener. A press on the handle
 * reports the holder through ReorderListener.onViewTouched so the caller can start a drag.
 * RecordTouchCallback then calls moveItem, which swaps two records and their order numbers in the
 * shared list and reports onOrderChanged. The list is held by reference from the constructor.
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

public class RecordDeleteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveListener {


    public interface DeleteListener {
        void onTopClick(ResourceLog record);

        void onDeleteClick(ResourceLog record);
    }

    public interface ReorderListener {
        void onViewTouched(ResourceViewHolder viewHolder);

        void onOrderChanged();
    }

    /**
     * May be null. getItemCount and getRecord guard against that, while moveItem and bindRecord
     * only run when rows exist.
     */
    public List<ResourceLog> records;
    public DeleteListener deleteListener;
    public ReorderListener orderListener;
    public int mode;

    public RecordDeleteAdapter(List<ResourceLog> records) {
        this.records = records;
    }

    public ResourceLog getRecord(int pos) {
        // A null list or a position at or past the end gives null.
        if (records != null && pos < records.size())
            return records.get(pos);
        return null;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        return records != null ? records.size() : 0;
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
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recent_record, viewGroup, false);
        RecyclerView.ViewHolder holder = new ResourceViewHolder(view);
        return holder;
    }

    @Override
    public boolean moveItem(int from, int to) {
        if (to < 0 || to > records.size() - 1)
            return false;
        ResourceLog fromRecord = records.get(from);
        ResourceLog toRecord = records.get(to);
        // Only records with the same top sign swap places
        if (fromRecord.getTopSign() == toRecord.getTopSign()) {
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

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setOrderListener(ReorderListener orderListener) {
        this.orderListener = orderListener;
    }

    private void bindRecord(ResourceViewHolder viewHolder, int i) {
        // Holders are reused across positions, so each is reset before this record is bound.
        viewHolder.reset();
        final ResourceLog record = records.get(i);
        viewHolder.bind(record, i);
        // The delete click reports the record whichever icon is shown below, so the receiver
        // decides whether the record can be removed.
        viewHolder.optionLeft.setOnClickListener(v -> {
            if (deleteListener != null) deleteListener.onDeleteClick(record);
        });
        // When isNotAppMarket returns false, the not-delete icon is shown. Otherwise the delete
        // icon is shown.
        if (!ResourceRouter.isNotAppMarket(record.getCataid(), record.getKey())) {
            viewHolder.optionLeft.setImageResource(R.drawable.ic_record_manager_not_delete);
        } else {
            viewHolder.optionLeft.setImageResource(R.drawable.ic_record_manager_delete);
        }
        viewHolder.optionLeft.setVisibility(View.VISIBLE);
        // A top sign of 2 shows the unsign icon and any other value the sign icon. The sort handle
        // is the same in both branches.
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
        viewHolder.option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onTopClick(record);
                }
            }
        });
        viewHolder.option.setPadding(0, 0, 0, 0);
        // Only ACTION_DOWN is reported, once per press. Returning false leaves the event to normal
        // view handling.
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
        // Only the two fixed cataid values are parsed. The name comes from
        // wfwUnitConfig.wfwUnitName, and a missing key or a parse error leaves it empty so the
        // content text is not changed.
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
}
