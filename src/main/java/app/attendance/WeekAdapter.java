/*
 * Shows selectable weekday entries, each with a name and a selected-state image driven by the
 * bean's select value. Taps on any row go through one shared click listener that reads the row
 * position from the tag set during binding and passes it to an optional OnWeekClickListener; the
 * selection itself is not changed here.
 */
package app.attendance;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.bean.WeekBean;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.image3.CollectionUtils;

import java.util.List;

public class WeekAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnWeekClickListener listener;
    private final List<WeekBean> weeks;

    /**
     * Shared by all rows; the position comes from the view tag, so it stays correct after a row is
     * rebound elsewhere. Instrumentation enter and exit calls bracket the callback.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int index = (int) v.getTag();
            if (listener != null) {
                listener.onWeekClick(index);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public WeekAdapter(final List<WeekBean> weeks) {
        // Keeps the caller's list by reference; edits show after the adapter is notified.
        this.weeks = weeks;
    }

    @Override
    public int getItemCount() {
        // An empty list gives no rows.
        return CollectionUtils.isEmpty(weeks) ? 0 : weeks.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        WeekViewHolder viewHolder = (WeekViewHolder) holder;
        if (CollectionUtils.isEmpty(weeks)) {
            return;
        }
        WeekBean bean = weeks.get(position);
        WeekViewHolder.getNameText(viewHolder).setText(bean.getName());
        // Only select == 1 marks the image selected; 0 or any other value clears it, which also
        // resets a recycled row.
        WeekViewHolder.getSelectorImage(viewHolder).setSelected(bean.getSelect() == 1);
        // Re-tagged on every bind because recycled rows move to new positions.
        WeekViewHolder.getRoot(viewHolder).setTag(position);
        WeekViewHolder.getRoot(viewHolder).setOnClickListener(clickListener);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wifi_remind_cycle, parent, false);
        return new WeekViewHolder(itemView);
    }

    public void setListener(OnWeekClickListener listener) {
        this.listener = listener;
    }

    public interface OnWeekClickListener {

        void onWeekClick(int position);

    }

    /**
     * Holds the name text and selector image found once at creation.
     */
    public static class WeekViewHolder extends RecyclerView.ViewHolder {

        private final View root;
        private final TextView nameText;
        private final ImageView selectorImage;

        public WeekViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView;
            nameText = itemView.findViewById(R.id.cycleTv);
            selectorImage = itemView.findViewById(R.id.selectorIv);
        }

        public static View getRoot(WeekViewHolder holder) {
            return holder.root;
        }

        public static TextView getNameText(WeekViewHolder holder) {
            return holder.nameText;
        }

        public static ImageView getSelectorImage(WeekViewHolder holder) {
            return holder.selectorImage;
        }
    }

}
