package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.files.SelectOptions;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.group.ui.AlbumGalleryActivity;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.NoticeRemindInfo;
import com.elnoren.mobile.notify.widget.CreateNoticeListView;
import com.elnoren.mobile.notify.widget.ViewNoticeReceiver;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import d.g.d0.e.VoiceRecordFragment;
import app.files.FilesIntents;
import d.g.u.q.NetworkUtils;
import chat.conversation.ui.ChatInputListener;
import app.datalist.ListRequestCodes;
import app.live.push.CastHelper;
import app.api.ApiUrls;
import app.course.select.AccountManager2;
import app.image3.PreferenceUtils;
import app.image3.VideoUploadHelper;
import app.list.KeyboardAwareActivity;
import app.group.listing.GroupSelectorLauncher;
import app.util2.ToastUtils2;
import app.util2.CommonUtils2;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 通知编辑界面
 */
@NBSInstrumented
public class CreateNoticeActivity2 extends KeyboardAwareActivity
        implements View.OnClickListener, ChatInputListener, VoiceRecordFragment.RecordPanelListener {
    public static final int REQUEST_CODE_SELECT_FILE = 65346;
    public static final int MAX_PAGE_COUNT = 101;
    public static final int REQUEST_ATTACHMENT_ADD = 65361;

    public int maxImageCount = 20;

    public LoaderManager loaderManager;
    public AccountManager2 attachmentAdapter;

    public CreateNoticeListView noticeListView;
    public TextView headerTitle;
    public TextView titleLabel;
    public TextView contentView;
    public View contentView2;
    public ImageView imageView;
    public TextView countView;
    public EditText titleEdit;
    public EditText contentEdit;

    public View rootView;
    public View coverView;
    public RelativeLayout footerPanel;
    public FrameLayout bottomLayout;

    public View progressView;
    public TextView actionView;

    public ViewNoticeReceiver noticeReceiver;

    public AttachmentViewLayout attachmentLayout;
    public TopicGridView topicGridView;

    public Handler handler2 = new Handler();


    public SelPersonInfo personSelection = new SelPersonInfo();
    public SelPersonInfo selectedPersons = new SelPersonInfo();
    public boolean allowComment = true;
    //保存要提交的附件信息
    public ArrayList<Attachment> attachments = new ArrayList<Attachment>();
    public int noticeKind = 0;
    public NoticeInfo noticeInfo;
    public NoticeRemindInfo remindInfo;
    public Context context;
    public int sourceType;
    public int sourceKind;
    public int noticeType;
    public int receiverMode;
    public int doneMode;
    public String refreshTitle;
    public String originalTitle;
    public Bundle extras;
    public ArrayList<NoticeInfo> noticeList;

    public List<Clazz> clazzes = new ArrayList<>();
    public int retryCount;
    public int maxCount;
    public int panelState;

    public RelativeLayout attachmentPanel;
    public NoticeInfo replyNotice;
    public boolean attachmentPanelOpen = false;
    public String letterMode = "1";
    //上传的图片
    public List<AlbumItem> selectedAlbumItems;

    public ImageView cameraIcon;
    public app.attachment.menu.AttachmentManager attachmentManager;
    public long lastSaveTime;
    public Timer timer;
    public TextView countBadge;
    public int allowComments;
    public boolean editMode;
    public List<String> selectedIds = new ArrayList<>();


    public boolean hasTitle = false;
    public boolean hasContent = false;
    public boolean imageRefreshPending;
    public boolean canEdit = true;


    private void initReplyIntent() {
        //将带过来的附件信息set进去
        attachments = getIntent().getParcelableArrayListExtra("attachmentList");
        allowComment = getIntent().getBooleanExtra("canChangeReceiver", true);
        SelPersonInfo personInfo = getIntent().getParcelableExtra("selPersonInfo");
        SelPersonInfo selPersonInfo2 = getIntent().getParcelableExtra("selPersonInfo2");

        originalTitle = getIntent().getStringExtra("title");
        sourceType = getIntent().getIntExtra("sourceType", 0);
        // The title is always prefixed with "Re:", and stays just "Re:" when there is no original
        // title.
        if (TextUtils.isEmpty(originalTitle)) {
            titleEdit.setText("Re:");
        } else {
            titleEdit.setText("Re:" + originalTitle);
        }
        headerTitle.setText("回复");
        // The defaults stay when the intent carries no selection, so the person fields never
        // become null here.
        if (personInfo != null) {
            personSelection = personInfo;
        }
        if (selPersonInfo2 != null) {
            selectedPersons = selPersonInfo2;
        }
        // For a reply to a source type 4000 item, the original title replaces the "Re:" title. The
        // content hint is also set to the approval-comments text at 14dp in light grey.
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

        // Focus goes to the body because the title is already filled in.
        contentEdit.requestFocus();

    }

    /**
     * This static bridge lets the Runnable in sendNoticeFlow run the flow again after the
     * recording panel is dismissed.
     */
    public static void callSendNoticeFlow(CreateNoticeActivity2 activity) {
        activity.sendNoticeFlow();
    }

    /**
     * This matches initReplyIntent except for the header text, which shows the reply-all label.
     */
    private void initReplyAllIntent() {
        //附件信息
        attachments = getIntent().getParcelableArrayListExtra("attachmentList");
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
        // This reads the value that refreshHeaderByMode stored: "100" gives letterMode "1" and "0"
        // gives "0". Any other value keeps the current letterMode, which starts as "1". A
        // non-empty letter mode on the notice itself overrides both.
        String candidate = PreferenceUtils.getString(context, "sendCandidate_xr", "0");
        // The reply-mode panel starts visible and is hidden only for the request codes below, or
        // for a notice under code 51 whose type is not "0".
        attachmentPanel.setVisibility(View.VISIBLE);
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
        SpannableString ss2 = new SpannableString("正文");
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);

        contentEdit.setHintTextColor(Color.parseColor("#cccccc"));
        ss2.setSpan(ass, 0, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentEdit.setHint(new SpannedString(ss2));

        titleLabel = (TextView) findViewById(R.id.tvCanncel);
        contentView = (TextView) findViewById(R.id.tvSend);
        topicGridView = (TopicGridView) rootView.findViewById(R.id.imgGridView);
        contentView2 = findViewById(R.id.llImgChooseTip);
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
        // For this request code the screen works as a note editor: the remind icon becomes a
        // camera and the send button reads "finish". In every other mode the icon stays hidden.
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
        ImageGridAdapter adapter = new ImageGridAdapter(this, null);
        topicGridView.setAdpter(adapter);
        topicGridView.setOnItemClickListener(new TopicGridView.ItemClickListener() {
            @Override
            public void onItemClick(View v, final int position) {
                Intent intent = new Intent();
                // 最后一项是添加图片的格子
                if (position == getAlbumItems(CreateNoticeActivity2.this).size()) {
                    CommonUtils2.hideSoftInput(CreateNoticeActivity2.this, getTopicGridView(CreateNoticeActivity2.this));
                    runHidePanel(CreateNoticeActivity2.this);
                } else {
                    intent.setClass(CreateNoticeActivity2.this, AlbumGalleryActivity.class);
                    beforeOpenGallery(CreateNoticeActivity2.this);
                    // The whole selection is passed along with the tapped position, so the gallery
                    // opens on that image. Its result comes back under request code 65315.
                    intent.putExtra("selectedBmp", (Serializable) getAlbumItems(CreateNoticeActivity2.this));
                    intent.putExtra("position", position);
                    CreateNoticeActivity2.this.startActivityForResult(intent, 65315);
                }
            }
        });
        topicGridView.setOnItemLongClickListener(new TopicGridView.ItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View v, final int position) {
                // A long press on the add cell is not consumed, so no delete popup appears for it.
                if (position == getAlbumItems(CreateNoticeActivity2.this).size()) {
                    return false;
                }
                runShowDeletePopup(CreateNoticeActivity2.this, v, position);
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
            // Notices whose type is "1" always show "done" and turn off allowComment, whatever
            // doneMode says.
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
        // The editor view is added as a list header before the adapter is set, so it scrolls
        // together with the list rows.
        noticeListView.addHeaderView(rootView);
        noticeListView.setDivider(null);

        noticeListView.setBackgroundColor(Color.parseColor("#ffffff"));
        initAdapter(noticeList, context);
        noticeListView.setAdapter(attachmentAdapter);
        noticeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Index 0 is the header that holds the editors. Once the first visible item is 1,
                // the header has scrolled out of view, so the soft keyboard is hidden.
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
                    // This keeps the title at 128 characters at most. Calling setText re-enters
                    // this watcher with the cut text, which is already within the limit, so the
                    // nested call does not trim again.
                    if (editable.length() > 128) {
                        titleEdit.setText(editable.substring(0, 128));
                        titleEdit.setSelection(128);
                        ToastUtils2.showText(CreateNoticeActivity2.this, "最多128个字哦");
                    }
                    int len2 = s.toString().length();
                    // Together the three cases fire on every change except one that leaves an
                    // empty field empty. For example, 0→3, 3→0 and 3→5 all report a change, while
                    // 0→0 does not.
                    if (LengthBeforeTextChange == 0 && len2 > 0 || LengthBeforeTextChange > 0 && len2 == 0 || LengthBeforeTextChange > 0 && len2 > 0) {
                        onContentChanged(CreateNoticeActivity2.this);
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
                    // This is the same trimming rule as for the title, with a limit of 10000
                    // characters.
                    if (editable.length() > 10000) {
                        contentEdit.setText(editable.substring(0, 10000));
                        contentEdit.setSelection(10000);
                        ToastUtils2.showText(CreateNoticeActivity2.this, "最多10000个字哦");
                    }
                    int len2 = s.toString().length();
                    if (LengthBeforeTextChange == 0 && len2 > 0 || LengthBeforeTextChange > 0 && len2 == 0 || LengthBeforeTextChange > 0 && len2 > 0) {
                        onContentChanged(CreateNoticeActivity2.this);
                    }
                }
            }


        });
        // Dragging a row reorders the receivers. retryCount and maxCount are passed along as they
        // are.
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
        // The steps below run in order, and each later match overwrites the header, the hint and
        // the stored "sendCandidate_xr". So panelState, then refreshTitle, then the notice's own
        // source type win over the first branch. The stored value is "0" for a notice and "100"
        // for a letter.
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
        // A panelState of -1 leaves the earlier choice unchanged. 0 forces letter mode and 1
        // forces notice mode, and sourceKind is rewritten to match.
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
        // Source type 0 means notice and 1000 means letter. A notice with any other source type
        // but a non-null tag is also shown as a notice.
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

    /**
     * Sends through the loader with id 6. The order of the early exits matters: an open recording
     * panel is handled first, then connectivity, then the guest check, so a guest who is offline
     * still gets a draft saved.
     */
    private void sendNoticeFlow() {
        if (attachmentPanelOpen) {
            // While the recording panel is open, the user is asked first. The same flow runs again
            // through the static bridge only after they confirm, so nothing is sent with a
            // recording in progress.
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
            // Going offline keeps the notice as a draft instead of dropping it. The flag is set
            // before the async save starts, so the save already sees it.
            imageRefreshPending = true;
            saveNoticeAsync(true);
            return;
        }
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().handleNotLoggedIn();
            return;
        }
        try {
            // initLoader reuses an existing loader with the same id and ignores the new bundle.
            // Destroying id 6 first makes every send start a fresh request with the current URL
            // and callback.
            loaderManager.destroyLoader(6);
            // This marks a send as in flight. onSendClicked returns early while it is true, so
            // repeated taps on send do not start a second request for an existing notice.
            hasContent = true;
            progressView.setVisibility(View.VISIBLE);
            actionView.setText("正在更新...");
            String url = ApiUrls.updateNoticeUrl(context);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            NoticeSubmitCallback callback = new NoticeSubmitCallback(noticeInfo, null);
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
        // The stored upload-task state is checked first. While it is true, the tap only resumes
        // the pending video upload and nothing is sent.
        Boolean noticeHasDelete = (Boolean) PreferenceUtils.getValue(this, "UPLOADTASKSTATE", false);
        if (noticeHasDelete) {
            VideoUploadHelper.resumeUpload(this, contentView);
        } else {
            CommonUtils2.hideSoftInput(CreateNoticeActivity2.this, contentView);
            if (noticeInfo != null) {
                // Empty title and content are stored as "" so that the later send steps always get
                // a non-null string.
                if (TextUtils.isEmpty(noticeInfo.getTitle())) {
                    noticeInfo.setTitle("");
                }
                if (TextUtils.isEmpty(noticeInfo.getContent())) {
                    noticeInfo.setContent("");
                }

                // This blocks a second send once sendNoticeFlow has started one for this notice.
                if (hasContent) {
                    return;
                }
                // For this request code, notices whose type is "1" go through sendNoticeFlow and
                // all others through sendNotice. Outside this code, editMode alone picks
                // sendNotice.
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
                sendImagesForResult(selectedAlbumItems);
            } else {
                // This guard stops sending a new notice again while hasTitle is set.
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

    private void openFilePicker() {
        // The picked file comes back under request code 61252.
        startActivityForResult(FilesIntents.createIntent(this, new SelectOptions()), 61252);
    }

    public void openGroupSelector() {
        // The listener is set before the selector starts, so the selection can reach
        // groupCallback.
        GroupSelectorLauncher.getInstance().setSelectListener(groupCallback);
        GroupSelectorLauncher.startGroupSelector(CreateNoticeActivity2.this);
    }

    public void openWebAppPage() {
        // Opening the web page is refused while casting or during a voice call. The result comes
        // back under request code 65320.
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
}
