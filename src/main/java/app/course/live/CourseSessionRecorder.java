package app.course.live;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.study.account.AccountManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records, per account, the course and class the user last opened: their ids, names, role and
 * the time of the visit, kept in the preferences "course_session".
 */
public class CourseSessionRecorder {

    private static final String PREFS_NAME = "course_session";

    public static CourseSessionRecorder instance;
    public SharedPreferences preferences;

    public CourseSessionRecorder(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static CourseSessionRecorder getInstance(Context context) {
        if (instance == null) {
            synchronized (CourseSessionRecorder.class) {
                if (instance == null) {
                    instance = new CourseSessionRecorder(context);
                }
            }
        }
        return instance;
    }

    /**
     * Records a course opened without a chosen class.
     */
    public void record(Course course) {
        save(null, course);
    }

    public void recordCourse(Course course) {
        save(null, course);
    }

    /**
     * Records the class together with the course it carries.
     */
    public void saveClazz(Clazz clazz) {
        save(clazz, clazz == null ? null : clazz.course);
    }

    public void record(Clazz clazz, Course course) {
        save(clazz, course);
    }

    public void recordCourse(Clazz clazz, Course course) {
        save(clazz, course);
    }

    /**
     * The last recorded session of the current account as JSON, or null when there is none.
     */
    public JSONObject getLastSession() {
        String text = preferences.getString(accountKey(), null);
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    private void save(Clazz clazz, Course course) {
        if (course == null || course.id == null) {
            return;
        }
        JSONObject session = new JSONObject();
        try {
            session.put("courseid", course.id);
            session.put("coursename", course.name);
            session.put("role", course.role);
            session.put("isMirror", course.isMirror);
            if (clazz != null) {
                session.put("clazzid", clazz.id);
                session.put("clazzname", clazz.name);
                session.put("cpi", clazz.cpi);
            }
            session.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        preferences.edit().putString(accountKey(), session.toString()).apply();
    }

    private String accountKey() {
        return "session_" + AccountManager.getInstance().getCurrentAccount().getUid();
    }
}
