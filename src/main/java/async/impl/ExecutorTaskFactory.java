/*
 * Builds ExecutorTask instances, either on a given Executor or, through newTask, on the shared
 * executor from ThreadPools.getExecutor(); no task is started here.
 */
package async.impl;

import async.Task;
import async.Work;

import app.datalist.ThreadPools;

import java.util.concurrent.Executor;

/**
 * 构建异步任务的工厂，在指定的{@code Executor}或者默认{@code Executor}执行任务并返回{@link Task}
 *
 * @see ThreadPools#getExecutor()
 */
public class ExecutorTaskFactory implements Task.ExecutorTaskCreator {
    @Override
    public <T> Task<T> newTask(Work<T> work) {
        return newTaskOn(work, ThreadPools.getExecutor());
    }

    @Override
    public <T> Task<T> newTaskOn(Work<T> work, Executor executor) {
        return new ExecutorTask<>(work, executor);
    }
}
