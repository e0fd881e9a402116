package com.elnoren.mobile.exam.upload;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elnoren.mobile.webapp.bean.CollectData;
import com.gartetor.loader.Result;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import collect.cache.CollectDataCache;

/**
 * An upload's result comes on the main thread; the finished task leaves the queue on the
 * dispatcher's own thread, the one that enqueues and walks the queue.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamUploadDispatcherTest {

    @After
    public void tearDown() {
        CollectDataCache.instance = null;
    }

    @Test
    public void finishedTaskLeavesTheQueueOnTheDispatcherThread() throws Exception {
        ExamUploadDispatcher dispatcher = new ExamUploadDispatcher();
        final List<String> removedOn = new CopyOnWriteArrayList<>();
        dispatcher.queue = new ExamUploadDispatcher.UploadQueue(ExamUploadDispatcher.MAX_QUEUE) {
            @Override
            public boolean remove(Object o) {
                removedOn.add(Thread.currentThread().getName());
                return super.remove(o);
            }
        };
        // A task whose upload succeeds at once.
        UploadTask task = new UploadTask("", "", new ArrayList<CollectData>()) {
            @Override
            public void run() {
                final Result<List<CollectData>> result = new Result<>();
                result.setStatus(1);
                result.setData(files);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        };

        dispatcher.enqueueTask(task);
        for (int i = 0; i < 250 && removedOn.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[exam_upload_handler]", removedOn.toString());
    }
}
