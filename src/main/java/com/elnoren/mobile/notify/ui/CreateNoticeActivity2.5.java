package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.files.Result;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.mobile.attachment.model.AttRemind;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.NoticeRemindInfo;
import com.elnoren.mobile.notify.widget.ViewNoticeReceiver;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.voice.record.VoiceRecordFragment;
import chat.conversation.ui.ChatInputListener;
import app.cloud.audio.DalneTiaFileHelper;
import app.cloud.audio.UploadListIntents;
import app.datalist.ListRequestCodes;
import app.datalist.json.GsonProvider;
import app.attachment.menu.AttachmentManager;
import app.course.select.CourseSelectFragment;
import app.image3.PreferenceUtils;
import app.image3.VideoUploadHelper;
import app.startup.api.NoteAttachmentConverter;
import app.attachment.convert.AttachmentConverter;
import app.list.KeyboardAwareActivity;
import app.util2.CommonUtils2;
import app.util2.ToastUtils2;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for composing a notice, letter or draft. onActivityResult routes each picker's result by
 * request code, and onBackPressed decides whether to save, delete or ask before leaving.
 */
@NBSInstrumented
public class CreateNoticeActivity2 extends KeyboardAwareActivity implements View.OnClickListener, ChatInputListener, VoiceRecordFragment.RecordPanelListener {
    public static final int REQUEST_ATTACHMENT_ADD = 65361;
    public static final int REQUEST_PICK_ALBUM = 65315;
    public static final int REQUEST_SELECT_CONTENT = 65319;
    public static final int RESULT_NOTICE_REMIND = 101;
    /**
     * Static, so the count of picked images is shared by every instance of this screen. Request
     * code 61222 compares it against maxImageCount before it accepts more images.
     */
    public static int sRefreshCount;
    public Context context;
    public TextView titleLabel;
    public TextView contentView;
    public EditText contentEdit;
    public EditText titleEdit;
    public ViewNoticeReceiver noticeReceiver;
    public AttachmentViewLayout attachmentLayout;
    public TopicGridView topicGridView;
    public AttachmentManager attachmentManager;

    public Bundle extras;
    public boolean hasTitle = false;
    public boolean hasContent = false;
    public int maxImageCount = 20;
    public int noticeType;
    public String courseId;
    public static final int KEY_REQUEST_ALBUM = 65320;
    public static final int REQUEST_CLOUD_PICK = 65366;
    public SelPersonInfo personSelection = new SelPersonInfo();
    public SelPersonInfo selectedPersons = new SelPersonInfo();
    public List<AlbumItem> selectedAlbumItems;
    public List<AlbumItem> selectedFiles;
    public String content = "";
    public boolean allowComment = true;
    public int sourceKind = 0;
    public List<ContactPersonInfo> contacts = new ArrayList<>();
    public List<Clazz> selectedClazzes = new ArrayList<>();
    public NoticeRemindInfo remindInfo;
    public NoticeInfo noticeInfo;
    public static final int REQUEST_NOTICE_SETTINGS = 65381;

    public int maxParentNum;
    public int draftMode;
    public int allowComments;
    public boolean editMode;

    /**
     * Footer state read by onClick: 100 opens the course-select fragment in the footer panel, 101
     * hides the attachment panel.
     */
    public int footerMode = 100;

    public boolean attachmentPanelOpen = false;
    public boolean cancelled = false;
    public Handler handler = new Handler();

    /**
     * Reply mode. It is sent to NoticeSettingsActivity and replaced by that screen's "replyMode"
     * result. Back-press compares it with the notice's saved letter mode.
     */
    public String letterMode = "1";


    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean needRefreshView = false;
        if (requestCode == 65313) {
            if (resultCode == RESULT_OK) {
                // For this request code a RESULT_OK intent is assumed to be non-null, because data
                // is read without a null check.
                JCameraResult jCameraResult = data.getParcelableExtra("data");
                if (jCameraResult != null) {
                    switch (jCameraResult.getOptMode()) {
                        case 1: //拍照
                            List<Uri> uris = jCameraResult.getImageUris();
                            if (uris == null || uris.isEmpty()) {
                                // An empty camera result returns early, so the grid refresh at the
                                // end is skipped as well.
                                return;
                            }
                            for (Uri uri : uris) {
                                final String path = uri.getSchemeSpecificPart();
                                AlbumItem item = new AlbumItem();
                                item.setMediaPath(path);
                                selectedAlbumItems.add(item);
                            }
                            // Only the last captured uri is turned into a File here. With two
                            // photos, uris.get(1) is used.
                            Uri uri = uris.get(uris.size() - 1);
                            final File file = new File(uri.getSchemeSpecificPart());
                            needRefreshView = true;
                            // Adds one per capture, even when several uris came back. The album
                            // branches instead set the count to the list size.
                            sRefreshCount++;
                            updateSendButton();
                            break;

                        case 2: //视频
                            Uri videoUri = jCameraResult.getVideoUri();
                            handleSelectedUri(videoUri);
                            break;
                    }
                }
            }
        } else if (requestCode == 65314) {
            if (resultCode == RESULT_OK) {
                // Replaces the whole selection with the picker's list. The extra must be present,
                // because size() is called on it right away.
                selectedAlbumItems = (List<AlbumItem>) data.getSerializableExtra("selectedBmp");
                updateSendButton();
                sRefreshCount = selectedAlbumItems.size();
                needRefreshView = true;
            }
        } else if (requestCode == REQUEST_PICK_ALBUM) {
            if (resultCode == RESULT_OK) {
                selectedAlbumItems = (List<AlbumItem>) data.getSerializableExtra("selectedBmp");
                updateSendButton();
                sRefreshCount = selectedAlbumItems.size();
                needRefreshView = true;
            }
        } else if (requestCode == 65300 && data != null) {
            if (resultCode == RESULT_OK) {
                ArrayList<ContactPersonInfo> selectedChats = data.getParcelableArrayListExtra("selectedItems");
                ArrayList<Clazz> selectedCLazzs = data.getParcelableArrayListExtra("selectedClazzItems");
                if (selectedCLazzs != null) {
                    // The clazz list is replaced only when the extra is present. A missing extra
                    // leaves the earlier choice untouched.
                    personSelection.list_clazz.clear();
                    personSelection.list_clazz.addAll(selectedCLazzs);
                    selectedClazzes.clear();
                    selectedClazzes.addAll(selectedCLazzs);
                }
                if (selectedChats != null) {
                    // Receivers are stored with kind 7. The same kind is used for the second
                    // receiver set below.
                    personSelection.setPersonList(selectedChats, 7);
                    contacts.clear();
                    contacts.addAll(selectedChats);
                }
            }
        } else if (requestCode == REQUEST_CLOUD_PICK && data != null) {
            if (resultCode == RESULT_OK) {
                // Same handling as the 65300 branch, but it fills selectedPersons, the second
                // receiver set, instead of personSelection.
                ArrayList<ContactPersonInfo> selectedChats = data.getParcelableArrayListExtra("selectedItems");
                ArrayList<Clazz> selectedCLazzs = data.getParcelableArrayListExtra("selectedClazzItems");
                if (selectedCLazzs != null) {
                    selectedPersons.list_clazz.clear();
                    selectedPersons.list_clazz.addAll(selectedCLazzs);
                    selectedClazzes.clear();
                    selectedClazzes.addAll(selectedCLazzs);
                }
                if (selectedChats != null) {
                    selectedPersons.setPersonList(selectedChats, 7);
                    contacts.clear();
                    contacts.addAll(selectedChats);
                }
            }
        } else if (requestCode == 65317 && data != null) {
            if (resultCode == RESULT_OK) {
                // The chosen notes are not in the intent itself. Only a holder id arrives, and
                // DataHolder is asked for the data by that id.
                String selectHolderId = data.getStringExtra("_note_data_holder_id");

                List<Parcelable> selectedItems = new ArrayList<>();
                if (!TextUtils.isEmpty(selectHolderId)) {
                    DataHolder dataHolder = DataHolder.get(selectHolderId, SelectNoteData.class);
                    if (dataHolder != null) {
                        SelectNoteData selectedData = (SelectNoteData) dataHolder.getData();
                        if (selectedData != null) {
                            selectedItems.addAll(selectedData);
                        }
                    }
                }

                // Nothing was chosen, or the holder had expired, so leave without touching the
                // attachments.
                if (selectedItems.isEmpty()) {
                    return;
                }

                ArrayList<Attachment> noteAttachmentList = new ArrayList<>();
                for (Parcelable parcelable : selectedItems) {
                    if (parcelable instanceof NoteBook) {
                        Attachment attachment = AttachmentConverter.toAttachmentFromNoteBook((NoteBook) parcelable);
                        if (attachment != null) {
                            noteAttachmentList.add(attachment);
                        }
                    } else if (parcelable instanceof Note || parcelable instanceof NoteInfo) {
                        noteAttachmentList.add(NoteAttachmentConverter.toAttachment(this, (Note) parcelable,
                                AccountManager.getInstance().getCurrentAccount()));
                    }
                }

                bindAttachmentList(noteAttachmentList);
                refreshAttachments();
                setupResourceListener();
                updateSendButton();
            }
        } else if (requestCode == 65348 && data != null) {
            if (resultCode == RESULT_OK) {
                // Raw list: the elements go straight to addChatGroups.
                ArrayList selectedChats = data.getParcelableArrayListExtra("selectedItems");
                if (selectedChats != null) {
                    addChatGroups(selectedChats);
                }
                refreshAttachments();
                setupResourceListener();
            }
        } else if (requestCode == KEY_REQUEST_ALBUM && data != null) {
            ArrayList<Attachment> attachments = data.getParcelableArrayListExtra("attachmentList");
            if (attachments != null) {
                addAttachments(attachments);
                refreshAttachments();
                setupResourceListener();
                updateSendButton();
            }
        } else if (requestCode == 65346) {
            if (resultCode == RESULT_OK && data != null) {
                Attachment attachment = data.getParcelableExtra("attachment");
                // Replaces the matching attachment with the edited one returned by the picker.
                replaceAttachment(attachment);
                refreshAttachments();
                setupResourceListener();
                updateSendButton();
            }
        } else if (requestCode == KEY_REQUEST_ALBUM) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<Attachment> attachmentlist = data.getParcelableArrayListExtra("attachmentList");
                if (attachmentlist != null) {
                    bindAttachmentList(attachmentlist);
                    refreshAttachments();
                    setupResourceListener();
                }
            }
        } else if (requestCode == 62247) {
            if (resultCode == RESULT_OK && data != null) {
                RemindBean remindBean = data.getParcelableExtra("reminder");
                if (remindBean != null) {
                    AttRemind remind = new AttRemind();
                    remind.setHappenTime(remindBean.happenTime);
                    remind.setRemindContent(remindBean.remindContent);
                    remind.setCreatTime(remindBean.getCreatTime());
                    remind.setRemindId(remindBean.getId());
                    remind.setRemindTime(remindBean.getRemindTime());
                    remind.setRemindBean(remindBean);

                    Attachment reminderAttachment = new Attachment();
                    // 27 is the attachment type used for a reminder. The reminder's fields are
                    // copied from the RemindBean into an AttRemind first.
                    reminderAttachment.setAttachmentType(27);
                    reminderAttachment.setAtt_remind(remind);
                    addAttachment2(reminderAttachment);

                    setupResourceListener();
                }
            }
        } else if (requestCode == 1) {
            // NoticeUnreadRemindActivity answers with the custom result code 101
            // (RESULT_NOTICE_REMIND), not RESULT_OK.
            if (resultCode == 101) {
                remindInfo = data.getParcelableExtra("noticeRemindInfo");
                if (remindInfo != null) {
                    updateSendButton();
                }
            }
        } else if (requestCode == 61222) {
            if (resultCode == RESULT_OK) {
                // Rejects the new selection once the shared count has reached the cap. With the
                // default cap of 20, a count of 20 shows the limit toast and keeps the old list.
                if (sRefreshCount >= maxImageCount) {
                    ToastUtils2.show(this, String.format(getString(R.string.choose_pic_max_count), maxImageCount));
                    return;
                }
                ArrayList<AlbumItem> selectAlbumItems = (ArrayList<AlbumItem>) data.getSerializableExtra("selectedImages");
                if (selectAlbumItems != null) {
                    // Only the newest selection is kept: the old list is cleared and then
                    // refilled.
                    selectedAlbumItems.clear();
                    //只发最新选择的
                    selectedAlbumItems.addAll(selectAlbumItems);
                    // Extra images are cut down to the first 9. For example, 12 picked images keep
                    // indexes 0 to 8, and sRefreshCount becomes 9.
                    if (selectedAlbumItems.size() > 9) {
                        selectAlbumItems = new ArrayList<AlbumItem>();
                        selectAlbumItems.addAll(selectedAlbumItems.subList(0, 9));
                        selectedAlbumItems.clear();
                        selectedAlbumItems.addAll(selectAlbumItems);
                    }
                    sRefreshCount = selectedAlbumItems.size();
                    needRefreshView = true;
                }
                refreshAttachments();
            }
        } else if (requestCode == 65331) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                handleSelectedUri(uri);
                refreshAttachments();
            }
        } else if (requestCode == 65332) {
            if (resultCode == RESULT_OK) {
                String path = data.getStringExtra("video_uri");
                // The picker returns a file path, not a uri, so it is wrapped as a file uri before
                // handling.
                Uri uri = Uri.fromFile(new File(path));
                handleSelectedUri(uri);
            }
        } else if (requestCode == 61252) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<Uri> uris = null;
                Result result = data.getParcelableExtra("result");
                if (result != null) {
                    uris = result.getFileUriList();
                }
                if (uris == null || uris.isEmpty()) {
                    return;
                }
                UploadParams params = new UploadParams();
                // Files are uploaded to the cloud folder "/Upload-Files" in mode 2. The upload
                // list screen reports its results under request code 61225.
                params.setDestination("/Upload-Files");
                params.setMode(2);
                Intent intent = UploadListIntents.createIntent(this, uris, params);
                startActivityForResult(intent, 61225);
            }
        } else if (requestCode == 61225) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList resourceExtras = data.getParcelableArrayListExtra("data");
                if (resourceExtras == null || resourceExtras.isEmpty()) {
                    return;
                }
                // Cloud resources are turned into attachments and bound in a single call.
                List<Attachment> attachments = DalneTiaFileHelper.toAttachments(resourceExtras);
                bindAttachments(attachments);
                refreshAttachments();
                setupResourceListener();
            }
        }  else if (requestCode == 65299) {
            if (resultCode == RESULT_OK && data != null) {
                Parcelable parcelable = data.getParcelableExtra("selPersonInfo");
                if (parcelable instanceof SelPersonInfo) {
                    personSelection = (SelPersonInfo) parcelable;
                    addReceiver(personSelection);
                }
            }
            // The keyboard reopens on the left receiver field after 200 ms, whatever the result
            // code was. The delay gives the returning screen time to settle.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommonUtils2.showSoftInput3(context, noticeReceiver.leftReceiverView.editText);
                }
            }, 200);

        } else if (requestCode == 65367) {
            if (resultCode == RESULT_OK && data != null) {
                Parcelable parcelable = data.getParcelableExtra("selPersonInfoCs");
                if (parcelable instanceof SelPersonInfo) {
                    selectedPersons = (SelPersonInfo) parcelable;
                    removeReceiver(selectedPersons);
                }
            }
            // Same delayed refocus, here for the right receiver field.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommonUtils2.showSoftInput3(context, noticeReceiver.rightReceiverView.editText);
                }
            }, 200);

        } else if (requestCode == 65360) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<Attachment> attachments = data.getParcelableArrayListExtra("attachmentList");
                if (attachments != null && !attachments.isEmpty()) {
                    for (Attachment attachment : attachments) {
                        // The refresh and listener setup run once per attachment. Three
                        // attachments mean three refreshes.
                        addAttachment(attachment);
                        refreshAttachments();
                        setupResourceListener();
                    }
                }
            }
        } else if (requestCode == REQUEST_ATTACHMENT_ADD) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<Attachment> attachments = data.getParcelableArrayListExtra("attachmentList");
                if (attachments != null && !attachments.isEmpty()) {
                    for (Attachment attachment : attachments) {
                        addSingleAttachment(attachment);
                        refreshAttachments();
                        setupResourceListener();
                    }
                }
            }
        } else if (requestCode == 65376 && data != null) {
            if (resultCode == RESULT_OK) {
                Note note = data.getParcelableExtra("note");
                if (note != null) {
                    ArrayList<Note> notes = new ArrayList<>();
                    notes.add(note);
                    addNotes(notes); // 添加笔记
                }
                setupResourceListener();
            }
        } else if (requestCode == 65381) {
            if (resultCode == RESULT_OK) {
                letterMode = data.getStringExtra("replyMode");
                // allowComments becomes 0 when the settings screen leaves the extra out.
                allowComments = data.getIntExtra("allowComments", 0);
                remindInfo = data.getParcelableExtra("noticeRemindInfo");
                updateSendButton();
            }
        } else if (requestCode == 61224 && data != null) {
            if (resultCode == RESULT_OK) {
                handleShareIntent(data);
            }
        }
        // Done after the branches, so one refresh covers every image source. The early returns
        // above skip it.
        if (needRefreshView) {
            topicGridView.refresh();
            updateSendButton();
        }
    }

    @Override
    public void onBackPressed() {
        // While either flag is set, the back key is ignored completely.
        if (hasTitle || hasContent) {
            return;
        }
        // A pending upload takes priority: the upload resumes and the screen stays open.
        Boolean hasUploadingTask = (Boolean) PreferenceUtils.getPreference(this, "UPLOADTASKSTATE", false);
        if (hasUploadingTask) {
            VideoUploadHelper.resumeUpload(this, contentView);
            return;
        }
        // The recording panel is open and not cancelled, so the user must confirm. Confirming
        // saves a draft or sends, depending on the notice type, and then finishes.
        if (attachmentPanelOpen && !cancelled) {
            new CustomerDialog(this)
                    .setMessage("录音未完成，确定要退出编辑吗？")
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (CreateNoticeActivity2.getNoticeType(CreateNoticeActivity2.this) == ListRequestCodes.REQUEST_CODE_DRAFT) {
                                saveDraftOnExit(CreateNoticeActivity2.this);
                            } else {
                                sendOnExit(CreateNoticeActivity2.this);
                            }
                            finish();
                        }
                    })
                    .show();
            return;
        }

        if (noticeInfo != null) {
            // Empty or null title and content are made into "" so the equals() checks below
            // compare two strings.
            if (TextUtils.isEmpty(noticeInfo.getTitle())) {
                noticeInfo.setTitle("");
            }
            if (TextUtils.isEmpty(noticeInfo.getContent())) {
                noticeInfo.setContent("");
            }
            if (noticeType == ListRequestCodes.REQUEST_CODE_DRAFT) {
                SelPersonInfo selPersonInfo = GsonProvider.getGson().fromJson(noticeInfo.getSelPersonInfo(), SelPersonInfo.class);
                SelPersonInfo selPersonInfoCs = GsonProvider.getGson().fromJson(noticeInfo.getSelPersonInfoCs(), SelPersonInfo.class);
                // An emptied draft is saved and the screen closes.
                if (isBlankText(titleEdit.getText().toString()) && isBlankText(contentEdit.getText().toString())
                        && selectedAlbumItems.size() == 0 && attachmentManager.getAttachments().size() == 0 && allRemindSent()) {
                    saveDraft();
                    finish();
                } else if (titleEdit.getText().toString().equals(noticeInfo.getTitle())
                        && contentEdit.getText().toString().equals(noticeInfo.getContent())
                        && isSameAlbum(selectedAlbumItems, selectedFiles)
                        && !attachmentManager.isChanged()
                        && (noticeInfo.getLetterMode() == null || letterMode.equals(noticeInfo.getLetterMode())) && allRemindSent()
                        && !isReceiverChanged(selPersonInfo, personSelection)
                        && !isReceiverChanged(selPersonInfoCs, selectedPersons)) {
                    saveDraft();
                    finish();
                } else if (titleEdit.getText().toString().equals(noticeInfo.getTitle())
                        && contentEdit.getText().toString().equals(noticeInfo.getContent())
                        && isSameAlbum(selectedAlbumItems, selectedFiles)
                        && !attachmentManager.isChanged()
                        && (noticeInfo.getLetterMode() == null || letterMode.equals(noticeInfo.getLetterMode())) && allRemindSent()
                        && (isReceiverChanged(selPersonInfo, personSelection)
                        || isReceiverChanged(selPersonInfoCs, selectedPersons))) {
                    saveNoticeAsync(true);
                } else {
                    showSaveDraftPopup();
                }
            } else if (editMode) {

                showExitPopup();
            } else if (noticeInfo.getSourceType() != 0 && noticeInfo.getSourceType() != 1000 && noticeInfo.getSourceType() != 14) {
                if (isBlankText(titleEdit.getText().toString()) && isBlankText(contentEdit.getText().toString())
                        && selectedAlbumItems.size() == 0 && attachmentManager.getAttachments().size() == 0 && allRemindSent()) {
                    deleteDraft();
                    finish();
                } else {
                    showExitPopup();
                }
            } else {
                // Comparing against the loaded notice: unchanged content deletes the draft
                // silently, anything else asks first.
                if (titleEdit.getText().toString().equals(noticeInfo.getTitle())
                        && contentEdit.getText().toString().equals(noticeInfo.getContent())
                        && isSameAlbum(selectedAlbumItems, selectedFiles)
                        && !attachmentManager.isChanged()
                        && (noticeInfo.getLetterMode() == null || letterMode.equals(noticeInfo.getLetterMode())) && allRemindSent()) {
                    deleteDraft();
                    finish();
                } else {
                    showExitPopup();
                }
            }
        } else if (noticeType == ListRequestCodes.REQUEST_CODE_CHAT_LETTER || noticeType == ListRequestCodes.REQUEST_CODE_NEW_LETTER
                || noticeType == ListRequestCodes.REQUEST_CODE_NEWGROUP_LETTER) {
            if (isBlankText(contentEdit.getText().toString()) && selectedAlbumItems.size() == 0
                    && attachmentManager.getAttachments().size() == 0 && allRemindSent()) {
                deleteDraft();
                finish();
            } else {
                showExitPopup();
            }
        } else {
            if (isBlankText(titleEdit.getText().toString()) && isBlankText(contentEdit.getText().toString())
                    && selectedAlbumItems.size() == 0 && attachmentManager.getAttachments().size() == 0 && allRemindSent()) {
                deleteDraft();
                finish();
            } else {
                showExitPopup();
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Taps within 500 ms of the previous one are dropped. This stops double sends and double
        // dialogs.
        if (CommonUtils.isFastClick(500))
            return;
        if (v == titleLabel) {
            CommonUtils2.hideSoftInput(this, titleLabel);
            // The title label works as a back button, so it runs the same exit rules.
            onBackPressed();
        } else if (v == contentView) {
            onSendClicked();
        } else if (v.getId() == R.id.iv_operation) {
            hideInputPanels();
            if (attachmentPanelOpen) {
                if (footerMode == 100) {
                    showFooterPanel();
                } else if (footerMode == 101) {
                    showInputPanel();
                }
            } else {
                if (footerMode == 100) {
                    CourseSelectFragment courseSelectFragment = new CourseSelectFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("UI_FLAG", sourceKind);
                    bundle.putInt("mFrom", draftMode);
                    courseSelectFragment.setArguments(bundle);
                    courseSelectFragment.setListener(this);
                    // commitAllowingStateLoss lets the footer fragment swap run even after the
                    // state has been saved, at the cost of losing it on restore.
                    getSupportFragmentManager().beginTransaction().replace(R.id.fl_footer_panel, courseSelectFragment).commitAllowingStateLoss();
                    showFooterPanel();
                } else if (footerMode == 101) {
                    hideAttachmentPanel();
                    onKeyboardHiden();
                }
            }
        } else if (v.getId() == R.id.iv_remind) {
            // With the camera source kind this button opens the camera. Otherwise it opens the
            // unread-remind screen, which answers under request code 1.
            if (sourceKind == ListRequestCodes.REQUEST_CODE_CAMERA) {
                openCamera();
                hideAttachmentPanel();
            } else {
                Intent intent = new Intent(this, NoticeUnreadRemindActivity.class);
                intent.putExtra("noticeRemindInfo", remindInfo);
                startActivityForResult(intent, 1);
            }
        } else if (v.getId() == R.id.iv_reply_mode) { //设置
            Intent intent = new Intent(this, NoticeSettingsActivity.class);
            // The settings screen is told it is editing a letter when the "sendCandidate_xr"
            // preference equals "100".
            intent.putExtra("isLetter", "100".equals(PreferenceUtils.getPreference(context, "sendCandidate_xr", "0")));
            intent.putExtra("replyMode", letterMode);
            intent.putExtra("allowComments", allowComments);
            intent.putExtra("noticeRemindInfo", remindInfo);
            startActivityForResult(intent, REQUEST_NOTICE_SETTINGS);
        }
    }

}
