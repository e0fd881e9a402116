package app.course.launch;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.fanya.aphone.ui.course.CourseArgs;
import com.elnoren.fanya.aphone.ui.course.TeacherCourseDataActivity;
import com.elnoren.mobile.resource.Resource;

import java.util.List;

import app.launch.ResourceCache;

/**
 * Opens the teacher's course material (资料) list in select mode and hands the picked resources
 * back to the caller. The list screen finishes its selection through
 * {@link ResourceCache#finishSelection(List)}, which reaches the callback registered here.
 */
public class MaterialPicker {

    private MaterialPicker() {
    }

    /**
     * @param rootId       folder to start in, "0" for the course's root
     * @param teacher      opens the teacher's list (with selection) rather than the student's
     * @param title        title of the list screen
     * @param selectMode   36864 single, 36865 multiple selection
     * @param business     true for a commercial (mirrored) teacher course
     * @param requestCode  request code the list screen is started with
     */
    public static void pick(Activity activity, String rootId, String courseId, String courseName, boolean teacher,
                            String title, int mappingCourse, int selectMode, boolean business, int requestCode,
                            int isMirror, final ResultCallback callback) {
        CourseArgs courseArgs = new CourseArgs();
        courseArgs.setRootId(rootId);
        courseArgs.setCourseId(courseId);
        courseArgs.setCourseName(courseName);
        courseArgs.setTeacher(teacher);
        courseArgs.setTitle(title);
        courseArgs.setMappingCourse(mappingCourse);
        courseArgs.setSelectMode(selectMode);
        courseArgs.setBusiness(business);
        courseArgs.setIsMirror(isMirror);
        courseArgs.setmNextPage(1);
        courseArgs.setShowToolBar(true);

        ResourceCache.getInstance().clearSelected();
        ResourceCache.getInstance().setCallback(new ResourceCache.ResultCallback2() {
            @Override
            public void onResult(List<Resource> list) {
                if (callback != null) {
                    callback.onResult(list);
                }
            }
        });
        Intent intent = new Intent(activity, TeacherCourseDataActivity.class);
        intent.putExtra("courseArgs", courseArgs);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as {@link #pick}; kept for the callers that name it after what they pick.
     */
    public static void pickResources(Activity activity, String rootId, String courseId, String courseName,
                                     boolean teacher, String title, int mappingCourse, int selectMode,
                                     boolean business, int requestCode, int isMirror, ResultCallback callback) {
        pick(activity, rootId, courseId, courseName, teacher, title, mappingCourse, selectMode, business,
                requestCode, isMirror, callback);
    }

    /**
     * Drops a pending pick: the selection so far and the callback waiting for it.
     */
    public static void reset() {
        ResourceCache.getInstance().clearSelected();
    }

    public interface ResultCallback {
        void onResult(List<Resource> list);
    }

    /**
     * Callers override either onPicked or onResult; onResult passes the list on to onPicked.
     */
    public abstract static class PickCallback implements ResultCallback {

        public void onPicked(List<Resource> list) {
        }

        @Override
        public void onResult(List<Resource> list) {
            onPicked(list);
        }
    }
}
