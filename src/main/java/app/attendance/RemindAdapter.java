/*
 * Lists reminder entries, each with a formatted time, title, repeat days and an on/off switch.
 * Switch changes and row taps go to an optional OnRemindListener with the row position. Row taps
 * share one click listener that reads the position from the row's tag, which binding sets.
 */
package app.attendance;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.bean.RemindInfo;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.punch.quick.TimeUtils;
import app.punch.quick.WeekUtils;
import app.image3.CollectionUtils;

import java.util.List;

public class RemindAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RemindAdapter.OnRemindListener listener;
    private final List<RemindInfo> reminders;

    public RemindAdapter(final List<RemindInfo> reminders) {
        this.reminders = reminders;
    }

    @Override
    public int getItemCount() {
        // An empty list counts as zero rows; otherwise there is one row per reminder.
        return CollectionUtils.isEmpty(reminders) ? 0 : reminders.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ReminderViewHolder viewHolder = (ReminderViewHolder) holder;
        if (CollectionUtils.isEmpty(reminders)) {
            return;
        }
        RemindInfo info = reminders.get(position);
        ReminderViewHolder.getTimeText(viewHolder).setText(TimeUtils.formatHourMinute(info.getRemindTime()));
        ReminderViewHolder.getTypeText(viewHolder).setText(info.getTitle());
        // WeekUtils turns the repeat value into display text using the row's context.
        ReminderViewHolder.getRepeatText(viewHolder).setText(WeekUtils.formatRepeat(ReminderViewHolder.getRoot(viewHolder).getContext(), info.getRepeat()));
        // setCheckedNoEvent sets the state without firing the listener, so the previous binding's
        // listener, still attached to a recycled row, doesn't report a switch for an old position;
        // open == 1 means on, any other value off.
        ReminderViewHolder.getSwitchButton(viewHolder).setCheckedNoEvent(info.getOpen() == 1);
        // The lambda captures this bind's position; each bind replaces the previous listener.
        ReminderViewHolder.getSwitchButton(viewHolder).setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (listener != null) {
                listener.onRemindSwitch(position, isChecked);
            }
        });
        // The tag carries the position for the shared clickListener, which unboxes it, so every
        // bound row gets its current position here.
        ReminderViewHolder.getRoot(viewHolder).setTag(position);
        ReminderViewHolder.getRoot(viewHolder).setOnClickListener(clickListener);
    }

    /**
     * One listener serves every row; it forwards the tagged index if a listener is set, bracketed
     * by the instrumentation enter and exit calls.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int index = (Integer) v.getTag();
            if (listener != null) {
                listener.onRemindClick(index);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_remind_info_list, parent, false);
        return new ReminderViewHolder(itemView);
    }

    public void setListener(RemindAdapter.OnRemindListener listener) {
        this.listener = listener;
    }

    public interface OnRemindListener {

        void onRemindClick(int position);

        void onRemindSwitch(int position, boolean isOpen);

    }

    /**
     * Caches the four child views once per inflated row; getters are static and take the holder.
     */
    public static class ReminderViewHolder extends RecyclerView.ViewHolder {

        private final View root;
        private final SwitchButton switchButton;
        private final TextView timeText;
        private final TextView repeatText;
        private final TextView typeText;

        public ReminderViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView;
            timeText = itemView.findViewById(R.id.timeTv);
            typeText = itemView.findViewById(R.id.typeTv);
            repeatText = itemView.findViewById(R.id.repeatTv);
            switchButton = itemView.findViewById(R.id.switchBtn);
        }

        public static TextView getTimeText(ReminderViewHolder holder) {
            return holder.timeText;
        }

        public static TextView getRepeatText(ReminderViewHolder holder) {
            return holder.repeatText;
        }

        public static TextView getTypeText(ReminderViewHolder holder) {
            return holder.typeText;
        }

        public static SwitchButton getSwitchButton(ReminderViewHolder holder) {
            return holder.switchButton;
        }

        public static View getRoot(ReminderViewHolder holder) {
            return holder.root;
        }

    }

}
