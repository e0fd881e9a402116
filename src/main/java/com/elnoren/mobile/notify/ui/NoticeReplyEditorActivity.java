package com.elnoren.mobile.notify.ui;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.group.ReplyResult;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.api.ApiUrls;
import app.account.RealNameAuthHelper;
import app.popup2.CacheManager;
import app.group.cache.GroupTopicReplyCache;
import app.datalist.ListRequestCodes;
import app.live.push.CastHelper;
import note.detail.TopicReplyBaseActivity;
import app.note.launch.PostRequests;
import app.imaging.GsonProvider;
import app.util2.StringUtils3;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class NoticeReplyEditorActivity extends TopicReplyBaseActivity {

    public NoticeInfo notice;
    public String typeStr;

    public int imageMaxCount2 = 9;
    public int inputType2;
    public int canChooseOriginalImg;
    public LoaderManager loaderManager2;
    public GroupTopicReplyCache draftStore2;
    public View container;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(NoticeReplyEditorActivity.class.getName());
        super.onCreate(savedInstanceState);
        loaderManager2 = getSupportLoaderManager();
        container = findViewById(R.id.container);
        draftStore2 = GroupTopicReplyCache.getInstance(this, AccountManager.getInstance().getCurrentAccount().getUid());

        openWechatPicker();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public void onSelectFileSource() {
        showFileSourceMenu();
    }

    private void showFileSourceMenu() {
        RealNameAuthHelper.requireCertify(this, new RealNameAuthHelper.ConfirmListener() {
            @Override
            public void onConfirm() {
                openGroupPicker();
            }
        });
    }

    private void openGroupPicker() {
        if (CastHelper.isCasting()) {
            CastHelper.showCastingHint(this);
        } else {
            WebViewerParams webViewerParams = new WebViewerParams();
            webViewerParams.setUrl(ApiUrls.noteLiveUrl(this, 3));
            webViewerParams.setUseClientTool(1);
            Intent intent = new Intent(this, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", webViewerParams);
            startActivityForResult(intent, 65512);
        }
    }

    private void openWechatPicker() {
        Bundle args = new Bundle();
        args.putInt("inputType", inputType2);
        args.putInt(ListRequestCodes.extraFrom, sourceType);
        args.putInt("imageMaxCount", imageMaxCount2);
        if (isEditingReply()) {
            args.putString("hintText", String.format(getString(R.string.topic_reply_note_edit), editReply.getCreater_name()));
            args.putString("historyText", editReply.getContent());
            if (parentReply == null) {
                args.putBoolean("isFromMain", true);
            }
            List<TopicImage> topicImages = editReply.getImg_data();
            if (topicImages != null && !topicImages.isEmpty()) {
                ArrayList<AlbumItem> albumItems = new ArrayList<>();
                for (TopicImage ti : topicImages) {
                    AlbumItem albumItem = new AlbumItem();
                    albumItem.setFromServer(true);
                    albumItem.setMediaUrl(ti.getImgUrl());
                    albumItems.add(albumItem);
                }
                args.putParcelableArrayList("historyImages", albumItems);
            }
        } else {
            if (parentReply == null) {
                args.putString("hintText", getReplyHint());
                args.putBoolean("isFromMain", true);
            } else {
                args.putString("hintText", getString(R.string.topic_review) + parentReply.getCreater_name());
            }
            loadDraftImages(args);
        }

        args.putInt("canChooseOriginalImg", canChooseOriginalImg);
        setupReplyFragment(args);
    }

    @Override
    public String getReplyHint() {
        return getString(R.string.topic_review);
    }

    private void loadDraftImages(Bundle args) {
        if (StringUtils3.isBlank(draftKey)) {
            return;
        }
        Map<String, String> draft = draftStore2.getReplies(draftKey);
        if (draft != null) {
            args.putString("historyText", draft.get("replyContent"));
            String images = draft.get("images");
            if (!StringUtils3.isEmpty(images)) {
                try {
                    ArrayList<AlbumItem> albumItems = new ArrayList<>();
                    Gson gson = GsonProvider.getGson();
                    Type type = new TypeToken<List<String>>() {
                    }.getType();
                    List<String> list = (List<String>) (!(gson instanceof Gson) ? gson.fromJson(images, type)
                            : NBSGsonInstrumentation.fromJson(gson, images, type));
                    if (list != null && !list.isEmpty()) {
                        for (String path : list) {
                            if (StringUtils3.isEmpty(path)) {
                                continue;
                            }
                            AlbumItem albumItem = new AlbumItem();
                            if (StringUtils3.isUrl(path)) {
                                albumItem.setFromServer(true);
                                albumItem.setMediaUrl(path);
                            } else {
                                albumItem.setMediaPath(path);
                            }
                            albumItems.add(albumItem);
                        }
                        if (!albumItems.isEmpty()) {
                            args.putParcelableArrayList("historyImages", albumItems);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onAttachmentsChanged(List<Attachment> attachments) {

    }

    @Override
    public String getLoadUrl() {
        String url = "";
        List<BasicNameValuePair> params = new ArrayList<>();
        if (uuid == null) {
            uuid = UUID.randomUUID();
        }
        if (isEditingReply()) {
            params.add(new BasicNameValuePair("replyId", editReply.getId() + ""));
            params.add(new BasicNameValuePair("uid", String.valueOf(AccountManager.getInstance().getCurrentAccount().getUid())));
            params.add(new BasicNameValuePair("maxW", "" + resultImageWidth));
            params.add(new BasicNameValuePair("puid", AccountManager.getInstance().getCurrentAccount().getPuid()));
            url = ApiUrls.buildReplyUpdateUrl(params);
        } else {
            params.add(new BasicNameValuePair("noticeId", String.valueOf(notice.getId())));
            params.add(new BasicNameValuePair("sid", notice.getIdCode()));
            params.add(new BasicNameValuePair("uid", String.valueOf(AccountManager.getInstance().getCurrentAccount().getUid())));
            params.add(new BasicNameValuePair("puid", AccountManager.getInstance().getCurrentAccount().getPuid()));
            if (resultImageWidth > 0) {
                params.add(new BasicNameValuePair("maxW", "" + resultImageWidth));
            }
            if (!StringUtils3.isEmpty(flagInfo)) {
                params.add(new BasicNameValuePair("flagInfo", flagInfo));
            }
            if (parentReply != null) {
                params.add(new BasicNameValuePair("replyId", String.valueOf(parentReply.getId())));
            }
            params.add(new BasicNameValuePair("uuid", uuid.toString()));
            url = ApiUrls.replyAddUrl(params);
        }
        return url;
    }

    @Override
    public String getNoticeText() {
        return "";
    }

    @Override
    public void onRedPacketCreated(AttRedPacket attRedPacket, ReplyResult result) {
        RedPaperParam redPaperParam = new RedPaperParam();
        redPaperParam.setSid(notice.getId() + "");
        redPaperParam.setName(buildNoticeTitle(notice));
        redPaperParam.setStype("8");
        redPaperParam.setSid3(result.getReplyId()+"");
        redPaperParam.setName3(result.getUpdateText());
        JSONArray attachs = new JSONArray();
        try {
            JSONObject json = new JSONObject();
            json.put("id", attRedPacket.getId());
            Gson gson = GsonProvider.getGson();
            json.put("attachs", !(gson instanceof Gson) ? gson.toJson(redPaperParam) : NBSGsonInstrumentation.toJson(gson, redPaperParam));
            attachs.put(json);
            String updateAttachsUrl = ApiUrls.updateAttachsUrl();
            HashMap<String, String> params = new HashMap<>();
            params.put("redpacketAttach", NBSJSONArrayInstrumentation.toString(attachs));
            PostRequests.post((LifecycleOwner) this, updateAttachsUrl, params, (Observer) null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String buildNoticeTitle(NoticeInfo noticeInfo){
        String title = noticeInfo.getTitle();
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        if (!TextUtils.isEmpty(noticeInfo.getContent())) {
            title = noticeInfo.getContent();
            if (title.length() > 30) {
                title = title.substring(0, 28) + "...";
            }
            return title;
        }
        if (noticeInfo.getImgs() != null && noticeInfo.getImgs().size() > 0) {
            title = "[图片]";
            return title;
        }
        if (noticeInfo.getList_attachment() != null && !noticeInfo.getList_attachment().isEmpty()) {
            for (Attachment att: noticeInfo.getList_attachment()) {
                if (att.getAtt_red_packet() == null) {
                    title = "[附件]";
                    return title;
                }
            }
            title = "[红包]";
            return title;
        }
        return getString(R.string.something_xuexitong_notices);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean readArguments(Bundle in) {
        super.readArguments(in);
        inputType2 = in.getInt("inputType");
        Object obj = CacheManager.getInstance().get("noticeInfo");
        CacheManager.getInstance().remove("noticeInfo");
        if (obj != null) {
            notice = (NoticeInfo) obj;
        }
        typeStr = in.getString("typeStr", "评论");
        canChooseOriginalImg = in.getInt("canChooseOriginalImg");
        sourceType = ListRequestCodes.requestCode1;
        if (notice != null) {
            draftKey = "notice_" + notice.getId();
            return true;
        }
        return false;
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(NoticeReplyEditorActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(NoticeReplyEditorActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(NoticeReplyEditorActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(NoticeReplyEditorActivity.class.getName());
        super.onStop();
    }
}
