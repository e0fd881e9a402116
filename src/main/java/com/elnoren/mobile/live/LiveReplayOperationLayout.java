/*
 * Builds an overlay of playback controls: a top bar with left, rotate, forward and right buttons
 * plus the anchor avatar and name, and a bottom bar with play, time texts, seek bar, praise, zoom,
 * reward, screenshot, note and edit controls. Each constructor inflates view_replay_operation into
 * this view, looks up the children, and then wires listeners, so every setter relies on that order
 * having run. Clicks go through onClick to the one PlaybackListener given to
 * setOnLiveOperationListener. Playback events from the embedded LiveVideoControlView are relayed
 * to that same listener. Setters return this so that calls can be chained.
 */
package com.elnoren.mobile.live;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.live.push.NoOpPlaybackListener;
import app.live.push.PlaybackListener;
import app.live.push.sRefreshCount;
import app.util2.CommonUtils2;

import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * The view handles its own clicks. The fields are public so callers can reach the children
 * directly, but each one is null until initView has run inside the constructor.
 */
@NBSInstrumented
public class LiveReplayOperationLayout extends RelativeLayout implements View.OnClickListener {

    public RelativeLayout topBar;
    public ImageButton btnLeft;
    public RoundedImageView anchorAvatar;
    public TextView anchorName;
    public ImageButton btnRotate;
    public ImageButton btnForward;
    public ImageButton btnRight;

    public LinearLayout bottomBar;
    public Button btnReward;
    public TextView rewardCountText;
    public TextView btnPlay;
    public TextView currentTimeText;
    public SeekBar progressBar;
    public TextView timerText;
    public Button btnPraise;
    public TextView btnZoom;
    public LiveVideoControlView controlView;
    public TextView btnEdit;
    /**
     * Holds the wrapper that sRefreshCount.create returns around the layout's DanmakuView. The
     * class keeps only the wrapper, which getDanmakuProxy hands out.
     */
    public sRefreshCount danmakuProxy;
    public Button btnWriteNote;
    public Button btnScreenShot;
    public TextView praiseCountText;

    public LiveReplayOperationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public LiveReplayOperationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveReplayOperationLayout(Context context) {
        super(context);
        initView();
    }

    /**
     * One receiver serves both button clicks and the relayed control-view events. It stays null
     * until setOnLiveOperationListener is called, and every notify method checks for null, so
     * events before then are dropped.
     */
    public PlaybackListener listener;

    /**
     * The order matters: findView needs the inflated children, and setListener calls methods on
     * the fields that findView fills. Swapping these steps causes a NullPointerException.
     */
    private void initView() {
        inflate();
        findView();
        setListener();
    }

    /**
     * Registers this view as the click listener on twelve controls. The anchor avatar and name are
     * not among them, because setAnchor gives those their own listeners. praiseCountText gets no
     * click listener at all.
     */
    private void setListener() {
        btnLeft.setOnClickListener(this);
        btnRotate.setOnClickListener(this);
        btnForward.setOnClickListener(this);
        btnRight.setOnClickListener(this);

        btnZoom.setOnClickListener(this);
        btnPlay.setOnClickListener(this);

        btnReward.setOnClickListener(this);
        btnPraise.setOnClickListener(this);

        btnEdit.setOnClickListener(this);
        rewardCountText.setOnClickListener(this);

        btnScreenShot.setOnClickListener(this);
        btnWriteNote.setOnClickListener(this);

        // 将控制视图的回调转发给外部监听器
        controlView.setOnLiveOperationListener(new NoOpPlaybackListener() {
            @Override
            public void onSeekComplete() {
                // Each override calls the no-op super and then forwards through a notify method.
                // That method reads listener at call time, so a listener set after construction
                // still receives these events.
                super.onSeekComplete();
                notifySeekComplete();
            }

            @Override
            public void onStop() {
                super.onStop();
                notifyStop();
            }

            @Override
            public void onPause() {
                super.onPause();
                notifyPause();
            }

            @Override
            public void onVolumeChanged() {
                super.onVolumeChanged();
                notifyVolumeChanged();
            }

            @Override
            public void onProgress(float seconds) {
                super.onProgress(seconds);
                notifyProgress(seconds);
            }

            @Override
            public void onSpeedChanged(float speed) {
                super.onSpeedChanged(speed);
                notifySpeedChanged(speed);
            }

            @Override
            public void onDurationChanged(float duration) {
                super.onDurationChanged(duration);
                notifyDurationChanged(duration);
            }
        });
    }

    private void inflate() {
        // Passing this as the root attaches the layout's children directly under this
        // RelativeLayout, with no extra wrapper view.
        inflate(getContext(), R.layout.view_replay_operation, this);
    }

    private void findView() {
        // The casts must match the view types in the layout, or a ClassCastException is thrown.
        // btnPlay, btnZoom and btnEdit are TextViews even though they act as buttons.
        topBar = (RelativeLayout) findViewById(R.id.top_bar);

        btnLeft = (ImageButton) findViewById(R.id.ibtn_left);

        anchorAvatar = findViewById(R.id.iv_anchor);
        anchorName = findViewById(R.id.tv_anchor);

        btnRotate = (ImageButton) findViewById(R.id.btnRotateSurface);
        btnForward = (ImageButton) findViewById(R.id.ibtn_forward);
        btnRight = (ImageButton) findViewById(R.id.ibtn_right);

        bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);

        btnReward = (Button) findViewById(R.id.btn_live_reward);
        btnPlay = (TextView) findViewById(R.id.ibtn_play);
        currentTimeText = (TextView) findViewById(R.id.tv_current_timer);
        progressBar = (SeekBar) findViewById(R.id.sb_progress);
        timerText = (TextView) findViewById(R.id.tv_timer);
        btnPraise = (Button) findViewById(R.id.btn_praise);
        btnZoom = (TextView) findViewById(R.id.ibtn_zoom);

        controlView = (LiveVideoControlView) findViewById(R.id.control_view);
        // The DanmakuView is looked up and wrapped once here. No field keeps the bare view.
        danmakuProxy = sRefreshCount.create((DanmakuView) findViewById(R.id.danmaku_view));

        btnScreenShot = (Button) findViewById(R.id.screen_shot);
        btnWriteNote = (Button) findViewById(R.id.write_note);
        rewardCountText = (TextView) findViewById(R.id.tv_reward_count);
        praiseCountText = (TextView) findViewById(R.id.tv_praise_count);
        btnEdit = (TextView) findViewById(R.id.tv_edit);
    }

    /**
     * Every visibility setter expects View.VISIBLE, View.INVISIBLE or View.GONE. GONE also frees
     * the control's space in its bar.
     */
    public LiveReplayOperationLayout setTopBarVisible(int visible) {
        topBar.setVisibility(visible);
        return this;
    }

    public LiveReplayOperationLayout setLeftVisible(int visible) {
        btnLeft.setVisibility(visible);
        return this;
    }

    public LiveReplayOperationLayout setForwardVisible(int visible) {
        btnForward.setVisibility(visible);
        return this;
    }

    public LiveReplayOperationLayout setRightVisible(int visible) {
        btnRight.setVisibility(visible);
        return this;
    }

    /**
     * Loads the avatar from path through CommonUtils2.loadImage, passing the
     * icon_user_head_portrait drawable id along. It then sets separate click listeners on the
     * avatar and the name. These clicks bypass onClick and listener entirely.
     */
    public LiveReplayOperationLayout setAnchor(String path, View.OnClickListener listener1, CharSequence text, View.OnClickListener listener2) {
        CommonUtils2.loadImage(getContext(), path, anchorAvatar, R.drawable.icon_user_head_portrait);
        anchorAvatar.setOnClickListener(listener1);
        anchorName.setText(text);
        anchorName.setOnClickListener(listener2);
        return this;
    }


    public LiveReplayOperationLayout setBottomVisible(int visible) {
        bottomBar.setVisibility(visible);
        return this;
    }


    public LiveReplayOperationLayout setRewardVisible(int visible) {
        btnReward.setVisibility(visible);
        return this;
    }

    public LiveReplayOperationLayout setPlayIcon(int resId) {
        // setCompoundDrawables draws nothing unless the drawable's bounds are set, so the bounds
        // are sized to the drawable's minimum width and height first. The icon appears to the left
        // of the play text.
        Drawable playDrawable = getResources().getDrawable(resId);
        playDrawable.setBounds(0, 0, playDrawable.getMinimumWidth(),
                playDrawable.getMinimumHeight());
        btnPlay.setCompoundDrawables(playDrawable, null, null, null);
        return this;
    }

    public LiveReplayOperationLayout setPlayVisible(int visible) {
        btnPlay.setVisibility(visible);
        return this;
    }

    public LiveReplayOperationLayout setCurrentTimeText(String currentTimeStr) {
        currentTimeText.setText(currentTimeStr);
        return this;
    }

    public LiveReplayOperationLayout setCurrentTimeVisible(int visible) {
        currentTimeText.setVisibility(visible);
        return this;
    }

    public LiveReplayOperationLayout setProgressVisible(int visible) {
        progressBar.setVisibility(visible);
        return this;
    }

    /**
     * The value uses the same scale as setProgressMax, and the SeekBar clamps it to the current
     * max. For example, with a max of 100, a progress of 150 displays as 100, so set the max first
     * when both change.
     */
    public LiveReplayOperationLayout setProgress(int progress) {
        progressBar.setProgress(progress);
        return this;
    }

    public LiveReplayOperationLayout setProgressMax(int max) {
        progressBar.setMax(max);
        return this;
    }

    public LiveReplayOperationLayout setTimerText(String time) {
        timerText.setText(time);
        return this;
    }

    public LiveReplayOperationLayout setTimerVisible(int visible) {
        timerText.setVisibility(visible);
        return this;
    }

    /**
     * A disabled button delivers no clicks, so notifyPraiseClick does not fire while this is
     * false.
     */
    public LiveReplayOperationLayout setPraiseEnabled(boolean enabled) {
        btnPraise.setEnabled(enabled);
        return this;
    }

    public LiveReplayOperationLayout setPraiseBackground(int resId) {
        btnPraise.setBackgroundResource(resId);
        return this;
    }

    public LiveReplayOperationLayout startPraiseAnimation(Animation animation) {
        btnPraise.startAnimation(animation);
        return this;
    }

    public LiveReplayOperationLayout setPraiseVisible(int visible) {
        btnPraise.setVisibility(visible);
        return this;
    }

    public LiveReplayOperationLayout setZoomVisible(int visible) {
        btnZoom.setVisibility(visible);
        return this;
    }

    public LiveReplayOperationLayout setRewardEnabled(boolean enabled) {
        btnReward.setEnabled(enabled);
        return this;
    }

    public LiveReplayOperationLayout setRewardBackground(int resId) {
        btnReward.setBackgroundResource(resId);
        return this;
    }

    /**
     * The text is shown as given. getRewardCount reads it back from the same TextView.
     */
    public LiveReplayOperationLayout setRewardCount(CharSequence rewardCount) {
        rewardCountText.setText(rewardCount);
        return this;
    }


    public LiveReplayOperationLayout setPraiseCount(CharSequence praiseCount) {
        praiseCountText.setText(praiseCount);
        return this;
    }

    public LiveReplayOperationLayout setPraiseCountVisible(int visible) {
        praiseCountText.setVisibility(visible);
        return this;
    }

    public LiveReplayOperationLayout setScreenShotVisible(int visible) {
        btnScreenShot.setVisibility(visible);
        return this;
    }

    public LiveReplayOperationLayout setWriteNoteVisible(int visible) {
        btnWriteNote.setVisibility(visible);
        return this;
    }

    public LiveReplayOperationLayout setRewardCountVisible(int visible) {
        rewardCountText.setVisibility(visible);
        return this;
    }

    public LiveReplayOperationLayout setEditVisible(int visible) {
        btnEdit.setVisibility(visible);
        return this;
    }

    /**
     * Dispatches on the clicked view's id. An id not in the chain falls through with no callback.
     * The instrumentation enter and exit calls wrap the whole dispatch.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.ibtn_left) {
            notifyLeftClick();
        } else if (id == R.id.btnRotateSurface) {
            notifyRotateClick();
        } else if (id == R.id.ibtn_forward) {
            notifyForwardClickEvent();
        } else if (id == R.id.ibtn_right) {
            notifyRightClick();
        } else if (id == R.id.btn_live_reward) {
            notifyRewardClick();
        } else if (id == R.id.ibtn_play) {
            notifyPlayClick();
        } else if (id == R.id.btn_praise) {
            notifyPraiseClick();
        } else if (id == R.id.ibtn_zoom) {
            notifyZoomClick();
        } else if (id == R.id.tv_edit) {
            notifyEditClickEvent();
        } else if (id == R.id.tv_reward_count) {
            notifyRewardCountClickEvent();
        } else if (id == R.id.screen_shot) {
            notifyScreenShotClick();
        } else if (id == R.id.write_note) {
            notifyWriteNoteClick();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Replaces any earlier listener. Passing null silences all clicks and relayed playback events,
     * because every notify method checks for null.
     */
    public void setOnLiveOperationListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        // Goes straight to the SeekBar. These drag events are not routed through listener or the
        // control view.
        progressBar.setOnSeekBarChangeListener(listener);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setOnSeekBarTouchListener(OnTouchListener listener) {
        // If the touch listener returns true, the SeekBar's own onTouchEvent does not run, which
        // stops its built-in drag handling.
        progressBar.setOnTouchListener(listener);
    }

    public sRefreshCount getDanmakuProxy() {
        return danmakuProxy;
    }

    public CharSequence getRewardCount() {
        // Returns whatever text the view currently holds: the last setRewardCount value, or the
        // layout's initial text.
        return rewardCountText.getText();
    }

    //-----------------------------------------------------------------------------
    //点击事件
    private void notifyEditClickEvent() {
        if (listener == null) {
            return;
        }
        // The early-return form here and the != null form in the other notify methods behave the
        // same way.
        listener.onViewReplayEdit();
    }

    private void notifyLeftClick() {
        if (listener != null) {
            listener.onLeftClick();
        }
    }

    private void notifyRightClick() {
        if (listener != null) {
            listener.onRightClick();
        }
    }

    private void notifyRewardClick() {
        if (listener != null) {
            listener.onRewardClick();
        }
    }

    private void notifyForwardClickEvent() {
        if (listener == null) {
            return;
        }
        listener.onForwardClick();
    }

    private void notifyPlayClick() {
        if (listener != null) {
            listener.onPlay();
        }
    }

    private void notifyPraiseClick() {
        if (listener != null) {
            listener.onPraiseClick();
        }
    }

    private void notifyZoomClick() {
        if (listener != null) {
            listener.onZoomClick();
        }
    }

    private void notifyRewardCountClickEvent() {
        if (listener != null) {
            listener.onRewardCountClick();
        }
    }

    private void notifyScreenShotClick() {
        if (listener != null) {
            listener.onScreenShotClick();
        }
    }

    private void notifyWriteNoteClick() {
        if (listener != null) {
            listener.onWriteNoteClick();
        }
    }

    private void notifyRotateClick() {
        if (listener != null) {
            listener.onRotateClick();
        }
    }

    //控制视图回调
    private void notifyStop() {
        if (listener != null) {
            listener.onStop();
        }
    }

    private void notifySeekComplete() {
        if (listener != null) {
            listener.onSeekComplete();
        }
    }

    private void notifyPause() {
        if (listener != null) {
            listener.onPause();
        }
    }

    private void notifyVolumeChanged() {
        if (listener != null) {
            listener.onVolumeChanged();
        }
    }

    private void notifyProgress(float seconds) {
        if (listener != null) {
            // The seconds value from the control view is passed through unchanged, with no
            // conversion.
            listener.onProgress(seconds);
        }
    }

    private void notifyDurationChanged(float duration) {
        if (listener != null) {
            listener.onDurationChanged(duration);
        }
    }

    private void notifySpeedChanged(float speed) {
        if (listener != null) {
            listener.onSpeedChanged(speed);
        }
    }
}
