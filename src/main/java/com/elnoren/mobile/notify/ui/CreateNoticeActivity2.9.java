package com.elnoren.mobile.notify.ui;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.CourseList;
import com.elnoren.mobile.attachment.bean.ForwardCourse;
import com.elnoren.mobile.attachment.bean.ForwardSetting;
import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttCourse;
import com.elnoren.mobile.attachment.model.AttRemind;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.NotifyHistory;
import com.elnoren.mobile.notify.bean.SelReceiverInfo;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;
import com.elnoren.mobile.notify.widget.ViewNoticeReceiver;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelDataInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.gartetor.to.TData;
import com.gartetor.to.TMsg;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.imaging.GsonProvider;
import app.util2.BitmapUtils;
import app.util2.CommonUtils2;
import app.util2.ToastUtils2;
import app.voicerecord.AudioRecordManager;
import app.study.audio.record.VoiceRecordFragment;
import app.net.ApiClient;
import app.net.Resource2;
import app.study.course.config.ApiHosts;
import app.attachment.menu.AttachmentManager;
import app.list.KeyboardAwareActivity;
import chat.conversation.ui.ChatInputListener;
import cloud.belrafen.upload.FileRequestBody;
import cloud.belrafen.upload.ProgressListener;
import app.study.mobile.convert.AttachmentConverter;
import app.datalist.ListRequestCodes;
import app.image3.VideoUploadHelper;
import app.study.mobile.note.NoteAttachmentHelper;
import app.notice.api.NoticeApi;
import app.notice.db.DraftNoticeStore;
import app.study.mobile.notice.db.NotifyHistoryStore;
import notice.popup.ErrorDialog;
import app.study.remind.helper.RemindSender;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import okhttp3.MultipartBody;

@NBSInstrumented
public class CreateNoticeActivity2 extends KeyboardAwareActivity
        implements View.OnClickListener, ChatInputListener,
        VoiceRecordFragment.RecordPanelListener {

    public static final int KEY_REQUEST_ALBUM = 65320;
    public static final int REQUEST_FILE_PICK = 65360;
    public static final int REQUEST_ATTACHMENT_ADD = 65361;

    public LoaderManager loaderManager;
    public View progressView;
    public int maxImageCount = 20;

    public SelPersonInfo personSelection = new SelPersonInfo();
    public SelPersonInfo selectedPersons = new SelPersonInfo();
    public boolean hasTitle = false;
    public boolean allowComment = true;
    public List<ContactPersonInfo> contacts = new ArrayList<>();
    public List<Clazz> clazzes = new ArrayList<>();
    public boolean attachmentPanelOpen = false;
    public int receiverMode;
    public TextView titleLabel;
    public DraftNoticeStore draftStore;
    public boolean cancelled = false;
    public int noticeType;
    public long lastSaveTime;
    public Timer timer;
    public NoticeInfo noticeInfo;
    public TopicGridView topicGridView;
    public ImageView imageView;
    public TextView contentView;
    public EditText contentEdit;
    public SharedPreferences preferences;
    public ViewNoticeReceiver noticeReceiver;
    public NoticeViewModel noticeViewModel;
    public NotifyHistoryStore historyChecker;
    public AttachmentViewLayout attachmentLayout;
    public TextView actionView;
    public AttachmentManager attachmentManager;
    public String draftId;
    public Bundle extras;

    public void setLastPictureTime(long time) {
        preferences.edit().putLong("last_picture_time", time).apply();
    }

    /**
     * JPEG quality 60. The caller owns the returned stream.
     */
    private ByteArrayOutputStream toJpegStream(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        return baos;
    }

    /**
     * Turns shared title, text, image and link extras into one web-page attachment (type 25), then
     * refreshes the attachment views.
     */
    private void handleShareIntent(Intent intent) {
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("text");
        String img = intent.getStringExtra("img");
        String linkerUrl = intent.getStringExtra("linker_url");

        AttWebPage attWebPage = new AttWebPage();
        attWebPage.setTitle(title);
        attWebPage.setContent(content);
        attWebPage.setLogo(img);
        attWebPage.setUrl(linkerUrl);

        Attachment attachment = new Attachment();
        attachment.setAttachmentType(25);
        attachment.setAtt_web(attWebPage);
        appendAttachment(attachment);
        onAttachmentsChanged();
        setupResourceListener();
    }

    /**
     * Builds a course attachment (type 17) pointing at one chapter. The card id is set only when
     * the knowledge has at least one card, and then it is the first card.
     */
    private Attachment buildCourseAttachment(Course course, Knowledge knowledge) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(17);
        final ForwardCourse forwardCourse = new ForwardCourse();
        forwardCourse.setId(course.id);
        forwardCourse.setName(course.name);
        forwardCourse.setImageurl(course.imageurl);
        forwardCourse.setTeacherfactor(course.teacherfactor);
        final List<ForwardCourse> list = new ArrayList<>();
        list.add(forwardCourse);
        CourseList courseList = new CourseList();
        courseList.setData(list);
        ForwardSetting forwardSetting = new ForwardSetting();
        forwardSetting.setCourse(courseList);
        forwardSetting.setChapterid(knowledge.id);
        AttCourse attCourse = new AttCourse();
        attCourse.setforwardCourse(forwardSetting);
        attCourse.setKnowledgeId(knowledge.id);
        attCourse.setKnowledgeLogo(course.imageurl);
        attCourse.setKnowledgeLabel(knowledge.label + knowledge.name);
        if (knowledge.cardList != null && !knowledge.cardList.isEmpty()) {
            attCourse.setCardId(knowledge.cardList.get(0).id);
        }
        // The link carries course id and knowledge id as query parameters, in that order.
        attCourse.setKnowledgeUrl(String.format(ApiHosts.BASE_URL + "phone/nodedetailcontroller/visitnodedetail?courseId=%s&knowledgeId=%s", course.id, knowledge.id));
        attCourse.setCourseName(course.name);
        attachment.setAtt_course(attCourse);
        return attachment;
    }

    private void addAttachment(Attachment attachment) {
        if (attachment == null) return;
        attachmentManager.addConverted(attachment, new AttachmentManager.AttachmentConvertCallback<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment item) {
                List<Attachment> result = new ArrayList<>();
                result.add(item);
                return result;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }

    /**
     * A folder whose circle id matches no group yields null from convert. When several groups
     * match, the last match wins.
     */
    private void addTopicFolders(List<TopicFolder> topicFolders, final List<Group> groups) {
        attachmentManager.addConvertedList(topicFolders, new AttachmentManager.AttachmentConvertCallback<TopicFolder>() {
            @Override
            public List<Attachment> convert(TopicFolder item) {
                Group group = null;
                for (int i = 0; i < groups.size(); i++) {
                    if (groups.get(i).getId().equals(String.valueOf(item.getCircleId()))) {
                        group = groups.get(i);
                    }
                }
                if (group == null) return null;
                Attachment attachment = AttachmentConverter.fromTopicFolder(item, group);
                List<Attachment> result = new ArrayList<>();
                result.add(attachment);
                return result;
            }

            @Override
            public Class<TopicFolder> getItemClass() {
                return TopicFolder.class;
            }
        });
    }

    private void addNoteBooks(ArrayList<NoteBook> data) {
        attachmentManager.appendConverted(data, new AttachmentManager.AttachmentConvertCallback<NoteBook>() {
            @Override
            public List<Attachment> convert(NoteBook item) {
                Attachment attachment = AttachmentConverter.fromNoteBook(item);
                List<Attachment> list = new ArrayList<>();
                list.add(attachment);
                return list;
            }

            @Override
            public Class<NoteBook> getItemClass() {
                return NoteBook.class;
            }
        });
    }

    /**
     * Only acts when receiverMode is 1, and removes at most the first match.
     */
    private void removeContact(ContactPersonInfo item) {
        if (receiverMode != 1)
            return;
        for (int i = 0; i < contacts.size(); i++) {
            final ContactPersonInfo c = contacts.get(i);
            if (c.equals(item.getPuid())) {
                contacts.remove(c);
                break;
            }
        }
    }

    private void removeReceiver(SelPersonInfo personSelection) {
        noticeReceiver.setPersonInfo(false, personSelection);
    }

    /**
     * Sends the multipart body and hands the reply to deliverNoticeResult on success. On error it
     * clears the submitting flag, hides progress and reports the failure.
     */
    private void uploadNotice(MultipartBody body) {
        NoticeApi api = ApiClient.forBaseUrl("https://notice.service.example/").create(NoticeApi.class);
        final LiveData<Resource2<TData<NoticeInfo>>> liveData = api.uploadNoticeAttachment(body);
        liveData.observe(CreateNoticeActivity2.this, new Observer<Resource2<TData<NoticeInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoticeInfo>> resp) {
                if (resp.isSuccess()) {
                    CreateNoticeActivity2.setSubmitting(CreateNoticeActivity2.this, false);
                    CreateNoticeActivity2.deliverNoticeResult(CreateNoticeActivity2.this, resp.data);
                } else if (resp.isError()) {
                    CreateNoticeActivity2.setSubmitting(CreateNoticeActivity2.this, false);
                    progressView.setVisibility(View.GONE);
                    CreateNoticeActivity2.onRequestFailed(CreateNoticeActivity2.this);
                }
            }
        });
    }

    /**
     * 压缩图片
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (height < width) {
            // 横图
            if (height > 1080) {
                return BitmapUtils.scaleToMaxHeight(bitmap, 1080);
            }
        } else {
            if (width > 1080) {
                return BitmapUtils.scaleToMaxWidth(bitmap, 1080);
            }
        }
        return bitmap;
    }

    /**
     * Handles the server reply to a send. It returns at once if the activity is already destroyed,
     * because the progress view and dialogs would then belong to a dead window. A null reply
     * counts as a failure.
     */
    private void handleNoticeResult(TData<NoticeInfo> data) {
        if (CommonUtils2.isActivityDestroyed(this))
            return;
        progressView.setVisibility(View.GONE);
        if (data == null) {
            showSendFailedDialog();
            return;
        }
        final int result = data.getResult();
        // Result 1 means the notice was stored: its numeric id and id code drive the follow-up
        // steps. Any other result is an error.
        if (result == 1) {
            final NoticeInfo noticeInfo = data.getData();
            final int id = noticeInfo.getId();
            final String idCode = noticeInfo.getIdCode();
            sendRedPacketAttachments(id + "");
            // A notice opened from a draft (noticeType requestCode51) has its draft removed only
            // after a successful send, so a failed send keeps the draft.
            if (this.noticeType == ListRequestCodes.requestCode51)
                draftStore.delete(this.noticeInfo.getUu_id());

            if (noticeType == ListRequestCodes.requestCode45 || noticeType == ListRequestCodes.requestCode46) {
                ToastUtils2.showToast(this, "回复发表成功");
            } else if (noticeType == ListRequestCodes.requestCode48) {
                ToastUtils2.showToast(this, "转发成功");
            }
            boolean isObjectNotEmpty = false;
            // For requestCode39 the class, selected-class and cached-attachment checks are
            // skipped, so only remind attachments can force the second request.
            if (noticeType != ListRequestCodes.requestCode39) {
                if (this.receiverMode == 1) {
                    sendNotice(GsonProvider.getGson().toJson(noticeInfo));
                }
                // A second request is needed only when the notice has a nonzero id and either
                // selection holds classes or cached attachments exist. With id 0 this stays false
                // even if classes are selected.
                isObjectNotEmpty = (id != 0 && (!personSelection.list_clazz.isEmpty() || !selectedPersons.list_clazz.isEmpty() || !getCachedAttachments().isEmpty()));
            }
            final List<Attachment> remindAttachment = getRemindAttachments();
            // With nothing to follow up, the screen finishes at once. Otherwise submitNotice
            // fetches the stored notice before finishing.
            if (!isObjectNotEmpty && remindAttachment.isEmpty()) {
                finishWithResult(id, idCode);
            } else {
                submitNotice(id, idCode, remindAttachment);
            }
        } else {
            final String errorMsg = data.getErrorMsg();
            // Results -1 and -2 open a dialog that takes user input and resends with it. Only -2
            // also shows the retry control. Every other error shows a toast and the generic
            // failure dialog.
            if (result == -1 || result == -2) {
                final ErrorDialog dialog = new ErrorDialog(this);
                dialog.init();
                dialog.setMessage(errorMsg);

                if (result == -2) {
                    dialog.showRetry();
                }

                dialog.setActionListener(new ErrorDialog.OnActionListener() {
                    @Override
                    public void onAction(String input) {
                        CreateNoticeActivity2.setInputCode(CreateNoticeActivity2.this, input);
                        CreateNoticeActivity2.resend(CreateNoticeActivity2.this);
                        dialog.dismiss();
                    }
                });
                // Dismissing the dialog by any path clears the input code, so a stale code is not
                // reused on the next send.
                dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        CreateNoticeActivity2.setInputCode(CreateNoticeActivity2.this, "");
                    }
                });
                dialog.show();
            } else {
                ToastUtils2.showError(this, errorMsg);
                showSendFailedDialog();
            }
        }
    }

    private void addSingleAttachment(Attachment item) {
        if (item == null)
            return;
        attachmentManager.addConverted(item, new AttachmentManager.AttachmentConvertCallback<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment item) {
                List<Attachment> result = new ArrayList<>();
                result.add(item);
                return result;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }

    private void addAttachments(ArrayList<Attachment> list) {
        if (list == null) return;
        attachmentManager.addConvertedList(list, new AttachmentManager.AttachmentConvertCallback<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment item) {
                List<Attachment> result = new ArrayList<>();
                result.add(item);
                return result;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }

    @Override
    public void hideLoading() {
        attachmentPanelOpen = false;
        progressView.setVisibility(View.GONE);
    }

    /**
     * True when the item has no stored history entry, or when its stored entry for this content,
     * target type and notify type has a use type other than 1.
     */
    private boolean isHistoryChanged(String contentStr, NotifyHistory item) {
        return !this.historyChecker.contains(item) ? true : this.historyChecker.query(contentStr, item.getId(), item.getTargetType(), item.getNotifyType()).getUseType() != 1;
    }

    /**
     * Fetches the stored notice by id and id code, then schedules its reminders. It finishes with
     * the id on success, even when the reply's result is not 1. A null payload returns without
     * finishing, which leaves the progress view showing.
     */
    private void submitNotice(final int noticeId, final String idCode, final List<Attachment> remindAttachment) {
        progressView.setVisibility(View.VISIBLE);
        final LiveData<Resource2<TMsg<NoticeInfo>>> liveData = noticeViewModel.fetchMsgNotice(noticeId + "", idCode, null, "1");
        liveData.observe(CreateNoticeActivity2.this, new Observer<Resource2<TMsg<NoticeInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsg<NoticeInfo>> resp) {
                if (resp.isSuccess()) {
                    final TMsg<NoticeInfo> msgResult = resp.data;
                    if (msgResult == null)
                        return;
                    if (msgResult.getResult() == 1) {
                        CreateNoticeActivity2.submitActiveIdsFor(CreateNoticeActivity2.this, noticeId);
                        final NoticeInfo msg = msgResult.getMsg();
                        if (!remindAttachment.isEmpty()) {
                            List<RemindBean> remindBeans = new ArrayList<>();
                            // attachments whose reminders still have to be created
                            List<Attachment> pendingAttachments = new ArrayList<>();
                            String sendMsg = null;
                            for (Attachment attachment : remindAttachment) {
                                // The notice is serialized once, on the first remind attachment,
                                // and the same JSON is reused for every reminder.
                                if (sendMsg == null) {
                                    Attachment att = AttachmentConverter.fromNotice(msg);
                                    sendMsg = GsonProvider.getGson().toJson(att);
                                }
                                AttRemind attRemind = attachment.getAtt_remind();
                                if (attRemind == null) continue;
                                // A remind id of 0 means the reminder has not been created yet.
                                // These are collected and created in one batch call. Reminders
                                // that already have an id are scheduled one by one by their
                                // creation time.
                                if (attRemind.getRemindId() == 0) {
                                    if (attRemind.getRemindBean() != null) {
                                        pendingAttachments.add(attachment);
                                        remindBeans.add(attRemind.getRemindBean());
                                    }
                                } else {
                                    RemindSender.scheduleRemind(CreateNoticeActivity2.this, attachment.getAtt_remind().getCreatTime(), sendMsg);
                                }
                            }
                            if (!remindBeans.isEmpty()) {
                                List<RemindBean> resultBeans = RemindSender.scheduleRemindList(CreateNoticeActivity2.this, remindBeans, sendMsg);
                                for (Attachment remindAtt : pendingAttachments) {
                                    AttRemind attRemind = remindAtt.getAtt_remind();
                                    for (RemindBean resultBean : resultBeans) {
                                        // Matching is by reference, so scheduleRemindList must
                                        // return the same RemindBean objects it was given. The
                                        // bean is then cleared so the attachment keeps only the
                                        // new id.
                                        if (resultBean == attRemind.getRemindBean()) {
                                            attRemind.setRemindId(resultBean.getId());
                                            attRemind.setRemindBean(null);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    finishWithResult(noticeId, idCode);
                } else if (resp.isError()) {
                    CreateNoticeActivity2.onRequestFailed(CreateNoticeActivity2.this);
                }
            }
        });
    }

    /**
     * Server-side images are not uploaded again. Their URLs are joined with ";" into a single
     * "files_url" part, for example "a.jpg;b.jpg;". Local images become "files" parts.
     */
    private void addAlbumParts(MultipartBody.Builder builder, List<AlbumItem> selectedImagePaths) {
        if (selectedImagePaths != null && selectedImagePaths.size() > 0) {
            StringBuilder builderUrl = new StringBuilder();
            for (AlbumItem item : selectedImagePaths) {
                if (item.isFromServer()) {
                    builderUrl.append(item.getMediaUrl());
                    builderUrl.append(";");
                } else {
                    if (TextUtils.isEmpty(item.getMediaPath()))
                        continue;
                    File file = new File(item.getMediaPath());
                    // Local images are compressed unless the original is requested and the size
                    // exceeds 200. Items with an empty path, or whose file ends up null or
                    // missing, are silently skipped.
                    if (!item.isUploadOriginal() && item.getSize() > 200) {
                        file = compressToCacheFile(item.getMediaPath());
                    }
                    if (file == null || !file.exists()) {
                        continue;
                    }
                    FileRequestBody requestBody = new FileRequestBody(file, new ProgressListener() {
                        @Override
                        public void onProgress(long bytesWritten, long contentLength, boolean done) {
                        }
                    });
                    builder.addFormDataPart("files", file.getName(), requestBody);
                }
            }
            if (builderUrl.length() > 0)
                builder.addFormDataPart("files_url", builderUrl.toString());
        }
    }

    /**
     * Joins the names of known receiver kinds with "、" and drops the trailing separator, so A and
     * B give "A、B". Objects of other types are left out, and empty input gives "".
     */
    private String joinReceiverNames(SelDataInfo receiverInfos) {
        StringBuilder receiverName = new StringBuilder();
        for (int i = 0; i < receiverInfos.size(); i++) {
            final Parcelable obj = receiverInfos.get(i).getObj();
            if (obj instanceof ContactPersonInfo) {
                receiverName.append(((ContactPersonInfo) obj).getName()).append("、");
            } else if (obj instanceof Group) {
                receiverName.append(((Group) obj).getName()).append("、");
            } else if (obj instanceof ContactsDepartmentInfo) {
                receiverName.append(((ContactsDepartmentInfo) obj).getName()).append("、");
            } else if (obj instanceof Clazz) {
                receiverName.append(((Clazz) obj).name).append("、");
            } else if (obj instanceof AttChatGroup) {
                receiverName.append(((AttChatGroup) obj).getGroupName()).append("、");
            }
        }

        // deleteCharAt removes only the final "、", which is a single char.
        if (receiverName.length() > 0)
            receiverName.deleteCharAt(receiverName.length() - 1);

        return receiverName.toString();
    }

    /**
     * Compares the two lists by media URL only, ignoring order. Sizes must match, and every URL in
     * data must occur somewhere in selectedImagePaths, so duplicate URLs can make unequal lists
     * count as the same.
     */
    public boolean isSameAlbum(List<AlbumItem> data, List<AlbumItem> selectedImagePaths) {
        if (data.size() != selectedImagePaths.size())
            return false;
        boolean same = true;
        for (int i = 0; i < data.size(); i++) {
            String path = data.get(i).getMediaUrl();
            boolean findPath = false;
            for (int j = 0; j < selectedImagePaths.size(); j++) {
                if (TextUtils.equals(path, selectedImagePaths.get(j).getMediaUrl()) == true) {
                    findPath = true;
                    break;
                }
            }
            same = same & findPath;
        }
        return same;
    }

    /**
     * Order-sensitive comparison: the same receivers in a different order count as changed.
     */
    private boolean isReceiverChanged(SelPersonInfo oldPerson, SelPersonInfo personSelection) {
        ArrayList<SelReceiverInfo> s1 = oldPerson.getSelDataInfo();
        ArrayList<SelReceiverInfo> s2 = personSelection.getSelDataInfo();
        if (s1.size() != s2.size()) return true;
        for (int i = 0; i < s1.size(); i++) {
            SelReceiverInfo info1 = s1.get(i);
            SelReceiverInfo info2 = s2.get(i);
            if (!info1.equals(info2)) return true;
        }
        return false;
    }

    /**
     * Hides progress before the upload helper runs, and again in both callbacks. An empty error
     * message shows no toast.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void handleSelectedUri(Uri uri) {
        progressView.setVisibility(View.GONE);
        VideoUploadHelper.uploadFromUriChecked(this, uri,
                new VideoUploadHelper.AttachmentListener() {
                    @Override
                    public void onAttachmentReady(Attachment attachment) {
                        progressView.setVisibility(View.GONE);
                        CreateNoticeActivity2.appendAttachmentTo(CreateNoticeActivity2.this, attachment);
                        CreateNoticeActivity2.refreshNoticeList(CreateNoticeActivity2.this);
                        CreateNoticeActivity2.refreshAttachmentViews(CreateNoticeActivity2.this);
                    }

                    @Override
                    public void onError(String message) {
                        progressView.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtils2.showError(CreateNoticeActivity2.this, message);
                        }
                    }
                }, contentView, true);
    }

    private void addNotes(ArrayList<Note> data) {
        attachmentManager.appendConverted(data, new AttachmentManager.AttachmentConvertCallback<Note>() {
            @Override
            public List<Attachment> convert(Note item) {
                return NoteAttachmentHelper.toAttachments(CreateNoticeActivity2.this, item, true);
            }

            @Override
            public Class<Note> getItemClass() {
                return Note.class;
            }
        });
    }

    private void addReceiver(SelPersonInfo personSelection) {
        noticeReceiver.setPersonInfo(true, personSelection);
    }

    /**
     * Confirming clears the upload flag and releases the recorder before running the caller's
     * action. Cancelling does nothing.
     */
    public void confirmDiscardRecording(final Runnable onConfirmed) {
        final CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage("录音还未上传，决定放弃录音发布吗？");
        dialog.setCancelButton(R.string.cancel, null).setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CreateNoticeActivity2.setUploadFlag(CreateNoticeActivity2.this, false);
                AudioRecordManager.releaseInstance();
                onConfirmed.run();
            }
        });
        dialog.show();
    }

}
