/*
 * Overlay of replay playback controls that sits over a video: a top bar, a bottom bar with play,
 * seek, zoom, danmaku and speed controls, and a full-area touch view. Touches and clicks update
 * the local state flags and icons first, then forward the change to one optional
 * OnRkReplayOperationListener. The public setters let the host push player state back in without
 * echoing it to the listener. Showing the bars starts a five-second timer that hides them again.
 * Each further show resets that timer.
 */
package com.elnoren.mobile.rklive;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.course.TimeFormatUtil;
import app.util2.DensityUtils;

@NBSInstrumented
public class RkReplayOperationLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * Callback contract for the host player. onSeek receives the seek bar position, which is on
     * the millisecond scale set by setDuration and setProgress. onScroll receives the horizontal
     * pixel delta since the previous accepted move sample.
     */
    public interface OnRkReplayOperationListener {

        /**
         * 倍速变更
         */
        void onSpeedChanged(float speed);

        /**
         * 播放状态变更
         */
        void onPlayStateChanged(boolean play);

        /**
         * 操作栏显示状态变更
         */
        void onControlsVisibilityChanged(boolean visible);

        /**
         * 视频区域显示状态变更
         */
        void onVideoVisibleChanged(boolean visible);

        /**
         * 分享按钮点击
         */
        void onShare();

        /**
         * 返回按钮点击
         */
        void onBack();

        /**
         * 视频/文档切换
         */
        void onDocSwitch();
        /**
         * 全屏放大
         */
        void onZoom();

        /**
         * 拖动进度条
         */
        void onSeek(long progress);

        /**
         * 滑动
         */
        void onScroll(float distance);

        /**
         * 弹幕切换
         */
        void onDanmakuChanged(boolean isOn);
    }

    /**
     * The view fields stay null until findViews runs, so every constructor must go through init
     * before they are used.
     */
    public TextView backButton;
    /**
     * May be null; every notify path checks it, so events raised before a listener is set are
     * dropped.
     */
    public OnRkReplayOperationListener replayListener;
    public RelativeLayout topBar;
    public TextView courseNameView;
    public TextView shareButton;
    public View focusView;
    public TextView videoVisibleSwitch;
    public TextView docSwitch;
    public RelativeLayout bottomBar;
    public TextView playButton;
    public TextView zoomButton;
    public TextView danmakuSwitch;
    public SeekBar videoProgress;
    public TextView currentTimeView;
    public TextView endTimeView;
    public TextView speedButton;
    public LinearLayout speedLayout;
    public TextView speed1Button;
    public TextView speed2Button;
    public TextView speed3Button;

    /**
     * The initial flags must match the icons in the inflated layout, because the toggles only flip
     * these booleans and redraw from the new value.
     */
    public boolean controlsVisible = true;
    public boolean videoVisible = true;
    public boolean playing = true;
    public boolean danmakuOn = true;
    public LinearLayout rightLayout;

    /**
     * Only toggleSpeedLayout flips this flag; setSpeed and showControls hide the panel without
     * resetting it.
     */
    public boolean speedLayoutVisible = false;
    //回放移动快进功能
    public float touchStartX;
    public float touchLastX;
    public TextView scrollTimeView;

    public RkReplayOperationLayout(Context context) {
        super(context);
        init();
    }

    public RkReplayOperationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RkReplayOperationLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public RkReplayOperationLayout setSpeedVisibility(int visibility) {
        speedButton.setVisibility(visibility);
        return this;
    }

    /**
     * The order matters: findViews inflates and binds the fields that bindListeners and
     * showControls dereference. The closing showControls(true) arms the auto-hide timer; no
     * listener can exist yet, so that first visibility change reaches no one.
     */
    private void init() {
        findViews();
        bindListeners();
        showControls(controlsVisible);
    }

    private void bindListeners() {
        // Returning true consumes every event, so the focus view receives the whole gesture. A tap
        // or a drag both end in ACTION_UP, which toggles the bars.
        focusView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartX = event.getX();
                        break;
                    // Moves under 3 px are dropped, not accumulated, because touchStartX advances
                    // anyway. For example, x going 100 to 102 gives a move of 2 and nothing is
                    // sent; 102 to 106 then gives onScroll(4).
                    case MotionEvent.ACTION_MOVE:
                        touchLastX = event.getX();
                        float move = touchLastX - touchStartX;
                        if (Math.abs(move) >= 3 && scrollTimeView.getVisibility() != VISIBLE) {
                            scrollTimeView.setVisibility(VISIBLE);
                        }
                        touchStartX = touchLastX;
                        if (Math.abs(move) >= 3 && replayListener != null) {
                            replayListener.onScroll(move);
                        }
                        break;
                    // Lifting the finger flips the bars and always hides the scroll time label
                    // that a drag may have shown.
                    case MotionEvent.ACTION_UP:
                        controlsVisible = !controlsVisible;
                        showControls(controlsVisible);
                        if (scrollTimeView.getVisibility() != GONE) {
                            scrollTimeView.setVisibility(GONE);
                        }
                        break;
                }
                return true;
            }
        });
        videoProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Caches every progress change, including ones made by setProgress, so that
            // onStopTrackingTouch can report the last position the user dragged to.
            public int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.progress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Seeks are reported once, when the drag ends, not on each intermediate change.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (replayListener != null) {
                    replayListener.onSeek(progress);
                }
            }
        });
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        videoVisibleSwitch.setOnClickListener(this);
        docSwitch.setOnClickListener(this);
        playButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        danmakuSwitch.setOnClickListener(this);
        speedButton.setOnClickListener(this);
        speed1Button.setOnClickListener(this);
        speed2Button.setOnClickListener(this);
        speed3Button.setOnClickListener(this);
    }


    private void findViews() {
        // Inflating with this as the root attaches the layout's children directly to this view,
        // which the findViewById calls below rely on.
        LayoutInflater.from(getContext()).inflate(R.layout.view_rk_operation_replay, this);
        setBackgroundColor(getResources().getColor(R.color.transparent));
        topBar = (RelativeLayout) findViewById(R.id.top_bar);
        backButton = (TextView) findViewById(R.id.back);
        courseNameView = (TextView) findViewById(R.id.course_name);
        shareButton = (TextView) findViewById(R.id.share);
        videoVisibleSwitch = (TextView) findViewById(R.id.switch_video_visible);
        docSwitch = (TextView) findViewById(R.id.switch_video_doc);
        bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
        playButton = (TextView) findViewById(R.id.play);
        rightLayout = (LinearLayout) findViewById(R.id.llo_right);
        zoomButton = (TextView) findViewById(R.id.zoom);
        danmakuSwitch = (TextView) findViewById(R.id.switch_danmaku);
        videoProgress = (SeekBar) findViewById(R.id.video_progress);
        currentTimeView = (TextView) findViewById(R.id.current_time);
        endTimeView = (TextView) findViewById(R.id.end_time);
        speedButton = (TextView) findViewById(R.id.video_speed);
        speedLayout = (LinearLayout) findViewById(R.id.select_speed_layout);
        speed1Button = (TextView) findViewById(R.id.video_speed_1);
        speed2Button = (TextView) findViewById(R.id.video_speed_2);
        speed3Button = (TextView) findViewById(R.id.video_speed_3);
        // The speed panel and the scroll time label start hidden; only a speed button tap or a
        // drag shows them.
        speedLayout.setVisibility(GONE);
        focusView = findViewById(R.id.focus_view);
        scrollTimeView = (TextView) findViewById(R.id.scroll_time);
        scrollTimeView.setVisibility(GONE);
    }

    private void notifyBack() {
        if (replayListener != null) {
            replayListener.onBack();
        }
    }

    private void notifyDocSwitch() {
        if (replayListener != null) {
            replayListener.onDocSwitch();
        }
    }

    private void notifyShare() {
        if (replayListener != null) {
            replayListener.onShare();
        }
    }

    private void notifyZoom() {
        if (replayListener != null) {
            replayListener.onZoom();
        }
    }

    @Override
    public void onClick(View v) {
        // The enter and exit instrumentation calls bracket the whole dispatch and must stay
        // paired.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int resId = v.getId();
        // Dispatch by view id. Back, doc switch, share and zoom only notify the listener, while
        // the other buttons change local state first.
        if (resId == R.id.back) {
            notifyBack();
        } else if (resId == R.id.switch_video_doc) {
            notifyDocSwitch();
        } else if (resId == R.id.switch_video_visible) {
            toggleVideoVisible();
        } else if (resId == R.id.share) {
            notifyShare();
        } else if (resId == R.id.play) {
            togglePlay();
        } else if (resId == R.id.zoom) {
            notifyZoom();
        } else if (resId == R.id.switch_danmaku) {
            toggleDanmaku();
        } else if (resId == R.id.video_speed) {
            toggleSpeedLayout();
        } else if (resId == R.id.video_speed_1) {
            setSpeed(1.0f);
        } else if (resId == R.id.video_speed_2) {
            // The three presets are 1.0, 1.3 and 1.5; setSpeed labels them through float string
            // conversion, so the first shows as "x1.0".
            setSpeed(1.3f);
        } else if (resId == R.id.video_speed_3) {
            setSpeed(1.5f);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Posted by showControls. It hides the bars through showControls(false), which also removes
     * any pending copy of this task.
     */
    public Runnable autoHideTask = new Runnable() {
        @Override
        public void run() {
            controlsVisible = false;
            showControls(controlsVisible);
            if (replayListener != null) {
                replayListener.onControlsVisibilityChanged(controlsVisible);
            }
        }
    };

    /**
     * Hiding or showing the bars always closes the speed panel. removeCallbacks runs before
     * postDelayed so that repeated shows restart a single 5000 ms countdown instead of stacking
     * several.
     */
    private void showControls(boolean showed) {
        topBar.setVisibility(showed ? VISIBLE : GONE);
        bottomBar.setVisibility(showed ? VISIBLE : GONE);
        speedLayout.setVisibility(GONE);
        if (replayListener != null) {
            replayListener.onControlsVisibilityChanged(showed);
        }
        if (showed) {
            removeCallbacks(autoHideTask);
            postDelayed(autoHideTask, 5000);
        } else {
            removeCallbacks(autoHideTask);
        }
    }

    /**
     * The icon is chosen from the new value: rk_play while playing and rk_pause while paused.
     * setCompoundDrawables draws nothing unless bounds are set first, hence the setBounds call.
     */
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
        if (replayListener != null) {
            replayListener.onPlayStateChanged(playing);
        }
    }

    /**
     * Flips the flag, redraws the icon from it, then notifies; setVideoVisible does the first two
     * steps without the callback.
     */
    private void toggleVideoVisible() {
        videoVisible = !videoVisible;
        updateVideoVisibleIcon();
        if (replayListener != null) {
            replayListener.onVideoVisibleChanged(videoVisible);
        }
    }

    private void toggleDanmaku() {
        danmakuOn = !danmakuOn;
        if (danmakuOn) {
            Drawable drawable = getResources().getDrawable(R.drawable.rk_switch_danmaku_on);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            danmakuSwitch.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.rk_switch_danmaku_off);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            danmakuSwitch.setCompoundDrawables(drawable, null, null, null);
        }
        if (replayListener != null) {
            replayListener.onDanmakuChanged(danmakuOn);
        }
    }

    private void updateVideoVisibleIcon() {
        if (videoVisible) {
            Drawable drawable = getResources().getDrawable(R.drawable.rk_show_video);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            videoVisibleSwitch.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.rk_hide_video);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            videoVisibleSwitch.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * The layout params are rebuilt on every toggle because the left margin depends on where
     * rightLayout currently sits. The panel is 44 by 90 dp and is placed above the bottom bar. For
     * example, if rightLayout's left edge is 600 px and 10 dp converts to 30 px, the left margin
     * becomes 570 px.
     */
    private void toggleSpeedLayout() {
        speedLayoutVisible = !speedLayoutVisible;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtils.dp2px(getContext(), 44), DensityUtils.dp2px(getContext(), 90));
        params.addRule(RelativeLayout.ABOVE, R.id.bottom_bar);
        params.leftMargin = rightLayout.getLeft() - DensityUtils.dp2px(getContext(), 10);
        params.bottomMargin = DensityUtils.dp2px(getContext(), 5);
        speedLayout.setLayoutParams(params);
        int padding = DensityUtils.dp2px(getContext(), 5);
        speedLayout.setPadding(padding, padding, padding, padding);
        speedLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        speedLayout.setVisibility(speedLayoutVisible ? VISIBLE : GONE);
    }

    /**
     * Closes the panel and relabels the button, for example "x1.5". The speedLayoutVisible flag is
     * left unchanged.
     */
    private void setSpeed(float speed) {
        speedLayout.setVisibility(GONE);
        speedButton.setText("x" + speed);
        if (replayListener != null) {
            replayListener.onSpeedChanged(speed);
        }
    }

    public RkReplayOperationLayout setCourseName(CharSequence courseName) {
        courseNameView.setText(courseName);
        return this;
    }

    public RkReplayOperationLayout setShareVisible(boolean visible) {
        shareButton.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public RkReplayOperationLayout setVideoSwitchVisible(boolean visible) {
        videoVisibleSwitch.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public RkReplayOperationLayout setScrollTimeText(String text) {
        scrollTimeView.setText(text);
        return this;
    }

    public RkReplayOperationLayout setDocSwitchVisible(boolean visible) {
        docSwitch.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    /**
     * Matches togglePlay's icon choice but sends no onPlayStateChanged, so the host can sync from
     * player events without a feedback loop.
     */
    public RkReplayOperationLayout setPlayState(boolean play) {
        this.playing = play;
        if (playing) {
            Drawable drawable = getResources().getDrawable(R.drawable.rk_play);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            playButton.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.rk_pause);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            playButton.setCompoundDrawables(drawable, null, null, null);
        }
        return this;
    }

    public RkReplayOperationLayout setZoomVisible(boolean visible) {
        zoomButton.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public RelativeLayout getBottomBar() {
        return bottomBar;
    }

    /**
     * Rounds to the nearest whole second in milliseconds: 125,600 ms becomes 125.6, then 126, then
     * 126000. The int cast limits the seek bar maximum to Integer.MAX_VALUE milliseconds.
     */
    public RkReplayOperationLayout setDuration(long duration) {
        duration = Long.valueOf(Math.round(duration / 1000.0)) * 1000L;
        endTimeView.setText(TimeFormatUtil.formatTime(duration));
        videoProgress.setMax((int) duration);
        return this;
    }

    /**
     * Uses the same rounding as setDuration so the label and the seek bar land on whole-second
     * marks. For example, 125,499 ms becomes 125000. The seek listener caches this value too.
     */
    public RkReplayOperationLayout setProgress(long progress) {
        progress = Long.valueOf(Math.round(progress / 1000.0)) * 1000L;
        currentTimeView.setText(TimeFormatUtil.formatTime(progress));
        videoProgress.setProgress((int) progress);
        return this;
    }

    public SeekBar getVideoProgress() {
        return videoProgress;
    }

    /**
     * Updates the state and icon without notifying onVideoVisibleChanged.
     */
    public RkReplayOperationLayout setVideoVisible(boolean visible) {
        this.videoVisible = visible;
        updateVideoVisibleIcon();
        return this;
    }

    /**
     * Changes only whether the switch is shown; danmakuOn and its icon are left as they are.
     */
    public RkReplayOperationLayout setDanmakuVisible(boolean visible) {
        danmakuSwitch.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }


    public void setOnRkReplayOperationListener(OnRkReplayOperationListener l) {
        this.replayListener = l;
    }

    /**
     * Replaces any touch listener on the seek bar. If the given listener returns true, the seek
     * bar's own drag handling no longer runs.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setOnVideoProgressTouchListener(OnTouchListener l) {
        videoProgress.setOnTouchListener(l);
    }

}
