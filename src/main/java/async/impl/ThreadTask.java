/*
 * Runs a Work once on a newly started Thread and posts its outcome to a LiveData, using the same
 * compareAndSet race on state as the executor-based task: whichever of the worker and cancel
 * leaves STATE_IDLE first wins, and a cancelled task posts nothing.
 */
package async.impl;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.elnoren.library.async2.CallData;

import async.Task;
import async.Work;

import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 开启一个新线程执行的异步任务
 */
public class ThreadTask<T> implements Task<T> {

    public AtomicInteger state = new AtomicInteger();

    public Work<T> work;

    /**
     * Null until execute runs, so cancel before execute only flips the state and the thread later
     * exits at the first check.
     */
    public FutureTask<Void> future;

    public ThreadTask(Work<T> work) {
        this.work = work;
    }

    @Override
    public boolean cancel() {
        if (state.get() == STATE_IDLE) {
            if (state.compareAndSet(STATE_IDLE, STATE_CANCELED)) {
                if (future != null) {
                    future.cancel(true);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public LiveData<CallData<T>> execute() {
        MutableLiveData<CallData<T>> findLiveData = new MutableLiveData<>();
        future = new FutureTask<>(() -> {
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
                // Reached with IDLE only if building the error CallData threw, so null is posted
                // and the task still ends as DONE.
                if (state.compareAndSet(STATE_IDLE, STATE_DONE)) {
                    // 有异常
                    findLiveData.postValue(null);
                }
            }
            return null;
        });
        // Each execute call starts its own thread; no pool is used.
        new Thread(future).start();
        return findLiveData;
    }

    @Override
    public boolean isDone() {
        return state.get() == STATE_DONE;
    }

    @Override
    public boolean isCanceled() {
        return state.get() == STATE_CANCELED;
    }
}
