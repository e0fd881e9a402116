package com.elnoren.mobile.notify.ui;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.NoticeRemindInfo;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;
import com.elnoren.mobile.notify.widget.CreateNoticeListView;
import com.elnoren.mobile.notify.widget.ViewNoticeReceiver;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import app.popup2.CacheManager;
import app.attachment.menu.AttachmentManager;
import chat.conversation.ui.ChatInputListener;
import chat.conversation.ui.RecentImagePopupWindow;
import app.cloud.audio.DalneTiaFileHelper;
import app.datalist.ThreadPools;
import app.datalist.ListRequestCodes;
import app.datalist.json.JsonConverter;
import app.notice.db.NoticeDbHelper;
import app.notice.db.DraftNoticeStore;
import app.notice.model.ImageParams2;
import app.image3.FileUploader;
import app.image3.PreferenceUtils;
import app.image3.ParcelUtil;
import app.list.KeyboardAwareActivity;
import app.list.KeyboardUtils;
import app.util2.ToastUtils2;
import app.util2.CommonUtils2;
import app.imaging.GsonProvider;
import app.voice.VoiceRecordFragment;
import app.swipe.StatusBarHelper;
import app.swipe.PageController;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class CreateNoticeActivity2 extends KeyboardAwareActivity implements View.OnClickListener, ChatInputListener, VoiceRecordFragment.RecordPanelListener {

    /**
     * These request codes identify the results returned from the person picker, album, image
     * preview and attachment screens.
     */
    public static final int REQUEST_SELECT_PERSON = 65314;
    public static final int KEY_REQUEST_ALBUM = 65320;
    public static final int REQUEST_PREVIEW_IMAGE = 65366;
    public static final int REQUEST_ADD_ATTACHMENT = 65361;

    public static int imageCount;
    public Context context;
    public View rootView;
    public TextView titleLabel;
    public EditText titleEdit;
    public EditText contentEdit;
    public CreateNoticeListView noticeListView;
    public RelativeLayout footerPanel;
    public TextView actionView;
    public NoticeViewModel noticeViewModel;
    public TopicGridView topicGridView;
    public FileUploader topicGridAdapter;
    public AttachmentViewLayout attachmentLayout;
    public AttachmentManager attachmentManager;
    public View progressView;
    public Bundle extras;
    public ArrayList<NoticeInfo> noticeList;
    public SelPersonInfo personSelection = new SelPersonInfo();
    public SelPersonInfo selectedPersons = new SelPersonInfo();
    public boolean allowComment = true;
    public NoticeInfo replyNotice;
    public LoaderManager loaderManager;
    public NoticeInfo noticeInfo;
    public NoticeInfo draftNotice;
    public boolean editMode;
    public NoticeRemindInfo remindInfo;
    public boolean hasContent = false;
    public int maxImageCount = 20;

    public String courseId;
    public String refreshTitle;
    public int doneMode;
    public String mirrorKey;
    public int panelState;
    public int sourceKind;
    public RecentImagePopupWindow photoSelector;
    public ArrayList<ForwardPictureInfo> pictureInfos;
    public ImageView imageView;
    public int noticeType;
    public int receiverMode;
    public String courseName;
    public DraftNoticeStore draftStore;
    public NoticeDbHelper noticeDbHelper;
    public Handler handler2 = new Handler();
    public ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    public String lastTitle;
    public String lastContent;
    public ViewNoticeReceiver noticeReceiver;
    public FrameLayout bottomLayout;
    public View contentView2;
    public long lastSaveTime;
    public SharedPreferences preferences;
    public TextView contentView;
    public List<AlbumItem> albumItems;
    public List<AlbumItem> albumItemsCopy;
    public ArrayList<Attachment> attachments = new ArrayList<>();
    public int createMode = 0;
    public int cameraMode;
    public List<Clazz> clazzes = new ArrayList<>();
    public int footerMode = 100;

    public boolean cancelled = false;
    public Handler handler = new Handler();
    public int retryCount;
    public int maxCount;
    public int courseType = 0;
    public String currentTopicId;
    public Executor executor = ThreadPools.create(2);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // Each screen instance gets a fresh random topic id.
        currentTopicId = UUID.randomUUID().toString();
        PageController pageController = StatusBarHelper.of(this);
        pageController.setEnabled(false);
        context = this;
        noticeViewModel = ViewModelProviders.of(this).get(NoticeViewModel.class);
        noticeList = new ArrayList<NoticeInfo>();
        // Both selections start empty. They are later replaced by the intent extras or the draft
        // values when those are present.
        personSelection.clear();
        selectedPersons.clear();
        loaderManager = getSupportLoaderManager();
        draftStore = DraftNoticeStore.getInstance(this);
        rootView = getLayoutInflater().inflate(R.layout.create_notify_view2_header, null);
        noticeDbHelper = new NoticeDbHelper(this);

        setContentView(R.layout.create_notify_view2);

        preferences = getSharedPreferences("notice_info", 0);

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
        cameraMode = intent.getIntExtra("camera", 259);

        // The cache entry is removed right after it is read, so a later launch does not pick up
        // the same reply notice again.
        replyNotice = (NoticeInfo) CacheManager.getInstance().get("replyNotice");
        if (replyNotice != null) {
            CacheManager.getInstance().remove("replyNotice");
            //判断回复的通知是否是审批结果,如果是则添加回复内容的抬头
        }

        if (replyNotice != null) {
            // An approval result (source type 4001 or 4002) whose first line is exactly one of the
            // two verdict words gets the creator's name and a label put in front, so the quoted
            // reply shows who gave the verdict. Only the first line is checked, so a verdict
            // followed by a remark still matches.
            if (replyNotice.getSourceType() == 4001 ||
                    replyNotice.getSourceType() == 4002) {
                String replyContent = replyNotice.getContent();
                String temp_content = replyContent.split("\n")[0];
                if (temp_content.equals("同意") || temp_content.equals("拒绝")) {
                    replyContent = replyNotice.getCreaterName() + "的审批意见: " + replyContent;
                    replyNotice.setContent(replyContent);
                }
            }

            // The reply chain is flattened into noticeList. getReply() is cleared afterwards so
            // the nested replies are held only in the list, not a second time inside replyNotice.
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
            // Group items from "selSubjectItems" are added to the receivers with type 10.
            personSelection.addPersonList(groupInfos, 10);
        }

        noticeType = intent.getIntExtra(ListRequestCodes.EXTRA_TYPE, 0);
        extras = intent.getBundleExtra("args");
        noticeInfo = (NoticeInfo) CacheManager.getInstance().get("notice");
        if (noticeInfo != null) {
            CacheManager.getInstance().remove("notice");
        }
        // When opened with a reply, the first entry of the notice's reply list becomes
        // replyNotice. All replies are shown in order.
        if (noticeType == ListRequestCodes.TYPE_WITH_REPLY && noticeInfo != null
                && noticeInfo.getReply() != null && noticeInfo.getReply().size() > 0) {
            replyNotice = (NoticeInfo) noticeInfo.getReply().get(0);
            noticeList.addAll(noticeInfo.getReply());
        }

        albumItems = new ArrayList<AlbumItem>();
        albumItemsCopy = new ArrayList<AlbumItem>();
        photoSelector = new RecentImagePopupWindow(this);
        // A draft stores its images, quoted reply, receivers and reminder as JSON strings. Each
        // one is parsed back here. The parsed values replace the intent values only when they are
        // non-null.
        if (noticeType == ListRequestCodes.TYPE_DRAFT) {
            noticeInfo = (NoticeInfo) CacheManager.getInstance().get("noticeInfo");
            if (noticeInfo != null) {
                CacheManager.getInstance().remove("noticeInfo");
            }
            // A parcel copy of the draft is taken before the fields below are changed on
            // noticeInfo.
            draftNotice = (NoticeInfo) ParcelUtil.copyParcelable(noticeInfo);

            Type type = new TypeToken<ArrayList<TopicImage>>() {
            }.getType();
            Gson gson = GsonProvider.get();
            String imgStr = noticeInfo.getImgStr();
            // When the instance is a Gson, parsing goes through NBSGsonInstrumentation so the call
            // is traced. The other branch calls fromJson directly.
            ArrayList<TopicImage> topicImageList = (ArrayList<TopicImage>) (!(gson instanceof Gson)
                    ? gson.fromJson(imgStr, type)
                    : NBSGsonInstrumentation.fromJson(gson, imgStr, type));
            noticeInfo.setImgs(topicImageList);

            String replyStr = noticeInfo.getReplyStr();
            gson = GsonProvider.get();
            replyNotice = (NoticeInfo) (!(gson instanceof Gson)
                    ? gson.fromJson(replyStr, NoticeInfo.class)
                    : NBSGsonInstrumentation.fromJson(gson, replyStr, NoticeInfo.class));
            if (replyNotice != null) {
                noticeList.add(replyNotice);
                if (replyNotice.getReply() != null) {
                    noticeList.addAll(replyNotice.getReply());
                    replyNotice.setReply(null);
                }
            }

            gson = JsonConverter.create();
            String selPersonInfoStr = noticeInfo.getSelPersonInfo();
            SelPersonInfo selPersonInfo = (SelPersonInfo) (!(gson instanceof Gson)
                    ? gson.fromJson(selPersonInfoStr, SelPersonInfo.class)
                    : NBSGsonInstrumentation.fromJson(gson, selPersonInfoStr, SelPersonInfo.class));
            gson = JsonConverter.create();
            String selPersonInfoCsStr = noticeInfo.getSelPersonInfoCs();
            SelPersonInfo selPersonInfoCs = (SelPersonInfo) (!(gson instanceof Gson)
                    ? gson.fromJson(selPersonInfoCsStr, SelPersonInfo.class)
                    : NBSGsonInstrumentation.fromJson(gson, selPersonInfoCsStr, SelPersonInfo.class));

            if (selPersonInfo != null) {
                personSelection = selPersonInfo;
            }

            if (selPersonInfoCs != null) {
                selectedPersons = selPersonInfoCs;
            }

            // A draft with source type 0 forces sourceKind to 1, whatever "from_common" held.
            if (noticeInfo.getSourceType() == 0) {
                sourceKind = 1;
            }

            if (!TextUtils.isEmpty(noticeInfo.getTag())) {
                refreshTitle = noticeInfo.getTag();
            }

            gson = JsonConverter.create();
            String remindInfoStr = noticeInfo.getRemindInfo();
            NoticeRemindInfo noticeRemindInfo = (NoticeRemindInfo) (!(gson instanceof Gson)
                    ? gson.fromJson(remindInfoStr, NoticeRemindInfo.class)
                    : NBSGsonInstrumentation.fromJson(gson, remindInfoStr, NoticeRemindInfo.class));
            if (noticeRemindInfo != null) {
                remindInfo = noticeRemindInfo;
            }
        }

        initViews();
        // Focus and keyboard are set 300 ms after initViews. For a fresh notice with sending
        // enabled, focus goes to the content field when exactly one receiver is selected.
        // Otherwise it goes to the receiver input, unless the mode is MODE_NO_DRAFT.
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

            // receiverMode 1 means a course launch: the class list, course id, mirror flag, fid
            // and course name all come from "args".
            if (receiverMode == 1) {
                ArrayList<Clazz> clazzes = extras.getParcelableArrayList("clazzList");

                if (clazzes != null && !clazzes.isEmpty()) {
                    for (Clazz clazz : clazzes) {
                        if (clazz != null) {
                            if (TextUtils.isEmpty(clazz.name)) {
                                // A class with an empty name gets a default label so the receiver
                                // chips never show a blank.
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
                    // With a reply, the course classes are not added as receivers, but they are
                    // still kept in clazzes.
                    if (noticeType != ListRequestCodes.TYPE_WITH_REPLY) {
                        personSelection.list_clazz.addAll(clazzes);
                    }
                    this.clazzes.addAll(clazzes);
                }

                updateSendButton();
            }

        }

        photoSelector.setListener(new RecentImagePopupWindow.OnImageSelectedListener() {
            @Override
            public void onImageSelected(String imagePath) {
                if (getSelectedAlbumItem(CreateNoticeActivity2.this) != null) {
                    // imageCount is static and shared by every instance of this screen. The limit
                    // comes from getMaxImageCount, and a toast shows that limit when it is
                    // reached.
                    if (imageCount >= getMaxImageCount(CreateNoticeActivity2.this)) {
                        String str = String.format(getString(R.string.choose_pic_max_count),
                                getMaxImageCount(CreateNoticeActivity2.this));
                        ToastUtils2.showToast(CreateNoticeActivity2.this, str);
                        return;
                    }

                    addPhotoPath(CreateNoticeActivity2.this, imagePath);

                    updateReceiverLabel(CreateNoticeActivity2.this);

                }
            }
        });
        attachmentManager.bindView(attachmentLayout);

        if (noticeInfo != null) {
            fillFormFromNotice();
        }

        // The value "1" is stored under "ds" for course launches, and null otherwise, so a value
        // from an earlier visit is overwritten either way.
        String from = receiverMode == 1 ? "1" : null;
        PreferenceUtils.save(context, "ds", from);


        initListeners();
        if (noticeType == ListRequestCodes.TYPE_SHARE) {
            readIntentExtras();
        }

        if (noticeType == ListRequestCodes.TYPE_SEARCH) {
            openSearchView();
        }

        if (noticeType == ListRequestCodes.TYPE_FOLDER) {
            setupFolderView();
        }

        if (noticeType == ListRequestCodes.TYPE_COURSE) {
            setupCourseView();
        }

        if (noticeInfo != null) {
            attachments = noticeInfo.getList_attachment();
        }

        // Forwarded pictures are added only for a new notice. An edited or draft notice keeps its
        // own images.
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
        // The first argument is true for course notices or source type 14. The second hides
        // receiver changes unless comments are allowed or this is a retraction. The third reflects
        // whether there are no cc persons.
        noticeReceiver.configure(!TextUtils.isEmpty(courseId)
                        || noticeInfo != null && noticeInfo.getSourceType() == 14,
                !allowComment && !editMode,
                selectedPersons.getSize() == 0);

        //设置回调
        noticeReceiver.setReceiverListener(new ViewNoticeReceiver.ReceiverListener() {
            @Override
            public void onPersonSelected(ContactPersonInfo contactPersonInfo) {
                saveContactPerson(CreateNoticeActivity2.this, contactPersonInfo);
            }

            @Override
            public void onClazzSelected(Clazz clazz) {
                getClazzList(CreateNoticeActivity2.this).remove(clazz);
            }

            @Override
            public void onClearAll() {
                updateReceiverLabel(CreateNoticeActivity2.this);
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
        EventBus.getDefault().register(this);
        lastTitle = titleEdit.getText().toString();
        lastContent = contentEdit.getText().toString();
        // No auto-save timer runs in MODE_NO_DRAFT, so that mode never writes drafts.
        if (createMode != ListRequestCodes.MODE_NO_DRAFT) {
            startAutoSaveTimer();
        }

        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is created only when auto-save is on, hence the null check. Cancelling it
        // stops ticks that would post to a destroyed activity.
        if (timer != null) {
            timer.cancel();
        }
        // This matches the register call at the end of onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onKeyboardShow() {
        // The bottom panel and content overlay are hidden while the keyboard opens. After 30 ms
        // the bottom view is shown again and the panel hide logic runs.
        bottomLayout.setVisibility(View.GONE);
        contentView2.setVisibility(View.GONE);
        super.onKeyboardShow();
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                getBottomView(CreateNoticeActivity2.this).setVisibility(View.VISIBLE);
                runHidePanel(CreateNoticeActivity2.this);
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
        lastSaveTime = System.currentTimeMillis();
        // The uploader is released and nulled on pause and rebuilt in onResume. Code that uses it
        // between those two calls sees null.
        topicGridAdapter.release();
        topicGridAdapter = null;
        CommonUtils2.hideSoftInput(this, getCurrentFocus());
    }


    @Override
    public boolean onReceiveMessage(int requestCode, Bundle data) {
        // Cloud disk files arriving in "value" are added and the send button is refreshed. true
        // marks the message as handled. Null data or an unparsable list falls back to the parent.
        if (data != null) {
            String value = data.getString("value");
            List<DalneTiaFile1> files = DalneTiaFileHelper.parseFileList(value, AccountManager.getInstance().getCurrentAccount());
            if (files != null) {
                addDalneTiaFiles(files);
                refreshAlbums();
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
        lastSaveTime = 0;
        topicGridAdapter = new FileUploader(getApplicationContext());
        // Receivers are refreshed on every resume so that selections returned from other screens
        // are reflected.
        addReceiver(personSelection);
        removeReceiver(selectedPersons);
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Subscribe
    public void onStartDragReveiver(ImageParams2 params) {
        // Events from other screens' drags are ignored. The event's width and height are used as
        // the point handed to getDropPoint.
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

    public Timer timer;

    public void startAutoSaveTimer() {
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread. The check reads EditText views, so it
                // is posted to the main handler.
                getMainHandler(CreateNoticeActivity2.this).post(new Runnable() {
                    @Override
                    public void run() {
                        // 页面进入后台超过35秒后不再自动保存草稿
                        if (getLastSaveTime(CreateNoticeActivity2.this) > 0
                                && (System.currentTimeMillis() - getLastSaveTime(CreateNoticeActivity2.this)) > 35000) {
                            return;
                        }

                        // A draft is saved only if there are pending receivers or groups, or if
                        // the title, content, images or attachments are not all empty. A blank
                        // form never creates a draft.
                        if (((getPendingList(CreateNoticeActivity2.this).getSize() > 0
                                        || getPendingGroups(CreateNoticeActivity2.this).getSize() > 0)
                                        || !(isEmptyText(CreateNoticeActivity2.this, titleEdit.getText().toString())
                                        && isEmptyText(CreateNoticeActivity2.this, contentEdit.getText().toString())
                                        && getAlbumItems(CreateNoticeActivity2.this).size() <= 0
                                        && getAttachmentStore(CreateNoticeActivity2.this).getItems().size() <= 0))) {
                            // 如果草稿内容没有变化，不再存草稿箱
                            if (TextUtils.equals(getLastTitle(CreateNoticeActivity2.this), titleEdit.getText().toString()) &&
                                    TextUtils.equals(getLastContent(CreateNoticeActivity2.this), contentEdit.getText().toString()) &&
                                    isSameAlbum(getAlbumItems(CreateNoticeActivity2.this), getLastAlbumItems(CreateNoticeActivity2.this)) &&
                                    !getAttachmentStore(CreateNoticeActivity2.this).isModified()) {
                                return;
                            }

                            autoSaveDraft(CreateNoticeActivity2.this, false);
                        }
                    }
                });

            }
        };
        // The first tick comes 1000 ms after start, then one every 3000 ms until the timer is
        // cancelled in onDestroy.
        timer.schedule(timerTask, 1000, 3000);
    }

    public void openChatGroupPicker() {
        Intent intent = new Intent(this, MyChatGroupsActivity.class);
        intent.putExtra(ListRequestCodes.EXTRA_TYPE, ListRequestCodes.TYPE_SELECT_GROUP);
        intent.putExtra("choiceModel", true);
        // The result for 65348 comes back through onActivityResult with the selected groups.
        // choiceModel asks the picker for selection mode.
        startActivityForResult(intent, 65348);
    }


}
