package app.launch;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;

/**
 * The course group in the group list: a group of the course department (deptId 10000), whose
 * place in the user's sorted list is kept per user.
 */
public class CourseGroupHelper {

    public static final int COURSE_DEPT_ID = 10000;
    private static final String PREFS_NAME = "course_group";
    private static final String KEY_ORDER = "order_";

    public static boolean isCourseGroup(Group group) {
        return group != null && group.getDeptId() == COURSE_DEPT_ID;
    }

    /**
     * Saves the course group's index in the sorted group list for the current user.
     */
    public static void saveOrder(Context context, int order) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sp.edit().putInt(KEY_ORDER + AccountManager.getInstance().getCurrentAccount().getPuid(), order).apply();
    }
}
