package com.elnoren.mobile.notify.ui;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.NoticeRemindInfo;
import com.elnoren.mobile.notify.widget.ViewNoticeReceiver;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.reminder.activity.AddRemindActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Mirror;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.imaging.GsonProvider;
import app.util2.CommonUtils2;
import app.base2.util.StringUtils2;
import app.api.ApiUrls;
import app.api.MirrorConfig2;
import app.image3.FileUploader;
import app.attachment.menu.AttachmentManager;
import app.list.KeyboardAwareActivity;
import app.list.KeyboardUtils;
import chat.conversation.ui.ChatInputListener;
import chat.conversation.ui.CreateRedPacketFragment;
import chat.conversation.ui.RecentImagePopupWindow;
import app.datalist.ListRequestCodes;
import app.group.listing.GroupSelectorLauncher;
import app.notice.util.NoticeParamUtils;
import app.launch.ResourceCache;
import app.voicerecord.AudioRecordManager;
import app.study.voice.ui.VoiceRecordFragment;
import app.study.widget.util.DensityUtil;
import app.study.widget.util.PopupManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class CreateNoticeActivity2 extends KeyboardAwareActivity implements View.OnClickListener,
        ChatInputListener, VoiceRecordFragment.RecordPanelListener {

    public static final int REQUEST_CODE_RELOAD = 101;
    public static final int REQUEST_WEB_PAGE_FIVE = 1;
    public static final int REQUEST_SELECT_RECEIVER = 65299;
    public static final int REQUEST_SELECT_CLAZZ_RECEIVER = 65300;
    public static final int REQUEST_WEB_PAGE_THREE = 65320;
    public static final int REQUEST_CODE_PICTURE = 1;
    public static final int REQUEST_CAPTURE_PICTURE = 65313;
    public static final int REQUEST_CODE_PICK_FILE = 65314;
    public static final int REQUEST_PICK_ALBUM = 65315;
    public static final int REQUEST_CODE_CAMERA = 65317;
    public static final int REQUEST_CODE_VIDEO = 65318;
    public static final int REQUEST_CODE_RECORD_AUDIO = 65319;

    public static int imageCount = 0;
    public static final int MAX_PAGE_COUNT = 101;

    public static String VOICE_FRAGMENT_TAG = "voice";
    public NBSTraceUnit traceUnit;
    public EditText titleEdit;
    public EditText contentEdit;
    public FileUploader topicGridAdapter;

    public boolean hasContent = false;

    public static final int REQUEST_SELECT_SC_RECEIVER = 65367;
    public Handler handler2 = new Handler();
    public SelPersonInfo personSelection = new SelPersonInfo();

    public ViewNoticeReceiver noticeReceiver;

    public SelPersonInfo selectedPersons = new SelPersonInfo();

    public String content = "";

    public static final int REQUEST_ATTACHMENT_ADD = 65361;
    public SharedPreferences preferences;

    public boolean allowComment = true;
    public AttachmentManager attachmentManager;
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    public static final int REQUEST_FILE_LOCAL = 65348;
    public int receiverMode;
    public boolean editMode;
    public Handler handler = new Handler();
    public String currentTopicId;

    public List<Clazz> clazzList = new ArrayList<>();

    public String courseId;
    public boolean cancelled = false;


    public List<AlbumItem> albumItems;
    public List<AlbumItem> albumItemsCopy;

    public NoticeInfo noticeInfo;
    public String originalTitle;
    public ArrayList<NoticeInfo> noticeList;
    public int sourceType;
    public int sourceKind;
    public String refreshTitle;
    public int allowComments;

    public String mirrorKey;
    public int courseType = 0;

    public int noticeType;
    public TextView headerTitle;



    public static final int REQUEST_WEB_PAGE_FOUR = 62247;
    public RecentImagePopupWindow photoSelector;

    public NoticeRemindInfo remindInfo;
    public AlbumItem currentAlbumItem;

    public TextView contentView;
    public TopicGridView topicGridView;



    public void openWebPageOne() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.productAnswerViewUrl(CreateNoticeActivity2.this, 2));
        params.setUseClientTool(1);
        params.setPostFields(buildPostFields());
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_PAGE_THREE);
    }

    public void openWebPageTwo() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.preAddQuestionUrl(CreateNoticeActivity2.this, 2));
        params.setPostFields(buildPostFields());
        params.setUseClientTool(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_PAGE_THREE);
    }

    public void openAddRemind() {
        Intent intent1 = new Intent(CreateNoticeActivity2.this, AddRemindActivity.class);
        intent1.putExtra("fromFlag", 1);
        startActivityForResult(intent1, REQUEST_WEB_PAGE_FOUR);
    }

    public void openResourceSelector() {
        Intent intent = ResourceSelectorFragment.newIntent(CreateNoticeActivity2.this);
        if (intent != null) {
            startActivityForResult(intent, REQUEST_CODE_RECORD_AUDIO);

        }
        // The resource callback is registered even when no selector intent could be built.
        ResourceCache.getInstance().setCallback(resourceCallback);
    }

    public void openWebPageThree() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.produceViewUrl(CreateNoticeActivity2.this, 2));
        params.setUseClientTool(1);
        params.setPostFields(buildPostFields());
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_PAGE_THREE);
    }

    public void openWebPageFour() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.produceSignViewUrl(CreateNoticeActivity2.this, 2));
        params.setUseClientTool(1);
        params.setPostFields(buildPostFields());
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_PAGE_THREE);
    }

    public void onVoiceRecordClick() {
        showVoiceFragment();
    }


    public void openWebPageFive() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.preAddVoteUrl(CreateNoticeActivity2.this, 2));
        params.setUseClientTool(2);
        params.setPostFields(buildPostFields());
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_CODE_VIDEO);
    }

    public long getLastPictureTime() {
        return preferences.getLong("last_picture_time", 0);
    }

    /**
     * The web pages receive one field named data holding the JSON {"general":0}; a LinkedHashMap
     * keeps the fields in insertion order.
     */
    public HashMap<String, String> buildPostFields() {
        HashMap<String, String> postfield = new LinkedHashMap<>();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("general", 0);
            postfield.put("data", jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postfield;
    }

    public void loadIntentExtras() {
        // The canChangeReceiver extra is stored in allowComment and defaults to true when the
        // extra is missing.
        allowComment = getIntent().getBooleanExtra("canChangeReceiver", true);
        originalTitle = getIntent().getStringExtra("title");
        SelPersonInfo info = getIntent().getParcelableExtra("selPersonInfo2");
        String content = getIntent().getStringExtra("remark");
        if (!TextUtils.isEmpty(content)) {
            contentEdit.setText(content);
            contentEdit.requestFocus();
        }
        titleEdit.setText(originalTitle);
        if (info != null) {
            selectedPersons = info;
        }
        // Focus and the keyboard go to the receiver input after 300 ms, after the text fields
        // above have been filled in.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                noticeReceiver.leftReceiverView.editText.setFocusable(true);
                KeyboardUtils.showKeyboard(noticeReceiver.leftReceiverView.editText);
            }
        }, 300);
        // This path is used for forwarding, so the header shows the forward title.
        headerTitle.setText("转发");

    }

    /**
     * 弹出最近一张图片的提示
     */
    public void showRecentPicturePopup() {
        currentAlbumItem = topicGridAdapter.getAlbumItem(this);
        if (currentAlbumItem == null) {
            return;
        }
        //判断最新图片的时间是否晚于上次记录的时间
        long lastPictureTime = getLastPictureTime();
        // Only a picture newer than the last stored time is offered; a stored time of 0 means no
        // picture has been offered yet.
        if (currentAlbumItem.getTokenTime() <= lastPictureTime) {
            return;
        }

        //此处判断当前的时间和最后一次图片获取时间相差十分钟不处理
        long tenMinute = 600000;
        // Pictures taken more than 600000 ms (ten minutes) ago are ignored; for example, a photo
        // taken 11 minutes earlier gives a difference of 660000 and returns without a popup.
        if (System.currentTimeMillis() - currentAlbumItem.getTokenTime() > tenMinute) {
            return;
        }

        // The newest picture's time is stored before showing the popup, so the same picture is
        // offered at most once; a later call returns early because its time is no longer after the
        // stored one.
        setLastPictureTime(currentAlbumItem.getTokenTime());

        // If the media path is empty the popup is skipped, since there would be nothing to load or
        // bind.
        String path = currentAlbumItem.getMediaPath();
        if (TextUtils.isEmpty(path)) {
            path = currentAlbumItem.getMediaPath();
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // The image loader is reached only through its short generated names; load the path into
        // the popup's image view and bind the same path so a tap on the popup uses the picture
        // that was shown.
        com.bumptech.glide.Glide.with(this).load(path).into(photoSelector.imageView);
        photoSelector.bindClickValue(path);

        saveLastPictureTime();
        // Showing is delayed 300 ms and checks that the activity is still alive, because the
        // posted task can run after the screen has been closed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CommonUtils2.isActivityDestroyed(CreateNoticeActivity2.this)) {
                    return;
                }
                // The popup is shown as a drop-down of the bottom view but moved up by that view's
                // height plus 135 dp, so it sits above the bottom bar rather than below it, and 12
                // dp in from the left.
                int offset = getBottomView(CreateNoticeActivity2.this).getHeight() + DensityUtil.dpToPx(CreateNoticeActivity2.this, 135);
                photoSelector.showAsDropDown(getBottomView(CreateNoticeActivity2.this),
                        DensityUtil.dpToPx(CreateNoticeActivity2.this, 12),
                        -offset,
                        Gravity.BOTTOM | Gravity.LEFT);
                PopupManager.getInstance().show(photoSelector);
            }
        }, 300);
        //5秒自动消失
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CommonUtils2.isActivityDestroyed(CreateNoticeActivity2.this)) {
                    return;
                }
                photoSelector.dismiss();
            }
        }, 5300);
    }

    public void openRedPacketFragment() {
        Intent intent = new Intent(this, CreateRedPacketFragment.class);
        RedPaperParam param = new RedPaperParam();
        param.setStype("5");
        intent.putExtra("attachs", param);
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.FROM_NOTICE);
        startFragmentForResult(intent, 65346);
    }


    /**
     * 构造发布通知body
     */
    public MultipartBody.Builder buildSubmitBody() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Both selections refresh their data before any id is read, so the fields below reflect
        // the current choice of receivers.
        personSelection.updateData(true);
        selectedPersons.updateData(true);

        Set<String> uids = collectUids();
        Set<String> puids = collectPuids();
        String tostr = "";
        // Each id set is joined with commas and the trailing comma is cut off; for uids "a","b"
        // this gives "a,b", and an empty set sends an empty field rather than leaving it out.
        for (String key : uids) {
            tostr += key + ",";
        }

        if (tostr.length() > 0) {
            tostr = tostr.substring(0, tostr.length() - 1);
        }
        //接收者接收者id
        builder.addFormDataPart("touids", tostr);

        String topuids = "";
        for (String key : puids) {
            topuids += key + ",";
        }

        if (topuids.length() > 0) {
            topuids = topuids.substring(0, topuids.length() - 1);
        }
        builder.addFormDataPart("topuids", topuids);


        //接受者部落id
        tostr = "";
        String tocircles = "";
        // In receiverMode 1 each group counts as a forum and its bbsid goes to tobbsids; in any
        // other mode its id goes to tocircles. Only one of the two fields is filled, and the other
        // is sent empty.
        for (Group key : personSelection.list_group) {
            if (receiverMode == 1) {
                tostr += key.getBbsid() + ",";
            } else {
                tocircles += key.getId() + ",";
            }
        }
        if (tostr.length() > 0) {
            tostr = tostr.substring(0, tostr.length() - 1);
        }
        builder.addFormDataPart("tobbsids", tostr);
        if (tocircles.length() > 0) {
            tocircles = tocircles.substring(0, tocircles.length() - 1);
        }
        builder.addFormDataPart("tocircles", tocircles);

        // A transfer also sends the circle ids as circleId and marks the request with transfer=1;
        // replyFloor, users, the course_activity target and the letter fields are left out for
        // transfers.
        if (noticeType == ListRequestCodes.TYPE_TRANSFER) {
            builder.addFormDataPart("circleId", tocircles);
            builder.addFormDataPart("transfer", "1");
        }


        // Classes are put in a HashSet first so a class chosen twice is sent once; the set has no
        // fixed order, so the order of toclazzids can change between calls.
        HashSet<Clazz> supportClazzHashSet = new HashSet<>(personSelection.list_clazz);
        tostr = "";
        for (Clazz key : supportClazzHashSet) {
            tostr += key.id + ",";
        }
        if (tostr.length() > 0) {
            tostr = tostr.substring(0, tostr.length() - 1);
        }
        builder.addFormDataPart("toclazzids", tostr);

        builder.addFormDataPart("todeptids", NoticeParamUtils.buildDeptJson(personSelection));

        //接受者专题
        builder.addFormDataPart("tozhuantiids", NoticeParamUtils.buildPersonIdJson(personSelection));


        builder.addFormDataPart("uid", AccountManager.getInstance().getCurrentAccount().getUid());
        builder.addFormDataPart("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        builder.addFormDataPart("title", titleEdit.getText().toString());
        builder.addFormDataPart("content", contentEdit.getText().toString());
        builder.addFormDataPart("pcode", content);

        //回复楼层
        ArrayList<String> floorList = new ArrayList<>();
        String floor = "";
        // noticeList must be set before this body is built; a null list throws here. An empty list
        // sends an empty replyFloor and no replyNoticeId.
        for (NoticeInfo noticeInfo : noticeList) {
            floorList.add(noticeInfo.getId() + "");
        }
        // Notice ids are reversed before joining, so the last notice in noticeList comes first in
        // replyFloor, and that same first entry is sent as replyNoticeId.
        Collections.reverse(floorList);
        for (String floorId : floorList) {
            floor += floorId + ",";
        }
        if (floor.length() > 0) {
            floor = floor.substring(0, floor.length() - 1);
        }

        if (noticeType != ListRequestCodes.TYPE_TRANSFER) {
            builder.addFormDataPart("replyFloor", floor);
        }


        if (!StringUtils2.isEmpty(floorList)) {
            builder.addFormDataPart("replyNoticeId", floorList.get(0) + "");
        }

        //日程提醒
        if (remindInfo != null) {
            builder.addFormDataPart("send_msg_sms", remindInfo.getSend_msg_sms() + "");
            builder.addFormDataPart("send_msg_time", remindInfo.getSend_msg_time() + "");
            builder.addFormDataPart("send_msg_email", remindInfo.getSend_msg_email() + "");
            builder.addFormDataPart("send_email_time", remindInfo.getSend_email_time() + "");
            builder.addFormDataPart("send_msg_voice", remindInfo.getSend_msg_voice() + "");
            builder.addFormDataPart("send_voice_time", remindInfo.getSend_voice_time() + "");
            builder.addFormDataPart("send_msg_app", remindInfo.getSend_msg_app() + "");
            builder.addFormDataPart("send_app_time", remindInfo.getSend_app_time() + "");
            builder.addFormDataPart("send_msg_wx", remindInfo.getSend_msg_wx() + "");
            builder.addFormDataPart("send_wx_time", remindInfo.getSend_wx_time() + "");
        }

        //个人用户
        if (noticeType != ListRequestCodes.TYPE_TRANSFER) {
            builder.addFormDataPart("users", NoticeParamUtils.buildPersonContactJson(personSelection));
        }

        builder.addFormDataPart("tochatids", NoticeParamUtils.buildChatGroupJson(personSelection));

        builder.addFormDataPart("tocc", NoticeParamUtils.buildCcReceiverJson(selectedPersons));
        if (receiverMode == 1 && noticeType != ListRequestCodes.TYPE_TRANSFER) {
            builder.addFormDataPart("flag", "course_activity");
            builder.addFormDataPart("noticeTarget", NoticeParamUtils.buildClassJson(personSelection));
        }

        // The source type starts from sourceType. An existing notice overrides it with its own
        // type and tag. A new notice that is not in edit mode and whose sourceKind is not 1 uses
        // 1000.
        String resultTag = "";
        String source_type = "" + sourceType;

        if (noticeInfo != null) {
            source_type = "" + noticeInfo.getSourceType();
            if (!TextUtils.isEmpty(noticeInfo.getTag())) {
                resultTag = "" + noticeInfo.getTag();
            }
        } else {
            if (!editMode && sourceKind != 1)
            {
                source_type = "1000";
            }
        }
        // A course id takes priority over everything above: the tag becomes the course id with a
        // prefix that depends on courseType, and the source type becomes 14.
        if (!TextUtils.isEmpty(courseId)) {//课程
            if (courseType == 1) {
                resultTag = "fyjxcourseId" + courseId;
            } else {
                resultTag = "courseId" + courseId;
            }
            source_type = "14";
        } else if (!TextUtils.isEmpty(refreshTitle)) {
            resultTag = refreshTitle;
            if (refreshTitle.contains("circleId")) {
                source_type = sourceType + "";
            }
        }

        if (!TextUtils.isEmpty(source_type)) {
            builder.addFormDataPart("source_type", source_type);
        }

        if (!TextUtils.isEmpty(resultTag)) {
            builder.addFormDataPart("tag", resultTag);
        }

        // The mooc domain is looked up from mirrorKey but is only sent for courseType 1; with no
        // matching mirror an empty string is sent.
        Mirror mirror = MirrorConfig2.findMirrorForUnit(mirrorKey);
        String moocDomain = "";
        if (mirror != null) {
            moocDomain = mirror.getMoocDomain();
        }

        if (courseType == 1) {
            builder.addFormDataPart("moocUrl", moocDomain);
        }

        //attachment
        ArrayList<Attachment> attachments = attachmentManager.getAttachments();

        // Attachments are sent as one JSON array and only when there is at least one.
        if (!StringUtils2.isEmpty(attachments)) {
            builder.addFormDataPart("attachment", GsonProvider.getGson().toJson(attachments));
        }

        if (noticeType != ListRequestCodes.TYPE_TRANSFER) {
            builder.addFormDataPart("letter_mode", this.letterMode);
            builder.addFormDataPart("orderly_receive", NoticeParamUtils.buildUploadReceiverJson(personSelection));

            if (!personSelection.list_common.isEmpty())
                builder.addFormDataPart("togen", GsonProvider.getGson().toJson(personSelection.list_common));
        }

        builder.addFormDataPart("allow_comments", allowComments + "");
        // Album images are added last, after all text fields.
        addAlbumParts(builder, albumItems);

        return builder;
    }

    public String letterMode = "1";

    public void confirmDiscardUnuploaded() {
        CustomerDialog dialog = new CustomerDialog(this);
        // The message depends on cancelled; confirming discards the recording, while cancel leaves
        // it as it is.
        if (cancelled) {
            dialog.setMessage("录音未上传，是否放弃上传？");
        } else {
            dialog.setMessage(R.string.recode_not_finish_message);
        }
        dialog.setCancelButton(R.string.cancel, null)
                .setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        discardRecording();
                    }
                });
        dialog.show();
    }


    @Override
    public void finish() {
        // The static imageCount is reset here because it outlives this activity; lists and
        // selections are cleared, recording for the current topic is stopped and pending executor
        // work is interrupted before the activity closes.
        imageCount = 0;
        albumItems.clear();
        albumItemsCopy.clear();
        personSelection.clear();
        selectedPersons.clear();
        AudioRecordManager.onOwnerStopped(currentTopicId);
        executor.shutdownNow();
        GroupSelectorLauncher.getInstance().clearSelectListener();
        super.finish();
    }
}
