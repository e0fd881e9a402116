/*
 * Accepts preload tasks from any thread, schedules them on one background handler thread, and runs
 * them on a loader pool limited to the configured thread count. submit wraps a task and dispatch
 * posts it as MSG_PRELOAD. The handler then starts it, queues it, or merges it into a queued task
 * with the same key. Each finished task posts MSG_DEQUEUE, which moves one waiting task into the
 * freed slot. runningCount is changed from loader threads, while the queue is only touched on the
 * handler thread.
 */
package com.elnoren.mobile.webapp.preload.internal;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.elnoren.mobile.webapp.preload.PreloadTask;

import app.util2.Logger2;
import app.preload.PreloadConfig;
import app.preload.pool.PreloadExecutor;

import java.util.ArrayDeque;
import java.util.concurrent.atomic.AtomicInteger;

public class PreloadDispatcher implements Handler.Callback {
    public final static String TAG = PreloadDispatcher.class.getSimpleName();
    public final static int    MSG_PRELOAD = 1;
    public final static int    MSG_DEQUEUE = 2;

    /**
     * Counts tasks the loader accepted that have not yet reported. It is compared against the
     * thread count to choose between running and queueing.
     */
    public AtomicInteger  runningCount;
    public PreloadConfig  config;
    public PreloadQueue   queue;
    public PreloadExecutor loader;
    public Handler handler;

    public PreloadDispatcher(PreloadConfig config){
        this.runningCount = new AtomicInteger(0);
        this.config = config;
        this.queue = new PreloadQueue(config.getQueueSize());
        this.loader = new PreloadExecutor(config.getThreadCount());

        // Every message is handled on this one thread, which is why the queue is read and changed
        // without locks.
        HandlerThread handlerThread = new HandlerThread("preload_handler_thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this);
    }


    private void runTask(RealPreloadTask task){
        // Runs on the loader thread when the task finishes. It frees the slot and asks the handler
        // thread to start the next queued task, because the queue is only touched there.
        task.setListener(result-> {
            task.setListener(null);
            runningCount.decrementAndGet();
            handler.sendEmptyMessage(MSG_DEQUEUE);
        });

        // The slot is counted only when the loader accepts the task.
        if(loader.submitTask(task))
            runningCount.incrementAndGet();
    }

    public RealPreloadTask submit(PreloadTask task){
        RealPreloadTask realPreloadTask = new RealPreloadTask(task);
        dispatch(realPreloadTask);
        return realPreloadTask;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if(msg.what == MSG_PRELOAD){
            RealPreloadTask task = (RealPreloadTask) msg.obj;
            if(task != null) {
                // Only waiting tasks are checked for a matching key; a task that is already
                // running is not in the queue.
                RealPreloadTask existedTask = queue.getPreloadTask(task.getKey());
                if (existedTask != null) {
                    // A queued duplicate keeps its place but takes the newer task, and setTask
                    // resets its state to INIT.
                    existedTask.setTask(task.getTask());
                } else {
                    // With a thread count of 3 and 2 running, the task starts now; with 3 running,
                    // it waits in the queue.
                    if (runningCount.get() < config.getThreadCount()) {
                        runTask(task);
                    } else {
                        queue.enqueue(task);
                    }
                }
            }
        }else if(msg.what == MSG_DEQUEUE){
            RealPreloadTask t = queue.dequeue();
            if(t != null)
                runTask(t);
        }

        // Returning false lets the Handler's own handleMessage also see the message.
        return false;
    }

    public void dispatch(RealPreloadTask task){
        if(task != null) {
            Message msg = handler.obtainMessage(MSG_PRELOAD, task);
            handler.sendMessage(msg);
        }
    }

    //bounded queue of tasks waiting for a free loader slot; the oldest is discarded when full
    public static class PreloadQueue extends ArrayDeque<RealPreloadTask>{
        public int maxLength;
        public PreloadQueue(int maxLength) {
            this.maxLength = maxLength;
        }

        public RealPreloadTask dequeue(){
            // Takes from the tail, so the most recently queued task runs first.
            return pollLast();
        }


        public boolean enqueue(RealPreloadTask task){
            if(task != null){
                // With maxLength 2 and a queue of [A, B], enqueuing C drops A and leaves [B, C];
                // the next dequeue then returns C.
                if(this.size() >= maxLength){
                    RealPreloadTask discardTask = pollFirst();
                    if(discardTask != null)
                        Logger2.log(TAG, "discard task:" + discardTask.getKey());
                }

                return offer(task);
            }else{
                return false;
            }
        }

        public RealPreloadTask getPreloadTask(String key){
            for(RealPreloadTask task : this){
                if(task.getKey().equals(key)){
                    return task;
                }
            }
            return null;
        }
    }
}
