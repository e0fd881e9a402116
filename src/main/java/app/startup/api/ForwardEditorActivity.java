/*
 * Abstract base activity for composing a forwarded post. It collects title and content text, up to
 * nine images shown in a grid, and a list of attachments drawn from many pickers: album, camera,
 * notes, resources, cloud files, chats, groups, links, location, local files, voice recordings and
 * video. Subclasses supply the edit boxes, the title, the right button, the attach-menu items and
 * the starting attachments, and sending goes through an EditorCallback. Most picker results reach
 * the class through onActivityResult, a LiveData observer, a loader or a listener, then pass
 * through mergeAttachments and replaceAttachments, which drop duplicates against the shared
 * attachments list and redraw the attachment layout. The panelShown, recording and keyboardPending
 * flags track the voice panel and decide whether back or send first asks the user to discard an
 * unfinished recording.
 */
package app.startup.api;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.files.Result;
import com.elnoren.files.SelectOptions;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttLinker;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.ui.MyLocationMapActivity;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.forward.ForwardParams;
import com.elnoren.mobile.forward.SourceInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.AlbumGalleryActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.gartetor.loader.support.DataLoader;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.voicerecord.ui.VoiceRecordFragment;
import app.files.FilesIntents;
import chat.conversation.ui.SelectChatFragment;
import app.cloud.audio.DalneTiaFileHelper;
import app.launch.ResourceCache;
import app.attachment.menu.AttachmentManager;
import note.detail.NoteListFragment;
import app.event.PanelStateEvent;
import app.group.listing.GroupSelectorLauncher;
import app.util2.ToastUtils2;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.list.SwipeBackActivity;
import app.options.ActionSheet;
import app.account.RealNameAuthHelper;
import app.image3.VideoUploadHelper;
import app.cloud.audio.UploadListIntents;
import app.dalnetia.api.CloudUrls;
import app.api.ApiUrls;
import app.voicerecord.AudioRecordManager;
import app.swipeback.PopupManager;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.reflect.TypeToken;
import app.imaging.GsonProvider;
import app.imaging.AlbumIntentKeys;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转发编辑页
 */
@NBSInstrumented
public abstract class ForwardEditorActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Image cap passed to the album picker as imgMaxSize and to the camera as its maximum;
     * openCamera checks the same limit with a literal 9.
     */
    public static final int MAX_IMAGE_COUNT = 9;

    /**
     * Fragment tag for the voice recording fragment placed in fl_container; every lookup and
     * removal of the recorder goes through this tag.
     */
    public static final String VOICE_TAG = "voice";

    /**
     * Request codes for startActivityForResult and startFragmentForResult, all dispatched in
     * onActivityResult; REQUEST_LOAD_RESULT is instead used as a loader id and checked in
     * dispatchResult.
     */
    public static final int REQUEST_ALBUM = 0xf020;
    public static final int REQUEST_CAMERA = 0xf021;
    public static final int REQUEST_SELECT_NOTE = 0xf022;
    public static final int REQUEST_RESOURCE = 0xf023;
    public static final int REQUEST_WEB_VIEWER = 0xf024;
    public static final int REQUEST_ATTACHMENT = 0xf025;
    public static final int REQUEST_LOAD_RESULT = 0xf026;
    public static final int REQUEST_CLOUD_SELECT = 0xf027;
    public static final int REQUEST_ATTACHMENT_SELECT = 0xf028;
    public static final int REQUEST_IGNORED = 0xf030;
    public static final int REQUEST_ATTACHMENT_EDIT = 0xf031;
    public static final int REQUEST_ATTACHMENT_LIST = 0xf032;
    public static final int REQUEST_FILE_PICK = 0xf033;
    public static final int REQUEST_LOCATION = 0xf034;
    public static final int REQUEST_LINKER = 0xf035;
    public static final int REQUEST_UPLOAD = 0xf036;

    /**
     * Modes for switchPanel: MODE_PANEL shows the attachment menu and MODE_KEYBOARD opens the
     * voice recorder; MODE_NONE matches neither branch, so switchPanel then only hides the
     * keyboard.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_PANEL = 1;
    public static final int MODE_KEYBOARD = 2;

    /**
     * Receives the send action, either from the right button or after the user confirms the
     * discard dialog opened with send set to true.
     */
    public interface EditorCallback {
        /**
         * 发送
         */
        void send();
    }

    /**
     * The view fields below are null until initViews has run; only onCreate calls it, right after
     * setContentView.
     */
    public View container;
    public View loadingView;
    public View loadingView2;
    public View uploadingView;

    public TextView titleView;
    public Button leftButton;
    public Button rightButton;
    public EditText titleEdit;
    public EditText contentEdit;
    public ImageView cameraButton;
    public ImageView voiceButton;
    public View imageCountView;
    public TopicGridView imageGrid;

    public View bottomBar;
    public ImageButton addButton;
    public ImageView hideKeyboardButton;
    public FrameLayout panelContainer;

    public AttachmentViewLayout attachmentLayout;

    /**
     * Shows the grid of attach-menu items; its open listener, set in initViews, brings the camera
     * and voice buttons back whenever the menu opens.
     */
    public InputPanelManager panelManager = new InputPanelManager();

    /**
     * Created in onCreate after the views exist; addAttachment feeds single attachments through it
     * and resets it after each use.
     */
    public AttachmentManager attachmentManager;

    /**
     * The one attachment list that every merge and replace writes into; getAttachments and
     * buildSourceInfo hand out this same instance, and the layout's removal listener edits it in
     * place.
     */
    public List<Attachment> attachments = new ArrayList<>();

    /**
     * Selected images, shared by reference with ImageGridAdapter; setImages clears and refills
     * this instance rather than assigning a new list, so the adapter and this field keep pointing
     * at the same data.
     */
    public ArrayList<AlbumItem> images = new ArrayList<>();

    /**
     * May stay null; in that case the right button and the confirmed send dialog do nothing.
     */
    public EditorCallback callback;

    public File tempCameraFile;

    /**
     * panelShown is set when the voice panel opens and recording when the recorder reports a
     * cleared editor; while either is true, back, send and the add button first ask to discard.
     * keyboardPending records that a hidden-panel event was already posted, so setPanelState posts
     * at most one until the next show.
     */
    public boolean panelShown = false;
    public boolean recording = false;
    public boolean keyboardPending = false;

    /**
     * Generated once per onCreate and passed to every VoiceRecordFragment this activity opens, so
     * repeated recorder openings share one id.
     */
    public String recordUuid;

    /**
     * Created while the activity is constructed on the main thread, so the delayed keyboard
     * reactions posted through it run on the UI thread.
     */
    public Handler handler = new Handler();

    /**
     * Callbacks from VoiceRecordFragment. The closing callbacks remove the tagged fragment, clear
     * the flags and return to the attach menu through switchPanel(MODE_PANEL).
     */
    public VoiceRecordFragment.RecordPanelListener voiceListener = new VoiceRecordFragment.RecordPanelListener() {
        @Override
        public void openPanel() {
            panelShown = true;
            recording = false;
        }

        @Override
        public void clearDraftAndClose() {
            // commitAllowingStateLoss lets the removal go through even if the activity state has
            // already been saved.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(VOICE_TAG);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
            panelShown = false;
            recording = false;
            uploadingView.setVisibility(View.GONE);
            switchPanel(MODE_PANEL);
        }

        @Override
        public void hideUploading() {
            // Clears panelShown only; recording and the recorder fragment stay as they are.
            panelShown = false;
            uploadingView.setVisibility(View.GONE);
        }

        @Override
        public void onInputToggled(boolean canceled) {
        }

        @Override
        public void onRecordingStopped() {
        }

        @Override
        public void onPanelCollapsed() {
            // Collapsing drops the fragment but keeps the recording flag, unlike
            // clearDraftAndClose.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(VOICE_TAG);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
            panelShown = false;
            switchPanel(MODE_PANEL);
        }

        @Override
        public void onEditorCleared() {
            // With recording true, showing the keyboard reveals imageCountView, and both discard
            // dialogs switch to the "recording not uploaded" message.
            recording = true;
        }

        @Override
        public void onInputShown() {
        }

        @Override
        public void closeVoicePanel() {
            // Goes through setPanelState, which also hides the attach menu and the keyboard and
            // posts a panel event while panelShown is true and recording is false.
            setPanelState(View.VISIBLE);
        }

        @Override
        public void showUploading() {
            uploadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAttachmentReady(Attachment attachment) {
            // The recorder is removed before the finished recording joins the list, so the attach
            // menu reopens over an empty container.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(VOICE_TAG);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
            panelShown = false;
            recording = false;
            uploadingView.setVisibility(View.GONE);
            // addAttachment merges the recording into attachments without duplicates and redraws
            // the layout.
            addAttachment(attachment);
            switchPanel(MODE_PANEL);
        }
    };

    /**
     * Registered on ResourceCache before the resource selector opens. Each selected Resource is
     * converted using the current account; conversions that return null are dropped, and an empty
     * result leaves attachments untouched.
     */
    public ResourceCache.ResultCallback2 resourceListener = new ResourceCache.ResultCallback2() {
        @Override
        public void onResult(List<Resource> selectedResourceList) {
            List<Attachment> attachmentList = new ArrayList<>();
            for (Resource res : selectedResourceList) {
                Attachment attachment = AttachmentConverter.resourceToAttachment(res, AccountManager.getInstance().getCurrentAccount());
                if (attachment != null) {
                    attachmentList.add(attachment);
                }
            }
            if (!attachmentList.isEmpty()) {
                List<Attachment> list = mergeAttachments(attachmentList);
                replaceAttachments(list);
            }
        }
    };

    /**
     * Registered on the GroupSelectorLauncher singleton before the group selector starts. Only the
     * groups become attachments; topics, topic folders and subscribed groups are ignored.
     */
    public GroupSelectorLauncher.GroupSelectListener groupListener = new GroupSelectorLauncher.GroupSelectListener() {
        @Override
        public void onTopicsSelected(List<Group> groups, List<Topic> topics, List<TopicFolder> topicFolders, List<Group> subscribeGroups) {
            // onTopicsSelected skips null or empty group lists, while onGroupsSelected below does
            // not check its argument.
            if (groups != null && groups.size() > 0) {
                ArrayList<Group> sendGroups = new ArrayList<>();
                sendGroups.addAll(groups);
                // The caller's list is emptied once its contents are copied into sendGroups.
                groups.clear();
                List<Attachment> attachmentList = toGroupAttachments(sendGroups);
                List<Attachment> list = mergeAttachments(attachmentList);
                replaceAttachments(list);
            }
        }

        @Override
        public void onGroupsSelected(List<Group> groups) {
            ArrayList<Group> sendGroups = new ArrayList<>();
            sendGroups.addAll(groups);
            groups.clear();
            List<Attachment> attachmentList = toGroupAttachments(sendGroups);
            List<Attachment> list = mergeAttachments(attachmentList);
            replaceAttachments(list);
        }
    };

    /**
     * 需要子类实现
     *
     * @param editor editText
     */
    public abstract void initContentEdit(EditText editor);

    /**
     * 需要子类实现
     *
     * @param editor editText
     */
    public abstract void initTitleEdit(EditText editor);

    /**
     * 需要子类实现
     */
    public abstract LinkedHashMap<String, Integer> getAttachMenuItems();

    /**
     * 需要子类实现
     *
     * @param button button
     */
    public abstract void setupButton(Button button);

    /**
     * 需要子类实现
     *
     * @param textView view
     */
    public abstract void setupTitleView(TextView textView);

    /**
     * 考试
     */
    public abstract void openExamination();

    /**
     * 红包
     */
    public abstract void openRedPacket();

    /**
     * 签到
     */
    public abstract void openSignIn();

    /**
     * 提醒
     */
    public void openRemind() {

    }

    /**
     * 获取初始附件列表，子类实现
     *
     * @return 附件列表
     */
    public abstract List<Attachment> getInitialAttachments();

    /**
     * 显示附件面板或打开语音录制
     *
     * @param mode 模式
     */
    public void switchPanel(int mode) {
        // The keyboard is hidden first in both modes, including when the voice call check below
        // returns early.
        hideKeyboard();
        if (mode == MODE_PANEL) {
            showAttachmentMenu();
            addButton.setImageResource(R.drawable.note_panel_open);
            setPanelVisibility(View.VISIBLE);
        } else if (mode == MODE_KEYBOARD) {
            // While a voice call is active, recording is refused with a toast and the buttons keep
            // their current state.
            if (VoiceCallManager.isActive()) {
                ToastUtils2.showToast(this, "正在语音通话，请稍后再试");
                return;
            }
            openVoiceRecorder();
            // The camera and voice buttons are hidden while the recorder is open and reappear
            // through setPanelVisibility(View.VISIBLE).
            setPanelVisibility(View.GONE);
            addButton.setImageResource(R.drawable.note_panel_close);
        }
    }

    /**
     * Camera and voice buttons are always shown or hidden together.
     */
    private void setPanelVisibility(int visibility) {
        cameraButton.setVisibility(visibility);
        voiceButton.setVisibility(visibility);
    }

    /**
     * 预览已选图片
     */
    private void openGallery(List<AlbumItem> images, int position) {
        // The preview returns under REQUEST_ALBUM, the same code as the picker, so any removals
        // made in the gallery replace the image list through setImages.
        Intent intent = new Intent();
        intent.setClass(ForwardEditorActivity.this, AlbumGalleryActivity.class);
        //已选的图片
        intent.putExtra("selectedBmp", (Serializable) images);
        intent.putExtra("position", position);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * Each subclass hook (setupTitleView, setupButton, initTitleEdit, initContentEdit) runs right
     * after its view is found, so subclasses always receive non-null views.
     */
    public void initViews() {
        container = findViewById(com.elnoren.ocr.R.id.container);
        leftButton = findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        titleView = findViewById(com.elnoren.ocr.R.id.tvTitle);
        setupTitleView(titleView);
        rightButton = findViewById(R.id.btnRight);
        rightButton.setOnClickListener(this);
        setupButton(rightButton);

        titleEdit = findViewById(R.id.et_title);
        initTitleEdit(titleEdit);
        contentEdit = findViewById(R.id.et_content);
        initContentEdit(contentEdit);

        loadingView = findViewById(com.gartetor.R.id.loading);
        imageGrid = (TopicGridView) findViewById(R.id.gv_images);
        // The adapter receives the shared images list, so changes to images show up after
        // imageGrid.refresh().
        final ImageGridAdapter adpter = new ImageGridAdapter(this, images);
        imageGrid.setAdpter(adpter);
        adpter.setGridListener(new ImageGridAdapter.ImageGridListener() {
            @Override
            public void onRemove(int position) {
                // Removal by position from the shared list, followed by a grid refresh that also
                // hides the grid once the list is empty.
                images.remove(position);
                refreshImages();
            }

            @Override
            public void onPreview(int position) {
                // The keyboard is hidden before the gallery opens.
                CommonUtils2.hideSoftInput(ForwardEditorActivity.this, contentEdit);
                openGallery(images, position);
            }
        });

        bottomBar = findViewById(R.id.bottom_bar);
        addButton = (ImageButton) findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);
        hideKeyboardButton = (ImageView) findViewById(R.id.btn_hide_key_board);
        hideKeyboardButton.setOnClickListener(this);
        panelContainer = (FrameLayout) findViewById(R.id.fl_container);
        // The container starts hidden; openVoiceRecorder shows it and puts the recorder fragment
        // inside it.
        panelContainer.setVisibility(View.GONE);

        uploadingView = findViewById(R.id.tvUploading);
        loadingView2 = findViewById(R.id.loading2);

        attachmentLayout = (AttachmentViewLayout) findViewById(com.gartetor.R.id.attachmentLayout);
        cameraButton = (ImageView) findViewById(R.id.iv_camera);
        voiceButton = (ImageView) findViewById(R.id.iv_voice);

        imageCountView = findViewById(R.id.tvImageCount);
        // The image count view stays hidden until the keyboard is shown while recording is true.
        imageCountView.setVisibility(View.GONE);

        voiceButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);

        // When the attach menu opens, the keyboard icon switches to the open drawable and the
        // camera and voice buttons return.
        panelManager.setOpenListener(new InputPanelManager.PanelOpenListener() {
            @Override
            public void onOpen() {
                hideKeyboardButton.setImageResource(R.drawable.note_panel_open);
                setPanelVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_editor);

        // A fresh id for each creation, so a recreated activity does not reuse the previous
        // recording id.
        recordUuid = UUID.randomUUID().toString();
        // A null starting list is allowed and leaves attachments empty; the list is filled before
        // initViews so the refreshAttachmentView call below can show it.
        List<Attachment> list = getInitialAttachments();
        if (list != null) {
            attachments.addAll(list);
        }
        initViews();

        attachmentManager = new AttachmentManager(this);

        refreshAttachmentView();
    }

    @Override
    public void onDestroy() {
        // Clears the singleton listener so a later group selection is not delivered to this
        // destroyed activity's groupListener.
        GroupSelectorLauncher.getInstance().clearSelectListener();
        super.onDestroy();
    }

    /**
     * After 150 ms, if the attach menu or the voice container is still showing, the camera and
     * voice buttons are hidden and the close icon is set; otherwise only the open icon is set. The
     * image count view is hidden either way.
     */
    @Override
    public void onKeyboardHiden() {
        super.onKeyboardHiden();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (panelManager.isPanelShowing() || panelContainer.getVisibility() == View.VISIBLE) {
                    hideKeyboardButton.setImageResource(R.drawable.note_panel_close);
                    setPanelVisibility(View.GONE);
                } else {
                    hideKeyboardButton.setImageResource(R.drawable.note_panel_open);
                }
                imageCountView.setVisibility(View.GONE);
            }
        }, 150);
    }

    /**
     * After 150 ms both the attach menu and the voice container are closed, because the keyboard
     * takes their place; setPanelState(View.GONE) may also post a single hidden-panel event. The
     * image count appears only while recording.
     */
    @Override
    public void onKeyboardShow() {
        super.onKeyboardShow();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                panelManager.hidePanel();
                panelContainer.setVisibility(View.GONE);
                hideKeyboardButton.setImageResource(R.drawable.note_panel_open);
                setPanelVisibility(View.VISIBLE);
                setPanelState(View.GONE);
                if (recording) {
                    imageCountView.setVisibility(View.VISIBLE);
                }
            }
        }, 150);
    }

    /**
     * An empty list hides the layout. Otherwise the layout is set to edit mode with the shared
     * list, and a removal listener is attached again on each refresh.
     */
    private void refreshAttachmentView() {
        if (attachments.isEmpty()) {
            attachmentLayout.setVisibility(View.GONE);
        } else {
            attachmentLayout.setShowTailView(false);
            attachmentLayout.setEditMode(true);
            attachmentLayout.setAttachmentList(attachments);
            attachmentLayout.setVisibility(View.VISIBLE);
            attachmentLayout.setOnItemRemovedListener(new AttachmentViewLayout.OnItemRemovedListener() {
                @Override
                public void onItemRemoved(Attachment attachment) {
                    // compareTo here returns a boolean match, and only the first matching entry is
                    // removed from the shared list; the layout is not refreshed from this
                    // listener.
                    Iterator<Attachment> iterator = attachments.iterator();
                    while (iterator.hasNext()) {
                        Attachment a = iterator.next();
                        if (a.compareTo(attachment)) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * 刷新图片显示
     */
    private void refreshImages() {
        // The grid is refreshed first, then hidden when no images remain.
        imageGrid.refresh();
        if (images.isEmpty()) {
            imageGrid.setVisibility(View.GONE);
        } else {
            imageGrid.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null or empty menu returns before anything is shown. switchPanel still changes the add
     * icon and shows the camera and voice buttons in that case.
     */
    public void showAttachmentMenu() {
        LinkedHashMap<String, Integer> actions = getAttachMenuItems();
        if (actions == null || actions.isEmpty()) {
            return;
        }
        // Clicked labels are matched against localized strings, so the keys returned by
        // getAttachMenuItems must equal those strings. The first matching branch runs, and labels
        // that match nothing are ignored.
        panelManager.setItemListener(new InputPanelManager.PanelItemListener() {
            @Override
            public void onItemClick(String itemName) {
                if (StringUtils3.isEqual(itemName, getString(R.string.attach_picture))) {
                    openAlbumPicker();
                } else if (StringUtils3.isEqual(itemName, getString(R.string.attach_take_pic))) {
                    openCamera();
                } else if (StringUtils3.isEqual(itemName, getString(R.string.attach_note))) {
                    openNoteSelector();
                } else if (StringUtils3.isEqual(itemName, getString(R.string.attach_my))) {
                    openResourceSelector();
                } else if (StringUtils3.isEqual(itemName, getString(com.gartetor.R.string.attach_yun_pan))) {
                    openDalneTia();
                } else if (StringUtils3.isEqual(itemName, getString(R.string.attach_qa))) {
                    openWebViewerWithFieldsPlaceholder();
                } else if (StringUtils3.isEqual(itemName, getString(R.string.attach_red_packet))) {
                    openRedPacket();
                } else if (StringUtils3.isEqual(itemName, getString(R.string.attach_live))) {
                    openLive();
                } else if (StringUtils3.isEqual(itemName, getString(R.string.attach_sign_in))) {
                    openSignIn();
                } else if (StringUtils3.isEqual(itemName, getString(R.string.attach_examination))) {
                    openExamination();
                } else if (StringUtils3.isEqual(itemName, getString(R.string.attach_chat_group))) {
                    openAttachmentSelector();
                } else if (StringUtils3.isEqual(itemName, getString(R.string.attach_grouplist))) {
                    registerGroupListener();
                } else if (StringUtils3.isEqual(itemName, getString(R.string.attach_remind))) {
                    openRemind();
                } else if (StringUtils3.isEqual(itemName, getString(R.string.attach_voice))) {
                    // The voice item opens the recorder through switchPanel, so the voice call
                    // check there also applies.
                    switchPanel(MODE_KEYBOARD);
                } else if (StringUtils3.isEqual(itemName, getString(R.string.attach_video))) {
                    openVideoRecorder();
                } else if (StringUtils3.isEqual(itemName, getString(R.string.attach_local_file))) {
                    showFileSourceMenu();
                } else if (StringUtils3.isEqual(itemName, getString(R.string.attach_location))) {
                    openLocation();
                } else if (StringUtils3.isEqual(itemName, getString(R.string.attach_linker))) {
                    openLinker();
                }
            }
        });
        // The menu is anchored on container, then the voice container is hidden, so only one of
        // the two panels is visible at a time.
        panelManager.showPanel(this, container, actions);
        panelContainer.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Every exit path, including the fast-click return, closes the instrumentation bracket
        // opened here.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // A click that follows the previous one within 300 ms is ignored.
        if (CommonUtils.isFastClick(300)) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        int id = v.getId();
        if (id == R.id.btnLeft) {
            onBackPressed();
        } else if (id == R.id.btnRight) {
            // While a voice draft or recording exists, send first asks the user to discard it and
            // sends only after confirmation.
            if (panelShown || recording) {
                showDiscardDialog(true);
            } else if (callback != null) {
                callback.send();
            }
        } else if (id == R.id.btn_add) {
            CommonUtils2.hideSoftInput(ForwardEditorActivity.this, contentEdit);
            // With a voice draft present: if the recorder container is visible, a tap asks to
            // discard the recording; if it is hidden, the recorder is shown again and the camera
            // and voice buttons are hidden.
            if (panelShown || recording) {
                if (panelContainer.getVisibility() == View.VISIBLE) {
                    confirmDiscardRecording();
                } else {
                    addButton.setImageResource(R.drawable.note_panel_close);
                    setPanelVisibility(View.GONE);
                    setPanelState(View.VISIBLE);
                }
            } else {
                // With no voice state, the add button opens the attach menu.
                switchPanel(MODE_PANEL);
            }
        } else if (id == R.id.btn_hide_key_board) {
            CommonUtils2.hideSoftInput(ForwardEditorActivity.this, contentEdit);
        } else if (id == R.id.iv_voice) {
            CommonUtils2.hideSoftInput(ForwardEditorActivity.this, contentEdit);
            // The voice button reopens an existing draft instead of starting a new recorder.
            if (panelShown || recording) {
                addButton.setImageResource(R.drawable.note_panel_close);
                setPanelVisibility(View.GONE);
                setPanelState(View.VISIBLE);
            } else {
                switchPanel(MODE_KEYBOARD);
            }
        } else if (id == R.id.iv_camera) {
            // The camera button skips the attach menu and applies the nine-image limit in
            // openCamera.
            openCamera();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * On confirmation the audio recorder instance is released, the fragment and flags are reset,
     * and the attach menu reopens. Cancel has no listener and leaves everything unchanged.
     */
    public void confirmDiscardRecording() {
        CustomerDialog dialog = new CustomerDialog(this);
        if (recording) {
            dialog.setMessage("录音未上传，是否放弃上传？");
        } else {
            dialog.setMessageRes(R.string.recode_not_finish_message);
        }
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AudioRecordManager.releaseInstance();
                resetRecording();
                switchPanel(MODE_PANEL);
            }
        });
        dialog.show();
    }

    /**
     * Shared reset used after a confirmed discard; it mirrors the cleanup in
     * voiceListener.clearDraftAndClose but does not reopen the menu.
     */
    private void resetRecording() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(VOICE_TAG);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        panelShown = false;
        recording = false;
        uploadingView.setVisibility(View.GONE);
    }

    /**
     * Reached only after real-name certification in openLive; an active voice call blocks it with
     * a toast. Attachments come back under REQUEST_WEB_VIEWER.
     */
    private void openWebViewer() {
        if (VoiceCallManager.isActive()) {
            ToastUtils2.showToast(this, "正在语音通话，请稍后再试");
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.noteLiveUrl(this, 1));
        params.setUseClientTool(1);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_VIEWER);
    }

    /**
     * Unlike openWebViewer, no voice call check is made; the question page receives the post
     * fields from buildPostFields, and results come back under REQUEST_WEB_VIEWER.
     */
    private void openWebViewerWithFieldsPlaceholder() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.preAddQuestionUrl(this, 6));
        params.setPostFields(buildPostFields());
        params.setUseClientTool(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_VIEWER);
    }

    /**
     * The picker receives the current images and the cap, and its result replaces the whole image
     * list.
     */
    private void openAlbumPicker() {
        Intent intent = new Intent();
        intent.setClass(ForwardEditorActivity.this, AlbumActivity.class);
        intent.putExtra("selectedBmp", images);
        intent.putExtra(AlbumIntentKeys.MODE_KEY, 1);
        intent.putExtra("imgMaxSize", MAX_IMAGE_COUNT);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    private void openCamera() {
        // The limit is checked before the camera opens, so adding a tenth image from the camera is
        // refused with a toast.
        if (images.size() >= 9) {
            ToastUtils2.showToast(this, "亲，您添加的图片数量已经达到限制了哦~");
            return;
        }
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.withMaxImage(9);
        // During a voice call the camera still opens, but with a status code and a single-option
        // message that JCameraActivity receives in its config.
        if (VoiceCallManager.isActive()) {
            builder.withStatus(257);
            builder.withSingleOptMessage("正在语音通话，请稍后再试");
        }
        JCameraActivity.start(this, builder.build(), REQUEST_CAMERA);
    }

    private void openNoteSelector() {
        // choiceModel puts the note list into selection mode; selected notes come back through a
        // DataHolder id under REQUEST_SELECT_NOTE.
        Intent intent = new Intent(ForwardEditorActivity.this, NoteListFragment.class);
        intent.putExtra("choiceModel", true);
        startFragmentForResult(intent, REQUEST_SELECT_NOTE);
    }

    private void openResourceSelector() {
        // The intent may be null, in which case nothing opens; the callback is still registered on
        // ResourceCache.
        Intent intent = ResourceSelectorFragment.newIntent(ForwardEditorActivity.this, ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal());
        if (intent != null) {
            startActivityForResult(intent, REQUEST_RESOURCE);
        }
        // Results arrive through resourceListener rather than through onActivityResult.
        ResourceCache.getInstance().setCallback(resourceListener);
    }

    private void openLocation() {
        Intent intent = new Intent(this, MyLocationMapActivity.class);
        startActivityForResult(intent, REQUEST_LOCATION);
    }

    private void openLinker() {
        Intent intent = new Intent(this, NoteLinkerActivity.class);
        startActivityForResult(intent, REQUEST_LINKER);
    }

    /**
     * openWebViewer runs only after the certification helper confirms.
     */
    private void openLive() {
        RealNameAuthHelper.requireCertify(this, new RealNameAuthHelper.ConfirmListener() {
            @Override
            public void onConfirm() {
                openWebViewer();
            }
        });
    }

    private void registerGroupListener() {
        // The listener is set before the selector starts so the selection has somewhere to go.
        GroupSelectorLauncher.getInstance().setSelectListener(groupListener);
        GroupSelectorLauncher.startGroupSelector(this);
    }

    /**
     * The cloud selector allows up to 20 items, with resources and subscription items selectable
     * and resource folders selectable.
     */
    private void openDalneTia() {
        CloudSelectRules selectRules = new CloudSelectRules();
        selectRules.setMaxCount(20);
        List<String> supportExp = new ArrayList<>();
        selectRules.setSupportExp(supportExp);
        selectRules.setChooseResource(1);
        selectRules.setChooseSuKe(1);
        List<String> subscribeSupportExp = ResourceSelectorFragment.getSubscribeSupportExp();
        selectRules.setSubscribeSupportExp(subscribeSupportExp);
        selectRules.setResourceFolderSelectable(true);

        IDalneTiaService service = ARouter.getInstance().navigation(IDalneTiaService.class);
        LiveData<List<Object>> liveData = service.selectFiles(this, selectRules);
        // The observer is bound to this activity's lifecycle. Each emission converts cloud files
        // and resources into attachments, skips other object types and null conversions, and
        // merges them into the list.
        liveData.observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> objects) {
                if (objects != null) {
                    List<Attachment> attachments = new ArrayList<>();
                    for (Object object : objects) {
                        if (object instanceof DalneTiaFile1) {
                            DalneTiaFile1 dalneTiaFile = (DalneTiaFile1) object;
                            attachments.add(DalneTiaFileHelper.toAttachment(dalneTiaFile));
                        } else if (object instanceof Resource) {
                            Resource resource = (Resource) object;
                            Attachment attachment = AttachmentConverter.resourceToAttachment(resource, AccountManager.getInstance().getCurrentAccount());
                            if (attachment != null) {
                                attachments.add(attachment);
                            }
                        }
                    }
                    List<Attachment> list = mergeAttachments(attachments);
                    replaceAttachments(list);
                }
            }
        });
    }

    private void openVideoRecorder() {
        VideoUploadHelper.openVideoSelector(this);
    }

    private void openAttachmentSelector() {
        // The chat selector receives a copy of the current attachments as a parcelable list, and
        // its choices come back as ConversationInfo items.
        Intent intent = new Intent(this, SelectChatFragment.class);
        Bundle bundle = new Bundle();
        ArrayList<Attachment> list = new ArrayList<>();
        list.addAll(attachments);
        bundle.putParcelableArrayList("attachmentList", list);
        intent.putExtras(bundle);
        startFragmentForResult(intent, REQUEST_ATTACHMENT_SELECT);
    }

    /**
     * Offers two sources anchored on the title: the PC option opens a web upload page and the
     * local option opens the file picker. Cancel does nothing.
     */
    private void showFileSourceMenu() {
        ActionSheet popup = new ActionSheet();
        popup.show(this, buildFileSourceOptions());

        popup.setAnchor(titleView);

        popup.setListener(new ActionSheet.ActionSheetListener() {

            @Override
            public void onItemSelected(String content) {

                if (StringUtils3.isEqual(content, getResources().getString(com.gartetor.R.string.pupop_window_local_file))) {
                    openLocalFilePicker();
                } else if (StringUtils3.isEqual(content, getResources().getString(com.gartetor.R.string.pc_file))) {
                    openWebBrowser();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private List<String> buildFileSourceOptions() {
        List<String> list = new ArrayList<>();
        // The PC option is listed first; the listener matches by label text, not by position.
        list.add(getResources().getString(com.gartetor.R.string.pc_file));
        list.add(getResources().getString(com.gartetor.R.string.pupop_window_local_file));
        return list;
    }

    /**
     * Started without a result code, so files uploaded this way do not come back through
     * onActivityResult here.
     */
    private void openWebBrowser() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(CloudUrls.getDefaultUploadKeyUrl());
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openLocalFilePicker() {
        // Default options; the chosen file URIs come back under REQUEST_FILE_PICK and are then
        // uploaded.
        SelectOptions options = new SelectOptions();
        Intent intent = FilesIntents.createIntent(this, options);
        startActivityForResult(intent, REQUEST_FILE_PICK);
    }

    /**
     * 获取已添加的图片列表
     */
    public List<AlbumItem> getImages() {
        // Returns the live list, so callers see, and can change, the editor's own images.
        return images;
    }

    /**
     * Returns the live attachment list rather than a copy.
     */
    public List<Attachment> getAttachments() {
        return attachments;
    }

    /**
     * 关闭编辑页
     */
    public void finishEditor() {
        finish();
    }

    /**
     * The caller's list is emptied after its items are copied in; the camera branch therefore
     * builds a new list holding the old and new images before calling this.
     */
    public void setImages(List<AlbumItem> data) {
        images.clear();
        images.addAll(data);
        data.clear();
        refreshImages();
    }

    public void setRightEnabled(boolean enabled) {
        rightButton.setEnabled(enabled);
    }

    public void setCallback(EditorCallback callback) {
        this.callback = callback;
    }

    /**
     * Container visibility is always applied. Panel events are posted only in the draft state
     * (panelShown true, recording false): showing hides the menu and keyboard, posts a visible
     * event and resets keyboardPending; hiding posts one event and then stays quiet until the next
     * show.
     */
    public void setPanelState(int visible) {
        panelContainer.setVisibility(visible);
        if (panelShown && !recording) {
            boolean show = visible == View.VISIBLE;
            if (show) {
                panelManager.hidePanel();
                hideKeyboard();
                EventBus.getDefault().post(new PanelStateEvent(show));
                keyboardPending = false;
            } else if (!keyboardPending) {
                EventBus.getDefault().post(new PanelStateEvent(show));
                keyboardPending = true;
            }
        }
    }

    /**
     * Both getters trim surrounding whitespace, so text made only of spaces comes back as an empty
     * string.
     */
    public String getContentText() {
        return contentEdit.getText().toString().trim();
    }

    public String getTitleText() {
        return titleEdit.getText().toString().trim();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch below acts only on RESULT_OK with non-null data; any other combination
        // leaves the editor unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ALBUM) {
            // 选择图片
            if (resultCode == RESULT_OK && data != null) {
                // A missing list becomes an empty one, so a result without images clears the grid.
                ArrayList<AlbumItem> selectedImgs = (ArrayList<AlbumItem>) data.getSerializableExtra("selectedBmp");
                if (selectedImgs == null) {
                    selectedImgs = new ArrayList<>();
                }
                panelManager.hidePanel();
                setImages(selectedImgs);
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK && data != null) {
                JCameraResult result = data.getParcelableExtra("data");
                if (result != null) {
                    int mode = result.getOptMode();
                    // Option mode 1 returns images and mode 2 a video; any other mode is ignored.
                    if (mode == 1) {
                        List<Uri> uris = result.getImageUris();
                        if (uris != null && !uris.isEmpty()) {
                            List<AlbumItem> sendImages = new ArrayList<>();
                            // Existing images come first and the camera's images are appended
                            // after them, because setImages replaces the list.
                            sendImages.addAll(images);
                            for (Uri uri : uris) {
                                // Each image path is the scheme-specific part of the returned Uri.
                                String mediaPath = uri.getSchemeSpecificPart();
                                AlbumItem item = new AlbumItem();
                                item.setMediaPath(mediaPath);
                                sendImages.add(item);
                            }
                            setImages(sendImages);
                            tempCameraFile = null;
                            panelManager.hidePanel();
                        }
                    } else if (mode == 2) {
                        Uri uri = result.getVideoUri();
                        attachVideo(uri);
                    }
                }
            }
        } else if (requestCode == REQUEST_SELECT_NOTE) {
            // 选择笔记
            if (resultCode == RESULT_OK && data != null) {
                panelManager.hidePanel();
                List<Attachment> list = new ArrayList<>();
                // The notes travel through a DataHolder looked up by id; a blank id or a missing
                // holder yields no attachments.
                String holderId = data.getStringExtra("_note_data_holder_id");
                ArrayList<Parcelable> results = new ArrayList<>();
                if (!StringUtils3.isBlank(holderId)) {
                    DataHolder holder = DataHolder.find(holderId, SelectNoteData.class);
                    if (holder != null) {
                        SelectNoteData selectNoteData = (SelectNoteData) holder.getData();
                        if (selectNoteData != null) {
                            results.addAll(selectNoteData);
                        }
                    }
                }
                if (!results.isEmpty()) {
                    for (Parcelable parcelable : results) {
                        // A notebook can expand into several attachments, while a note becomes a
                        // single one; conversions returning null are dropped.
                        if (parcelable instanceof NoteBook) {
                            NoteBook notebook = (NoteBook) parcelable;
                            List<Attachment> attachmentList = app.mobile.core.attachment.AttachmentConverter.toAttachmentsFromNoteBook(this, notebook);
                            if (!attachmentList.isEmpty()) {
                                list.addAll(attachmentList);
                            }
                        } else if (parcelable instanceof Note || parcelable instanceof NoteInfo) {
                            Note note = (Note) parcelable;
                            Attachment attachment = AttachmentConverter.noteToAttachment(this, note, AccountManager.getInstance().getCurrentAccount());
                            if (attachment != null) {
                                list.add(attachment);
                            }
                        }
                    }
                }
                // Nothing is merged when no attachment was produced.
                if (!list.isEmpty()) {
                    List<Attachment> attachmentList = mergeAttachments(list);
                    replaceAttachments(attachmentList);
                }
            }
        } else if (requestCode == REQUEST_WEB_VIEWER) {
            if (resultCode == RESULT_OK && data != null) {
                panelManager.hidePanel();
                // The returned list is copied and then cleared before merging.
                ArrayList<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
                List<Attachment> list = new ArrayList<>();
                if (attachmentList != null) {
                    list.addAll(attachmentList);
                    attachmentList.clear();
                }
                if (!list.isEmpty()) {
                    list = mergeAttachments(list);
                    replaceAttachments(list);
                }
            }
        } else if (requestCode == REQUEST_ATTACHMENT) {
            if (resultCode == RESULT_OK && data != null) {
                panelManager.hidePanel();
                Attachment attachment = data.getParcelableExtra("attachment");
                if (attachment != null) {
                    List<Attachment> list = new ArrayList<>();
                    list.add(attachment);
                    list = mergeAttachments(list);
                    replaceAttachments(list);
                }
            }
        } else if (requestCode == REQUEST_CLOUD_SELECT) {
            if (resultCode == RESULT_OK && data != null) {
                // Cloud files arrive inside a nested bundle under "data", as "selectedCloudList".
                Bundle bundle = data.getBundleExtra("data");
                if (bundle != null) {
                    ArrayList<DalneTiaFile1> selectedFileList = bundle.getParcelableArrayList("selectedCloudList");
                    if (selectedFileList != null) {
                        List<Attachment> attachments = DalneTiaFileHelper.toAttachments(selectedFileList);
                        attachments = mergeAttachments(attachments);
                        replaceAttachments(attachments);
                    }
                }
            }
        } else if (requestCode == REQUEST_IGNORED) {

        } else if (requestCode == REQUEST_ATTACHMENT_SELECT) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<ConversationInfo> selectedItems = data.getParcelableArrayListExtra("selectedItems");
                if (selectedItems != null) {
                    List<Attachment> list = toChatAttachments(selectedItems);
                    list = mergeAttachments(list);
                    replaceAttachments(list);
                }
            }
        } else if (requestCode == REQUEST_ATTACHMENT_EDIT) {
            if (resultCode == RESULT_OK && data != null) {
                Attachment attachment = data.getParcelableExtra("attachment");
                // Goes through addAttachment, which returns without changes when the extra is
                // missing.
                addAttachment(attachment);
            }
        } else if (requestCode == 65332) {
            if (resultCode == RESULT_OK && data != null) {
                String videoPath = data.getStringExtra("video_uri");
                Uri videoUri = Uri.fromFile(new File(videoPath));
                attachVideo(videoUri);
            }
        } else if (requestCode == REQUEST_ATTACHMENT_LIST) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
                if (attachmentList != null) {
                    List<Attachment> list = mergeAttachments(attachmentList);
                    replaceAttachments(list);
                }
            }
        } else if (requestCode == REQUEST_FILE_PICK) {
            if (resultCode == RESULT_OK && data != null) {
                // Picked files are not attached directly; they are first sent to the upload list
                // under the "/Upload-Files" destination, and the uploaded cloud files come back
                // under REQUEST_UPLOAD.
                Result result = data.getParcelableExtra("result");
                ArrayList<Uri> uris = null;
                if (result != null) {
                    uris = result.getFileUriList();
                }
                if (uris != null && !uris.isEmpty()) {
                    UploadParams params = new UploadParams();
                    params.setDestination("/Upload-Files");
                    params.setMode(2);
                    Intent intent = UploadListIntents.createIntent(this, uris, params);
                    startActivityForResult(intent, REQUEST_UPLOAD);
                }
            }
        } else if (requestCode == REQUEST_UPLOAD) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<DalneTiaFile1> cloudList = data.getParcelableArrayListExtra("data");
                // Uploaded cloud files become attachments and merge into the list like other cloud
                // selections.
                if (cloudList != null && !cloudList.isEmpty()) {
                    List<Attachment> list = DalneTiaFileHelper.toAttachments(cloudList);
                    list = mergeAttachments(list);
                    replaceAttachments(list);
                }
            }
        } else if (requestCode == REQUEST_LINKER) {
            if (resultCode == RESULT_OK && data != null) {
                String title = data.getStringExtra("title");
                String text = data.getStringExtra("text");
                String img = data.getStringExtra("img");
                String url = data.getStringExtra("linker_url");
                AttLinker linker = new AttLinker();
                // String concatenation means a missing extra is stored as the text "null" rather
                // than as a null field.
                linker.setTitle("" + title);
                linker.setTextContent("" + text);
                linker.setImgUrl("" + img);
                linker.setUrl("" + url);
                Attachment attachment = new Attachment();
                // Wraps the link as a single attachment with type code 31, which is then merged
                // like any other.
                attachment.setAttachmentType(31);
                attachment.setAtt_linker(linker);
                List<Attachment> list = new ArrayList<>();
                list.add(attachment);
                list = mergeAttachments(list);
                replaceAttachments(list);
            }
        } else if (requestCode == REQUEST_LOCATION) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
                // The location page returns ready-made attachments, and an empty list is ignored.
                if (attachmentList != null && !attachmentList.isEmpty()) {
                    List<Attachment> list = mergeAttachments(attachmentList);
                    replaceAttachments(list);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While a voice draft or recording exists, back asks to discard and finishes only after
        // confirmation.
        if (panelShown || recording) {
            showDiscardDialog(false);
        } else {
            finishEditor();
        }
    }

    /**
     * The message depends on recording. On confirmation the audio recorder is released and then
     * either send runs or the editor closes, following the send argument; unlike
     * confirmDiscardRecording, the flags and fragment are not reset here.
     */
    public void showDiscardDialog(final boolean send) {
        CustomerDialog dialog = new CustomerDialog(this);
        if (recording) {
            dialog.setMessage("录音未上传，是否放弃上传？");
        } else {
            dialog.setMessageRes(R.string.recode_not_finish_message);
        }
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AudioRecordManager.releaseInstance();
                if (send) {
                    if (callback != null) {
                        callback.send();
                    }
                } else {
                    finishEditor();
                }
            }
        });
        dialog.show();
    }

    /**
     * 打开语音录制面板
     */
    public void openVoiceRecorder() {
        // The attach menu is hidden and the container shown, so the recorder takes the panel's
        // place.
        panelManager.hidePanel();
        panelContainer.setVisibility(View.VISIBLE);

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(VOICE_TAG);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment);
        }
        // A new fragment is built on every call, carrying recordUuid and voiceListener.
        VoiceRecordFragment recordFragment = new VoiceRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("record_uuid", recordUuid);
        recordFragment.setArguments(bundle);
        recordFragment.setPanelListener(voiceListener);

        // replace swaps out any fragment already in fl_container and tags the new one so later
        // lookups find it.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, recordFragment, VOICE_TAG).commitAllowingStateLoss();
    }

    public void hideKeyboard() {
        // Only acts when some view has focus, because its window token is needed to dismiss the
        // keyboard.
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Drives loadingView2, which is separate from uploadingView, the view the voice listener
     * toggles.
     */
    public void showUploading() {
        loadingView2.setVisibility(View.VISIBLE);
    }

    public void hideUploading() {
        loadingView2.setVisibility(View.GONE);
    }

    /**
     * Toggles the general loading view found in initViews.
     */
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 生成PostField参数
     */
    public HashMap<String, String> buildPostFields() {
        // Builds one entry holding JSON text, for example {"data": "{\"general\":0}"}; the
        // LinkedHashMap keeps insertion order. If the JSON step fails, the error is printed and an
        // empty map is returned.
        HashMap<String, String> fields = new LinkedHashMap<>();
        try {
            JSONObject data = new JSONObject();
            data.put("general", 0);
            fields.put("data", NBSJSONObjectInstrumentation.toString(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fields;
    }

    /**
     * Reads a "value" string as a cloud file list for the current account. Returns true once the
     * files are merged; returns false when the bundle is null or parsing yields null.
     */
    @Override
    public boolean onReceiveMessage(int what, Bundle b) {
        if (b != null) {
            String value = b.getString("value");
            ArrayList<DalneTiaFile1> dalneTiaFiles = DalneTiaFileHelper.parseFileList(value, AccountManager.getInstance().getCurrentAccount());
            if (dalneTiaFiles != null) {
                List<Attachment> list = DalneTiaFileHelper.toAttachments(dalneTiaFiles);
                list = mergeAttachments(list);
                replaceAttachments(list);
                return true;
            }
        }
        return false;
    }

    /**
     * Creates a DataLoader from the given args. On completion the loader is destroyed before
     * dispatch, so a later load with the same id starts over instead of returning a cached result.
     */
    public class ResultLoaderCallbacks implements LoaderManager.LoaderCallbacks<com.gartetor.loader.Result> {
        @Override
        public Loader<com.gartetor.loader.Result> onCreateLoader(int id, Bundle args) {
            return new DataLoader(ForwardEditorActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<com.gartetor.loader.Result> loader, com.gartetor.loader.Result result) {
            getSupportLoaderManager().destroyLoader(loader.getId());
            dispatchResult(loader.getId(), result);
        }

        @Override
        public void onLoaderReset(Loader<com.gartetor.loader.Result> loader) {
        }
    }

    /**
     * REQUEST_LOAD_RESULT is the only loader id acted on; other ids are dropped.
     */
    private void dispatchResult(int id, com.gartetor.loader.Result result) {
        if (id == REQUEST_LOAD_RESULT) {
            handleLoadResult(result);
        }
    }

    @SuppressWarnings("unchecked")
    private void handleLoadResult(com.gartetor.loader.Result result) {
        // A null result is ignored; an empty raw payload shows the result's message as a toast.
        if (result != null) {
            String jsonString = result.getRawData();
            if (StringUtils3.isEmpty(jsonString)) {
                ToastUtils2.showToast(this, result.getMessage());
                return;
            }
            try {
                JSONObject json = new JSONObject(jsonString);
                Gson gson = GsonProvider.getGson();
                Type type = new TypeToken<ArrayList<Attachment>>() {
                }.getType();
                // The "message" array is serialized back to text and read into an attachment list
                // through Gson with a TypeToken for ArrayList of Attachment; the instanceof checks
                // choose between plain calls and the instrumentation wrappers.
                JSONArray array = json.optJSONArray("message");
                String listString;
                if (!(array instanceof JSONArray)) {
                    listString = array.toString();
                } else {
                    listString = NBSJSONArrayInstrumentation.toString(array);
                }
                ArrayList<Attachment> attachments;
                if (!(gson instanceof Gson)) {
                    attachments = (ArrayList<Attachment>) gson.fromJson(listString, type);
                } else {
                    attachments = (ArrayList<Attachment>) NBSGsonInstrumentation.fromJson(gson, listString, type);
                }
                // Parsed attachments go through the same merge as every other source. A
                // JSONException is printed and leaves the list unchanged.
                List<Attachment> list = mergeAttachments(attachments);
                replaceAttachments(list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One attachment per group, in order; results are added without a null check.
     */
    private List<Attachment> toGroupAttachments(ArrayList<Group> sendGroups) {
        List<Attachment> list = new ArrayList<>();
        for (Group group : sendGroups) {
            Attachment attachment = AttachmentConverter.groupToAttachment(group);
            list.add(attachment);
        }
        return list;
    }

    /**
     * One attachment per chosen conversation, in order, with no null filtering.
     */
    private List<Attachment> toChatAttachments(ArrayList<ConversationInfo> conversations) {
        List<Attachment> list = new ArrayList<>();
        for (ConversationInfo info : conversations) {
            Attachment attachment = AttachmentConverter.conversationToAttachment(info);
            list.add(attachment);
        }
        return list;
    }

    /**
     * Measures the popup unconstrained to learn its size, then moves it up by its own height plus
     * the anchor's height so it sits above the anchor, centred when the anchor is wider. Example:
     * anchor 200x100 and popup 80x40 give dx = 60 and dy = -140.
     */
    private void showDeletePopup(View v, final int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.pw_toolbar_1, null);
        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ColorDrawable bg = new ColorDrawable(getResources().getColor(android.R.color.transparent));
        popup.setBackgroundDrawable(bg);
        popup.setOutsideTouchable(true);
        Button deleteBtn = (Button) view.findViewById(R.id.btn);
        deleteBtn.setText(getString(R.string.common_delete));
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                popup.dismiss();
                // Deleting removes the image at the captured position, then refreshes the grid.
                images.remove(position);
                refreshImages();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int vw = view.getMeasuredWidth();
        int vh = view.getMeasuredHeight();
        int dx = 0;
        int dy = -vh - v.getHeight();
        if (v.getWidth() > vw) {
            dx = (v.getWidth() - vw) / 2;
        }
        popup.showAsDropDown(v, dx, dy);
        // The popup is registered with the shared PopupManager after it is shown.
        PopupManager.getInstance().register(popup);
    }

    /**
     * Feeds one attachment through the attachment manager with an identity conversion that wraps
     * it in a one-item list. A null attachment returns before merging; otherwise the collected
     * attachments are merged, and the manager is reset so the next call starts empty.
     */
    private void addAttachment(Attachment attachment) {
        attachmentManager.convertAndAttach(attachment, new AttachmentManager.AttachmentConvertCallback<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment attachment) {
                List<Attachment> list = new ArrayList<>();
                list.add(attachment);
                return list;
            }

            @Override
            public Class<Attachment> getType() {
                return Attachment.class;
            }
        });
        if (attachment == null) {
            return;
        }
        List<Attachment> attachmentList = mergeAttachments(attachmentManager.takeAttachments());
        replaceAttachments(attachmentList);
        attachmentManager.reset();
    }

    /**
     * 合并附件列表，已存在的附件不重复添加
     *
     * @return 合并后的附件列表
     */
    private List<Attachment> mergeAttachments(List<Attachment> list) {
        List<Attachment> samples = new ArrayList<>();
        samples.addAll(attachments);
        for (Attachment attachment : list) {
            boolean alreadyThere = false;
            for (Attachment s : samples) {
                if (attachment.compareTo(s)) {
                    alreadyThere = true;
                }
            }
            if (!alreadyThere) {
                samples.add(attachment);
            }
        }
        return samples;
    }

    /**
     * Clears and refills the same list instance, so references handed out by getAttachments and
     * the layout stay valid, then redraws.
     */
    private void replaceAttachments(List<Attachment> list) {
        attachments.clear();
        attachments.addAll(list);
        refreshAttachmentView();
    }

    /**
     * Uploads the video and, when the helper reports an attachment, merges it into the list; an
     * error shows a toast only when its message is non-empty.
     */
    private void attachVideo(Uri uri) {
        VideoUploadHelper.uploadFromUri(this, uri, new VideoUploadHelper.AttachmentListener() {
            @Override
            public void onAttachmentReady(Attachment attachment) {
                List<Attachment> list = new ArrayList<>();
                list.add(attachment);
                list = mergeAttachments(list);
                replaceAttachments(list);
            }

            @Override
            public void onError(String message) {
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils2.showToast(ForwardEditorActivity.this, message);
                }
            }
        }, titleView);
    }

    /**
     * Copies the forward's source type and the current attachments, then fills circle, creator and
     * topic ids according to the source type. Types 3, 4, 5, 6, 16 and 17 set all three to null,
     * and types with no branch leave them unset.
     */
    public SourceInfo buildSourceInfo(ForwardParams forwardParams, int type) {
        SourceInfo sourceInfo = new SourceInfo();
        sourceInfo.setType(type);
        int source_type = forwardParams.getSourceType();
        sourceInfo.setSource_type(source_type);
        sourceInfo.setAttachment(getAttachments());
        if (source_type == 1) {
            // For source type 1 the ids come from the forwarded topic, and numeric ids are turned
            // into strings by concatenation.
            sourceInfo.setSource_circles(forwardParams.getSourceData().getTopic().getGroup().getId());//小组圈子id
            sourceInfo.setSource_createrId("" + forwardParams.getSourceData().getTopic().getCreaterId());//话题发布者Id
            sourceInfo.setSource_topicId("" + forwardParams.getSourceData().getTopic().getId()); //话题id
        } else if (source_type == 7) {
            sourceInfo.setSource_circles(null);
            // For source type 7 only the group creator is recorded.
            sourceInfo.setSource_createrId(forwardParams.getSourceData().getGroup().getCreaterId());
            sourceInfo.setSource_topicId(null);
        } else if (source_type == 2) {
            // For source type 2 the ids come from the forwarded note's info.
            sourceInfo.setSource_circles(forwardParams.getSourceData().getNoteInfo().getNotebookCid());//笔记所在的小组id
            sourceInfo.setSource_createrId(forwardParams.getSourceData().getNoteInfo().getCreaterId());//笔记创建人id
            sourceInfo.setSource_topicId(null);
        } else if (source_type == 3 || source_type == 4 || source_type == 6 || source_type == 5) {
            sourceInfo.setSource_circles(null);
            sourceInfo.setSource_createrId(null);
            sourceInfo.setSource_topicId(null);
        } else if (source_type == 17) {
            sourceInfo.setSource_circles(null);
            sourceInfo.setSource_createrId(null);
            sourceInfo.setSource_topicId(null);
        } else if (source_type == 16) {
            sourceInfo.setSource_circles(null);
            sourceInfo.setSource_createrId(null);
            sourceInfo.setSource_topicId(null);
        } else if (source_type == 8) {
            sourceInfo.setSource_circles(null);
            // For source type 8 the creator and topic ids come from the notice, as strings.
            sourceInfo.setSource_createrId("" + forwardParams.getSourceData().getNoticeInfo().getCreaterPuid());
            sourceInfo.setSource_topicId("" + forwardParams.getSourceData().getNoticeInfo().getId());
        } else if (source_type == 9) {
            sourceInfo.setSource_circles(null);
            // For types 9, 11 and 18 the creator is the source user, or the current account when
            // the source has none.
            Account user = forwardParams.getSourceData().getUser();
            if (user == null)
                user = AccountManager.getInstance().getCurrentAccount();
            sourceInfo.setSource_createrId(user.getUid());
            sourceInfo.setSource_topicId(null);
        } else if (source_type == 11) {
            sourceInfo.setSource_circles(null);
            Account user = forwardParams.getSourceData().getUser();
            if (user == null)
                user = AccountManager.getInstance().getCurrentAccount();
            sourceInfo.setSource_createrId(user.getUid());
            sourceInfo.setSource_topicId(null);
        } else if (source_type == 18) {
            sourceInfo.setSource_circles(null);
            Account user = forwardParams.getSourceData().getUser();
            if (user == null)
                user = AccountManager.getInstance().getCurrentAccount();
            sourceInfo.setSource_createrId(user.getUid());
            sourceInfo.setSource_topicId(null);
        }
        return sourceInfo;
    }

}
