/*
 * Runs a Work once on a caller-supplied Executor and delivers its outcome through a LiveData.
 * execute wraps the work in a FutureTask, and the worker and cancel race on one AtomicInteger with
 * compareAndSet, so exactly one of them moves it out of STATE_IDLE; a cancelled task posts
 * nothing.
 */
package async.impl;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.elnoren.library.async2.CallData;

import async.Task;
import async.Work;

import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 在指定{@code Executor}执行异步任务的{@link Task}
 *
 * @see Task.ExecutorTaskCreator#newTaskOn(Work, Executor)
 * @see ExecutorTaskFactory#newTaskOn(Work, Executor)
 */

public class ExecutorTask<T> implements Task<T> {
    public Work<T> work;
    public Executor executor;

    public AtomicInteger state = new AtomicInteger();

    /**
     * Null until execute runs, so cancel before execute only flips the state and the FutureTask
     * later returns at its first check.
     */
    public FutureTask<Void> future;

    public ExecutorTask(Work<T> work, Executor executor) {
        this.work = work;
        this.executor = executor;
    }

    @Override
    public boolean cancel() {
        if (state.get() == STATE_IDLE) {
            // This compareAndSet, not the earlier get, settles the race with the worker's move to
            // STATE_DONE.
            if (state.compareAndSet(STATE_IDLE, STATE_CANCELED)) {
                if (future != null) {
                    // Passing true interrupts the worker if doInBackground is already running.
                    future.cancel(true);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public LiveData<CallData<T>> execute() {
        final MutableLiveData<CallData<T>> findLiveData = new
                MutableLiveData<>();
        future = new FutureTask<>(() -> {
            // 是否已经取消
            if (state.get() != STATE_IDLE) {
                return null;
            }
            try {
                try {
                    CallData<T> calledData = CallData.buildSuccess(work.doInBackground());
                    // 执行成功后，再检查
                    if (!state.compareAndSet(STATE_IDLE, STATE_DONE)) {
                        return null;
                    }
                    findLiveData.postValue(calledData);
                } catch (Throwable throwable) {
                    CallData<T> errorData = CallData.<T>buildError(throwable);
                    // 执行失败后，再检查
                    if (!state.compareAndSet(STATE_IDLE, STATE_DONE)) {
                        return null;
                    }
                    findLiveData.postValue(errorData);
                }
            } finally {
                // Still IDLE here only if the catch branch threw before its compareAndSet;
                // observers then get null and the task still ends as DONE.
                if (state.compareAndSet(STATE_IDLE, STATE_DONE)) {
                    // 有异常
                    findLiveData.postValue(null);
                }
            }
            return null;
        });
        // Returns at once; values arrive later through postValue.
        executor.execute(future);
        return findLiveData;
    }

    @Override
    public boolean isCanceled() {
        return state.get() == STATE_CANCELED;
    }

    @Override
    public boolean isDone() {
        return state.get() == STATE_DONE;
    }
}
