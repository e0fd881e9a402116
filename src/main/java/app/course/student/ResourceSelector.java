package app.course.student;

import android.app.Activity;

import com.elnoren.mobile.resource.Resource;

import java.util.List;

import app.course.launch.MaterialPicker;

/**
 * Lets the user pick one item (a folder to forward into) of a course's material list: opens the
 * teacher's list in single-selection mode through MaterialPicker and hands the pick to the
 * callback.
 */
public class ResourceSelector {

    public static final int REQUEST_SELECT_RESOURCE = 26645;

    public static void pick(Activity activity, String courseId, String courseName, final SelectCallback callback) {
        MaterialPicker.pick(activity, "0", courseId, courseName, true, courseName, 0, 36864, false,
                REQUEST_SELECT_RESOURCE, 0, new MaterialPicker.ResultCallback() {
                    @Override
                    public void onResult(List<Resource> list) {
                        if (list != null && !list.isEmpty()) {
                            callback.onSelected(list.get(0));
                        }
                    }
                });
    }

    public interface SelectCallback {
        void onSelected(Resource resource);
    }
}
