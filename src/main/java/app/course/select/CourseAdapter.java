package app.course.select;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Course;

import java.util.List;

/**
 * The user's courses to pick notice receivers from: one row per course with its name and
 * teacher. The list is kept by reference (the shared course repository's list).
 */
public class CourseAdapter extends BaseAdapter {

    public interface OnCourseChangeListener {
        void onDataChanged(Course course);
    }

    private final List<Course> courses;
    private OnCourseChangeListener listener;

    public CourseAdapter(List<Course> courses) {
        this.courses = courses;
    }

    public void setOnCourseChangeListener(OnCourseChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Called when a shown course's data has changed, so the host can redraw the list.
     */
    public void onCourseChanged(Course course) {
        if (listener != null) {
            listener.onDataChanged(course);
        }
    }

    @Override
    public int getCount() {
        return courses == null ? 0 : courses.size();
    }

    @Override
    public Course getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Course course = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(course.name);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(course.teacherfactor);
        return convertView;
    }
}
