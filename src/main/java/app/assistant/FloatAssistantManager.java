/*
 * Keeps one process-wide floating assistant window and decides when it is visible. showFloatWindow
 * creates the window once permission is granted, registers a lifecycle listener and wires the
 * window's clicks. The listener then shows the window when a course screen starts and hides it
 * when that screen stops. pendingOpen is set by either click and keeps the listener from showing
 * the window again until the next showFloatWindow call clears it. release removes the window and
 * listener and drops the singleton, so the next getInstance starts fresh.
 */
package app.assistant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.course.SmartAssistantFloatWindow;
import com.elnoren.mobile.course.ui.TeacherUnitActivity;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;
import com.elnoren.mobile.robot.RobotActivity;
import com.elnoren.study.account.AccountManager;

import app.base.lifecycle.ActivityCallbackAdapter;
import app.base.lifecycle.ActivityStateListener;
import app.base.lifecycle.AppLifecycleManager;

import app.lib.base.util.PermissionHelper;
import app.image3.PreferenceUtils;

/**
 * 课程页面悬浮小助手管理器
 */
public class FloatAssistantManager {

    public Context context;
    public SmartAssistantFloatWindow floatWindow;
    public static FloatAssistantManager instance;
    /**
     * window是否处于一个等待打开的状态
     */
    public boolean pendingOpen = false;

    /**
     * Shows the window only on course-related screens and hides it when an activity stops unless a
     * later course screen has already started, so it stays hidden in other screens.
     */
    public ActivityStateListener lifecycleListener = new ActivityCallbackAdapter() {
        // Holds the most recently started course activity, or null once any other activity starts
        // or the recorded one stops.
        private Activity startedCourseActivity;

        @Override
        public void onActivityStarted(Activity activity) {
            // Cleared first so that starting a non-course activity lets the previous course
            // screen's stop hide the window.
            startedCourseActivity = null;
            if (floatWindow == null) return;
            if (activity instanceof FragmentContainerActivity
                    || activity instanceof TeacherUnitActivity
                    || activity instanceof StudentCourseActivity
                    || activity instanceof TeacherCourseActivity
            ) {
                startedCourseActivity = activity;
                if (!pendingOpen) {
                    floatWindow.show();
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Android starts the next activity before stopping the previous one. Going from course
            // screen A to course screen B records B, so A's stop is ignored and the window stays;
            // going from B to a non-course screen clears the field, so B's stop hides the window.
            if (startedCourseActivity != null && startedCourseActivity != activity) return;
            startedCourseActivity = null;
            if (floatWindow == null) return;
            floatWindow.hide();
        }
    };

    /**
     * Creates the instance lazily under the class lock; after release the next call builds a new
     * one.
     */
    public static FloatAssistantManager getInstance() {
        if (instance == null) {
            synchronized (FloatAssistantManager.class) {
                if (instance == null) {
                    instance = new FloatAssistantManager();
                }
            }
        }
        return instance;
    }

    public void showFloatWindow(Context context) {
        this.context = context;

        // Without permission only the request is made and no window or listener is set up, so the
        // caller has to call this again once permission is granted.
        if (!PermissionHelper.hasPermission(this.context)) {
            PermissionHelper.requestPermission(this.context);
        } else {
            AppLifecycleManager.getInstance().addActivityListener(lifecycleListener);
            // The window is created and set up once and then reused; in both branches resetState
            // clears pendingOpen and shows it.
            if (floatWindow == null) {
                floatWindow = new SmartAssistantFloatWindow(this.context);
                floatWindow.setup(true);
                resetState();
            } else {
                resetState();
            }
            // The click listener is replaced on each call.
            floatWindow.setOnClickListener(new SmartAssistantFloatWindow.AssistantClickListener() {
                @Override
                public void onIconClick() {
                    // 点击后打开助手页面，并隐藏window
                    pendingOpen = true;
                    startRobotActivity();
                }

                @Override
                public void onContainerClick() {
                    // 点击后隐藏window
                    pendingOpen = true;
                    floatWindow.hide();
                }
            });
        }
    }

    public boolean isFloatWindowShowing() {
        if (floatWindow != null) {
            return floatWindow.isShowing();
        } else {
            return false;
        }
    }

    public void release() {
        if (floatWindow != null) {
            floatWindow.remove();
            floatWindow = null;
            // The listener is removed only when a window existed, just as showFloatWindow
            // registers it only on the path that also creates the window.
            AppLifecycleManager.getInstance().removeActivityListener(lifecycleListener);
        }

        instance = null;
        context = null;
    }

    public void hideFloatWindow() {
        if (floatWindow != null) {
            floatWindow.hide();
        }
    }

    private void startRobotActivity() {
        Intent intent = new Intent(context, RobotActivity.class);
        // Needed because context may not be an Activity, and Android starts activities from such a
        // context only in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        hideFloatWindow();
    }


    public boolean isCourseAssistantEnabled(Context context) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // The flag is stored per account by prefixing the key with the account's puid, and reads
        // as false when it was never set.
        String key = puid + "course_assistant";
        return PreferenceUtils.getBoolean(context, key, false);
    }

    /**
     * Needs a non-null floatWindow; it is called only once the window exists.
     */
    private void resetState() {
        pendingOpen = false;
        floatWindow.show();
    }
}
