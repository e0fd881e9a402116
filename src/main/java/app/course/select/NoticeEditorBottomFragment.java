/*
 * Turns the inherited bottom editing toolbar into one for notices: it adds remind and reply-mode
 * buttons, hides the font, compose, style, camera and operation-panel items, and routes voice
 * input through a child recording fragment. onCreateView adds the two buttons to the inherited
 * operation row and gives each item a fixed width. handleVoiceInput saves the footer panel's
 * height in savedPanelHeight and switches it to wrap content, and showFontPanel and showToolsPanel
 * put that height back. The recording callback hands text to listener2 and the attachment to the
 * inherited listener, and it hides or shows the toolbar bars. The lifecycle overrides wrap the
 * superclass calls in tracing calls.
 */
package app.course.select;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.common.util.tools.DensityUtil;
import app.live.PlainEditJsBridge;
import note.editor.OperationBottomFragment;
import chat.conversation.ui.VoiceInputFragment;

import java.io.File;

@NBSInstrumented
public class NoticeEditorBottomFragment extends OperationBottomFragment {

    /**
     * Inflated in onCreateView and null before it, which is why setPanelVisible checks it for
     * null.
     */
    public RelativeLayout remindView;
    public RelativeLayout replyModeView;
    /**
     * Kept apart from the inherited listener and set through setListener. Every call on it checks
     * for null first.
     */
    public NoticeEditorBottomListener listener2;
    /**
     * Last positive footer panel height captured by handleVoiceInput. While it is 0, showFontPanel
     * and showToolsPanel keep whatever height the panel already has.
     */
    public int savedPanelHeight;
    public NBSTraceUnit _nbs_trace;


    /**
     * 语音录制的回调
     */
    public VoiceInputFragment.Callback2 voiceRecordCallback = new VoiceInputFragment.Callback2() {
        // The attachment goes to the inherited listener, but only when listener2 is set as well.
        // Whatever the listeners are, the panel is then closed and the bars come back.
        @Override
        public void sendAttachment(Attachment attachment, String text) {
            if (listener2 != null) {
                if (!TextUtils.isEmpty(text)) {
                    listener2.onContentSaved(text);
                }
                if (attachment != null) {
                    listener.onAttachmentReady(attachment);
                }
            }
            isRecording = false;
            isRecordingPaused = true;
            hidePanel();
            setBarsVisible(true);
        }

        @Override
        public void sendVoice(int mode, File voiceFile, String txtContent, long durationTime) {

        }

        @Override
        public void setVoiceMode(boolean isVoiceMode) {

        }

        // Inverts the flag, so the toolbar bars are hidden while the recording UI is shown.
        @Override
        public void setRecordingVisible(boolean visible) {
            setBarsVisible(!visible);
        }

        // Sets the same pair of inherited flags that sendAttachment and onClear set.
        // onRecordingPause sets the opposite pair.
        @Override
        public void onRecordingStart() {
            isRecording = false;
            isRecordingPaused = true;
        }

        @Override
        public void onRecordingResume() {

        }

        @Override
        public void onRecordingPause() {
            isRecording = true;
            isRecordingPaused = false;
        }

        @Override
        public void onRecordFinish() {

        }

        @Override
        public void onSwitchToEdit() {

        }

        // Like sendAttachment it closes the panel and restores the bars, then reports true to
        // onPanelStateChanged.
        @Override
        public void onClear() {
            isRecording = false;
            isRecordingPaused = true;
            hidePanel();
            setBarsVisible(true);
            if (listener2 != null) {
                listener2.onPanelStateChanged(true);
            }
        }

        @Override
        public void onCancelAll() {

        }

        // Reports false, then reopens voice input. Because the recording fragment is already
        // tagged, handleVoiceInput shows it again rather than adding a new one.
        @Override
        public void onRecordCancel() {
            if (listener2 != null) {
                listener2.onPanelStateChanged(false);
            }
            handleVoiceInput();
        }
    };

    /**
     * initial or remove first/second line view
     */
    private void setBarsVisible(boolean visible) {
        line1View.setVisibility(visible ? View.VISIBLE : View.GONE);
        line2View.setVisibility(visible ? View.VISIBLE : View.GONE);
        bottomView.setVisibility(visible ? View.VISIBLE : View.GONE);

        if (listener2 != null) {
            listener2.onBarsVisibilityChanged(!visible);
        }
    }


    @Override
    public void showFontPanel() {
        // Undoes the wrap-content height that handleVoiceInput set, but only if a real height was
        // saved.
        if (savedPanelHeight > 0) {
            setPanelHeight(savedPanelHeight);
        }
        super.showFontPanel();
    }

    /**
     * Mode 1 targets the remind button and mode 2 the reply-mode button. Any other mode does
     * nothing.
     */
    public void setPanelVisible(int mode, boolean visibility) {
        if (mode == 1) {
            if (remindView != null) {
                remindView.setVisibility(visibility ? View.VISIBLE : View.GONE);
            }
        } else if (mode == 2) {
            if (replyModeView != null) {
                replyModeView.setVisibility(visibility ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Shows the voice recording fragment in the footer panel and hides the font and tools
     * fragments that share the panel.
     */
    @Override
    public void handleVoiceInput() {
        if (listener != null) {
            listener.onRecordPanelShown();
        }

        // 保存高度
        ViewGroup.LayoutParams layoutParams = footerPanelView.getLayoutParams();
        // Only positive heights are saved, so a height of WRAP_CONTENT (-2) left by an earlier
        // call does not overwrite the stored value. For example, the first call saves 600, and a
        // second call sees -2 and keeps 600.
        if (layoutParams.height > 0) {
            savedPanelHeight = layoutParams.height;
        }
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // The editing status is reset only when it is null, so an existing status is left
        // unchanged.
        if (PlainEditJsBridge.getInstance(getContext()).getEditingStatus() ==null){
            PlainEditJsBridge.getInstance(getContext()).resetEditingStatus();
        }

        // The fragment is looked up by tag so that it is created only once. Its callback and
        // arguments are set only when it is created.
        Fragment recordFragment = getChildFragmentManager().findFragmentByTag("TAG_RECORD_VOICE");
        if (recordFragment != null) {
            getChildFragmentManager().beginTransaction().show(recordFragment).commitAllowingStateLoss();
        } else {
            recordFragment = new VoiceInputFragment();
            Bundle bundle = new Bundle();
            // The fragment gets type 1 and the inherited sessionId as its record id.
            bundle.putInt("type", 1);
            bundle.putString("record_uuid", sessionId);
            recordFragment.setArguments(bundle);
            ((VoiceInputFragment) recordFragment).setCallback(voiceRecordCallback);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.fl_footer_panel, recordFragment, "TAG_RECORD_VOICE").commitAllowingStateLoss();
        }
        Fragment fontSelectFragment = getChildFragmentManager().findFragmentByTag("TAG_FONTSELECT");
        if (fontSelectFragment != null) {
            getChildFragmentManager().beginTransaction().hide(fontSelectFragment).commitAllowingStateLoss();
        }
        Fragment toolsFragment = getChildFragmentManager().findFragmentByTag(operationTag);
        if (toolsFragment != null) {
            getChildFragmentManager().beginTransaction().hide(toolsFragment).commitAllowingStateLoss();
        }

        // The this. prefix is needed because the local toolsFragment above shadows the inherited
        // field of the same name.
        this.toolsFragment.setCurrentItem(0);
        operationImage.setImageResource(R.drawable.note_panel_open);
        footerPanelView.setVisibility(View.VISIBLE);
        panelState = 4;
        setKeyboardIcon(true);
    }

    @Override
    public void showToolsPanel() {
        if (savedPanelHeight > 0) {
            setPanelHeight(savedPanelHeight);
        }
        super.showToolsPanel();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Buttons are matched by reference. Any view that is neither button goes to the superclass
        // handler, and the instrumentation enter and exit calls bracket every path.
        if (v == remindView) {
            if (listener2 != null) {
                listener2.onRemindClick();
            }
        } else if (v == replyModeView) {
            if (listener2 != null) {
                listener2.onReplyModeClick();
            }
        } else {
            super.onClick(v);
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(NoticeEditorBottomFragment.class.getName(), "com.elnoren.mobile.notify.ui.NoticeEditorBottomFragment", container);
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Inflating against operationLayout with attachToRoot false gives each view layout params
        // of that parent's type, which setViewWidth later casts to LinearLayout.LayoutParams.
        remindView = (RelativeLayout) inflater.inflate(R.layout.layout_notice_oper_remind, operationLayout, false);
        replyModeView = (RelativeLayout) inflater.inflate(R.layout.layout_notice_oper_reply_mode, operationLayout, false);
        operationLayout.addView(remindView);
        operationLayout.addView(replyModeView);
        remindView.setOnClickListener(this);
        replyModeView.setOnClickListener(this);

        // 隐藏其他操作项
        operationPanelLayout.setVisibility(View.GONE);
        cameraView.setVisibility(View.GONE);
        fontSelectView.setVisibility(View.GONE);
        composeSelectView.setVisibility(View.GONE);
        styleSelectView.setVisibility(View.GONE);

        //调整按钮布局
        int screenWidth = DensityUtil.getScreenWidth(getContext());
        // measure(0, 0) uses UNSPECIFIED specs, so getMeasuredWidth returns the keyboard button's
        // natural width before layout.
        keyboardLayout.measure(0, 0);//所需要获取宽度的控件对控件进行测量
        int width = keyboardLayout.getMeasuredWidth();//获取当前控件的宽度
        // The space left beside the keyboard button is split five ways, and integer division drops
        // the remainder. For example, a 1080 px screen with a 130 px keyboard button gives (1080 -
        // 130) / 5 = 190 px per item.
        int itemWidth = (screenWidth - width) / 5;
        // 设置宽度
        setViewWidth(operationView, itemWidth);
        setViewWidth(fontSelectView, itemWidth);
        setViewWidth(composeSelectView, itemWidth);
        setViewWidth(styleSelectView, itemWidth);
        setViewWidth(remindView, itemWidth);
        setViewWidth(replyModeView, itemWidth);
        NBSFragmentSession.fragmentOnCreateViewEnd(NoticeEditorBottomFragment.class.getName(), "com.elnoren.mobile.notify.ui.NoticeEditorBottomFragment");
        return rootView;
    }

    /**
     * 隐藏字体/格式/背景色等二级操作栏
     * true：可见 false：不可见
     *
     * @param vis
     */
    public void setSecondaryViewsVisible(boolean vis) {
        if (fontSelectView != null)
            fontSelectView.setVisibility(vis ? View.VISIBLE : View.GONE);
        if (composeSelectView != null)
            composeSelectView.setVisibility(vis ? View.VISIBLE : View.GONE);
        if (styleSelectView != null)
            styleSelectView.setVisibility(vis ? View.VISIBLE : View.GONE);
    }

    /**
     * Precondition: the view's layout params must be LinearLayout.LayoutParams, or the cast
     * throws. Weight is set to 0 so the parent does not stretch the fixed width.
     */
    private void setViewWidth(View view, int width) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = width;
        layoutParams.weight = 0;
        view.setLayoutParams(layoutParams);
    }


    /**
     * Replaces any earlier listener. Passing null turns off every listener2 notification.
     */
    public void setListener(NoticeEditorBottomListener listener) {
        this.listener2 = listener;
    }

    /**
     * Callbacks for the parent screen. onPanelStateChanged gets true from onClear and false from
     * onRecordCancel.
     */
    public interface NoticeEditorBottomListener {
        void onRemindClick();

        void onReplyModeClick();

        void onBarsVisibilityChanged(boolean visible);

        void onContentSaved(String data);
        void onPanelStateChanged(boolean collapsed);
    }

    /**
     * Each lifecycle override calls the superclass between the tracing begin and end calls, so the
     * traced interval covers the inherited work.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(NoticeEditorBottomFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(NoticeEditorBottomFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(NoticeEditorBottomFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(NoticeEditorBottomFragment.class.getName(), "com.elnoren.mobile.notify.ui.NoticeEditorBottomFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(NoticeEditorBottomFragment.class.getName(), "com.elnoren.mobile.notify.ui.NoticeEditorBottomFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(NoticeEditorBottomFragment.class.getName(), "com.elnoren.mobile.notify.ui.NoticeEditorBottomFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(NoticeEditorBottomFragment.class.getName(), "com.elnoren.mobile.notify.ui.NoticeEditorBottomFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, NoticeEditorBottomFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
