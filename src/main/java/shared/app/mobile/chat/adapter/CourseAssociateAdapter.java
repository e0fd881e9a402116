package shared.app.mobile.chat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The courses of a class chat (CourseAssociateActivity). In select mode each row has a check box
 * and a tap ticks it; otherwise a tap opens the course. With unlinking enabled the rows are of
 * view type 1, which the screen gives the swipe menu "unlink"; a long press asks the same.
 */
public class CourseAssociateAdapter extends RecyclerView.Adapter<CourseAssociateAdapter.CourseViewHolder> {

    public interface OnCourseActionListener {

        void onCourseClick(Course course);

        void onUnlinkCourse(Course course);
    }

    private Context context;
    private List<Course> courses;
    private List<Course> selectedCourses = new ArrayList<>();
    private boolean selectMode;
    private boolean unlinkEnabled;
    private OnCourseActionListener listener;

    public CourseAssociateAdapter(Context context, List<Course> courses) {
        this.context = context;
        this.courses = courses;
    }

    public void setOnCourseActionListener(OnCourseActionListener listener) {
        this.listener = listener;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    public void setUnlinkEnabled(boolean unlinkEnabled) {
        this.unlinkEnabled = unlinkEnabled;
        notifyDataSetChanged();
    }

    /**
     * The ticked courses, in the order they were ticked.
     */
    public List<Course> getSelectedCourses() {
        return new ArrayList<>(selectedCourses);
    }

    @Override
    public int getItemViewType(int position) {
        return unlinkEnabled ? 1 : 0;
    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_course_associate, parent, false);
        return new CourseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CourseViewHolder holder, int position) {
        final Course course = courses.get(position);
        holder.nameView.setText(course.name);
        holder.teacherView.setText(course.teacherfactor);
        holder.teacherView.setVisibility(course.teacherfactor == null || course.teacherfactor.isEmpty() ? View.GONE : View.VISIBLE);
        holder.checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(selectedCourses.contains(course));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    if (selectedCourses.contains(course)) {
                        selectedCourses.remove(course);
                    } else {
                        selectedCourses.add(course);
                    }
                    notifyItemChanged(holder.getAdapterPosition());
                } else if (listener != null) {
                    listener.onCourseClick(course);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (unlinkEnabled && listener != null) {
                    listener.onUnlinkCourse(course);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return courses == null ? 0 : courses.size();
    }

    public static class CourseViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView teacherView;
        public CheckBox checkBox;

        public CourseViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_course_name);
            teacherView = itemView.findViewById(R.id.tv_course_teacher);
            checkBox = itemView.findViewById(R.id.cb_course_select);
        }
    }
}
