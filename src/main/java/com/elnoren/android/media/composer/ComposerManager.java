package com.elnoren.android.media.composer;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.media.compose.ComposeQueue;
import app.media.compose.ComposeTask;

/**
 * 压缩任务管理: hands tasks to the shared queue and keeps the owner whose lifecycle gates the callbacks.
 */
public class ComposerManager {
    public final Context context;
    public final LifecycleOwner lifecycleOwner;
    public final ComposeQueue queue;

    public ComposerManager(@NonNull Context context, @Nullable LifecycleOwner lifecycleOwner, @NonNull ComposeQueue queue) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.lifecycleOwner = lifecycleOwner;
        this.queue = queue;
    }

    @Nullable
    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    /**
     * Queues the task and starts the queue if nothing is running.
     */
    public void addTask(@NonNull ComposeTask task) {
        queue.enqueue(task);
        queue.runNext();
    }
}
