/*
 * Presents a confirm dialog for forwarding content to a chat: it shows the first forwarded
 * picture, attachment and text from the launching intent, lets the user add a comment, emoji and
 * extra album pictures, and returns everything as the activity result when OK is pressed. onCreate
 * builds the views first and then reads the intent. Pictures load through Glide into a
 * PreviewImageTarget, whose click listener calls back into openImageEditor. Album picks, edits of
 * the preview and edits of album thumbnails come back through onActivityResult, told apart by
 * three request codes. When the attachments are notes created by the current user and sent to
 * another user, a switch shows their sharing state from the server, and OK sends a share or
 * unshare request only if the user changed it.
 */
package com.elnoren.mobile.forward;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.elnoren.mobile.dalnetia.bean.PreviewConfig;
import com.gartetor.to.TData;
import com.gartetor.widget.CircleImageView;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.core.base.lifecycle.statusbar.StatusBarHelper;
import app.net.Resource2;
import d.app.feature.chat.event.ShowFacePanelEvent;
import chat.conversation.ui.SmileFragment2;
import app.imaging.AlbumIntentKeys;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;
import app.base2.util.StringUtils2;
import app.util2.StringUtils3;
import app.note.launch.NoteRequests;
import app.contacts.dao.ContactPersonInfoDao;
import group.topic.loader.DefaultAttachMenuListener;
import com.bumptech.glide.Glide;
import app.common.file.PathUtils;
import app.list.KeyboardUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class ShareToChatActivity extends BaseActivity implements View.OnClickListener{
    /**
     * These request codes route results in onActivityResult: album picks, the edited forwarded
     * preview, and an edited album thumbnail; they must stay distinct.
     */
    public static final int REQUEST_ALBUM = 2046;
    public static final int REQUEST_EDIT_IMAGE = 0xFF00;
    public static final int REQUEST_PREVIEW_IMAGE = 0xFF02;
    public TextView titleView;
    public TextView textContentView;
    public ImageView moreTextImage;
    public Button cancelButton;
    public Button okButton;
    public Button neutralButton;
    public View dividerLine;
    public View dividerLine1;
    public EditText commentEdit;
    public CircleImageView avatarView;
    public AttachmentViewLayout attachmentLayout;
    public ImageView moreImage;
    public ImageView moreImgImage;
    public ImageView addImageView;
    public ImageView faceView;
    public View faceContainer;
    /** 表情键盘当前是否打开 */
    public boolean faceShown;
    public LinearLayout imageContainer;
    public View imageScroll;
    /**
     * Upper limit passed to the album screen as imgMaxSize.
     */
    public int maxImageCount = 9;
    /**
     * Number of thumbnails refreshImageList builds; it is set to selectedAlbumItems.size() after
     * each album result and each deletion. Being static, it is one value shared by the class
     * rather than one per instance.
     */
    public static int selectedImageCount = 0;
    /**
     * Album pictures added in this dialog; sent to the album screen when it opens, and appended
     * after the forwarded pictures in the OK result.
     */
    public ArrayList<AlbumItem> selectedAlbumItems;
    /**
     * Texts from the intent; the OK handler appends the trimmed comment to this same list before
     * copying it into the result.
     */
    public List<String> textContents;
    /**
     * Only the first picture is previewed and editable; an edit replaces its local path with the
     * edited file.
     */
    public List<ForwardPictureInfo> forwardPictures;
    public ConversationInfo conversationInfo;
    public SwitchButton switchButton;
    public View switchLayout;
    /**
     * Sharing state last reported by the server; OK compares it with the switch to decide whether
     * a share or unshare request is needed.
     */
    public boolean switchOn = false;
    /**
     * Both are filled by getAttachmentIds and queryShareStatus and stay empty unless the
     * attachment checks pass, which keeps OK from submitting a request.
     */
    public String creatorPuid = "";
    public String cids = "";
    /**
     * Holds only the first incoming attachment, the one the attachment view shows.
     */
    public List<Attachment> attachments = new ArrayList<>();
    public NBSTraceUnit _nbs_trace;

    /**
     * Opens the single-image viewer with editing enabled for the forwarded preview picture; it is
     * package-private because ImageClickListener calls it. The result returns under
     * REQUEST_EDIT_IMAGE.
     */
    void openImageEditor(String imgUrl) {
        TopicImage topicImage = new TopicImage();
        topicImage.setImgUrl(imgUrl);
        PreviewConfig config = new PreviewConfig();
        config.setEdit(1);
        topicImage.setConfig(config);
        TopicImageViewerActivity.startSingleImage(this, topicImage, false, REQUEST_EDIT_IMAGE);
    }

    private void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(this, AlbumActivity.class);
        // Passes the current selection along; the list that comes back replaces selectedAlbumItems
        // as a whole.
        intent.putExtra("selectedBmp", selectedAlbumItems);
        intent.putExtra(AlbumIntentKeys.SELECT_MODE, 1);
        intent.putExtra("imgMaxSize", maxImageCount);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * Same viewer setup as openImageEditor, but the distinct request code makes onActivityResult
     * update a matching album item instead of the forwarded picture. imgUrl comes from
     * resolveImageUrl, and the returned originalUrl is matched against that same form.
     */
    private void previewTopicImage(String imgUrl) {
        TopicImage topicImage = new TopicImage();
        topicImage.setImgUrl(imgUrl);
        PreviewConfig config = new PreviewConfig();
        config.setEdit(1);
        topicImage.setConfig(config);
        TopicImageViewerActivity.startSingleImage(this, topicImage, false, REQUEST_PREVIEW_IMAGE);
    }

    private void initData() {
        titleView.setText(getIntent().getStringExtra("title"));
        titleView.setVisibility(View.VISIBLE);
        // This local list shadows the field: every incoming attachment feeds getAttachmentIds,
        // while the field keeps only the first one for display.
        List<Attachment> attachments = getIntent().getParcelableArrayListExtra("attachment");
        forwardPictures = getIntent().getParcelableArrayListExtra("pictureList");
        conversationInfo = getIntent().getParcelableExtra("conversationInfo");
        // Forwarded pictures take priority: attachments are shown and checked only when no picture
        // came in. Each kind shows its first element, plus a more marker when there are two or
        // more.
        if (forwardPictures != null && !forwardPictures.isEmpty()) {
            loadPreview(forwardPictures.get(0).getLocalPath());
            if (forwardPictures.size() > 1) {
                moreImgImage.setVisibility(View.VISIBLE);
            }
        } else if (attachments != null && attachments.size() > 0) {
            this.attachments.add(attachments.get(0));
            attachmentLayout.setAttachmentList(this.attachments);
            attachmentLayout.setVisibility(View.VISIBLE);
            if (attachments.size() > 1) {
                moreImage.setVisibility(View.VISIBLE);
            } else {
                moreImage.setVisibility(View.GONE);
            }
            // getAttachmentIds also sets creatorPuid, so it must run before queryShareStatus
            // receives that field.
            String cids = getAttachmentIds(attachments);
            if (StringUtils3.isBlank(cids)) {
                switchLayout.setVisibility(View.GONE);
            } else {
                switchLayout.setVisibility(View.VISIBLE);
                queryShareStatus(cids, creatorPuid);
            }
        }
        // Text is handled whichever branch ran above; only the first text is shown, with a more
        // marker for two or more.
        textContents = getIntent().getStringArrayListExtra("textContent");
        if (textContents != null && textContents.size() > 0) {
            textContentView.setText(SmileUtils.getSmiledText(this, textContents.get(0), 0));
            textContentView.setVisibility(View.VISIBLE);
            if (textContents.size() > 1) {
                moreTextImage.setVisibility(View.VISIBLE);
            }
        }
        okButton.setVisibility(View.VISIBLE);
        okButton.setText(R.string.comment_sure);
        cancelButton.setVisibility(View.VISIBLE);
        dividerLine.setVisibility(View.VISIBLE);
        cancelButton.setText(R.string.comment_cancle);
    }

    /**
     * Empty paths and paths that are not regular files are skipped silently. Otherwise Glide
     * decodes the file, and PreviewImageTarget shows it when ready, which can be after this method
     * returns.
     */
    private void loadPreview(String filePath) {
        if (StringUtils2.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        if (!file.isFile()) {
            return;
        }
        // load the picture as a bitmap into the preview target
        Glide.with(this).asBitmap().load(file).into(new PreviewImageTarget(this, filePath));
    }

    /**
     * Must run before initData, which writes into these views. It also hides the switch and the
     * thumbnail strip until the data shows they are needed.
     */
    private void initViews() {
        titleView = findViewById(R.id.tvTitle);
        switchLayout = findViewById(R.id.ll_switch);
        switchLayout.setVisibility(View.GONE);
        switchButton = findViewById(R.id.switch_button);
        switchButton.setChecked(false);
        attachmentLayout = findViewById(R.id.viewAtt);
        moreImage = findViewById(R.id.ivMore);
        avatarView = findViewById(R.id.circleView);
        moreImgImage = findViewById(R.id.ivMoreImg);
        textContentView = findViewById(R.id.tv_text_context);
        moreTextImage = findViewById(R.id.ivMoreText);
        cancelButton = findViewById(R.id.btnCancel);
        okButton = findViewById(R.id.btnOk);
        neutralButton = findViewById(R.id.btnNeutral);
        dividerLine = findViewById(R.id.vDividerLine);
        dividerLine1 = findViewById(R.id.vDividerLine1);
        commentEdit = findViewById(R.id.etText);
        addImageView = findViewById(R.id.ivAddImg);
        imageContainer = findViewById(R.id.llimgs);
        imageScroll = findViewById(R.id.hsvImg);
        imageScroll.setVisibility(View.GONE);
        selectedAlbumItems = new ArrayList<>();
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        addImageView.setOnClickListener(this);
        avatarView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Focus and keyboard are requested 150 ms after setup instead of immediately.
        commentEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                focusCommentEdit();
            }
        }, 150L);

        faceView = findViewById(R.id.ivFace);
        faceView.setOnClickListener(this);
        faceContainer = findViewById(R.id.faceContainer);
        SmileFragment2 smileFragment = new SmileFragment2();
        smileFragment.setCallback(new DefaultAttachMenuListener() {

            @Override
            public void onSmileSelected(SmileUtils.SmileData smileData) {
                try {
                    // The "[del]" entry is replayed as a DEL key press on the edit text, removing
                    // the character before the cursor. Any other smile is inserted at the cursor,
                    // or appended when the cursor is at the end or absent (index -1).
                    if (!"[del]".equals(smileData.text)) {
                        int index = commentEdit.getSelectionStart();
                        Spannable text = SmileUtils.getSmiledText(ShareToChatActivity.this, smileData);
                        Editable editableText = commentEdit.getEditableText();
                        if (index >= 0 && index < editableText.length())
                            editableText.insert(index, text);
                        else
                            editableText.append(text);
                    } else {
                        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                        commentEdit.onKeyDown(KeyEvent.KEYCODE_DEL, event);
                    }
                } catch (Exception e) {
                    // Exceptions are only printed, so a failing insert never leaves this callback.
                    e.printStackTrace();
                }
            }
        });
        // commitAllowingStateLoss lets the fragment be added even when the state has already been
        // saved; such a commit is not restored later.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.faceContainer, smileFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Rebuilds the thumbnail strip from scratch using the first selectedImageCount album items.
     * Each item is a 70 dp square with a 10 dp right margin except the last, so three items get
     * margins 10, 10, 0.
     */
    private void refreshImageList() {
        imageContainer.removeAllViews();
        if (selectedImageCount > 0) {
            imageScroll.setVisibility(View.VISIBLE);
            for (int i = 0; i < selectedImageCount; i++) {
                final View itemView = getLayoutInflater().inflate(R.layout.share_to_chat_add_dialog_item, null);
                ImageView addImgImageView = itemView.findViewById(R.id.ivImg);
                ImageView ivDel = itemView.findViewById(R.id.ivDel);
                // Each closure captures its own item and view, so a tap previews or deletes that
                // exact picture.
                final AlbumItem albumItem = selectedAlbumItems.get(i);
                final String imgUrl = resolveImageUrl(albumItem);
                CommonUtils2.loadImage(this, imgUrl, addImgImageView);
                addImgImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        previewTopicImage(imgUrl);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                addImgImageView.setBackgroundResource(R.drawable.ic_topic_image_border);
                ivDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // Deleting removes only this view and item without rebuilding the strip,
                        // and hides the strip once none remain.
                        imageContainer.removeView(itemView);
                        selectedAlbumItems.remove(albumItem);
                        selectedImageCount = selectedAlbumItems.size();
                        if (selectedImageCount <= 0) {
                            imageScroll.setVisibility(View.GONE);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        DensityUtils.dp2px(this, 70.0F),
                        DensityUtils.dp2px(this, 70.0F));
                if (i != selectedImageCount - 1) {
                    lp.rightMargin = DensityUtils.dp2px(this, 10.0F);
                } else {
                    lp.rightMargin = 0;
                }
                imageContainer.addView(itemView, lp);
            }
        }
    }

    private void focusCommentEdit() {
        if (commentEdit != null) {
            commentEdit.setFocusable(true);
            commentEdit.setFocusableInTouchMode(true);
            commentEdit.requestFocus();

            KeyboardUtils.showKeyboard(commentEdit);
            // Registering this activity as the edit's click listener routes later taps on the
            // field to onClick, which hides the smile panel and reopens the keyboard.
            commentEdit.setOnClickListener(this);
        }
    }

    @Override
    public void finish() {
        // Hiding the keyboard here covers every exit path: OK, cancel and an unsuccessful share
        // request.
        KeyboardUtils.hideKeyboard(commentEdit);
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ALBUM) {
            if (resultCode == Activity.RESULT_OK) {
                // The count is updated before rebuilding because refreshImageList loops on it.
                selectedAlbumItems = (ArrayList<AlbumItem>) data.getSerializableExtra("selectedBmp");
                selectedImageCount = selectedAlbumItems.size();
                refreshImageList();
            }
        } else if (requestCode == REQUEST_EDIT_IMAGE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String filePath = data.getStringExtra("filePath");
                // Only the first forwarded picture is editable. Its local path becomes the edited
                // file, which the OK result later sends, and the preview is reloaded from that
                // file.
                if (forwardPictures != null && !forwardPictures.isEmpty()) {
                    ForwardPictureInfo pictureInfo = forwardPictures.get(0);
                    pictureInfo.setLocalPath(filePath);
                }
                loadPreview(filePath);
            }
        } else if (requestCode == REQUEST_PREVIEW_IMAGE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (selectedAlbumItems == null || selectedAlbumItems.isEmpty()) {
                    return;
                }
                String oldImgUrl = data.getStringExtra("originalUrl");
                String filePath = data.getStringExtra("filePath");
                // Finds the album item whose resolved URL equals the viewer's originalUrl. Marking
                // it not-from-server makes resolveImageUrl treat it as a local file with the new
                // media path, and only the first match is updated.
                for (AlbumItem albumItem : selectedAlbumItems) {
                    String imgUrl = resolveImageUrl(albumItem);
                    if (StringUtils3.equals(imgUrl, oldImgUrl)) {
                        albumItem.setFromServer(false);
                        albumItem.setMediaPath(filePath);
                        refreshImageList();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Taps within 500 ms of a previous one are dropped; the exit call comes first so every
        // enter has its matching exit.
        if (CommonUtils.isFastClick(500L)) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        if (v.equals(okButton)) {
            Intent result = new Intent();
            // Result "content" holds the incoming texts followed by the trimmed comment when it is
            // not blank. "selectedBmp" lists the forwarded pictures first, converted to AlbumItems
            // carrying their local path and URL, then the album picks.
            if (textContents == null) {
                textContents = new ArrayList<>();
            }
            String content = commentEdit.getText().toString().trim();
            if (!StringUtils3.isBlank(content)) {
                textContents.add(content);
            }
            result.putStringArrayListExtra("content", new ArrayList<>(textContents));
            ArrayList<AlbumItem> albumItems = new ArrayList<>();
            if (forwardPictures != null) {
                for (ForwardPictureInfo pictureInfo : forwardPictures) {
                    AlbumItem albumItem = new AlbumItem();
                    albumItem.setMediaPath(pictureInfo.getLocalPath());
                    albumItem.setMediaUrl(pictureInfo.getImgUrl());
                    albumItems.add(albumItem);
                }
            }
            if (selectedAlbumItems != null) {
                albumItems.addAll(selectedAlbumItems);
            }
            result.putParcelableArrayListExtra("selectedBmp", albumItems);
            setResult(RESULT_OK, result);

            // A request is sent only when the switch is visible, creatorPuid and cids are both
            // set, and the switch differs from the server state. For example, the server reported
            // on and the user turned it off, so unshare is sent. In every other case the dialog
            // closes at once.
            if (switchLayout.getVisibility() == View.VISIBLE
                    && !StringUtils3.isBlank(creatorPuid)
                    && !StringUtils3.isBlank(cids)
                    && switchOn != switchButton.isChecked()) {
                submitShare();
            } else finish();

        } else if (v.equals(cancelButton)) {
            InputMethodManager imm = (InputMethodManager) commentEdit.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                //如果开启
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                //关闭软键盘，开启方法相同，这个方法是切换开启与关闭状态的
            }
            finish();
        } else if (v.equals(addImageView)) {
            openAlbum();
        } else if (v.equals(faceView)) {
            // faceShown records whether the smile panel is up. Each switch between panel and
            // keyboard waits 300 ms after the keyboard is asked to show or hide.
            if (faceShown) {
                // 隐藏表情框
                faceView.setImageResource(R.drawable.ic_share_chat_face);
                faceContainer.setVisibility(View.GONE);
                // 显示键盘
                faceContainer.postDelayed(() -> KeyboardUtils.showKeyboard(commentEdit), 300L);
                faceShown = false;
            } else {
                // 显示表情框
                faceView.setImageResource(R.drawable.ic_share_chat_keyboard);
                KeyboardUtils.hideKeyboard(commentEdit);
                faceContainer.postDelayed(() -> {
                    // The panel event is posted on EventBus just before the panel becomes visible.
                    EventBus.getDefault().post(new ShowFacePanelEvent());
                    faceContainer.setVisibility(View.VISIBLE);
                }, 300L);
                faceShown = true;
            }
        } else if (v.equals(commentEdit)) {
            // A tap on the edit field always closes the panel, brings the keyboard back and resets
            // faceShown.
            faceView.setImageResource(R.drawable.ic_share_chat_face);
            faceContainer.setVisibility(View.GONE);
            faceContainer.postDelayed(() -> KeyboardUtils.showKeyboard(commentEdit), 300L);
            faceShown = false;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters: the content view is set before views are looked up, and views are found
        // before intent data is read. The tracing start is paired with activityCreateEndIns at the
        // end.
        NBSTraceEngine.startTracing(ShareToChatActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_to_chat_add_dialog);
        StatusBarHelper.with(this).setLightMode(false);
        initViews();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Collects the note cids of the attachments, comma separated, when sharing to a non-group
     * conversation with another user; empty as soon as one attachment is not the current user's note.
     */
    private String getAttachmentIds(List<Attachment> attachments) {
        // Conversation type 2 and a target equal to the current user give an empty result. For
        // example, own notes with cids a and b give "a,b," with the trailing comma kept; if the
        // second note has another creator, the builder is cleared and "" is returned. creatorPuid
        // is set from the target even when the result ends up empty.
        StringBuilder attids = new StringBuilder();
        if (conversationInfo != null && conversationInfo.getType() != 2) {
            String toUid = conversationInfo.getId();
            ContactPersonInfo toUserInfo = ContactPersonInfoDao.getInstance(this).findByUidOrCache(toUid);
            if (toUserInfo != null &&
                    !StringUtils3.equals(AccountManager.getInstance().getAccount().getUid(), toUserInfo.getUid())) {
                creatorPuid = toUserInfo.getPuid();
                for (Attachment attachment : attachments) {
                    if (attachment != null && attachment.getAtt_note() != null &&
                            StringUtils3.equals(attachment.getAtt_note().getCreatorId(), AccountManager.getInstance().getAccount().getUid())) {
                        attids.append(attachment.getAtt_note().getCid()).append(",");
                    } else {
                        attids.delete(0, attids.length());
                        break;
                    }
                }
            }
        }
        return attids.toString();
    }

    private void queryShareStatus(String cids, final String creatorPuid) {
        // Returns early only when both arguments are blank. Otherwise it stores cids for the OK
        // handler and asks the server for the status, and the switch is updated only when the
        // response result equals 1.
        if (StringUtils3.isBlank(cids) && StringUtils3.isBlank(creatorPuid)) {
            return;
        }
        this.cids = cids;
        NoteRequests.queryStatus(this, null, cids, creatorPuid,
                new Observer<Resource2<TData<HashMap<String, Integer>>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<HashMap<String, Integer>>> resource) {
                        if (resource.hasData()) {
                            TData<HashMap<String, Integer>> body = resource.data;
                            if (body != null) {
                                if (body.getResult() == 1) {
                                    updateSwitchState(body.getData());
                                }
                            }
                        }
                    }
                });
    }

    private void updateSwitchState(HashMap<String, Integer> dataInfo) {
        // The switch turns on only when the map is non-null and no value is 0. For example, {a=1,
        // b=1} gives on, {a=1, b=0} gives off, and an empty map gives on. switchOn mirrors the
        // switch so OK can detect a user change.
        if (dataInfo == null) {
            switchButton.setChecked(false);
            switchOn = false;
        } else if (dataInfo.containsValue(0)) {
            switchButton.setChecked(false);
            switchOn = false;
        } else {
            switchButton.setChecked(true);
            switchOn = true;
        }
    }

    private void submitShare() {
        // Chooses share or unshare from the switch position at OK time, sending the current user's
        // puid with the stored cids and the target creatorPuid. The observer finishes the activity
        // when the response is not a success.
        if (switchButton.isChecked()) {
            NoteRequests.share(this, AccountManager.getInstance().getAccount().getPuid(), cids, creatorPuid,
                    new Observer<Resource2<TData<String>>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<TData<String>> tDataResource2) {
                            if (!tDataResource2.isSuccess()) {
                                finish();
                            }
                        }
                    });
        } else {
            NoteRequests.unshare(this, AccountManager.getInstance().getAccount().getPuid(), cids, creatorPuid,
                    new Observer<Resource2<TData<String>>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<TData<String>> tDataResource2) {
                            if (!tDataResource2.isSuccess()) {
                                finish();
                            }
                        }
                    });
        }
    }

    /**
     * 解析相册图片
     */
    private String resolveImageUrl(AlbumItem item) {
        String imgUrl;
        if (item.isFromServer()) {
            imgUrl = PathUtils.getPathFromMedia(item.getMediaPath());
            if (!StringUtils2.isEmpty(imgUrl)) {
                File file = new File(imgUrl);
                if (!file.exists()) {
                    imgUrl = item.getMediaPath();
                } else {
                    imgUrl = "file://" + imgUrl;
                }
            }
        } else {
            imgUrl = item.getThumbPath();
            if (StringUtils2.isEmpty(imgUrl)) {
                imgUrl = item.getMediaPath();
            } else {
                File file = new File(imgUrl);
                if (!file.exists()) {
                    imgUrl = item.getMediaPath();
                }
            }
            imgUrl = "file://" + imgUrl;
        }
        return imgUrl;
    }

    /**
     * onDestroy and onKeyDown only delegate to the superclass.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The restart, resume and start overrides wrap the super call between instrumentation begin
     * and end hooks; onStop reports the stop before calling super.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ShareToChatActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ShareToChatActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ShareToChatActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ShareToChatActivity.class.getName());
        super.onStop();
    }

}
