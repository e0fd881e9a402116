/*
 * Runs a reply editor that combines a text box (with @-mentions and smileys), an image picker, a
 * voice-input fragment, an emoji panel and a voice recorder, and hands the finished reply to a
 * ReplySubmitListener. onCreateView reads the arguments and builds the views and child fragments.
 * onActivityCreated then restores the text and opens the bottom panel that the input type picks.
 * The footer shows one child fragment at a time, while the recorder sits in a separate panel in
 * the activity's fragment manager. Recorder callbacks set the isRecording and recordUnsent flags,
 * which send submit and close through a discard dialog.
 */
package app.group.recyclebin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.widget.AtToInBlueEditText;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BackHandler;
import app.base.BaseFragment;
import app.image3.FileUploader;
import app.image3.PreferenceUtils;
import app.image3.VideoUploadHelper;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.voicerecord.AudioRecordManager;
import chat.conversation.ui.ChatInputListener;
import chat.conversation.ui.SmileFragment2;
import group.topic.detail.BaseReplyEditorActivity;
import group.topic.detail.VoiceInputFragment;
import group.topic.loader.DefaultAttachMenuListener;
import app.voicerecord.ui.VoiceRecordFragment;
import app.base2.util.StringUtils2;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.event.PanelStateEvent;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * 話題回復界面。
 * 目前支持图片选择。
 */
@NBSInstrumented
public class ReplyEditorFragment extends BaseFragment implements BackHandler {
    /**
     * Tapping this area either asks to discard an active or unsent recording or reports the
     * current content to the host activity.
     */
    private View clickContainer;
    private ImageView selectImageButton;
    private AtToInBlueEditText replyEditText;
    private TextView imageCountView;
    private ReplySelectImageFragment imageSelectFragment;
    private View operaPanel;
    private Button smileyButton;
    private Button submitButton;
    private VoiceInputFragment voiceInputFragment; //语音输入面板
    private SmileFragment2 emojiPanelFragment; //表情面板
    /**
     * 设置文本提示符
     */
    private String hintText;
    /**
     * 初始输入类型
     */
    private int inputType;
    /**
     * 当前输入模式，默认是键盘输入模式
     */
    private int inputMode = 0;
    /**
     * 上次最近图片控件
     */
    private View newPictureLayout;
    private ImageView newPictureImage;
    private FileUploader fileUploader;
    /**
     * Set only when the background query returns a non-null item; attachLatestPicture adds it to
     * the image selection.
     */
    private AlbumItem latestPicture;
    /**
     * 最多允许选择图片的个数
     */
    private int imageMaxCount;
    /**
     * 之前已经选择的图片列表
     */
    private ArrayList<AlbumItem> historyImages;
    /**
     * 编辑框中已经输入的文本
     */
    private String historyText;
    /**
     * 是否允许选择原图
     */
    private int canChooseOriginalImg;

    public NBSTraceUnit traceUnit;

    /**
     * The bundle keys are read by readArguments; a null bundle makes onCreateView finish the host
     * activity.
     */
    public static ReplyEditorFragment newInstance(Bundle args) {
        ReplyEditorFragment fragment = new ReplyEditorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run after readArguments, because it reads historyImages. Submit stays disabled until
     * restoreInputContent calls updateSubmitState, and the uploading and cover views stay hidden
     * until the recorder callbacks show them.
     */
    private void initView(View v) {
        clickContainer = v.findViewById(R.id.rlClickContainer);
        selectImageButton = (ImageView) v.findViewById(R.id.btnSelectImage);
        imageCountView = (TextView) v.findViewById(R.id.tvImageCount);
        replyEditText = (AtToInBlueEditText) v.findViewById(R.id.etReplyText);
        smileyButton = (Button) v.findViewById(R.id.btn_smilies);
        submitButton = (Button) v.findViewById(R.id.btnSubmit);
        submitButton.setEnabled(false); // 初始状态是false

        operaPanel = v.findViewById(R.id.rlOperaPanel);
        newPictureLayout = v.findViewById(R.id.ll_new_picture);
        newPictureImage = (ImageView) v.findViewById(R.id.img_new_picture);
        uploadingView = v.findViewById(R.id.tvUploading);
        uploadingView.setVisibility(View.GONE);
        coverView = v.findViewById(R.id.cover);
        coverView.setVisibility(View.GONE);
        recordPanel = v.findViewById(R.id.rlOperaRecodePanel);  //语音面板
        // With two history images the badge shows "2"; with none it keeps its layout default.
        if (historyImages.size() > 0) {
            imageCountView.setText(historyImages.size() + "");
            imageCountView.setVisibility(View.VISIBLE);
        }
    }

    // 自动附加上最近的照片
    private void attachLatestPicture() {
        // The prompt is hidden even when there is no picture. The footer is switched to the image
        // picker before the item is added, so the new selection appears in a visible picker.
        newPictureLayout.setVisibility(View.GONE);

        if (latestPicture == null) {
            return;
        }

        replaceFooterFragment(imageSelectFragment);
        imageSelectFragment.addSelectedItem(latestPicture);
    }

    /**
     * When no recording is active or pending, the voice-input fragment is chosen only for a
     * main-entry editor with no images; otherwise the image picker is chosen. During or after a
     * recording, the record panel is reopened instead.
     */
    private void toggleBottomPanel() {
        if (!isRecording && !recordUnsent) {
            if (historyCount <= 0 && isFromMain) {
                toggleFragmentPanel(voiceInputFragment);
            } else {
                toggleFragmentPanel(imageSelectFragment);
            }
        } else {
            hideKeyboard();
            setPanelVisibility(View.VISIBLE);
        }
    }

    //提交按钮点击
    private void onSubmitClicked() {
        // Drops repeated taps that arrive too quickly.
        if (CommonUtils.isFastClick()) {
            return;
        }
        // A pending video upload takes priority, so submit resumes that upload instead of sending.
        boolean uploadVideoState = (boolean) PreferenceUtils.getValue(hostActivity, "UPLOADTASKSTATE", false);
        if (uploadVideoState) {
            VideoUploadHelper.resumeUpload(hostActivity, submitButton);
            return;
        }
        // An active or unsent recording must be confirmed away first; confirming then submits.
        if (isRecording || recordUnsent) {
            showDiscardDialog(true);
        } else {
            dispatchSubmit();
        }
    }

    /**
     * historyCount is replaced by the picker's count in onCountChanged, so this reflects the
     * current selection once the picker has reported, not only the history.
     */
    private boolean hasHistoryImages() {
        return historyCount != 0;
    }

    /**
     * Creates fresh child fragments on each view creation. The picker receives the history images,
     * the original-image flag and the maximum count. This must run before bindListeners, which
     * attaches callbacks to the voice and emoji fragments.
     */
    private void initFragments() {
        Bundle args = new Bundle();
        args.putParcelableArrayList("historyImages", historyImages);
        args.putInt("canChooseOriginalImg", canChooseOriginalImg);
        args.putInt("imageMaxCount", imageMaxCount);
        args.putString("from", from);
        imageSelectFragment = ReplySelectImageFragment.newInstance(args);
        //语音输入Fragment
        voiceInputFragment = new VoiceInputFragment();
        voiceInputFragment.setTopicLoaded(true);
        voiceInputFragment.setManager(isManager); //设置 群管理员
        voiceInputFragment.setShowExam(showExam);
        voiceInputFragment.setCourseGroup(isCourseGroup); //设置 是否是课程群
        //表情输入Fragment
        emojiPanelFragment = new SmileFragment2();
        imageSelectFragment.setCallback(imageSelectListener);
    }

    /**
     * The saved text is turned into smiley spans and the cursor is placed at its end, then the
     * submit state is recomputed for the restored content.
     */
    private void restoreInputContent() {
        replyEditText.setHint(hintText);

        if (!StringUtils3.isEmpty(historyText)) {
            Spannable span = SmileUtils.getSmiledText(getActivity(), historyText, 0);
            replyEditText.setText(span);
            replyEditText.setSelection(span.length());
        }

        updateSubmitState();
    }

    /**
     * Each clickable view gets its own ButtonClickListener, which routes by view id.
     */
    private void bindListeners() {
        clickContainer.setOnClickListener(new ButtonClickListener());
        selectImageButton.setOnClickListener(new ButtonClickListener());
        smileyButton.setOnClickListener(new ButtonClickListener());
        submitButton.setOnClickListener(new ButtonClickListener());
        newPictureLayout.setOnClickListener(new ButtonClickListener());
        replyEditText.addTextChangedListener(textWatcher);
        // The touch listener returns false, so the edit text still handles the touch and can raise
        // the keyboard.
        replyEditText.setOnTouchListener(panelTouchListener);
        voiceInputFragment.setCallback(attachMenuListener);
        emojiPanelFragment.setCallback(attachMenuListener);
    }

    // 返回真的话, 表示参数读取成功.
    private boolean readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return false;
        }

        hintText = args.getString("hintText");
        historyText = args.getString("historyText");
        imageMaxCount = args.getInt("imageMaxCount");
        historyImages = args.getParcelableArrayList("historyImages");
        if (historyImages == null) {
            historyImages = new ArrayList<AlbumItem>();
        }
        // historyCount starts as the history size and later follows the picker's count.
        historyCount = historyImages.size();
        canChooseOriginalImg = args.getInt("canChooseOriginalImg");
        inputType = args.getInt("inputType");
        showExam = args.getBoolean("showExam", false);
        isManager = args.getBoolean("isManager", false);
        isCourseGroup = args.getBoolean("isCourseGroup", false);
        isFromMain = args.getBoolean("isFromMain", false);
        from = args.getString("from");
        // Saved attachments are appended to the list, not swapped in.
        List<Attachment> historyAttachs = args.getParcelableArrayList("attachments");
        if (historyAttachs != null && !historyAttachs.isEmpty()) {
            attachments.addAll(historyAttachs);
        }

        inputMode = inputType;
        return true;
    }

    // 根据输入框是否有内容设置按钮状态
    private void updateSubmitState() {
        // Submit is disabled only when all three are empty. For example, no text, zero images and
        // no attachments disables it, while one picked image alone enables it.
        if (StringUtils3.isEmpty(replyEditText.getText().toString())
                && historyCount <= 0 && attachments.isEmpty()) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    /**
     * Only mode 1 looks for a recent photo to suggest.
     */
    private void initContent() {
        restoreInputContent();
        updateBottomPanel(inputMode);
        if (inputMode == 1) {
            loadLatestPicture();
        }
    }

    /**
     * Queries the newest picture off the main thread. The callback checks isAdded because the
     * fragment may be detached by the time the query finishes.
     */
    private void loadLatestPicture() {
        // 自动查找最新的照片
        TaskExecutor.getInstance().
                execute(new BackgroundTask<AlbumItem>() {
                    @Override
                    public AlbumItem doInBackground() {
                        return fileUploader.queryLatestPicture(getActivity());
                    }
                }).
                setCallback(new TaskCallback<AlbumItem>() {
                    @Override
                    public void onComplete(AlbumItem albumItem) {
                        if (!isAdded()) {
                            return;
                        }

                        if (albumItem == null) {
                            return;
                        }
                        latestPicture = albumItem;
                        long now = System.currentTimeMillis();
                        long pictureTime = albumItem.getTokenTime();
                        // 15 * 60 * 1000 is 900000 ms, so a photo from 10 minutes ago is offered
                        // and one from 20 minutes ago is not.
                        if (now - pictureTime < 15 * 60 * 1000) {
                            SharedPreferences preferences =
                                    hostActivity.getSharedPreferences("recent_picture", Context.MODE_PRIVATE);
                            // The stored time makes each photo prompt at most once: a photo no
                            // newer than the last one shown keeps the prompt hidden.
                            if (pictureTime <= preferences.getLong("last_picture_time", 0)) {
                                // 已经显示过
                                newPictureLayout.setVisibility(View.GONE);
                            } else {
                                // 显示照片
                                newPictureLayout.setVisibility(View.VISIBLE);
                                String picUrl;
                                // Prefers the thumbnail and falls back to the media path when the
                                // thumbnail path is empty or its file does not exist. The initial
                                // value is always replaced here because albumItem is non-null.
                                String picPath = "camera_default";
                                if (albumItem != null) {
                                    picPath = albumItem.getThumbPath();
                                    if (StringUtils2.isEmpty(picPath)) {
                                        picPath = albumItem.getMediaPath();
                                    } else {
                                        File thumbFile = new File(picPath);
                                        if (!thumbFile.exists()) {
                                            picPath = albumItem.getMediaPath();
                                        }
                                    }
                                }
                                picUrl = "file://" + picPath;
                                Glide.with(hostActivity).
                                        load(picUrl).
                                        into(newPictureImage);
                                // Records this photo's time so that it will not be offered again.
                                preferences.edit().putLong("last_picture_time", pictureTime).commit();
                            }
                        } else {
                            newPictureLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    // 语音开关
    private void showRecordPanel() {
        // 弹出语音输入面板
        hideKeyboard();     //隐藏软键盘
        newPictureLayout.setVisibility(View.GONE);  //隐藏照片添加
        operaPanel.setVisibility(View.GONE);    //隐藏操作面板
        VoiceRecordFragment fragment = new VoiceRecordFragment();   //语音输入面板
        Bundle args = new Bundle();
        args.putString("record_uuid", recordUuid);
        fragment.setArguments(args);
        fragment.setRecordPanelListener(recordListener);     //设置监听录音状态、事件
        getActivity().getSupportFragmentManager().beginTransaction().

                replace(R.id.flRooterRecodePanel, fragment, voiceTag).commitAllowingStateLoss();
        recordPanel.setVisibility(View.VISIBLE);     //设置语音面板可见
    }

    /**
     * Does nothing without a listener. Submit is disabled before handing over the content, so
     * repeat sends are blocked until enableSubmit is called.
     */
    private void dispatchSubmit() {
        if (replySubmitListener != null) {
            submitButton.setEnabled(false);
            replySubmitListener.onSubmit(getReplyContent(),
                    getAtToNameJson(), replyEditText.getRemindList(), getSelectedImages(), attachments);
        }
    }
    /**
     * ImageSelectFragment
     */
    private ReplySelectImageFragment.Callback2 imageSelectListener = new ReplySelectImageFragment.Callback2() {
        @Override
        public void onCountChanged(int count) {
            // The picker's count replaces historyCount, so history images no longer count once the
            // picker reports.
            historyCount = count;
            if (count != 0) {
                replaceFooterFragment(imageSelectFragment);
                imageCountView.setText(count + "");
                imageCountView.setVisibility(View.VISIBLE);
            } else {
                // 默认是系统键盘时，不弹出编辑菜单
                if (inputType != 0) {
                    updateBottomPanel(inputMode);
                }
                imageCountView.setVisibility(View.GONE);
            }

            updateSubmitState();
        }

        // The camera is allowed only for a main-entry editor.
        @Override
        public boolean canOpenCamera() {
            return isFromMain;
        }

        @Override
        public Activity getHostActivity() {
            // Returns null once the fragment is detached, so the picker gets no stale activity.
            if (!isAdded()) {
                return null;
            }
            return hostActivity;
        }

        @Override
        public void onUriReceived(Uri uri) {
            if (!isAdded()) {
                return;
            }
            handleSelectedUri(uri);
        }

        // Trace: attach_voice_input is neither camera, album nor voice, so it reaches
        // onSubmitWithMenuType, while attach_voice at selection end opens the record panel.
        @Override
        public void onSelectStart() {
            if (attachMenuListener != null) {
                attachMenuListener.onMenuSelected(R.string.attach_voice_input);
            }
        }

        @Override
        public void onSelectEnd() {
            if (attachMenuListener != null) {
                attachMenuListener.onMenuSelected(R.string.attach_voice);
            }
        }
    };
    /**
     * BottomPanel(ImageSelectFragment, voiceInputFragment or SmileFragment) and
     * ReplySelectImageFragment.Callback2 listener
     */
    private DefaultAttachMenuListener attachMenuListener = new DefaultAttachMenuListener() {
        @Override
        public void onSmileSelected(SmileUtils.SmileData data) {
            insertSmiley(data);
        }

        @Override
        public void onMenuSelected(int menuType) {
            if (!isAdded()) {
                return;
            }
            //获取是话题中的上传任务状态
            boolean uploadVideoState = (boolean) PreferenceUtils.getValue(hostActivity, "UPLOADTASKSTATE", false);
            // Video is the only menu that still works during an upload: it resumes the upload, and
            // every other menu is refused with a toast.
            if (menuType == R.string.attach_video) {
                if (uploadVideoState) {
                    VideoUploadHelper.resumeUpload(hostActivity, submitButton);
                } else {
                    VideoUploadHelper.openVideoSelector(hostActivity);
                }
            } else {
                if (uploadVideoState) {
                    ToastUtils2.showText(hostActivity, "视频上传中,请稍后...");
                    return;
                }
                // Voice recording and live are refused while a voice call is active.
                if (VoiceCallManager.isActive() && (menuType == R.string.attach_voice || menuType == R.string.attach_live)) {
                    ToastUtils2.showText(hostActivity, "正在语音通话，请稍后再试");
                    return;
                }
                if (newPictureLayout.getVisibility() == View.VISIBLE) {
                    newPictureLayout.setVisibility(View.GONE);
                }

                // The camera is told whether a recording is in progress.
                if (menuType == R.string.attach_take_pic) {
                    imageSelectFragment.openCamera(hostActivity, ReplyEditorFragment.this, isRecording);

                } else if (menuType == R.string.attach_picture) {
                    imageSelectFragment.openAlbum(hostActivity, ReplyEditorFragment.this, canChooseOriginalImg, 0);

                } else if (menuType == R.string.attach_voice) {
                    showRecordPanel();
                } else if (replySubmitListener != null) {
                    replySubmitListener.onSubmitWithMenuType(menuType, getReplyContent(),
                            getAtToNameJson(), replyEditText.getRemindList(), getSelectedImages(), attachments);
                }

            }
        }
    };
    //是否是群管理员
    private boolean isManager;
    //是否是课程群
    private boolean isCourseGroup;
    /**
     * Filled from the arguments, from uploaded Uris and from the recorder; cleared by clearInput.
     */
    private List<Attachment> attachments = new ArrayList<>(); //附件列表
    /**
     * Posts the delayed shows of the footer panel.
     */
    private Handler handler = new Handler();
    /**
     * Set in onAttach; used as the context for preferences, toasts, dialogs and the input method
     * service.
     */
    private Activity hostActivity;

    /**
     * Only a BaseReplyEditorActivity host is told about the content. The text here comes straight
     * from the edit text, without the trimming that getReplyContent applies.
     */
    public void callbackWithContent() {
        if (getActivity() instanceof BaseReplyEditorActivity) {
            ((BaseReplyEditorActivity) getActivity()).onImagesChanged(
                    replyEditText.getReplyContent(), getSelectedImages());
        }
    }

    /**
     * Enables first, then updateSubmitState disables again if nothing is left to send.
     */
    public void enableSubmit() {
        submitButton.setEnabled(true);
        updateSubmitState();
    }

    /**
     * Clears the picker, text and attachments before recomputing the submit state, so the button
     * ends disabled unless historyCount is still positive.
     */
    public void clearInput() {
        imageSelectFragment.clearSelection();
        replyEditText.setText("");
        replyEditText.setHint(hintText);
        attachments.clear();
        updateSubmitState();
        hideKeyboard();
    }

    /**
     * SHOW_FORCED raises the keyboard even without a direct user request.
     */
    public void showKeyboard() {
        replyEditText.requestFocus();
        ((InputMethodManager) hostActivity.getApplicationContext().
                getSystemService(Context.INPUT_METHOD_SERVICE)).
                showSoftInput(replyEditText, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    /**
     * Reports the current content to the host on back, then returns false.
     */
    @Override
    public boolean onBackPressed() {
        callbackWithContent();
        return false;
    }

    // 是否已发送过面板隐藏事件
    private boolean panelEventSent;

    /**
     * Events are posted only while recording with nothing unsent. Every show posts and resets the
     * flag, and only the first hide after a show posts. For example, show, hide, hide posts two
     * events.
     */
    public void setPanelVisibility(int visibility) {
        recordPanel.setVisibility(visibility);

        if (isRecording && !recordUnsent) {
            boolean isShown = (visibility == View.VISIBLE);
            if (isShown) {
                EventBus.getDefault().post(new PanelStateEvent(isShown));
                panelEventSent = false;
            } else if (!panelEventSent) {
                EventBus.getDefault().post(new PanelStateEvent(isShown));
                panelEventSent = true;
            }
        }
    }

    public String getAtToNameJson() {
        return replyEditText.getAtToNameJsonString();
    }

    public void onSelectImageClicked() {
        toggleBottomPanel();
    }

    /**
     * The recent-photo prompt is not checked here.
     */
    public boolean isPanelsHidden() {
        return operaPanel.getVisibility() != View.VISIBLE && recordPanel.getVisibility() != View.VISIBLE;
    }

    public void hideAllPanels() {
        operaPanel.setVisibility(View.GONE);
        setPanelVisibility(View.GONE);
        newPictureLayout.setVisibility(View.GONE);
    }

    @NBSInstrumented
    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The enter and exit instrumentation calls bracket each click.
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.btnSubmit) {
                onSubmitClicked();
            } else if (id == R.id.rlClickContainer) {
                if (isRecording || recordUnsent) {
                    showDiscardDialog(false);
                } else {
                    callbackWithContent();
                }
            } else if (id == R.id.btnSelectImage) {
                toggleBottomPanel();
            } else if (id == R.id.btn_smilies) {
                toggleFragmentPanel(emojiPanelFragment);
            } else if (id == R.id.ll_new_picture) {
                attachLatestPicture();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * "[del]" is turned into a simulated delete key press. A selection outside the text appends
     * the smiley at the end. Any exception is caught and dropped.
     */
    private void insertSmiley(SmileUtils.SmileData data) {
        try {
            if (!"[del]".equals(data.text)) {
                // 在光标位置插入字符串
                int index = replyEditText.getSelectionStart();
                Spannable span = SmileUtils.getSmiledText(hostActivity, data);
                Editable editable = replyEditText.getEditableText();
                if (index < 0 || index >= editable.length()) {
                    editable.append(span);
                } else {
                    editable.insert(index, span);
                }
            } else {
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                replyEditText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 键盘与表情或图片选择器相互切换
     *
     * @param targetFragment 切换为目标Fragment
     */
    private void toggleFragmentPanel(Fragment targetFragment) {
        // If the target is already in the footer, this toggles the panel: a visible panel is
        // hidden, otherwise the keyboard and record panel are hidden and the panel shows again. A
        // target that is not yet added replaces the footer.
        if (targetFragment.isAdded()) {
            if (operaPanel.getVisibility() == View.VISIBLE) {
                operaPanel.setVisibility(View.GONE);
            } else {
                hideKeyboard();
                setPanelVisibility(View.GONE);
                // The 100 ms delay lets the keyboard hide before the panel appears.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        operaPanel.setVisibility(View.VISIBLE);
                    }
                }, 100);
            }
        } else {
            replaceFooterFragment(targetFragment);
        }
    }

    /**
     * Touching the text box hides every panel so the keyboard can take their place.
     */
    private View.OnTouchListener panelTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                //隐藏操作面板
                operaPanel.setVisibility(View.GONE);
                //隐藏语音面板
                setPanelVisibility(View.GONE);
                //隐藏最近照片
                newPictureLayout.setVisibility(View.GONE);
            }
            return false;
        }
    };

    public void hideKeyboard() {
        ((InputMethodManager) hostActivity.getApplicationContext().
                getSystemService(Context.INPUT_METHOD_SERVICE)).
                hideSoftInputFromWindow(replyEditText.getWindowToken(), 0);
    }

    /**
     * Recomputes the submit state on every text change.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSubmitState();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Creates the uploader and stores the activity before onCreateView uses either of them.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        fileUploader = new FileUploader(getContext());
        hostActivity = activity;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(ReplyEditorFragment.class.getName(),
                "com.elnoren.mobile.group.topic.NewReplyEditorFragment", container);
        // Without arguments the host activity is finished and no view is returned, and
        // onActivityCreated then skips initContent.
        if (!readArguments()) {
            hostActivity.finish();
            NBSFragmentSession.fragmentOnCreateViewEnd(ReplyEditorFragment.class.getName(),
                    "com.elnoren.mobile.group.topic.NewReplyEditorFragment");
            return null;
        }

        // A new id on each view creation ties the recorder and the cleanup in onDestroy to this
        // editor.
        recordUuid = UUID.randomUUID().toString();
        View v = inflater.inflate(R.layout.fragment_new_reply_editor, container, false);
        // The order matters: views need the parsed arguments, and the listeners need the child
        // fragments.
        initView(v);
        initFragments();
        bindListeners();
        NBSFragmentSession.fragmentOnCreateViewEnd(ReplyEditorFragment.class.getName(),
                "com.elnoren.mobile.group.topic.NewReplyEditorFragment");
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Guards against the null view that onCreateView returns when the arguments are missing.
        if (getView() == null) {
            return;
        }
        initContent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any recording owned by this editor and releases the uploader.
        AudioRecordManager.onOwnerStopped(recordUuid);
        fileUploader.release();
    }

    /**
     * 是否显示考试
     */
    public boolean showExam;
    /**
     * readArguments overwrites this with the argument, which is null when the key is absent; it is
     * passed on to the image picker.
     */
    public String from = "";
    public void setReplySubmitListener(ReplySubmitListener replySubmitListener) {
        this.replySubmitListener = replySubmitListener;
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(ReplyEditorFragment.class.getName(),
                "com.elnoren.mobile.group.topic.NewReplyEditorFragment");
        // Returning to the editor always starts with the footer panel hidden.
        if (operaPanel != null && operaPanel.getVisibility() == View.VISIBLE) {
            operaPanel.setVisibility(View.GONE);
        }
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(ReplyEditorFragment.class.getName(),
                "com.elnoren.mobile.group.topic.NewReplyEditorFragment");
    }

    /**
     * Falls back to the history list only when the picker is empty and historyCount is nonzero.
     * For example, two history images and an empty picker before any count change returns the
     * history.
     */
    public List<AlbumItem> getSelectedImages() {
        // 如果没有选择图片时，看是否有历史图片，如果有历史，则把历史图片赋给返回值。
        if (imageSelectFragment.getSelectedList().size() == 0 && historyCount != 0) {
            return historyImages;
        } else {
            return imageSelectFragment.getSelectedList();
        }
    }

    /**
     * Trimmed, unlike the content passed in callbackWithContent.
     */
    public String getReplyContent() {
        return replyEditText.getReplyContent().trim();
    }

    /**
     * Uploads the picked media. When the attachment is ready it is added and the reply is
     * submitted at once. An error shows a toast only when there is a message.
     */
    private void handleSelectedUri(Uri uri) {
        VideoUploadHelper.uploadFromUri(hostActivity, uri,
                new VideoUploadHelper.AttachmentListener() {
                    @Override
                    public void onAttachmentReady(Attachment attachment) {
                        attachments.add(attachment);
                        dispatchSubmit();
                    }

                    @Override
                    public void onError(String msg) {
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtils2.showText(hostActivity, msg);
                        }
                    }
                },
                submitButton);
    }

    /**
     * Hides the keyboard, swaps the footer fragment and shows the footer panel after 100 ms. The
     * record panel and the photo prompt are hidden so that only the new content is shown.
     */
    private void replaceFooterFragment(Fragment fragment) {
        hideKeyboard(); //隐藏键盘
        this.getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_footer_panel, fragment).commitAllowingStateLoss();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                operaPanel.setVisibility(View.VISIBLE);
            }
        }, 100);
        // Need to hide panel when add new content
        setPanelVisibility(View.GONE);
        newPictureLayout.setVisibility(View.GONE);
    }

    private final String voiceTag = "tag_voice";    //语音fragment的标识tag
    private View uploadingView;
    private View coverView;
    private VoiceRecordFragment recordPanelFragment;
    private View recordPanel;
    private String recordUuid;
    /**
     * Set when the recorder clears the editor for a recording; cleared when the recording is
     * uploaded, collapsed, closed or discarded.
     */
    private boolean isRecording = false;
    /**
     * Set when recording stops, and kept until the attachment is ready, the draft is closed or the
     * user discards it.
     */
    private boolean recordUnsent = false;
    /**
     * Starts as the number of history images and then follows the picker's count;
     * updateSubmitState and the panel choice both read it.
     */
    private int historyCount = 0;
    private ReplySubmitListener replySubmitListener;
    private boolean isFromMain;
    //语音回调接口
    private VoiceRecordFragment.RecordPanelListener recordListener = new VoiceRecordFragment.RecordPanelListener() {
        @Override
        public void hideUploading() {
            isRecording = false;
            uploadingView.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
        }

        @Override
        public void onInputHidden() {

        }

        @Override
        public void onInputToggled(boolean delay) {
        }

        @Override
        public void onInputShown() {

        }

        @Override
        public void clearDraftAndClose() {
            isRecording = false;
            recordUnsent = false;
            uploadingView.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
            updateBottomPanel(inputMode);
        }

        @Override
        public void onPanelCollapsed() {
            isRecording = false;
            updateBottomPanel(inputMode);
        }

        @Override
        public void onRecordingStopped() {
            recordUnsent = true;
        }

        // A null attachment still triggers a submit of the existing content, and then the
        // recording state is reset.
        @Override
        public void onAttachmentReady(Attachment attachment) {
            if (attachment != null) {
                attachments.add(attachment);
            }
            dispatchSubmit();
            isRecording = false;
            recordUnsent = false;
            uploadingView.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
        }

        @Override
        public void onEditorCleared() {
            isRecording = true;
        }

        @Override
        public void showUploading() {
            uploadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void openPanel() {
            hideKeyboard();
            setPanelVisibility(View.VISIBLE);
        }
    };

    /**
     * The message depends on whether a finished recording is waiting. Confirming releases the
     * recorder and resets both flags, then either submits or reports the content to the host.
     */
    public void showDiscardDialog(final boolean submitOnConfirm) {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        if (recordUnsent) {
            dialog.setMessage("录音未上传，是否放弃上传？");
        } else {
            dialog.setMessage(R.string.recode_not_finish_message);
        }
        dialog.setCancelButton(R.string.cancel, null).
                setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AudioRecordManager.releaseInstance();
                        isRecording = false;
                        recordUnsent = false;
                        if (submitOnConfirm) {
                            dispatchSubmit();
                        } else {
                            callbackWithContent();
                        }
                    }
                });
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(ReplyEditorFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(ReplyEditorFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(ReplyEditorFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(ReplyEditorFragment.class.getName(), "com.elnoren.mobile.group.topic.NewReplyEditorFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(ReplyEditorFragment.class.getName(), "com.elnoren.mobile.group.topic.NewReplyEditorFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, ReplyEditorFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Receives the trimmed text, the mention JSON, the remind list, the selected images and the
     * attachments.
     */
    public interface ReplySubmitListener {
        void onSubmit(String message, String atToInfo, List<AtToInfo> remindList,
                      List<AlbumItem> imageList, List<Attachment> attachments);

        void onSubmitWithMenuType(int menuType, String message, String atToInfo,
                                  List<AtToInfo> remindList, List<AlbumItem> imageList, List<Attachment> attachments);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This result delivers its Uri through data.getData().
        if (requestCode == 65331) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                handleSelectedUri(data.getData());
            }
        } else if (requestCode == 65332) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // This result delivers a file path under "video_uri", which becomes a file Uri; a
                // blank path is ignored.
                String videoUri = data.getStringExtra("video_uri");
                if (!StringUtils3.isBlank(videoUri)) {
                    handleSelectedUri(Uri.fromFile(new File(videoUri)));
                }
            }
        } else {
            // Need to forward all other activity result to sub fragment
            if (imageSelectFragment != null) {
                imageSelectFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Always hides the record panel first. Mode 0 shows the keyboard; mode 1 shows the voice-input
     * fragment for a main-entry editor with no images, else the picker; mode 2 shows the keyboard
     * and makes the image button unclickable; mode 3 shows the emoji panel. Other values change
     * nothing else.
     */
    private void updateBottomPanel(int mode) {
        recordPanel.setVisibility(View.GONE);
        if (mode != 0) {
            if (mode != 1) {
                if (mode != 2) {
                    if (mode == 3) {
                        replaceFooterFragment(emojiPanelFragment);
                    }
                } else {
                    operaPanel.setVisibility(View.GONE);
                    showKeyboard();
                    selectImageButton.setClickable(false);
                }
            } else if (isFromMain && !hasHistoryImages()) {
                replaceFooterFragment(voiceInputFragment);
            } else {
                replaceFooterFragment(imageSelectFragment);
            }
        } else {
            operaPanel.setVisibility(View.GONE);
            showKeyboard();
        }
    }
}
