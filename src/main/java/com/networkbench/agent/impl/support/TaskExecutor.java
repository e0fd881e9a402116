/*
 * Keeps one shared fixed-size thread pool for background tasks behind a lazily created static
 * instance. Work goes in through execute, which rebuilds the pool if it has been shut down.
 * shutdown stops the pool, calls stop on each StoppableTask still queued, and clears the instance
 * so the next getInstance builds a new one.
 */
package com.networkbench.agent.impl.support;

import com.networkbench.agent.impl.log.AgentLog;
import com.networkbench.agent.impl.plugin.task.PluginTask.StoppableTask;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    public ExecutorService executor;

    public TaskExecutor() {
        createExecutor();
    }

    private void createExecutor() {
        int processes = Runtime.getRuntime().availableProcessors();
        // Six cores give six threads, and a single-core device still gets two.
        processes = processes <= 4 ? 2 : processes;//4核及以下固定为2个线程
        // Core and maximum sizes match and the queue is unbounded, so extra tasks wait in the
        // queue instead of being rejected, and the zero keep-alive never applies.
        executor = new ThreadPoolExecutor(processes, processes, 0, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    public synchronized void shutdown() {
        // shutdownNow interrupts running threads and returns only the tasks that never started, so
        // only queued tasks get stop called here.
        List<Runnable> runnableList = executor.shutdownNow();
        for (Runnable runnable : runnableList) {
            try {
                if (runnable instanceof StoppableTask) {
                    ((StoppableTask) runnable).stop();
                }
            } catch (Throwable e) {
                AgentLog.e("NBSThreadExecutor stop ex : " + e.getMessage());
            }
        }
        // A caller still holding the old object can call execute, which builds a new pool for it.
        instance = null;
    }

    public static TaskExecutor instance;

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public static synchronized boolean isInstanceNull(){
        return (instance == null);
    }

    public void execute(Runnable command) {
        try {
            if (executor != null) {
                // A shut-down pool would throw on submit, so a fresh one is built first.
                if (executor.isShutdown() || executor.isTerminated()) {
                    createExecutor();
                }
                executor.execute(command);
            }
        } catch (Throwable e) {
            // shutdown之后提交新任务会抛出异常
        }
    }

}
