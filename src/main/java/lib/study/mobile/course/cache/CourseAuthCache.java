package lib.study.mobile.course.cache;

import android.content.Context;

import course.resource.store.CourseResourceDao;

/**
 * The teacher's authority key in a course, as the course pages ask for it: the person id the
 * teacher holds in the course, stored with the teacher's course resources.
 */
public class CourseAuthCache {

    public static CourseAuthCache instance;
    public Context context;

    public CourseAuthCache(Context context) {
        this.context = context.getApplicationContext();
    }

    public static CourseAuthCache getInstance(Context context) {
        if (instance == null) {
            synchronized (CourseAuthCache.class) {
                if (instance == null) {
                    instance = new CourseAuthCache(context);
                }
            }
        }
        return instance;
    }

    /**
     * The key for the user uid in the course courseId, or "" when none is stored.
     */
    public String getAuth(String uid, String courseId) {
        return CourseResourceDao.getInstance(context).getTeacherPersonIdByKey(uid, courseId);
    }
}
