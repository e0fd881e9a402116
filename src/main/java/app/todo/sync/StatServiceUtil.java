package app.todo.sync;

import app.analytics.EventRecorder;
import app.base.lifecycle.AppLifecycleManager;

/**
 * Records the to-do list's user events through EventRecorder, like EventReporter does for the
 * message screens.
 */
public class StatServiceUtil {

    public static void onNewTodo() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "todo_new", "消息-待办事项-新建", System.currentTimeMillis());
    }

    public static void onTodoDone() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "todo_done", "消息-待办事项-完成", System.currentTimeMillis());
    }

    public static void onDeleteTodo() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "todo_delete", "消息-待办事项-删除", System.currentTimeMillis());
    }
}
