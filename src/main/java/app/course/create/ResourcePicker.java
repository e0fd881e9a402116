package app.course.create;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The forward panel opened on a picked course (or class): it offers where the forwarded content
 * goes and hands the choice to the listener. Page 0 lists the destinations, page 1 the course's
 * classes to send to. Style 0 is a course with its full choice (class, course, discussion,
 * course resources); style 1 offers the class and the discussion only.
 */
public class ResourcePicker {

    public final Object remoteData;
    public final View container;
    public final Activity activity;
    public final int requestStyle;
    public final int page;
    public PickListener listener;
    public AlertDialog dialog;

    public ResourcePicker(Object remoteData, View container, Activity activity, int requestStyle, int page) {
        this.remoteData = remoteData;
        this.container = container;
        this.activity = activity;
        this.requestStyle = requestStyle;
        this.page = page;
    }

    public void setListener(PickListener listener) {
        this.listener = listener;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (page == 1 && remoteData instanceof Course && ((Course) remoteData).clazzList != null) {
            final List<Clazz> clazzList = ((Course) remoteData).clazzList;
            String[] names = new String[clazzList.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = clazzList.get(i).name;
            }
            builder.setTitle(R.string.he_forward_to_class).setItems(names, (d, which) -> {
                Clazz clazz = clazzList.get(which);
                clazz.course = (Course) remoteData;
                if (listener != null) {
                    listener.onClazzPick(clazz);
                }
            });
        } else {
            final List<Integer> actions = new ArrayList<>();
            actions.add(R.string.he_forward_to_class);
            if (requestStyle == 0) {
                actions.add(R.string.he_forward_to_course);
            }
            actions.add(R.string.he_forward_to_topic);
            if (requestStyle == 0) {
                actions.add(R.string.he_forward_to_resource);
            }
            String[] labels = new String[actions.size()];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = activity.getString(actions.get(i));
            }
            builder.setItems(labels, (d, which) -> onAction(actions.get(which)));
        }
        dialog = builder.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void onAction(int action) {
        if (listener == null) {
            return;
        }
        if (action == R.string.he_forward_to_class) {
            listener.onClazzPick(remoteData);
        } else if (action == R.string.he_forward_to_course) {
            listener.onCoursePick(remoteData);
        } else if (action == R.string.he_forward_to_topic) {
            listener.onTopicPick(remoteData);
        } else {
            listener.onResourcePick(remoteData);
        }
    }

    public interface PickListener {
        /** Forward into a folder of the course's resources. */
        void onResourcePick(Object resource);

        /** Send to the chat of a class (or of the course's classes). */
        void onClazzPick(Object classOrCourse);

        /** Send to the course itself. */
        void onCoursePick(Object course);

        /** Post as a topic in the course's (or class's) discussion. */
        void onTopicPick(Object classOrCourse);
    }
}
