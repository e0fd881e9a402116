/*
 * Shows a list of MSAttendanceBean rows, each with a name and a user count. The list is held by
 * reference, so the owner mutates it and then calls a notify method. Each bound row stores its
 * position as a tag and shares one click listener, which forwards that position to the
 * ItemClickListener set through setListener.
 */
package attendance.statistics;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.bean.MSAttendanceBean;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.image3.CollectionUtils;

import java.util.List;

/**
 * 按月统计列表
 */
public class MonthlyStatisticsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared with the owner; null or empty is treated as zero rows.
     */
    private List<MSAttendanceBean> beans;
    /**
     * Optional; a tap with no listener set does nothing.
     */
    private ItemClickListener listener;

    public MonthlyStatisticsAdapter(List<MSAttendanceBean> beans) {
        this.beans = beans;
    }

    @Override
    public int getItemCount() {
        // Avoids a null dereference when no list was supplied.
        return CollectionUtils.isEmpty(beans) ? 0 : beans.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StatisticsViewHolder) {
            StatisticsViewHolder statisticsViewHolder = (StatisticsViewHolder) holder;
            // The tag is set before the empty check, so every bound row carries a position for the
            // click listener.
            statisticsViewHolder.getRootView().setTag(position);

            if (!CollectionUtils.isEmpty(beans)) {
                MSAttendanceBean bean = beans.get(position);
                statisticsViewHolder.getNameView().setText(bean.getName());
                // String.valueOf is required because passing a bare int to setText would treat it
                // as a string resource id.
                statisticsViewHolder.getCountView().setText(String.valueOf(bean.getUserCount()));
            }
            // Attached on every bind; the same listener instance serves all rows and tells them
            // apart by tag.
            statisticsViewHolder.getRootView().setOnClickListener(itemClickListener);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_monthly_statistics_adapter, parent, false);

        return new StatisticsViewHolder(view);
    }

    public static class StatisticsViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private TextView countView;
        private TextView nameView;

        public StatisticsViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            // Both ids must exist in item_monthly_statistics_adapter, otherwise binding hits a
            // null view.
            countView = (TextView) rootView.findViewById(R.id.typeCountTv);
            nameView = (TextView) rootView.findViewById(R.id.typeNameTv);
        }

        public View getRootView() {
            return rootView;
        }

        public TextView getNameView() {
            return nameView;
        }

        public TextView getCountView() {
            return countView;
        }
    }

    /**
     * 监听事件
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // Reads back the Integer position set in onBindViewHolder.
            int position = (int) v.getTag();
            if (listener != null) {
                listener.onItemClick(position);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
