package app.base2.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs {@link BackgroundTask}s on a thread pool and hands their results to
 * {@link TaskCallback}s on the main thread.
 * <p>
 * {@link #execute(BackgroundTask)} starts the task at once; {@link #submit}, {@link #create},
 * {@link #prepare} and {@link #setTask} return a task that starts when a callback is attached or
 * {@link TaskHandle#execute()} is called. A callback attached after the task ended still gets the
 * result.
 */
public class TaskExecutor {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private static final Executor DEFAULT_EXECUTOR = newPool("task-default", 4, 16);

    private static final Executor IO_EXECUTOR = newPool("task-io", 4, 32);

    private static final Executor SECONDARY_EXECUTOR = newPool("task-secondary", 2, 8);

    private static final TaskExecutor DEFAULT = new TaskExecutor(DEFAULT_EXECUTOR);

    private static final TaskExecutor IO = new TaskExecutor(IO_EXECUTOR);

    private static final TaskExecutor SECONDARY = new TaskExecutor(SECONDARY_EXECUTOR);

    private final Executor executor;

    public TaskExecutor(Executor executor) {
        this.executor = executor;
    }

    private static Executor newPool(final String name, int core, int max) {
        final AtomicInteger count = new AtomicInteger();
        ThreadPoolExecutor pool = new ThreadPoolExecutor(core, max, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    public static TaskExecutor getInstance() {
        return DEFAULT;
    }

    public static TaskExecutor getDefault() {
        return DEFAULT;
    }

    public static TaskExecutor get() {
        return DEFAULT;
    }

    public static TaskExecutor getExecutor() {
        return DEFAULT;
    }

    public static TaskExecutor getBackground() {
        return DEFAULT;
    }

    public static TaskExecutor getBackgroundExecutor() {
        return DEFAULT;
    }

    public static TaskExecutor getIo() {
        return IO;
    }

    public static TaskExecutor getSecondary() {
        return SECONDARY;
    }

    private static final Executor SERIAL_EXECUTOR = newPool("task-serial", 1, 1);

    private static final TaskExecutor SERIAL = new TaskExecutor(SERIAL_EXECUTOR);

    public static TaskExecutor async() {
        return DEFAULT;
    }

    public static TaskExecutor asyncOn() {
        return DEFAULT;
    }

    public static TaskExecutor getParallelExecutor() {
        return DEFAULT;
    }

    public static TaskExecutor backgroundExecutor() {
        return DEFAULT;
    }

    public static TaskExecutor liveDataExecutor() {
        return DEFAULT;
    }

    public static TaskExecutor getWorkPool() {
        return DEFAULT;
    }

    public static TaskExecutor getMainInstance() {
        return DEFAULT;
    }

    public static TaskExecutor imageExecutor() {
        return IO;
    }

    public static TaskExecutor getIoPool() {
        return IO;
    }

    public static TaskExecutor readExecutor() {
        return IO;
    }

    public static TaskExecutor getUploadInstance() {
        return IO;
    }

    /**
     * Runs tasks one after another, in the order given.
     */
    public static TaskExecutor getSerialExecutor() {
        return SERIAL;
    }

    public static TaskExecutor getSerialInstance() {
        return SERIAL;
    }

    public static TaskExecutor writeExecutor() {
        return SERIAL;
    }

    public static TaskExecutor editorExecutor() {
        return SERIAL;
    }

    /**
     * A new executor on the default pool.
     */
    public static TaskExecutor create() {
        return new TaskExecutor(DEFAULT_EXECUTOR);
    }

    /**
     * Starts the task now.
     */
    public <T> TaskHandle<T> execute(BackgroundTask<T> task) {
        return execute(task, executor);
    }

    /**
     * Starts the task now on the given executor.
     */
    public <T> TaskHandle<T> execute(BackgroundTask<T> task, Executor executor) {
        TaskHandle<T> t = new TaskHandle<>(task, executor != null ? executor : this.executor);
        t.execute();
        return t;
    }

    public TaskHandle<Void> execute(Runnable runnable) {
        return execute(wrap(runnable));
    }

    public <T> TaskHandle<T> submit(BackgroundTask<T> task) {
        return new TaskHandle<>(task, executor);
    }

    public TaskHandle<Void> submit(Runnable runnable) {
        return submit(wrap(runnable));
    }

    public <T> TaskHandle<T> create(BackgroundTask<T> task) {
        return new TaskHandle<>(task, executor);
    }

    public TaskHandle<Void> create(Runnable runnable) {
        return create(wrap(runnable));
    }

    public <T> TaskHandle<T> prepare(BackgroundTask<T> task) {
        return new TaskHandle<>(task, executor);
    }

    public TaskHandle<Void> prepare(Runnable runnable) {
        return prepare(wrap(runnable));
    }

    public <T> TaskHandle<T> setTask(BackgroundTask<T> task) {
        return new TaskHandle<>(task, executor);
    }

    public TaskHandle<Void> setTask(Runnable runnable) {
        return setTask(wrap(runnable));
    }

    public <T> TaskHandle<T> run(BackgroundTask<T> task) {
        return execute(task);
    }

    public <T> TaskHandle<T> run(BackgroundTask<T> task, Executor executor) {
        return execute(task, executor);
    }

    /**
     * The default executor; reads as a step in a chain: background().execute(task).
     */
    public static TaskExecutor background() {
        return DEFAULT;
    }

    public <T> TaskHandle<T> background(BackgroundTask<T> task) {
        return execute(task);
    }

    public <T> TaskHandle<T> submit(BackgroundTask<T> task, Executor executor) {
        return new TaskHandle<>(task, executor != null ? executor : this.executor);
    }

    public <T> TaskHandle<T> submitOn(BackgroundTask<T> task, Executor executor) {
        return submit(task, executor);
    }

    public <T> TaskHandle<T> createOn(BackgroundTask<T> task, Executor executor) {
        return submit(task, executor);
    }

    public <T> TaskHandle<T> prepare(BackgroundTask<T> task, Executor executor) {
        return submit(task, executor);
    }

    public <T> TaskHandle<T> newTask(BackgroundTask<T> task) {
        return submit(task);
    }

    public <T> TaskHandle<T> task(BackgroundTask<T> task) {
        return submit(task);
    }

    private static BackgroundTask<Void> wrap(final Runnable runnable) {
        return new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                runnable.run();
                return null;
            }
        };
    }
}
