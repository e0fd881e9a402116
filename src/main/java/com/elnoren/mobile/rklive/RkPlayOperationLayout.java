/*
 * Playback overlay with a top bar and a bottom bar: any touch on the overlay toggles them, and
 * whenever they are shown they hide again after 5 seconds. The play, video and danmaku buttons
 * flip a local flag, swap their icon and report the new value to the listener, while the other
 * buttons only forward the click. Chat text goes through an empty check, a repeat check and a 5
 * second cooldown before it is forwarded, and the box is cleared 200 ms later. The listener is
 * optional and every callback checks for null, so the bar report made during construction reaches
 * no one. The setters return this for chaining.
 */
package com.elnoren.mobile.rklive;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.util2.ToastUtils2;

@NBSInstrumented
public class RkPlayOperationLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * Implemented by the host player; the toggle callbacks receive the state after the flip, not
     * before it.
     */
    public interface PlayOperationListener {
        /**
         * 返回按钮点击
         */
        void onBack();

        /**
         * 分享按钮点击
         */
        void onShare();

        /**
         * 视频显隐按钮切换点击
         *
         * @param visible 视频模块是否可见 true为显示视频 false为隐藏视频
         */
        void onVideoVisibleToggled(boolean visible);

        /**
         * 切换视频与文档按钮点击
         */
        void onSwitchVideoDoc();

        /**
         * 播放or暂停按钮切换点击
         *
         * @param isPlaying 切换后的播放状态
         */
        void onPlayToggled(boolean isPlaying);

        /**
         * 缩放按钮点击
         */
        void onZoom();

        /**
         * 弹幕开启关闭按钮切换点击
         *
         * @param show 是否显示弹幕
         */
        void onDanmakuToggled(boolean show);

        /**
         * 发送消息按钮点击
         *
         * @param message 发送内容
         */
        void onSendMessage(String message);

        /**
         * 底栏状态变化回调
         *
         * @param visible 底栏状态
         */
        void onBottomBarChanged(boolean visible);

        /**
         * 是否重复发言
         *
         * @return 是否重复发言 true为重复 false为不重复
         */
        boolean isChatRepeated(String message);
    }

    /**
     * Null until setOnRkPlayOperationListener is called.
     */
    public PlayOperationListener listener;
    public View rootView;
    public RelativeLayout topBar;
    public TextView backButton;
    public TextView courseNameView;
    public TextView shareButton;
    public TextView switchVideoVisibleView;
    public TextView switchVideoDocView;
    public RelativeLayout bottomBar;
    public TextView playButton;
    public TextView zoomButton;
    public TextView danmakuButton;
    public Button sendButton;
    public EditText chatInput;
    public InputMethodManager inputMethodManager;
    /**
     * Starts true, so init shows both bars and schedules the first auto-hide.
     */
    public boolean controlsVisible = true;
    /**
     * Mirrors the chat box focus and keeps the bottom bar visible while true, even when the
     * controls are hidden.
     */
    public boolean chatFocused = false;
    public boolean videoVisible = true;
    /**
     * Starts true without setting any icon; icons change only in setPlaying and togglePlay, and
     * the danmaku icon likewise only in toggleDanmaku.
     */
    public boolean playing = true;
    public boolean danmakuOn = true;

    public RkPlayOperationLayout(Context context) {
        super(context);
        init();
    }

    public RkPlayOperationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RkPlayOperationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        findViews();
        bindListeners();
        // findViews must run first, since bindListeners and applyControlsVisibility use the views
        // it looks up.
        applyControlsVisibility(controlsVisible);
    }

    private void findViews() {
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // With a non-null root, View.inflate attaches the layout and returns that root, so
        // rootView is this overlay and its touch listener covers the whole view.
        rootView = RelativeLayout.inflate(getContext(), R.layout.view_rk_operation_play, this);
        setBackgroundColor(getResources().getColor(R.color.transparent));
        topBar = findViewById(R.id.top_bar);
        backButton = findViewById(R.id.back);
        courseNameView = findViewById(R.id.course_name);
        shareButton = findViewById(R.id.share);
        switchVideoVisibleView = findViewById(R.id.switch_video_visible);
        switchVideoDocView = findViewById(R.id.switch_video_doc);
        bottomBar = findViewById(R.id.bottom_bar);
        playButton = findViewById(R.id.play);
        zoomButton = findViewById(R.id.zoom);
        danmakuButton = findViewById(R.id.switch_danmaku);
        sendButton = findViewById(R.id.send);
        chatInput = findViewById(R.id.edit_chat);
    }

    private void bindListeners() {
        rootView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                controlsVisible = !controlsVisible;
                applyControlsVisibility(controlsVisible);
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs after the bars toggle.
                return false;
            }
        });
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        switchVideoVisibleView.setOnClickListener(this);
        switchVideoDocView.setOnClickListener(this);
        playButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        danmakuButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        chatInput.setOnClickListener(this);
        chatInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                chatFocused = hasFocus;
            }
        });
    }

    public RelativeLayout getBottomBar() {
        return bottomBar;
    }

    public CharSequence getContent() {
        return chatInput.getText();
    }

    /**
     * Start of the chat box selection, which is the cursor position when nothing is selected.
     */
    public int getSelection() {
        return chatInput.getSelectionStart();
    }

    public RkPlayOperationLayout setShareShown(boolean shown) {
        shareButton.setVisibility(shown ? VISIBLE : GONE);
        return this;
    }

    public RkPlayOperationLayout setSwitchVideoVisibleShown(boolean shown) {
        switchVideoVisibleView.setVisibility(shown ? VISIBLE : GONE);
        return this;
    }

    public RkPlayOperationLayout setSwitchVideoDocShown(boolean shown) {
        switchVideoDocView.setVisibility(shown ? VISIBLE : GONE);
        return this;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Sets the flag and icon without calling onPlayToggled, unlike togglePlay; true shows rk_play
     * and false shows rk_pause.
     */
    public RkPlayOperationLayout setPlaying(boolean playing) {
        this.playing = playing;
        if (playing) {
            Drawable drawable = getResources().getDrawable(R.drawable.rk_play);
            // setCompoundDrawables draws with the drawable's current bounds, so they are set to
            // its minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            playButton.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.rk_pause);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            playButton.setCompoundDrawables(drawable, null, null, null);
        }
        return this;
    }

    public RkPlayOperationLayout setZoomShown(boolean shown) {
        zoomButton.setVisibility(shown ? VISIBLE : GONE);
        return this;
    }

    public RkPlayOperationLayout setDanmakuShown(boolean shown) {
        danmakuButton.setVisibility(shown ? VISIBLE : GONE);
        return this;
    }

    public RkPlayOperationLayout setSendShown(boolean shown) {
        sendButton.setVisibility(shown ? VISIBLE : GONE);
        return this;
    }

    public RkPlayOperationLayout setChatInputShown(boolean shown) {
        chatInput.setVisibility(shown ? VISIBLE : GONE);
        return this;
    }

    /**
     * Updates the flag and icon without calling onVideoVisibleToggled.
     */
    public RkPlayOperationLayout setVideoVisible(boolean visible) {
        this.videoVisible = visible;
        updateVideoVisibleIcon();
        return this;
    }

    /**
     * Takes focus before setting the text, so chatFocused turns true and the bottom bar stays
     * shown.
     */
    public RkPlayOperationLayout setChatContent(CharSequence content) {
        chatInput.requestFocus();
        chatInput.setText(content);
        return this;
    }

    /**
     * EditText throws when the index is beyond the current text length, so this belongs after
     * setChatContent.
     */
    public RkPlayOperationLayout setChatSelection(int selection) {
        chatInput.setSelection(selection);
        return this;
    }

    public RkPlayOperationLayout setCourseName(CharSequence name) {
        courseNameView.setText(name);
        return this;
    }

    public void setOnRkPlayOperationListener(PlayOperationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Dispatches by view id; the chat box also routes its clicks here and matches none of
        // these branches.
        int viewId = v.getId();
        if (viewId == R.id.back) {
            notifyBack();
        } else if (viewId == R.id.switch_video_doc) {
            notifySwitchVideoDoc();
        } else if (viewId == R.id.switch_video_visible) {
            toggleVideoVisible();
        } else if (viewId == R.id.share) {
            notifyShare();
        } else if (viewId == R.id.play) {
            togglePlay();
        } else if (viewId == R.id.zoom) {
            notifyZoom();
        } else if (viewId == R.id.switch_danmaku) {
            toggleDanmaku();
        } else if (viewId == R.id.send) {
            // Sends the box's current text; sendChat decides whether it is forwarded.
            sendChat(chatInput.getText().toString());
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void notifySwitchVideoDoc() {
        if (listener != null) {
            listener.onSwitchVideoDoc();
        }
    }

    private void notifyShare() {
        if (listener != null) {
            listener.onShare();
        }
    }

    private void notifyZoom() {
        if (listener != null) {
            listener.onZoom();
        }
    }

    /**
     * Flips the flag, shows the on or off icon, then reports the new value.
     */
    private void toggleDanmaku() {
        danmakuOn = !danmakuOn;
        if (danmakuOn) {
            Drawable drawable = getResources().getDrawable(R.drawable.rk_switch_danmaku_on);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            danmakuButton.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.rk_switch_danmaku_off);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            danmakuButton.setCompoundDrawables(drawable, null, null, null);
        }
        if (listener != null) {
            listener.onDanmakuToggled(danmakuOn);
        }
    }

    private void clearChatInput() {
        chatInput.setText("");
        hideKeyboard();
    }

    /**
     * Shows or hides the top bar as requested; a show also restarts the 5 second auto-hide.
     */
    private void applyControlsVisibility(boolean show) {
        topBar.setVisibility(show ? VISIBLE : GONE);
        // The listener is told the bottom bar visibility, which stays true while the chat box has
        // focus.
        bottomBar.setVisibility(chatFocused || show ? VISIBLE : GONE);
        if (listener != null) {
            listener.onBottomBarChanged(chatFocused || show); // 通知外部底栏状态变化
        }

        if (show) {
            // The pending hide is removed before posting, so shows never stack; a show at 0 s and
            // again at 3 s hides the bars at 8 s, not 5 s.
            removeCallbacks(hideControlsTask);
            postDelayed(hideControlsTask, 5000);
        } else {
            // Hiding cancels any pending auto-hide.
            removeCallbacks(hideControlsTask);
        }

    }

    private void notifyBack() {
        if (listener != null) {
            listener.onBack();
        }
    }

    private void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
    }

    private void updateVideoVisibleIcon() {
        if (videoVisible) {
            Drawable drawable = getResources().getDrawable(R.drawable.rk_show_video);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            switchVideoVisibleView.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.rk_hide_video);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            switchVideoVisibleView.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * Flips the flag, redraws the icon and reports the new visibility.
     */
    private void toggleVideoVisible() {
        videoVisible = !videoVisible;
        updateVideoVisibleIcon();
        if (listener != null) {
            listener.onVideoVisibleToggled(videoVisible);
        }
    }

    private void togglePlay() {
        playing = !playing;
        if (playing) {
            Drawable drawable = getResources().getDrawable(R.drawable.rk_play);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            playButton.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.rk_pause);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            playButton.setCompoundDrawables(drawable, null, null, null);
        }
        if (listener != null) {
            listener.onPlayToggled(playing);
        }
    }

    /**
     * Starts at 0, so the first send sees an elapsed time equal to the current epoch milliseconds,
     * far past 5000, and is never held back.
     */
    public long lastChatTime = 0;
    public long chatElapsedMs = 0;

    /**
     * Saves the elapsed time for the toast and reports a cooldown up to and including 5000 ms; a
     * last send at 10000 ms and a new one at 13400 ms gives 3400, which is blocked.
     */
    private boolean isChatCooldown() {
        chatElapsedMs = System.currentTimeMillis() - lastChatTime;
        return chatElapsedMs <= 5000;
    }

    /**
     * Checks run in order: empty, repeat, then cooldown; only a message that passes all three
     * updates lastChatTime, so blocked tries do not extend the cooldown.
     */
    private void sendChat(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (isRepeatChat(message)) {
            ToastUtils2.showToast(getContext(), R.string.cc_chat_not_repeat);
            return;
        }
        if (isChatCooldown()) {
            // chatElapsedMs / 1000 is long division, so the toast shows whole elapsed seconds, for
            // example 3 for 3400 ms.
            ToastUtils2.showMessage(getContext(),getResources().getString(R.string.cc_talk_prefix) + Math.round(chatElapsedMs / 1000) + getResources().getString(R.string.cc_talk_suffix));
            return;
        }
        lastChatTime = System.currentTimeMillis();
        if (listener != null) {
            listener.onSendMessage(message);
        }
        // The box is cleared and the keyboard hidden 200 ms after the message is forwarded, not
        // right away.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                clearChatInput();
            }
        }, 200);
    }

    /**
     * With no listener nothing counts as a repeat.
     */
    private boolean isRepeatChat(String content) {
        return listener != null && listener.isChatRepeated(content);
    }

    public Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            // After applyControlsVisibility reports the bottom bar state, this reports it again, so
            // the listener can get two calls.
            controlsVisible = false;
            applyControlsVisibility(controlsVisible);
            if (listener != null) {
                listener.onBottomBarChanged(chatFocused || controlsVisible); // 通知外部底栏状态变化
            }
        }
    };

}
