package app.base.module.home.page.view.record.holder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceLog;

import app.common.mobile.study.home.mainpage.record.RecordResourceLogs;

/**
 * Category divider row of the home record list: its title names the section (common, recent,
 * groups, recommended); the recommended section also has a refresh button.
 */
public class RecordViewHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    public ImageView refreshView;
    private RecordClickListener clickListener;

    public RecordViewHolder(@NonNull View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_title);
        refreshView = itemView.findViewById(R.id.iv_refresh);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClicked(v);
                }
            }
        });
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onRefreshClicked();
                }
            }
        });
    }

    public void bind(ResourceLog log) {
        String id = log == null ? null : log.getCataid();
        boolean recommend = RecordResourceLogs.isRecommendDivider(id);
        if (recommend) {
            titleView.setText(R.string.record_divider_recommend);
        } else if (RecordResourceLogs.isRecentDivider(id)) {
            titleView.setText(R.string.record_divider_recent);
        } else if (RecordResourceLogs.isGroupDivider(id)) {
            titleView.setText(R.string.record_divider_group);
        } else {
            titleView.setText(R.string.record_divider_common);
        }
        refreshView.setVisibility(recommend ? View.VISIBLE : View.GONE);
    }

    public void setClickListener(RecordClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface RecordClickListener {
        void onItemClicked(View v);

        void onRefreshClicked();
    }
}
