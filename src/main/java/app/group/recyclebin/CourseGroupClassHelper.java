package app.group.recyclebin;

import android.text.TextUtils;

import com.elnoren.mobile.group.bean.CourseGroupClassItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the class parameters of a course group's requests from the selected class: a topic or
 * folder of one class carries the tag "classId" + the class id; the class "-1" stands for all
 * classes and adds no parameter.
 */
public class CourseGroupClassHelper {

    public static final String TAG_PREFIX = "classId";
    public static final String ALL_CLASSES = "-1";

    private static boolean isClass(CourseGroupClassItem item) {
        return item != null && !TextUtils.isEmpty(item.getClassId()) && !ALL_CLASSES.equals(item.getClassId());
    }

    /**
     * @return the class id for the list queries, or "" without a single class
     */
    public static String getClassIds(CourseGroupClassItem item, int type) {
        return isClass(item) ? item.getClassId() : "";
    }

    public static String getClassKey(CourseGroupClassItem item, int type) {
        return getClassIds(item, type);
    }

    public static String getCourseFolderType(CourseGroupClassItem item, int type) {
        return getClassIds(item, type);
    }

    /**
     * @return the tag of the class ("classId" + id), or "" without a single class
     */
    public static String buildTag(CourseGroupClassItem item, int type) {
        return isClass(item) ? TAG_PREFIX + item.getClassId() : "";
    }

    public static String buildTags(CourseGroupClassItem item, int type) {
        return buildTag(item, type);
    }

    public static String buildTagParamOfType(CourseGroupClassItem item, int type) {
        return buildTag(item, type);
    }

    public static String buildClassParam(CourseGroupClassItem item, int type) {
        return buildTag(item, type);
    }

    /**
     * Keeps the topic's own tags when it has some, else tags it with the selected class.
     */
    public static String buildTagParam(CourseGroupClassItem item, String topicTags) {
        return TextUtils.isEmpty(topicTags) ? buildTag(item, 1) : topicTags;
    }

    /**
     * @return the class name, or "" without a single class
     */
    public static String getTags(CourseGroupClassItem item, int type) {
        return isClass(item) && item.getName() != null ? item.getName() : "";
    }

    /**
     * @return the class's id, name and course as JSON, or null without a single class
     */
    public static JSONObject getClassInfo(CourseGroupClassItem item, int type) {
        if (!isClass(item)) {
            return null;
        }
        JSONObject info = new JSONObject();
        try {
            info.put("classId", item.getClassId());
            info.put("className", item.getName());
            info.put("courseId", item.getCourseId());
            info.put("tag", buildTag(item, type));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }
}
