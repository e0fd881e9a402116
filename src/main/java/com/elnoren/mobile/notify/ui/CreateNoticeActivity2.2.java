package com.elnoren.mobile.notify.ui;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.common.utils.StringUtils;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttRemind;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.NoticeRemindInfo;
import com.elnoren.mobile.notify.widget.CreateNoticeListView;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;

import app.imaging.AlbumIntentKeys;
import shared.common.util.CompareUtils;
import shared.common.util.TextHelper;
import app.router.ServiceRouter;
import app.account.RealNameAuthHelper;
import shared.study.mobile.app.NoticeConstants;
import app.options.ActionSheet;
import app.list.KeyboardAwareActivity;
import shared.study.mobile.chapter.ChapterCallback;
import chat.conversation.ui.ChatInputListener;
import chat.conversation.ui.VoiceInputFragment;
import app.dalnetia.api.CloudUrls;
import app.attachment.menu.AttachmentManager;
import note.detail.ChoiceActivity;
import app.note.launch.NoteLauncher;
import app.notice.api.NoticeSyncManager;
import app.notice.db.DraftNoticeStore;
import shared.study.mobile.notice.event.NoticeDraftChangedEvent;
import shared.study.mobile.notice.popup.ExitNoticePopup;
import app.window.controller.ServiceHub;
import shared.study.mobile.util.PreferenceUtils;
import shared.study.voice.record.VoiceRecordFragment;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import org.greenrobot.eventbus.EventBus;

/**
 * 发布或编辑通知
 */
public class CreateNoticeActivity2 extends KeyboardAwareActivity implements View.OnClickListener, ChatInputListener, VoiceRecordFragment.RecordPanelListener {

    public static final int REQUEST_SELECT_RECEIVER = 65320;
    public static final int REQUEST_PREVIEW_IMAGE = 61252;
    public static final int REQUEST_CLOUD_PICK = 65366;
    public static final int REQUEST_LOCAL_PICK = 65376;
    public static final int REQUEST_SELECT_COURSE = 65381;
    public static final int REQUEST_SET_REMIND = 61224;
    public static final int REQUEST_EDIT_REMIND = 61225;
    public static int imageCount;//存储通知中的图片数量
    public static final int MAX_PICTURE_COUNT = 6;
    public static final int STATE_NORMAL = 100;
    public static final int STATE_EXPANDED = 101;
    public static String voiceType = "voice";
    public static final int REQUEST_SELECT_GROUP = 65348;
    public static final int REQUEST_SELECT_CONVERSATION = 65360;
    public static final int REQUEST_FILE_PICK = 65361;

    public AttachmentViewLayout attachmentLayout;
    public String courseId;
    public NoticeInfo noticeInfo;
    public NoticeRemindInfo remindInfo;
    public Context context;
    public ImageView imageView;
    public AttachmentManager attachmentManager;
    public AlbumItem currentAlbumItem;
    public String currentTopicId;
    public ArrayList<ForwardPictureInfo> pictureInfos;
    public TextView countBadge;
    public RelativeLayout footerPanel;
    public View rootView;
    public CreateNoticeListView noticeListView;
    public FrameLayout bottomLayout;
    public int sourceType;
    public int receiverMode;
    public DraftNoticeStore draftStore;
    public TopicGridView topicGridView;
    public ExitNoticePopup popupWindow;
    public TextView titleLabel;
    public int footerMode;
    public TextView actionView;
    public TextView headerTitle;
    public int allowComments;
    public EditText contentEdit;
    public boolean asNewNotice;
    public EditText titleEdit;
    public int panelHeight;
    public Bundle savedState;
    public View contentView;
    public Timer timer;
    public TextView topicNameTextView;
    public String draftId;
    public SharedPreferences preferences;
    public List<AlbumItem> albumItems;
    public NoticeInfo draftNotice;
    public List<AlbumItem> albumItemsCopy;
    public long lastSaveTime;
    public View hintView;
    public String recordUuid;
    public int selectedType;
    public int openFrom;
    public boolean hasTitle = false;
    public boolean hasContent = false;
    public boolean canEdit = true;
    public int maxImageCount = 20;//可选择的图片资源上限
    public SelPersonInfo personSelection = new SelPersonInfo();//内部人员选择结果
    public boolean allowComment = true;
    public ArrayList<Attachment> attachments = new ArrayList<>();
    public int noticeType = 0;
    public List<Clazz> clazzes = new ArrayList<>();
    public int footerModeValue = 100;
    public boolean attachmentPanelOpen = false;
    public boolean voicePanelOpen = false;
    public String letterMode = "1";//私信列表模式
    public List<String> pendingIds = new ArrayList<>();

    /**
     * 根据已输入的内容更新发送按钮状态
     */
    private void updateSendButton() {
        // The simple type enables sending on any one of title, content or images and does not
        // require a receiver.
        if (noticeType == NoticeConstants.TYPE_SIMPLE) {
            if (titleEdit.getText().toString().length() > 0) {
                actionView.setTextColor(getResources().getColor(R.color.blue_0099ff));
                actionView.setClickable(true);
            } else if (contentEdit.getText().toString().length() > 0) {
                actionView.setTextColor(getResources().getColor(R.color.blue_0099ff));
                actionView.setClickable(true);
            } else if (albumItems != null && albumItems.size() > 0) {
                actionView.setTextColor(getResources().getColor(R.color.blue_0099ff));
                actionView.setClickable(true);
            } else {
                actionView.setTextColor(getResources().getColor(R.color.gray_999999));
                actionView.setClickable(false);
                // The hint is only ever made visible here; the enabled branches leave its
                // visibility as it was.
                hintView.setVisibility(View.VISIBLE);
            }
            return;
        }
        // Empty title or content on the stored notice are normalised to "" so the equals checks
        // below can match an untouched, empty EditText.
        if (noticeInfo != null && !asNewNotice) {
            if (TextUtils.isEmpty(noticeInfo.getTitle())) {
                noticeInfo.setTitle("");
            }
            if (TextUtils.isEmpty(noticeInfo.getContent())) {
                noticeInfo.setContent("");
            }
            if (openFrom == NoticeConstants.OPEN_FROM_DRAFT) {
                // A draft opens with a stored NoticeInfo but is treated like a new notice: sending
                // needs some input plus at least one selected receiver, not a change from the
                // stored copy.
                boolean hasInput = titleEdit.getText().toString().length() > 0
                        || contentEdit.getText().toString().length() > 0
                        || attachmentLayout.getChildCount() > 0
                        || (albumItems != null && !albumItems.isEmpty());
                // Input alone is not enough; without any receiver in personSelection the button
                // stays gray.
                if (hasInput && personSelection.getSize() > 0) {
                    actionView.setTextColor(getResources().getColor(R.color.blue_0099ff));
                    actionView.setClickable(true);
                    return;
                }
                actionView.setTextColor(getResources().getColor(R.color.gray_999999));
                actionView.setClickable(false);
                hintView.setVisibility(View.VISIBLE);
            } else if (titleEdit.getText().toString().equals(noticeInfo.getTitle())
                    && contentEdit.getText().toString().equals(noticeInfo.getContent())
                    && albumUnchanged(albumItems, albumItemsCopy)
                    && !attachmentManager.hasChanged()
                    && (noticeInfo.getLetterMode() == null || letterMode.equals(noticeInfo.getLetterMode()))
                    && noticeInfo.getAllowComments() == allowComments
                    && allRemindSent()) {
                // 编辑状态下内容未改变，不允许发送
                actionView.setTextColor(getResources().getColor(R.color.gray_999999));
                actionView.setClickable(false);
                hintView.setVisibility(View.VISIBLE);
            } else {
                actionView.setTextColor(getResources().getColor(R.color.blue_0099ff));
                actionView.setClickable(true);
            }
        } else {
            boolean hasInput = titleEdit.getText().toString().length() > 0
                    || contentEdit.getText().toString().length() > 0
                    || attachmentLayout.getChildCount() > 0
                    || (albumItems != null && !albumItems.isEmpty());
            if (hasInput && personSelection.getSize() > 0) {
                actionView.setTextColor(getResources().getColor(R.color.blue_0099ff));
                actionView.setClickable(true);
                return;
            }
            actionView.setTextColor(getResources().getColor(R.color.gray_999999));
            actionView.setClickable(false);
            hintView.setVisibility(View.VISIBLE);
        }
    }

    private void checkRealName() {
        RealNameAuthHelper.check(this, new RealNameAuthHelper.Callback() {
            @Override
            public void onPassed() {
                CreateNoticeActivity2.this.onCheckPassed();
            }
        });
    }

    /**
     * 所有定时提醒是否都已到期
     */
    private boolean allRemindSent() {
        // A null remindInfo counts as all sent. Each reminder time is compared with the current
        // time, so a time of 0 or any past time counts as already due.
        return remindInfo == null ||
                (remindInfo.getSend_email_time() - System.currentTimeMillis() <= 0 &&
                        remindInfo.getSend_msg_time() - System.currentTimeMillis() <= 0 &&
                        remindInfo.getSend_voice_time() - System.currentTimeMillis() <= 0 &&
                        remindInfo.getSend_app_time() - System.currentTimeMillis() <= 0 &&
                        remindInfo.getSend_wx_time() - System.currentTimeMillis() <= 0
                );
    }

    private void loadCourseKnowledge() {
        Bundle bundle = new Bundle();
        ServiceHub.getShareHelper().openChapterSelector(this, null, courseId, "", bundle, new ChapterCallback() {

            @Override
            public void onChapterSelected(Course course, ArrayList<Knowledge> arrayList) {
                List<Attachment> attachmentList = new ArrayList<>();
                for (Knowledge o : arrayList) {
                    // Layer 1 knowledge entries are skipped, so only entries on other layers
                    // become attachments.
                    if (o.layer == 1) {
                        continue;
                    }
                    attachmentList.add(createKnowledgeAttachment(course, o));
                }
                // Attachments are added before the image data and preview configs are refreshed,
                // so the footer shows the new state.
                addAttachments(attachmentList);
                addImageData();
                setAlbumPreviewConfigs();
                showFooterPanel();
            }
        });
    }

    private void showSourcePopup() {
        ActionSheet actionSheet = new ActionSheet();
        actionSheet.show(this, buildSourceOptions());
        actionSheet.setAnchorView(headerTitle);
        actionSheet.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onItemClick(String s) {
                if (CompareUtils.equal(s, getResources().getString(R.string.pupop_window_local_file))) {
                    openPicturePicker();
                } else if (CompareUtils.equal(s, getResources().getString(R.string.pc_file))) {
                    selectCloudFiles();
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(this, AlbumActivity.class);
        intent.putExtra("selectedBmp", (Serializable) albumItems);
        intent.putExtra(AlbumIntentKeys.KEY_SELECT_MODE, 1);
        // The album picker is limited by maxImageCount, not by MAX_PICTURE_COUNT.
        intent.putExtra("imgMaxSize", maxImageCount);
        startActivityForResult(intent, 65314);
    }

    private void openFilePicker() {
        Intent intent = new Intent(this, ChoiceActivity.class);
        intent.putExtra("choiceModel", true);
        intent.putExtra("mSelectedFixedItemList", new ArrayList<>());
        intent.putExtra("selectedItems", new ArrayList<>());
        startFragmentForResult(intent, REQUEST_FILE_PICK);
    }

    private void openPicturePicker() {
        NoteLauncher.startSelectNote(this, REQUEST_LOCAL_PICK, 65317, attachmentManager.getSelectedItems());
    }

    private void showVoicePanel() {
        VoiceInputFragment fragment = new VoiceInputFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putString("record_uuid", recordUuid);
        fragment.setArguments(bundle);
        fragment.setVoiceInputListener(voiceInputListener);
        // commitAllowingStateLoss lets the replace go through even after the activity state has
        // been saved, at the cost of losing it on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_footer_panel, fragment)
                .commitAllowingStateLoss();
        // Opening the voice panel clears the attachment panel flag; the two are set as mutually
        // exclusive here.
        attachmentPanelOpen = false;
        voicePanelOpen = true;
        refreshFooterState();
    }

    private void showSaveDraftPopup() {
        // The popup and its callback are created once and reused on later calls.
        if (popupWindow == null) {
            popupWindow = new ExitNoticePopup(this);
            popupWindow.setCallback(new ExitNoticePopup.ExitCallback() {
                @Override
                public void onSave() {
                    saveDraft(true);
                }

                @Override
                public void onDiscard() {
                    // Discarding deletes the stored draft before finishing, so no draft remains
                    // for this notice.
                    deleteDraft();
                    CreateNoticeActivity2.this.finish();
                }

                @Override
                public void onCancel() {
                }
            });
        }
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    private Set<String> getSelectedPuids() {
        Set<String> puids = new HashSet<>();
        for (ContactPersonInfo info : personSelection.getList_person_all()) {
            // Empty puids are skipped; the set removes duplicates when the same person appears
            // more than once.
            if (!StringUtils.isEmpty(info.getPuid())) {
                puids.add(info.getPuid());
            }
        }
        return puids;
    }

    //只有uid没有puid的人员
    private Set<String> getSelectedUidsWithoutPuid() {
        Set<String> uids = new HashSet<>();
        for (ContactPersonInfo info : personSelection.getList_person_all()) {
            // Collects people reachable only by uid; anyone with a puid is left to
            // getSelectedPuids, so the two sets never overlap.
            if (!StringUtils.isEmpty(info.getUid()) && StringUtils.isEmpty(info.getPuid())) {
                uids.add(info.getUid());
            }
        }
        return uids;
    }

    private ArrayList<Attachment> getType15Attachments() {
        return attachmentManager.getAttachmentsOfType(Attachment.class, 15);
    }

    private List<String> buildSourceOptions() {
        List<String> options = new ArrayList<>();
        options.add(getResources().getString(R.string.pc_file));
        options.add(getResources().getString(R.string.pupop_window_local_file));
        return options;
    }

    //新设置了提醒的附件
    private List<Attachment> getNewRemindAttachments() {
        List<Attachment> list = attachmentManager.getAttachmentsOfType(Attachment.class, 27);
        List<Attachment> result = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (Attachment attachment : list) {
                AttRemind attRemind = attachment.getAtt_remind();
                // Only type 27 attachments whose reminder has a bean but no remindId yet (remindId
                // 0) count as newly set; those already holding an id are skipped.
                if (attRemind == null || attRemind.getRemindId() != 0 || attRemind.getRemindBean() == null) {
                    continue;
                }
                result.add(attachment);
            }
        }
        return result;
    }

    /**
     * 生成通知摘要
     */
    private String buildNoticeSummary() {
        String title = titleEdit.getText().toString();
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        String content = contentEdit.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            // Content longer than 30 characters is cut to its first 28 plus "...", e.g. 40
            // characters become 31; content of exactly 30 is kept whole.
            return content.length() > 30 ? content.substring(0, 28) + "..." : content;
        }
        // Images take precedence over attachments in the summary, and the check relies on the
        // static imageCount rather than albumItems.
        if (imageCount > 0) {
            return "[\u56fe\u7247]";
        }
        ArrayList<Attachment> list = attachmentManager.getAttachments();
        if (list != null && !list.isEmpty()) {
            // Any attachment that is not a red packet makes the summary the attachment label; the
            // red packet label is returned only when every attachment is a red packet.
            for (Attachment attachment : list) {
                if (attachment.getAtt_red_packet() == null) {
                    return "[\u9644\u4ef6]";
                }
            }
            return "[\u7ea2\u5305]";
        }
        // Fallback when title, content, images and attachments are all empty.
        return "\u901a\u77e5";
    }

    /**
     * The timer is cancelled first so a pending scheduled save cannot run after this immediate
     * save.
     */
    private void saveDraftNow() {
        if (timer != null) {
            timer.cancel();
        }
        // Marks this save as not a normal save before writing it to the store.
        draftNotice.setIsNormalSave(0);
        draftStore.saveOrUpdateDraft(draftNotice);
    }

    private void deleteDraft() {
        if (timer != null) {
            timer.cancel();
        }
        // Local removal is followed by a sync for the same draftId and a draft-changed event so
        // other screens can refresh their lists.
        draftStore.delete(draftId);
        NoticeSyncManager.getInstance(this).syncNotice(draftId);
        EventBus.getDefault().post(new NoticeDraftChangedEvent());
    }

    private void openHelpPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(CloudUrls.getDefaultUploadKeyUrl());
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void selectCloudFiles() {
        CloudSelectRules cloudSelectRules = new CloudSelectRules();
        // Cloud selection is capped at 20 items, matching the default maxImageCount.
        cloudSelectRules.setMaxCount(20);
        cloudSelectRules.setSupportExp(new ArrayList<>());
        cloudSelectRules.setChooseResource(1);
        cloudSelectRules.setResourceFolderSelectable(true);
        cloudSelectRules.setChooseSuKe(1);
        cloudSelectRules.setSubscribeSupportExp(ResourceSelectorFragment.getSubscribeSupportExp());
        ServiceRouter.getInstance().
                getService(IDalneTiaService.class).
                select(this, cloudSelectRules).
                observe(this, new Observer<List<Object>>() {
                    @Override
                    public void onChanged(@Nullable List<Object> t) {
                        // A null result adds nothing and leaves the footer untouched.
                        if (t != null) {
                            for (Object m : t) {
                                // Each selected item is passed on its own in a one-element list;
                                // objects that are neither cloud files nor resources are ignored.
                                if (m instanceof DalneTiaFile1) {
                                    List<DalneTiaFile1> files = new ArrayList<>();
                                    files.add((DalneTiaFile1) m);
                                    onFileCloudSelectOK(files);
                                } else if (m instanceof Resource) {
                                    List<Resource> resources = new ArrayList<>();
                                    resources.add((Resource) m);
                                    onResourceSelectOK(resources);
                                }
                            }
                            // The refresh runs once after the whole selection is processed, not
                            // per item.
                            addImageData();
                            setAlbumPreviewConfigs();
                            showFooterPanel();
                        }
                    }
                });
    }

    private void hidePanels() {
        bottomLayout.setVisibility(View.GONE);
        footerPanel.setVisibility(View.GONE);
        imageView.setImageResource(R.drawable.note_panel_open);
        footerModeValue = 100;
        countBadge.setVisibility(View.GONE);
        // The badge is shown again only when both the attachment and voice flags are set.
        if (attachmentPanelOpen && voicePanelOpen) {
            countBadge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 编辑时填充已有通知的标题、内容和图片
     */
    private void fillNoticeContent() {
        String title = noticeInfo.getTitle();
        String content = noticeInfo.getContent();
        if (!TextHelper.isEmpty(title)) {
            titleEdit.setText(title);
            titleEdit.setSelection(title.length());
        }
        if (!TextHelper.isEmpty(content)) {
            contentEdit.setText(content);
            contentEdit.setSelection(content.length());
        }
        List<TopicImage> imgs = noticeInfo.getImgs();
        if (imgs != null && !imgs.isEmpty()) {
            for (int index = 0; index < imgs.size(); index++) {
                AlbumItem item = new AlbumItem();
                TopicImage image = imgs.get(index);
                item.setMediaUrl(image.getImgUrl());
                item.setMediaPath(image.getLitimg());
                // An item counts as from the server when it has an image URL, or when its
                // thumbnail path starts with "http"; && binds tighter than ||.
                if (!TextUtils.isEmpty(image.getImgUrl())
                        || !TextUtils.isEmpty(image.getLitimg()) && image.getLitimg().startsWith("http")) {
                    item.setFromServer(true);
                }
                // Each image is added to both lists so albumUnchanged can later tell whether the
                // user edited the images.
                albumItems.add(item);
                albumItemsCopy.add(item);
            }
            // Overwrites the static count with the number of loaded images.
            imageCount = imgs.size();
            topicGridView.refresh();
        } else {
            hintView.setVisibility(View.VISIBLE);
        }
    }

    private void readIntentExtras() {
        // Both lists come straight from the intent and are null when the extras are absent.
        attachments = getIntent().getParcelableArrayListExtra("attachmentList");
        pictureInfos = getIntent().getParcelableArrayListExtra("pictureList");
        sourceType = getIntent().getIntExtra("sourceType", 0);
        openFrom = getIntent().getIntExtra(NoticeConstants.KEY_OPEN_FROM, 0);
        // sourceType 0 is the notice screen and sets receiverMode to 1; any other value shows the
        // letter title and leaves receiverMode unchanged.
        if (sourceType == 0) {
            headerTitle.setText(R.string.pcenter_contents_sendNotice);
            PreferenceUtils.putString(context, "sendCandidate_xr", "0");
            receiverMode = 1;
        } else {
            headerTitle.setText(R.string.pcenter_notify_letter);
            PreferenceUtils.putString(context, "sendCandidate_xr", "100");
        }
    }
}
