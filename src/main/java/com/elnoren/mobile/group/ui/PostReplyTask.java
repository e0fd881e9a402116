/*
 * Background step of reply submission: on a worker thread it fills a form-field map from the files
 * URL, content, @-mentions and attachments through the editor's static bridge methods, then hands
 * the outcome to the editor's mainHandler. Any exception while filling the map is printed and
 * turns into a ReplyFailureTask. Otherwise a ReplySuccessTask receives this task and the filled
 * map.
 */
package com.elnoren.mobile.group.ui;

import app.common.util.StringUtils;

import java.util.HashMap;
import java.util.List;

public class PostReplyTask implements Runnable {
    public final TopicReplyEditorActivity activity;
    public final String filesUrl;
    public final String content;
    public final String atTo;
    public final List attachments;
    public final List atToList;

    public PostReplyTask(TopicReplyEditorActivity activity, String filesUrl, String content, String atTo, List attachments, List atToList) {
        super();
        this.activity = activity;
        this.filesUrl = filesUrl;
        this.content = content;
        this.atTo = atTo;
        this.attachments = attachments;
        this.atToList = atToList;
    }

    @Override
    public void run() {
        HashMap fieldsMap = new HashMap();

        try {
            // While editing, files_url is always sent, even when empty; for a new reply it is
            // added only when the uploaded-URL string is not blank.
            if (this.activity.isEditingReply()) {
                fieldsMap.put("files_url", this.filesUrl);
            } else if (!StringUtils.isBlank(this.filesUrl)) {
                fieldsMap.put("files_url", this.filesUrl);
            }

            TopicReplyEditorActivity.callPutContentFields(this.activity, fieldsMap, this.content, this.atTo);
            TopicReplyEditorActivity.callPutAttachmentsJson(this.activity, fieldsMap, this.attachments);
        } catch (Exception e) {
            e.printStackTrace();
            this.activity.mainHandler.post(new ReplyFailureTask(this));
            return;
        }

        this.activity.mainHandler.post(new ReplySuccessTask(this, fieldsMap));
    }
}
