package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.ui.MyLocationMapActivity;
import com.elnoren.mobile.fanya.ui.SelClazzReceiverActivity;
import com.elnoren.mobile.fanya.ui.SelTeacherReceiverActivity;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.NoticeRemindInfo;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;
import com.elnoren.mobile.notify.widget.CreateNoticeListView;
import com.elnoren.mobile.notify.widget.ViewNoticeReceiver;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.elnoren.mobile.dalnetia.bean.PreviewConfig;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.attachment.menu.AttachmentManager;
import app.list.KeyboardAwareActivity;
import chat.conversation.ui.ChatInputListener;
import chat.conversation.ui.RecentImagePopupWindow;
import chat.conversation.ui.VoiceInputFragment;
import app.datalist.ListRequestCodes;
import app.datalist.ThreadPools;
import app.group.listing.GroupSelectorLauncher;
import app.launch.ResourceCache;
import app.core.mobile.notice.adapter.NoticeAttachmentAdapter;
import app.notice.db.DraftNoticeStore;
import app.core.mobile.notice.db.NoticeDraftDb;
import notice.popup.NoticeDraftMenu;
import app.core.mobile.notice.popup.NoticeOptionMenu;
import app.core.mobile.panel.PanelHelper;
import app.core.record.voice.VoiceRecordFragment;
import app.core.ui.keyboard.KeyboardUtils;
import app.base2.util.StringUtils2;
import app.util2.CommonUtils2;
import app.util.common.ToastUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

/**
 * Functional activity for creating and editing notices.
 */
@NBSInstrumented
public class CreateNoticeActivity2 extends KeyboardAwareActivity
        implements View.OnClickListener,
        ChatInputListener,
        VoiceRecordFragment.RecordPanelListener {
    
    // Request codes
    public static final int REQUEST_SELECT_RECEIVER = 65299;
    public static final int REQUEST_SELECT_RECEIVER_CC = 65367;
    public static final int REQUEST_SELECT_CLAZZ_RECEIVER = 65300;
    public static final int REQUEST_SEL_RECEIVER = 65320;
    public static final int REQUEST_PREVIEW_OPTIONS = 62247;
    public static final int FOOTER_PANEL_OPEN = 101;
    public static final int SCROLL_POSITION = 1;
    public static final int MIN_COUNT = 1;
    public static final int REQUEST_TAKE_PHOTO = 65313;
    public static final int REQUEST_SELECT_PICTURE = 65314;
    public static final int REQUEST_AT = 65315;
    public static final int REQUEST_EMOJI = 65317;
    public static final int REQUEST_PLANT_IMAGE = 65318;
    public static final int REQUEST_POSITION = 65319;
    public static final int REQUEST_SEL_RECEIVER_RESULT = 65320;
    public static final int REQUEST_GROUP_SELECT = 65346;
    public static final int REQUEST_VOICE = 61222;
    public static final int REQUEST_LOCAL_FILE = 61252;
    public static final int REQUEST_SELECT_TEACHER = 65366;
    public static final int REQUEST_SEND_NOTICE = 65376;
    public static final int REQUEST_TOPIC_SELECT = 65381;
    public static final int REQUEST_NOTE_LINK = 61224;
    public static final int REQUEST_LOCATION_PHOTO = 61225;
    public static final int REQUEST_RESOURCE_SELECT = 65348;
    public static final int REQUEST_ADD_LOCATION = 65360;
    public static final int REQUEST_LOCATION_DETAIL = 65361;
    
    /**
     * The field is static, so every instance of this activity shares one value.
     */
    public static int selectMode;
    
    public static final int MAX_PICTURE_COUNT = 6;
    public static final int MAX_WIDTH = 1080;
    public static final int DEFAULT_PAGE_SIZE = 100;
    public static final int MAX_PAGE_COUNT = 101;
    
    public static String VOICE_FRAGMENT_TAG = "voice";
    
    // Context
    public Context context;
    
    // UI Components
    public View rootView, footerView, progressView, headerView;
    public TextView headerTitle, contentView, titleLabel, actionView, tipView;
    public EditText contentEdit, titleEdit;
    public ImageView cameraIcon, imageView;
    public TextView countBadge;
    public RelativeLayout attachmentPanel, footerPanel;
    public FrameLayout bottomLayout;
    public TopicGridView topicGridView;
    public CreateNoticeListView noticeListView;
    public AttachmentViewLayout attachmentLayout;
    
    // Popups
    public NoticeDraftMenu exitPopup;
    public NoticeOptionMenu popupWindow;
    public RecentImagePopupWindow mediaPopup;
    public PanelHelper panelHelper;
    
    // Selection data
    public SelPersonInfo personSelection = new SelPersonInfo();
    public SelPersonInfo selectedPersons = new SelPersonInfo();
    public ArrayList<NoticeInfo> noticeList;
    public List<AlbumItem> albumItems;
    public List<AlbumItem> selectedAlbumItems;
    public AlbumItem currentAlbumItem;
    
    // Album/Image
    public ArrayList<ForwardPictureInfo> pictureInfos;
    public AttachmentManager attachmentManager;
    public NoticeAttachmentAdapter attachmentAdapter;
    public ArrayList<Attachment> attachments = new ArrayList<>();
    
    // Notice data
    public NoticeInfo noticeInfo;
    public NoticeInfo draftNotice;
    public NoticeInfo editingNotice;
    public NoticeViewModel noticeViewModel;
    public NoticeDraftDb draftDb;
    public DraftNoticeStore draftStore;
    public ViewNoticeReceiver noticeReceiver;
    
    // State flags
    public boolean hasTitle = false;
    public boolean hasContent = false;
    public boolean canEdit = true;
    public boolean isCourseNotice;
    public boolean allowComment = true;
    public boolean attachmentPanelOpen = false;
    public boolean cancelled = false;
    public boolean imageRefreshPending;
    
    // Mode flags
    public int noticeType;
    public int cameraMode;
    public int receiverMode;
    public int sourceType;
    public int sourceKind;
    public int footerMode = 100;
    public int courseType = 0;
    public int courseFlag;
    public int doneMode;
    public int imageCount = 0;
    
    // IDs and strings
    public String courseId;
    public String courseName;
    public String draftUuid;
    public String draftId;
    public String recordUuid;
    public String sendUuid;
    public String content = "";
    public String mirrorKey;
    public String refreshTitle;
    public String originalTitle;
    public String letterMode = "1";
    public UUID noticeUuid;
    
    // Other
    public long lastSaveTime;
    public int maxImageCount = 20;
    public int maxCount;
    public int retryCount;
    public int scrollOffset;
    public Bundle extras;
    public NoticeRemindInfo remindInfo;
    public List<String> pendingIds = new ArrayList<>();
    
    // Handlers and timers
    public Handler handler = new Handler();
    public Handler handler2 = new Handler();
    public Timer timer;
    /**
     * A single-thread executor runs queued send tasks one at a time, in order.
     */
    public ExecutorService sendExecutor = Executors.newSingleThreadExecutor();
    public LoaderManager loaderManager;
    public Executor executor = ThreadPools.newPool(2);
    public SharedPreferences preferences;
    public List<ContactPersonInfo> contacts = new ArrayList<>();
    public List<Clazz> clazzList = new ArrayList<>();

    public NBSTraceUnit traceUnit;

    /** Adds the picked resources to the notice */
    public ResourceCache.ResultCallback2 resourceCallback = new ResourceCache.ResultCallback2() {
        @Override public void onResult(List<Resource> resources) {
            // A null or empty result is ignored, and no refresh is done.
            if (resources == null || resources.isEmpty()) return;
            addResourcesTo(CreateNoticeActivity2.this, resources);
            refreshNoticeList(CreateNoticeActivity2.this);
            refreshAttachmentViews(CreateNoticeActivity2.this);
        }
    };
    
    /** Voice input callback */
    public VoiceInputFragment.Callback2 attachmentCallback = new VoiceInputFragment.Callback2() {
        @Override public void sendAttachment(Attachment att, String text) {
            // Recognised text is appended to the existing content and never replaces it.
            if (!TextUtils.isEmpty(text)) contentEdit.getText().append(text);
            if (att != null) { addAttachmentTo(CreateNoticeActivity2.this, att); refreshAttachmentViews(CreateNoticeActivity2.this); }
            // After sending, the upload flag is cleared, the panel is hidden and input is enabled
            // again.
            setUploadFlag(CreateNoticeActivity2.this, false);
            setAttachmentPanelOpen(CreateNoticeActivity2.this, true);
            runHidePanel(CreateNoticeActivity2.this);
            setInputEnabled(CreateNoticeActivity2.this, true);
        }
        @Override public void setRecordingVisible(boolean visible) {
            // Typing is disabled for as long as the recording UI is visible.
            setInputEnabled(CreateNoticeActivity2.this, !visible);
        }
        @Override public void onRecordingStart() {
            setUploadFlag(CreateNoticeActivity2.this, false);
            setAttachmentPanelOpen(CreateNoticeActivity2.this, true);
        }
        @Override public void onRecordingPause() {
            // On pause the upload flag is set and attachmentPanelOpen becomes false. sendNotice
            // therefore no longer asks for confirmation.
            setUploadFlag(CreateNoticeActivity2.this, true);
            setAttachmentPanelOpen(CreateNoticeActivity2.this, false);
        }
        @Override public void onClear() {
            setUploadFlag(CreateNoticeActivity2.this, false);
            setAttachmentPanelOpen(CreateNoticeActivity2.this, true);
            runHidePanel(CreateNoticeActivity2.this);
            setInputEnabled(CreateNoticeActivity2.this, true);
            KeyboardUtils.showKeyboard(contentEdit);
        }
        @Override public void onRecordCancel() {
            KeyboardUtils.hideKeyboard(contentEdit);
            runShowFooterFragment(CreateNoticeActivity2.this);
        }
        // These callbacks are deliberately no-ops here, and voice files arrive through
        // sendAttachment.
        @Override public void sendVoice(int type, File file, String duration, long ts) { }
        @Override public void setVoiceMode(boolean enabled) { }
        @Override public void onRecordingResume() { }
        @Override public void onRecordFinish() { }
        @Override public void onSwitchToEdit() { }
        @Override public void onCancelAll() { }
    };
    
    /** Group/Topic selection callback */
    public GroupSelectorLauncher.GroupSelectListener groupCallback =
            new GroupSelectorLauncher.GroupSelectListener() {

        @Override public void onGroupsSelected(List<Group> list) {
            saveGroups(CreateNoticeActivity2.this, list);
            refreshNoticeList(CreateNoticeActivity2.this);
            refreshAttachmentViews(CreateNoticeActivity2.this);
        }
        @Override public void onTopicsSelected(List<Group> groupList, List<Topic> topics,
                                        List<TopicFolder> folders, List<Group> folderGroups) {
            // Each non-empty list is saved and followed by its own refresh of the list and
            // attachment views. An empty or null list changes nothing.
            if (groupList != null && groupList.size() > 0) {
                saveGroups(CreateNoticeActivity2.this, groupList);
                refreshNoticeList(CreateNoticeActivity2.this);
                refreshAttachmentViews(CreateNoticeActivity2.this);
            }
            if (folders != null && folders.size() > 0) {
                // Folders without their groups end the whole selection here
                if (folderGroups == null) return;
                saveLists(CreateNoticeActivity2.this, folders, folderGroups);
                refreshNoticeList(CreateNoticeActivity2.this);
                refreshAttachmentViews(CreateNoticeActivity2.this);
            }
            if (topics != null && topics.size() > 0) {
                bindTopicList(CreateNoticeActivity2.this, topics);
                refreshNoticeList(CreateNoticeActivity2.this);
                refreshAttachmentViews(CreateNoticeActivity2.this);
            }
        }
    };

    /**
     * The static accessors below expose private state and actions to code outside this instance.
     */
    public static Timer getTimer(CreateNoticeActivity2 activity) {
        return activity.timer;
    }

    public static int getNoticeType(CreateNoticeActivity2 activity) {
        return activity.noticeType;
    }

    public static DraftNoticeStore getDraftStore(CreateNoticeActivity2 activity) {
        return activity.draftStore;
    }

    public static void doRefreshNoticeView(CreateNoticeActivity2 activity) {
        activity.refreshNoticeView();
    }

    public static void doDeleteDraft(CreateNoticeActivity2 activity) {
        activity.deleteDraft();
    }

    public static long getLastSaveTime(CreateNoticeActivity2 activity) {
        return activity.lastSaveTime;
    }

    public static SelPersonInfo getPersonSelection(CreateNoticeActivity2 activity) {
        return activity.personSelection;
    }

    public static SelPersonInfo getSelectedPersons(CreateNoticeActivity2 activity) {
        return activity.selectedPersons;
    }

    public static String getDraftId(CreateNoticeActivity2 activity) {
        return activity.draftId;
    }

    public static String getSendUuid(CreateNoticeActivity2 activity) {
        return activity.sendUuid;
    }

    public static List getSelectedAlbumItems(CreateNoticeActivity2 activity) {
        return activity.selectedAlbumItems;
    }

    public static void doUpdateSendButton(CreateNoticeActivity2 activity) {
        activity.updateSendButton();
    }

    public static Handler getHandler(CreateNoticeActivity2 activity) {
        return activity.handler;
    }

    public static void doCheckSendEnabled(CreateNoticeActivity2 activity) {
        activity.checkSendEnabled();
    }

    public static void doResetInputState(CreateNoticeActivity2 activity) {
        activity.resetInputState();
    }

    public static FrameLayout getBottomLayout(CreateNoticeActivity2 activity) {
        return activity.bottomLayout;
    }

    public static RelativeLayout getFooterPanel(CreateNoticeActivity2 activity) {
        return activity.footerPanel;
    }

    public static ImageView getPanelIcon(CreateNoticeActivity2 activity) {
        return activity.imageView;
    }

    public static List getClazzList(CreateNoticeActivity2 activity) {
        return activity.clazzList;
    }

    public static void doOpenReceiverSelector(CreateNoticeActivity2 activity) {
        activity.openReceiverSelector();
    }

    private void showExitPopup() {
        // Show popup with options: save draft, give up, or stay
        if (exitPopup == null) {
            exitPopup = new NoticeDraftMenu(this);
            exitPopup.setListener(new NoticeDraftMenu.DraftMenuListener() {
                @Override
                public void onSaveDraft() { CreateNoticeActivity2.saveDraft(CreateNoticeActivity2.this, true); }
                @Override
                public void onGiveUp() {
                    // The draft is deleted before finish, so leaving through give-up leaves no
                    // draft behind.
                    deleteDraft();
                    finish();
                }
                @Override
                public void onCancel() { }
            });
        }
        // The popup and its listener are created once and reused on each later call.
        exitPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }
    
    private void saveLastPictureTime() {
        // currentAlbumItem must be non-null here. Its token time is kept in the "recent_picture"
        // preferences.
        context.getSharedPreferences("recent_picture", Context.MODE_PRIVATE)
                .edit().putLong("last_picture_time", currentAlbumItem.getTokenTime()).apply();
    }
    
    private void openLocationPicker() {
        startActivityForResult(new Intent(this, MyLocationMapActivity.class), REQUEST_ADD_LOCATION);
    }
    
    private void setAlbumPreviewConfigs() {
        if (albumItems == null || albumItems.isEmpty()) return;
        for (AlbumItem ai : albumItems) {
            if (ai == null) continue;
            PreviewConfig config = ai.getConfig();
            // Items without a config get a new one, so every non-null item ends up editable,
            // replaceable and showing options.
            if (config == null) config = new PreviewConfig();
            config.setEdit(1);
            config.setReplace(1);
            config.setShowOpt(1);
            ai.setConfig(config);
        }
    }
    
    private void showSendFailedDialog() {
        new CustomerDialog(this)
                .setMessage("发送失败")
                .setCancelButton(getString(R.string.save_note_draft), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface d, int w) { CreateNoticeActivity2.saveDraft(CreateNoticeActivity2.this, true); }
                })
                .setOkButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface d, int w) { CreateNoticeActivity2.retrySend(CreateNoticeActivity2.this); }
                })
                .show();
    }
    
    private void showFooterPanel() {
        CommonUtils2.hideSoftInput(this, getCurrentFocus());
        // The panel is shown 200 ms after hiding the soft input, so it appears after the keyboard
        // has gone. footerMode and the badge change at once, before the panel is visible.
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                bottomLayout.setVisibility(View.VISIBLE);
                footerPanel.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.note_panel_close);
            }
        }, 200);
        // footerMode already reads FOOTER_PANEL_OPEN during those 200 ms, even though the panel is
        // still hidden.
        footerMode = FOOTER_PANEL_OPEN;
        countBadge.setVisibility(View.GONE);
    }
    
    private void openNoteLinker() {
        startActivityForResult(new Intent(this, NoteLinkerActivity.class), REQUEST_NOTE_LINK);
    }
    
    private void showVoiceFragment() {
        // Voice recording is refused while a voice call is active. A toast is shown and no
        // fragment is added.
        if (VoiceCallManager.isActive()) { ToastUtils2.showMessage(this, "正在语音通话，请稍后再试"); return; }
        Fragment existing = getSupportFragmentManager().findFragmentByTag(VOICE_FRAGMENT_TAG);
        if (existing != null) getSupportFragmentManager().beginTransaction().remove(existing);
        VoiceRecordFragment vf = new VoiceRecordFragment();
        // The recorder receives recordUuid through its arguments, so recordings stay tied to this
        // notice session.
        Bundle b = new Bundle(); b.putString("record_uuid", recordUuid); vf.setArguments(b);
        vf.setRecordPanelListener(this);
        // commitAllowingStateLoss lets the fragment be added even after the activity state has
        // been saved, at the cost of losing it on restore.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_footer_panel, vf, VOICE_FRAGMENT_TAG).commitAllowingStateLoss();
        // Opening the recorder clears both attachmentPanelOpen and cancelled before the footer
        // panel is shown.
        attachmentPanelOpen = false; cancelled = false;
        showFooterPanel();
    }
    
    private void setupResourceListener() {
        attachmentManager.setActionListener(new AttachmentManager.ActionListener() {
            @Override public void onAction() { updateSendButton(); }
        });
        updateSendButton();
    }
    
    private void sendNotice() {
        // While recording is in progress, the user must confirm discarding it first. The Runnable
        // then re-enters sending through doSendNotice, and this call returns without sending.
        if (attachmentPanelOpen) {
            confirmDiscardRecording(new Runnable() {
                @Override public void run() { CreateNoticeActivity2.doSendNotice(CreateNoticeActivity2.this); }
            });
            return;
        }
        // Guests are handed to the login flow before any receivers are stored or any request is
        // built.
        if (AccountManager.getInstance().isGuest()) { AccountManager.getInstance().handleNotLoggedIn(); return; }
        // Existing, tagged or source type 14 notices do not store the chosen receivers
        boolean skipReceivers = (noticeInfo != null || !TextUtils.isEmpty(refreshTitle) || !TextUtils.isEmpty(courseId))
                && (noticeInfo == null || !TextUtils.isEmpty(noticeInfo.getTag()) || noticeInfo.getSourceType() == 14);
        // Receivers are saved only when skipReceivers is false and noticeType is none of the three
        // skipRecent codes.
        if (!skipReceivers && noticeType != ListRequestCodes.skipRecentFirst && noticeType != ListRequestCodes.skipRecentSecond && noticeType != ListRequestCodes.skipRecentThird) {
            // A notice whose type_notice is "2" never stores its receivers, even when every other
            // check passes.
            if (noticeInfo == null || !"2".equals(noticeInfo.getType_notice())) {
                // Both selections are stored: the main receivers first, then the second list.
                saveSelectedPersons(personSelection);
                saveSelectedPersons(selectedPersons);
            }
        }
        // When offline, the notice is kept by an async save and imageRefreshPending is set. The
        // method returns before the progress view or the multipart body is created.
        if (!StringUtils2.isNetworkConnected(this)) {
            ToastUtils2.showNetworkError(this); imageRefreshPending = true; saveNoticeAsync(true); return;
        }
        // hasTitle is set only once sending actually starts, which is after the offline and guest
        // exits.
        hasTitle = true;
        progressView.setVisibility(View.VISIBLE);
        // The progress label must match the branch chosen below, so the same fromPublish test is
        // used for both.
        if (noticeType == ListRequestCodes.fromPublish) actionView.setText("发布中.....");
        else actionView.setText(getString(R.string.notice_tip_sending));
        // The body is built once and goes to exactly one path: uploadNotice for fromPublish,
        // submitNotice for everything else.
        MultipartBody body = buildMultipart().build();
        if (noticeType == ListRequestCodes.fromPublish) uploadNotice(body); else submitNotice(body);
    }

    private void openCamera() {
        // The limit is checked against albumItems, whose size must not reach maxImageCount (20 by
        // default). At 20 items the camera does not open.
        if (albumItems.size() >= maxImageCount) {
            ToastUtils2.showMessage(this, getResources().getString(R.string.notice_picture_restriction));
            return;
        }
        JCameraConfig.Builder builder = new JCameraConfig.Builder();
        builder.setMaxCount(maxImageCount);
        if (VoiceCallManager.isActive()) {
            builder.setFeatures(257);
            builder.setDisabledTip("正在语音通话，请稍后再试");
        }
        builder.setFeatures(cameraMode);
        JCameraActivity.start(this, builder.build(), REQUEST_TAKE_PHOTO);
    }
    
    private void scrollListFromTop() {
        int height = noticeListView.getHeight();
        // Selection position 1 is placed one full list height below the top.
        noticeListView.scrollSelectionFromTop(SCROLL_POSITION, height);
    }
    
    private void addFooterSpacer() {
        View view = new View(context);
        // The footer is 1 px high and full width, so it adds a row without visible content.
        view.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, 1));
        noticeListView.addFooterView(view);
    }
    
    /**
     * 打开接收人选择页面
     * 根据 receiverMode 跳转不同选择器：
     * - receiverMode == 1 → 课程通知选人（SelClazzReceiverActivity）
     * - 其他 → 通用选择器（SelReceiverActivity）
     */
    private void openReceiverSelector() {
        if (receiverMode == 1) {
            // Course notice recipient selection page
            Intent intent = new Intent(this, SelClazzReceiverActivity.class);
            // The course selector receives the current class list and the people from
            // personSelection.getPersonList(7), so earlier choices stay preselected.
            intent.putExtra("selectedClazzItems", personSelection.list_clazz);
            intent.putExtra("courseId", courseId);
            intent.putExtra("clazzId",
                    extras == null ? "" : extras.getString("clazzId"));
            intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.fromCreateNotice);
            intent.putParcelableArrayListExtra("selectedItems", personSelection.getPersonList(7));
            startActivityForResult(intent, REQUEST_SELECT_CLAZZ_RECEIVER);
        } else {
            // Generic receiver selection page
            Intent intent = new Intent(this, SelReceiverActivity.class);
            // The generic selector receives the whole personSelection, and the result comes back
            // under REQUEST_SELECT_RECEIVER.
            intent.putExtra("selPersonInfo", personSelection);
            startActivityForResult(intent, REQUEST_SELECT_RECEIVER);
        }
    }
    
    private void openTeacherReceiverSelector() {
        // Teacher receiver selection: course teachers when receiverMode == 1, else the generic copy-to selector
        if (receiverMode == 1) {
            Intent intent = new Intent(this, SelTeacherReceiverActivity.class);
            intent.putExtra("courseId", courseId);
            // Teachers are kept in selectedPersons, which is separate from the main receivers in
            // personSelection.
            intent.putParcelableArrayListExtra("selectedItems", selectedPersons.getPersonList(7));
            startActivityForResult(intent, REQUEST_SELECT_TEACHER);
        } else {
            Intent intent = new Intent(this, SelReceiverScActivity.class);
            intent.putExtra("selPersonInfoCs", selectedPersons);
            // The copy-to selection returns under REQUEST_SELECT_RECEIVER_CC, which is distinct
            // from the main receiver code.
            startActivityForResult(intent, REQUEST_SELECT_RECEIVER_CC);
        }
    }
}
