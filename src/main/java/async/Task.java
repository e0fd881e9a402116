/*
 * Contract shared by the task implementations: each keeps a state that starts at STATE_IDLE and
 * leaves it once, either to STATE_DONE when an outcome is posted or to STATE_CANCELED when cancel
 * wins first.
 */
package async;

import android.arch.lifecycle.LiveData;
import android.support.annotation.MainThread;

import com.elnoren.library.async2.CallData;

import java.util.concurrent.Executor;

public interface Task<T> {
    int STATE_IDLE = 0;
    int STATE_DONE = 1;
    int STATE_CANCELED = 10;

    /**
     * 开始执行异步任务
     */
    @MainThread
    LiveData<CallData<T>> execute();

    boolean isDone();

    boolean cancel();

    boolean isCanceled();

    interface TaskFactory {
        <T> Task<T> newTask(Work<T> work);
    }

    interface ExecutorTaskCreator extends TaskFactory {
        <T> Task<T> newTaskOn(Work<T> work, Executor executor);
    }

}
