package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.Config;
import com.elnoren.mobile.fanya.model.CourseWeightItem;
import com.elnoren.mobile.fanya.model.WeightItem;

import java.util.List;

/**
 * Rows of the class weight list: the reset flag (type 1) as a check box, and each weight item
 * (type 2) with its title, subtitle, tip mark, proportion and the values configured under it.
 * Taps on the proportion, a value or the tip mark go to the listener.
 */
public class CourseWeightAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnWeightItemClickListener {
        void onProportionClick(CourseWeightItem item);

        void onConfigClick(CourseWeightItem item, Config config);

        void onTipClick(WeightItem item);
    }

    public Context context;
    public List<CourseWeightItem> items;
    public OnWeightItemClickListener listener;

    public CourseWeightAdapter(Context context, List<CourseWeightItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(OnWeightItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == 1 ? R.layout.item_course_weight_flag : R.layout.item_course_weight;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final CourseWeightItem item = items.get(position);
        View view = holder.itemView;
        if (item.getItemType() == 1) {
            CheckBox reset = view.findViewById(R.id.cb_weight_reset);
            reset.setOnCheckedChangeListener(null);
            reset.setChecked(item.getFlagConfig().getFlag() == 1);
            reset.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.getFlagConfig().setFlag(isChecked ? 1 : 0);
                }
            });
            return;
        }
        final WeightItem weightItem = item.getWeightItem();
        ((TextView) view.findViewById(R.id.tv_weight_title)).setText(weightItem.getTitle());
        ((TextView) view.findViewById(R.id.tv_weight_subtitle)).setText(weightItem.getSubtitle());
        View tip = view.findViewById(R.id.iv_weight_tip);
        tip.setVisibility(weightItem.getShowTipIcon() == 1 ? View.VISIBLE : View.GONE);
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTipClick(weightItem);
                }
            }
        });
        TextView proportion = view.findViewById(R.id.tv_weight_proportion);
        proportion.setVisibility(weightItem.getProportion() != null ? View.VISIBLE : View.GONE);
        if (weightItem.getProportion() != null) {
            proportion.setText(weightItem.getProportion().getValue());
        }
        proportion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onProportionClick(item);
                }
            }
        });
        LinearLayout configs = view.findViewById(R.id.ll_weight_config);
        configs.removeAllViews();
        if (weightItem.getConfig() != null) {
            for (final Config config : weightItem.getConfig()) {
                TextView configView = (TextView) LayoutInflater.from(context)
                        .inflate(android.R.layout.simple_list_item_1, configs, false);
                configView.setText(config.getTitle() + "  " + config.getValue());
                configView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onConfigClick(item, config);
                        }
                    }
                });
                configs.addView(configView);
            }
        }
    }
}
