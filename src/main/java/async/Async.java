/*
 * Static entry points that each build a fresh factory and return a task that has not started;
 * nothing runs until execute is called on the returned task. The three variants differ only in
 * where doInBackground runs: a given Executor, RxJava's io scheduler, or a new Thread.
 */
package async;

import android.support.annotation.MainThread;

import async.impl.ExecutorTaskFactory;
import async.impl.RxTaskFactory;
import async.impl.ThreadTaskFactory;

import java.util.concurrent.Executor;

/**
 * 创建{@link Task}
 */
public class Async {

    /**
     * 创建一个在{@code executor}执行的耗时任务，默认返回结果{@link Task}
     */
    @MainThread
    public static <T> Task<T> newTask(Work<T> work, Executor executor) {
        return new ExecutorTaskFactory().newTaskOn(work, executor);
    }

    /**
     * 创建一个在{@code RxJava}执行的耗时任务，默认返回结果{@link Task}
     */
    @MainThread
    public static <T> Task<T> newRxTask(Work<T> work) {
        return new RxTaskFactory().newTask(work);
    }

    /**
     * 创建一个创建新线程执行的耗时任务，默认返回结果{@link Task}
     */
    @MainThread
    public static <T> Task<T> newThreadTask(Work<T> work) {
        return new ThreadTaskFactory().newTask(work);
    }
}
