/*
 * Shows a mixed list of education stage headers and selectable education entries in a
 * RecyclerView. getItemViewType marks EducationStage objects as type 1 and everything else as type
 * 0, and onCreateViewHolder inflates the matching layout. onBindViewHolder picks the binder by
 * holder class, so the type mapping and the holder classes must stay in step. The list reference
 * is kept as given, not copied, so changes the caller makes to it show up once the adapter is
 * notified.
 */
package app.home.grid.education;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.education.bean.Education;
import com.elnoren.mobile.study.home.education.bean.EducationStage;

import java.util.List;

public class EducationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<Object> items;
    public Context context;

    public EducationAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a list of [stage, education, education] gives types 1, 0, 0.
        return items.get(position) instanceof EducationStage ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class rather than by viewType, and each cast relies on the item at
        // that position having the class its type implied.
        if (holder instanceof EducationStageViewHolder) {
            EducationStage item = (EducationStage) items.get(position);
            EducationStageViewHolder eHolder = (EducationStageViewHolder) holder;
            eHolder.bind(item);
        } else if (holder instanceof EducationViewHolder) {
            Education item = (Education) items.get(position);
            EducationViewHolder eHolder = (EducationViewHolder) holder;
            eHolder.bind(item);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new EducationStageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_main_page_education_stage, parent, false));
        }
        return new EducationViewHolder(LayoutInflater.from(context).inflate(R.layout.item_main_page_education, parent, false));
    }

    public static class EducationViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public EducationViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_education);
        }

        public void bind(Education item) {
            // Selected entries get white text and unselected ones gray; setSelected also lets any
            // state-dependent drawable in the item layout switch.
            textView.setTextColor(Color.parseColor(item.isSelected() ? "#FFFFFF" : "#666666"));
            textView.setSelected(item.isSelected());
            textView.setText(item.getEducationName());
        }
    }

    public static class EducationStageViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public EducationStageViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_education_stage);
        }

        /**
         * A stage header shows only its category name and has no selected state.
         */
        public void bind(EducationStage item) {
            textView.setText(item.getCateName());
        }
    }
}
