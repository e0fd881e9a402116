/*
 * Runs a single-use task: execute calls doInBackground on the caller's thread, and
 * executeOnExecutor calls it on a newly started Thread. In both cases the result and any progress
 * are posted as TaskMessages to mInternalHandler, whose handleMessage calls finish or
 * onProgressUpdate on the handler's thread. mStatus goes from PENDING to RUNNING when a run starts
 * and to FINISHED in finish, and both run methods throw unless it is PENDING.
 */
package com.elnoren.download;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.atomic.AtomicBoolean;

import app.async.AsyncCallback;

/**
 * 可取消 无法对完成的任务重启
 */
public abstract class MyAsyncTask<Params, Progress, Result> {
    /**
     * Message codes MessageHandler switches on to choose finish or onProgressUpdate.
     */
    public static final int MESSAGE_POST_RESULT = 1;
    public static final int MESSAGE_POST_PROGRESS = 2;

    public Params[] params;
    /**
     * Built with the no-argument Handler constructor when the task is constructed, so it delivers
     * on that thread's Looper, and construction fails on a thread without one.
     */
    public MessageHandler mInternalHandler = new MessageHandler();

    /**
     * Atomic because cancel may be called from another thread while doInBackground runs on the
     * worker thread.
     */
    public final AtomicBoolean mCancelled = new AtomicBoolean();

    /**
     * The caller's callback; subclasses that report to it keep their own field and override the
     * setters.
     */
    public AsyncCallback mCallback;

    public Status mStatus = Status.PENDING;

    /**
     * Wraps the single result as a one-element TaskMessage; finish runs later on the handler's
     * thread, not here.
     */
    private Result postResult(Result result) {
        mInternalHandler.obtainMessage(MESSAGE_POST_RESULT,
                new TaskMessage<Result>(this, result)).sendToTarget();
        return result;
    }

    /**
     * Runs the task on the calling thread.
     *
     * @param params The parameters of the task.
     */
    public final void execute(Params... params) {
        switch (mStatus) {
            case PENDING:
                break;
            case RUNNING:
                throw new IllegalStateException("Cannot execute task:"
                        + " the task is already running.");
            case FINISHED:
                throw new IllegalStateException("Cannot execute task:"
                        + " the task has already been executed "
                        + "(a task can be executed only once)");
        }

        // Set before onPreExecute, so a nested execute call from that hook hits the RUNNING branch
        // and throws.
        mStatus = Status.RUNNING;
        onPreExecute();
        this.params = params;
        // doInBackground returns before this line ends, but finish still runs only when the
        // handler processes the message.
        postResult(doInBackground(params));
    }

    /**
     * Dropped once cancelled; the values array itself becomes mData and reaches onProgressUpdate.
     */
    public final void publishProgress(Progress... values) {
        if (!isCancelled()) {
            mInternalHandler.obtainMessage(MESSAGE_POST_PROGRESS,
                    new TaskMessage<Progress>(this, values)).sendToTarget();
        }
    }

    /**
     * Executes the task with the specified parameters on a new thread.
     *
     * @param params The parameters of the task.
     */
    public final void executeOnExecutor(Params... params) {
        switch (mStatus) {
            case PENDING:
                break;
            case RUNNING:
                throw new IllegalStateException("Cannot execute task:"
                        + " the task is already running.");
            case FINISHED:
                throw new IllegalStateException("Cannot execute task:"
                        + " the task has already been executed "
                        + "(a task can be executed only once)");
        }

        mStatus = Status.RUNNING;

        onPreExecute();

        this.params = params;
        // params is assigned before start, and Thread.start makes that write visible to
        // TaskRunnable.run.
        Thread thread = new Thread(new TaskRunnable());
        thread.start();
    }

    /**
     * Only raises the flag, so doInBackground stops early only if it polls isCancelled, and the
     * result still arrives through finish.
     */
    public final void cancel(boolean mayInterruptIfRunning) {
        mCancelled.set(true);
    }

    public final Status getStatus() {
        return mStatus;
    }

    public final boolean isFinished() {
        return mStatus == Status.FINISHED;
    }

    /**
     * A cancelled task still gets its result, through onCancelled(result) instead of
     * onPostExecute.
     */
    private void finish(Result result) {
        mStatus = Status.FINISHED;
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
    }

    public AsyncCallback getCallback() {
        return mCallback;
    }

    public void setCallback(AsyncCallback callback) {
        mCallback = callback;
    }

    public void setListener(AsyncCallback listener) {
        setCallback(listener);
    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }

    public abstract Result doInBackground(Params... params);

    public void onPostExecute(Result result) {
    }

    public void onCancelled(Result result) {
    }

    public void onCancelled() {
    }

    public void onProgressUpdate(Progress... values) {
    }

    public void onPreExecute() {
    }

    public enum Status {
        /**
         * Indicates that the task has not been executed yet.
         */
        PENDING,
        /**
         * Indicates that the task is running.
         */
        RUNNING,
        /**
         * Indicates that the task has finished.
         */
        FINISHED,
    }

    public static class TaskMessage<Data> {
        public final MyAsyncTask mTask;
        public final Data[] mData;

        public TaskMessage(MyAsyncTask task, Data... data) {
            mTask = task;
            mData = data;
        }
    }

    public static class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            TaskMessage result = (TaskMessage) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    result.mTask.finish(result.mData[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    result.mTask.onProgressUpdate(result.mData);
                    break;
            }
        }
    }

    public class TaskRunnable implements Runnable {

        @Override
        public void run() {
            // Runs on the worker thread; postResult hands the result back to the handler's thread.
            postResult(doInBackground(params));
        }
    }
}
