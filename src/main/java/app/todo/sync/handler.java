package app.todo.sync;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;

import java.util.List;

/**
 * 待办列表适配器
 * <p>
 * View types: 1 the "done" divider row (flag 1), 2 a done to-do, 3 an open to-do without a
 * reminder, 4 an open to-do with its reminder on. ScheduleFragment's swipe menu reads these types.
 * Positions given to the listener are list positions (the header of the SwipeRecyclerView not
 * counted).
 */
public class handler extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_DONE_DIVIDER = 1;
    public static final int TYPE_DONE = 2;
    public static final int TYPE_OPEN = 3;
    public static final int TYPE_OPEN_REMIND = 4;

    /**
     * Taps on the list: the done box of a row, and the row itself.
     */
    public interface Listener {

        void onItemDoneChanged(int adapterPosition, boolean isDone);

        void onGuideClick(int flag);
    }

    public ScheduleFragment fragment;
    public List<ScheduleInfo> data;
    public Listener listener;

    public handler(ScheduleFragment fragment, List<ScheduleInfo> data) {
        this.fragment = fragment;
        this.data = data;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setData(List<ScheduleInfo> data) {
        this.data = data;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        ScheduleInfo info = data.get(position);
        if (info.getFlag() == 1) {
            return TYPE_DONE_DIVIDER;
        }
        if (info.getDonestate() == 1) {
            return TYPE_DONE;
        }
        return info.getRemindState() == 1 ? TYPE_OPEN_REMIND : TYPE_OPEN;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_DONE_DIVIDER) {
            return new DividerHolder(inflater.inflate(R.layout.item_oa_schedule_divider, parent, false));
        }
        return new ScheduleHolder(inflater.inflate(R.layout.item_oa_schedule, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ScheduleInfo info = data.get(position);
        if (holder instanceof DividerHolder) {
            ((DividerHolder) holder).titleView.setText(info.getTitle());
            return;
        }
        ScheduleHolder scheduleHolder = (ScheduleHolder) holder;
        boolean done = info.getDonestate() == 1;
        scheduleHolder.titleView.setText(info.getTitle());
        scheduleHolder.titleView.setEnabled(!done);
        // The time shown is the remind time when a reminder is on, else the happen time, if any.
        long time = info.getRemindState() == 1 ? info.getRemindtime() : info.getHappentime();
        if (time > 0) {
            scheduleHolder.timeView.setVisibility(View.VISIBLE);
            scheduleHolder.timeView.setText(DateFormat.format("yyyy-MM-dd HH:mm", time));
        } else {
            scheduleHolder.timeView.setVisibility(View.GONE);
        }
        scheduleHolder.remindView.setVisibility(!done && info.getRemindState() == 1 ? View.VISIBLE : View.GONE);
        scheduleHolder.labelView.setVisibility(TextUtils.isEmpty(info.getLable()) ? View.GONE : View.VISIBLE);
        scheduleHolder.labelView.setText(info.getLable());
        // The listener is cleared before the state is set so binding does not report a change.
        scheduleHolder.doneBox.setOnCheckedChangeListener(null);
        scheduleHolder.doneBox.setChecked(done);
        scheduleHolder.doneBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemDoneChanged(position, ((CheckBox) v).isChecked());
                }
            }
        });
        scheduleHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGuideClick(position);
                }
            }
        });
    }

    public static class ScheduleHolder extends RecyclerView.ViewHolder {
        public CheckBox doneBox;
        public TextView titleView;
        public TextView timeView;
        public TextView labelView;
        public ImageView remindView;

        public ScheduleHolder(View itemView) {
            super(itemView);
            doneBox = (CheckBox) itemView.findViewById(R.id.schedule_done_cb);
            titleView = (TextView) itemView.findViewById(R.id.schedule_item_title);
            timeView = (TextView) itemView.findViewById(R.id.schedule_item_time);
            labelView = (TextView) itemView.findViewById(R.id.schedule_item_label);
            remindView = (ImageView) itemView.findViewById(R.id.schedule_item_remind);
        }
    }

    public static class DividerHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public DividerHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.schedule_divider_title);
        }
    }
}
