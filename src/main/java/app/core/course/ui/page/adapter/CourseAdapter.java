package app.core.course.ui.page.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;

import java.util.List;

/**
 * Rows of the course choice dialog: one check box per course, at most one course checked at a time.
 */
public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.ViewHolder> {

    public Context context;
    public List<Course> courses;
    /**
     * Position of the checked course, -1 while none is checked.
     */
    public int selectedPosition = -1;

    public CourseAdapter(Context context, List<Course> courses) {
        this.context = context;
        this.courses = courses;
    }

    /**
     * @return the checked course, or null when none is checked
     */
    public Course getSelectedCourse() {
        if (courses == null || selectedPosition < 0 || selectedPosition >= courses.size()) {
            return null;
        }
        return courses.get(selectedPosition);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_select_course, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Course course = courses.get(position);
        holder.tvName.setText(course.name);
        holder.cbSelector.setOnCheckedChangeListener(null);
        holder.cbSelector.setChecked(position == selectedPosition);
        holder.cbSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int adapterPosition = holder.getAdapterPosition();
                if (isChecked) {
                    int old = selectedPosition;
                    selectedPosition = adapterPosition;
                    if (old >= 0 && old != adapterPosition) {
                        notifyItemChanged(old);
                    }
                } else if (adapterPosition == selectedPosition) {
                    selectedPosition = -1;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return courses == null ? 0 : courses.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CheckBox cbSelector;
        public TextView tvName;

        public ViewHolder(View itemView) {
            super(itemView);
            cbSelector = (CheckBox) itemView.findViewById(R.id.cb_selector);
            tvName = (TextView) itemView.findViewById(R.id.tv_course_name);
        }
    }
}
