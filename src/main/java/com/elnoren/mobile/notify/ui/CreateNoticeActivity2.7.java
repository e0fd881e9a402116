package com.elnoren.mobile.notify.ui;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.NotifyHistory;
import com.elnoren.mobile.notify.bean.EditorDiscussionResult;
import com.elnoren.mobile.notify.bean.NoticeRemindInfo;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.gartetor.loader.Result;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.common.json.GsonFactory;
import app.common.util.ToastUtils;
import app.net.Resource2;
import app.main.log.util.Logger2;
import app.api.ApiUrls;
import app.attachment.menu.AttachmentManager;
import app.note.launch.PostRequests;
import app.list.KeyboardAwareActivity;
import app.chat.model.IntHolder;
import chat.conversation.ui.ChatInputListener;
import app.datalist.ListRequestCodes;
import app.datalist.ThreadPools;
import app.main.mobile.common.json.GsonProvider;
import app.startup.api.AttachmentConverter;
import app.notice.api.NoticeSyncManager;
import app.notice.db.DraftNoticeStore;
import app.main.mobile.notice.db.NotifyHistoryDao;
import app.main.mobile.notice.event.NoticeDraftChangedEvent;
import app.image3.ImageUploadUtil;
import app.image3.ParcelUtil;
import app.main.mobile.util.PreferenceUtils;
import app.main.voice.record.VoiceRecordFragment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class CreateNoticeActivity2 extends KeyboardAwareActivity
        implements View.OnClickListener, ChatInputListener, VoiceRecordFragment.RecordPanelListener {
    public static final int MAX_PAGE_COUNT = 101;
    public static final int REQUEST_ATTACHMENT_ADD = 65361;

    public NoticeViewModel noticeViewModel;

    public TextView titleLabel;

    public EditText titleEdit;
    public EditText contentEdit;
    public TopicGridView topicGridView;
    public static int imageCount = 0;
    public List<AlbumItem> albumItems;
    public boolean hasTitle = false;
    public boolean hasContent = false;
    public boolean canEdit = true;
    public TextView headerTitle;
    public TextView actionView;
    public TextView subTitleView;
    public TextView tipView;
    public AttachmentViewLayout attachmentLayout;
    public String courseId;
    public String courseName;
    public int courseType = 0;
    public ArrayList<NoticeInfo> noticeList;
    public String noticeTag;
    public SelPersonInfo personSelection = new SelPersonInfo();
    public SelPersonInfo selectedPersons = new SelPersonInfo();
    public String content = "";
    public boolean allowComment = true;
    public Executor executor = ThreadPools.create(2);
    public List<ContactPersonInfo> contacts = new ArrayList<>();
    public List<Clazz> clazzList = new ArrayList<>();
    public NoticeInfo noticeInfo;
    public boolean cancelled = false;
    public AttachmentManager attachmentManager;
    public NoticeRemindInfo remindInfo;
    public NoticeInfo replyNotice;
    public int sourceKind;
    public String letterMode = "1";
    public int allowComments;

    public String draftId;
    public Bundle extras;

    public boolean editMode;
    public boolean imageRefreshPending;
    public View sendingView;
    public View footerView;
    public long lastSaveTime;
    public int noticeType;
    public DraftNoticeStore draftStore;
    public NotifyHistoryDao notifyHistoryDao;
    public View progressView;
    public LoaderManager loaderManager;

    public class FanyaNoticeMissionItemModle implements Serializable {
        public String cid;
        public String stuid;

        public FanyaNoticeMissionItemModle(String cid, String stuid) {
            this.cid = cid;
            this.stuid = stuid;
        }
    }

    private File compressImage(String path) {
        Bitmap bitmap;
        try {
            // Decoding a large image can throw OutOfMemoryError. That case is caught here and
            // reported to the caller as null, so the caller treats it like any other failed
            // compression.
            bitmap = decodeSampledBitmap(path);
        } catch (OutOfMemoryError e) {
            Logger2.log("TopicUploadTask", "out of memory");
            System.gc();
            return null;
        }
        Bitmap adjusted = scaleBitmap(bitmap);
        if (adjusted == null) {
            return null;
        }
        // Compressed copies go to an "image" folder under the external cache dir. The file is
        // named by the current time in milliseconds, so two compressions in the same millisecond
        // would write to the same file.
        File dir = new File(getExternalCacheDir(), "image");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg");
        // If writing fails, the exception is only printed. The file is still returned and may be
        // empty or partial.
        try (FileOutputStream stream = new FileOutputStream(file)) {
            adjusted.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The scaled bitmap is recycled once it has been written, so it must not be used after
        // this point.
        adjusted.recycle();
        return file;
    }

    /**
     * Returns true for an empty string or one made only of whitespace. A null argument throws.
     */
    private boolean isBlankText(String text) {
        if (text.length() == 0) {
            return true;
        }
        /*
         * \\S 非空白字符
         */
        Pattern p = Pattern.compile("\\S");
        Matcher matcher = p.matcher(text);
        if (matcher.find()) {
            return false;
        }
        return true;
    }

    /**
     * Builds the payload {"classes": [...], "message": <title>}. Here title must itself be a JSON
     * object string, otherwise the JSONException path returns null.
     */
    private String buildSendJson(String title) {
        List<FanyaNoticeMissionItemModle> classModles = new ArrayList<>();

        Map<String, String> classIds = new HashMap<>();  //发送学生通知时
        // Selected students are grouped by class id, and their puids are joined with commas.
        // Example: two students with puids 11 and 12 in class 5 give one entry cid "5", stuid
        // "11,12". Contacts with no class id are skipped.
        for (int i = 0; contacts.size() > i; i++) {
            ContactPersonInfo person = contacts.get(i);
            String classid = person.getClassId();
            if (!TextUtils.isEmpty(classid)) {
                if (classIds.containsKey(classid)) {
                    String strpuids = classIds.get(classid) + "," + person.getPuid();
                    classIds.put(classid, strpuids);
                } else {
                    classIds.put(classid, person.getPuid());
                }
            }
        }
        Iterator iter = classIds.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            String val = (String) entry.getValue();
            classModles.add(new FanyaNoticeMissionItemModle(key, val));
        }

        // Each whole selected class adds an entry with an empty stuid. This entry sits beside any
        // per-student entries for the same class.
        for (Clazz clazz : clazzList) {//发送选中班级
            classModles.add(new FanyaNoticeMissionItemModle(clazz.id, ""));
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("classes", new JSONArray(GsonFactory.get().toJson(classModles)));
            jsonObject.put("message", new JSONObject(title));
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * An empty title sends nothing. The event is posted before the JSON is built, so it fires even
     * when buildSendJson returns null.
     */
    private void sendNotice(String title) {
        if (TextUtils.isEmpty(title)) return;
        EventBus.getDefault().post(new IntHolder(-4));
        String postJson = buildSendJson(title);
        if (postJson != null) {
            noticeViewModel.fetchResult(postJson).observe(this, new Observer<Resource2<Result<String>>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result<String>> resource) {
                }
            });
        }
    }

    private void addImage(String picPath) {
        AlbumItem albumItem = new AlbumItem();
        albumItem.setMediaPath(picPath);
        albumItems.add(albumItem);
        // The static imageCount is kept equal to albumItems.size(). saveNotice loops up to
        // imageCount, so the two must stay in step.
        imageCount = albumItems.size();
        topicGridView.refresh();
    }

    /**
     * Only histories whose use type is not 1 count toward the cap of 30. Removal works from the
     * front of the queried list, so list order decides which entries are deleted. For example, 35
     * qualifying entries delete the first 5.
     */
    private void trimHistory(int count) {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        List<NotifyHistory> total = notifyHistoryDao.queryHistories(uid, count);
        List<NotifyHistory> imageNotifyHistories = new ArrayList<>();
        for (NotifyHistory history : total) {
            if (history.getUseType() == 1)
                continue;
            imageNotifyHistories.add(history);
        }
        if (imageNotifyHistories.size() > 30) { //最多保存30条历史记录
            int diff = imageNotifyHistories.size() - 30;
            for (int i = 0; i < diff; i++) {
                NotifyHistory history = imageNotifyHistories.get(i);
                if (history != null) {
                    notifyHistoryDao.deleteHistory(history.getUserId(), history.getId(), history.getTargetType(), history.getNotifyType());

                }
            }
        }
    }

    /**
     * Looks only at attachments of type 19. Each one whose red-packet object has an id becomes one
     * entry in the request, and each entry carries the same serialized RedPaperParam tied to
     * recordId.
     */
    private void sendRedPacketAttachments(String recordId) {
        ArrayList<Attachment> attachments = attachmentManager.getAttachments(Attachment.class, 19);
        if (attachments == null || attachments.isEmpty()) return;
        RedPaperParam redPaperParam = new RedPaperParam();
        redPaperParam.setSid(recordId);
        redPaperParam.setName(buildSummaryText());
        redPaperParam.setStype("5");
        JSONArray array = new JSONArray();
        try {
            for (Attachment attachment : attachments) {
                AttRedPacket attRedPacket = attachment.getAtt_red_packet();
                JSONObject object = new JSONObject();
                object.put("id", attRedPacket.getId());
                object.put("attachs", GsonFactory.get().toJson(redPaperParam));
                array.put(object);
            }
            // The post is skipped when the loop produced no entries.
            if (array.length() <= 0) return;
            String url = ApiUrls.updateAttachsUrl();
            HashMap<String, String> params = new HashMap<>();
            params.put("redpacketAttach", array.toString());
            PostRequests.postForm(this, url, params, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void openGradeCreatePage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl("http://mobilelearn.app.example/newGrade/createGrade?&appType=2");
        params.setUseClientTool(1);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, 65320);
    }

    private void bindGroupAttachments(List<Group> items) {
        attachmentManager.bindItems(items, new AttachmentManager.AttachmentConvertCallback<Group>() {

            @Override
            public List<Attachment> convert(Group item) {
                Attachment attachment = AttachmentConverter.toAttachment(item);
                List<Attachment> attachments = new ArrayList<>();
                attachments.add(attachment);
                return attachments;
            }

            @Override
            public Class<Group> getType() {
                return Group.class;
            }
        });
    }

    private void bindTopicAttachments(List<Topic> items) {
        attachmentManager.bindItems(items, new AttachmentManager.AttachmentConvertCallback<Topic>() {

            @Override
            public List<Attachment> convert(Topic item) {
                Attachment attachment = AttachmentConverter.toAttachment(item);
                List<Attachment> attachments = new ArrayList<>();
                attachments.add(attachment);
                return attachments;
            }

            @Override
            public Class<Topic> getType() {
                return Topic.class;
            }
        });
    }


    private void bindAttachments(List<Attachment> items) {
        attachmentManager.bindItems(items, new AttachmentManager.AttachmentConvertCallback<Attachment>() {

            @Override
            public List<Attachment> convert(Attachment item) {
                List<Attachment> attachments = new ArrayList<>();
                attachments.add(item);
                return attachments;
            }

            @Override
            public Class<Attachment> getType() {
                return Attachment.class;
            }
        });
    }

    private void bindAttachmentList(List<Attachment> items) {
        attachmentManager.bindItems(items, new AttachmentManager.AttachmentConvertCallback<Attachment>() {

            @Override
            public List<Attachment> convert(Attachment item) {
                List<Attachment> attachments = new ArrayList<>();
                attachments.add(item);
                return attachments;
            }

            @Override
            public Class<Attachment> getType() {
                return Attachment.class;
            }
        });
    }

    /**
     * Runs once all images have uploaded. The uploaded URLs are appended to the shared image list,
     * and the title, detail and full URL list are returned to the caller as "EDResult", after
     * which the activity finishes. On failure the activity stays open and the progress view is
     * hidden.
     */
    private void sendImagesForResult(List<AlbumItem> images) {
        progressView.setVisibility(View.VISIBLE);
        ImageUploadUtil.uploadAlbumItems(this, images, new ImageUploadUtil.UploadListCallback() {
            @Override
            public void onSuccess(List<String> urls) {
                progressView.setVisibility(View.GONE);
                for (String s : urls) {
                    getImageUrls(CreateNoticeActivity2.this).add(s);
                }
                EditorDiscussionResult result = new EditorDiscussionResult();
                String title = titleEdit.getText().toString();
                String detail = contentEdit.getText().toString();
                result.title = title;
                result.detail = detail;
                result.images = getImageUrls(CreateNoticeActivity2.this);
                Intent intent = new Intent();
                intent.putExtra("EDResult", result);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(String errorDes) {
                progressView.setVisibility(View.GONE);
                ToastUtils.show(CreateNoticeActivity2.this, "发送失败，请稍后重试");
            }
        });

    }

    /**
     * Runs saveNotice on the two-thread executor. Two saves started close together can therefore
     * run at the same time.
     */
    private void saveNoticeAsync(boolean t) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                saveNotice(t);
            }
        });
    }

    /**
     * Writes the current editor state to the draft store as a single NoticeInfo. When t is true,
     * the draft is synced after saving, the timer is cancelled and the activity finishes. When t
     * is false it is only stored, flagged as a normal save.
     */
    private void saveNotice(boolean t) {
        NoticeInfo notice = new NoticeInfo();
        String title = titleEdit.getText().toString();
        notice.setTitle(title);
        String detail = contentEdit.getText().toString();
        notice.setContent(detail);
        String attachmentStr = GsonFactory.get().toJson(attachmentManager.getAll());
        notice.setAttachment(attachmentStr);
        List<TopicImage> imgBean = new ArrayList<>();
        // This reads albumItems up to the static imageCount rather than the list size. It relies
        // on addImage keeping the two equal.
        for (int i = 0; i < imageCount; i++) {
            AlbumItem albumItem = albumItems.get(i);
            TopicImage item = new TopicImage();
            item.setConfig(albumItem.getConfig());
            item.setHeight(albumItem.getHeight());
            item.setImgUrl(albumItem.getMediaUrl());
            item.setLitimg(albumItem.getMediaPath());
            item.setWidth(albumItem.getWidth());
            imgBean.add(item);
        }
        notice.setImgStr(GsonFactory.get().toJson(imgBean));
        notice.setCreaterName(AccountManager.getInstance().getCurrentAccount().getName());
        // Throws NumberFormatException if the account puid is not numeric.
        notice.setCreaterPuid(Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getPuid()));
        // Tag precedence is an explicit tag first, then the course id, then the tag of the
        // existing notice. Course type 1 adds the "fyjx" prefix, for example courseId 42 gives
        // "fyjxcourseId42".
        if (!TextUtils.isEmpty(noticeTag)) {
            notice.setTag(noticeTag);
        } else if (!TextUtils.isEmpty(courseId)) {
            if (courseType == 1) {
                notice.setTag("fyjx" + "courseId" + courseId);
            } else {
                notice.setTag("courseId" + courseId);
            }
        } else if (noticeInfo != null) {
            notice.setTag(noticeInfo.getTag());
        }

        if (!TextUtils.isEmpty(courseName)) {
            notice.setCourse_name(courseName);
        }

        if (remindInfo != null) {
            notice.setRemindInfo(GsonProvider.get().toJson(remindInfo));
        }

        // Editing an existing notice keeps its uu_id. Otherwise the uu_id is reused from a stored
        // draft with the same id, if one exists.
        if (noticeInfo != null) {
            if (noticeType == ListRequestCodes.REQUEST_EDIT_EXISTING) {
                notice.setUu_id(noticeInfo.getUu_id());
            } else {
                if (noticeInfo.getId() != 0) {
                    NoticeInfo draftInfo = draftStore.getDraftById(String.valueOf(noticeInfo.getId()));
                    if (draftInfo != null) {
                        notice.setUu_id(draftInfo.getUu_id());
                    }
                }

            }
            if (!editMode) {
                notice.setId(noticeInfo.getId());
                notice.setIdCode(noticeInfo.getIdCode());
            }
        }

        // With no uu_id so far, a UUID is generated once and kept in draftId. Later saves in this
        // session then update the same draft instead of creating new ones.
        if (TextUtils.isEmpty(notice.getUu_id())) {
            if (TextUtils.isEmpty(draftId)) {
                draftId = UUID.randomUUID().toString();
            }
            notice.setUu_id(draftId);
        }
        // In edit-existing mode noticeInfo is dereferenced without a null check, so that mode
        // requires a non-null noticeInfo.
        if (noticeType == ListRequestCodes.REQUEST_EDIT_EXISTING) {
            notice.setType_notice(noticeInfo.getType_notice());
        } else if (noticeType == ListRequestCodes.REQUEST_TYPE_THREE) {
            notice.setType_notice("3");
        } else if (noticeType == ListRequestCodes.REQUEST_TYPE_TWO || noticeType == ListRequestCodes.REQUEST_TYPE_TWO_SECONDARY || noticeType == ListRequestCodes.REQUEST_TYPE_TWO_TERTIARY) {
            notice.setType_notice("2");
        } else if (noticeType == ListRequestCodes.REQUEST_TYPE_ZERO_OR_ONE) {
            if (editMode) {
                notice.setType_notice("0");
            } else {
                notice.setType_notice("1");
            }
        } else {
            notice.setType_notice("0");
        }

        String sendCandidate = PreferenceUtils.getString(this, "sendCandidate_xr", "100");

        // An existing notice keeps its source type. For a new notice, the stored
        // "sendCandidate_xr" value of "100" (which is also the default) takes priority over
        // sourceKind.
        if (noticeInfo != null) {
            notice.setSourceType(noticeInfo.getSourceType());
        } else {
            if ("100".equals(sendCandidate)) {
                notice.setSourceType(1000);
            } else if (sourceKind == 1) {
                notice.setSourceType(0);
            } else {
                notice.setSourceType(14);
            }
        }
        notice.setToNameStr(joinReceiverNames(personSelection.getSelDataInfo()));
        notice.setInsertTime(System.currentTimeMillis());
        notice.setSelPersonInfo(GsonProvider.get().toJson(personSelection));
        notice.setSelPersonInfoCs(GsonProvider.get().toJson(selectedPersons));
        // For a forward, the first entry of noticeList is dropped and the rest are attached as
        // replies. They go onto a parcel copy of replyNotice, so replyNotice itself is left
        // unchanged.
        if (replyNotice != null && noticeList.size() > 0) { //转发的消息
            ArrayList<NoticeInfo> infos = new ArrayList<>(noticeList);
            infos.remove(0);
            NoticeInfo info = (NoticeInfo) ParcelUtil.copyParcelable(replyNotice);
            info.setReply(infos);
            notice.setReplyStr(GsonFactory.get().toJson(info));
        }
        notice.setLetterMode(letterMode);
        notice.setAllowComments(allowComments);
        notice.setDraft_type(imageRefreshPending ? 1 : 0);
        notice.setIsNormalSave(t ? 0 : 1);
        draftStore.saveOrUpdateDraft(notice);
        // The event and the finish must run on the UI thread, because this method may be running
        // on the executor.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new NoticeDraftChangedEvent());
                if (t) {
                    if (getTimer(CreateNoticeActivity2.this) != null) {
                        getTimer(CreateNoticeActivity2.this).cancel();
                    }
                    NoticeSyncManager.getInstance(CreateNoticeActivity2.this).syncNotice(notice.getUu_id());
                    finish();
                }
            }
        });

    }

    private void setSendingState(boolean sending) {
        sendingView.setVisibility(sending ? View.VISIBLE : View.GONE);
        footerView.setVisibility(sending ? View.GONE : View.VISIBLE);
    }

    public Bitmap decodeSampledBitmap(String path) {
        // Two-pass decode: the first pass only reads the size, so the sample size can be chosen
        // before any pixels are allocated.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        // scale down so that the shorter edge is near 1080 px
        int sampleSize;
        // The shorter edge sets the sample size. Integer division rounds down, so a 4000x3000
        // photo gives 3000/1080 = 2 and decodes at 2000x1500. The shorter edge can stay above 1080
        // (1500 here) but never drops below it, except for images already under 1080.
        if (outHeight < outWidth) {
            if (outHeight > 1080) {
                sampleSize = outHeight / 1080;
            } else {
                sampleSize = 1;
            }
        } else if (outWidth > 1080) {
            sampleSize = outWidth / 1080;
        } else {
            sampleSize = 1;
        }
        // The second pass must turn bounds-only mode off, or decodeFile returns no bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public void onCancelled() {
        cancelled = true;
    }
}
