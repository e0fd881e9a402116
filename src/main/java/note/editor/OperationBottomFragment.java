/*
 * Bottom toolbar of a rich-text editor: it turns taps on its buttons into calls on one
 * host-supplied OperationListener, and it swaps child panels inside the footer container (a tool
 * grid under operationTag and a font panel under TAG_FONT_SELECT) by showing one and hiding the
 * others, with panelState recording which one is open. Voice recording goes through the shared
 * AudioRecordManager singleton, and sessionId marks which editor owns the running recording.
 * EventBus events pause or finish that recording and refresh the list-style buttons. Views are
 * bound in onCreateView, and child fragments and the popup are only created in onActivityCreated,
 * so panel methods need both to have run.
 */
package note.editor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.libhtmleditor.R;
import com.elnoren.libhtmleditor.bean.EditingItemStatus;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BaseFragment;
import app.media.image.ImageLoader2;
import app.common.util.tools.DensityUtil;
import app.swipeback.PopupManager;
import app.voicerecord.AudioRecordManager;
import app.voicerecord.ui.VoiceRecordFragment;
import app.util2.Logger2;
import app.datalist.ListRequestCodes;
import app.image3.FileUploader;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.live.PlainEditJsBridge;
import app.window.controller.ServiceHub;
import app.note.event.EditorEvent;
import app.record.event.PauseRecordEvent;
import account.ConfirmCallback;
import chat.conversation.ui.RecentImagePopupWindow;
import editor.holder.ContextStatusHolder;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 富文本编辑器底部UI操作
 */
@NBSInstrumented
public class OperationBottomFragment
        extends BaseFragment
        implements View.OnClickListener,
        VoiceRecordFragment.RecordPanelListener,
        EditorOperationListener, AudioRecordManager.RecordListener,
        AudioRecordManager.AudioDataListener,
        EditorRecordVoiceFragment.RecordVoiceListener, FontSelectFragment.Callback {
    /**
     * Request codes for permission or settings round trips. OVERLAY_RECORD comes from
     * startVoiceRecording and finishes through onPermissionResult. OVERLAY_FLOAT comes from
     * prepareRecorder and starts recording with the false flag. RECORD makes onActivityResult
     * retry startVoiceRecord.
     */
    public static final int REQUEST_CODE_RECORD = 40976;
    public static final int REQUEST_CODE_OVERLAY_RECORD = 40977;
    public static final int REQUEST_CODE_OVERLAY_FLOAT = 40978;

    /**
     * Values for panelState; only one panel is tracked at a time, and PANEL_NONE means the footer
     * container is hidden.
     */
    public static final int PANEL_NONE = 0;
    public static final int PANEL_TOOLS = 2;
    public static final int PANEL_FONT = 3;
    public static final int PANEL_VOICE = 4;
    public static final String TAG_FONT_SELECT = "TAG_FONTSELECT";
    public static final String TAG_RECORD_VOICE = "TAG_RECORD_VOICE";
    public static String operationTag = "operation";

    public static String draftPrefix = "caogao_";

    /**
     * Lets onClick tell a first tap from a repeated one: tapping the button of the panel already
     * open calls onPanelReselected instead of rebuilding the panel.
     */
    public int panelState = PANEL_NONE;
    /**
     * Read from the "canRecord" argument in onActivityCreated; when false the record button is not
     * clickable and startVoiceRecord only shows a toast.
     */
    public boolean canRecord = true;//是否能录音的标志

    public LinearLayout operationLayout;
    public RelativeLayout operationPanelLayout;//录音布局
    public ImageView keyboardHiddenImage;
    public View fontSelectView;
    public View composeSelectView;
    public View styleSelectView;
    public View checkboxSelectView;
    public View undoView;
    public View redoView;
    public LinearLayout keyboardLayout;//键盘布局icon

    public ImageView operationImage;
    public View operationView;
    public View footerPanelView;// footer容器
    public View bottomView;
    public View line1View;
    public View line2View;
    public View voiceLineView;
    public View cameraView;     // 拍照按钮,

    public ImageView undoImage;
    public ImageView redoImage;
    public ImageView checkboxImage;
    public ImageView voiceImage;

    public TextView unreadCountView;

    /**
     * Created in onActivityCreated and null before it; toolsFragment is the tool grid,
     * composeFragment is shown as the font panel, and styleFragment receives setRecordEnabled.
     */
    public EditorOperationFragment toolsFragment;
    public FontSelectFragment composeFragment;
    public EditorRecordVoiceFragment styleFragment;


    public ImageView composeSelectImage;
    public ImageView fontSelectImage;
    public ImageView styleSelectImage;
    public AppCompatTextView checkboxTextView;


    public OperationListener listener;


    /**
     * Both Handlers bind to the looper of the thread that builds the fragment; handler schedules
     * popup and listener work, delayHandler schedules the delayed attachment build in
     * tryStartRecord.
     */
    public Handler handler = new Handler();
    public Handler delayHandler = new Handler();
    /**
     * Created in onResume and released in onPause, so checkRecentPicture only works while the
     * fragment is resumed.
     */
    public FileUploader albumHelper;
    public SharedPreferences prefs;
    /**
     * Created in onActivityCreated; hidePanel and checkRecentPicture use it without a null check.
     */
    public RecentImagePopupWindow popupWindow;

    /**
     * True when the editor reopens while a recording started elsewhere is still running;
     * onActivityCreated then adopts that recording.
     */
    public boolean fromFloatView;
    /**
     * isRecording means this editor has a recording in progress, possibly paused;
     * isRecordingPaused is set by onRecordFinished and cleared when recording resumes or an
     * attachment arrives.
     */
    public boolean isRecording = false;
    public boolean isRecordingPaused = false;
    /**
     * Handed to the recorder as its source URL when tryStartRecord creates the manager, so it must
     * be set before the first recording.
     */
    public String pendingText;
    /**
     * Random per view creation and compared with AudioRecordManager.getRecordOwner() to decide
     * whether the running recording belongs to this editor.
     */
    public String sessionId;
    public View anonymityView;
    /**
     * Origin code from the arguments; onDestroy skips releasing recorder ownership when it equals
     * ListRequestCodes.fromRecord.
     */
    public int fromType;
    public int[] toolsArray;
    public Group group;
    public boolean isAnonymous;
    public NBSTraceUnit traceUnit;

    /**
     * Binds every view and click target; it runs from onCreateView, so any field set here is null
     * until the view exists, and sessionId is regenerated on each view creation.
     */
    private void initView(View view) {
        sessionId = UUID.randomUUID().toString();
        operationImage = view.findViewById(R.id.iv_operation);
        operationView = view.findViewById(R.id.rl_operation);
        footerPanelView = view.findViewById(R.id.fl_footer_panel);
        bottomView = view.findViewById(R.id.vg_bottom);
        line1View = view.findViewById(R.id.line1);
        line2View = view.findViewById(R.id.line2);
        voiceLineView = view.findViewById(R.id.voiceline);
        voiceLineView.setVisibility(View.GONE);
        cameraView = view.findViewById(R.id.rl_camera);
        cameraView.setOnClickListener(this);

        operationPanelLayout = view.findViewById(R.id.rlBtnOperaPanel);
        voiceImage = view.findViewById(R.id.iv_voice);
        operationPanelLayout.setOnClickListener(this);

        unreadCountView = view.findViewById(R.id.tv_unread_count);
        unreadCountView.setVisibility(View.GONE);

        keyboardLayout = view.findViewById(R.id.llkeyboard);
        keyboardLayout.setOnClickListener(this);
        keyboardHiddenImage = view.findViewById(R.id.iv_keyboard_hidden);
        keyboardHiddenImage.setImageResource(R.drawable.note_open_keyboard);

        operationLayout = view.findViewById(R.id.ll_operation);
        fontSelectImage = view.findViewById(R.id.iv_font_sel);
        fontSelectView = view.findViewById(R.id.rl_font_sel);
        fontSelectView.setOnClickListener(this);

        composeSelectImage = view.findViewById(R.id.iv_compose_sel);
        composeSelectView = view.findViewById(R.id.rl_compose_select);
        composeSelectView.setOnClickListener(this);

        styleSelectImage = view.findViewById(R.id.iv_style_sel);
        styleSelectView = view.findViewById(R.id.rl_style_select);
        styleSelectView.setOnClickListener(this);


        checkboxImage = view.findViewById(R.id.iv_checkbox_sel);
        checkboxSelectView = view.findViewById(R.id.rl_checkbox_sel);
        checkboxSelectView.setVisibility(View.GONE);
        checkboxSelectView.setOnClickListener(this);

        undoImage = view.findViewById(R.id.iv_undo);
        undoView = view.findViewById(R.id.rl_undo);
        undoView.setOnClickListener(this);
        redoImage = view.findViewById(R.id.iv_redo);
        redoView = view.findViewById(R.id.rl_redo);
        redoView.setOnClickListener(this);


        anonymityView = view.findViewById(R.id.il_anonymity);
        checkboxTextView = view.findViewById(R.id.cb_selector);
        // Turning anonymity on takes two steps: the tools panel is opened if needed and a
        // confirmation dialog decides the flag. Turning it off takes one tap, with no dialog.
        checkboxTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracing enter and exit calls bracket the handler body and must stay paired.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (!isAnonymous) {
                    if (panelState != PANEL_TOOLS) {
                        showToolsPanel();
                    }
                    openAnonymityDialog();
                } else {
                    isAnonymous = false;
                    setCheckboxDrawable(R.drawable.icon_anonymity_unchecked);
                    checkboxTextView.setTextColor(getResources().getColor(R.color.gray_b3b3b3));
                    if (listener != null) {
                        listener.onAnonymityChanged(false);
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

    }

    private void clearFontSelected() {
        fontSelectImage.setSelected(false);
    }

    /**
     * Each button dismisses the dialog, then sets the flag, icon and text colour together and
     * notifies the listener, so the host always gets the final state, false on cancel and true on
     * confirm.
     */
    private void openAnonymityDialog() {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessage(getString(R.string.topic_anonymity_post));
        dialog.setCancelButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogI, int i) {
                dialog.dismiss();
                isAnonymous = false;
                setCheckboxDrawable(R.drawable.icon_anonymity_unchecked);
                checkboxTextView.setTextColor(getResources().getColor(R.color.gray_b3b3b3));
                if (listener != null) {
                    listener.onAnonymityChanged(false);
                }
            }
        });
        dialog.setOkButton(getString(R.string.cc_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogI, int i) {
                dialog.dismiss();
                isAnonymous = true;
                setCheckboxDrawable(R.drawable.icon_anonymity_checked);
                checkboxTextView.setTextColor(getResources().getColor(R.color.blue_0099ff));
                if (listener != null) {
                    listener.onAnonymityChanged(isAnonymous);
                }
            }
        });
        dialog.show();
    }


    private void setCheckboxDrawable(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        if (drawable != null) {
            //必须设置图片的边界，否则图片将不显示
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            checkboxTextView.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * Stores the text that tryStartRecord later passes to setSourceUrl; a change made after the
     * manager exists does not reach it.
     */
    public void setPendingText(String pendingText) {
        this.pendingText = pendingText;
    }

    /**
     * Callbacks to the host editor. Every call site checks for null, so events that arrive before
     * setListener are dropped silently.
     */
    public interface OperationListener {
        void onShowFontPanel();

        void onRedo();

        void onUndo();

        void onKeyboardClick();

        void onKeyboardStateChanged();

        void onRecordStateChanged(boolean isRecording);

        void setRecordButtonState(boolean isRecording);

        void showCenterTip();

        void setMaskVisibility(int visibility);

        void onTimeUpdate(long time);

        void onMarkRecording();

        void onRecordReset();

        void setSoftInputVisible(boolean isShow);

        void onToolSelected(int tool, boolean isOpenInputMethod);

        void onToolClick(int toolId);

        void onLayoutChanged();

        void onAttachmentReady(Attachment attachment);

        void onRecordPanelShown();

        void onRecordStart();

        void onCheckboxClick(boolean selected);

        void onComposeClick(boolean selected);

        void onRecordAttachmentCreated(Attachment attachment);

        void onPanelReselected();

        void onCancelUpload();

        void onAudioData(byte[] data, double volume);

        void onRecordError(Throwable error);

        void onRecordCancel();

        void onAnonymityChanged(boolean isAnonymous);

        void onStyleClick(boolean selected);

        void onRecentImageSelected(String url);
    }

    /**
     * Resets both flags before notifying, so the host sees recording as active and unpaused when
     * onRecordStart and onRecordPanelShown run.
     */
    @Override
    public void onRecordStart() {
        isRecording = true;
        isRecordingPaused = false;
        if (listener != null) {
            listener.onRecordStart();
            listener.onRecordPanelShown();
        }

    }

    /**
     * Forwards each recorded buffer and its volume level unchanged, for example to drive a level
     * meter.
     */
    @Override
    public void onAudioData(byte[] data, double volume) {
        if (listener != null) {
            listener.onAudioData(data, volume);
        }
    }

    @Override
    public void onRecordStopped() {

    }

    @Override
    public void onTimeUpdate(long time_ms) {

        if (listener != null) {
            listener.onTimeUpdate(time_ms);
        }

    }

    @Override
    public void onError(Throwable e) {
        if (listener != null) {
            listener.onRecordError(e);
        }
    }

    @Override
    public void onCancelUpload() {
        if (listener != null) {
            listener.onCancelUpload();
        }
    }

    @Override
    public void onPanelCollapsed() {

    }

    @Override
    public void onStartRequested() {

    }

    @Override
    public void onSaveRequested() {

    }

    public void handleVoiceInput() {
    }

    /**
     * When the panel becomes visible, the bottom bar and both divider lines come back and the
     * voice line is hidden. When it hides, onPanelHidden is only called if a recording is running
     * and no panel is open. onLayoutChanged fires in both cases.
     */
    public void onPanelChanged(boolean visible) {
        if (visible) {
            bottomView.setVisibility(View.VISIBLE);
            voiceLineView.setVisibility(View.GONE);
            line1View.setVisibility(View.VISIBLE);
            line2View.setVisibility(View.VISIBLE);
        } else {
            if (isRecording && panelState == PANEL_NONE) {
                onPanelHidden();
            }

        }
        if (listener != null) {
            listener.onLayoutChanged();
        }

    }

    /**
     * Only marks the recording paused; isRecording stays true, so tryStartRecord resumes the
     * recording instead of creating a new one.
     */
    @Override
    public void onRecordFinished() {
        isRecordingPaused = true;

    }

    @Override
    public void onUploadStart() {
        if (listener != null) {
            // 0 equals View.VISIBLE, so the mask shows while an upload runs and onUploadFailed
            // hides it again.
            listener.setMaskVisibility(0);
        }
    }


    @Override
    public void onUploadFailed() {
        if (listener != null) {
            listener.setMaskVisibility(View.GONE);
        }
    }

    @Override
    public void onEditorCleared() {

    }

    /**
     * A finished recording clears the pause flag, closes every panel and restores the bottom bar
     * before the attachment goes to the host.
     */
    @Override
    public void onAttachmentReady(Attachment attachment) {
        isRecordingPaused = false;
        hidePanel();
        bottomView.setVisibility(View.VISIBLE);
        line1View.setVisibility(View.VISIBLE);
        line2View.setVisibility(View.VISIBLE);
        voiceLineView.setVisibility(View.GONE);
        if (listener != null) {
            listener.onAttachmentReady(attachment);
        }

    }


    @Override
    public void onRecognize() {
        startVoiceRecord();
    }

    /**
     * Hides the soft keyboard first so the font panel takes its place. It makes sure the JS bridge
     * has an editing status for the panel to read, shows the font fragment (adding composeFragment
     * the first time), hides the other panels, resets the tool grid to its first page and records
     * PANEL_FONT.
     */
    public void showFontPanel() {
        if (listener != null) {
            listener.setSoftInputVisible(false);
            listener.onShowFontPanel();
        }
        bottomView.setVisibility(View.VISIBLE);
        line1View.setVisibility(View.VISIBLE);
        line2View.setVisibility(View.VISIBLE);
        voiceLineView.setVisibility(View.GONE);
        footerPanelView.setVisibility(View.VISIBLE);
        EditingItemStatus status = PlainEditJsBridge.getInstance(getContext()).getEditingStatus();
        if (status == null) {
            PlainEditJsBridge.getInstance(getContext()).resetEditingStatus();
        }

        Fragment fontFragment = getChildFragmentManager().findFragmentByTag(TAG_FONT_SELECT);
        if (fontFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .show(fontFragment)
                    .commitAllowingStateLoss();
        } else {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_footer_panel, composeFragment, TAG_FONT_SELECT)
                    .commitAllowingStateLoss();
        }

        Fragment operationFragment = getChildFragmentManager().findFragmentByTag(operationTag);
        if (operationFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .hide(operationFragment)
                    .commitAllowingStateLoss();
        }

        Fragment voiceFragment = getChildFragmentManager().findFragmentByTag(TAG_RECORD_VOICE);
        if (voiceFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .hide(voiceFragment)
                    .commitAllowingStateLoss();
        }

        // toolsFragment must already exist here, so this method is only valid after
        // onActivityCreated.
        toolsFragment.setCurrentItem(0);
        operationImage.setImageResource(R.drawable.note_panel_open);
        footerPanelView.setVisibility(View.VISIBLE);
        panelState = PANEL_FONT;
        setKeyboardIcon(true);
    }

    /**
     * Mirrors showFontPanel for the tool grid. The tools fragment is normally found under
     * operationTag because onActivityCreated adds it; if it is missing, toolsFragment is added to
     * the footer container.
     */
    public void showToolsPanel() {
        if (listener != null) {
            listener.setSoftInputVisible(false);
        }
        bottomView.setVisibility(View.VISIBLE);
        line1View.setVisibility(View.VISIBLE);
        line2View.setVisibility(View.VISIBLE);
        voiceLineView.setVisibility(View.GONE);
        footerPanelView.setVisibility(View.VISIBLE);
        Fragment listFragment = getChildFragmentManager().findFragmentByTag(operationTag);
        if (listFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .show(listFragment)
                    .commitAllowingStateLoss();
        } else {
            getChildFragmentManager().beginTransaction().add(R.id.fl_footer_panel, toolsFragment, TAG_FONT_SELECT).commitAllowingStateLoss();
        }
        Fragment fontFragment = getChildFragmentManager().findFragmentByTag(TAG_FONT_SELECT);
        if (fontFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .hide(fontFragment)
                    .commitAllowingStateLoss();
        }
        Fragment voiceFragment = getChildFragmentManager().findFragmentByTag(TAG_RECORD_VOICE);
        if (voiceFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .hide(voiceFragment)
                    .commitAllowingStateLoss();
        }
        // The down arrow shows that a tap on this button will now go to onPanelReselected instead
        // of opening the panel.
        operationImage.setImageResource(R.drawable.icon_note_down);
        panelState = PANEL_TOOLS;
        setKeyboardIcon(true);
    }

    /**
     * Asks the manager to check permissions and record only in state 0 or state 4 (paused); any
     * other state does nothing. The permission outcome goes to onPermissionResult.
     */
    public void startVoiceRecording() {
        int state = AudioRecordManager.getInstance().getState();
        if (state == 0) {
            AudioRecordManager.getInstance()
                    .checkPermissionAndRecord(this, true, REQUEST_CODE_OVERLAY_RECORD, new AudioRecordManager.ResultCallback2() {
                        @Override
                        public void onResult(boolean granted) {
                            onPermissionResult(granted);
                        }
                    });
        } else if (state == 4) {
            AudioRecordManager.getInstance()
                    .checkPermissionAndRecord(this, true, REQUEST_CODE_OVERLAY_RECORD, new AudioRecordManager.ResultCallback2() {
                        @Override
                        public void onResult(boolean granted) {
                            onPermissionResult(granted);
                        }
                    });
        }
    }

    /**
     * When granted, recording starts and the host is told it is on. When denied and no recording
     * is active anywhere, isRecording is cleared and the host hears false. When denied but a
     * recording is still active, that recording counts, so the host still hears true.
     */
    public void onPermissionResult(boolean granted) {
        if (granted) {
            AudioRecordManager.getInstance().startRecord(true);
            onRecordStatusReset(false);

            if (listener != null) {
                listener.onRecordStateChanged(true);
            }
        } else if (!AudioRecordManager.isRecordActive()) {
            onRecordStatusReset(true);
            if (listener != null) {
                listener.onRecordStateChanged(false);
            }
        } else {
            onRecordStatusReset(false);
            if (listener != null) {
                listener.onRecordStateChanged(true);
            }
        }

    }

    /**
     * Only a true argument clears isRecording; false leaves the flags unchanged.
     */
    @Override
    public void onRecordStatusReset(boolean isResetStatus) {
        if (isResetStatus) {
            isRecording = false;
        }
    }


    @Override
    public void onRecordingMark() {
        if (listener != null) {
            listener.onMarkRecording();
        }
    }

    @Override
    public void onRecordReset() {
        if (listener != null) {
            listener.onRecordReset();
        }
    }

    /**
     * Posting to the handler delays the listener calls until the current call stack has returned,
     * rather than running them inside the child's callback.
     */
    @Override
    public void openPanel() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRecordStateChanged(true);
                    listener.showCenterTip();
                }
            }
        });
    }

    /**
     * The two voice entries are handled here by resource id. Any other tool goes to the host, and
     * is dropped if no listener is set.
     */
    public void onToolSelected(int titleResId, boolean isOpenInputMethod) {
        if (titleResId == R.string.attach_voice) {
            startVoiceRecord();
        } else if (titleResId == R.string.attach_voice_input) {
            handleVoiceInput();
        } else if (listener != null) {
            listener.onToolSelected(titleResId, isOpenInputMethod);
        }

    }

    @Override
    public void onOperationClick(int toolId) {
        if (listener != null) {
            listener.onToolClick(toolId);
        }
    }


    /**
     * Returns early when the fragment is detached, because the child fragment manager cannot be
     * used then. Otherwise it hides the container and every known panel, resets the button icon,
     * font selection and panelState, tells the host the layout changed, and closes the
     * recent-picture popup.
     */
    public void hidePanel() {
        if (!isAdded()) {
            return;
        }
        footerPanelView.setVisibility(View.GONE);
        Fragment fontFragment = getChildFragmentManager().findFragmentByTag(TAG_FONT_SELECT);
        if (fontFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .hide(fontFragment)
                    .commitAllowingStateLoss();
        }

        Fragment operationFragment = getChildFragmentManager().findFragmentByTag(operationTag);
        if (operationFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .hide(operationFragment)
                    .commitAllowingStateLoss();
        }

        Fragment voiceFragment = getChildFragmentManager().findFragmentByTag(TAG_RECORD_VOICE);
        if (voiceFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .hide(voiceFragment)
                    .commitAllowingStateLoss();
        }

        operationImage.setImageResource(R.drawable.note_panel_open);
        clearFontSelected();
        panelState = PANEL_NONE;
        if (listener != null) {
            listener.onLayoutChanged();
        }
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void onPanelHidden() {
    }


    /**
     * Registers on EventBus (undone in onDestroy) and reads the arguments. When a Bundle is
     * present but has no "canRecord" key, getBoolean returns false and recording is disabled; with
     * no Bundle at all, canRecord keeps its default of true. The anonymity row shows only when the
     * group's auth flag equals 1. Child fragments are created, wired and the tool grid added while
     * the footer stays hidden.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        EventBus.getDefault().register(this);
        prefs = getActivity().getSharedPreferences("recent_picture", Context.MODE_PRIVATE);
        Bundle args = getArguments();
        if (args != null) {
            fromType = args.getInt(ListRequestCodes.extraFrom);
            canRecord = args.getBoolean("canRecord");
            fromFloatView = args.getBoolean("isFromFloatView", false);
            group = args.getParcelable("groupInfo");
        }
        if(group!=null && group.getGroupAuth()!=null){
            if(group.getGroupAuth().getAnonymousAddTopic() == 1){
                anonymityView.setVisibility(View.VISIBLE);
            }else {
                anonymityView.setVisibility(View.GONE);
            }
        }else {
            anonymityView.setVisibility(View.GONE);
        }
        if (canRecord) {
            operationPanelLayout.setClickable(true);
            setVoiceIcon(R.drawable.note_richtext_pic_voice);
        } else {
            operationPanelLayout.setClickable(false);
            setVoiceIcon(R.drawable.note_richtext_pic_voice_gray);
        }
        popupWindow = new RecentImagePopupWindow(getActivity());
        toolsFragment = new EditorOperationFragment();
        // The tool grid gets this fragment's arguments, including "list_tools" if setTools stored
        // them before creation.
        toolsFragment.setArguments(getArguments());
        composeFragment = new FontSelectFragment();
        styleFragment = new EditorRecordVoiceFragment();
        bindFragments();
        getChildFragmentManager().beginTransaction().add(R.id.fl_footer_panel, toolsFragment, operationTag).commitAllowingStateLoss();


        operationView.setOnClickListener(this);
        footerPanelView.setVisibility(View.GONE);

        popupWindow.setListener(new RecentImagePopupWindow.OnImageSelectedListener() {
            @Override
            public void onImageSelected(String url) {
                if (listener != null) {
                    listener.onRecentImageSelected(url);
                }
            }
        });
        // Reattaches to a recording started earlier: taking the recorder's owner id as sessionId
        // makes the ownership checks in tryStartRecord and directUpload match, and the listeners
        // are registered again so callbacks reach this instance.
        if (fromFloatView) {
            sessionId = AudioRecordManager.getRecordOwner();
            AudioRecordManager.getInstance().setRecordListener(this);
            AudioRecordManager.getInstance().setDataListener(this);
            isRecording = true;
            isRecordingPaused = false;
            if (listener != null) {
                listener.setRecordButtonState(true);
            }
        }
    }

    /**
     * Makes this fragment the listener of each child; the null checks allow calls before the
     * children exist.
     */
    public void bindFragments() {
        if (toolsFragment != null) {
            toolsFragment.setItemListener(this);
        }
        if (composeFragment != null) {
            composeFragment.setListener(this);
        }
        if (styleFragment != null) {
            styleFragment.setListener(this);
        }
    }


    /**
     * Guarded so calls after detach or activity destruction do nothing; true shows the
     * open-keyboard icon, false the other keyboard icon.
     */
    public void setKeyboardIcon(boolean hidden) {
        if (!isAdded() || CommonUtils2.isActivityDestroyed(getContext())) {
            return;
        }
        if (hidden) {
            keyboardHiddenImage.setImageResource(R.drawable.note_open_keyboard);
        } else {
            keyboardHiddenImage.setImageResource(R.drawable.note_open_keyboard_icon);
        }
    }

    public void setVoiceIcon(int drawableListId) {
        voiceImage.setImageResource(drawableListId);
    }

    public void setRecordEnabled(boolean enabled) {
        if (styleFragment != null) {
            styleFragment.setRecordEnabled(enabled);
        }
    }

    /**
     * When the tool grid exists it gets the ids directly. Otherwise they go into the arguments
     * under "list_tools", which requires the fragment to have arguments set.
     */
    public void setTools(int[] listTools) {
        toolsArray = listTools;
        if (toolsFragment != null) {
            toolsFragment.setToolIds(listTools);
        } else {
            Bundle args = getArguments();
            args.putIntArray("list_tools", listTools);
        }
    }


    /**
     * Swaps the three style buttons between their disabled and normal icons and turns their
     * clickability off or on together, so a disabled button cannot be tapped.
     */
    public void setToolsDisabled(boolean disabled) {
        if (!isAdded() || CommonUtils2.isActivityDestroyed(getContext())) {
            return;
        }
        if (disabled) {
            fontSelectImage.setImageResource(R.drawable.note_font_select_unable);
            composeSelectImage.setImageResource(R.drawable.note_richtext_compose_unable);
            styleSelectImage.setImageResource(R.drawable.note_richtext_style_unable);
            fontSelectView.setClickable(false);
            composeSelectView.setClickable(false);
            styleSelectView.setClickable(false);
        } else {
            fontSelectImage.setImageResource(R.drawable.note_font_select);
            composeSelectImage.setImageResource(R.drawable.note_compose_select);
            styleSelectImage.setImageResource(R.drawable.note_style_select);
            fontSelectView.setClickable(true);
            composeSelectView.setClickable(true);
            styleSelectView.setClickable(true);
        }
    }


    public void setListener(OperationListener listener) {
        this.listener = listener;
    }


    /**
     * A new FileUploader is built on every resume to pair with the release in onPause; the tracing
     * calls bracket the lifecycle step.
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.libhtmleditor.ui.EditorOperationBottomFragment");
        super.onResume();
        albumHelper = new FileUploader(getContext());
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.libhtmleditor.ui.EditorOperationBottomFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
        albumHelper.release();
    }

    /**
     * Unregisters from EventBus, then gives up this session's ownership of the recorder unless the
     * editor was opened from the record flow.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (fromType != ListRequestCodes.fromRecord) {
            AudioRecordManager.onOwnerStopped(sessionId);
        }
        super.onDestroy();
    }

    /**
     * Delivered on the posting thread. It only stops the recorder when this editor is recording
     * and the manager is in state 1 (recording); a paused recording is left as it is.
     */
    @Subscribe
    public void onPauseRecordVoice(PauseRecordEvent event) {
        if (isRecording) {
            if (AudioRecordManager.getInstance() != null && AudioRecordManager.getInstance().getState() == 1)
                AudioRecordManager.getInstance().stopRecording();
        }

    }

    /**
     * Only acts when this session owns the recorder: a running recording is stopped first, then it
     * is submitted or attached depending on the event.
     */
    @Subscribe
    public void directUpload(EditorEvent event) {
        if (AudioRecordManager.getInstance() != null && TextUtils.equals(sessionId, AudioRecordManager.getRecordOwner())) {
            if (AudioRecordManager.getInstance().getState() == 1) {
                AudioRecordManager.getInstance().stopRecording();
            }
            if (event.isSubmit()) {
                AudioRecordManager.getInstance().submitRecording();
            } else {
                AudioRecordManager.getInstance().attachIfReady();
            }
        }
    }


    /**
     * The single entry point for the record button, the voice tool and onRecognize; canRecord is
     * checked before any recorder work.
     */
    public void startVoiceRecord() {
        if (!canRecord) {
            ToastUtils2.showToast(getActivity(), R.string.note_video_limite_voice);
            return;
        }
        tryStartRecord();
    }

    public void stopVoiceRecord() {
        if (AudioRecordManager.getInstance() != null) {
            AudioRecordManager.getInstance().onRecordEnd();
        }
    }

    /**
     * Prepares recording for the overlay flow: it creates the manager if missing and registers
     * only the data listener. When the manager is not in state 1 it checks permission with
     * OVERLAY_FLOAT and starts recording with false if granted. Unlike tryStartRecord it does not
     * claim ownership.
     */
    public void prepareRecorder() {
        if (CommonUtils2.isActivityDestroyed(getActivity())) {
            return;
        }
        if (AudioRecordManager.getInstance() == null) {
            AudioRecordManager.getInstance();
            AudioRecordManager.create(getActivity());
        }
        AudioRecordManager.getInstance().setDataListener(this);
        if (AudioRecordManager.getInstance().getState() != 1) {
            AudioRecordManager.getInstance()
                    .checkPermissionAndRecord(this, true, REQUEST_CODE_OVERLAY_FLOAT, new AudioRecordManager.ResultCallback2() {
                        @Override
                        public void onResult(boolean granted) {
                            if (granted) {
                                AudioRecordManager.getInstance().startRecord(false);
                            }
                        }
                    });
        }
    }

    /**
     * Guards run in order. A recording or paused recording owned by another session is refused. A
     * live topic blocks a fresh start, and also a resume from pause. A running local recording is
     * refused, while a paused local one resumes. A fresh start is refused during a voice call;
     * otherwise it creates the manager if needed, claims ownership and starts. If isRecording is
     * true but the state is neither 1 nor 4, nothing happens.
     */
    public void tryStartRecord() {
        // state 1: recording, state 4: paused
        if (AudioRecordManager.getInstance() != null && (AudioRecordManager.getInstance().getState() == 1 || AudioRecordManager.getInstance().getState() == 4)) {
            if (!TextUtils.equals(sessionId, AudioRecordManager.getRecordOwner())) {
                ToastUtils2.showMessage(getActivity(), "有其他录音正在进行......");
                return;
            }
        }
        if (!isRecording) {
            if (ServiceHub.getTopicHelper().isActive()) {
                ToastUtils2.showMessage(getActivity(), "正在直播请稍后再试");
                return;
            }
        } else if (ServiceHub.getTopicHelper().isActive() && AudioRecordManager.getInstance() != null && AudioRecordManager.getInstance().getState() == 4) {
            ToastUtils2.showMessage(getActivity(), "正在直播请稍后再试");
            return;
        }
        if (isRecording) {
            if (AudioRecordManager.getInstance() != null && AudioRecordManager.getInstance().getState() == 1) {
                ToastUtils2.showMessage(getActivity(), "正在录音，请稍后再试");
                return;
            }
            if (AudioRecordManager.getInstance() != null && AudioRecordManager.getInstance().getState() == 4) {
                startVoiceRecording();
                return;
            }
        } else {
            if (ServiceHub.getContactsHelper().isActive()) {
                ToastUtils2.showMessage(getContext(), "正在语音通话，请稍后再试");
                return;
            }

            if (AudioRecordManager.getInstance() == null) {
                AudioRecordManager.getInstance();
                AudioRecordManager.create(getActivity());
                AudioRecordManager.getInstance().setAttachMode(true);
                AudioRecordManager.getInstance().setSourceUrl(pendingText);
                // One second after the manager is created, a local attachment is built and handed
                // to the host, but only if a listener is set and the manager still exists.
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && AudioRecordManager.getInstance() != null) {
                            listener.onRecordAttachmentCreated(AudioRecordManager.getInstance().buildLocalAttachment());
                        }
                    }
                }, 1000);

            }
            AudioRecordManager.getInstance().setRecordListener(this);
            AudioRecordManager.getInstance().setDataListener(this);
            // Ownership is claimed before starting, so directUpload and later owner checks match
            // this editor's sessionId.
            AudioRecordManager.setOwner(sessionId);
            startVoiceRecording();
            isRecording = true;
            isRecordingPaused = false;
            if (listener != null) {
                listener.setRecordButtonState(true);
            }
        }
    }

    /**
     * Lets the host refresh the font panel after the editing state changes; does nothing before
     * the panel exists.
     */
    public void refreshFontPanel() {
        if (composeFragment != null) {
            composeFragment.refreshState();
        }
    }


    @Override
    public void onPanelClosed() {

    }

    @Override
    public void onExpressionSelected(ExpressionInfo expressionInfo) {
    }

    @Override
    public void onSmileSelected(SmileUtils.SmileData smileData) {
    }

    @Override
    public void onMessageSent(CharSequence content, ChatMsgReply reply, ConfirmCallback confirmCallback) {

    }

    /**
     * Closing the voice panel and discarding the recording is reported to the host as a cancel.
     */
    @Override
    public void clearDraftAndClose() {
        if (listener != null) {
            listener.onRecordCancel();
        }
    }

    /**
     * Handles every toolbar tap by comparing the view identity. Panel buttons toggle between
     * opening their panel and onPanelReselected. The compose and style buttons pass their current
     * selected state, which updateListStatus sets. The checkbox flips its own selection before
     * reporting it.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == operationView) {
            //关闭字体选中 显示tools
            clearFontSelected();
            // Opening the tool grid is when a recently taken photo may be offered through the
            // popup.
            checkRecentPicture();


            if (panelState != PANEL_TOOLS) {
                showToolsPanel();
            } else {
                if (listener != null) {
                    listener.onPanelReselected();
                }
            }
        } else if (v == cameraView) {
            if (listener != null) {
                listener.onToolSelected(R.string.attach_take_pic,true);
            }
        } else if (v == operationPanelLayout) {
            clearFontSelected();
            if (panelState != PANEL_VOICE) {
                if (isRecording) {
                    // This early return must end the trace itself, because the shared exit call at
                    // the end is skipped.
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                startVoiceRecord();
            }
        } else if (v == keyboardLayout) {
            if (listener != null) {
                listener.onKeyboardClick();
            }

        } else if (v == fontSelectView) {//字体选择tab
            fontSelectImage.setSelected(true);
            if (panelState != PANEL_FONT) {
                showFontPanel();
            } else {
                if (listener != null) {
                    listener.onPanelReselected();
                }
            }
        } else if (v == composeSelectView) {
            if (listener != null) {
                listener.onComposeClick(composeSelectImage.isSelected());
            }
        } else if (v == styleSelectView) {
            if (listener != null) {

                listener.onStyleClick(styleSelectImage.isSelected());
            }
        } else if (v == checkboxSelectView) {
            if (checkboxImage.isSelected()) {

                checkboxImage.setSelected(false);
            } else {
                checkboxImage.setSelected(true);
            }
            if (listener != null) {

                listener.onCheckboxClick(checkboxImage.isSelected());
            }
        } else if (v == redoView) {
            if (listener != null) {

                listener.onRedo();
            }
        } else if (v == undoView) {
            if (listener != null) {

                listener.onUndo();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The host is told recording ended before the bar is restored and every panel closed; both
     * flags are cleared last, so the next tryStartRecord starts fresh.
     */
    @Override
    public void onRecordingEnd() {
        if (listener != null) {

            listener.onKeyboardStateChanged();
            listener.onRecordStateChanged(false);
        }
        bottomView.setVisibility(View.VISIBLE);
        line1View.setVisibility(View.VISIBLE);
        line2View.setVisibility(View.VISIBLE);
        voiceLineView.setVisibility(View.GONE);
        hidePanel();
        isRecording = false;
        isRecordingPaused = false;
    }

    /**
     * Clears only isRecording; isRecordingPaused keeps its value.
     */
    @Override
    public void onRecordingStopped() {
        isRecording = false;
        hidePanel();
    }

    @Override
    public void closeVoicePanel() {
        hidePanel();
        if (listener != null) {
            listener.onPanelReselected();
        }
    }

    @Override
    public void onInputCleared() {

    }

    /**
     * Taps in the tool grid go through the same dispatch as onToolSelected, with the input method
     * never opened.
     */
    @Override
    public void onToolItemClick(final int titleResId) {
        onToolSelected(titleResId, false);
    }

    /**
     * commit writes synchronously, so the saved time is in place before the popup logic runs
     * again.
     */
    public void saveLastPictureTime(long time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("last_picture_time", time);
        editor.commit();
    }

    /**
     * Defaults to 0 when nothing is saved, so the first photo passes the already-shown check.
     */
    public long getLastPictureTime() {
        return prefs.getLong("last_picture_time", 0);
    }


    /**
     * Offers the newest album item only if it is newer than the last one offered and at most
     * 600000 ms (10 minutes) old. For example, a photo taken 5 minutes ago passes, and its time is
     * saved so it is not offered again. The popup appears after 300 ms and closes at 5300 ms,
     * about 5 seconds on screen.
     */
    public void checkRecentPicture() {
        AlbumItem item = albumHelper.getLatestItem(getActivity());
        if (item == null) return;
        if (item.getTokenTime() <= getLastPictureTime()) {
            return;
        }
        if (System.currentTimeMillis() - item.getTokenTime() > 60 * 10 * 1000) {
            return;
        }
        saveLastPictureTime(item.getTokenTime());
        String url = item.getMediaPath();
        if (StringUtils3.isEmpty(url)) {
            url = item.getMediaPath();
        }
        if (StringUtils3.isEmpty(url)) return;

        ImageLoader2.loadImage(getActivity(), url, popupWindow.imageView);
        popupWindow.bindClickValue(url);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CommonUtils2.isActivityDestroyed(getActivity())) return;

                // 85 + 40 + 11 = 136 dp plus the bar height, used as a negative offset to place
                // the popup above the bar. For example, at density 2 with a 50 px bar the popup
                // sits 272 + 50 = 322 px up.
                int height = DensityUtil.dp2px(getActivity(), 85f + 40f + 11f);
                height += bottomView.getHeight();
                popupWindow.showAsDropDown(bottomView, 0, -height, Gravity.BOTTOM | Gravity.LEFT);
                PopupManager.getInstance().addPopup(popupWindow);
            }
        }, 300);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CommonUtils2.isActivityDestroyed(getActivity())) return;

                popupWindow.dismiss();
            }
        }, 5300);
    }


    /**
     * Applies one height to the footer container's layout params, then passes the same value to
     * the tool grid's relayout and to composeFragment.setPanelWidth.
     */
    public void setPanelHeight(int h) {
        Logger2.debug("EditorOperationBottomFragment----setPanelHeight----height---" + h);
        if (footerPanelView != null) {
            ViewGroup.LayoutParams lp = footerPanelView.getLayoutParams();
            lp.height = h;
        }
        if (toolsFragment != null) {
            toolsFragment.postRelayout(h);
        }
        if (composeFragment != null) {
            composeFragment.setPanelWidth(h);
        }
    }

    /**
     * Resets the footer container's height to 100 dp, converted to pixels for the current density.
     */
    public void setDefaultPanelHeight() {
        ViewGroup.LayoutParams lp = footerPanelView.getLayoutParams();
        lp.height = DensityUtil.dp2px(getContext(), 100);
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The last two arguments ensure LayoutParams are inflated
        // properly.
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.libhtmleditor.ui.EditorOperationBottomFragment", container);
        // Views must exist before initView binds them, and onActivityCreated depends on those
        // bindings.
        View view = inflater.inflate(R.layout.fra_richtext_operation_bottom, container, false);
        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.libhtmleditor.ui.EditorOperationBottomFragment");
        return view;
    }

    /**
     * The bus is global, so events from other editor screens are ignored by matching the Context.
     * The call runs on the main thread because it changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditingItemStatusChanged(ContextStatusHolder statusHolder) {
        if (statusHolder.getContext() == getContext()) {
            updateListStatus(statusHolder.getStatus());
            composeFragment.refreshState();
        }
    }

    /**
     * An ordered-list type of 1 selects the style button and 2 selects the compose button; any
     * other value clears both.
     */
    private void updateListStatus(EditingItemStatus status) {
        styleSelectImage.setSelected(status.getOrderedListType() == 1);
        composeSelectImage.setSelected(status.getOrderedListType() == 2);
    }

    /**
     * REQUEST_CODE_RECORD simply retries the start. The overlay codes are only handled on API 23
     * or later, where Settings.canDrawOverlays exists. On denial the manager is released only if
     * nothing is recording, and the record path also calls onPermissionResult(false) to reset this
     * editor's state.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_RECORD) {
            startVoiceRecord();
        } else if (requestCode == REQUEST_CODE_OVERLAY_RECORD && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //如果返回成功, 悬浮窗权限已经获取成功.
            if (Settings.canDrawOverlays(getActivity())) {
                onPermissionResult(true);
            } else {
                //若没有授权，提示用户
                if (!AudioRecordManager.isRecordActive()) {
                    AudioRecordManager.releaseInstance();
                }
                Toast.makeText(getActivity(), getString(R.string.alert_window_permission_denied), Toast.LENGTH_SHORT).show();
                onPermissionResult(false);
            }
        } else if (requestCode == REQUEST_CODE_OVERLAY_FLOAT && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //如果返回成功, 悬浮窗权限已经获取成功.
            if (Settings.canDrawOverlays(getActivity())) {
                AudioRecordManager.getInstance().startRecord(false);
            } else {
                //若没有授权，提示用户
                if (!AudioRecordManager.isRecordActive()) {
                    AudioRecordManager.releaseInstance();
                }
                Toast.makeText(getActivity(), getString(R.string.alert_window_permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reports visibility changes to the tracing engine before the framework handles them.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is measured.
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
    }

    @Override
    public void onStart() {
        // Tracing calls bracket super.onStart to time the start step.
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.libhtmleditor.ui.EditorOperationBottomFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.libhtmleditor.ui.EditorOperationBottomFragment");
    }
}
