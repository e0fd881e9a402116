/*
 * Runs the Android screen for writing a notice or letter. The form holds a title, content, an
 * image grid, typed attachments kept by AttachmentManager, and a main and a copy-to receiver set
 * shown in ViewNoticeReceiver. onCreate reads intent extras and notices parked in CacheManager to
 * pick a mode (new, draft, reply, forward or course), fills the form, and starts a timer that
 * autosaves drafts to DraftNoticeStore. onSendClicked routes to sendNotice, which posts a
 * multipart form, or to sendNoticeFlow, which updates an existing notice through loader 6.
 * handleNoticeResult and onNoticeSubmitted then make the follow-up calls, drop the draft and
 * close. onBackPressed compares the form with the loaded notice to decide whether to save, delete
 * or ask.
 */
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
import app.notice.db.DraftNoticeStore;
import notice.popup.NoticeDraftMenu;
import app.voicerecord.ui.VoiceRecordFragment;
import app.list.KeyboardUtils;
import app.base2.util.StringUtils2;
import app.util2.CommonUtils2;
import app.util2.ToastUtils2;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import okhttp3.MultipartBody;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;
import app.common.util.StringUtils;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.attachment.model.AttRemind;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import app.imaging.AlbumIntentKeys;
import app.router.ServiceRouter;
import app.account.RealNameAuthHelper;
import shared.study.mobile.app.NoticeConstants;
import app.options.ActionSheet;
import app.core.window.api.ChapterCallback;
import app.dalnetia.api.CloudUrls;
import note.detail.ChoiceActivity;
import app.note.launch.NoteLauncher;
import app.notice.api.NoticeSyncManager;
import shared.study.mobile.notice.event.NoticeDraftChangedEvent;
import shared.study.mobile.notice.popup.ExitNoticePopup;
import app.window.controller.ServiceHub;
import app.image3.PreferenceUtils;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import org.greenrobot.eventbus.EventBus;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import com.elnoren.files.SelectOptions;
import com.elnoren.mobile.group.ui.AlbumGalleryActivity;
import com.umeng.analytics.MobclickAgent;
import app.files.FilesIntents;
import com.android.common.utils.NetworkUtils;
import app.live.push.CastHelper;
import app.api.ApiUrls;
import app.book.AccountManager2;
import app.image3.VideoUploadHelper;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.reminder.activity.AddRemindActivity;
import com.elnoren.study.account.model.Mirror;
import app.imaging.GsonProvider;
import app.api.MirrorConfig2;
import app.image3.FileUploader;
import chat.conversation.ui.CreateRedPacketFragment;
import app.notice.util.NoticeParamUtils;
import app.voicerecord.AudioRecordManager;
import app.util2.DensityUtils;
import app.swipeback.PopupManager;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import org.json.JSONException;
import org.json.JSONObject;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;
import com.android.common.utils.CommonUtils;
import com.gartetor.loader.Result;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.SelectNoteData;
import app.cloud.audio.DalneTiaFileHelper;
import app.cloud.audio.UploadListIntents;
import app.course.select.NoticeOperationFragment;
import app.startup.api.NoteAttachmentConverter;
import app.startup.api.AttachmentConverter;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Point;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import app.popup2.CacheManager;
import app.notice.model.BitmapSizeParams;
import app.image3.ParcelUtil;
import app.core.base.lifecycle.statusbar.StatusBarHelper;
import java.lang.reflect.Type;
import java.util.TimerTask;
import org.greenrobot.eventbus.Subscribe;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.notify.NotifyHistory;
import com.elnoren.mobile.notify.bean.EditorDiscussionResult;
import app.json.GsonFactory;
import app.util2.ToastUtils2;
import app.net.Resource2;
import app.util2.Logger2;
import app.note.launch.PostRequests;
import app.chat.model.IntHolder;
import app.notice.db.NotifyHistoryManager;
import app.image3.ImageUploadUtil;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import android.arch.lifecycle.LiveData;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.gartetor.to.TData;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import app.attachment.AttachmentTitleHelper;
import app.notice.api.NoticeApi;
import app.core.mobile.notice.event.NoticeRefreshEvent;
import app.core.mobile.notice.event.NoticeStateEvent;
import app.core.mobile.notice.event.NoticeUpdateEvent;
import app.net.ApiClient;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import com.elnoren.mobile.attachment.bean.CourseList;
import com.elnoren.mobile.attachment.bean.ForwardCourse;
import com.elnoren.mobile.attachment.bean.ForwardSetting;
import com.elnoren.mobile.attachment.model.AttCourse;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.notify.bean.SelReceiverInfo;
import com.elnoren.study.contacts.SelDataInfo;
import com.gartetor.to.TMsg;
import app.util2.BitmapUtils;
import app.config.ApiHosts;
import cloud.belrafen.upload.FileRequestBody;
import cloud.belrafen.upload.ProgressListener;
import notice.popup.ErrorDialog;
import app.remind.RemindSender;
import java.io.ByteArrayOutputStream;
import android.app.Activity;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.gartetor.loader.DepDataLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import app.common.file.PathUtils;
import app.notice.model.NoticeMarker;
import account.ConfirmCallback;

/**
 * The activity is the listener for its own clicks, for the chat input callbacks and for the voice
 * record panel. Those panel methods keep the recording flags attachmentPanelOpen and cancelled.
 * Public static helpers further down read or set fields and call private methods for the anonymous
 * callbacks.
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
    /**
     * footerMode holds this value while the footer panel is shown. hidePanels puts it back to 100,
     * the closed value; STATE_NORMAL and STATE_EXPANDED carry the same two numbers.
     */
    public static final int FOOTER_PANEL_OPEN = 101;
    /**
     * scrollListFromTop moves this list position to the top. Position 0 is the form header that
     * initViews adds with addHeaderView.
     */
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
    
    public static int selectMode;
    
    public static final int MAX_PICTURE_COUNT = 6;
    public static final int MAX_WIDTH = 1080;
    public static final int DEFAULT_PAGE_SIZE = 100;
    public static final int MAX_PAGE_COUNT = 101;
    
    /**
     * Tag under which the voice record fragment is added to fl_footer_panel. showVoiceFragment,
     * onRecordFinish, clearDraftAndClose and onAttachmentReady look the fragment up by this tag to
     * remove it, so at most one is attached.
     */
    public static String VOICE_FRAGMENT_TAG = "voice";
    
    // Context
    public Context context;
    
    // UI Components
    public View rootView, footerView, progressView, headerView;
    /**
     * initViews binds contentView to the send button (tvSend) and titleLabel to the cancel button
     * (tvCanncel). actionView is the text inside the loading view (tvLoading); updateSendButton
     * also sets its color and whether it can be clicked.
     */
    public TextView headerTitle, contentView, titleLabel, actionView, tipView;
    public EditText contentEdit, titleEdit;
    /**
     * cameraIcon is bound to iv_remind. imageView is iv_operation, the footer toggle, whose icon
     * switches between the panel open and panel close drawables.
     */
    public ImageView cameraIcon, imageView;
    /**
     * hidePanels shows this badge only while both attachmentPanelOpen and voicePanelOpen are true;
     * showFooterPanel always hides it.
     */
    public TextView countBadge;
    /**
     * attachmentPanel is the reply-mode settings row (rl_reply_mode) that initReplyMode hides for
     * some notice types. footerPanel is the operation panel row.
     */
    public RelativeLayout attachmentPanel, footerPanel;
    /**
     * Container (fl_footer_panel) into which the operation, voice input and voice record fragments
     * are placed.
     */
    public FrameLayout bottomLayout;
    public TopicGridView topicGridView;
    public CreateNoticeListView noticeListView;
    public AttachmentViewLayout attachmentLayout;
    
    // Popups
    public NoticeDraftMenu exitPopup;
    /**
     * ExitNoticePopup is used by showSaveDraftPopup, and exitPopup above by showExitPopup. Each is
     * built on first use and reused.
     */
    public ExitNoticePopup popupWindow;
    public RecentImagePopupWindow mediaPopup;
    
    // Selection data
    public SelPersonInfo personSelection = new SelPersonInfo();
    /**
     * Copy-to receivers, sent as tocc and stored in drafts as selPersonInfoCs. onCreate and finish
     * clear both sets.
     */
    public SelPersonInfo selectedPersons = new SelPersonInfo();
    /**
     * Holds the notice being replied to, followed by its earlier replies. The list adapter shows
     * it, buildSubmitBody sends its ids as replyFloor, and saveNotice stores it as replyStr.
     */
    public ArrayList<NoticeInfo> noticeList;
    /**
     * Images shown in the grid. The static imageCount is kept equal to its size after each change.
     */
    public List<AlbumItem> albumItems;
    public List<AlbumItem> selectedAlbumItems = new ArrayList<>();
    /**
     * Newest gallery picture, taken from topicGridAdapter by showRecentPicturePopup.
     */
    public AlbumItem currentAlbumItem;
    
    // Album/Image
    public ArrayList<ForwardPictureInfo> pictureInfos;
    /**
     * Created in onCreate after initViews and bound to attachmentLayout. Every add, bind or
     * replace helper below writes through it.
     */
    public AttachmentManager attachmentManager;
    /**
     * Incoming attachments from the intent, or from noticeInfo when one exists. onCreate replays
     * them into attachmentManager once.
     */
    public ArrayList<Attachment> attachments = new ArrayList<>();
    
    // Notice data
    public NoticeInfo noticeInfo;
    /**
     * Parcel copy of the draft as it was opened. saveDraftNow writes this copy back, so edits made
     * since opening are not kept.
     */
    public NoticeInfo draftNotice;
    public NoticeInfo editingNotice;
    public NoticeViewModel noticeViewModel;
    public DraftNoticeStore draftDb;
    public DraftNoticeStore draftStore;
    public ViewNoticeReceiver noticeReceiver;
    
    // State flags
    public boolean hasTitle = false;
    public boolean hasContent = false;
    public boolean canEdit = true;
    public boolean isCourseNotice;
    /**
     * Filled from the canChangeReceiver extra. initViews forces it to false for type_notice "1".
     * It is passed to noticeReceiver.configure and decides where the keyboard opens in onCreate.
     */
    public boolean allowComment = true;
    /**
     * True while the voice recording has not been uploaded. Sending then asks to discard the
     * recording, onBackPressed warns, and the footer toggle switches between panel and keyboard.
     */
    public boolean attachmentPanelOpen = false;
    /**
     * Set by onRecordingStopped and cleared by most panel callbacks. onBackPressed warns about the
     * recording only while this is false, and confirmDiscardUnuploaded picks its message from it.
     */
    public boolean cancelled = false;
    /**
     * Set when sending fails because there is no network; saveNotice then stores draft_type 1.
     * ImageGridAdapter clears it when it reuses the first cell.
     */
    public boolean imageRefreshPending;
    
    // Mode flags
    public int noticeType;
    /**
     * The intent's "camera" extra, 259 when absent, passed as the camera status in openCamera.
     */
    public int cameraMode;
    /**
     * The "mFrom" value of the args bundle, also set to 1 by readIntentExtras when sourceType is
     * 0. A value of 1 selects class and teacher selectors, the course_activity form fields and
     * buildSendJson after a send.
     */
    public int receiverMode;
    public int sourceType;
    /**
     * The from_common extra. A value of 1 makes a new notice keep source type 0 in saveNotice and
     * buildSubmitBody. It is also passed to the operation fragment as UI_FLAG.
     */
    public int sourceKind;
    public int footerMode = 100;
    /**
     * The isMirror value of the args bundle. A value of 1 prefixes the course tag with fyjx and
     * adds the moocUrl form field.
     */
    public int courseType = 0;
    public int courseFlag;
    /**
     * The isShowCs extra. A value of 1 labels the send button as done.
     */
    public int doneMode;
    /**
     * Static, so it outlives one screen. finish sets it back to 0. The grid adapter and saveNotice
     * read it instead of albumItems.size().
     */
    public static int imageCount = 0;
    
    // IDs and strings
    public String courseId;
    public String courseName;
    public String draftUuid;
    /**
     * Uuid of the draft. saveNotice creates it on the first save and reuses it, so later saves
     * update the same draft row; deleteDraft and onNoticeSubmitted remove that row.
     */
    public String draftId;
    public String recordUuid;
    public String sendUuid;
    /**
     * Verification code sent as pcode. handleNoticeResult fills it from ErrorDialog before sending
     * again and clears it when the dialog closes.
     */
    public String content = "";
    public String mirrorKey;
    /**
     * The intent's "tag", or a draft's tag. buildSubmitBody sends it as the tag, and
     * refreshHeaderByMode treats a non-null value as a notice.
     */
    public String refreshTitle;
    public String originalTitle;
    /**
     * "1" or "0". It comes from the sendCandidate_xr preference in initReplyMode, is overridden by
     * the notice's own value, and is replaced by the settings screen result.
     */
    public String letterMode = "1";
    public UUID noticeUuid;
    
    // Other
    public long lastSaveTime;
    public int maxImageCount = 20;
    /**
     * The width and height values of the last BitmapSizeParams drag event. They are passed to
     * noticeReceiver for the drop point and the receiver move.
     */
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
    public ExecutorService sendExecutor = Executors.newSingleThreadExecutor();
    public LoaderManager loaderManager;
    /**
     * saveNoticeAsync runs draft writes here. finish calls shutdownNow on it.
     */
    public ExecutorService executor = ThreadPools.newPool(2);
    /**
     * The notice_info preferences file, holding last_picture_time for the recent-picture popup.
     */
    public SharedPreferences preferences;
    /**
     * Receivers chosen in course mode, grouped by class id in buildSendJson. clazzList lists whole
     * classes added to the same request.
     */
    public List<ContactPersonInfo> contacts = new ArrayList<>();
    public List<Clazz> clazzList = new ArrayList<>();

    public NBSTraceUnit traceUnit;

    /** Adds the picked resources to the notice */
    public ResourceCache.ResultCallback2 resourceCallback = new ResourceCache.ResultCallback2() {
        @Override public void onResult(List<Resource> resources) {
            if (resources == null || resources.isEmpty()) return;
            addResources(resources);
            refreshNoticeList(CreateNoticeActivity2.this);
            refreshAttachmentViews(CreateNoticeActivity2.this);
        }
    };
    
    /** Voice input callback */
    public VoiceInputFragment.Callback2 attachmentCallback = new VoiceInputFragment.Callback2() {
        @Override public void sendAttachment(Attachment att, String text) {
            // Recognised text is appended to the content, and any attachment is added to the form.
            // The recording is then marked pending (attachmentPanelOpen true) and not stopped
            // (cancelled false).
            if (!TextUtils.isEmpty(text)) contentEdit.getText().append(text);
            if (att != null) { accessAddAttachment(CreateNoticeActivity2.this, att); refreshAttachmentViews(CreateNoticeActivity2.this); }
            setUploadFlag(CreateNoticeActivity2.this, false);
            setAttachmentPanelOpen(CreateNoticeActivity2.this, true);
            hidePanels();
            setInputEnabled(CreateNoticeActivity2.this, true);
        }
        // Typing is blocked while the recording view is visible and allowed again when it hides.
        @Override public void setRecordingVisible(boolean visible) {
            setInputEnabled(CreateNoticeActivity2.this, !visible);
        }
        // Starting marks the recording as pending, and pausing marks it as stopped and no longer
        // pending. These two flags choose the dialogs in onBackPressed and
        // confirmDiscardUnuploaded.
        @Override public void onRecordingStart() {
            setUploadFlag(CreateNoticeActivity2.this, false);
            setAttachmentPanelOpen(CreateNoticeActivity2.this, true);
        }
        @Override public void onRecordingPause() {
            setUploadFlag(CreateNoticeActivity2.this, true);
            setAttachmentPanelOpen(CreateNoticeActivity2.this, false);
        }
        @Override public void onClear() {
            // Clearing resets the flags as after sending text, closes the panels and reopens the
            // keyboard on the content.
            setUploadFlag(CreateNoticeActivity2.this, false);
            setAttachmentPanelOpen(CreateNoticeActivity2.this, true);
            hidePanels();
            setInputEnabled(CreateNoticeActivity2.this, true);
            KeyboardUtils.showKeyboard(contentEdit);
        }
        // Cancelling hides the keyboard and rebuilds the voice input panel with a new fragment.
        @Override public void onRecordCancel() {
            KeyboardUtils.hideKeyboard(contentEdit);
            showVoicePanel();
        }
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
            accessAddGroups(CreateNoticeActivity2.this, list);
            refreshNoticeList(CreateNoticeActivity2.this);
            refreshAttachmentViews(CreateNoticeActivity2.this);
        }
        // Groups are added first, then folders, then topics; each non-empty list redraws the
        // views. Folders are matched to groups by circle id in addTopicFolders.
        @Override public void onTopicsSelected(List<Group> groupList, List<Topic> topics,
                                        List<TopicFolder> folders, List<Group> folderGroups) {
            if (groupList != null && groupList.size() > 0) {
                accessAddGroups(CreateNoticeActivity2.this, groupList);
                refreshNoticeList(CreateNoticeActivity2.this);
                refreshAttachmentViews(CreateNoticeActivity2.this);
            }
            if (folders != null && folders.size() > 0) {
                // Folders without their groups end the whole selection here
                if (folderGroups == null) return;
                accessAddTopicFolders(CreateNoticeActivity2.this, folders, folderGroups);
                refreshNoticeList(CreateNoticeActivity2.this);
                refreshAttachmentViews(CreateNoticeActivity2.this);
            }
            if (topics != null && topics.size() > 0) {
                accessBindTopicAttachments(CreateNoticeActivity2.this, topics);
                refreshNoticeList(CreateNoticeActivity2.this);
                refreshAttachmentViews(CreateNoticeActivity2.this);
            }
        }
    };
    /**
     * These codes reuse values of the earlier constants; for example REQUEST_CLOUD_PICK and
     * REQUEST_SELECT_TEACHER are both 65366. onActivityResult therefore matches a result only by
     * its number, and the first branch with that number handles it.
     */
    public static final int REQUEST_PREVIEW_IMAGE = 61252;
    public static final int REQUEST_CLOUD_PICK = 65366;
    public static final int REQUEST_LOCAL_PICK = 65376;
    public static final int REQUEST_SELECT_COURSE = 65381;
    public static final int REQUEST_SET_REMIND = 61224;
    public static final int REQUEST_EDIT_REMIND = 61225;
    public static final int STATE_NORMAL = 100;
    public static final int STATE_EXPANDED = 101;
    public static String voiceType = "voice";
    public static final int REQUEST_SELECT_GROUP = 65348;
    public static final int REQUEST_SELECT_CONVERSATION = 65360;
    public static final int REQUEST_FILE_PICK = 65361;
    /**
     * Random per onCreate. finish and onRecordFinish pass it to AudioRecordManager.onOwnerStopped.
     */
    public String currentTopicId;
    /**
     * Sent as allow_comments. The settings result replaces it (0 when that extra is absent), and
     * updateSendButton compares it with the notice's value to detect an edit.
     */
    public int allowComments;
    public boolean asNewNotice;
    public int panelHeight;
    public Bundle savedState;
    public TextView topicNameTextView;
    /**
     * Snapshot of the images loaded from the notice. fillNoticeContent adds the same item objects
     * to both lists, so an untouched edit compares equal; the autosave timer compares against it
     * too.
     */
    public List<AlbumItem> albumItemsCopy;
    /**
     * Same view as contentView2 (llImgChooseTip). updateSendButton shows it whenever sending is
     * disabled.
     */
    public View hintView;
    public int selectedType;
    public int openFrom;
    public List<Clazz> clazzes = new ArrayList<>();
    public int footerModeValue = 100;
    public boolean voicePanelOpen = false;
    public static final int REQUEST_CODE_SELECT_FILE = 65346;
    public static final int REQUEST_ATTACHMENT_ADD = 65361;
    public View contentView2;
    public TextView countView;
    public View coverView;
    public int noticeKind = 0;
    /**
     * The send_type extra, -1 when absent. 0 forces letter mode; any other value forces notice
     * mode in refreshHeaderByMode.
     */
    public int panelState;
    public NoticeInfo replyNotice;
    /**
     * The isRetracement extra. It makes onSendClicked send as a new notice, keeps the source id
     * out of saved drafts, and makes onBackPressed always ask.
     */
    public boolean editMode;
    public List<String> selectedIds = new ArrayList<>();

    public static final int REQUEST_CODE_RELOAD = 101;
    public static final int REQUEST_WEB_PAGE_FIVE = 1;
    public static final int REQUEST_WEB_PAGE_THREE = 65320;
    public static final int REQUEST_CODE_PICTURE = 1;
    public static final int REQUEST_CAPTURE_PICTURE = 65313;
    public static final int REQUEST_CODE_PICK_FILE = 65314;
    public static final int REQUEST_PICK_ALBUM = 65315;
    public static final int REQUEST_CODE_CAMERA = 65317;
    public static final int REQUEST_CODE_VIDEO = 65318;
    public static final int REQUEST_CODE_RECORD_AUDIO = 65319;
    /**
     * Created in onResume and released and set to null in onPause. showRecentPicturePopup asks it
     * for the newest gallery item.
     */
    public FileUploader topicGridAdapter;

    public static final int REQUEST_SELECT_SC_RECEIVER = 65367;

    public static final int REQUEST_FILE_LOCAL = 65348;



    public static final int REQUEST_WEB_PAGE_FOUR = 62247;
    public RecentImagePopupWindow photoSelector;
    public static final int REQUEST_SELECT_CONTENT = 65319;
    public static final int RESULT_NOTICE_REMIND = 101;
    public static int sRefreshCount;
    public static final int KEY_REQUEST_ALBUM = 65320;
    public List<AlbumItem> selectedFiles;
    public List<Clazz> selectedClazzes = new ArrayList<>();
    public static final int REQUEST_NOTICE_SETTINGS = 65381;

    public int maxParentNum;
    public int draftMode;

    public static final int REQUEST_SELECT_PERSON = 65314;
    public static final int REQUEST_ADD_ATTACHMENT = 65361;
    /**
     * Same store as draftStore, since both come from DraftNoticeStore.getInstance(this).
     * NoticeSubmitCallback reaches it through getNoticeDao.
     */
    public DraftNoticeStore noticeDbHelper;
    public ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    /**
     * Title and content as they were when onCreate ended. The autosave task skips a save while the
     * form still equals these and the image snapshot.
     */
    public String lastTitle;
    public ArrayList<String> imageUrls = new ArrayList<>();
    public String lastContent;
    /**
     * The EXTRA_CREATE_MODE value. MODE_NO_DRAFT turns the autosave timer off and opens the
     * keyboard on the content.
     */
    public int createMode = 0;
    public TextView subTitleView;
    public String noticeTag;
    public View sendingView;
    /**
     * onCreate assigns one NotifyHistoryManager to all three of these fields.
     */
    public NotifyHistoryManager notifyHistoryDao;
    public static final int REQUEST_WEB_PAGE_SIX = 65317;
    public static final int REQUEST_COURSE = 61224;
    public static final int REQUEST_SOURCE_PICK = 61225;

    public TextView sendView;
    /**
     * Its id is posted in NoticeUpdateEvent by onNoticeSubmitted, or 0 when it is null.
     */
    public NoticeInfo parentNotice;
    public NotifyHistoryManager notifyHistoryStore;
    public NoticeListAdapter noticeListAdapter;
    public NotifyHistoryManager historyChecker;

    /**
     * The static helpers from here on only read a field or call one method of the given activity,
     * so callbacks can reach private members.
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
        refreshNoticeList(activity);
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

    /**
     * Both doUpdateSendButton and doCheckSendEnabled call updateSendButton.
     */
    public static void doUpdateSendButton(CreateNoticeActivity2 activity) {
        activity.updateSendButton();
    }

    public static Handler getHandler(CreateNoticeActivity2 activity) {
        return activity.handler;
    }

    public static void doCheckSendEnabled(CreateNoticeActivity2 activity) {
        activity.updateSendButton();
    }

    /**
     * Resets the footer to its closed state through hidePanels.
     */
    public static void doResetInputState(CreateNoticeActivity2 activity) {
        activity.hidePanels();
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

    /**
     * While the receiver input has focus the cover lies over the form below the title bar and the
     * footer panel is closed, so a touch outside the receivers ends the input.
     */
    public static void showReceiverPanel(CreateNoticeActivity2 activity) {
        activity.coverView.setVisibility(View.VISIBLE);
        activity.bottomLayout.setVisibility(View.GONE);
        activity.footerPanel.setVisibility(View.GONE);
    }

    /**
     * Only the cover is hidden. The footer stays closed until the toggle button opens it again.
     */
    public static void hideReceiverPanel(CreateNoticeActivity2 activity) {
        activity.coverView.setVisibility(View.GONE);
    }

    /**
     * Tapping the cover clears the receiver input's focus. The resulting onFocusChanged(false)
     * hides the cover again.
     */
    private void bindReceiverViews() {
        coverView.setOnClickListener(v -> noticeReceiver.resetFocus());
    }

    public static void doOpenReceiverSelector(CreateNoticeActivity2 activity) {
        activity.openReceiverSelector();
    }

    private void showExitPopup() {
        // Show popup with options: save draft, give up, or stay
        if (exitPopup == null) {
            // The menu is built once. Save calls saveNoticeAsync(true), which finishes the screen
            // after the write; give up deletes the draft and finishes at once.
            exitPopup = new NoticeDraftMenu(this);
            exitPopup.setListener(new NoticeDraftMenu.DraftMenuListener() {
                @Override
                public void onSaveDraft() { saveNoticeAsync(true); }
                @Override
                public void onGiveUp() {
                    deleteDraft();
                    finish();
                }
                @Override
                public void onCancel() { }
            });
        }
        exitPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }
    
    /**
     * Writes to the recent_picture preferences file, while getLastPictureTime reads notice_info;
     * showRecentPicturePopup writes both. Needs a non-null currentAlbumItem, which its only caller
     * has checked.
     */
    private void saveLastPictureTime() {
        context.getSharedPreferences("recent_picture", Context.MODE_PRIVATE)
                .edit().putLong("last_picture_time", currentAlbumItem.getTokenTime()).apply();
    }
    
    private void openLocationPicker() {
        startActivityForResult(new Intent(this, MyLocationMapActivity.class), REQUEST_ADD_LOCATION);
    }
    
    /**
     * Each image's preview config gets edit, replace and show-options turned on, and a new config
     * is made when one is missing. Null items are skipped, and a null or empty list does nothing.
     */
    private void setAlbumPreviewConfigs() {
        if (albumItems == null || albumItems.isEmpty()) return;
        for (AlbumItem ai : albumItems) {
            if (ai == null) continue;
            PreviewConfig config = ai.getConfig();
            if (config == null) config = new PreviewConfig();
            config.setEdit(1);
            config.setReplace(1);
            config.setShowOpt(1);
            ai.setConfig(config);
        }
    }
    
    /**
     * Used for a null result, a failed request or a server error other than -1 and -2. The cancel
     * button saves a draft (which closes the screen); the OK button runs sendNotice again.
     */
    private void showSendFailedDialog() {
        new CustomerDialog(this)
                .setMessage("发送失败")
                .setCancelButton(getString(R.string.save_note_draft), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface d, int w) { saveNoticeAsync(true); }
                })
                .setOkButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface d, int w) { sendNotice(); }
                })
                .show();
    }
    
    /**
     * The soft input is asked to hide first, and the panel is shown 200 ms later. footerMode
     * changes at once, so a second toggle within that window already sees the panel as open.
     */
    private void showFooterPanel() {
        CommonUtils2.hideSoftInput(this, getCurrentFocus());
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                bottomLayout.setVisibility(View.VISIBLE);
                footerPanel.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.note_panel_close);
            }
        }, 200);
        footerMode = FOOTER_PANEL_OPEN;
        countBadge.setVisibility(View.GONE);
    }
    
    private void openNoteLinker() {
        startActivityForResult(new Intent(this, NoteLinkerActivity.class), REQUEST_NOTE_LINK);
    }
    
    private void showVoiceFragment() {
        // Recording is refused during a voice call. Any earlier record fragment is removed so only
        // one is attached, and the new one gets the same record_uuid.
        if (VoiceCallManager.isActive()) { ToastUtils2.showMessage(this, "正在语音通话，请稍后再试"); return; }
        Fragment existing = getSupportFragmentManager().findFragmentByTag(VOICE_FRAGMENT_TAG);
        if (existing != null) getSupportFragmentManager().beginTransaction().remove(existing).commitAllowingStateLoss();
        VoiceRecordFragment vf = new VoiceRecordFragment();
        Bundle b = new Bundle(); b.putString("record_uuid", recordUuid); vf.setArguments(b);
        vf.setRecordPanelListener(this);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_footer_panel, vf, VOICE_FRAGMENT_TAG).commitAllowingStateLoss();
        attachmentPanelOpen = false; cancelled = false;
        showFooterPanel();
    }
    
    /**
     * After this, every attachment action in the manager calls updateSendButton, and the button is
     * also checked once right away.
     */
    private void setupResourceListener() {
        attachmentManager.setActionListener(new AttachmentManager.ActionListener() {
            @Override public void onAction() { updateSendButton(); }
        });
        updateSendButton();
    }
    
    private void sendNotice() {
        // A pending recording must be discarded first. The confirmation then runs sendNotice again
        // with the flag cleared.
        if (attachmentPanelOpen) {
            confirmDiscardRecording(new Runnable() {
                @Override public void run() { sendNotice(); }
            });
            return;
        }
        if (AccountManager.getInstance().isGuest()) { AccountManager.getInstance().handleNotLoggedIn(); return; }
        // Existing, tagged or source type 14 notices do not store the chosen receivers
        boolean skipReceivers = (noticeInfo != null || !TextUtils.isEmpty(refreshTitle) || !TextUtils.isEmpty(courseId))
                && (noticeInfo == null || !TextUtils.isEmpty(noticeInfo.getTag()) || noticeInfo.getSourceType() == 14);
        // Example: noticeInfo null, no tag and no courseId makes the first half false, so
        // receivers are stored unless noticeType is one of the three skipRecent codes; a courseId
        // makes both halves true and skips them. Notices with type_notice "2" are also not stored.
        if (!skipReceivers && noticeType != ListRequestCodes.skipRecentFirst && noticeType != ListRequestCodes.skipRecentSecond && noticeType != ListRequestCodes.skipRecentThird) {
            if (noticeInfo == null || !"2".equals(noticeInfo.getType_notice())) {
                saveSelectedPersons(personSelection);
                saveSelectedPersons(selectedPersons);
            }
        }
        // Offline, the form is saved as a draft with draft_type 1 instead, and that save closes
        // the screen.
        if (!StringUtils2.isNetworkConnected(this)) {
            ToastUtils2.showNetworkError(this); imageRefreshPending = true; saveNoticeAsync(true); return;
        }
        // hasTitle stays true until setSubmitting(false) runs in the response observer, so a
        // repeated tap or a back press is ignored meanwhile.
        hasTitle = true;
        progressView.setVisibility(View.VISIBLE);
        if (noticeType == ListRequestCodes.fromPublish) actionView.setText("发布中.....");
        else actionView.setText(getString(R.string.notice_tip_sending));
        // The body is built on the main thread, including any image compression in addAlbumParts.
        MultipartBody body = buildSubmitBody().build();
        // Publishing uses the upload endpoint, and every other type uses the multipart send
        // endpoint. Both hand their result to handleNoticeResult.
        if (noticeType == ListRequestCodes.fromPublish) uploadNotice(body); else submitNotice(body);
    }

    private void openCamera() {
        // With maxImageCount 20, a grid already holding 20 images only shows the limit toast. The
        // photo comes back under 65313.
        if (albumItems.size() >= maxImageCount) {
            ToastUtils2.showMessage(this, getResources().getString(R.string.notice_picture_restriction));
            return;
        }
        JCameraConfig.Builder builder = new JCameraConfig.Builder();
        builder.withMaxImage(maxImageCount);
        if (VoiceCallManager.isActive()) {
            builder.withStatus(257);
            builder.withSingleOptMessage("正在语音通话，请稍后再试");
        }
        builder.withStatus(cameraMode);
        JCameraActivity.start(this, builder.build(), REQUEST_TAKE_PHOTO);
    }
    
    private void scrollListFromTop() {
        // Puts list position 1 at an offset equal to the list's own height.
        int height = noticeListView.getHeight();
        noticeListView.scrollSelectionFromTop(SCROLL_POSITION, height);
    }
    
    private void addFooterSpacer() {
        // Adds a one-pixel, full-width footer below the reply list.
        View view = new View(context);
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
            // The class selector gets the current classes, the course id, the args clazzId (empty
            // when there are no args) and the current type-7 person list; its result is read under
            // 65300. The generic selector returns a whole SelPersonInfo under 65299.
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
            intent.putExtra("selPersonInfo", personSelection);
            startActivityForResult(intent, REQUEST_SELECT_RECEIVER);
        }
    }
    
    private void openTeacherReceiverSelector() {
        // Teacher receiver selection: course teachers when receiverMode == 1, else the generic copy-to selector
        if (receiverMode == 1) {
            Intent intent = new Intent(this, SelTeacherReceiverActivity.class);
            intent.putExtra("courseId", courseId);
            intent.putParcelableArrayListExtra("selectedItems", selectedPersons.getPersonList(7));
            // 65366 is matched by the REQUEST_CLOUD_PICK branch of onActivityResult, which writes
            // the chosen classes and persons into selectedPersons. The copy-to result comes back
            // under 65367.
            startActivityForResult(intent, REQUEST_SELECT_TEACHER);
        } else {
            Intent intent = new Intent(this, SelReceiverScActivity.class);
            intent.putExtra("selPersonInfoCs", selectedPersons);
            startActivityForResult(intent, REQUEST_SELECT_RECEIVER_CC);
        }
    }

    /**
     * 根据已输入的内容更新发送按钮状态
     */
    private void updateSendButton() {
        // Simple notices need no receivers: any title, any content or one image enables the
        // button.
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
                hintView.setVisibility(View.VISIBLE);
            }
            return;
        }
        if (noticeInfo != null && !asNewNotice) {
            // Empty title and content become "" so that the equals checks below can match an empty
            // field.
            if (TextUtils.isEmpty(noticeInfo.getTitle())) {
                noticeInfo.setTitle("");
            }
            if (TextUtils.isEmpty(noticeInfo.getContent())) {
                noticeInfo.setContent("");
            }
            // A draft follows the same rule as a new notice: some input and at least one main
            // receiver.
            if (openFrom == NoticeConstants.OPEN_FROM_DRAFT) {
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
            } else if (titleEdit.getText().toString().equals(noticeInfo.getTitle())
                    && contentEdit.getText().toString().equals(noticeInfo.getContent())
                    && isSameAlbum(albumItems, albumItemsCopy)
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
            // Example: the title "Hi" with no main receiver keeps the button gray, while adding
            // one receiver turns it blue and clickable.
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
        // Once the certification is confirmed, the notice is sent.
        RealNameAuthHelper.requireCertify(this, new RealNameAuthHelper.ConfirmListener() {
            @Override
            public void onConfirm() {
                CreateNoticeActivity2.this.sendNotice();
            }
        });
    }

    /**
     * 所有定时提醒是否都已到期
     */
    private boolean allRemindSent() {
        // A null remindInfo counts as all sent. Otherwise each of the five times must be at or
        // before now; an email time one minute ahead gives false.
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
        // The chapter picker opens for courseId. Knowledge items with layer 1 are skipped, and
        // every other pick becomes a type 17 course attachment before the grid, previews and
        // footer are refreshed.
        ServiceHub.getShareHelper().openChapter(this, null, courseId, "", bundle, new ChapterCallback() {

            @Override
            public void onSelected(Course course, ArrayList<Knowledge> arrayList) {
                ArrayList<Attachment> attachmentList = new ArrayList<>();
                for (Knowledge o : arrayList) {
                    if (o.layer == 1) {
                        continue;
                    }
                    attachmentList.add(buildCourseAttachment(course, o));
                }
                addAttachments(attachmentList);
                addImageData();
                setAlbumPreviewConfigs();
                showFooterPanel();
            }
        });
    }

    private void showSourcePopup() {
        ActionSheet actionSheet = new ActionSheet();
        // Options are matched by their label text. The local-file label opens the note picker, and
        // the cloud label opens selectCloudFiles.
        actionSheet.show(this, buildSourceOptions());
        actionSheet.setAnchorView(headerTitle);
        actionSheet.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onItemClick(String s) {
                if (TextUtils.equals(s, getResources().getString(R.string.pupop_window_local_file))) {
                    openPicturePicker();
                } else if (TextUtils.equals(s, getResources().getString(R.string.pc_file))) {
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
        // The current images are passed as preselected, together with select mode 1 and the limit.
        // The pick returns under 65314 and replaces albumItems.
        intent.putExtra("selectedBmp", (Serializable) albumItems);
        intent.putExtra(AlbumIntentKeys.KEY_SELECT_MODE, 1);
        intent.putExtra("imgMaxSize", maxImageCount);
        startActivityForResult(intent, 65314);
    }

    private void openFilePicker() {
        Intent intent = new Intent(this, ChoiceActivity.class);
        intent.putExtra("choiceModel", true);
        intent.putExtra("mSelectedFixedItemList", new ArrayList<>());
        intent.putExtra("selectedItems", new ArrayList<>());
        // 65361 (REQUEST_FILE_PICK) is the value matched by the REQUEST_ATTACHMENT_ADD branch of
        // onActivityResult, which adds each returned attachment.
        startFragmentForResult(intent, REQUEST_FILE_PICK);
    }

    private void openPicturePicker() {
        // Both codes passed here, 65376 and 65317, have branches in onActivityResult that turn
        // returned notes into attachments.
        NoteLauncher.startSelectNote(this, REQUEST_LOCAL_PICK, 65317, attachmentManager.getSelectedItems());
    }

    private void showVoicePanel() {
        // Replaces the footer contents with a type 1 voice input fragment that reports to
        // attachmentCallback, then sets voicePanelOpen and opens the footer.
        VoiceInputFragment fragment = new VoiceInputFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putString("record_uuid", recordUuid);
        fragment.setArguments(bundle);
        fragment.setCallback(attachmentCallback);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_footer_panel, fragment)
                .commitAllowingStateLoss();
        attachmentPanelOpen = false;
        voicePanelOpen = true;
        showFooterPanel();
    }

    private void showSaveDraftPopup() {
        // Used only when leaving a draft with changes. Save stores it and closes; discard deletes
        // the draft and closes.
        if (popupWindow == null) {
            popupWindow = new ExitNoticePopup(this);
            popupWindow.setCallback(new ExitNoticePopup.ExitCallback() {
                @Override
                public void onSave() {
                    saveNoticeAsync(true);
                }

                @Override
                public void onDiscard() {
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
        // The set drops duplicate puids, and persons with an empty puid are left to
        // getSelectedUidsWithoutPuid. Set order is unspecified, so the joined string in
        // buildSubmitBody has no fixed order.
        Set<String> puids = new HashSet<>();
        for (ContactPersonInfo info : personSelection.getList_person_all()) {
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
            if (!StringUtils.isEmpty(info.getUid()) && StringUtils.isEmpty(info.getPuid())) {
                uids.add(info.getUid());
            }
        }
        return uids;
    }

    private ArrayList<Attachment> getType15Attachments() {
        // Type 15 attachments. Their presence makes handleNoticeResult run the follow-up call, and
        // buildActiveIdsJson lists their ids.
        return attachmentManager.getAttachmentsOfType(Attachment.class, 15);
    }

    private List<String> buildSourceOptions() {
        // The cloud option comes first and the local file option second.
        List<String> options = new ArrayList<>();
        options.add(getResources().getString(R.string.pc_file));
        options.add(getResources().getString(R.string.pupop_window_local_file));
        return options;
    }

    //新设置了提醒的附件
    private List<Attachment> getNewRemindAttachments() {
        // Only type 27 attachments whose reminder id is still 0 and which still hold a RemindBean
        // count as new. A set id means the reminder already exists.
        List<Attachment> list = attachmentManager.getAttachmentsOfType(Attachment.class, 27);
        List<Attachment> result = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (Attachment attachment : list) {
                AttRemind attRemind = attachment.getAtt_remind();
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
            // Content over 30 characters is cut to 28 plus "...". Example: 40 characters give a
            // 31-character summary. Shorter content is used as is.
            return content.length() > 30 ? content.substring(0, 28) + "..." : content;
        }
        // The remaining fallbacks are fixed labels written as Unicode escapes: one when images
        // exist, one when any attachment is not a red packet, one when all attachments are red
        // packets, and a last one when the form is empty.
        if (imageCount > 0) {
            return "[\u56fe\u7247]";
        }
        ArrayList<Attachment> list = attachmentManager.getAttachments();
        if (list != null && !list.isEmpty()) {
            for (Attachment attachment : list) {
                if (attachment.getAtt_red_packet() == null) {
                    return "[\u9644\u4ef6]";
                }
            }
            return "[\u7ea2\u5305]";
        }
        return "\u901a\u77e5";
    }

    private void saveDraftNow() {
        // Stops autosave and writes the copy taken when the draft was opened back with
        // isNormalSave 0, so the stored draft is left as it was loaded.
        if (timer != null) {
            timer.cancel();
        }
        draftNotice.setIsNormalSave(0);
        draftStore.saveOrUpdateDraft(draftNotice);
    }

    private void deleteDraft() {
        // Stops autosave, removes the draft row for draftId, asks the sync manager to sync that
        // uuid and tells listeners that the drafts changed.
        if (timer != null) {
            timer.cancel();
        }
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
        // At most 20 items can be picked, resources and subscribed items included. Each file or
        // resource is converted on its own, and other object types are ignored; a null result
        // changes nothing.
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
                        if (t != null) {
                            for (Object m : t) {
                                if (m instanceof DalneTiaFile1) {
                                    List<DalneTiaFile1> files = new ArrayList<>();
                                    files.add((DalneTiaFile1) m);
                                    addDalneTiaFiles(files);
                                } else if (m instanceof Resource) {
                                    List<Resource> resources = new ArrayList<>();
                                    resources.add((Resource) m);
                                    addResources(resources);
                                }
                            }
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
        // Both footer mode fields go back to 100, the closed value. The toggle shows the open icon
        // again.
        footerModeValue = 100;
        footerMode = 100;
        countBadge.setVisibility(View.GONE);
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
        if (!TextUtils.isEmpty(title)) {
            titleEdit.setText(title);
            // The cursor moves to the end of the loaded title and content.
            titleEdit.setSelection(title.length());
        }
        if (!TextUtils.isEmpty(content)) {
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
                // Evaluated as imgUrl non-empty OR (litimg non-empty AND starting with http).
                // Example: no imgUrl and an http litimg marks the image as from the server; a
                // local litimg path does not.
                if (!TextUtils.isEmpty(image.getImgUrl())
                        || !TextUtils.isEmpty(image.getLitimg()) && image.getLitimg().startsWith("http")) {
                    item.setFromServer(true);
                }
                // The same item goes into both lists, so the edit comparison starts out equal.
                albumItems.add(item);
                albumItemsCopy.add(item);
            }
            imageCount = imgs.size();
            topicGridView.refresh();
        } else {
            hintView.setVisibility(View.VISIBLE);
        }
    }

    private void readIntentExtras() {
        attachments = getIntent().getParcelableArrayListExtra("attachmentList");
        pictureInfos = getIntent().getParcelableArrayListExtra("pictureList");
        sourceType = getIntent().getIntExtra("sourceType", 0);
        openFrom = getIntent().getIntExtra(NoticeConstants.KEY_OPEN_FROM, 0);
        // sourceType 0 means a notice: the candidate preference becomes "0" and course receiver
        // mode is turned on. Any other value gives the letter header and "100".
        if (sourceType == 0) {
            headerTitle.setText(R.string.pcenter_contents_sendNotice);
            PreferenceUtils.putString(context, "sendCandidate_xr", "0");
            receiverMode = 1;
        } else {
            headerTitle.setText(R.string.pcenter_notify_letter);
            PreferenceUtils.putString(context, "sendCandidate_xr", "100");
        }
    }


    private void initReplyIntent() {
        //将带过来的附件信息set进去
        attachments = getIntent().getParcelableArrayListExtra("attachmentList");
        // Despite the field name, this reads canChangeReceiver.
        allowComment = getIntent().getBooleanExtra("canChangeReceiver", true);
        SelPersonInfo personInfo = getIntent().getParcelableExtra("selPersonInfo");
        SelPersonInfo selPersonInfo2 = getIntent().getParcelableExtra("selPersonInfo2");

        originalTitle = getIntent().getStringExtra("title");
        sourceType = getIntent().getIntExtra("sourceType", 0);
        // The title is prefixed "Re:", or is just "Re:" when there is no original title.
        if (TextUtils.isEmpty(originalTitle)) {
            titleEdit.setText("Re:");
        } else {
            titleEdit.setText("Re:" + originalTitle);
        }
        headerTitle.setText("回复");
        // Receivers passed in replace the current sets; absent extras keep them.
        if (personInfo != null) {
            personSelection = personInfo;
        }
        if (selPersonInfo2 != null) {
            selectedPersons = selPersonInfo2;
        }
        // For a reply to a 4000-type notice the title stays unprefixed and the content hint
        // becomes the approval-comment text at 14sp in light gray.
        if ((replyNotice != null) && (replyNotice.getSourceType() == 4000)) {
            if (!TextUtils.isEmpty(originalTitle)) {
                titleEdit.setText(originalTitle);
            }
            String hintFormat = getString(R.string.common_approval_comments);
            SpannableString ss = new SpannableString(hintFormat);
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
            contentEdit.setHintTextColor(Color.parseColor("#cccccc"));
            ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentEdit.setHint(new SpannedString(ss));
        }

        // The reply attachments read above are used only when noticeInfo is null, because onCreate
        // later replaces attachments with the notice's own list.
        contentEdit.requestFocus();

    }

    public static void callSendNoticeFlow(CreateNoticeActivity2 activity) {
        activity.sendNoticeFlow();
    }

    private void initReplyAllIntent() {
        //附件信息
        attachments = getIntent().getParcelableArrayListExtra("attachmentList");
        // Same steps as initReplyIntent, with the reply-all header.
        allowComment = getIntent().getBooleanExtra(
                "canChangeReceiver", true);
        originalTitle = getIntent().getStringExtra("title");
        sourceType = getIntent().getIntExtra("sourceType", 0);
        if (TextUtils.isEmpty(originalTitle)) {
            titleEdit.setText("Re:");
        } else {
            titleEdit.setText("Re:" + originalTitle);
        }
        headerTitle.setText("回复全部");
        //回复全部时 receiver会带人物进来以及title带内容进来
        SelPersonInfo personInfo = getIntent().getParcelableExtra(
                "selPersonInfo");
        SelPersonInfo selPersonInfo2 = getIntent().getParcelableExtra(
                "selPersonInfo2");
        if (personInfo != null) {
            personSelection = personInfo;
        }
        if (selPersonInfo2 != null) {
            selectedPersons = selPersonInfo2;
        }
        //回复时，封装好的回复信息的type为4000 会加上一些操作
        if ((replyNotice != null) && (replyNotice.getSourceType() == 4000)) {
            if (!TextUtils.isEmpty(originalTitle)) {
                titleEdit.setText(originalTitle);
            }
            String hintFormat = getString(R.string.common_approval_comments);
            SpannableString ss = new SpannableString(hintFormat);
            //设置内容字体大小
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
            //设置提示字体颜色
            contentEdit.setHintTextColor(Color.parseColor("#cccccc"));
            ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentEdit.setHint(new SpannedString(ss));
        }

        contentEdit.requestFocus();

    }

    public static int getMaxImageCount(CreateNoticeActivity2 activity) {
        return activity.maxImageCount;
    }

    /**
     * 根据保存的发送类型和通知信息设置回复模式
     */
    private void initReplyMode() {
        String candidate = PreferenceUtils.getString(context, "sendCandidate_xr", "0");
        attachmentPanel.setVisibility(View.VISIBLE);
        // "100" in the preference selects letter mode "1", and "0" selects "0". A notice's own
        // non-empty value then wins.
        if (candidate.equals("100")) {
            letterMode = "1";
        } else if (candidate.equals("0")) {
            letterMode = "0";
        }
        if (noticeInfo != null) {
            if (!TextUtils.isEmpty(noticeInfo.getLetterMode())) {
                letterMode = noticeInfo.getLetterMode();
            }
            allowComments = noticeInfo.getAllowComments();
        }
        // The settings row is hidden for requestCode51 unless type_notice is "0", and always for
        // requestCode48, 45 and 46.
        if (noticeType == ListRequestCodes.requestCode51) {
            if (noticeInfo != null && !"0".equals(noticeInfo.getType_notice())) {
                attachmentPanel.setVisibility(View.GONE);
            }
        }
        if (noticeType == ListRequestCodes.requestCode48 ||
                noticeType == ListRequestCodes.requestCode45 ||
                noticeType == ListRequestCodes.requestCode46) {
            attachmentPanel.setVisibility(View.GONE);
        }
    }

    public static NoticeRemindInfo getRemindInfo(CreateNoticeActivity2 activity) {
        return activity.remindInfo;
    }

    private void initViews() {
        coverView = findViewById(R.id.view_cover);
        noticeListView = (CreateNoticeListView) findViewById(R.id.listView);
        titleEdit = (EditText) rootView.findViewById(R.id.etTitle);
        contentEdit = (EditText) rootView.findViewById(R.id.etContent);
        // The content hint is drawn at 14sp in light gray through a size span.
        SpannableString ss2 = new SpannableString("正文");
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);

        contentEdit.setHintTextColor(Color.parseColor("#cccccc"));
        ss2.setSpan(ass, 0, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentEdit.setHint(new SpannedString(ss2));

        titleLabel = (TextView) findViewById(R.id.tvCanncel);
        contentView = (TextView) findViewById(R.id.tvSend);
        topicGridView = (TopicGridView) rootView.findViewById(R.id.imgGridView);
        contentView2 = findViewById(R.id.llImgChooseTip);
        hintView = contentView2;
        imageView = (ImageView) findViewById(R.id.iv_operation);
        countView = (TextView) rootView.findViewById(R.id.tv_notice_title);
        noticeReceiver = (ViewNoticeReceiver) rootView.findViewById(R.id.view_receiver);
        headerTitle = (TextView) findViewById(R.id.tvTitle);
        attachmentLayout = (AttachmentViewLayout) rootView.findViewById(R.id.ll_add_attachment);
        attachmentLayout.setEditMode(true);
        attachmentLayout.setShowTailView(false);
        footerPanel = (RelativeLayout) findViewById(R.id.rlOperaPanel);
        bottomLayout = (FrameLayout) findViewById(R.id.fl_footer_panel);
        attachmentPanel = (RelativeLayout) findViewById(R.id.rl_reply_mode);
        ((ImageView) findViewById(R.id.iv_reply_mode)).setOnClickListener(this);
        cameraIcon = (ImageView) findViewById(R.id.iv_remind);
        cameraIcon.setOnClickListener(this);
        countBadge = (TextView) findViewById(R.id.tv_unread_count);
        countBadge.setVisibility(View.GONE);
        // In requestCode36 mode the camera icon shows and the button reads finish. Otherwise the
        // remind icon is hidden, and doneMode picks between done and send.
        if (noticeKind == ListRequestCodes.requestCode36) {
            cameraIcon.setBackgroundResource(R.drawable.note_pic_camera);
            contentEdit.setHint(getResources().getString(R.string.topic_content_hint));
            contentView.setText(getResources().getString(R.string.pcenter_notes_edit_finish));
            titleEdit.setHint(getResources().getString(R.string.note_attach_linker_title));
        } else {
            cameraIcon.setBackgroundResource(R.drawable.icon_remind);
            cameraIcon.setVisibility(View.GONE);
            if (doneMode == 1) {
                contentView.setText(R.string.commen_done);
                contentEdit.requestFocus();
            } else {
                contentView.setText(R.string.button_send);
            }
        }
        ImageGridAdapter adapter = new ImageGridAdapter(this);
        topicGridView.setAdpter(adapter);
        topicGridView.setOnItemClickListener(new TopicGridView.ItemClickListener() {
            @Override
            public void onItemClick(View v, final int position) {
                Intent intent = new Intent();
                // 最后一项是添加图片的格子
                if (position == getAlbumItems(CreateNoticeActivity2.this).size()) {
                    CommonUtils2.hideSoftInput(CreateNoticeActivity2.this, getTopicGridView(CreateNoticeActivity2.this));
                    hidePanels();
                } else {
                    intent.setClass(CreateNoticeActivity2.this, AlbumGalleryActivity.class);
                    // Other cells open the gallery at that position with edit options on. Its
                    // result comes back under 65315 and replaces the album.
                    setAlbumPreviewConfigs();
                    intent.putExtra("selectedBmp", (Serializable) getAlbumItems(CreateNoticeActivity2.this));
                    intent.putExtra("position", position);
                    CreateNoticeActivity2.this.startActivityForResult(intent, 65315);
                }
            }
        });
        topicGridView.setOnItemLongClickListener(new TopicGridView.ItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View v, final int position) {
                // A long press on the add cell is not consumed; on an image it offers deletion.
                if (position == getAlbumItems(CreateNoticeActivity2.this).size()) {
                    return false;
                }
                showDeletePopup(v, position);
                return true;
            }
        });
        titleLabel.setOnClickListener(this);
        contentView.setOnClickListener(this);
        if (noticeInfo != null) {
            if (doneMode == 1) {
                contentView.setText(R.string.commen_done);
            } else {
                contentView.setText(R.string.button_send);
            }
            // type_notice "1" always shows done and turns allowComment off. Existing notices keep
            // the button blue and clickable here, before updateSendButton runs.
            if ("1".equals(noticeInfo.getType_notice())) {
                contentView.setText(R.string.commen_done);
                allowComment = false;
            }
            contentView.setTextColor(getResources().getColor(R.color.blue_0099ff));
            contentView.setClickable(true);
            contentView.setVisibility(View.VISIBLE);
        }
        if (noticeType == ListRequestCodes.requestCode51) {
            contentEdit.requestFocus();
        }
        imageView.setOnClickListener(this);
        progressView = findViewById(R.id.loading_view);
        actionView = (TextView) findViewById(R.id.tvLoading);
        // The inflated form becomes the list header, so title, content, grid and receivers scroll
        // together with the reply list.
        noticeListView.addHeaderView(rootView);
        noticeListView.setDivider(null);

        noticeListView.setBackgroundColor(Color.parseColor("#ffffff"));
        initNoticeListAdapter(noticeList, context);
        noticeListView.setAdapter(noticeListAdapter);
        noticeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Once position 1 is the first visible item, the form header has scrolled away,
                // and the keyboard is hidden.
                if (firstVisibleItem == 1) {
                    CommonUtils2.hideSoftInput(CreateNoticeActivity2.this, getCurrentFocus());
                }
            }
        });

        titleEdit.addTextChangedListener(new TextWatcher() {
            public int LengthBeforeTextChange = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LengthBeforeTextChange = s.toString().length();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    String editable = s.toString();
                    // Titles are capped at 128 characters. Example: pasting 130 keeps the first
                    // 128 with the cursor at the end. setText calls this watcher again, which then
                    // sees only 128 characters.
                    if (editable.length() > 128) {
                        titleEdit.setText(editable.substring(0, 128));
                        titleEdit.setSelection(128);
                        ToastUtils2.showText(CreateNoticeActivity2.this, "最多128个字哦");
                    }
                    int len2 = s.toString().length();
                    // This reduces to "the length before or after is above 0". Only a change from
                    // empty to empty skips updating the button.
                    if (LengthBeforeTextChange == 0 && len2 > 0 || LengthBeforeTextChange > 0 && len2 == 0 || LengthBeforeTextChange > 0 && len2 > 0) {
                        doUpdateSendButton(CreateNoticeActivity2.this);
                    }
                }
            }
        });
        contentEdit.addTextChangedListener(new TextWatcher() {
            public int LengthBeforeTextChange = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LengthBeforeTextChange = s.toString().length();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    String editable = s.toString();
                    // Content is capped at 10000 characters in the same way as the title.
                    if (editable.length() > 10000) {
                        contentEdit.setText(editable.substring(0, 10000));
                        contentEdit.setSelection(10000);
                        ToastUtils2.showText(CreateNoticeActivity2.this, "最多10000个字哦");
                    }
                    int len2 = s.toString().length();
                    if (LengthBeforeTextChange == 0 && len2 > 0 || LengthBeforeTextChange > 0 && len2 == 0 || LengthBeforeTextChange > 0 && len2 > 0) {
                        doUpdateSendButton(CreateNoticeActivity2.this);
                    }
                }
            }


        });
        // The drop moves a receiver using the coordinates stored by the last drag event.
        noticeListView.setDropListener((checkedPositon, newPosition) ->
                noticeReceiver.moveReceiver(checkedPositon, newPosition, retryCount, maxCount));

        addFooterSpacer();

    }

    public static String getLetterMode(CreateNoticeActivity2 activity) {
        return activity.letterMode;
    }

    /**
     * 根据来源设置标题、提示和发送类型
     */
    private void refreshHeaderByMode() {
        // Later checks override earlier ones: panelState, then refreshTitle, then the notice's
        // source type. Example: sourceKind 1 with panelState 0 ends in letter mode with sourceKind
        // reset to 0.
        if (sourceKind == 1) {
            headerTitle.setText(R.string.pcenter_contents_sendNotice);
            PreferenceUtils.putString(context, "sendCandidate_xr", "0");
        } else if (receiverMode == 1) {
            headerTitle.setText(R.string.pcenter_contents_sendNotice);
            contentEdit.setHint("");
            PreferenceUtils.putString(context, "sendCandidate_xr", "0");
        } else if (noticeType == ListRequestCodes.requestCode6) {
            PreferenceUtils.putString(context, "sendCandidate_xr", "0");
        } else if (noticeKind == ListRequestCodes.requestCode36) {
            countView.setVisibility(View.GONE);
        } else {
            headerTitle.setText(R.string.pcenter_notify_letter);
            contentEdit.setHint("");
            PreferenceUtils.putString(context, "sendCandidate_xr", "100");
        }
        if (panelState != -1) {
            if (panelState == 0) {
                headerTitle.setText(R.string.pcenter_notify_letter);
                contentEdit.setHint("");
                PreferenceUtils.putString(context, "sendCandidate_xr", "100");
                sourceKind = 0;
            } else {
                headerTitle.setText(R.string.pcenter_contents_sendNotice);
                PreferenceUtils.putString(context, "sendCandidate_xr", "0");
                sourceKind = 1;
            }
        }
        if (refreshTitle != null) {
            headerTitle.setText(R.string.pcenter_contents_sendNotice);
            contentEdit.setHint("");
            PreferenceUtils.putString(context, "sendCandidate_xr", "0");
        }
        if (noticeInfo != null) {
            if (noticeInfo.getSourceType() == 0) {
                headerTitle.setText(R.string.pcenter_contents_sendNotice);
                contentEdit.setHint("");
                PreferenceUtils.putString(context, "sendCandidate_xr", "0");
            } else if (noticeInfo.getSourceType() == 1000) {
                headerTitle.setText(R.string.pcenter_notify_letter);
                contentEdit.setHint("");
                PreferenceUtils.putString(context, "sendCandidate_xr", "100");
            } else if (noticeInfo.getTag() != null) {
                headerTitle.setText(R.string.pcenter_contents_sendNotice);
                contentEdit.setHint("");
                PreferenceUtils.putString(context, "sendCandidate_xr", "0");
            }
        }
    }

    public static int getAllowComments(CreateNoticeActivity2 activity) {
        return activity.allowComments;
    }

    private void sendNoticeFlow() {
        // A pending recording is discarded first, after which the flow runs again.
        if (attachmentPanelOpen) {
            confirmDiscardRecording(new Runnable() {
                @Override
                public void run() {
                    callSendNoticeFlow(CreateNoticeActivity2.this);
                }
            });
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils2.showNetworkError(this);
            imageRefreshPending = true;
            saveNoticeAsync(true);
            return;
        }
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().handleNotLoggedIn();
            return;
        }
        try {
            // Destroying loader 6 first makes initLoader build a new loader with the current form.
            // initLoader would otherwise reuse an existing loader with the same id.
            loaderManager.destroyLoader(6);
            // hasContent blocks back presses and further taps until onLoadFinished clears it.
            hasContent = true;
            progressView.setVisibility(View.VISIBLE);
            actionView.setText("正在更新...");
            String url = ApiUrls.updateNoticeUrl(context);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            NoticeSubmitCallback callback = new NoticeSubmitCallback(noticeInfo);
            loaderManager.initLoader(6, bundle, callback);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static app.attachment.menu.AttachmentManager getAttachmentManager(CreateNoticeActivity2 activity) {
        return activity.attachmentManager;
    }

    private void onSendClicked() {
        MobclickAgent.onEvent(this, "sendMail");
        // While a video upload is paused, the tap resumes the upload instead of sending.
        Boolean noticeHasDelete = (Boolean) PreferenceUtils.getValue(this, "UPLOADTASKSTATE", false);
        if (noticeHasDelete) {
            VideoUploadHelper.resumeUpload(this, contentView);
        } else {
            CommonUtils2.hideSoftInput(CreateNoticeActivity2.this, contentView);
            if (noticeInfo != null) {
                if (TextUtils.isEmpty(noticeInfo.getTitle())) {
                    noticeInfo.setTitle("");
                }
                if (TextUtils.isEmpty(noticeInfo.getContent())) {
                    noticeInfo.setContent("");
                }

                if (hasContent) {
                    return;
                }
                // For requestCode51, type_notice "1" updates the notice in place and other types
                // send it as new. editMode always sends as new, and any other existing notice is
                // updated.
                if (noticeType == ListRequestCodes.requestCode51) {
                    if ("1".equals(noticeInfo.getType_notice())) {
                        sendNoticeFlow();
                    } else {
                        sendNotice();
                    }
                } else if (editMode) {
                    sendNotice();
                } else {
                    sendNoticeFlow();
                }
            } else if (noticeKind == ListRequestCodes.requestCode36) {
                // In requestCode36 mode the selected images are uploaded and returned to the
                // caller instead of being sent as a notice.
                sendImagesForResult(selectedAlbumItems);
            } else {
                if (hasTitle) {
                    return;
                }
                sendNotice();
            }
        }
    }

    public static LoaderManager getLoaderManager(CreateNoticeActivity2 activity) {
        return activity.loaderManager;
    }

    public void openGroupSelector() {
        // The listener is set on the singleton before launching, and finish clears it.
        GroupSelectorLauncher.getInstance().setSelectListener(groupCallback);
        GroupSelectorLauncher.startGroupSelector(CreateNoticeActivity2.this);
    }

    public void openWebAppPage() {
        // Blocked while casting or during a voice call.
        if (CastHelper.isCasting()) {
            CastHelper.showCastingTip(context);
            return;
        }
        if (VoiceCallManager.isActive()) {
            ToastUtils2.showText(this, "正在语音通话，请稍后再试");
        } else {
            WebViewerParams params = new WebViewerParams();

            params.setUrl(ApiUrls.noteLiveUrl(CreateNoticeActivity2.this, 2));
            params.setUseClientTool(1);
            Intent intent = new Intent(CreateNoticeActivity2.this, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivityForResult(intent, 65320);
        }

    }



    public void openWebPageOne() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.productAnswerViewUrl(CreateNoticeActivity2.this, 2));
        params.setUseClientTool(1);
        // The posted data field is {"general":0}. The result comes back under 65320, whose
        // KEY_REQUEST_ALBUM branch adds any returned attachmentList.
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
        // The reminder comes back under 62247 and becomes a type 27 attachment.
        startActivityForResult(intent1, REQUEST_WEB_PAGE_FOUR);
    }

    public void openResourceSelector() {
        Intent intent = ResourceSelectorFragment.newIntent(CreateNoticeActivity2.this);
        if (intent != null) {
            startActivityForResult(intent, REQUEST_CODE_RECORD_AUDIO);

        }
        // The callback is set even when no intent was built, and picks come back through
        // resourceCallback.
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

    public HashMap<String, String> buildPostFields() {
        // LinkedHashMap keeps insertion order; the map holds the single field "data".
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
        // Forwarding: any remark becomes the content, the title extra replaces the title, and
        // copy-to receivers are replaced when given.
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
        // 300 ms later the keyboard opens on the main receiver input.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                noticeReceiver.leftReceiverView.inputView.setFocusable(true);
                KeyboardUtils.showKeyboard(noticeReceiver.leftReceiverView.inputView);
            }
        }, 300);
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
        // Shown only for a picture newer than the stored time and taken within the last 10 minutes
        // (600000 ms). Example: a picture taken 11 minutes ago is skipped.
        if (currentAlbumItem.getTokenTime() <= lastPictureTime) {
            return;
        }

        //此处判断当前的时间和最后一次图片获取时间相差十分钟不处理
        long tenMinute = 600000;
        if (System.currentTimeMillis() - currentAlbumItem.getTokenTime() > tenMinute) {
            return;
        }

        setLastPictureTime(currentAlbumItem.getTokenTime());

        String path = currentAlbumItem.getMediaPath();
        if (TextUtils.isEmpty(path)) {
            path = currentAlbumItem.getMediaPath();
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }

        com.bumptech.glide.Glide.with(this).load(path).into(photoSelector.imageView);
        photoSelector.bindClickValue(path);

        // The time is stored in both preference files, so the same picture is not offered twice.
        saveLastPictureTime();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CommonUtils2.isActivityDestroyed(CreateNoticeActivity2.this)) {
                    return;
                }
                // After 300 ms the popup is placed 12dp from the left and raised by the bottom
                // layout's height plus 135dp. The second post dismisses it at 5300 ms, about 5
                // seconds after it appears.
                int offset = getBottomView(CreateNoticeActivity2.this).getHeight() + DensityUtils.dpToPx(CreateNoticeActivity2.this, 135);
                photoSelector.showAsDropDown(getBottomView(CreateNoticeActivity2.this),
                        DensityUtils.dpToPx(CreateNoticeActivity2.this, 12),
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
        // Stype "5" matches the value sendRedPacketAttachments uses. The result comes back under
        // 65346 as one attachment.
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
        // Both sets are refreshed before their lists are read below.
        personSelection.updateData(true);
        selectedPersons.updateData(true);

        Set<String> uids = getSelectedUidsWithoutPuid();
        Set<String> puids = getSelectedPuids();
        String tostr = "";
        // Example: uids {u1, u2} become "u1,u2" once the trailing comma is cut. An empty set sends
        // "".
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
        // In course mode groups are sent by bbsid as tobbsids; otherwise they are sent by id as
        // tocircles.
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

        // Transfers also repeat the circle list as circleId and set transfer to 1.
        if (noticeType == ListRequestCodes.TYPE_TRANSFER) {
            builder.addFormDataPart("circleId", tocircles);
            builder.addFormDataPart("transfer", "1");
        }


        // The HashSet drops classes that compare equal before their ids are joined.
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
        for (NoticeInfo noticeInfo : noticeList) {
            floorList.add(noticeInfo.getId() + "");
        }
        // Example: noticeList ids [30, 20, 10] give replyFloor "10,20,30" and replyNoticeId "10".
        // An empty list sends an empty replyFloor and no replyNoticeId.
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

        String resultTag = "";
        String source_type = "" + sourceType;

        // An existing notice keeps its own source type and tag. A new notice outside editMode and
        // with sourceKind other than 1 is sent as 1000.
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
        // Example: courseId "123" with courseType 1 gives tag "fyjxcourseId123" and source_type
        // "14". A refreshTitle containing circleId resets the type to sourceType.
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

        // The mirror domain is empty when no mirror is found, and it is sent only when courseType
        // is 1.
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

        // Attachments are sent as one JSON field and only when there are some.
        if (!StringUtils2.isEmpty(attachments)) {
            builder.addFormDataPart("attachment", GsonProvider.getGson().toJson(attachments));
        }

        // Transfers leave out letter mode, the ordered receivers and the general receivers.
        if (noticeType != ListRequestCodes.TYPE_TRANSFER) {
            builder.addFormDataPart("letter_mode", this.letterMode);
            builder.addFormDataPart("orderly_receive", NoticeParamUtils.buildUploadReceiverJson(personSelection));

            if (!personSelection.list_common.isEmpty())
                builder.addFormDataPart("togen", GsonProvider.getGson().toJson(personSelection.list_common));
        }

        builder.addFormDataPart("allow_comments", allowComments + "");
        // Images are appended last, as file parts plus a files_url list.
        addAlbumParts(builder, albumItems);

        return builder;
    }

    public void confirmDiscardUnuploaded() {
        CustomerDialog dialog = new CustomerDialog(this);
        // The message depends on whether the recording stopped; OK discards the recording.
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
        // imageCount is static and the selection lists are shared objects, so they are reset here
        // before the screen goes away. shutdownNow stops the save executor, and the group listener
        // is dropped from the singleton.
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


    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches set this when the image grid needs redrawing at the end.
        boolean needRefreshView = false;
        if (requestCode == 65313) {
            if (resultCode == RESULT_OK) {
                JCameraResult jCameraResult = data.getParcelableExtra("data");
                if (jCameraResult != null) {
                    switch (jCameraResult.getOptMode()) {
                        // Photos are added to selectedAlbumItems, and sRefreshCount grows by one
                        // for each result. An empty uri list returns before the final refresh. A
                        // video is uploaded through handleSelectedUri.
                        case 1: //拍照
                            List<Uri> uris = jCameraResult.getImageUris();
                            if (uris == null || uris.isEmpty()) {
                                return;
                            }
                            for (Uri uri : uris) {
                                final String path = uri.getSchemeSpecificPart();
                                AlbumItem item = new AlbumItem();
                                item.setMediaPath(path);
                                selectedAlbumItems.add(item);
                            }
                            Uri uri = uris.get(uris.size() - 1);
                            final File file = new File(uri.getSchemeSpecificPart());
                            needRefreshView = true;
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
                // The album pick replaces albumItems completely, and imageCount and sRefreshCount
                // follow the new size.
                selectedAlbumItems = (List<AlbumItem>) data.getSerializableExtra("selectedBmp");
                albumItems.clear();
                albumItems.addAll(selectedAlbumItems);
                imageCount = albumItems.size();
                updateSendButton();
                sRefreshCount = selectedAlbumItems.size();
                needRefreshView = true;
            }
        } else if (requestCode == REQUEST_PICK_ALBUM) {
            if (resultCode == RESULT_OK) {
                // The gallery preview returns the edited list, which replaces the album in the
                // same way.
                selectedAlbumItems = (List<AlbumItem>) data.getSerializableExtra("selectedBmp");
                albumItems.clear();
                albumItems.addAll(selectedAlbumItems);
                imageCount = albumItems.size();
                updateSendButton();
                sRefreshCount = selectedAlbumItems.size();
                needRefreshView = true;
            }
        } else if (requestCode == 65300 && data != null) {
            if (resultCode == RESULT_OK) {
                // Class and person results from the course selector replace the main receivers'
                // classes and type-7 persons. contacts and selectedClazzes follow for
                // buildSendJson.
                ArrayList<ContactPersonInfo> selectedChats = data.getParcelableArrayListExtra("selectedItems");
                ArrayList<Clazz> selectedCLazzs = data.getParcelableArrayListExtra("selectedClazzItems");
                if (selectedCLazzs != null) {
                    personSelection.list_clazz.clear();
                    personSelection.list_clazz.addAll(selectedCLazzs);
                    selectedClazzes.clear();
                    selectedClazzes.addAll(selectedCLazzs);
                }
                if (selectedChats != null) {
                    personSelection.setPersonList(selectedChats, 7);
                    contacts.clear();
                    contacts.addAll(selectedChats);
                }
            }
        } else if (requestCode == REQUEST_CLOUD_PICK && data != null) {
            if (resultCode == RESULT_OK) {
                // 65366 results (the teacher selector) fill the copy-to set in the same way.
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
                // Notes come through a DataHolder id. Notebooks and notes are converted to
                // attachments; an empty pick returns without changes.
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
                // Chat groups picked in openChatGroupPicker become attachments.
                ArrayList selectedChats = data.getParcelableArrayListExtra("selectedItems");
                if (selectedChats != null) {
                    addChatGroups(selectedChats);
                }
                refreshAttachments();
                setupResourceListener();
            }
        } else if (requestCode == KEY_REQUEST_ALBUM && data != null) {
            // Web pages return attachmentList here; the result code is not checked.
            ArrayList<Attachment> attachments = data.getParcelableArrayListExtra("attachmentList");
            if (attachments != null) {
                addAttachments(attachments);
                refreshAttachments();
                setupResourceListener();
                updateSendButton();
            }
        } else if (requestCode == 65346) {
            if (resultCode == RESULT_OK && data != null) {
                // The red packet screen returns one attachment.
                Attachment attachment = data.getParcelableExtra("attachment");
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
                // The reminder becomes a type 27 attachment carrying its RemindBean. A new
                // reminder has id 0, which getNewRemindAttachments later picks up.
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
                    reminderAttachment.setAttachmentType(27);
                    reminderAttachment.setAtt_remind(remind);
                    addAttachment(reminderAttachment);

                    setupResourceListener();
                }
            }
        } else if (requestCode == 1) {
            // The remind settings screen answers with result code 101, not RESULT_OK.
            if (resultCode == 101) {
                remindInfo = data.getParcelableExtra("noticeRemindInfo");
                if (remindInfo != null) {
                    updateSendButton();
                }
            }
        } else if (requestCode == 61222) {
            if (resultCode == RESULT_OK) {
                // Example: with 12 images returned, only the first 9 are kept and sRefreshCount
                // becomes 9. The picks are not added to albumItems here.
                if (sRefreshCount >= maxImageCount) {
                    ToastUtils2.show(this, String.format(getString(R.string.choose_pic_max_count), maxImageCount));
                    return;
                }
                ArrayList<AlbumItem> selectAlbumItems = (ArrayList<AlbumItem>) data.getSerializableExtra("selectedImages");
                if (selectAlbumItems != null) {
                    selectedAlbumItems.clear();
                    //只发最新选择的
                    selectedAlbumItems.addAll(selectAlbumItems);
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
                // A content Uri is uploaded as a video attachment.
                Uri uri = data.getData();
                handleSelectedUri(uri);
                refreshAttachments();
            }
        } else if (requestCode == 65332) {
            if (resultCode == RESULT_OK) {
                String path = data.getStringExtra("video_uri");
                Uri uri = Uri.fromFile(new File(path));
                handleSelectedUri(uri);
            }
        } else if (requestCode == 61252) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<Uri> uris = null;
                com.elnoren.files.Result result = data.getParcelableExtra("result");
                if (result != null) {
                    uris = result.getFileUriList();
                }
                if (uris == null || uris.isEmpty()) {
                    return;
                }
                // Local files go to the upload list screen with destination /Upload-Files and mode
                // 2. The uploaded files come back under 61225.
                UploadParams params = new UploadParams();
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
                // Uploaded cloud files become attachments.
                List<Attachment> attachments = DalneTiaFileHelper.toAttachments(resourceExtras);
                bindAttachments(attachments);
                refreshAttachments();
                setupResourceListener();
            }
        }  else if (requestCode == 65299) {
            if (resultCode == RESULT_OK && data != null) {
                // The returned set replaces the main receivers and is shown in the view. 200 ms
                // later the keyboard reopens on the main receiver input, even when the pick was
                // cancelled.
                Parcelable parcelable = data.getParcelableExtra("selPersonInfo");
                if (parcelable instanceof SelPersonInfo) {
                    personSelection = (SelPersonInfo) parcelable;
                    addReceiver(personSelection);
                }
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommonUtils2.showSoftInput3(context, noticeReceiver.leftReceiverView.inputView);
                }
            }, 200);

        } else if (requestCode == 65367) {
            if (resultCode == RESULT_OK && data != null) {
                // The copy-to set is replaced and shown in the same way, with the keyboard
                // reopening on the copy-to input.
                Parcelable parcelable = data.getParcelableExtra("selPersonInfoCs");
                if (parcelable instanceof SelPersonInfo) {
                    selectedPersons = (SelPersonInfo) parcelable;
                    removeReceiver(selectedPersons);
                }
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommonUtils2.showSoftInput3(context, noticeReceiver.rightReceiverView.inputView);
                }
            }, 200);

        } else if (requestCode == 65360) {
            if (resultCode == RESULT_OK && data != null) {
                // Each returned location attachment is added, with a refresh after each one.
                ArrayList<Attachment> attachments = data.getParcelableArrayListExtra("attachmentList");
                if (attachments != null && !attachments.isEmpty()) {
                    for (Attachment attachment : attachments) {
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
            // A single note is added as its converted attachments.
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
                // The settings screen returns letter mode, comment permission (0 when absent) and
                // the remind info, which may be null.
                letterMode = data.getStringExtra("replyMode");
                allowComments = data.getIntExtra("allowComments", 0);
                remindInfo = data.getParcelableExtra("noticeRemindInfo");
                updateSendButton();
            }
        } else if (requestCode == 61224 && data != null) {
            if (resultCode == RESULT_OK) {
                // Link results build a type 25 web page attachment.
                handleShareIntent(data);
            }
        }
        if (needRefreshView) {
            topicGridView.refresh();
            updateSendButton();
        }
    }

    @Override
    public void onBackPressed() {
        // While a send or update runs, back does nothing.
        if (hasTitle || hasContent) {
            return;
        }
        Boolean hasUploadingTask = (Boolean) PreferenceUtils.getPreference(this, "UPLOADTASKSTATE", false);
        if (hasUploadingTask) {
            VideoUploadHelper.resumeUpload(this, contentView);
            return;
        }
        // An unfinished recording asks first. On OK, drafts restore their saved copy, other types
        // send, and the screen finishes.
        if (attachmentPanelOpen && !cancelled) {
            new CustomerDialog(this)
                    .setMessage("录音未完成，确定要退出编辑吗？")
                    .setCancelButton(R.string.cancel, null)
                    .setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (CreateNoticeActivity2.getNoticeType(CreateNoticeActivity2.this) == ListRequestCodes.REQUEST_CODE_DRAFT) {
                                saveDraftNow();
                            } else {
                                sendNotice();
                            }
                            finish();
                        }
                    })
                    .show();
            return;
        }

        if (noticeInfo != null) {
            if (TextUtils.isEmpty(noticeInfo.getTitle())) {
                noticeInfo.setTitle("");
            }
            if (TextUtils.isEmpty(noticeInfo.getContent())) {
                noticeInfo.setContent("");
            }
            // Drafts: an empty form or an unchanged one, receivers included, restores the copy and
            // leaves. If only the receivers changed the draft is saved, and that save closes the
            // screen; otherwise the user is asked.
            if (noticeType == ListRequestCodes.REQUEST_CODE_DRAFT) {
                SelPersonInfo selPersonInfo = GsonProvider.getGson().fromJson(noticeInfo.getSelPersonInfo(), SelPersonInfo.class);
                SelPersonInfo selPersonInfoCs = GsonProvider.getGson().fromJson(noticeInfo.getSelPersonInfoCs(), SelPersonInfo.class);
                if (isBlankText(titleEdit.getText().toString()) && isBlankText(contentEdit.getText().toString())
                        && selectedAlbumItems.size() == 0 && attachmentManager.getAttachments().size() == 0 && allRemindSent()) {
                    saveDraftNow();
                    finish();
                } else if (titleEdit.getText().toString().equals(noticeInfo.getTitle())
                        && contentEdit.getText().toString().equals(noticeInfo.getContent())
                        && isSameAlbum(selectedAlbumItems, selectedFiles)
                        && !attachmentManager.isChanged()
                        && (noticeInfo.getLetterMode() == null || letterMode.equals(noticeInfo.getLetterMode())) && allRemindSent()
                        && !isReceiverChanged(selPersonInfo, personSelection)
                        && !isReceiverChanged(selPersonInfoCs, selectedPersons)) {
                    saveDraftNow();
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
                // Sources 0, 1000 and 14 drop the draft and leave when nothing changed.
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
            // Letters have no title, so only content, images, attachments and reminders are
            // checked.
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
        // Taps within 500 ms of the last one are ignored.
        if (CommonUtils.isFastClick(500))
            return;
        if (v == titleLabel) {
            CommonUtils2.hideSoftInput(this, titleLabel);
            onBackPressed();
        } else if (v == contentView) {
            onSendClicked();
        } else if (v.getId() == R.id.iv_operation) {
            // With a pending recording the toggle switches between the footer panel and the
            // keyboard. Otherwise, footerMode 100 opens the operation fragment, whose picks arrive
            // in onFileSelected, and 101 closes the panel.
            hideInputPanels();
            if (attachmentPanelOpen) {
                if (footerMode == 100) {
                    showFooterPanel();
                } else if (footerMode == 101) {
                    showInputPanel();
                }
            } else {
                if (footerMode == 100) {
                    NoticeOperationFragment courseSelectFragment = new NoticeOperationFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("UI_FLAG", sourceKind);
                    bundle.putInt("mFrom", draftMode);
                    courseSelectFragment.setArguments(bundle);
                    courseSelectFragment.setListener(this);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fl_footer_panel, courseSelectFragment).commitAllowingStateLoss();
                    showFooterPanel();
                } else if (footerMode == 101) {
                    hidePanels();
                    onKeyboardHiden();
                }
            }
        } else if (v.getId() == R.id.iv_remind) {
            // When sourceKind equals REQUEST_CODE_CAMERA the icon opens the camera; otherwise it
            // opens the unread-remind settings under request 1.
            if (sourceKind == ListRequestCodes.REQUEST_CODE_CAMERA) {
                openCamera();
                hidePanels();
            } else {
                Intent intent = new Intent(this, NoticeUnreadRemindActivity.class);
                intent.putExtra("noticeRemindInfo", remindInfo);
                startActivityForResult(intent, 1);
            }
        } else if (v.getId() == R.id.iv_reply_mode) { //设置
            Intent intent = new Intent(this, NoticeSettingsActivity.class);
            // isLetter is true when the candidate preference is "100".
            intent.putExtra("isLetter", "100".equals(PreferenceUtils.getPreference(context, "sendCandidate_xr", "0")));
            intent.putExtra("replyMode", letterMode);
            intent.putExtra("allowComments", allowComments);
            intent.putExtra("noticeRemindInfo", remindInfo);
            startActivityForResult(intent, REQUEST_NOTICE_SETTINGS);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // New for each screen, and passed to AudioRecordManager when the screen stops recording.
        currentTopicId = UUID.randomUUID().toString();
        StatusBarHelper pageController = StatusBarHelper.of(this);
        pageController.setEnabled(false);
        context = this;
        noticeViewModel = ViewModelProviders.of(this).get(NoticeViewModel.class);
        noticeList = new ArrayList<NoticeInfo>();
        // The receiver sets are emptied before any intent data is applied.
        personSelection.clear();
        selectedPersons.clear();
        loaderManager = getSupportLoaderManager();
        draftStore = DraftNoticeStore.getInstance(this);
        rootView = getLayoutInflater().inflate(R.layout.create_notify_view2_header, null);
        noticeDbHelper = DraftNoticeStore.getInstance(this);
        notifyHistoryDao = notifyHistoryStore = historyChecker = new NotifyHistoryManager(this);

        setContentView(R.layout.create_notify_view2);

        preferences = getSharedPreferences("notice_info", Context.MODE_PRIVATE);

        Intent intent = getIntent();
        SelPersonInfo personInfo = intent.getParcelableExtra("selPersonInfo");
        SelPersonInfo mgrInfo = intent.getParcelableExtra("selPersonInfoCs");
        ArrayList<ContactPersonInfo> groupInfos = intent.getParcelableArrayListExtra("selSubjectItems");
        allowComment = intent.getBooleanExtra("canChangeReceiver", true);
        sourceKind = intent.getIntExtra("from_common", 0);
        panelState = intent.getIntExtra("send_type", -1);
        doneMode = intent.getIntExtra("isShowCs", 0);
        editMode = intent.getBooleanExtra("isRetracement", false);
        refreshTitle = intent.getStringExtra("tag");
        createMode = intent.getIntExtra(ListRequestCodes.EXTRA_CREATE_MODE, 0);
        // 259 is used when the intent has no camera extra.
        cameraMode = intent.getIntExtra("camera", 259);

        // The reply notice is parked in CacheManager by the caller and removed here, so it is read
        // once.
        replyNotice = (NoticeInfo) CacheManager.getInstance().get("replyNotice");
        if (replyNotice != null) {
            CacheManager.getInstance().remove("replyNotice");
            //判断回复的通知是否是审批结果,如果是则添加回复内容的抬头
        }

        if (replyNotice != null) {
            // For reply types 4001 and 4002, a first content line equal to 同意 or 拒绝 gets the
            // creator's name and a label prepended.
            if (replyNotice.getSourceType() == 4001 ||
                    replyNotice.getSourceType() == 4002) {
                String replyContent = replyNotice.getContent();
                String temp_content = replyContent.split("\n")[0];
                if (temp_content.equals("同意") || temp_content.equals("拒绝")) {
                    replyContent = replyNotice.getCreaterName() + "的审批意见: " + replyContent;
                    replyNotice.setContent(replyContent);
                }
            }

            // The reply notice comes first, then its replies; its reply list is detached
            // afterwards.
            noticeList.add(replyNotice);
            if (replyNotice.getReply() != null) {
                noticeList.addAll(replyNotice.getReply());
                replyNotice.setReply(null);
            }
        }

        if (personInfo != null) {
            personSelection = personInfo;
        }

        if (mgrInfo != null) {
            selectedPersons = mgrInfo;
        }

        if (groupInfos != null && !groupInfos.isEmpty()) {
            // Subject items are added to the main receivers as type 10.
            personSelection.addPersonList(groupInfos, 10);
        }

        noticeType = intent.getIntExtra(ListRequestCodes.EXTRA_TYPE, 0);
        extras = intent.getBundleExtra("args");
        noticeInfo = (NoticeInfo) CacheManager.getInstance().get("notice");
        if (noticeInfo != null) {
            CacheManager.getInstance().remove("notice");
        }
        // For TYPE_WITH_REPLY the first reply of the notice becomes replyNotice, and all replies
        // fill the list.
        if (noticeType == ListRequestCodes.TYPE_WITH_REPLY && noticeInfo != null
                && noticeInfo.getReply() != null && noticeInfo.getReply().size() > 0) {
            replyNotice = noticeInfo.getReply().get(0);
            noticeList.addAll(noticeInfo.getReply());
        }

        albumItems = new ArrayList<AlbumItem>();
        albumItemsCopy = new ArrayList<AlbumItem>();
        photoSelector = new RecentImagePopupWindow(this);
        if (noticeType == ListRequestCodes.TYPE_DRAFT) {
            // Drafts come from the noticeInfo key. Images, reply, receivers and reminders are
            // stored as JSON strings and parsed back below.
            noticeInfo = (NoticeInfo) CacheManager.getInstance().get("noticeInfo");
            if (noticeInfo != null) {
                CacheManager.getInstance().remove("noticeInfo");
            }
            draftNotice = (NoticeInfo) ParcelUtil.copyParcelable(noticeInfo);

            Type type = new TypeToken<ArrayList<TopicImage>>() {
            }.getType();
            Gson gson = GsonProvider.get();
            String imgStr = noticeInfo.getImgStr();
            // For any non-null Gson the instanceof test selects the instrumented fromJson wrapper;
            // both paths parse the same JSON.
            ArrayList<TopicImage> topicImageList = (ArrayList<TopicImage>) (!(gson instanceof Gson)
                    ? gson.fromJson(imgStr, type)
                    : NBSGsonInstrumentation.fromJson(gson, imgStr, type));
            noticeInfo.setImgs(topicImageList);

            String replyStr = noticeInfo.getReplyStr();
            gson = GsonProvider.get();
            replyNotice = !(gson instanceof Gson)
                    ? gson.fromJson(replyStr, NoticeInfo.class)
                    : NBSGsonInstrumentation.fromJson(gson, replyStr, NoticeInfo.class);
            if (replyNotice != null) {
                noticeList.add(replyNotice);
                if (replyNotice.getReply() != null) {
                    noticeList.addAll(replyNotice.getReply());
                    replyNotice.setReply(null);
                }
            }

            gson = GsonFactory.createGson();
            String selPersonInfoStr = noticeInfo.getSelPersonInfo();
            SelPersonInfo selPersonInfo = !(gson instanceof Gson)
                    ? gson.fromJson(selPersonInfoStr, SelPersonInfo.class)
                    : NBSGsonInstrumentation.fromJson(gson, selPersonInfoStr, SelPersonInfo.class);
            gson = GsonFactory.createGson();
            String selPersonInfoCsStr = noticeInfo.getSelPersonInfoCs();
            SelPersonInfo selPersonInfoCs = !(gson instanceof Gson)
                    ? gson.fromJson(selPersonInfoCsStr, SelPersonInfo.class)
                    : NBSGsonInstrumentation.fromJson(gson, selPersonInfoCsStr, SelPersonInfo.class);

            if (selPersonInfo != null) {
                personSelection = selPersonInfo;
            }

            if (selPersonInfoCs != null) {
                selectedPersons = selPersonInfoCs;
            }

            // A draft of source type 0 sets sourceKind 1, so saving again keeps type 0.
            if (noticeInfo.getSourceType() == 0) {
                sourceKind = 1;
            }

            // The draft's tag becomes refreshTitle, so a send tags the notice again.
            if (!TextUtils.isEmpty(noticeInfo.getTag())) {
                refreshTitle = noticeInfo.getTag();
            }

            gson = GsonFactory.createGson();
            String remindInfoStr = noticeInfo.getRemindInfo();
            NoticeRemindInfo noticeRemindInfo = !(gson instanceof Gson)
                    ? gson.fromJson(remindInfoStr, NoticeRemindInfo.class)
                    : NBSGsonInstrumentation.fromJson(gson, remindInfoStr, NoticeRemindInfo.class);
            if (noticeRemindInfo != null) {
                remindInfo = noticeRemindInfo;
            }
        }

        // initViews needs rootView, noticeList and the mode fields set above, so it runs after
        // them.
        initViews();
        // After 300 ms, a new notice whose receivers may change opens the receiver input, or the
        // content when createMode is MODE_NO_DRAFT. Other cases open the content.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getNoticeInfo(CreateNoticeActivity2.this) == null && replyNotice == null
                        && isSendEnabled(CreateNoticeActivity2.this)) {
                    if (getSelectedCount(CreateNoticeActivity2.this) == 1) {
                        contentEdit.requestFocus();
                        KeyboardUtils.showKeyboard(noticeReceiver.leftReceiverView.inputView);
                    } else {
                        if (createMode == ListRequestCodes.MODE_NO_DRAFT) {
                            CommonUtils2.showSoftInput3(context, contentEdit);
                            return;
                        }
                        noticeReceiver.leftReceiverView.inputView.setFocusable(true);
                        KeyboardUtils.showKeyboard(noticeReceiver.leftReceiverView.inputView);
                    }
                } else {
                    CommonUtils2.showSoftInput3(context, contentEdit);
                }
            }
        }, 300);
        attachmentManager = new AttachmentManager(this);
        if (extras != null) {
            receiverMode = extras.getInt("mFrom");

            // In course mode classes without a name get a default one, the title becomes the
            // course name in book brackets, and the classes join the main receivers unless this is
            // a reply.
            if (receiverMode == 1) {
                ArrayList<Clazz> clazzes = extras.getParcelableArrayList("clazzList");

                if (clazzes != null && !clazzes.isEmpty()) {
                    for (Clazz clazz : clazzes) {
                        if (clazz != null) {
                            if (TextUtils.isEmpty(clazz.name)) {
                                clazz.name = "默认班级";
                            }
                        }
                    }
                }

                courseId = extras.getString("courseid");

                courseType = extras.getInt("isMirror", 0);
                mirrorKey = extras.getString("fid");

                courseName = extras.getString("courseName");
                titleEdit.setText("《" + courseName + "》");

                if (clazzes != null) {
                    if (noticeType != ListRequestCodes.TYPE_WITH_REPLY) {
                        personSelection.list_clazz.addAll(clazzes);
                    }
                    this.clazzes.addAll(clazzes);
                }

                updateSendButton();
            }

        }

        // A picture picked from the recent-picture popup is added only while the grid holds fewer
        // than maxImageCount images.
        photoSelector.setListener(new RecentImagePopupWindow.OnImageSelectedListener() {
            @Override
            public void onImageSelected(String imagePath) {
                if (getSelectedAlbumItem(CreateNoticeActivity2.this) != null) {
                    if (imageCount >= getMaxImageCount(CreateNoticeActivity2.this)) {
                        String str = String.format(getString(R.string.choose_pic_max_count),
                                getMaxImageCount(CreateNoticeActivity2.this));
                        ToastUtils2.showToast(CreateNoticeActivity2.this, str);
                        return;
                    }

                    addImage(imagePath);

                    doUpdateSendButton(CreateNoticeActivity2.this);

                }
            }
        });
        attachmentManager.bindView(attachmentLayout);

        if (noticeInfo != null) {
            fillNoticeContent();
        }

        // Stores "1" in course mode and null otherwise.
        String from = receiverMode == 1 ? "1" : null;
        PreferenceUtils.save(context, "ds", from);


        initReplyMode();
        if (noticeType == ListRequestCodes.TYPE_SHARE) {
            readIntentExtras();
        }

        if (noticeType == ListRequestCodes.TYPE_SEARCH) {
            initReplyIntent();
        }

        if (noticeType == ListRequestCodes.TYPE_FOLDER) {
            initReplyAllIntent();
        }

        if (noticeType == ListRequestCodes.TYPE_COURSE) {
            loadIntentExtras();
        }

        // An existing notice's attachments replace any list read from the intent.
        if (noticeInfo != null) {
            attachments = noticeInfo.getList_attachment();
        }

        // Forwarded pictures with a local path are added for new notices only.
        if (noticeInfo == null) {
            if (pictureInfos != null && !pictureInfos.isEmpty()) {
                for (int i = 0; i < pictureInfos.size(); i++) {
                    ForwardPictureInfo pictureInfo = pictureInfos.get(i);
                    if (!TextUtils.isEmpty(pictureInfo.getLocalPath())) {
                        addImage(pictureInfo.getLocalPath());
                    }
                }
            }
        }

        if (attachments != null) {
            replaceAttachments(attachments);
            setupResourceListener();
        }

        updateSendButton();
        // The receiver view is told whether this is a course notice, whether it is locked
        // (!allowComment && !editMode) and whether the copy-to set is empty.
        noticeReceiver.configure(!TextUtils.isEmpty(courseId)
                        || noticeInfo != null && noticeInfo.getSourceType() == 14,
                !allowComment && !editMode,
                selectedPersons.getSize() == 0);

        //设置回调
        noticeReceiver.setReceiverListener(new ViewNoticeReceiver.ReceiverListener() {
            @Override
            public void onPersonSelected(ContactPersonInfo contactPersonInfo) {
                accessAddContact(CreateNoticeActivity2.this, contactPersonInfo);
            }

            @Override
            public void onClazzSelected(Clazz clazz) {
                getClazzList(CreateNoticeActivity2.this).remove(clazz);
            }

            @Override
            public void onClearAll() {
                doUpdateSendButton(CreateNoticeActivity2.this);
            }

            @Override
            public void onFocusChanged(boolean gainFocus) {
                if (gainFocus) {
                    showReceiverPanel(CreateNoticeActivity2.this);
                } else {
                    hideReceiverPanel(CreateNoticeActivity2.this);
                }
            }

            @Override
            public void onOffsetChanged(int offset) {
                getNoticeListView(CreateNoticeActivity2.this).scrollListBy(offset);
            }

        });
        titleEdit.setOnClickListener(v -> noticeReceiver.resetFocus());
        contentEdit.setOnClickListener(v -> noticeReceiver.resetFocus());
        bindReceiverViews();
        // Registration is undone in onDestroy.
        EventBus.getDefault().register(this);
        // Snapshot that the autosave task compares with.
        lastTitle = titleEdit.getText().toString();
        lastContent = contentEdit.getText().toString();
        if (createMode != ListRequestCodes.MODE_NO_DRAFT) {
            startAutoSaveTimer();
        }

        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onKeyboardShow() {
        // The footer and the image hint hide at once. 30 ms later hidePanels resets the footer
        // state to closed.
        bottomLayout.setVisibility(View.GONE);
        contentView2.setVisibility(View.GONE);
        super.onKeyboardShow();
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                getBottomView(CreateNoticeActivity2.this).setVisibility(View.VISIBLE);
                hidePanels();
            }
        }, 30);

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Starts the 35-second background window after which autosave stops.
        lastSaveTime = System.currentTimeMillis();
        // The uploader is released here and rebuilt in onResume.
        topicGridAdapter.release();
        topicGridAdapter = null;
        CommonUtils2.hideSoftInput(this, getCurrentFocus());
    }


    @Override
    public boolean onReceiveMessage(int requestCode, Bundle data) {
        // A cloud file list in "value" becomes attachments and is consumed; otherwise the message
        // goes to super.
        if (data != null) {
            String value = data.getString("value");
            List<DalneTiaFile1> files = DalneTiaFileHelper.parseFileList(value, AccountManager.getInstance().getCurrentAccount());
            if (files != null) {
                addDalneTiaFiles(files);
                refreshAttachments();
                setupResourceListener();
                updateSendButton();
                return true;
            }
        }
        return super.onReceiveMessage(requestCode, data);
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        // Autosave is allowed again, and both receiver sets are pushed back into the view.
        lastSaveTime = 0;
        topicGridAdapter = new FileUploader(getApplicationContext());
        addReceiver(personSelection);
        removeReceiver(selectedPersons);
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Subscribe
    public void onStartDragReveiver(BitmapSizeParams params) {
        // Only events from this activity count. Width and height are kept as the drag coordinates,
        // and the list starts dragging the bitmap at the drop point.
        if (params.getContext() == this) {
            retryCount = params.getWidth();
            maxCount = params.getHeight();

            Point position = noticeReceiver.getDropPoint(retryCount, maxCount);
            noticeListView.startDrag(params.getBitmap(), position);
        }
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    public void startAutoSaveTimer() {
        // Runs 1 s after start and then every 3 s. The work is posted to the main handler because
        // it reads views.
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                getMainHandler(CreateNoticeActivity2.this).post(new Runnable() {
                    @Override
                    public void run() {
                        // 页面进入后台超过35秒后不再自动保存草稿
                        if (getLastSaveTime(CreateNoticeActivity2.this) > 0
                                && (System.currentTimeMillis() - getLastSaveTime(CreateNoticeActivity2.this)) > 35000) {
                            return;
                        }

                        // A save happens only when receivers exist or the form has content, and
                        // something differs from the onCreate snapshot. Example: paused 40 s ago
                        // gives 40000 > 35000, so nothing is saved.
                        if (((getPersonSelection(CreateNoticeActivity2.this).getSize() > 0
                                        || getSelectedPersons(CreateNoticeActivity2.this).getSize() > 0)
                                        || !(isBlankText(titleEdit.getText().toString())
                                        && isBlankText(contentEdit.getText().toString())
                                        && getAlbumItems(CreateNoticeActivity2.this).size() <= 0
                                        && getAttachmentManager(CreateNoticeActivity2.this).getAttachments().size() <= 0))) {
                            // 如果草稿内容没有变化，不再存草稿箱
                            if (TextUtils.equals(getLastTitle(CreateNoticeActivity2.this), titleEdit.getText().toString()) &&
                                    TextUtils.equals(getLastContent(CreateNoticeActivity2.this), contentEdit.getText().toString()) &&
                                    isSameAlbum(getAlbumItems(CreateNoticeActivity2.this), getLastAlbumItems(CreateNoticeActivity2.this)) &&
                                    !getAttachmentManager(CreateNoticeActivity2.this).isChanged()) {
                                return;
                            }

                            saveNoticeAsync(false);
                        }
                    }
                });

            }
        };
        timer.schedule(timerTask, 1000, 3000);
    }

    public void openChatGroupPicker() {
        Intent intent = new Intent(this, MyChatGroupsActivity.class);
        intent.putExtra(ListRequestCodes.EXTRA_TYPE, ListRequestCodes.TYPE_SELECT_GROUP);
        intent.putExtra("choiceModel", true);
        startActivityForResult(intent, 65348);
    }

    /**
     * One row per class: the class id plus comma-joined puids, with an empty stuid meaning the
     * whole class.
     */
    public class FanyaNoticeMissionItemModle implements Serializable {
        public String cid;
        public String stuid;

        public FanyaNoticeMissionItemModle(String clazzId, String studentId) {
            this.cid = clazzId;
            this.stuid = studentId;
        }
    }

    private File compressImage(String path) {
        Bitmap bitmap;
        try {
            // Out of memory while decoding returns null, so the image is skipped.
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
        File dir = new File(getExternalCacheDir(), "image");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The JPEG at quality 80 is named by the current time in the external cache image folder.
        // A write error is only printed, and the file is still returned.
        File file = new File(dir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            adjusted.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        adjusted.recycle();
        return file;
    }

    private boolean isBlankText(String text) {
        // Empty or whitespace-only text counts as blank; "  \n" gives true.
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

    private String buildSendJson(String title) {
        List<FanyaNoticeMissionItemModle> classModles = new ArrayList<>();

        Map<String, String> classIds = new HashMap<>();  //发送学生通知时
        // Example: A(c1,p1), B(c1,p2), C(c2,p3) give c1 with "p1,p2" and c2 with "p3". Contacts
        // without a class id are skipped.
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

        for (Clazz clazz : clazzList) {//发送选中班级
            classModles.add(new FanyaNoticeMissionItemModle(clazz.id, ""));
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("classes", new JSONArray(GsonFactory.getGson().toJson(classModles)));
            // The title argument must be a JSON object string; any JSONException returns null.
            jsonObject.put("message", new JSONObject(title));
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void sendNotice(String title) {
        // Posts IntHolder(-4) and sends the class JSON; the response is ignored.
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
        // There is no limit check here; callers check the limit first.
        AlbumItem albumItem = new AlbumItem();
        albumItem.setMediaPath(picPath);
        albumItems.add(albumItem);
        imageCount = albumItems.size();
        topicGridView.refresh();
    }

    private void trimHistory(int count) {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        // Its argument is passed as the second query argument, and use-type 1 entries are left
        // out. Example: 35 other entries lead to deleting the first 5 in query order, keeping 30.
        List<NotifyHistory> total = notifyHistoryDao.query(uid, count);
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
                    notifyHistoryDao.delete(history.getUserId(), history.getId(), history.getTargetType(), history.getNotifyType());

                }
            }
        }
    }

    private void sendRedPacketAttachments(String recordId) {
        // Each type 19 red packet is linked to the sent record: its id plus attachs JSON carrying
        // the record id and summary, all posted as one form field.
        ArrayList<Attachment> attachments = attachmentManager.getAttachments(Attachment.class, 19);
        if (attachments == null || attachments.isEmpty()) return;
        RedPaperParam redPaperParam = new RedPaperParam();
        redPaperParam.setSid(recordId);
        redPaperParam.setName(buildNoticeSummary());
        redPaperParam.setStype("5");
        JSONArray array = new JSONArray();
        try {
            for (Attachment attachment : attachments) {
                AttRedPacket attRedPacket = attachment.getAtt_red_packet();
                JSONObject object = new JSONObject();
                object.put("id", attRedPacket.getId());
                object.put("attachs", GsonFactory.getGson().toJson(redPaperParam));
                array.put(object);
            }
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
        // Each group becomes one attachment.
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

    private void sendImagesForResult(List<AlbumItem> images) {
        // The images are uploaded and their URLs collected. Title, detail and URLs go back as
        // EDResult with RESULT_OK; a failure only shows a toast.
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
                ToastUtils2.show(CreateNoticeActivity2.this, "发送失败，请稍后重试");
            }
        });

    }

    private void saveNoticeAsync(boolean t) {
        // Runs saveNotice off the main thread. True means a manual save, which finishes the screen
        // afterwards.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                saveNotice(t);
            }
        });
    }

    private void saveNotice(boolean t) {
        NoticeInfo notice = new NoticeInfo();
        String title = titleEdit.getText().toString();
        notice.setTitle(title);
        String detail = contentEdit.getText().toString();
        notice.setContent(detail);
        String attachmentStr = GsonFactory.getGson().toJson(attachmentManager.getAll());
        notice.setAttachment(attachmentStr);
        List<TopicImage> imgBean = new ArrayList<>();
        // The loop runs to the static imageCount, not to the list size.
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
        notice.setImgStr(GsonFactory.getGson().toJson(imgBean));
        notice.setCreaterName(AccountManager.getInstance().getCurrentAccount().getName());
        notice.setCreaterPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
        // Tag order: noticeTag, then the course tag (fyjx prefix when courseType is 1), then the
        // notice's own tag.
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

        // Editing keeps the notice's uu_id. Otherwise an existing draft row with the notice's id
        // supplies it. Outside editMode the server id and id code are kept.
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

        // Example: the first autosave creates draftId, and later saves reuse it, so one draft row
        // is updated.
        if (TextUtils.isEmpty(notice.getUu_id())) {
            if (TextUtils.isEmpty(draftId)) {
                draftId = UUID.randomUUID().toString();
            }
            notice.setUu_id(draftId);
        }
        // type_notice follows noticeType. The zero-or-one type saves "0" in editMode and "1"
        // otherwise; anything else saves "0".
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

        // New notices get 1000 for the "100" candidate, 0 for sourceKind 1, and 14 otherwise.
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
        // Receivers are stored as JSON so onCreate and onBackPressed can parse them back.
        notice.setSelPersonInfo(GsonProvider.get().toJson(personSelection));
        notice.setSelPersonInfoCs(GsonProvider.get().toJson(selectedPersons));
        // The copy of replyNotice carries the rest of noticeList as its replies, with element 0,
        // the reply notice itself, dropped.
        if (replyNotice != null && noticeList.size() > 0) { //转发的消息
            ArrayList<NoticeInfo> infos = new ArrayList<>(noticeList);
            infos.remove(0);
            NoticeInfo info = (NoticeInfo) ParcelUtil.copyParcelable(replyNotice);
            info.setReply(infos);
            notice.setReplyStr(GsonFactory.getGson().toJson(info));
        }
        notice.setLetterMode(letterMode);
        notice.setAllowComments(allowComments);
        notice.setDraft_type(imageRefreshPending ? 1 : 0);
        // 0 marks a manual save and 1 an autosave. draft_type 1 marks a save made offline.
        notice.setIsNormalSave(t ? 0 : 1);
        draftStore.saveOrUpdateDraft(notice);
        // On the main thread listeners are told; a manual save also stops autosave, syncs the row
        // and finishes.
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
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        // scale down so that the shorter edge is near 1080 px
        int sampleSize;
        // Example: a 4000×3000 image gives 3000/1080 = 2, while 1920×1080 gives 1 because 1080 is
        // not above 1080. The decoder rounds the sample size down to a power of two.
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
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public void onRecordingStopped() {
        cancelled = true;
    }

    @Override
    public void onFileSelected(int i) {
        // While a video upload is paused, the video option resumes it and every other option only
        // shows a toast.
        boolean isPauseUploading = PreferenceUtils.get(this, "UPLOADTASKSTATE", Boolean.valueOf(false));
        if (i == R.string.attach_video) {
            if (isPauseUploading) {
                VideoUploadHelper.resumeUpload(this, sendView);
            } else {
                VideoUploadHelper.openVideoSelector(this);
            }
            return;
        }
        if (isPauseUploading) {
            ToastUtils2.show(this, "视频上传中,请稍后...");
            return;
        }
        // Options are matched by their string resource id; ids not listed here are ignored.
        if (i == R.string.attach_take_pic) {//拍照
            openCamera();
            return;
        }

        if (i == R.string.attach_picture) {//图片
            openAlbum();
            return;
        }

        if (i == R.string.attach_note) {
            openPicturePicker();
            return;
        }

        if (i == R.string.attach_vote) {
            openWebPageFive();
            return;
        }

        if (i == R.string.attach_my) {
            openResourceSelector();
            return;
        }

        if (i == R.string.attach_yun_pan) {
            selectCloudFiles();
            return;
        }

        if (i == R.string.attach_qa) {
            openWebPageTwo();
            return;
        }

        if (i == R.string.attach_sign_in) {//签到
            openWebPageFour();
            return;
        }

        if (i == R.string.attach_preemptive_answer) {//抢答器
            openWebPageOne();
            return;
        }

        if (i == R.string.attach_sel_person) {//随机点人
            openWebPageThree();
            return;
        }
        if (i == R.string.attach_red_packet) {//红包
            openRedPacketFragment();
            return;
        }

        if (i == R.string.attach_live) {//直播
            openWebAppPage();
            return;
        }

        if (i == R.string.attach_remind) {
            openAddRemind();
            return;
        }

        if (i == R.string.attach_voice) {//语音
            onVoiceRecordClick();
            return;
        }

        if (i == R.string.attach_group) {//群组
            openGroupSelector();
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
            openGradeCreatePage();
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

        if (i == R.string.attach_voice_input) {
            showVoicePanel();
            return;
        }
    }

    private void showDeletePopup(View view, final int position) {
        // Example: a 200px cell with a 120px popup gives dx 40. dy = -(popup height + cell height)
        // places the popup above the cell.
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
                // The image at that position is removed and the count lowered before the grid and
                // button are redrawn.
                getAlbumItems(CreateNoticeActivity2.this).remove(position);
                CreateNoticeActivity2.imageCount--;
                getTopicGridView(CreateNoticeActivity2.this).refresh();
                doUpdateSendButton(CreateNoticeActivity2.this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();
        int dx = view.getWidth() > width ? (view.getWidth() - width) / 2 : 0;
        int dy = -height - view.getHeight();
        popupWindow.showAsDropDown(view, dx, dy);
        PopupManager.getInstance().register(popupWindow);
    }

    private String buildActiveIdsJson(int noticeId) {
        // Builds {"noticeid":"<id>","activeids":[{"activeid":...}]}. It returns null when there
        // are no type 15 attachments or on a JSON error.
        ArrayList<Attachment> activities = getType15Attachments();
        if (activities.isEmpty()) {
            return null;
        }
        try {
            JSONObject map = new JSONObject();
            map.put("noticeid", "" + noticeId);
            JSONArray activeids = new JSONArray();
            for (Attachment att : activities) {
                JSONObject aid = new JSONObject();
                aid.put("activeid", AttachmentTitleHelper.getActiveId(att));
                activeids.put(aid);
            }
            map.put("activeids", activeids);
            return NBSJSONObjectInstrumentation.toString(map);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void submitActiveIds(int noticeId) {
        String pushId = buildActiveIdsJson(noticeId);
        if (pushId == null) {
            return;
        }
        // The response is ignored.
        LiveData<Resource2<Result<String>>> liveData = noticeViewModel.postActiveIds(pushId);
        liveData.observe(this, new Observer<Resource2<Result<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result<String>> result) {
            }
        });
    }

    private void submitNotice(MultipartBody body) {
        NoticeApi noticeApi = ApiClient.forBaseUrl("https://notice.elnoren.com/").create(NoticeApi.class);
        LiveData<Resource2<TData<NoticeInfo>>> liveData = noticeApi.sendNoticeMultipart(body);
        liveData.observe(this, new Observer<Resource2<TData<NoticeInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoticeInfo>> result) {
                // Only success and error states are handled. Both clear hasTitle; an error also
                // hides the progress view and offers draft or retry.
                if (result.isSuccessful()) {
                    CreateNoticeActivity2.setSubmitting(CreateNoticeActivity2.this, false);
                    accessHandleNoticeResult(CreateNoticeActivity2.this, result.data);
                } else if (result.isError()) {
                    CreateNoticeActivity2.setSubmitting(CreateNoticeActivity2.this, false);
                    CreateNoticeActivity2.this.progressView.setVisibility(View.GONE);
                    onRequestFailed(CreateNoticeActivity2.this);
                }
            }
        });
    }

    private void saveSelectedPersons(SelPersonInfo result) {
        // 1 is stored for notices and 0 for letters (candidate "100").
        int notifyType = !"100".equals(PreferenceUtils.get(this, "sendCandidate_xr", "100")) ? 1 : 0;
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();

        ArrayList<Group> groups = result.list_group;
        ArrayList<Clazz> clazz = result.list_clazz;
        ArrayList<ContactsDepartmentInfo> list_dept = result.list_dept;
        ArrayList<ContactPersonInfo> list_person = result.list_person;
        ArrayList<AttChatGroup> list_chat_group = result.list_chat_group;
        List<NotifyHistory> list = new ArrayList<>();

        if (groups != null) {
            // One history row is built per receiver with a target type: 1 group, 4 class, 2
            // department, 3 person keyed by puid, 5 chat group. A missing person avatar is filled
            // from the stored row.
            for (Group rb : groups) {
                if (rb == null) {
                    continue;
                }
                NotifyHistory nh = new NotifyHistory();
                nh.setUserId(uid);
                nh.setId(rb.getId());
                nh.setTargetType(1);
                Gson gson = GsonProvider.get();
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

        if (list.isEmpty()) {
            return;
        }

        // A row is written only when the list holds exactly one entry and isHistoryChanged reports
        // it. Trimming then runs whenever the list was not empty.
        if (list.size() == 1) {
            if (isHistoryChanged(uid, list.get(0))) {
                notifyHistoryStore.save(list.get(0));
            }
        }

        trimHistory(notifyType);
    }

    public void onNoticeSubmitted(int code, String message) {
        NoticeInfo info = parentNotice;
        // The update event carries parentNotice's id, or 0 when there is none.
        int noticeId = info != null ? info.getId() : 0;
        EventBus.getDefault().post(new NoticeUpdateEvent(noticeId));
        Timer currentTimer = timer;
        if (currentTimer != null) {
            currentTimer.cancel();
        }
        String uuid;
        // The draft row removed is draftId's or the notice's uu_id. The sync manager gets an empty
        // uuid when neither exists.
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
        setResult(RESULT_OK);
        finish();
    }

    private ContentBody toStringBody(String value) {
        StringBody body;
        try {
            // UTF-8 text body; an encoding error gives null.
            body = new StringBody(value, Charset.forName("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            body = null;
        }
        return body;
    }

    public void initNoticeListAdapter(List<NoticeInfo> list, Context context) {
        // The adapter gets a new list holding the notices at this moment.
        noticeListAdapter = new NoticeListAdapter(context, new ArrayList<Parcelable>(list));
    }

    public static boolean setAttachmentPanelOpen(CreateNoticeActivity2 activity, boolean open) {
        activity.attachmentPanelOpen = open;
        return open;
    }

    public static File accessCompressToCacheFile(CreateNoticeActivity2 activity, String path) {
        return activity.compressImage(path);
    }

    public static void accessAddGroups(CreateNoticeActivity2 activity, List list) {
        activity.bindGroupAttachments(list);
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

    public static void accessHandleNoticeResult(CreateNoticeActivity2 activity, TData data) {
        activity.handleNoticeResult(data);
    }

    /**
     * Stores the verification code sent as pcode and returns it.
     */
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

    public static List getAlbumItems(CreateNoticeActivity2 activity) {
        return activity.albumItems;
    }

    public static List getLastAlbumItems(CreateNoticeActivity2 activity) {
        return activity.albumItemsCopy;
    }

    public static String getLastTitle(CreateNoticeActivity2 activity) {
        return activity.lastTitle;
    }

    public static String getLastContent(CreateNoticeActivity2 activity) {
        return activity.lastContent;
    }

    public static NoticeInfo getNoticeInfo(CreateNoticeActivity2 activity) {
        return activity.noticeInfo;
    }

    public static ArrayList<String> getImageUrls(CreateNoticeActivity2 activity) {
        return activity.imageUrls;
    }

    public static FrameLayout getBottomView(CreateNoticeActivity2 activity) {
        return activity.bottomLayout;
    }

    public static TopicGridView getTopicGridView(CreateNoticeActivity2 activity) {
        return activity.topicGridView;
    }

    public static CreateNoticeListView getNoticeListView(CreateNoticeActivity2 activity) {
        return activity.noticeListView;
    }

    public static Handler getMainHandler(CreateNoticeActivity2 activity) {
        return activity.handler;
    }

    public static int getSourceType(CreateNoticeActivity2 activity) {
        return activity.sourceType;
    }

    public static boolean isEditable(CreateNoticeActivity2 activity) {
        return activity.canEdit;
    }

    /**
     * Receivers may be changed (the canChangeReceiver extra).
     */
    public static boolean isSendEnabled(CreateNoticeActivity2 activity) {
        return activity.allowComment;
    }

    /**
     * The number of receivers chosen.
     */
    public static int getSelectedCount(CreateNoticeActivity2 activity) {
        return activity.personSelection.getSize();
    }

    public static AlbumItem getSelectedAlbumItem(CreateNoticeActivity2 activity) {
        return activity.currentAlbumItem;
    }

    public static boolean setImageRefreshPending(CreateNoticeActivity2 activity, boolean pending) {
        activity.imageRefreshPending = pending;
        return pending;
    }

    /**
     * The recording has stopped without being uploaded (read as cancelled).
     */
    public static boolean setUploadFlag(CreateNoticeActivity2 activity, boolean flag) {
        activity.cancelled = flag;
        return flag;
    }

    /**
     * A new notice is being sent (hasTitle).
     */
    public static boolean setSubmitting(CreateNoticeActivity2 activity, boolean submitting) {
        activity.hasTitle = submitting;
        return submitting;
    }

    /**
     * An existing notice is being updated (hasContent).
     */
    public static boolean setLoadingFlag(CreateNoticeActivity2 activity, boolean loading) {
        activity.hasContent = loading;
        return loading;
    }

    /**
     * Typing in the title and content is turned off while the voice input records.
     */
    public static void setInputEnabled(CreateNoticeActivity2 activity, boolean enabled) {
        activity.titleEdit.setEnabled(enabled);
        activity.contentEdit.setEnabled(enabled);
    }

    public static DraftNoticeStore getNoticeDao(CreateNoticeActivity2 activity) {
        return activity.noticeDbHelper;
    }

    public static void refreshAttachmentViews(CreateNoticeActivity2 activity) {
        activity.refreshAttachments();
    }

    public static void refreshNoticeList(CreateNoticeActivity2 activity) {
        // Does nothing until initViews has built the adapter.
        if (activity.noticeListAdapter != null) {
            activity.noticeListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A send or update request failed: the generic failure dialog offers saving a draft or
     * sending again.
     */
    public static void onRequestFailed(CreateNoticeActivity2 activity) {
        activity.showSendFailedDialog();
    }

    private void addContact(ContactPersonInfo item) {
        // Only course mode keeps contacts, and an item already present is not added again.
        if (receiverMode != 1)
            return;
        if (!contacts.contains(item)) {
            contacts.add(item);
        }
    }

    /**
     * The keyboard goes away before a footer panel is opened or closed.
     */
    private void hideInputPanels() {
        CommonUtils2.hideSoftInput(this, getCurrentFocus());
    }

    /**
     * Back to typing: the keyboard opens on the content.
     */
    private void showInputPanel() {
        CommonUtils2.showSoftInput3(context, contentEdit);
    }

    private void refreshAttachments() {
        attachmentManager.refresh();
    }

    /**
     * After attachments or images were added the count of images follows the album list and the
     * image grid is redrawn.
     */
    private void addImageData() {
        imageCount = albumItems.size();
        topicGridView.refresh();
    }

    /**
     * The recording that was not uploaded is given up.
     */
    private void discardRecording() {
        cancelled = false;
        attachmentPanelOpen = false;
        // The recorder instance is released as well.
        AudioRecordManager.releaseInstance();
    }

    private void addAttachment(Attachment attachment) {
        // Null is ignored; the attachment is passed to the manager as a one-element list.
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

    private void addChatGroups(List<ConversationInfo> list) {
        if (list == null) {
            return;
        }
        attachmentManager.insertItems(list, new AttachmentManager.AttachmentConvertCallback<ConversationInfo>() {
            @Override
            public List<Attachment> convert(ConversationInfo data) {
                // Each conversation becomes one attachment.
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
        // Same addItem path as replaceAttachment; null is ignored.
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
        // The view is redrawn once after the whole list is added.
        attachmentManager.refresh(false);
    }

    private void addResources(List<Resource> data) {
        attachmentManager.addItems(data, new AttachmentManager.AttachmentConvertCallback<Resource>() {
            @Override
            public List<Attachment> convert(Resource data) {
                Attachment att = AttachmentConverter.fromResource(data, AccountManager.getInstance().getCurrentAccount());
                List<Attachment> list = new ArrayList<>();
                // Resources that convert to null are dropped.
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
     * The callback converts each file on its own, so every file yields only its own attachments.
     */
    private void addDalneTiaFiles(final List<DalneTiaFile1> files) {
        if (files == null) {
            return;
        }
        attachmentManager.addItems(files, new AttachmentManager.AttachmentConvertCallback<DalneTiaFile1>() {
            @Override
            public List<Attachment> convert(DalneTiaFile1 data) {
                // Converts only the given file.
                return (ArrayList) DalneTiaFileHelper.toAttachments(Collections.singletonList(data));
            }

            @Override
            public Class<DalneTiaFile1> getDataClass() {
                return DalneTiaFile1.class;
            }
        });
    }

    @Override
    public void onEditorCleared() {
        // The recording is marked pending and not stopped.
        attachmentPanelOpen = true;
        cancelled = false;
    }

    /**
     * A paused recording goes on, as a new one starts.
     */
    @Override
    public void openPanel() {
        onEditorCleared();
    }

    /**
     * A paused recording is not finished, so leaving asks to finish it rather than to upload it.
     */
    @Override
    public void onPanelCollapsed() {
        cancelled = false;
    }

    @Override
    public void showUploading() {
        progressView.setVisibility(View.VISIBLE);
        // Shows the progress view with the recording-upload label; hideUploading hides it.
        actionView.setText("录音上传中.....");
    }

    /**
     * Removes the voice fragment. After this, the recorder for the current topic is stopped and the
     * panel is closed.
     */
    public void onRecordFinish() {
        Fragment f = getSupportFragmentManager().findFragmentByTag(VOICE_FRAGMENT_TAG);
        if (f != null) {
            getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
        }
        attachmentPanelOpen = false;
        AudioRecordManager.onOwnerStopped(currentTopicId);
        hidePanels();
    }

    @Override
    public void closeVoicePanel() {
        // Reopens the footer only when it is closed.
        if (footerMode == 100) {
            showFooterPanel();
        }
    }

    /**
     * Behaves like finishing a recording, except the audio recorder is not told to stop.
     */
    @Override
    public void clearDraftAndClose() {
        Fragment f = getSupportFragmentManager().findFragmentByTag(VOICE_FRAGMENT_TAG);
        if (f != null) {

            getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
        }
        attachmentPanelOpen = false;
        hidePanels();
    }

    public void setLastPictureTime(long time) {
        preferences.edit().putLong("last_picture_time", time).apply();
    }

    private ByteArrayOutputStream toJpegStream(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Compresses to an in-memory JPEG at quality 60.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        return baos;
    }

    private void handleShareIntent(Intent intent) {
        // The title, text, img and linker_url extras become a type 25 web page attachment.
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
        refreshAttachments();
        setupResourceListener();
    }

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
        // The label is the knowledge label directly followed by its name: "1.2" and "Intro" give
        // "1.2Intro". The card id comes from the first card when there is one.
        attCourse.setKnowledgeLabel(knowledge.label + knowledge.name);
        if (knowledge.cardList != null && !knowledge.cardList.isEmpty()) {
            attCourse.setCardId(knowledge.cardList.get(0).id);
        }
        attCourse.setKnowledgeUrl(String.format(ApiHosts.BASE_URL + "phone/nodedetailcontroller/visitnodedetail?courseId=%s&knowledgeId=%s", course.id, knowledge.id));
        attCourse.setCourseName(course.name);
        attachment.setAtt_course(attCourse);
        return attachment;
    }

    private void addTopicFolders(List<TopicFolder> topicFolders, final List<Group> groups) {
        attachmentManager.addConvertedList(topicFolders, new AttachmentManager.AttachmentConvertCallback<TopicFolder>() {
            @Override
            public List<Attachment> convert(TopicFolder item) {
                Group group = null;
                // The folder's circle id is matched to a group id as a string; 42 matches "42".
                // The last match wins, and no match returns null.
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
        // false selects the copy-to side of the receiver view.
        noticeReceiver.setPersonInfo(false, personSelection);
    }

    private void uploadNotice(MultipartBody body) {
        NoticeApi api = ApiClient.forBaseUrl("https://notice.service.example/").create(NoticeApi.class);
        final LiveData<Resource2<TData<NoticeInfo>>> liveData = api.uploadNoticeAttachment(body);
        liveData.observe(CreateNoticeActivity2.this, new Observer<Resource2<TData<NoticeInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoticeInfo>> resp) {
                // Same handling as submitNotice, through the upload endpoint.
                if (resp.isSuccess()) {
                    CreateNoticeActivity2.setSubmitting(CreateNoticeActivity2.this, false);
                    CreateNoticeActivity2.accessHandleNoticeResult(CreateNoticeActivity2.this, resp.data);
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
        // Example: 3000×2000 is scaled to a height of 1080, while 1000×1500 is returned unchanged
        // because its width is not above 1080.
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

    private void handleNoticeResult(TData<NoticeInfo> data) {
        // Nothing happens once the activity is destroyed. A null result offers draft or retry.
        if (CommonUtils2.isActivityDestroyed(this))
            return;
        progressView.setVisibility(View.GONE);
        if (data == null) {
            showSendFailedDialog();
            return;
        }
        final int result = data.getResult();
        if (result == 1) {
            final NoticeInfo noticeInfo = data.getData();
            final int id = noticeInfo.getId();
            final String idCode = noticeInfo.getIdCode();
            // Red packets are linked to the new id first. requestCode51 also drops the draft row.
            sendRedPacketAttachments(id + "");
            if (this.noticeType == ListRequestCodes.requestCode51)
                draftStore.delete(this.noticeInfo.getUu_id());

            if (noticeType == ListRequestCodes.requestCode45 || noticeType == ListRequestCodes.requestCode46) {
                ToastUtils2.showToast(this, "回复发表成功");
            } else if (noticeType == ListRequestCodes.requestCode48) {
                ToastUtils2.showToast(this, "转发成功");
            }
            boolean isObjectNotEmpty = false;
            // Except for requestCode39, course mode posts the class JSON. The follow-up call is
            // needed when the id is non-zero and classes or type 15 attachments exist, or when new
            // reminders exist.
            if (noticeType != ListRequestCodes.requestCode39) {
                if (this.receiverMode == 1) {
                    sendNotice(GsonProvider.getGson().toJson(noticeInfo));
                }
                isObjectNotEmpty = (id != 0 && (!personSelection.list_clazz.isEmpty() || !selectedPersons.list_clazz.isEmpty() || !getType15Attachments().isEmpty()));
            }
            final List<Attachment> remindAttachment = getNewRemindAttachments();
            if (!isObjectNotEmpty && remindAttachment.isEmpty()) {
                onNoticeSubmitted(id, idCode);
            } else {
                submitNotice(id, idCode, remindAttachment);
            }
        } else {
            final String errorMsg = data.getErrorMsg();
            // -1 and -2 open ErrorDialog, and -2 also asks for a code. Submitting stores the code
            // as pcode and sends again; closing the dialog clears the code.
            if (result == -1 || result == -2) {
                final ErrorDialog dialog = new ErrorDialog(this);
                dialog.init();
                dialog.setMessage(errorMsg);

                if (result == -2) {
                    dialog.showCodeError();
                }

                dialog.setOnCodeSubmitListener(new ErrorDialog.OnCodeSubmitListener() {
                    @Override
                    public void onSubmit(String input) {
                        CreateNoticeActivity2.setContent(CreateNoticeActivity2.this, input);
                        sendNotice();
                        dialog.dismiss();
                    }
                });
                dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        CreateNoticeActivity2.setContent(CreateNoticeActivity2.this, "");
                    }
                });
                dialog.show();
            } else {
                // Any other failure shows the server message and offers draft or retry.
                ToastUtils2.showError(this, errorMsg);
                showSendFailedDialog();
            }
        }
    }

    private void addSingleAttachment(Attachment item) {
        if (item == null)
            return;
        // Same conversion as addAttachment.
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
    public void hideUploading() {
        attachmentPanelOpen = false;
        progressView.setVisibility(View.GONE);
    }

    private boolean isHistoryChanged(String contentStr, NotifyHistory item) {
        // True when the row is not stored yet, or when its stored use type is not 1; contentStr
        // holds the uid.
        return !this.historyChecker.contains(item) ? true : this.historyChecker.query(contentStr, item.getId(), item.getTargetType(), item.getNotifyType()).getUseType() != 1;
    }

    private void submitNotice(final int noticeId, final String idCode, final List<Attachment> remindAttachment) {
        progressView.setVisibility(View.VISIBLE);
        // Fetches the sent notice by id and code. On result 1 it posts the activity ids, and
        // onNoticeSubmitted runs for any non-null reply.
        final LiveData<Resource2<TMsg<NoticeInfo>>> liveData = noticeViewModel.fetchMsgNotice(noticeId + "", idCode, null, "1");
        liveData.observe(CreateNoticeActivity2.this, new Observer<Resource2<TMsg<NoticeInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsg<NoticeInfo>> resp) {
                if (resp.isSuccess()) {
                    final TMsg<NoticeInfo> msgResult = resp.data;
                    if (msgResult == null)
                        return;
                    if (msgResult.getResult() == 1) {
                        CreateNoticeActivity2.accessSubmitActiveIds(CreateNoticeActivity2.this, noticeId);
                        final NoticeInfo msg = msgResult.getMsg();
                        if (!remindAttachment.isEmpty()) {
                            List<RemindBean> remindBeans = new ArrayList<>();
                            // attachments whose reminders still have to be created
                            List<Attachment> pendingAttachments = new ArrayList<>();
                            String sendMsg = null;
                            // The notice is turned into attachment JSON once. Reminders with an id
                            // are scheduled by creation time; new ones are scheduled together
                            // below.
                            for (Attachment attachment : remindAttachment) {
                                if (sendMsg == null) {
                                    Attachment att = AttachmentConverter.fromNotice(msg);
                                    sendMsg = GsonProvider.getGson().toJson(att);
                                }
                                AttRemind attRemind = attachment.getAtt_remind();
                                if (attRemind == null) continue;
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
                                    // Returned beans are matched by identity; the returned id is
                                    // stored and the bean dropped, so the reminder no longer
                                    // counts as new.
                                    for (RemindBean resultBean : resultBeans) {
                                        if (resultBean == attRemind.getRemindBean()) {
                                            attRemind.setRemindId(resultBean.getId());
                                            attRemind.setRemindBean(null);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    onNoticeSubmitted(noticeId, idCode);
                } else if (resp.isError()) {
                    CreateNoticeActivity2.onRequestFailed(CreateNoticeActivity2.this);
                }
            }
        });
    }

    private void addAlbumParts(MultipartBody.Builder builder, List<AlbumItem> selectedImagePaths) {
        if (selectedImagePaths != null && selectedImagePaths.size() > 0) {
            StringBuilder builderUrl = new StringBuilder();
            // Server images are joined as "u1;u2;" into files_url. Local ones are compressed
            // unless the original was asked for or getSize() is at most 200, and missing files are
            // skipped.
            for (AlbumItem item : selectedImagePaths) {
                if (item.isFromServer()) {
                    builderUrl.append(item.getMediaUrl());
                    builderUrl.append(";");
                } else {
                    if (TextUtils.isEmpty(item.getMediaPath()))
                        continue;
                    File file = new File(item.getMediaPath());
                    if (!item.isUploadOriginal() && item.getSize() > 200) {
                        file = compressImage(item.getMediaPath());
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

    private String joinReceiverNames(SelDataInfo receiverInfos) {
        StringBuilder receiverName = new StringBuilder();
        // Names are joined with "、" and the last separator is removed: "A" and "B" give "A、B".
        // Other receiver types are skipped.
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

        if (receiverName.length() > 0)
            receiverName.deleteCharAt(receiverName.length() - 1);

        return receiverName.toString();
    }

    public boolean isSameAlbum(List<AlbumItem> data, List<AlbumItem> selectedImagePaths) {
        // Compares media URLs only, ignoring order: [a,b] and [b,a] are equal. Local images have
        // no URL, so any two of them compare equal.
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

    private boolean isReceiverChanged(SelPersonInfo oldPerson, SelPersonInfo personSelection) {
        // Compares receivers by position, so the same receivers in another order count as a
        // change.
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

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void handleSelectedUri(Uri uri) {
        progressView.setVisibility(View.GONE);
        // The progress view is hidden, and a finished upload is appended as an attachment.
        VideoUploadHelper.uploadFromUriChecked(this, uri,
                new VideoUploadHelper.AttachmentListener() {
                    @Override
                    public void onAttachmentReady(Attachment attachment) {
                        progressView.setVisibility(View.GONE);
                        CreateNoticeActivity2.accessAppendAttachment(CreateNoticeActivity2.this, attachment);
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
                // One note can yield several attachments.
                return app.mobile.core.attachment.AttachmentConverter.toAttachmentsFromNote(CreateNoticeActivity2.this, item, true);
            }

            @Override
            public Class<Note> getItemClass() {
                return Note.class;
            }
        });
    }

    private void addReceiver(SelPersonInfo personSelection) {
        // true selects the main receiver side of the view.
        noticeReceiver.setPersonInfo(true, personSelection);
    }

    public void confirmDiscardRecording(final Runnable onConfirmed) {
        final CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage("录音还未上传，决定放弃录音发布吗？");
        // OK clears both recording flags, releases the recorder and then runs the action.
        dialog.setCancelButton(R.string.cancel, null).setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CreateNoticeActivity2.setUploadFlag(CreateNoticeActivity2.this, false);
                CreateNoticeActivity2.setAttachmentPanelOpen(CreateNoticeActivity2.this, false);
                AudioRecordManager.releaseInstance();
                onConfirmed.run();
            }
        });
        dialog.show();
    }

    @Override
    public void onAttachmentReady(Attachment attachment) {
        // A finished voice upload becomes an attachment. The record fragment is removed and the
        // footer closed.
        if (attachment != null) {
            addAttachment(attachment);
            setupResourceListener();
        }
        Fragment voiceFragment = getSupportFragmentManager().findFragmentByTag(VOICE_FRAGMENT_TAG);
        if (voiceFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(voiceFragment).commitAllowingStateLoss();
        }
        attachmentPanelOpen = false;
        progressView.setVisibility(View.GONE);
        hidePanels();
    }

    /**
     * Chat input callbacks that this screen does not react to.
     */
    @Override
    public void onInputTypeChanged(int type) {

    }

    @Override
    public void onSmileSelected(SmileUtils.SmileData data) {

    }

    @Override
    public void onExpressionSelected(ExpressionInfo expressionInfo) {

    }

    @Override
    public void onMessageSent(CharSequence text, ChatMsgReply replyInfo, ConfirmCallback callback) {

    }

    @Override
    public void onInputToggled(boolean recording) {

    }

    public void onRecordCancel() {

    }


    @Override
    public void onInputCleared() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loader callbacks for updating an existing notice through loader 6.
     */
    @NBSInstrumented
    public final class NoticeSubmitCallback implements LoaderManager.LoaderCallbacks<TData<NoticeInfo>> {

        public NoticeInfo notice;

        public NoticeSubmitCallback(NoticeInfo notice) {
            this.notice = notice;
        }

        @Override
        public Loader<TData<NoticeInfo>> onCreateLoader(int id, Bundle args) {
            if (id == 6) {
                Map<String, Object> fieldsMap = new HashMap<String, Object>();
                Map<String, File> filesMap = new HashMap<String, File>();

                // The update sends uid, noticeId and sid, with title and content as "" when empty.
                fieldsMap.put("uid", AccountManager.getInstance().getCurrentAccount().getUid());
                fieldsMap.put("noticeId", notice.getId() + "");
                fieldsMap.put("sid", notice.getIdCode());
                String title = titleEdit.getText().toString();
                if (!TextUtils.isEmpty(title)) {
                    fieldsMap.put("title", title);
                } else {
                    fieldsMap.put("title", "");
                }
                String content = contentEdit.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    fieldsMap.put("content", content);
                } else {
                    fieldsMap.put("content", "");
                }
                if (getRemindInfo(CreateNoticeActivity2.this) != null) {
                    if (!StringUtils2.isEmpty(getRemindInfo(CreateNoticeActivity2.this).getSend_msg_email() + ""))//email
                        fieldsMap.put("send_msg_email", getRemindInfo(CreateNoticeActivity2.this).getSend_msg_email() + "");

                    if (!StringUtils2.isEmpty(getRemindInfo(CreateNoticeActivity2.this).getSend_msg_sms() + ""))//短信
                        fieldsMap.put("send_msg_sms", getRemindInfo(CreateNoticeActivity2.this).getSend_msg_sms() + "");
                    if (!StringUtils2.isEmpty(getRemindInfo(CreateNoticeActivity2.this).getSend_msg_time() + ""))//短信时间
                        fieldsMap.put("send_msg_time", getRemindInfo(CreateNoticeActivity2.this).getSend_msg_time() + "");
                    if (!StringUtils2.isEmpty(getRemindInfo(CreateNoticeActivity2.this).getSend_email_time() + ""))//邮箱时间
                        fieldsMap.put("send_email_time", getRemindInfo(CreateNoticeActivity2.this).getSend_email_time() + "");

                    if (!StringUtils2.isEmpty(getRemindInfo(CreateNoticeActivity2.this).getSend_msg_voice() + ""))//语音
                        fieldsMap.put("send_msg_voice", getRemindInfo(CreateNoticeActivity2.this).getSend_msg_voice() + "");
                    if (!StringUtils2.isEmpty(getRemindInfo(CreateNoticeActivity2.this).getSend_voice_time() + ""))//语音时间
                        fieldsMap.put("send_voice_time", getRemindInfo(CreateNoticeActivity2.this).getSend_voice_time() + "");

                    if (!StringUtils2.isEmpty(getRemindInfo(CreateNoticeActivity2.this).getSend_app_time() + ""))//推送
                        fieldsMap.put("send_app_time", getRemindInfo(CreateNoticeActivity2.this).getSend_app_time() + "");
                    if (!StringUtils2.isEmpty(getRemindInfo(CreateNoticeActivity2.this).getSend_msg_app() + ""))//推送
                        fieldsMap.put("send_msg_app", getRemindInfo(CreateNoticeActivity2.this).getSend_msg_app() + "");

                    if (!StringUtils2.isEmpty(getRemindInfo(CreateNoticeActivity2.this).getSend_msg_wx() + ""))//微信
                        fieldsMap.put("send_msg_wx", getRemindInfo(CreateNoticeActivity2.this).getSend_msg_wx() + "");
                    if (!StringUtils2.isEmpty(getRemindInfo(CreateNoticeActivity2.this).getSend_wx_time() + ""))//微信时间
                        fieldsMap.put("send_wx_time", getRemindInfo(CreateNoticeActivity2.this).getSend_wx_time() + "");
                }
                fieldsMap.put("letter_mode", getLetterMode(CreateNoticeActivity2.this));
                fieldsMap.put("allow_comments", getAllowComments(CreateNoticeActivity2.this) + "");

                List<AlbumItem> imagePathList = new ArrayList<>();
                int size = getAlbumItems(CreateNoticeActivity2.this).size();
                String currentImagePath = "";
                for (int i = 0; i < size; i++) {
                    AlbumItem item = (AlbumItem) getAlbumItems(CreateNoticeActivity2.this).get(i);
                    // Existing server images are joined with ";". New images go in as files,
                    // compressed unless the original was asked for.
                    if (item.isFromServer()) {// 已经存在的
                        currentImagePath += item.getMediaUrl() + ";";
                    } else {// 新加入的
                        imagePathList.add((AlbumItem) getAlbumItems(CreateNoticeActivity2.this).get(i));
                    }
                }
                if (imagePathList.size() > 0) {
                    for (AlbumItem item : imagePathList) {
                        if (item.isUploadOriginal()) {
                            filesMap.put("files", new File(item.getMediaPath()));
                        } else {
                            File file = accessCompressToCacheFile(CreateNoticeActivity2.this, item.getMediaPath());
                            if (file != null) {
                                filesMap.put("files", file);
                            }
                        }
                    }
                }
                // With no existing images files_url is ";".
                if (currentImagePath.length() == 0) {
                    currentImagePath = ";";
                }
                if (!TextUtils.isEmpty(currentImagePath)) {
                    fieldsMap.put("files_url", currentImagePath);
                } else {
                    fieldsMap.put("files_url", "");
                }

                ArrayList<Attachment> attachments = getAttachmentManager(CreateNoticeActivity2.this).getAttachments();
                if (attachments != null) {
                    Gson gson = GsonProvider.getGson();
                    String json = !(gson instanceof Gson) ? gson.toJson(attachments) : NBSGsonInstrumentation.toJson(gson, attachments);
                    if (!StringUtils2.isEmpty(json)) {
                        fieldsMap.put("attachment", json);
                    }
                }
                // The maps go into the loader's own bundle, which also carries the update url.
                args.putSerializable("fieldsMap", (Serializable) fieldsMap);
                args.putSerializable("filesMap", (Serializable) filesMap);
                return new DepDataLoader<>(context, args, NoticeInfo.class);
            }
            return null;
        }

        @Override
        public void onLoaderReset(Loader<TData<NoticeInfo>> arg0) {

        }

        @Override
        public void onLoadFinished(Loader<TData<NoticeInfo>> arg0, TData<NoticeInfo> data) {
            // Loader 6 is destroyed so the next update starts fresh, and hasContent is cleared.
            getLoaderManager(CreateNoticeActivity2.this).destroyLoader(6);
            progressView.setVisibility(View.GONE);

            setLoadingFlag(CreateNoticeActivity2.this, false);
            if (data.getResult() == 1) {
                if (getTimer(CreateNoticeActivity2.this) != null)
                    getTimer(CreateNoticeActivity2.this).cancel();
                // Forwarded notices, and notices whose type_notice is "1", have their local copy
                // removed by notice id and are synced again by uu_id. Listeners then get a
                // NoticeMarker event, even when no local copy was found.
                if (getSourceType(CreateNoticeActivity2.this) == ListRequestCodes.REQUEST_TRANSFORM_CODE
                        || "1".equals(getNoticeInfo(CreateNoticeActivity2.this).getType_notice())) {
                    NoticeInfo tempInfo = getNoticeDao(CreateNoticeActivity2.this)
                            .getDraftById(String.valueOf(getNoticeInfo(CreateNoticeActivity2.this).getId()));
                    if (tempInfo != null) {
                        getNoticeDao(CreateNoticeActivity2.this).delete(tempInfo.getUu_id());
                        NoticeSyncManager.getInstance(CreateNoticeActivity2.this).syncNotice(tempInfo.getUu_id());
                    }
                    EventBus.getDefault().post(new NoticeMarker());
                }

                Intent intent = new Intent();
                // The updated notice is parked in CacheManager for the caller. The toast runs
                // after finish.
                CacheManager.getInstance().put("noticeInfo", data.getData());
                setResult(Activity.RESULT_OK, intent);
                finish();
                ToastUtils2.show(context, data.getMsg());

            } else {
                ToastUtils2.show(context, data.getErrorMsg());
                onRequestFailed(CreateNoticeActivity2.this);
            }

        }
    }

    /**
     * Draws the image grid; the cell at position imageCount is the add cell.
     */
    public class ImageGridAdapter implements TopicGridView.GridAdapter {

        public LayoutInflater inflater;
        public ImageLoader imageLoader;
        public DisplayImageOptions displayOptions;

        private void initDisplayOptions() {
            // Images are loaded as RGB_565 with memory and disk caching turned off.
            displayOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(false).cacheOnDisk(false)
                    .build();
        }

        public ImageGridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance();
            initDisplayOptions();
        }

        @Override
        public int getCount() {
            // Returns imageCount in both branches.
            if (imageCount == getMaxImageCount(CreateNoticeActivity2.this)) {
                return getMaxImageCount(CreateNoticeActivity2.this);
            } else {
                return imageCount;
            }
        }

        @Override
        public View getView(View convertView, int pos) {
            ImageHolder holder;
            if (convertView == null) {
                holder = new ImageHolder();
                convertView = inflater.inflate(R.layout.item_noticeimg_grid, null, false);
                holder.imageView = (ImageView) convertView.findViewById(R.id.item_grid_image);
                convertView.setTag(holder);
            } else {
                holder = (ImageHolder) convertView.getTag();

                // A reused first cell is cleared while editing, and the pending-refresh flag is
                // reset.
                if (isEditable(CreateNoticeActivity2.this) && pos == 0) {
                    holder.imageView.setImageBitmap(null);
                    setImageRefreshPending(CreateNoticeActivity2.this, false);
                }
            }

            // The add cell is hidden at position 9.
            if (pos == imageCount) {// 加入时
                holder.imageView.setImageResource(R.drawable.topic_img_add);
                holder.imageView.setBackgroundResource(0);
                if (pos == 9) {
                    holder.imageView.setVisibility(View.GONE);
                }
            } else if (pos < getAlbumItems(CreateNoticeActivity2.this).size()) {
                String imagePath = "";
                AlbumItem item = (AlbumItem) getAlbumItems(CreateNoticeActivity2.this).get(pos);
                if (item.isFromServer()) {
                    imagePath = PathUtils.getLocalPath(item.getMediaPath());
                    if (!StringUtils2.isEmpty(imagePath)) {
                        File file = new File(imagePath);
                        if (!file.exists()) {
                            imagePath = item.getMediaPath();
                        } else {
                            imagePath = "file://" + imagePath;
                        }
                    }
                } else {
                    imagePath = item.getThumbPath();
                    if (StringUtils2.isEmpty(imagePath)) {
                        imagePath = item.getMediaPath();
                    } else {
                        File file = new File(imagePath);
                        if (!file.exists()) {
                            imagePath = item.getMediaPath();
                        }
                    }
                    imagePath = "file://" + imagePath;
                }
                imageLoader.displayImage(imagePath, holder.imageView, displayOptions);
                holder.imageView.setBackgroundResource(R.drawable.ic_topic_image_border);
            }
            return convertView;
        }

        public class ImageHolder {
            public ImageView imageView;
        }
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());

        super.onRestart();

        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());

        super.onStart();

        NBSAppInstrumentation.activityStartEndIns();
    }
}
