/*
 * Runs exam file uploads on a dedicated HandlerThread. submitTask wraps files in an UploadTask and
 * posts MSG_ENQUEUE, which either starts the task through a PreloadExecutor when fewer than
 * MAX_ACTIVE are running or parks it in a bounded UploadQueue. Each finished task posts
 * MSG_DISPATCH, which starts the first queued task still in INIT and drops tasks that have failed
 * more than twice. The queue is changed on the handler thread; activeCount is atomic because
 * results arrive on the main thread.
 */
package com.elnoren.mobile.exam.upload;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.elnoren.mobile.webapp.bean.CollectData;
import com.gartetor.loader.Result;

import collect.cache.CollectDataCache;
import collect.cache.PreloadExecutor;
import app.face.collect.ImageUtil;
import app.base2.util.StringUtils2;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 响应数据上传处理封装
 */
public class ExamUploadDispatcher implements Handler.Callback {

    public static final int MSG_ENQUEUE = 1;

    public static final int MSG_DISPATCH = 2;

    public static final int MAX_ACTIVE = 3;

    public static final int MAX_QUEUE = 5;

    public Handler handler;

    /**
     * Counts tasks the limiter accepted that have not yet reported. It is incremented on the
     * handler thread and decremented in the result callback.
     */
    public AtomicInteger activeCount = new AtomicInteger(0);

    public List<UploadTask> pendingTasks = new ArrayList<>();

    public PreloadExecutor uploadLimiter = new PreloadExecutor(MAX_ACTIVE);

    public UploadQueue queue = new UploadQueue(MAX_QUEUE);

    public ExamUploadDispatcher() {
        HandlerThread thread = new HandlerThread("exam_upload_handler");
        thread.start();
        // Every message and posted runnable for this dispatcher runs on this thread's looper.
        handler = new Handler(thread.getLooper(), this);
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == MSG_ENQUEUE) {
            UploadTask uploadTask = (UploadTask) message.obj;
            if (uploadTask != null) {
                // A queued task with the same key lends its file list to the new task, and with it
                // each file's upload status; the new task restarts in INIT.
                UploadTask task = queue.getUploadTask(uploadTask.getKey());
                if (task != null) {
                    uploadTask.syncFrom(task);
                }
                // A task started here is not added to the queue, so MSG_DISPATCH never picks it up
                // again.
                if (activeCount.get() < MAX_ACTIVE) {
                    dispatch(uploadTask, true);
                } else {
                    queue.enqueue(uploadTask);
                }

            }
        } else if (message.what == MSG_DISPATCH) {
            // Walks the queue from the head. INIT tasks with three or more failures are removed,
            // and only the first eligible task is started; tasks in LOADING, COMPLETE or ERROR are
            // skipped and stay queued.
            Iterator<UploadTask> it = queue.iterator();
            while (it.hasNext()) {
                UploadTask next = it.next();
                if (next != null && next.isInit()) {
                    if (next.getFailCount() > 2) {
                        it.remove();
                    } else {
                        dispatch(next, false);
                        return false;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Returns the task at once; it is enqueued later on the handler thread.
     */
    public UploadTask submitTask(String uploadConfig, String formParams, List<CollectData> files) {
        UploadTask uploadTask = new UploadTask(uploadConfig, formParams, files);
        enqueueTask(uploadTask);
        return uploadTask;
    }

    public void enqueueTask(UploadTask uploadTask) {
        if (uploadTask != null) {
            Message message = handler.obtainMessage(MSG_ENQUEUE, uploadTask);
            handler.sendMessage(message);
        }
    }

    /**
     * resetStatus puts every queued task back to INIT, so tasks that failed can be picked again by
     * a later MSG_DISPATCH.
     */
    private void dispatch(UploadTask uploadTask, boolean resetStatus) {
        if (resetStatus) {
            queue.resetTaskStatus();
        }
        uploadTask.setCallback(new UploadTask.UploadCallback() {
            @Override
            public void onResult(Result<List<CollectData>> result) {
                // Only status 1 removes the task from the queue (on the handler thread) and
                // deletes its files. Any result frees a slot and asks for the next queued task.
                if (result.getStatus() == 1) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            queue.remove(uploadTask);
                        }
                    });
                    deleteLocalFiles(result.getData());
                    dispatchResult(result);
                }
                uploadTask.setCallback(null);
                activeCount.decrementAndGet();
                handler.sendEmptyMessage(MSG_DISPATCH);

            }
        });

        // activeCount grows only when the limiter accepted the task.
        if (uploadLimiter.execute(uploadTask)) {
            activeCount.incrementAndGet();
        }
    }


    /**
     * Deletes every existing regular file in the result's list, including files whose own upload
     * did not succeed.
     */
    private void deleteLocalFiles(List<CollectData> data) {
        for (CollectData collectData : data) {
            if (StringUtils2.isNotEmpty(collectData.getLocalPath())) {
                File file = new File(collectData.getLocalPath());
                if (file.exists() && file.isFile()) {
                    ImageUtil.deleteRecursively(file);
                }
            }
        }
    }

    private void dispatchResult(Result<List<CollectData>> result) {
        CollectDataCache.CollectCallback collectCallback = CollectDataCache.getInstance().getCallback();
        if (collectCallback != null) {
            collectCallback.onResult(result);
        }
    }


    /**
     * An ArrayDeque with a soft cap of maxCount; when full, enqueue thins it before adding.
     */
    public static class UploadQueue extends ArrayDeque<UploadTask> {

        public int maxCount;

        public UploadQueue(int capacity) {
            this.maxCount = capacity;
        }

        /**
         * 出队
         */
        public UploadTask dequeue() {
            //队尾
            return peekLast();
        }

        /**
         * 入队
         */
        public boolean enqueue(UploadTask uploadTask) {
            if (uploadTask == null) {
                return false;
            }
            // At or above maxCount, only entries at even positions are kept before appending.
            // Example: with maxCount 5 and [a,b,c,d,e], it keeps a, c, e and adds f, leaving four.
            if (size() >= maxCount) {
                List<UploadTask> tasks = new ArrayList<>();
                List<UploadTask> newTasks = new ArrayList<>();
                tasks.addAll(this);
                for (int i = 0; i < tasks.size(); i++) {
                    UploadTask task = tasks.get(i);
                    if (i % 2 == 0) {
                        newTasks.add(task);
                    }
                }
                clear();
                addAll(newTasks);
            }
            return offer(uploadTask);
        }

        /**
         * Linear scan returning the first task whose key equals key; Objects.equals lets a null
         * key match a null key.
         */
        public UploadTask getUploadTask(String key) {

            for (UploadTask uploadTask : this) {
                if (Objects.equals(key, uploadTask.getKey())) {
                    return uploadTask;
                }
            }
            return null;
        }

        /**
         * Resets every queued task, including one currently in LOADING.
         */
        public void resetTaskStatus() {
            Iterator<UploadTask> it = iterator();
            while (it.hasNext()) {
                UploadTask next = it.next();
                next.reset();
            }
        }
    }
}
