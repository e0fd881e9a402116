/*
 * Wraps each work in a new ThreadTask without starting it.
 */
package async.impl;

import async.Task;
import async.Work;

public class ThreadTaskFactory implements Task.TaskFactory {
    @Override
    public <T> Task<T> newTask(Work<T> work) {
        return new ThreadTask<>(work);
    }
}
