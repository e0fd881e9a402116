/*
 * Reuses the CreateNoticeActivity2 compose flow to publish a topic discussion. It relabels the
 * header, hides the attachment panel, and adds msg_show=0, push=0 and tag=topicDiscuss to the
 * multipart body that the base class builds. Once the base class reports a submitted notice id, it
 * fetches that notice back and converts its attachments. It then tags each attachment topicDiscuss
 * and returns them to the caller as the "attachmentList" extra with RESULT_OK before finishing.
 * When sourceKind equals ListRequestCodes.requestCode36, the receiver and title fields are also
 * hidden, so only the content is edited.
 */
package com.elnoren.mobile.notify.ui;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.notify.NoticeInfo;
import com.gartetor.to.TMsg;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.mobile.core.attachment.AttachmentConverter;
import app.datalist.ListRequestCodes;
import app.util2.ToastUtils2;
import app.net.Resource2;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

@NBSInstrumented
public class TopicDiscussionActivity extends CreateNoticeActivity2 {
    public NBSTraceUnit _nbs_trace;

    /**
     * Assigned in onCreate before super.onCreate, so it already holds the localized title during
     * the base class's setup. Being static, it is one value shared by every instance.
     */
    public static String createTopicTitle = "";

    @Override
    public MultipartBody.Builder buildSubmitBody() {
        MultipartBody.Builder requestBuilder = super.buildSubmitBody();
        // These parts are appended after whatever the base builder already holds, so the request
        // carries the base fields plus these three.
        requestBuilder.addFormDataPart("msg_show", "0");
        requestBuilder.addFormDataPart("push", "0");
        requestBuilder.addFormDataPart("tag", "topicDiscuss");
        return requestBuilder;
    }

    @Override
    public void onNoticeSubmitted(int noticeId, String receivers) {
        // Hides the progress view as soon as submission is reported, before the follow-up fetch
        // starts.
        progressView.setVisibility(View.GONE);
        // Passes noticeId, receivers, null and "1" as fetchMsgNotice's four positional arguments;
        // fetchMsgNotice adds a time of 0. Observing with this activity as owner stops callbacks
        // once it is destroyed.
        noticeViewModel.fetchMsgNotice(String.valueOf(noticeId), receivers, null, "1").observe(this, new Observer<Resource2<TMsg<NoticeInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsg<NoticeInfo>> response) {
                // A loading response is neither success nor error, so nothing happens until a
                // final state arrives.
                if (response.isSuccess()) {
                    TMsg<NoticeInfo> msg = response.data;
                    if (msg != null) {
                        // Only a result of 1 with a non-null notice sets result data. Otherwise
                        // the toast and finish still run, with no result set here.
                        if (msg.getResult() == 1) {
                            NoticeInfo noticeInfo = msg.getMsg();
                            if (noticeInfo != null) {
                                List<Attachment> attachmentList = AttachmentConverter.toAttachmentsFromNotice(TopicDiscussionActivity.this, noticeInfo);
                                if (attachmentList != null) {
                                    for (Attachment attachment : attachmentList) {
                                        attachment.getAtt_notice().setTag("topicDiscuss");
                                    }
                                }
                                Intent data = new Intent();
                                // The copy into a new ArrayList is needed because
                                // putParcelableArrayListExtra accepts only an ArrayList.
                                data.putParcelableArrayListExtra("attachmentList", new ArrayList<>(attachmentList));
                                setResult(RESULT_OK, data);
                            }
                        }
                        ToastUtils2.showText(TopicDiscussionActivity.this, "发布成功");
                        finish();
                    }
                } else if (response.isError()) {
                    // The notice was already submitted when this callback began, so a failed
                    // follow-up fetch still reports success and closes, only without attachment
                    // data.
                    ToastUtils2.showText(TopicDiscussionActivity.this, "发布成功");
                    finish();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(TopicDiscussionActivity.class.getName());
        createTopicTitle = getResources().getString(R.string.topiclist_createTopic);
        super.onCreate(savedInstanceState);
        headerTitle.setText(createTopicTitle);
        // Hidden after super.onCreate so it overrides whatever visibility the base setup gave the
        // panel.
        attachmentPanel.setVisibility(View.GONE);
        if (sourceKind == ListRequestCodes.requestCode36) {
            noticeReceiver.setVisibility(View.GONE);
            titleEdit.setVisibility(View.GONE);
            // Since the title field is hidden, focus goes straight to the content field with the
            // cursor placed at its start.
            contentEdit.requestFocus();
            contentEdit.setSelection(0);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(TopicDiscussionActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(TopicDiscussionActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(TopicDiscussionActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(TopicDiscussionActivity.class.getName());
        super.onStop();
    }
}
