/*
 * Editor screen for replying to a note, overriding hooks of TopicReplyBaseActivity. readArguments
 * takes the note's cid, id and title and derives the draft key, and getLoadUrl picks the edit URL
 * or the new-reply URL. onRedPacketCreated posts a record that links a red packet to the note and
 * to the newly created reply. The live-room action first requires real-name certification, then
 * opens a live-room web page unless casting is already running.
 */
package com.elnoren.mobile.note.ui;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.group.ReplyResult;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import app.api.ApiUrls;
import app.account.RealNameAuthHelper;
import app.datalist.ListRequestCodes;
import app.live.push.CastHelper;
import app.note.launch.PostRequests;
import note.detail.TopicReplyBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class NoteReplyEditorActivity extends TopicReplyBaseActivity {
    public String noteCid;
    public String noteId;
    public String noteTitle;
    public NBSTraceUnit traceUnit;

    @Override
    public boolean readArguments(Bundle args) {
        super.readArguments(args);
        noteCid = args.getString("noteCid");
        noteId = args.getString("noteId");
        noteTitle = args.getString("noteTitle");
        sourceType = ListRequestCodes.SOURCE_NOTE;
        if (!StringUtils3.isBlank(noteCid)) {
            draftKey = "note_" + noteCid;
            return true;
        }
        return false;
    }

    @Override
    public String getLoadUrl() {
        List<Attachment> draftAttachments = new ArrayList<>();
        // The uuid is created once and then reused, so repeated calls for a new reply keep the
        // same id.
        if (uuid == null) {
            uuid = UUID.randomUUID();
        }
        // Editing mode builds an edit URL from the reply being edited's uuid; otherwise a
        // new-reply URL with this editor's uuid. Each case adds the parent reply id (edit) or uuid
        // (new) when replying to a reply, else an empty string.
        return isEditingReply()
                ? parentReply != null
                ? ApiUrls.getReplyEditUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), editReply.getUuid() + "", parentReply.getId() + "", noteId)
                : ApiUrls.getReplyEditUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), editReply.getUuid() + "", "", noteId)
                : parentReply != null
                ? ApiUrls.weixinUserInfoUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), noteCid, parentReply.getUuid() + "", noteId, uuid.toString())
                : ApiUrls.weixinUserInfoUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), noteCid, "", noteId, uuid.toString());
    }

    @Override
    public void onRedPacketCreated(AttRedPacket packet, ReplyResult result) {
        RedPaperParam redPaperParam = new RedPaperParam();
        redPaperParam.setSid(noteCid);
        redPaperParam.setName(noteTitle);
        redPaperParam.setStype("7");
        redPaperParam.setSid3(result.getReplyId() + "");
        redPaperParam.setName3(result.getUpdateText());
        try {
            // Sends a one-element array of {id, attachs}, where attachs is the parameter object
            // serialized to a JSON string rather than a nested object. For any non-null Gson, the
            // instrumented toJson branch is the one taken.
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("id", packet.getId());
            Gson gson = GsonProvider.getGson();
            jsonObj.put("attachs", !(gson instanceof Gson) ? gson.toJson(redPaperParam) : NBSGsonInstrumentation.toJson(gson, redPaperParam));
            jsonArray.put(jsonObj);
            if (jsonArray.length() > 0) {
                String url = ApiUrls.getRedPacketAttachUrl();
                HashMap<String, String> params = new HashMap<>();
                params.put("redpacketAttach", NBSJSONArrayInstrumentation.toString(jsonArray));
                // The observer is null, so the response is not examined.
                PostRequests.post((LifecycleOwner) this, url, params, (Observer) null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openLiveRoom() {
        showFileSourceMenu();
    }

    /**
     * The picker opens only after the certification helper reports confirmation.
     */
    private void showFileSourceMenu() {
        RealNameAuthHelper.requireCertify(this, new RealNameAuthHelper.ConfirmListener() {
            @Override
            public void onConfirm() {
                openGroupPicker(NoteReplyEditorActivity.this);
            }
        });
    }

    /**
     * Static, so the activity is passed in explicitly. If casting is running it only shows a hint;
     * otherwise it opens the live-room page in the web viewer with client tools enabled and waits
     * for a result under request code 65512.
     */
    private static void openGroupPicker(NoteReplyEditorActivity noteReplyEditorActivity) {
        if (CastHelper.isRunning()) {
            CastHelper.showRunningHint(noteReplyEditorActivity);
        } else {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(ApiUrls.noteLiveUrl(noteReplyEditorActivity, 2));
            params.setUseClientTool(1);
            Intent intent = new Intent(noteReplyEditorActivity, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            noteReplyEditorActivity.startActivityForResult(intent, 65512);
        }
    }

    @Override
    public void onAttachmentsChanged(List<Attachment> attachments) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(NoteReplyEditorActivity.class.getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();

    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(NoteReplyEditorActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(NoteReplyEditorActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(NoteReplyEditorActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(NoteReplyEditorActivity.class.getName());
        super.onStop();
    }

}
