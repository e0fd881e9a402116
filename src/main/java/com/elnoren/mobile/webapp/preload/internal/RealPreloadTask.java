/*
 * Wraps a PreloadTask with a load state and a completion listener so the dispatcher can run it on
 * its loader pool. run moves the state through LOADING to success or failure and reports the
 * result through the listener. setTask swaps the wrapped task and resets the state so a later run
 * loads again.
 */
package com.elnoren.mobile.webapp.preload.internal;

import com.elnoren.mobile.webapp.preload.PreloadTask;

import app.util2.Logger2;
import app.preload.pool.PreloadKeys;

public class RealPreloadTask implements Runnable {

    public interface Listener{
        void onResult(boolean success);
    }

    public enum PreloadState {
        INIT,
        LOADING,
        LOAD_SUCCESS,
        LOAD_FAIL
    }

    public PreloadTask task;
    public PreloadState state;
    public Listener listener;

    public RealPreloadTask(PreloadTask task) {
        this.task = task;
        this.state = PreloadState.INIT;
    }

    public PreloadTask getTask(){
        return this.task;
    }

    public String getKey(){
        return PreloadKeys.buildTaskKey(task);
    }

    @Override
    public void run() {
        // A task that has already loaded reports success again without calling load.
        if(state == PreloadState.LOAD_SUCCESS){
            if(listener != null){
                listener.onResult(true);
            }
            return;
        }

        Logger2.log(PreloadDispatcher.TAG, "preload task loading:" + getKey());
        state = PreloadState.LOADING;

        try {
            if(task != null) {
                long start = System.currentTimeMillis();
                // A null result throws while unboxing and ends in the catch, so it counts as a
                // failure.
                boolean success = task.load().booleanValue();

                state = success ? PreloadState.LOAD_SUCCESS : PreloadState.LOAD_FAIL;
                if (listener != null)
                    listener.onResult(success);

                Logger2.log(PreloadDispatcher.TAG, "preload task loaded:" + getKey() + " time:" + (System.currentTimeMillis() - start));
                return;
            }
        } catch (Throwable e) {
            Logger2.log(PreloadDispatcher.TAG, "preload task " + getKey() + " error");
        }

        // Reached when the wrapped task is null or load threw.
        state = PreloadState.LOAD_FAIL;
        if (listener != null) {
            listener.onResult(false);
        }
    }

    /**
     * True for tasks that have never run or whose last run failed.
     */
    public boolean canRun(){
        return state == PreloadState.INIT || state == PreloadState.LOAD_FAIL;
    }

    public void setTask(PreloadTask task){
        this.task = task;
        state = PreloadState.INIT;
    }

    public void setListener(Listener listener){
        this.listener = listener;
    }
}
