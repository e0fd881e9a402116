/*
 * Syncs locally stored notice drafts with a server in both directions. fetchDrafts pages through
 * the server's draft list with a cursor kept in preferences for each account. handleDraftPage
 * merges each page into the local store and, after the last page, passes every local draft to
 * syncNotice. syncNotice sends one draft at a time: the sending flag guards a run and other uuids
 * wait in pendingUuids. Each sent draft goes through rich-text preparation, attachment uploads,
 * body image uploads and the upload request, while a draft marked deleted is deleted on the server
 * instead. Every finishing path clears the flag, and all but network errors start the next queued
 * uuid.
 */
package app.notice.api;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupImage;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.NoticeDraft;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.elnoren.mobile.notify.bean.NoticeRemindInfo;
import com.elnoren.mobile.notify.bean.SelReceiverInfo;
import com.elnoren.mobile.notify.bean.TListDraft;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.CommonReceiver;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelDataInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.to.TData;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

import app.base2.task.TaskCallback;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskExecutor;
import app.net.ApiClient;
import app.net.Resource2;
import app.base2.util.StringUtils2;
import app.imaging.GsonProvider;
import app.database2.NoteImageDao;
import app.common.file.PathUtils;
import app.image3.ImageUploadUtil;
import app.image3.ImageUtils;
import app.image3.PreferenceUtils;
import app.json.GsonFactory;
import app.live.HtmlEditorManager;
import app.util2.Logger2;
import app.notice.db.DraftNoticeStore;
import app.util2.BitmapUtils;
import app.util2.StringUtils3;

import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeSyncManager {
    /**
     * Preferences key, suffixed with the account puid. It holds the paging cursor, which is the
     * last value of the latest page, and fetchDrafts sends it as updateTime.
     */
    private static final String LAST_UPDATE_KEY_PREFIX = "notice_draft_last_update_time_";
    /**
     * Preferences key, suffixed with the puid, for the tag time taken from the first page of a
     * full fetch. buildDraftListParams adds it as tagTime when it is above 0.
     */
    private static final String TAG_TIME_KEY_PREFIX    = "notice_draft_tag_time_";

    private DraftNoticeStore noticeDao;
    private Context          context;
    /**
     * FIFO of draft uuids that wait while another draft is sending. syncNotice adds each uuid only
     * once, and the finishing paths take from index 0.
     */
    private List<String>     pendingUuids = new ArrayList<>();

    private static NoticeSyncManager instance;
    /**
     * Keeps fetchDrafts from starting a request while another is in flight. DraftListObserver and
     * handleDraftPage clear it.
     */
    private        boolean           loadingDrafts;
    /**
     * True while one draft moves through the send chain.
     */
    private        boolean           sending;

    public NoticeSyncManager(Context context) {
        this.context = context;
        this.noticeDao = DraftNoticeStore.getInstance(context);
    }

    /**
     * Stores the application context, so the single instance does not keep the caller's context.
     */
    public static NoticeSyncManager getInstance(Context context) {
        if (instance == null) {
            instance = new NoticeSyncManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The callback classes of this package use these static accessors to reach the manager's
     * private state.
     */
    public static Context getContext(NoticeSyncManager manager) {
        return manager.context;
    }

    public static List<String> getPendingUuids(NoticeSyncManager manager) {
        return manager.pendingUuids;
    }

    public static boolean setLoadingDrafts(NoticeSyncManager manager, boolean loadingDrafts) {
        manager.loadingDrafts = loadingDrafts;
        return loadingDrafts;
    }

    /**
     * Returns the value it set.
     */
    public static boolean setSending(NoticeSyncManager manager, boolean sending) {
        manager.sending = sending;
        return sending;
    }

    public void fetchDrafts() {
        // The flag set below makes a second call return here until the reply is handled.
        if (loadingDrafts) return;

        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();

        loadingDrafts = true;

        long last_update_time = 0;
        try {
            String longStr = PreferenceUtils.getString(context, LAST_UPDATE_KEY_PREFIX + puid, "");
            if (!StringUtils3.isEmpty(longStr)) {
                last_update_time = Long.parseLong(longStr);
            }
        } catch (Exception e) {
            // A cursor that cannot be parsed is removed from preferences, and the fetch starts
            // over from 0.
            PreferenceUtils.remove(context, LAST_UPDATE_KEY_PREFIX + puid);
        }

        // The observer gets the cursor that was used, so handleDraftPage can tell a first page
        // (cursor 0) from a later one.
        ApiClient.forBaseUrl("https://notice.example/").create(NoticeSyncApi.class)
                .getNoticeDrafts(buildDraftListParams(last_update_time))
                .observeForever(new DraftListObserver(this, last_update_time, puid));
    }

    /**
     * Drops a draft from the waiting queue, once it was sent another way and needs no syncing.
     */
    public void remove(String uuid) {
        pendingUuids.remove(uuid);
    }

    public void syncNotice(String uuid) {
        // An empty uuid means "take the next queued uuid". With an empty queue nothing happens.
        if (StringUtils3.isEmpty(uuid)) {
            if (pendingUuids.isEmpty()) return;
            String _uuid = pendingUuids.remove(0);
            syncNotice(_uuid);
            return;
        }

        // While another draft is in flight the uuid is queued. A uuid already waiting keeps its
        // place.
        if (sending) {
            if (!pendingUuids.contains(uuid)) {
                pendingUuids.add(uuid);
            }
            return;
        }

        NoticeInfo info = noticeDao.getDraftByUuid(uuid);
        // Drafts that are no longer in the store, and drafts with isNormalSave 1, are skipped, and
        // the queue moves on.
        if (info == null || info.getIsNormalSave() == 1) {
            sending = false;
            if (!pendingUuids.isEmpty()) {
                String _uuid = pendingUuids.remove(0);
                syncNotice(_uuid);
            }
            return;
        }
        // Set before any asynchronous work starts, so syncNotice calls that arrive meanwhile go
        // into the queue.
        sending = true;
        // A delete flag of 0 sends the content. Any other value removes the draft on the server.
        if (info.getDelete() == 0) { // 未删除
            prepareRtfContent(info, new AttachmentSendCallback(this, info));
        } else { // 未出稿的删
            deleteNotice(info);
        }
    }

    /**
     * Asks the server to delete this draft with opType 1. The local row is removed only when the
     * reply's result is 1, but any successful reply releases the queue.
     */
    private void deleteNotice(NoticeInfo info) {
        ApiClient.forBaseUrl("https://notice.example/").create(NoticeSyncApi.class)
                .deleteNoticeDraft(buildDeleteParams(info))
                .observeForever(new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> result) {
                        if (result.isSuccess()) {
                            TData<String> data = result.data;
                            if (data != null && data.getResult() == 1) {
                                noticeDao.deleteDraftByUuid(info.getUu_id());
                            }
                            // Sending is cleared before the next draft is started, so syncNotice
                            // sends it rather than putting it back at the tail of the queue.
                            sending = false;
                            if (!pendingUuids.isEmpty()) {
                                String _uuid = pendingUuids.remove(0);
                                syncNotice(_uuid);
                            }
                        } else if (result.isError()) {
                            // On a network error only the flag is cleared, and queued uuids stay
                            // in the queue.
                            sending = false;
                        }
                    }
                });
    }

    /**
     * Uploads the prepared draft. A reply with result 1 marks the draft synced and saves it. Any
     * successful reply, whatever its result, starts the next queued uuid, while a network error
     * only clears the flag.
     */
    void sendNotice(NoticeInfo info, String imgs, String attachment, String rtf_content) {
        ApiClient.forBaseUrl("https://notice.example/").create(NoticeSyncApi.class)
                .uploadNoticeDraft(buildSendParams(info, imgs, attachment, rtf_content))
                .observeForever(new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> result) {
                        if (result.isSuccess()) {
                            TData<String> data = result.data;
                            if (data != null && data.getResult() == 1) {
                                info.setIsSync(1);
                                noticeDao.saveOrUpdateDraft(info);
                            }

                            sending = false;
                            if (!pendingUuids.isEmpty()) {
                                String _uuid = pendingUuids.remove(0);
                                syncNotice(_uuid);
                            }
                        } else if (result.isError()) {
                            sending = false;
                        }
                    }
                });
    }

    /**
     * Called on a background thread by DraftPageTask. Returns the page's last-page value, or 0
     * when the reply carries no data.
     */
    int handleDraftPage(TData<TListDraft> data, long last_update_time, String puid) {
        TListDraft draft = data.getData();
        if (draft != null) {
            // A cursor of 0 marks the first page of a full fetch, and only that page's tag time is
            // stored.
            if (last_update_time == 0L) {
                long tag_time = draft.getsTagTime();
                if (tag_time > 0) {
                    PreferenceUtils.putLong(context, TAG_TIME_KEY_PREFIX + AccountManager.getInstance().getCurrentAccount().getPuid(), tag_time);
                }
            }

            int last_page = draft.getLastPage();
            String puuid = draft.getLastValue();
            List<NoticeDraft> pageDrafts = draft.getList();
            if (pageDrafts != null && !pageDrafts.isEmpty()) {
                for (NoticeDraft item : pageDrafts) {
                    if (StringUtils3.isEmpty(item.getUuid())) {
                        continue;
                    }
                    // Drafts deleted on the server are removed locally if they exist.
                    if (item.getDeleted() == 1) { // 删除
                        if (noticeDao.exist(item.getUuid())) {
                            noticeDao.deleteDraftByUuid(item.getUuid());
                        }
                    } else {
                        NoticeInfo local = noticeDao.getDraftByUuid(item.getUuid());
                        NoticeInfo info = draftToNoticeInfo(item);
                        if (local != null) { // 本地存在
                            // A local copy with delete 1 is still waiting to be deleted on the
                            // server, so the server copy must not bring it back. Any other local
                            // copy is replaced.
                            if (local.getDelete() != 1) { // 本地未删除
                                noticeDao.saveOrUpdateDraft(info); // 替换
                            }
                        } else {
                            noticeDao.saveOrUpdateDraft(info);
                        }
                    }
                }
            }

            // Cleared before the fetchDrafts call below, which would return at once while the flag
            // is set.
            loadingDrafts = false;

            // lastValue is stored as text, and fetchDrafts reads it back with Long.parseLong.
            if (!StringUtils3.isEmpty(puuid)) {
                PreferenceUtils.putString(context, LAST_UPDATE_KEY_PREFIX + puid, puuid);
            }

            // Any last-page value other than 1 fetches the next page with the new cursor. A value
            // of 1 ends paging and passes every stored draft to syncNotice. Once one draft starts
            // sending, the following calls queue their uuids.
            if (last_page != 1) { // 继续获取
                fetchDrafts();
            } else { // 同步
                List<NoticeInfo> drafts = noticeDao.getDrafts();
                if (drafts != null && !drafts.isEmpty()) {
                    for (NoticeInfo info : drafts) {
                        syncNotice(info.getUu_id());
                    }
                }
            }

            return last_page;
        }
        return 0;
    }

    /**
     * Builds a local NoticeInfo from a server draft. It copies the plain fields, rebuilds the
     * reply chain and the receiver lists, and unpacks the JSON parameter string that
     * buildDraftParamJson writes on upload.
     */
    private NoticeInfo draftToNoticeInfo(NoticeDraft data) {
        NoticeInfo info = new NoticeInfo();
        info.setUu_id(data.getUuid());
        info.setId(data.getNoticeId());
        info.setIdCode(data.getNoticeIdCode());
        info.setLogo(data.getLogo());
        info.setTitle(data.getTitle());
        info.setContent(data.getContent());
        // The puid goes through int and back, so "0042" is stored as "42". A non-numeric or
        // out-of-range puid throws NumberFormatException out of this method.
        info.setCreaterPuid(String.valueOf(Integer.parseInt(data.getPuid())));
        info.setInsertTime(data.getUpdateTime());
        // The creator name is taken from the current account, not from the draft.
        info.setCreaterName(AccountManager.getInstance().getCurrentAccount().getName());
        info.setAttachment(data.getAttachment());
        info.setSourceType(data.getSourceType());
        info.setTag(data.getTag());

        try {
            // The first reply becomes the root, and the remaining replies are attached to it. The
            // removal changes the draft's own list. Any failure here leaves replyStr unset.
            ArrayList<NoticeInfo> reply_list = data.getReply();
            if (reply_list != null && reply_list.size() > 0) {
                NoticeInfo rto = reply_list.remove(0);
                rto.setReply(reply_list);
                info.setReplyStr(GsonProvider.getGson().toJson(rto));
            }
        } catch (Exception e) {
        }

        // The to and cc lists both go through parseReceivers and are stored as JSON. Only the to
        // list feeds the display names.
        SelPersonInfo toreceiver = parseReceivers(data.getToreceiver());
        info.setSelPersonInfo(GsonFactory.getGson().toJson(toreceiver));
        info.setToNameStr(joinReceiverNames(toreceiver.getSelDataInfo()));
        SelPersonInfo cc = parseReceivers(data.getTocc());
        info.setSelPersonInfoCs(GsonFactory.getGson().toJson(cc));

        // For example, "u1;u2" becomes a JSON list of two TopicImage entries.
        info.setImgStr(buildImgJson(data.getContent_imgs()));
        info.setDraft_type(0);
        // isNormalSave 0 lets syncNotice process this draft. isSync 1 records that the copy came
        // from the server.
        info.setIsNormalSave(0);
        info.setIsRtf(data.getIsRtf());
        info.setRtf_content(data.getRtf_content());
        info.setIsSync(1);

        String draft_vo = data.getNoticeDraftParamVo();
        if (!StringUtils3.isEmpty(draft_vo)) {
            try {
                JSONObject obj = new JSONObject(draft_vo);
                String course_name = obj.optString("course_name");
                // letterMode defaults to 1 when the key is missing. The other fields fall back to
                // the opt methods' defaults, 0 or "".
                int mode = obj.optInt("letterMode", 1);
                int allowComments = obj.optInt("allowComments");
                info.setCourse_name(course_name);
                info.setLetterMode("" + mode);
                info.setAllowComments(allowComments);

                NoticeRemindInfo remindInfo = new NoticeRemindInfo();
                remindInfo.setSend_msg_email(obj.optInt("send_msg_email"));
                remindInfo.setSend_email_time(obj.optLong("send_email_time"));
                remindInfo.setSend_msg_sms(obj.optInt("send_msg_sms"));
                remindInfo.setSend_msg_time(obj.optLong("send_msg_time"));
                remindInfo.setSend_msg_voice(obj.optInt("send_msg_voice"));
                remindInfo.setSend_voice_time(obj.optLong("send_voice_time"));
                remindInfo.setSend_msg_app(obj.optInt("send_msg_app"));
                remindInfo.setSend_app_time(obj.optLong("send_app_time"));
                remindInfo.setSend_msg_wx(obj.optInt("send_msg_wx"));
                remindInfo.setSend_wx_time(obj.optLong("send_wx_time"));
                info.setRemindInfo(GsonProvider.getGson().toJson(remindInfo));

                // Reverses buildDraftParamJson. operType 1, 12 and 2 give type_notice "0"; 13 and
                // 21 give "1"; 22 gives "2". An unknown value leaves type_notice unchanged.
                String opType = obj.optString("operType");
                if (!StringUtils3.isEmpty(opType)) {
                    if (StringUtils3.isEqual("1", opType)) {
                        info.setType_notice("0");
                    } else if (StringUtils3.isEqual("12", opType)) {
                        info.setType_notice("0");
                    } else if (StringUtils3.isEqual("13", opType)) {
                        info.setType_notice("1");
                    } else if (StringUtils3.isEqual("2", opType)) {
                        info.setType_notice("0");
                    } else if (StringUtils3.isEqual("21", opType)) {
                        info.setType_notice("1");
                    } else if (StringUtils3.isEqual("22", opType)) {
                        info.setType_notice("2");
                    }
                }
            } catch (JSONException e) {
                // Fields set before a malformed part of the string keep their values.
                e.printStackTrace();
            }
        }

        return info;
    }

    /**
     * Runs processHtmlImages on the draft's rich text in the background and writes the result back
     * into info. An empty rich text passes info through unchanged. An empty processed text gives
     * null, which AttachmentSendCallback treats as failure, and so does an error here.
     */
    private void prepareRtfContent(NoticeInfo info, TaskCallback<NoticeInfo> cb) {
        TaskExecutor.getInstance().execute(new BackgroundTask<NoticeInfo>() {
            @Override
            public NoticeInfo doInBackground() {
                if (StringUtils3.isEmpty(info.getRtf_content())) {
                    return info;
                }
                String rtf_content = HtmlEditorManager.getInstance(context).processHtmlImages(info.getRtf_content());
                if (StringUtils3.isEmpty(rtf_content)) {
                    return null;
                }
                info.setRtf_content(rtf_content);
                return info;
            }
        }).then(new TaskCallback<NoticeInfo>() {
            @Override
            public void onComplete(NoticeInfo result) {
                if (cb != null) {
                    cb.onComplete(result);
                }
            }

            @Override
            public void onError(Throwable error) {
                if (cb != null) {
                    cb.onComplete(null);
                }
            }
        });
    }

    /**
     * Uploads, one by one, the body images of the rich text that have no URL yet. It returns true
     * only when every attempted upload returned a URL. Images with no local path or no file are
     * skipped without counting as failures. It also returns true at once when there are no images,
     * when the draft is marked deleted, or when every image already has a URL.
     */
    void uploadNoteImages(NoticeInfo info, TaskCallback<Boolean> cb) {
        TaskExecutor.getInstance().execute(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                ContentItems contentItems = new ContentItems(context);
                contentItems.setContentText(info.getRtf_content());
                // 取得正文中的图片
                List<NoteImage> noteImages = contentItems.getNoteImages();
                if (noteImages.isEmpty()) {
                    return true;
                }

                if (info.getDelete() == 1) {
                    return true;
                }
                // 筛选需要上传的图片 去掉已经上传过的
                List<NoteImage> unuploaded = new ArrayList<>();
                if (noteImages != null && noteImages.size() > 0) {
                    for (NoteImage image : noteImages) {
                        if (StringUtils3.isEmpty(image.getImgUrl())) {
                            unuploaded.add(image);
                        }
                    }
                }

                if (unuploaded.isEmpty()) {
                    return true;
                }
                boolean isUploadSuccess = true;
                // 上传图片
                while (unuploaded.size() > 0) {
                    NoteImage item = unuploaded.remove(0);
                    if (StringUtils3.isEmpty(item.getLocalPath())) {
                        continue;
                    }
                    try {
                        File file = new File(item.getLocalPath());
                        if (!file.exists()) {
                            continue;
                        }
                        // Files over 204800 bytes are compressed unless the original is requested.
                        // A 300 KB photo (307200 bytes) is compressed, and a 150 KB one is sent as
                        // is.
                        if (!item.isUploadOriginal() && file.length() > 204800L) { // 200 KB
                            String path = ImageUtils.compressImageFile(item.getLocalPath());
                            // An empty compressed path skips the image without marking a failure.
                            // A returned path with no file behind it does mark a failure.
                            if (TextUtils.isEmpty(path)) {
                                continue;
                            }
                            if (!new File(path).exists()) {
                                isUploadSuccess = false;
                                continue;
                            }
                            item.setLocalPath(path);
                        }
                        String imgUrl = ImageUploadUtil.uploadEditorImage(context, item, null);
                        if (TextUtils.isEmpty(imgUrl)) {
                            isUploadSuccess = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isUploadSuccess = false;
                    }
                }

                return isUploadSuccess;
            }
        }).then(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                if (cb != null) {
                    cb.onComplete(result);
                }
            }

            @Override
            public void onError(Throwable error) {
                if (cb != null) {
                    // Errors are reported as false, so the caller does not send the draft.
                    cb.onComplete(false);
                }
            }
        });
    }

    /**
     * Called when a video upload fails. It reloads the stored draft and sets status 2 on the first
     * video whose file path equals the upload's, so AttachmentSendCallback skips that video from
     * then on. It then saves the draft and resyncs it.
     */
    void markVideoUploaded(NoticeInfo info, UploadAttachment uploadAttachment) {
        NoticeInfo draft = noticeDao.getDraftByUuid(info.getUu_id());
        if (draft != null) {
            ArrayList<Attachment> attachments = draft.getList_attachment();
            if (attachments != null && !attachments.isEmpty()) {
                for (Attachment attachment : attachments) {
                    if (attachment.getAttachmentType() == 29) {
                        AttVideo video = attachment.getAtt_video();
                        AttVideo new_video = uploadAttachment.getAttachment().getAtt_video();
                        if (video != null) {
                            if (StringUtils3.isEqual(video.getFile_path(), new_video.getFile_path())) {
                                video.setStatus(2);
                                draft.setList_attachment(attachments);
                                noticeDao.saveOrUpdateDraft(draft);
                                // The resync is posted to the handler instead of running inside
                                // the upload callback.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        syncNotice(draft.getUu_id());
                                    }
                                });
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Called when a video upload succeeds. It copies the server ids and the media details into the
     * matching video. It clears the URL, the old object id and the file path, so the next sync
     * sees an object id and does not upload again. It does nothing when the stored attachment
     * string is null.
     */
    void updateVideoAttachment(NoticeInfo info, UploadAttachment uploadAttachment) {
        NoticeInfo draft = noticeDao.getDraftByUuid(info.getUu_id());
        if (draft != null && draft.getAttachment() != null) {
            ArrayList<Attachment> attachments = draft.getList_attachment();
            if (attachments != null && !attachments.isEmpty()) {
                boolean modified = false;
                for (Attachment attachment : attachments) {
                    if (attachment.getAttachmentType() == 29) {
                        AttVideo video = attachment.getAtt_video();
                        AttVideo new_video = uploadAttachment.getAttachment().getAtt_video();
                        if (video != null) {
                            if (StringUtils3.isEqual(attachment.getAtt_video().getFile_path(), new_video.getFile_path())) {
                                video.setResid(new_video.getResid());
                                modified = true;
                                video.setUrl(null);
                                video.setObjectId(null);
                                video.setObjectId2(new_video.getObjectId2());
                                video.setFile_path(null);
                                video.setCoverUrl(new_video.getCoverUrl());
                                video.setFileLength(new_video.getFileLength());
                                video.setVideoLength(new_video.getVideoLength());
                                video.setCreateTime(new_video.getCreateTime());
                                attachment.setAtt_video(video);
                                break;
                            }
                        }
                    }
                }
                // The draft is saved and resynced only when a video matched.
                if (modified) {
                    draft.setList_attachment(attachments);
                    noticeDao.saveOrUpdateDraft(draft);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            syncNotice(draft.getUu_id());
                        }
                    });
                }
            }
        }
    }

    /**
     * Request body for fetchNotices: opType 0, with optional sourceType and tag filters.
     */
    private HashMap<String, String> buildSourceTagParams(String source_type, String tag) {
        HashMap<String, String> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        params.put("opType", "0");
        if (!StringUtils3.isEmpty(source_type)) {
            params.put("sourceType", source_type + "");
        }
        if (!StringUtils3.isEmpty(tag)) {
            params.put("tag", tag + "");
        }
        return params;
    }

    private HashMap<String, String> buildDraftListParams(long update_time) {
        HashMap<String, String> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        // Pages hold up to 100 drafts. updateTime carries the paging cursor.
        params.put("pageSize", "100");
        params.put("updateTime", update_time + "");
        long tag_time = PreferenceUtils.getLong(context, TAG_TIME_KEY_PREFIX + AccountManager.getInstance().getCurrentAccount().getPuid(), 0);
        if (tag_time > 0) {
            params.put("tagTime", tag_time + "");
        }
        return params;
    }

    /**
     * Deletes one uuid. opType 1 marks a delete, while the send uses 0.
     */
    private HashMap<String, String> buildDeleteParams(NoticeInfo info) {
        HashMap<String, String> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        params.put("uuids", info.getUu_id() + "");
        params.put("opType", "1");
        return params;
    }

    /**
     * Builds the upload body. Empty optional fields are left out, but the receiver lists are
     * always sent, as "" when there are none.
     */
    private HashMap<String, String> buildSendParams(NoticeInfo info, String imgsStr, String attachmentStr, String rtf_content) {
        HashMap<String, String> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        if (!StringUtils3.isEmpty(info.getUu_id())) {
            params.put("uuid", info.getUu_id() + "");
        }
        if (!StringUtils3.isEmpty(info.getIssuingId())) {
            params.put("issuingPuid", info.getIssuingId() + "");
        }
        if (!StringUtils3.isEmpty(info.getIdCode())) {
            params.put("noticeIdCode", info.getIdCode() + "");
        }
        if (!StringUtils3.isEmpty(info.getTitle())) {
            params.put("title", info.getTitle() + "");
        }
        if (!StringUtils3.isEmpty(info.getContent())) {
            params.put("content", info.getContent() + "");
        }
        params.put("toreceiver", buildReceiversJson(info.getSelPersonInfo()) + "");
        params.put("tocc", buildReceiversJson(info.getSelPersonInfoCs()) + "");
        if (!StringUtils3.isEmpty(attachmentStr)) {
            params.put("attachment", attachmentStr + "");
        }
        if (!StringUtils3.isEmpty(info.getImgStr())) {
            // Images are sent as semicolon-joined URLs built from imgStr.
            params.put("imgs", convertImgStrToUrls(info.getImgStr()) + "");
        }
        params.put("isRtf", info.getIsRtf() + "");
        if (!StringUtils3.isEmpty(rtf_content)) {
            params.put("rtf_content", rtf_content + "");
        }
        params.put("source_type", info.getSourceType() + "");

        // Course, letter mode, comment permission, reminders and operType are packed into one JSON
        // string.
        params.put("noticeDraftParamVo", buildDraftParamJson(info));

        // replyStr holds the reply root written by draftToNoticeInfo, and its idCode becomes
        // replyFloor. Gson gives null for null input, so a draft without a reply sends no
        // replyFloor.
        NoticeInfo rto = GsonProvider.getGson().fromJson(info.getReplyStr(), new TypeToken<NoticeInfo>() {
        }.getType());
        if (rto != null && !StringUtils3.isEmpty(rto.getIdCode())) {
            params.put("replyFloor", rto.getIdCode() + "");
        }
        if (!StringUtils3.isEmpty(info.getTag())) {
            params.put("tag", info.getTag() + "");
        }
        // type_notice "1" adds noticeId. noticeIdCode is written again with the same value it got
        // above.
        if (StringUtils3.isEqual(info.getType_notice(), "1")) {
            params.put("noticeId", info.getId() + "");
            if (!StringUtils3.isEmpty(info.getIdCode())) {
                params.put("noticeIdCode", info.getIdCode() + "");
            }
        }

        params.put("opType", "0");

        return params;
    }

    private void cacheNoteImage(NoteImage img) {
        if (img == null || StringUtils3.isEmpty(img.getCode())) {
            return;
        }
        NoteImage image = NoteImageDao.getInstance(context).getById(img.getCode());
        if (image != null) {
            if (!StringUtils3.isEqual(img.getImgUrl(), image.getImgUrl())) {
                img.setLocalPath(image.getLocalPath());
                NoteImageDao.getInstance(context).saveOrUpdate(img);
            } else {
                img = image;
            }
            String localPath = img.getLocalPath();
            if (!StringUtils3.isEmpty(localPath) && new File(localPath).isFile()) {
                return;
            }
        }

        img.setLocalPath(PathUtils.getLocalPathByUrl(img.getImgUrl()));
        NoteImageDao.getInstance(context).saveOrUpdate(img);
    }

    private void parseNoteImages(JSONArray arr) {
        if (arr == null || arr.length() == 0) return;

        for (int i = 0; i < arr.length(); i++) {
            JSONObject data = arr.optJSONObject(i);
            NoteImage image = GsonFactory.getGson().fromJson(data.toString(), NoteImage.class);
            cacheNoteImage(image);
        }
    }

    /**
     * Turns the JSON image list in imgStr into URLs, each followed by ';'. Two images u1 and u2
     * give "u1;u2;". buildImgJson reverses this, because String.split drops the trailing empty
     * piece.
     */
    private String convertImgStrToUrls(String imgConvertStr) {
        if (StringUtils3.isEmpty(imgConvertStr)) {
            return "";
        }

        List<TopicImage> noticeImgList = GsonProvider.getGson().fromJson(imgConvertStr, new TypeToken<List<TopicImage>>() {
        }.getType());

        if (StringUtils2.isEmpty(imgConvertStr)) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (TopicImage file : noticeImgList) {
            builder.append(file.getImgUrl()).append(";");
        }
        return builder.toString();
    }

    /**
     * Turns the server's receiver JSON array into a SelPersonInfo, sorting each entry by type.
     * Type 1 is a contact, 2 a circle group, 3 a department, 4 a class and 6 a chat group. Any
     * other type becomes a CommonReceiver that keeps its type, ext and opt. An empty list gives an
     * empty SelPersonInfo.
     */
    private SelPersonInfo parseReceivers(String receiverStr) {
        ArrayList<NoticePersonnelInfo> personnels = GsonFactory.getGson()
                .fromJson(receiverStr, new TypeToken<ArrayList<NoticePersonnelInfo>>() {
                }.getType());
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        if (StringUtils2.isAllEmpty(personnels)) {
            return selPersonInfo;
        }
        for (NoticePersonnelInfo personnel : personnels) {
            int type = personnel.getType();
            String name = personnel.getName();
            String puid = personnel.getPuid();
            String cid = personnel.getCircleId();
            String dept = personnel.getDeptId();
            String clazz = personnel.getClazzId();
            String pic = personnel.getPic();
            String chat = personnel.getChatId();
            int opt = personnel.getOpt();
            String common_id = personnel.getId();
            String common_ext = personnel.getExt();
            if (type == 1) { // 联系人
                ContactPersonInfo person = new ContactPersonInfo();
                person.setName(name);
                person.setPuid(puid);
                person.setPic(pic);
                selPersonInfo.list_person.add(person);
            } else {
                if (type == 2) { // 圈
                    Group group = new Group();
                    group.setName(name);
                    group.setId(cid);
                    GroupImage groupImage = new GroupImage();
                    groupImage.setLitimg(pic);
                    group.setLogo_img(groupImage);
                    selPersonInfo.list_group.add(group);
                } else {
                    if (type == 3) { // 部门
                        ContactsDepartmentInfo myWorkDept = new ContactsDepartmentInfo();
                        myWorkDept.setName(name);
                        myWorkDept.setId(dept);
                        selPersonInfo.list_dept.add(myWorkDept);
                    } else {
                        if (type == 4) { // 班级
                            Clazz clazzObj = new Clazz();
                            clazzObj.name = name;
                            clazzObj.id = clazz;
                            selPersonInfo.list_clazz.add(clazzObj);
                        } else {
                            if (type == 6) {// 群组
                                AttChatGroup group = new AttChatGroup();
                                group.setGroupName(name);
                                group.setGroupId(chat);
                                selPersonInfo.list_chat_group.add(group);
                            } else { // 其他
                                CommonReceiver commonReceiver = new CommonReceiver();
                                commonReceiver.setId(common_id);
                                commonReceiver.setName(name);
                                commonReceiver.setType(type);
                                commonReceiver.setExt(common_ext);
                                commonReceiver.setOpt(opt);
                                selPersonInfo.list_common.add(commonReceiver);
                            }
                        }
                    }
                }
            }
        }
        return selPersonInfo;
    }

    /**
     * Splits ";"-joined URLs into TopicImage entries that use the URL as both the full image and
     * the thumbnail. Empty input gives null.
     */
    private String buildImgJson(String imgsStr) {
        if (StringUtils3.isEmpty(imgsStr)) {
            return null;
        }

        String[] imgs = imgsStr.split(";");
        if (StringUtils2.isEmpty(imgs)) {
            return null;
        }

        List<TopicImage> list = new ArrayList<>();
        for (String img : imgs) {
            TopicImage image = new TopicImage();
            image.setImgUrl(img);
            image.setLitimg(img);
            list.add(image);
        }
        return GsonProvider.getGson().toJson(list);
    }

    /**
     * Does the reverse of parseReceivers: it reads SelPersonInfo JSON and writes each selected
     * receiver with the same type codes. A receiver of none of the listed classes is still
     * written, with default fields. No selection gives "".
     */
    private String buildReceiversJson(String receiversStr) {
        SelPersonInfo person = GsonProvider.getGson().fromJson(receiversStr, SelPersonInfo.class);
        if (person == null) {
            return "";
        }

        ArrayList<SelReceiverInfo> selDataInfo = person.getSelDataInfo();
        if (StringUtils2.isAllEmpty(selDataInfo)) {
            return "";
        }

        List<NoticePersonnelInfo> list = new ArrayList<>();
        for (int i = 0; i < selDataInfo.size(); i++) {
            SelReceiverInfo info = selDataInfo.get(i);
            Parcelable receiver = info.getObj();
            NoticePersonnelInfo personnel = new NoticePersonnelInfo();
            if (receiver instanceof ContactPersonInfo) {
                ContactPersonInfo contactPerson = (ContactPersonInfo) receiver;
                personnel.setType(1);
                personnel.setName(contactPerson.getName());
                personnel.setPuid(contactPerson.getPuid());
                personnel.setPic(contactPerson.getPic());
            } else if (receiver instanceof Group) { // 班群圈
                Group gp = (Group) receiver;
                personnel.setType(2);
                personnel.setName(gp.getName());
                personnel.setCircleId(gp.getId());
                if (gp.getLogo_img() != null) {
                    personnel.setPic(gp.getLogo_img().getLitimg());
                }
            } else if (receiver instanceof ContactsDepartmentInfo) { // 部门
                ContactsDepartmentInfo dp = (ContactsDepartmentInfo) receiver;
                personnel.setType(3);
                personnel.setName(dp.getName());
                personnel.setDeptId(dp.getId());
            } else if (receiver instanceof Clazz) { // 教学班
                Clazz cls = (Clazz) receiver;
                personnel.setType(4);
                personnel.setName(cls.name);
                personnel.setClazzId(cls.id);
            } else if (receiver instanceof AttChatGroup) { // 群组
                AttChatGroup gp = (AttChatGroup) receiver;
                personnel.setType(6);
                personnel.setName(gp.getGroupName());
                personnel.setChatId(gp.getGroupId());
            } else if (receiver instanceof CommonReceiver) {
                CommonReceiver cm = (CommonReceiver) receiver;
                personnel.setId(cm.getId());
                personnel.setName(cm.getName());
                personnel.setType(cm.getType());
                personnel.setExt(cm.getExt());
                personnel.setOpt(cm.getOpt());
            }
            list.add(personnel);
        }
        return GsonFactory.getGson().toJson(list);
    }

    private String buildDraftParamJson(NoticeInfo info) {
        JSONObject obj = new JSONObject();
        try {
            String tag = info.getTag();
            if (!StringUtils3.isEmpty(tag)) {
                // "fyjxcourseId" is 12 characters long and "courseId" is 8, so "courseId123" gives
                // course_id "123".
                if (tag.startsWith("fyjxcourseId")) {
                    obj.put("course_id", tag.substring(12));
                } else if (tag.startsWith("courseId")) {
                    obj.put("course_id", tag.substring(8));
                }
            }
            if (!StringUtils3.isEmpty(info.getCourse_name())) {
                obj.put("course_name", info.getCourse_name());
            }
            if (!StringUtils3.isEmpty(info.getLetterMode())) {
                obj.put("letterMode", info.getLetterMode());
            }
            // Every value is written as a string.
            obj.put("allowComments", "" + info.getAllowComments());

            NoticeRemindInfo remindInfo = GsonProvider.getGson().fromJson(info.getRemindInfo(), NoticeRemindInfo.class);
            if (remindInfo != null) {
                obj.put("send_msg_email", "" + remindInfo.getSend_msg_email());
                obj.put("send_email_time", "" + remindInfo.getSend_email_time());
                obj.put("send_msg_sms", "" + remindInfo.getSend_msg_sms());
                obj.put("send_msg_time", "" + remindInfo.getSend_msg_time());
                obj.put("send_msg_voice", "" + remindInfo.getSend_msg_voice());
                obj.put("send_voice_time", "" + remindInfo.getSend_voice_time());
                obj.put("send_msg_app", "" + remindInfo.getSend_msg_app());
                obj.put("send_app_time", "" + remindInfo.getSend_app_time());
                obj.put("send_msg_wx", "" + remindInfo.getSend_msg_wx());
                obj.put("send_wx_time", "" + remindInfo.getSend_wx_time());
            }
            // operType comes from sourceType and type_notice. Source 1000 gives 21, 22 or 2;
            // source 14 gives 13 or 12; any other source gives 13 or 1. draftToNoticeInfo maps
            // these back, for example source 14 with type "0" becomes "12" and then "0" again.
            if (info.getSourceType() == 1000) {
                if (StringUtils3.isEqual("1", info.getType_notice())) {
                    obj.put("operType", "21");
                } else if (StringUtils3.isEqual("2", info.getType_notice())) {
                    obj.put("operType", "22");
                } else {
                    obj.put("operType", "2");
                }
            } else if (info.getSourceType() == 14) {
                if (StringUtils3.isEqual("1", info.getType_notice())) {
                    obj.put("operType", "13");
                } else {
                    obj.put("operType", "12");
                }
            } else {
                if (StringUtils3.isEqual("1", info.getType_notice())) {
                    obj.put("operType", "13");
                } else {
                    obj.put("operType", "1");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Reads the EXIF orientation and returns 90, 180 or 270 for the matching rotations. It returns
     * 0 for normal or any other orientation, a missing file, or a read error.
     */
    public static int getImageRotation(String path) {
        int rotation = 0;
        try {
            File file = new File(path);
            if (file.isFile() && file.exists()) {
                ExifInterface exifInterface = new ExifInterface(path);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_NORMAL:
                    default:
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * Reads only the bounds first, to size the sample factor. When the shorter side is over 1920,
     * the factor is that side divided by 1920 in integer math, otherwise 1. A 6000x4000 image
     * gives 4000/1920 = 2, and a 3000x2000 image gives 1.
     */
    public Bitmap decodeSampledBitmap(String sourcePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // 取得图片的宽高
        NBSBitmapFactoryInstrumentation.decodeFile(sourcePath, options);
        int oWidth = options.outWidth;
        int oHeight = options.outHeight;

        int MAX_PIXEL = 1920;
        int sampleNum = 1;
        if (oHeight < oWidth) {
            if (oHeight > MAX_PIXEL) {
                sampleNum = oHeight / MAX_PIXEL;
            }
        } else {
            if (oWidth > MAX_PIXEL) {
                sampleNum = oWidth / MAX_PIXEL;
            }
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleNum;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return NBSBitmapFactoryInstrumentation.decodeFile(sourcePath, options);
    }

    // 获取图片类型
    private String getImageExtension(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(path, options);
        String type = options.outMimeType;
        if (TextUtils.isEmpty(type))
            return "";
        return type.substring(6, type.length());
    }

    private ContentBody buildImageBody(String fileName, String path) {

        Bitmap bitmap = null;
        try {
            bitmap = decodeSampledBitmap(path);
        } catch (OutOfMemoryError er) {
            Logger2.logError("TopicUploadTask", "out of memory");
            // 回收所有没用的对象
            System.gc();
            return null;
        }

        if ((bitmap = scaleBitmap(bitmap)) == null) {
            return null;
        }

        Bitmap tempbitmap = bitmap;
        int imagerotation = getImageRotation(path);
        if (imagerotation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(imagerotation);
            tempbitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
        }

        ByteArrayOutputStream baos = compressBitmap(tempbitmap, path);

        ContentBody body = new ByteArrayBody(baos.toByteArray(), fileName);

        tempbitmap.recycle();
        try {
            baos.flush();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 回收所有没用的对象
        System.gc();
        return body;
    }

    private ByteArrayOutputStream compressBitmap(Bitmap tempbitmap, String path) {
        String type = this.getImageExtension(path);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (TextUtils.equals(type, "png")) {
            tempbitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
        } else if (TextUtils.equals(type, "jpeg")) {
            tempbitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        } else {
            tempbitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        }
        return baos;
    }

    private Bitmap scaleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int MAX_PIXEL = 1920;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (height < width) {
            if (height > MAX_PIXEL) {
                bitmap = BitmapUtils.scaleByHeight(bitmap, MAX_PIXEL);
            }
        } else {
            if (width > MAX_PIXEL) {
                bitmap = BitmapUtils.scaleByWidth(bitmap, MAX_PIXEL);
            }
        }
        return bitmap;
    }

    /**
     * Length cap that ContentPrepareCallback checks on the image map JSON and on the attachment
     * string.
     */
    public static final int MAX_JSON_LENGTH = 65535;

    /**
     * The voice version of markVideoUploaded: after a failed upload it sets status 2 on the first
     * voice whose local path matches, then saves the draft and resyncs it.
     */
    void markVoiceUploaded(NoticeInfo info, UploadAttachment uploadAttachment) {
        NoticeInfo draft = noticeDao.getDraftByUuid(info.getUu_id());
        if (draft != null) {
            ArrayList<Attachment> attachments = draft.getList_attachment();
            if (attachments != null && !attachments.isEmpty()) {
                for (Attachment attachment : attachments) {
                    if (attachment.getAttachmentType() == 26) {
                        AttVoice voice = attachment.getAtt_voice();
                        AttVoice new_voice = uploadAttachment.getAttachment().getAtt_voice();
                        if (voice != null) {
                            if (StringUtils3.isEqual(attachment.getAtt_voice().getLocal_Path(), new_voice.getLocal_Path())) {
                                attachment.getAtt_voice().setStatus(2);
                                draft.setList_attachment(attachments);
                                noticeDao.saveOrUpdateDraft(draft);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        syncNotice(draft.getUu_id());
                                    }
                                });
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Called when a voice upload succeeds. It copies the new object id and type, and clears the
     * URL, the old object id and the local path. On the next sync, AttachmentSendCallback then
     * finds no upload to do for this voice.
     */
    void updateVoiceAttachment(NoticeInfo info, UploadAttachment uploadAttachment) {
        NoticeInfo draft = noticeDao.getDraftByUuid(info.getUu_id());
        if (draft != null) {
            ArrayList<Attachment> attachments = draft.getList_attachment();
            if (attachments != null && !attachments.isEmpty()) {
                for (Attachment attachment : attachments) {
                    if (attachment.getAttachmentType() == 26) {
                        AttVoice voice = attachment.getAtt_voice();
                        AttVoice new_voice = uploadAttachment.getAttachment().getAtt_voice();
                        if (voice != null) {
                            if (StringUtils3.isEqual(attachment.getAtt_voice().getLocal_Path(), new_voice.getLocal_Path())) {
                                voice.setUrl(null);
                                voice.setObjectId(null);
                                voice.setObjectId2(new_voice.getObjectId2());
                                voice.setType(new_voice.getType());
                                voice.setLocal_Path(null);
                                attachment.setAtt_voice(voice);
                                draft.setList_attachment(attachments);
                                noticeDao.saveOrUpdateDraft(draft);

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        syncNotice(draft.getUu_id());
                                    }
                                });
                                break;
                            }
                        }
                    }
                }
            }
        }
    }


    private boolean paused;
    /**
     * Made with the no-argument constructor, so it posts to the looper of the thread that built
     * this manager. The upload handlers use it to run resyncs.
     */
    private Handler handler = new Handler();

    /**
     * Sends the source/tag request (opType 0) through the deleteNoticeDraft call and passes each
     * result on to cb, tied to context's lifecycle. context must be a LifecycleOwner, or the cast
     * throws ClassCastException.
     */
    public void fetchNotices(Context context, String source_type, String tag, Observer<Resource2<TData<String>>> cb) {
        ApiClient.forBaseUrl("https://notice.example/").create(NoticeSyncApi.class)
                .deleteNoticeDraft(buildSourceTagParams(source_type, tag))
                .observe((LifecycleOwner) context, new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> result) {
                        if (cb != null) {
                            cb.onChanged(result);
                        }
                    }
                });
    }

    /**
     * Joins the names of contacts, groups, departments, classes and chat groups, each followed by
     * a one-character separator, and removes the last separator. Two contacts A and B give A, the
     * separator, then B. CommonReceiver entries are left out, and no receivers gives "".
     */
    private String joinReceiverNames(SelDataInfo receivers) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < receivers.size(); i++) {
            SelReceiverInfo info = receivers.get(i);
            Parcelable receiver = info.getObj();
            if (receiver instanceof ContactPersonInfo) {
                ContactPersonInfo contactPerson = (ContactPersonInfo) receiver;
                sb.append(contactPerson.getName()).append("\u3001");
            } else if (receiver instanceof Group) { // 班群圈
                Group gp = (Group) receiver;
                sb.append(gp.getName()).append("\u3001");
            } else if (receiver instanceof ContactsDepartmentInfo) { // 部门
                ContactsDepartmentInfo dp = (ContactsDepartmentInfo) receiver;
                sb.append(dp.getName()).append("\u3001");
            } else if (receiver instanceof Clazz) { // 教学班
                Clazz cls = (Clazz) receiver;
                sb.append(cls.name).append("\u3001");
            } else if (receiver instanceof AttChatGroup) { // 群组
                AttChatGroup gp = (AttChatGroup) receiver;
                sb.append(gp.getGroupName()).append("\u3001");
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }
}
