/*
 * Shows recent records in a RecyclerView below one fixed divider row, with checkboxes for
 * selection and a handle for drag reordering. Adapter position 0 is always the divider, so each
 * record sits at adapter position index + 1 and the code subtracts 1 before touching the list.
 * Selection state lives in the OnRecordCheckListener, which the adapter only queries and notifies.
 * A drag starts from the handle through OnDragListener, and moveItem swaps records and their order
 * numbers as the drag goes on.
 */
package home.resource.holder;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import app.home.recommend.ResourceRouter;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceLog;

import java.util.Collections;
import java.util.List;

public class RecentRecordAdapter extends RecyclerView.Adapter {
    public static final int TYPE_DIVIDER = 1;
    public static final int TYPE_RECORD = 2;
    /**
     * Holds the same list object the caller passed in, so moves made here change that list
     * directly.
     */
    public List<ResourceLog> records;
    public Context context;
    public OnDragListener dragListener;
    public OnRecordCheckListener checkListener;

    public RecentRecordAdapter(Context context, List<ResourceLog> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_DIVIDER : TYPE_RECORD;
    }

    // one extra row for the divider at position 0
    @Override
    public int getItemCount() {
        return records != null ? records.size() + 1 : 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_DIVIDER) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_common_sort_divider, parent, false);
            return new DividerHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_recent_record, parent, false);
        return new RecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The divider row needs no binding.
        if (!(holder instanceof RecordViewHolder)) return;

        RecordViewHolder holder1 = (RecordViewHolder) holder;
        final ResourceLog log = records.get(position - 1);
        // Every optional view is hidden first because holders are recycled; bind and the code
        // below then show only what this record needs.
        holder1.coverImage.setVisibility(View.GONE);
        holder1.createTag.setVisibility(View.GONE);
        holder1.videoTag.setVisibility(View.GONE);
        holder1.title.setVisibility(View.GONE);
        holder1.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        holder1.tag.setVisibility(View.GONE);
        holder1.content.setVisibility(View.GONE);
        holder1.option.setVisibility(View.VISIBLE);
        holder1.tagView.setVisibility(View.GONE);
        holder1.bind(log, position);
        // Records for which isNotAppMarket returns false get a fixed icon instead of a checkbox,
        // so they cannot be selected.
        if (!ResourceRouter.isNotAppMarket(log.getCataid(), log.getKey())) {
            holder1.optionLeft.setImageResource(R.drawable.ic_record_manager_not_delete);
            holder1.optionLeft.setVisibility(View.VISIBLE);
            holder1.checkBox.setVisibility(View.GONE);
        } else {
            holder1.checkBox.setVisibility(View.VISIBLE);
            holder1.optionLeft.setVisibility(View.GONE);
        }
        holder1.tag2.setImageResource(R.drawable.ic_main_common_record_top);
        holder1.tag2.setVisibility(log.getTopSign() == 2 ? View.VISIBLE : View.GONE);
        // The old listener is removed before setChecked so that restoring a recycled holder's
        // state does not report a change for the new record.
        holder1.checkBox.setOnCheckedChangeListener(null);
        boolean checked = checkListener != null && checkListener.isRecordChecked(log, position - 1);
        holder1.checkBox.setChecked(checked);
        // Reports the list index, position - 1, not the adapter position.
        holder1.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (checkListener != null)
                checkListener.onRecordChecked(log, position - 1, isChecked);
        });
        // Tapping the row toggles the checkbox when it is shown, which fires the listener above;
        // rows without a visible checkbox ignore taps.
        holder1.itemView.setOnClickListener(v -> {
            if(holder1.checkBox != null && holder1.checkBox.getVisibility() == View.VISIBLE){
                holder1.checkBox.setChecked(!holder1.checkBox.isChecked());
            }
        });
    }

    /**
     * Takes adapter positions and shifts both by one to get list indices. It swaps only records
     * with equal top signs, which keeps pinned and unpinned records apart. Order numbers are
     * exchanged along with the items, so moving a record with order 5 onto one with order 8 leaves
     * each holding the other's number.
     */
    public void moveItem(int from, int to) {
        int fromPosition = from - 1;
        if (fromPosition < 0 || fromPosition > records.size()) {
            return;
        }
        int toPosition = to - 1;
        if (toPosition < 0 || toPosition > records.size()) {
            return;
        }
        ResourceLog fromLog = records.get(fromPosition);
        ResourceLog toLog = records.get(toPosition);
        // 切换order
        if (fromLog.getTopSign() != toLog.getTopSign()) {
            return;
        }
        int tempOrder = fromLog.getOrderNumber();
        fromLog.setOrderNumber(toLog.getOrderNumber());
        toLog.setOrderNumber(tempOrder);
        Collections.swap(records, fromPosition, toPosition);
        // notifyItemMoved takes the adapter positions, not the list indices.
        notifyItemMoved(from, to);
        if (dragListener != null) {
            dragListener.onOrderChanged();
        }
    }

    public void setDragListener(OnDragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setCheckListener(OnRecordCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    public class DividerHolder extends RecyclerView.ViewHolder {
        public DividerHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnDragListener {
        void onStartDrag(RecordViewHolder holder);

        void onOrderChanged();
    }

    public interface OnRecordCheckListener {
        boolean isRecordChecked(ResourceLog log, int index);
        void onRecordChecked(ResourceLog log, int index, boolean isChecked);
    }

    public class RecordViewHolder extends ResourceViewHolder {
        public TextView tagView;
        public CheckBox checkBox;

        public RecordViewHolder(View itemView) {
            super(itemView);
            tagView = itemView.findViewById(com.gartetor.R.id.tv_tag);
            checkBox = itemView.findViewById(R.id.cb_select);
            option.setImageResource(R.drawable.ic_sort_36dp);
            option.setPadding(0, 0, 0, 0);
            initViews();
        }

        private void initViews() {
            // A press on the handle starts the drag through the listener; returning false leaves
            // the event to other handlers.
            option.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN && dragListener != null) {
                        dragListener.onStartDrag(RecordViewHolder.this);
                    }
                    return false;
                }
            });
        }

        @Override
        public void resetElevation() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                itemView.setTranslationZ(0);
            }
        }

        /**
         * Raises the row while it is dragged; translationZ is set only on Lollipop and later,
         * where the property exists.
         */
        @Override
        public void elevate() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                itemView.setTranslationZ(10);
            }
        }
    }
}
