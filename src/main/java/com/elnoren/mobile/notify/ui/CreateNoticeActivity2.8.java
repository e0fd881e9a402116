package com.elnoren.mobile.notify.ui;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.NotifyHistory;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.imaging.GsonProvider;
import app.common.util.ToastUtils;
import app.core.mobile.attachment.AttachmentHelper;
import app.list.KeyboardAwareActivity;
import chat.conversation.ui.ChatInputListener;
import app.cloud.audio.DalneTiaFileHelper;
import app.startup.api.AttachmentConverter;
import app.attachment.menu.AttachmentManager;
import app.notice.api.NoticeApi;
import app.notice.api.NoticeSyncManager;
import app.core.mobile.notice.adapter.NoticeListAdapter;
import app.notice.db.DraftNoticeStore;
import app.core.mobile.notice.db.NotifyHistoryStore;
import app.core.mobile.notice.event.NoticeRefreshEvent;
import app.core.mobile.notice.event.NoticeStateEvent;
import app.core.mobile.notice.event.NoticeUpdateEvent;
import app.core.mobile.util.PreferenceUtils;
import app.image3.VideoUploadHelper;
import app.net.ApiClient;
import app.net.Resource2;
import app.core.ui.popup.PopupManager;
import app.voicerecord.AudioRecordManager;
import app.core.voice.ui.VoiceRecordFragment;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import okhttp3.MultipartBody;

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for composing and sending a notice: attachments, voice input, receiver history and the
 * multipart submit. Many fields are public and static so that helper classes can reach the
 * activity's state through the access methods below.
 */
@NBSInstrumented
public class CreateNoticeActivity2 extends KeyboardAwareActivity implements
        View.OnClickListener,
        ChatInputListener,
        VoiceRecordFragment.RecordPanelListener {

    public static final int REQUEST_SELECT_RECEIVER = 65299;
    public static final int REQUEST_SELECT_SC_RECEIVER = 65367;
    public static final int REQUEST_SELECT_CLAZZ_RECEIVER = 65300;
    public static int imageCount;
    public static final int REQUEST_WEB_PAGE_THREE = 65320;
    public static final int REQUEST_WEB_PAGE_FOUR = 62247;
    public static final int REQUEST_CODE_RELOAD = 101;
    public static final int REQUEST_WEB_PAGE_FIVE = 1;
    public static final int REQUEST_WEB_PAGE_SIX = 65317;
    public static final int REQUEST_LOCAL_PICK = 65376;
    public static final int REQUEST_COURSE = 61224;
    public static final int REQUEST_SOURCE_PICK = 61225;
    public static final int MAX_PICTURE_COUNT = 6;
    public static final int DEFAULT_PAGE_SIZE = 100;
    public static final int MAX_PAGE_COUNT = 101;
    public static final int REQUEST_FILE_PICK = 65360;

    public static String VOICE_FRAGMENT_TAG = "voice";

    public NoticeViewModel noticeViewModel;

    public TextView sendView;
    public TextView actionView;
    public View progressView;
    public TextView contentView;
    public TextView titleLabel;
    public TopicGridView topicGridView;
    public boolean hasTitle = false;
    public boolean hasContent = false;
    public int maxImageCount = 20;

    public SharedPreferences preferences;
    public Timer timer;
    public Handler handler2 = new Handler();
    public String content = "";
    public boolean allowComment = true;

    public NoticeInfo noticeInfo;
    public NoticeInfo parentNotice;

    public AttachmentViewLayout attachmentLayout;
    public String currentTopicId;
    public ArrayList<Attachment> attachments = new ArrayList<>();

    public List<Clazz> selectedClazzes = new ArrayList<>();

    public int footerMode = 100;
    public AttachmentManager attachmentManager;
    public String draftId;
    public DraftNoticeStore draftStore;
    public NotifyHistoryStore notifyHistoryStore;
    public NoticeListAdapter noticeListAdapter;

    public boolean attachmentPanelOpen = false;
    public boolean cancelled = false;

    public NBSTraceUnit traceUnit;

    public List<String> pendingIds = new ArrayList<>();

    @Override
    public void onAttachmentClick(int i) {
        // The stored flag means a video upload is paused. It is read once, so every later branch
        // sees the same value.
        boolean isPauseUploading = (Boolean) PreferenceUtils.get(this, "UPLOADTASKSTATE", Boolean.valueOf(false));
        // Video is checked before the paused-upload guard, so picking video while an upload is
        // paused resumes that upload instead of being refused.
        if (i == R.string.attach_video) {
            if (isPauseUploading) {
                VideoUploadHelper.resumeUpload(this, sendView);
            } else {
                VideoUploadHelper.openVideoSelector(this);
            }
            return;
        }
        // Every other attachment type is blocked while the flag is set, so a second upload cannot
        // start on top of the paused one.
        if (isPauseUploading) {
            ToastUtils.show(this, "视频上传中,请稍后...");
            return;
        }
        if (i == R.string.attach_take_pic) {//拍照
            openCamera();
            return;
        }

        if (i == R.string.attach_picture) {//图片
            showAlbumPicker();
            return;
        }

        if (i == R.string.attach_note) {
            openNotePicker();
            return;
        }

        if (i == R.string.attach_vote) {
            openVote();
            return;
        }

        if (i == R.string.attach_my) {
            openMyResources();
            return;
        }

        if (i == R.string.attach_yun_pan) {
            selectCloudFiles();
            return;
        }

        if (i == R.string.attach_qa) {
            openQuestion();
            return;
        }

        if (i == R.string.attach_sign_in) {//签到
            openSignIn();
            return;
        }

        if (i == R.string.attach_preemptive_answer) {//抢答器
            openPreemptiveAnswer();
            return;
        }

        if (i == R.string.attach_sel_person) {//随机点人
            openSelectPerson();
            return;
        }
        if (i == R.string.attach_red_packet) {//红包
            openRedPacket();
            return;
        }

        if (i == R.string.attach_live) {//直播
            checkAndRunAction();
            return;
        }

        if (i == R.string.attach_remind) {
            openRemind();
            return;
        }

        if (i == R.string.attach_voice) {//语音
            openVoice();
            return;
        }

        if (i == R.string.attach_group) {//群组
            openGroupPicker();
            return;
        }

        if (i == R.string.attach_chat_group) {//讨论群
            openChatGroupPicker();
            return;
        }

        if (i == R.string.attach_local_file) {//本地文件
            showSourcePopup();
            return;
        }

        if (i == R.string.attach_location) {//定位
            openLocationPicker();
            return;
        }

        if (i == R.string.attach_microcourse) {//微课
            openFilePicker();
            return;
        }

        if (i == R.string.attach_grade) {
            openGrade();
            return;
        }
        if (i == R.string.attach_linker) {
            openNoteLinker();
            return;
        }

        if (i == R.string.attach_select_chapter) {
            loadCourseKnowledge();
            return;
        }

        // Ids that match no branch fall through and nothing happens.
        if (i == R.string.attach_voice_input) {
            showFooterFragment();
            return;
        }
    }

    /**
     * Shows a small popup above an image cell with a delete button for the image at the given
     * position.
     */
    private void showDeletePopup(View view, final int position) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pw_toolbar_1, null);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
        Button deleteBtn = (Button) contentView.findViewById(R.id.btn);
        deleteBtn.setText(getString(R.string.common_delete));
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // The item is removed from the list first, then the static counter goes down, so
                // the count and the list stay the same size. The position was captured when the
                // popup was built, so it must still point at that image when the button is
                // pressed.
                getAlbumItems(CreateNoticeActivity2.this).remove(position);
                CreateNoticeActivity2.imageCount--;
                getTopicGridView(CreateNoticeActivity2.this).refresh();
                onImagesChanged(CreateNoticeActivity2.this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The popup has not been laid out yet. Measuring with UNSPECIFIED gives its natural size
        // for the offsets below.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();
        // Centers the popup over the anchor, but only when the anchor is wider. For example, a 200
        // px anchor and a 120 px popup give dx = 40; a narrower anchor gives dx = 0.
        int dx = view.getWidth() > width ? (view.getWidth() - width) / 2 : 0;
        // A drop-down opens below the anchor, so moving up by the popup height plus the anchor
        // height puts it just above the anchor.
        int dy = -height - view.getHeight();
        popupWindow.showAsDropDown(view, dx, dy);
        // Registers the popup with the shared popup manager.
        PopupManager.getInstance().register(popupWindow);
    }

    /**
     * Builds the body that links the cached activity attachments to a notice id, in the form
     * {"noticeid":"<id>","activeids":[{"activeid":...},...]}. Returns null when there are no
     * activities or the JSON cannot be built.
     */
    private String buildActiveIdsJson(int noticeId) {
        ArrayList<Attachment> activities = getCachedAttachments();
        if (activities.isEmpty()) {
            return null;
        }
        try {
            JSONObject map = new JSONObject();
            // The notice id is sent as a string, not as a number.
            map.put("noticeid", "" + noticeId);
            JSONArray activeids = new JSONArray();
            for (Attachment att : activities) {
                JSONObject aid = new JSONObject();
                aid.put("activeid", AttachmentHelper.getActiveId(att));
                activeids.put(aid);
            }
            map.put("activeids", activeids);
            return NBSJSONObjectInstrumentation.toString(map);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the activity ids for a notice. The observer exists only so the LiveData request runs.
     * Its result is ignored, so a failure here does not stop the notice flow.
     */
    private void submitActiveIds(int noticeId) {
        String pushId = buildActiveIdsJson(noticeId);
        // No activities means no request at all.
        if (pushId == null) {
            return;
        }
        LiveData<Resource2<Result<String>>> liveData = noticeViewModel.postActiveIds(pushId);
        liveData.observe(this, new Observer<Resource2<Result<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result<String>> result) {
            }
        });
    }

    /**
     * Posts the multipart notice to the notice service. The upload flag is cleared on both success
     * and error, so either outcome ends the in-progress state.
     */
    private void submitNotice(MultipartBody body) {
        NoticeApi noticeApi = ApiClient.forBaseUrl("https://notice.elnoren.com/").create(NoticeApi.class);
        LiveData<Resource2<TData<NoticeInfo>>> liveData = noticeApi.createNotice(body);
        liveData.observe(this, new Observer<Resource2<TData<NoticeInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoticeInfo>> result) {
                // This reads result without a null check, so a null emission from the LiveData
                // would throw here.
                if (result.isSuccessful()) {
                    setUploadingFlag(CreateNoticeActivity2.this, false);
                    accessHandleNoticeResult(CreateNoticeActivity2.this, result.data);
                } else if (result.isError()) {
                    setUploadingFlag(CreateNoticeActivity2.this, false);
                    // The progress view is hidden only on error. On success, hiding it is left to
                    // the result handler.
                    CreateNoticeActivity2.this.progressView.setVisibility(View.GONE);
                    handleSubmitError(CreateNoticeActivity2.this);
                }
            }
        });
    }

    /**
     * Records the chosen receivers as notify history for the current user. Target types are 1 for
     * group, 4 for class, 2 for department, 3 for person and 5 for chat group.
     */
    private void saveSelectedPersons(SelPersonInfo result) {
        // The notify type is 0 when the stored send-candidate value is "100", which is also the
        // default, and 1 for any other value.
        int notifyType = !"100".equals(PreferenceUtils.get(this, "sendCandidate_xr", "100")) ? 1 : 0;
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();

        ArrayList<Group> groups = result.list_group;
        ArrayList<Clazz> clazz = result.list_clazz;
        ArrayList<ContactsDepartmentInfo> list_dept = result.list_dept;
        ArrayList<ContactPersonInfo> list_person = result.list_person;
        ArrayList<AttChatGroup> list_chat_group = result.list_chat_group;
        List<NotifyHistory> list = new ArrayList<>();

        if (groups != null) {
            for (Group rb : groups) {
                // Null entries in any receiver list are skipped, not saved.
                if (rb == null) {
                    continue;
                }
                NotifyHistory nh = new NotifyHistory();
                nh.setUserId(uid);
                nh.setId(rb.getId());
                nh.setTargetType(1);
                Gson gson = GsonProvider.get();
                // When the provider returns a Gson, serialization goes through the instrumentation
                // wrapper. Otherwise the plain toJson call is used.
                nh.setJson(!(gson instanceof Gson) ? gson.toJson(rb) : NBSGsonInstrumentation.toJson(gson, rb));
                nh.setUpdateTime(System.currentTimeMillis());
                nh.setNotifyType(notifyType);

                list.add(nh);
            }
        }

        if (clazz != null) {
            for (Clazz rb : clazz) {
                if (rb == null) {
                    continue;
                }
                NotifyHistory nh = new NotifyHistory();
                nh.setUserId(uid);
                nh.setId(rb.id);
                nh.setTargetType(4);
                Gson gson = GsonProvider.get();
                nh.setJson(!(gson instanceof Gson) ? gson.toJson(rb) : NBSGsonInstrumentation.toJson(gson, rb));
                nh.setUpdateTime(System.currentTimeMillis());
                nh.setNotifyType(notifyType);

                list.add(nh);
            }
        }

        if (list_dept != null) {
            for (ContactsDepartmentInfo rb : list_dept) {
                if (rb == null) {
                    continue;
                }
                NotifyHistory nh = new NotifyHistory();
                nh.setUserId(uid);
                nh.setId(rb.getId());
                nh.setTargetType(2);
                Gson gson = GsonProvider.get();
                nh.setJson(!(gson instanceof Gson) ? gson.toJson(rb) : NBSGsonInstrumentation.toJson(gson, rb));
                nh.setUpdateTime(System.currentTimeMillis());
                nh.setNotifyType(notifyType);

                list.add(nh);
            }
        }

        if (list_person != null) {
            for (ContactPersonInfo rb : list_person) {
                if (rb == null) {
                    continue;
                }
                NotifyHistory nh = new NotifyHistory();
                nh.setUserId(uid);
                nh.setId(rb.getPuid());
                nh.setTargetType(3);
                // A person with no picture borrows the picture from any stored history entry for
                // the same user, id and notify type, so the saved JSON keeps an avatar.
                NotifyHistory mHistory = notifyHistoryStore.query(uid, rb.getPuid(), 3, notifyType);
                if (TextUtils.isEmpty(rb.getPic()) && mHistory != null) {
                    rb.setPic(mHistory.getContactPersonInfo().getPic());
                }
                Gson gson = GsonProvider.get();
                nh.setJson(!(gson instanceof Gson) ? gson.toJson(rb) : NBSGsonInstrumentation.toJson(gson, rb));
                nh.setUpdateTime(System.currentTimeMillis());
                nh.setNotifyType(notifyType);
                list.add(nh);
            }
        }
        if (list_chat_group != null) {
            for (AttChatGroup rb : list_chat_group) {
                if (rb == null) {
                    continue;
                }
                NotifyHistory nh = new NotifyHistory();
                nh.setUserId(uid);
                nh.setId(rb.getGroupId());
                nh.setTargetType(5);
                Gson gson = GsonProvider.get();
                nh.setJson(!(gson instanceof Gson) ? gson.toJson(rb) : NBSGsonInstrumentation.toJson(gson, rb));
                nh.setUpdateTime(System.currentTimeMillis());
                nh.setNotifyType(notifyType);

                list.add(nh);
            }
        }

        // An empty selection stores nothing and does not trim.
        if (list.isEmpty()) {
            return;
        }

        // Only a selection of exactly one receiver is saved, and only if it differs from what is
        // stored. A selection of several receivers is built but not saved here; only trimming runs
        // for it.
        if (list.size() == 1) {
            if (isHistoryChanged(uid, list.get(0))) {
                notifyHistoryStore.save(list.get(0));
            }
        }

        trimHistory(notifyType);
    }

    /**
     * Runs after a notice is submitted. It broadcasts the update, stops the timer, removes the
     * local draft and closes the screen with RESULT_OK.
     */
    public void onNoticeSubmitted(int code, String message) {
        NoticeInfo info = parentNotice;
        // When there is no parent notice, id 0 is posted.
        int noticeId = info != null ? info.getId() : 0;
        EventBus.getDefault().post(new NoticeUpdateEvent(noticeId));
        Timer currentTimer = timer;
        if (currentTimer != null) {
            currentTimer.cancel();
        }
        String uuid;
        // The draft key is draftId if there is one, otherwise the notice's uu_id. When neither
        // exists, the empty key is still passed to the sync manager's remove.
        if (!TextUtils.isEmpty(draftId)) {
            draftStore.delete(draftId);
            uuid = draftId;
        } else {
            NoticeInfo notice = noticeInfo;
            if (notice != null && !TextUtils.isEmpty(notice.getUu_id())) {
                draftStore.delete(noticeInfo.getUu_id());
                uuid = noticeInfo.getUu_id();
            } else {
                uuid = "";
            }
        }
        NoticeSyncManager.getInstance(this).remove(uuid);
        EventBus.getDefault().post(new NoticeRefreshEvent());
        EventBus.getDefault().post(new NoticeStateEvent("1"));
        // -1 is Activity.RESULT_OK.
        setResult(-1);
        finish();
    }

    /**
     * Wraps a value as a UTF-8 multipart text part. It returns null if the encoding is refused, so
     * callers must allow for a null part.
     */
    private ContentBody toStringBody(String value) {
        StringBody body;
        try {
            body = new StringBody(value, Charset.forName("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            body = null;
        }
        return body;
    }

    public void initNoticeListAdapter(List<NoticeInfo> list, Context context) {
        noticeListAdapter = new NoticeListAdapter(list, context);
    }

    /**
     * Setter helpers return the value they set, so a caller can use them inside an expression.
     */
    public static boolean setAttachmentPanelOpen(CreateNoticeActivity2 activity, boolean open) {
        activity.attachmentPanelOpen = open;
        return open;
    }

    public static File accessCompressToCacheFile(CreateNoticeActivity2 activity, String path) {
        return activity.compressToCacheFile(path);
    }

    public static void accessAddGroups(CreateNoticeActivity2 activity, List list) {
        activity.addGroups(list);
    }

    public static void accessBindTopicAttachments(CreateNoticeActivity2 activity, List list) {
        activity.bindTopicAttachments(list);
    }

    public static void accessAddAttachment(CreateNoticeActivity2 activity, Attachment attachment) {
        activity.addAttachment(attachment);
    }

    public static void accessAppendAttachment(CreateNoticeActivity2 activity, Attachment attachment) {
        activity.appendAttachment(attachment);
    }

    public static Attachment accessBuildCourseAttachment(CreateNoticeActivity2 activity, Course course, Knowledge knowledge) {
        return activity.buildCourseAttachment(course, knowledge);
    }

    /**
     * The data argument is a raw TData and is passed through unchecked.
     */
    public static void accessHandleNoticeResult(CreateNoticeActivity2 activity, TData data) {
        activity.handleNoticeResult(data);
    }

    public static String setContent(CreateNoticeActivity2 activity, String value) {
        activity.content = value;
        return value;
    }

    public static void accessSubmitActiveIds(CreateNoticeActivity2 activity, int noticeId) {
        activity.submitActiveIds(noticeId);
    }

    public static void accessAddTopicFolders(CreateNoticeActivity2 activity, List folders, List notes) {
        activity.addTopicFolders(folders, notes);
    }

    public static void accessAddContact(CreateNoticeActivity2 activity, ContactPersonInfo info) {
        activity.addContact(info);
    }

    /**
     * Null attachments are ignored. Each item becomes a one-element list for the manager.
     */
    private void addAttachment(Attachment att) {
        if (att == null) {
            return;
        }
        attachmentManager.addItem(att, new AttachmentManager.AttachmentConvertCallback<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment data) {
                List<Attachment> list = new ArrayList<>();
                list.add(data);
                return list;
            }

            @Override
            public Class<Attachment> getDataClass() {
                return Attachment.class;
            }
        });
    }

    /**
     * Inserts chat groups through insertItems, unlike the add methods, which use addItem or
     * addItems.
     */
    private void addChatGroups(List<ConversationInfo> list) {
        if (list == null) {
            return;
        }
        attachmentManager.insertItems(list, new AttachmentManager.AttachmentConvertCallback<ConversationInfo>() {
            @Override
            public List<Attachment> convert(ConversationInfo data) {
                Attachment att = AttachmentConverter.fromConversation(data);
                List<Attachment> list = new ArrayList<>();
                list.add(att);
                return list;
            }

            @Override
            public Class<ConversationInfo> getDataClass() {
                return ConversationInfo.class;
            }
        });
    }

    private void appendAttachment(Attachment att) {
        if (att == null) {
            return;
        }
        attachmentManager.addItem(att, new AttachmentManager.AttachmentConvertCallback<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment data) {
                List<Attachment> list = new ArrayList<>();
                list.add(data);
                return list;
            }

            @Override
            public Class<Attachment> getDataClass() {
                return Attachment.class;
            }
        });
    }

    private void replaceAttachment(Attachment att) {
        if (att == null) {
            return;
        }
        attachmentManager.addItem(att, new AttachmentManager.AttachmentConvertCallback<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment data) {
                List<Attachment> list = new ArrayList<>();
                list.add(data);
                return list;
            }

            @Override
            public Class<Attachment> getDataClass() {
                return Attachment.class;
            }
        });
    }

    /**
     * Adds the whole list and then refreshes the attachment view with false.
     */
    private void replaceAttachments(List<Attachment> attachments) {
        if (attachments == null) {
            return;
        }
        attachmentManager.addItems(attachments, new AttachmentManager.AttachmentConvertCallback<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment data) {
                List<Attachment> list = new ArrayList<>();
                list.add(data);
                return list;
            }

            @Override
            public Class<Attachment> getDataClass() {
                return Attachment.class;
            }
        });
        attachmentManager.refresh(false);
    }

    /**
     * Resources that the converter cannot turn into an attachment yield an empty list, so they are
     * dropped quietly. A null data list is not guarded here.
     */
    private void addResources(List<Resource> data) {
        attachmentManager.addItems(data, new AttachmentManager.AttachmentConvertCallback<Resource>() {
            @Override
            public List<Attachment> convert(Resource data) {
                Attachment att = AttachmentConverter.fromResource(data, AccountManager.getInstance().getCurrentAccount());
                List<Attachment> list = new ArrayList<>();
                if (att != null) {
                    list.add(att);
                }
                return list;
            }

            @Override
            public Class<Resource> getDataClass() {
                return Resource.class;
            }
        });
    }

    /**
     * The files list is captured by the callback, so it must not change until the manager has
     * finished converting.
     */
    private void addDalneTiaFiles(final List<DalneTiaFile1> files) {
        if (files == null) {
            return;
        }
        attachmentManager.addItems(files, new AttachmentManager.AttachmentConvertCallback<DalneTiaFile1>() {
            @Override
            public List<Attachment> convert(DalneTiaFile1 data) {
                // Converts the whole selection, not only the given file.
                return (ArrayList) DalneTiaFileHelper.toAttachments(files);
            }

            @Override
            public Class<DalneTiaFile1> getDataClass() {
                return DalneTiaFile1.class;
            }
        });
    }

    /**
     * Starting a recording marks the attachment panel as open and clears any earlier cancel.
     */
    @Override
    public void onRecordStart() {
        attachmentPanelOpen = true;
        cancelled = false;
    }

    @Override
    public void onRecordUploading() {
        progressView.setVisibility(View.VISIBLE);
        actionView.setText("录音上传中.....");
    }

    /**
     * The transaction that removes the voice fragment is built but never committed, so the
     * fragment stays attached. After this, the recorder for the current topic is stopped and the
     * panel is closed.
     */
    @Override
    public void onRecordFinish() {
        Fragment f = getSupportFragmentManager().findFragmentByTag(VOICE_FRAGMENT_TAG);
        if (f != null) {
            getSupportFragmentManager().beginTransaction().remove(f);
        }
        attachmentPanelOpen = false;
        AudioRecordManager.onOwnerStopped(currentTopicId);
        hideAttachmentPanel();
    }

    @Override
    public void onRecordPanelClosed() {
        // The footer panel comes back only when the footer mode is the default 100.
        if (footerMode == 100) {
            showFooterPanel();
        }
    }

    /**
     * Behaves like finishing a recording, except the audio recorder is not told to stop. The
     * remove transaction here is also left uncommitted.
     */
    @Override
    public void onCancelRecord() {
        Fragment f = getSupportFragmentManager().findFragmentByTag(VOICE_FRAGMENT_TAG);
        if (f != null) {

            getSupportFragmentManager().beginTransaction().remove(f);
        }
        attachmentPanelOpen = false;
        hideAttachmentPanel();
    }
}
