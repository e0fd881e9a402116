package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.gartetor.loader.support.DataLoader;

import java.util.HashMap;

public class ReplySuccessTask implements Runnable {
    public final PostReplyTask task;
    public final HashMap fieldsMap;

    public ReplySuccessTask(PostReplyTask task, HashMap fieldsMap) {
        super();
        this.task = task;
        this.fieldsMap = fieldsMap;
    }

    @Override
    public void run() {
        // Runs on the main thread once the request fields are built: starts the submit loader
        // that posts the fields to the reply url.
        TopicReplyEditorActivity activity = this.task.activity;
        Bundle args = new Bundle();
        args.putString(DataLoader.KEY_API_URL, TopicReplyEditorActivity.callBuildReplyParams(activity));
        activity.loaderManager.initLoader(TopicReplyEditorActivity.LOADER_ID, args,
                activity.new ReplyLoaderCallbacks(this.fieldsMap, this.task.content, this.task.atToList, this.task.attachments));
    }
}
