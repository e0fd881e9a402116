/*
 * Creates an RxTask for the work; its Observable is built but not subscribed.
 */
package async.impl;

import async.Task;
import async.Work;

/**
 * 使用RxJava开启异步任务的工厂
 *
 * @see RxTask#RxTask(Work)
 */
public class RxTaskFactory implements Task.TaskFactory {
    @Override
    public <T> Task<T> newTask(Work<T> work) {
        return new RxTask<>(work);
    }
}
