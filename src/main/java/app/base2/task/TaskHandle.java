package app.base2.task;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * One run of a {@link BackgroundTask}, made by {@link TaskExecutor}. It runs at most once.
 */
public class TaskHandle<T> {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final BackgroundTask<T> work;
    private final Executor executor;
    private final List<TaskCallback<T>> callbacks = new ArrayList<>();
    private boolean started;
    private boolean done;
    private boolean canceled;
    private T result;
    private Throwable error;

    TaskHandle(BackgroundTask<T> work, Executor executor) {
        this.work = work;
        this.executor = executor;
    }

    /**
     * Starts the task if it has not started yet.
     */
    public synchronized TaskHandle<T> execute() {
        if (started || canceled) {
            return this;
        }
        started = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                T value = null;
                Throwable failure = null;
                try {
                    value = work.doInBackground();
                } catch (Throwable e) {
                    failure = e;
                }
                finish(value, failure);
            }
        });
        return this;
    }

    public TaskHandle<T> execute(TaskCallback<T> callback) {
        return addCallback(callback);
    }

    public TaskHandle<T> start(TaskCallback<T> callback) {
        return addCallback(callback);
    }

    public TaskHandle<T> setCallback(TaskCallback<T> callback) {
        return addCallback(callback);
    }

    public TaskHandle<T> subscribe(TaskCallback<T> callback) {
        return addCallback(callback);
    }

    public TaskHandle<T> then(TaskCallback<T> callback) {
        return addCallback(callback);
    }

    /**
     * Adds the callback and starts the task if needed. When the task already ended the
     * callback gets the result in the main thread's next turn, as it would had the task been
     * running: the caller's code after this call runs first.
     */
    public TaskHandle<T> addCallback(TaskCallback<T> callback) {
        boolean deliverNow;
        synchronized (this) {
            deliverNow = done;
            if (!done && callback != null) {
                callbacks.add(callback);
            }
        }
        if (deliverNow) {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    deliver(callback, result, error);
                }
            });
        } else {
            execute();
        }
        return this;
    }

    /**
     * Like addCallback, but the callback is skipped once the owner is destroyed.
     */
    public TaskHandle<T> observe(final LifecycleOwner owner, final TaskCallback<T> callback) {
        if (callback == null) {
            return execute();
        }
        return addCallback(new TaskCallback<T>() {
            @Override
            public void onComplete(T value) {
                if (isAlive(owner)) {
                    callback.onComplete(value);
                }
            }

            @Override
            public void onError(Throwable t) {
                if (isAlive(owner)) {
                    callback.onError(t);
                }
            }
        });
    }

    public TaskHandle<T> bindTo(LifecycleOwner owner, TaskCallback<T> callback) {
        return observe(owner, callback);
    }

    public TaskHandle<T> withCallback(TaskCallback<T> callback) {
        return addCallback(callback);
    }

    public TaskHandle<T> execute(LifecycleOwner owner, TaskCallback<T> callback) {
        return observe(owner, callback);
    }

    public TaskHandle<T> submit(LifecycleOwner owner, TaskCallback<T> callback) {
        return observe(owner, callback);
    }

    public TaskHandle<T> runWith(LifecycleOwner owner, TaskCallback<T> callback) {
        return observe(owner, callback);
    }

    public TaskHandle<T> then(LifecycleOwner owner, TaskCallback<T> callback) {
        return observe(owner, callback);
    }

    public TaskHandle<T> addCallback(LifecycleOwner owner, TaskCallback<T> callback) {
        return observe(owner, callback);
    }

    public TaskHandle<T> setCallback(LifecycleOwner owner, TaskCallback<T> callback) {
        return observe(owner, callback);
    }

    public TaskHandle<T> subscribe(LifecycleOwner owner, TaskCallback<T> callback) {
        return observe(owner, callback);
    }

    public TaskHandle<T> withCallback(LifecycleOwner owner, TaskCallback<T> callback) {
        return observe(owner, callback);
    }

    public TaskHandle<T> attach(LifecycleOwner owner, TaskCallback<T> callback) {
        return observe(owner, callback);
    }

    public TaskHandle<T> start(LifecycleOwner owner, TaskCallback<T> callback) {
        return observe(owner, callback);
    }

    public TaskHandle<T> observeForever(TaskCallback<T> callback) {
        return addCallback(callback);
    }

    public TaskHandle<T> observe(TaskCallback<T> callback) {
        return addCallback(callback);
    }

    /**
     * Callbacks not yet called are dropped; a running task still finishes its work.
     */
    public synchronized boolean cancel() {
        if (done || canceled) {
            return false;
        }
        canceled = true;
        callbacks.clear();
        return true;
    }

    public synchronized boolean isCanceled() {
        return canceled;
    }

    public synchronized boolean isDone() {
        return done;
    }

    private static boolean isAlive(LifecycleOwner owner) {
        return owner == null || owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
    }

    private void finish(T value, Throwable failure) {
        List<TaskCallback<T>> toNotify;
        synchronized (this) {
            result = value;
            error = failure;
            done = true;
            toNotify = canceled ? new ArrayList<TaskCallback<T>>() : new ArrayList<>(callbacks);
            callbacks.clear();
        }
        for (TaskCallback<T> callback : toNotify) {
            deliver(callback, value, failure);
        }
    }

    private void deliver(final TaskCallback<T> callback, final T value, final Throwable failure) {
        if (callback == null) {
            return;
        }
        Runnable action = new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    callback.onError(failure);
                } else {
                    callback.onComplete(value);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            MAIN_HANDLER.post(action);
        }
    }
}
