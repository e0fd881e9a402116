/*
 * Lets the user write a new topic that forwards shared content into one or more selected groups,
 * and submits it through a TopicSubmitter. onCreate reads the forward parameters, the selected
 * groups and an optional bbsid from the intent extras. When one group can be identified, it loads
 * that group's details through a loader, merges the fresh Group into the groups list, enables
 * sending and prefills the forwarded pictures. send() builds the title, content, images, source
 * info and one destination entry per group. The submitter's callbacks then re-enable the button,
 * report failures, or on success forward the topic, optionally post it to the group chat and
 * finish with a result.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicEditResult;
import com.elnoren.mobile.group.TopicUploadParam;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.config.ApiHosts;
import app.api.ApiUrls;
import chat.conversation.ui.CreateRedPacketFragment;
import app.chat.util.ForwardHelper;
import app.mobile.study.record.TopicRecordHelper;
import app.datalist.ListRequestCodes;
import app.image3.PreferenceUtils;
import app.startup.api.ForwardEditorActivity;
import app.mobile.study.forward.TopicSubmitter;
import group.topic.detail.ForwardManager;
import app.util2.AppConfig;
import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

@Deprecated
@NBSInstrumented
public class ForwardToGroupEditorActivity extends ForwardEditorActivity implements ForwardEditorActivity.EditorCallback, TopicSubmitter.SubmitCallback {
    /**
     * Used as the loader ID in loadGroup and as the switch key in both load callbacks, so all
     * three places must keep the same value.
     */
    public static final int TOPIC_LOADER_ID = 0x00006801;
    public ForwardParams forwardParams;
    /**
     * Starts empty, and onCreate replaces it with the selectedGroups extra; handleLoadResult
     * recreates the list when that extra was absent.
     */
    public ArrayList<Group> groups = new ArrayList<>();
    //{groupId: uuid}
    public Map<String, String> uuidsByGroupId;
    /**
     * Created in onCreate after super.onCreate, with this activity registered as its
     * SubmitCallback.
     */
    public TopicSubmitter presenter;
    public String bbsid;
    public String intentBbsid;
    public LinearLayout pushRemindLayout;
    public CheckBox sendMessageCheckBox;
    public NBSTraceUnit traceUnit;

    private void toggleSendMessage() {
        // The hint dialog shows only when the box is about to be ticked and the createTopicRemind
        // preference is still 0. Its OK button stores 1, so the dialog appears until it has been
        // acknowledged once. The checkbox flips whether or not the dialog shows.
        if (!sendMessageCheckBox.isChecked() && PreferenceUtils.getInt(ForwardToGroupEditorActivity.this, "createTopicRemind", 0) == 0) {
            showRemindDialog();
        }
        sendMessageCheckBox.setChecked(!sendMessageCheckBox.isChecked());
    }

    {
        // The instance initializer fills the map before the constructor body runs, so send() can
        // read and write it without a null check.
        uuidsByGroupId = new HashMap<>();
    }

    public ForwardToGroupEditorActivity() {
        // Left empty here; getAttachMenuItems fills it on its first call.
        attachMenuItems = new LinkedHashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ForwardToGroupEditorActivity.class.getName());
        // The extras are read before super.onCreate, so forwardParams and groups are already set
        // while the base class initialises.
        Bundle bundle = getIntent().getExtras();
        forwardParams = bundle.getParcelable("forwardParams");
        groups = bundle.getParcelableArrayList("selectedGroups");
        intentBbsid = bundle.getString("bbsid");
        super.onCreate(savedInstanceState);
        presenter = new TopicSubmitter(this);
        presenter.setCallback(this);
        this.setCallback(this);
        pushRemindLayout = findViewById(R.id.llShowPushRemind);
        sendMessageCheckBox = findViewById(R.id.cbsendMessageToMember);
        pushRemindLayout.setVisibility(View.GONE);//隐藏设置消息提醒
        pushRemindLayout.setOnClickListener(this);
        // This listener replaces the one set just above, so a tap on the row toggles the
        // send-message checkbox.
        pushRemindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                toggleSendMessage();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // An explicit bbsid extra wins. Otherwise a group is loaded only when exactly one group
        // was selected and it has a bbsid; with several groups, or a single one without a bbsid,
        // no load runs.
        if (!StringUtils3.isEmpty(intentBbsid)) {
            bbsid = intentBbsid;
            loadGroup();
        } else if (groups != null && groups.size() == 1) {
            Group group = groups.get(0);
            if (group != null) {
                updatePushRemindVisibility(group);
                if (!StringUtils3.isEmpty(group.getBbsid())) {
                    bbsid = group.getBbsid();
                    loadGroup();

                }
            }
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void loadGroup() {
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.buildGroupInfoUrl(null, bbsid, AccountManager.getInstance().getAccount().getPuid(), 256));
        // initLoader would reuse an existing loader with this ID and its old arguments, so
        // destroying it first makes each call fetch with the current bbsid.
        getSupportLoaderManager().destroyLoader(TOPIC_LOADER_ID);
        // The uploading view is hidden again in onLoadFinished.
        showUploading();
        getSupportLoaderManager().initLoader(TOPIC_LOADER_ID, args, new ResultLoaderCallbacks());
    }

    @Override
    public void initTitleEdit(EditText title) {
    }

    @Override
    public void initContentEdit(EditText content) {
    }

    @Override
    public void setupTitleView(TextView titleView) {
        titleView.setText("新话题");
    }

    @Override
    public void setupButton(Button button) {
        button.setText(getResources().getString(R.string.topiclist_code_Sure));
        button.setTextColor(Color.parseColor("#0099FF"));
        button.setVisibility(View.VISIBLE);
    }

    @Override
    public void send() {
        // The button stays disabled until onComplete or the null-source branch below re-enables
        // it, which keeps a second tap from submitting twice.
        setRightEnabled(false);
        showLoading();

        FormParams4Group formParams = new FormParams4Group();
        formParams.setTitle(getTitleText());
        formParams.setContent(getContentText());
        formParams.setImages(getImages());

        // buildSourceInfo comes from the base editor. A null result aborts the send, restores the
        // button and hides the loading view.
        SourceInfo sourceInfo = buildSourceInfo(forwardParams, 1);
        if (null == sourceInfo) {
            ToastUtils2.showToast(this, "发表失败");
            setRightEnabled(true);
            AccountManager.getInstance().getAccount();
            hideLoading();
            return;
        }
        formParams.setSourceInfo(sourceInfo);

        DestinationInfo4Group destinationInfo = new DestinationInfo4Group();
        destinationInfo.setSource_type(forwardParams.getSourceType());
        destinationInfo.setType(1);

        List<SourceCircle> sourceCircles = new ArrayList<>();
        // Builds one SourceCircle per non-null group, and each group keeps its UUID across sends.
        // The first send for group A stores a new random UUID, and a retry after a failed submit
        // reuses that value for A until clearSelectionAndReload clears the map.
        for (Group group : groups) {
            if (null == group) {
                continue;
            }
            SourceCircle circle = new SourceCircle();
            circle.setCircleId(group.getId());
            String uuid = uuidsByGroupId.get(group.getId());
            if (StringUtils3.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
                uuidsByGroupId.put(group.getId(), uuid);
            }
            circle.setUuid(uuid);

            sourceCircles.add(circle);
        }
        destinationInfo.setSource_circles(sourceCircles);
        formParams.setDestinationInfo(destinationInfo);

        if (sendMessageCheckBox.isChecked()) {
            formParams.setRemind(1);
        } else {
            formParams.setRemind(0);
        }
        // The outcome comes back through the SubmitCallback methods registered in onCreate.
        presenter.submit(formParams);

    }

    private void applyParams(Map<String, String> paramsMap) {
    }

    public void onLoadFailed() {
        setRightEnabled(false);
        showLoading();
    }

    public LinkedHashMap<String, Integer> attachMenuItems;

    /**
     * Clearing the map makes the next send() assign fresh UUIDs to every group; the button is
     * re-enabled and the loading view hidden.
     */
    public void clearSelectionAndReload() {
        uuidsByGroupId.clear();
        setRightEnabled(true);
        hideLoading();
    }

    @Override
    public LinkedHashMap<String, Integer> getAttachMenuItems() {
        // The map is built once, on the first call, and returned unchanged after that, so later
        // changes to groups or AppConfig.notesEnabled do not alter the menu. LinkedHashMap keeps
        // insertion order, which is the order of the puts below.
        if (attachMenuItems.isEmpty()) {
            attachMenuItems.put(getString(R.string.attach_picture), R.drawable.image_icon);
            attachMenuItems.put(getString(R.string.attach_take_pic), R.drawable.photograph_icon);
            attachMenuItems.put(getString(R.string.attach_voice), R.drawable.item_voice);
            attachMenuItems.put(getString(R.string.attach_video), R.drawable.item_chat_video);
            attachMenuItems.put(getString(R.string.attach_yun_pan), R.drawable.item_att_cloud_file);
            attachMenuItems.put(getString(R.string.attach_local_file), R.drawable.item_att_file);
            attachMenuItems.put(getString(R.string.attach_qa), R.drawable.item_chat_qa);
            attachMenuItems.put(getString(R.string.attach_my), R.drawable.item_chat_my);
            // The examination and sign-in entries appear only when exactly one group is selected
            // and its creator ID matches the current account's uid, compared ignoring case.
            if (groups != null && groups.size() == 1) {
                Group group = groups.get(0);
                if (StringUtils3.equalsIgnore(AccountManager.getInstance().getAccount().getUid(), group.getCreaterId())) {
                    attachMenuItems.put(getString(R.string.attach_examination), R.drawable.item_chat_test_mission);
                    attachMenuItems.put(getString(R.string.attach_sign_in), R.drawable.item_chat_sign_in);
                }
            }
            attachMenuItems.put(getString(R.string.attach_grouplist), R.drawable.item_chat_group);
            attachMenuItems.put(getString(R.string.attach_live), R.drawable.item_chat_live);
            if (AppConfig.notesEnabled) {
                attachMenuItems.put(getString(R.string.attach_note), R.drawable.item_chat_note);
            }
            attachMenuItems.put(getString(R.string.attach_location), R.drawable.item_chat_location);
            attachMenuItems.put(getString(R.string.attach_linker), R.drawable.item_chat_linkers);
        }
        return attachMenuItems;
    }

    @Override
    public List<Attachment> getInitialAttachments() {
        List<Attachment> sourceAttachs = forwardParams.getAttachmentList();
        List<Attachment> attachments = new ArrayList<>();
        if (null != sourceAttachs) {
            attachments.addAll(sourceAttachs);
        }
        return sourceAttachs;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void openRedPacket() {
        Intent intent = new Intent(this, CreateRedPacketFragment.class);
        RedPaperParam fileInfo = new RedPaperParam();
        fileInfo.setStype("3");
        intent.putExtra("attachs", fileInfo);
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode2);

        // Sums member counts over all selected groups. For two groups with 30 and 12 members, the
        // red packet screen gets a memberCount of 42.
        int num = 0;
        for (Group group :
                groups) {
            num += group.getMem_count();
        }
        intent.putExtra("memberCount", num);

        startFragmentForResult(intent, 61477);
    }

    @Override
    public void openSignIn() {
        WebViewerParams params = new WebViewerParams();
        // Uses only the first selected group, so groups must hold at least one entry here.
        Group group = groups.get(0);
        params.setUrl(ApiUrls.produceSignViewUrl(this, 6, group.getBbsid(), group.getId()));
        params.setUseClientTool(1);
        params.setPostFields(buildPostFields());
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, 61476);
    }

    @Override
    public void openExamination() {
        Group group = groups.get(0);
        // Nothing opens when the first group has no bbsid; the URL itself is built from the
        // account's puid and the group ID.
        if (StringUtils3.isEmpty(group.getBbsid())) return;
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(ApiHosts.webHost + "testPaper/preAddQuestion?uid=%s&appType=6&notFromGroupCreateActive=false&groupId=%s",
                AccountManager.getInstance().getAccount().getPuid(), group.getId()));
        params.setUseClientTool(1);
        params.setPostFields(buildPostFields());
        Intent examIntent = new Intent(ForwardToGroupEditorActivity.this, WebAppCommonViewer.class);
        examIntent.putExtra("webViewerParams", params);
        startActivityForResult(examIntent, 61490);
    }

    /**
     * send() has already disabled the button and shown the loading view.
     */
    @Override
    public void onPrepare() {
    }

    /**
     * After the answer, failed or not, the loading view goes and the button can send again.
     */
    @Override
    public void onComplete() {
        hideLoading();
        setRightEnabled(true);
    }

    @Override
    public void onFailure(Result result) {
        // An empty server message falls back to the generic failure text.
        String message = result.getMessage();
        ToastUtils2.showToast(ForwardToGroupEditorActivity.this, StringUtils3.isEmpty(message) ? "发表失败" : message);
    }

    @Override
    public void onSuccess(Result result) {
        // The ForwardManager call depends only on the first group: if it is public (see
        // isPublicGroup), all groups are shared, otherwise they are forwarded.
        GroupManager.getInstance(this).refresh();
        if (!groups.isEmpty() && isPublicGroup(groups.get(0))) {
            ForwardManager forwardManager = new ForwardManager();
            forwardManager.shareGroups(this, groups);
        } else {
            ForwardManager forwardManager = new ForwardManager();
            forwardManager.forwardGroups(this, groups);
        }

        try {
            // The new topic ID is read from data.id; a missing data object or ID gives 0 and skips
            // the chat post and local record. Any exception while parsing or posting is caught, so
            // the activity still sets its result and finishes.
            JSONObject jsonObject = new JSONObject(result.getRawData());
            JSONObject data = jsonObject.optJSONObject("data");
            long topicId = data != null ? data.optLong("id") : 0;
            if (topicId != 0) {
                Gson gson = GsonProvider.getGson();
                String data2 = jsonObject.optString("data");
                TopicEditResult topicEditResult = !(gson instanceof Gson)
                        ? gson.fromJson(data2, TopicEditResult.class)
                        : NBSGsonInstrumentation.fromJson(gson, data2, TopicEditResult.class);
                topicEditResult.setTopicId(topicId);
                sendTopicToGroup(topicEditResult);
                Topic topic = new Topic();
                topic.setId(topicId);
                topic.setTitle(getTitleText());
                topic.setContent(getContentText());
                // The local record is saved against the first group only.
                TopicRecordHelper.save(groups.get(0), topic, getImages(), getAttachments());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        String message = result.getMessage();
        Intent intent = new Intent();
        // The success text is the server message, or the default forwarded-successfully string
        // when that message is empty.
        intent.putExtra("success", StringUtils3.isEmpty(message) ? getString(R.string.forward_successful) : message);
        setResult(RESULT_OK, intent);
        finish();
    }

    private TopicUploadParam buildUploadParam() {
        TopicUploadParam topicUploadParam = new TopicUploadParam();
        if (!StringUtils3.isBlank(getTitleText()))
            topicUploadParam.setTitle(getTitleText());
        if (!StringUtils3.isBlank(getContentText()))
            topicUploadParam.setContent(getContentText());
        topicUploadParam.setUuid(UUID.randomUUID() + "");
        topicUploadParam.setUid(AccountManager.getInstance().getAccount().getUid());
        Gson gson = GsonProvider.getGson();
        List<Attachment> attachmentList = getAttachments();
        String attachStr = !(gson instanceof Gson) ? gson.toJson(attachmentList)
                : NBSGsonInstrumentation.toJson(gson, attachmentList);
        topicUploadParam.setAttachment(attachStr);
        return topicUploadParam;
    }

    //发送话题到聊天
    public void sendTopicToGroup(TopicEditResult topicEditResult) {
        // Posting to chat needs a non-empty groups list, a ticked checkbox and a parsed result,
        // and only the first group is used. A public group is posted to its course by bbsid; any
        // other group is posted only when it has a non-blank group chat ID, otherwise nothing is
        // sent.
        if (!groups.isEmpty() && sendMessageCheckBox.isChecked() && null != topicEditResult) {
            Group group = groups.get(0);
            Topic topic = buildTopic(topicEditResult, group);
            if (isPublicGroup(group)) {
                ForwardHelper.forwardTopicToCourse(this, topic, group.getBbsid());
            } else if (!StringUtils3.isBlank(group.getGroupChatId())) {
                ForwardHelper.forwardTopicToGroup(this, group, topic);
            }
        }
    }

    /**
     * Title and content come from the editor fields; the other topic fields come from the server
     * result.
     */
    public Topic buildTopic(TopicEditResult topicEditResult, Group group) {
        Topic topic = new Topic();
        topic.setId(topicEditResult.getTopicId());
        topic.setShareUrl(topicEditResult.getShareUrl());
        topic.setContent_imgs(topicEditResult.getImg_data());
        topic.setCreate_time(topicEditResult.getCreate_time());
        topic.setCreaterFacility(topicEditResult.getCreaterFacility());
        topic.setPhoto(topicEditResult.getPhoto());
        topic.setTitle(getTitleText());
        topic.setContent(getContentText());
        try {
            // The account uid is parsed as an int. A non-numeric uid throws before the creator
            // name is set, so both creator fields stay unset and the topic is still returned.
            topic.setCreaterId(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
            topic.setCreaterName(AccountManager.getInstance().getAccount().getName());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        topic.setGroup(group);
        return topic;
    }

    public boolean isPublicGroup(Group group) {
        // A null group counts as not public.
        return group != null && group.getDeptId() ==  10000;
    }

    public void showRemindDialog() {
        CustomerDialog customerDialog = new CustomerDialog(this);
        customerDialog.setMessage("成员将收到红点提醒，且此话题默认置顶");
        customerDialog.setOkButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PreferenceUtils.putInt(ForwardToGroupEditorActivity.this, "createTopicRemind", 1);
                dialog.dismiss();
            }
        }).show();
    }

    public class ResultLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public ResultLoaderCallbacks() {
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(ForwardToGroupEditorActivity.this, args);
            loader.setOnCompleteListener(loadCompleteListener);
            return loader;
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // The loader is destroyed as soon as its result arrives, so a later loadGroup starts a
            // fresh one. Hiding the uploading view here pairs with showUploading in loadGroup.
            int loaderId = loader.getId();
            hideUploading();
            getSupportLoaderManager().destroyLoader(loaderId);
            switch (loaderId) {
                case TOPIC_LOADER_ID: {
                    handleLoadResult(result);
                    break;
                }
            }
        }
    }

    public DataLoader.OnCompleteListener loadCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context mContext, int id, Result result) {
            switch (id) {
                case TOPIC_LOADER_ID: {
                    // Parsing with Group.class is what lets handleLoadResult cast result.getData()
                    // to Group.
                    DataParser.parseObject(mContext, result, Group.class);
                    break;
                }
            }
        }
    };

    private void handleLoadResult(Result result) {
        // Status 1 is treated as success; any other status disables sending and shows the server
        // message.
        if (result.getStatus() == 1) {
            Group group = (Group) result.getData();
            if (null == groups) {
                groups = new ArrayList<>();
            }
            boolean isExist = false;
            // A loaded group with the same ID replaces the existing entry at the same index and
            // keeps that entry's isCreater value; otherwise it is appended. For [A, B] and a fresh
            // B', the list becomes [A, B'] with B's creator flag. The loop breaks right after the
            // swap, so the shifted indices are never read.
            for (int i = 0; i < groups.size(); i++) {
                Group oldGoup = groups.get(i);
                if (group.getId().equals(oldGoup.getId())) {
                    groups.remove(oldGoup);
                    group.setIsCreater(oldGoup.getIsCreater());
                    groups.add(i, group);
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                groups.add(group);
            }
            // Visibility is updated only when the loaded group is the sole entry.
            if (null != groups && groups.size() == 1) {
                updatePushRemindVisibility(group);
            }
            setRightEnabled(true);
            // Sending is enabled only after a successful load, and then the forwarded pictures are
            // put into the editor.
            loadPictures();
        } else {
            setRightEnabled(false);
            ToastUtils2.showToast(this, result.getMessage());
        }
    }

    private void updatePushRemindVisibility(Group group) {
        if (null != group) {
            GroupAuth groupAuth = group.getGroupAuth();
            if (null != groupAuth) {
                if (groupAuth.getAddMem() == 1) {
                    pushRemindLayout.setVisibility(View.GONE);
                } else {
                    pushRemindLayout.setVisibility(View.GONE);
                }
            } else {
                pushRemindLayout.setVisibility(View.GONE);
            }
        }
    }

    private void loadPictures() {
        if (null != forwardParams) {
            // Pictures are prefilled only in forward mode 2 with a non-null picture list. Each
            // entry becomes an AlbumItem with its local path and image URL, in list order.
            if (forwardParams.getForwardMode() == 2) {
                SourceData sourceData = forwardParams.getSourceData();
                if (null != sourceData) {
                    List<ForwardPictureInfo> pictureInfoList = sourceData.getPictureInfoList();
                    if (null == pictureInfoList) {
                        return;
                    }

                    List<AlbumItem> picList = new ArrayList<>();
                    for (ForwardPictureInfo forwardPictureInfo : pictureInfoList) {
                        AlbumItem albumItem = new AlbumItem();
                        albumItem.setMediaPath(forwardPictureInfo.getLocalPath());
                        albumItem.setMediaUrl(forwardPictureInfo.getImgUrl());
                        picList.add(albumItem);
                    }
                    setImages(picList);
                }
            }
        }
    }

    @Override
    public void onRestart() {
        // Each lifecycle override wraps the superclass call in the NBS begin and end hooks for
        // this class name.
        NBSAppInstrumentation.activityRestartBeginIns(ForwardToGroupEditorActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ForwardToGroupEditorActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ForwardToGroupEditorActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ForwardToGroupEditorActivity.class.getName());
        super.onStop();
    }

}
