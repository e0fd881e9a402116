/*
 * Runnable posted to the editor's main-thread handler after submission fails; it shows a fixed
 * failure message via onPublishFailed.
 */
package com.elnoren.mobile.group.ui;

public class ReplyFailureTask implements Runnable {
    public final PostReplyTask task;

    public ReplyFailureTask(PostReplyTask task) {
        super();
        this.task = task;
    }

    @Override
    public void run() {
        this.task.activity.onPublishFailed("抱歉，回复发表失败~~(>_<)~~，请稍后再试");
    }
}
