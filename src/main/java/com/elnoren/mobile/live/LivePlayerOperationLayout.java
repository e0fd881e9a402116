/*
 * A RelativeLayout overlay that inflates the player operation layout into itself, stores its child
 * views in public fields, and sends user actions to a single PlaybackListener. Clicks on the seven
 * registered buttons reach onClick, which picks a private notify method by view id. Events from
 * controlView reach further notify methods through an anonymous PlaybackListener. Each notify
 * method calls exactly one listener method, and only once a listener has been set with
 * setOnLiveOperationListener, so earlier events are dropped. The setters return this, so calls can
 * be chained.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.live.push.NoOpPlaybackListener;
import app.live.push.PlaybackListener;
import app.live.push.sRefreshCount;
import app.util2.CommonUtils2;

@NBSInstrumented
public class LivePlayerOperationLayout extends RelativeLayout implements View.OnClickListener {

    public RelativeLayout topBar;
    public ImageButton leftButton;
    public RoundedImageView anchorAvatar;
    public TextView anchorName;

    public ImageButton rotateButton;
    public ImageButton forwardButton;
    public ImageButton rightButton;

    public RelativeLayout bottomBar;
    public TextView zoomButton;
    public Button screenShotButton;
    public Button writeNoteButton;
    public LiveChatView chatView;
    public TextView rewardCountView;
    public TextView praiseCountView;
    public LiveVideoControlView controlView;
    /**
     * Wraps the view with id danmaku_view through sRefreshCount.create; callers reach it only
     * through this field or getDanmakuProxy.
     */
    public sRefreshCount danmakuProxy;

    /**
     * Stays null until setOnLiveOperationListener is called; every notify method checks for null,
     * so events that arrive while it is unset are ignored.
     */
    public PlaybackListener listener;
    //==================================================================================================================
    // start initialize
    //==================================================================================================================

    public LivePlayerOperationLayout(Context context) {
        super(context);
        // Each of the three constructors ends in initViews, so the layout is inflated and wired as
        // soon as construction returns, whether it was built in code or inflated from XML.
        initViews();
    }


    public LivePlayerOperationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LivePlayerOperationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // findViews must run before bindListeners: the fields that bindListeners uses are null
        // until findViewById fills them, so the reverse order would throw a NullPointerException.
        findViews();
        bindListeners();
    }

    private void bindListeners() {
        leftButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        screenShotButton.setOnClickListener(this);
        writeNoteButton.setOnClickListener(this);
        // Each of the five overrides calls the superclass method first and then relays the event
        // to a notify method, which forwards it to this layout's listener, so the outer listener
        // receives controlView's events.
        controlView.setOnLiveOperationListener(new NoOpPlaybackListener() {
            @Override
            public void onSeekComplete() {
                super.onSeekComplete();
                // An onSeekComplete from controlView arrives at the outer listener as
                // onSeekComplete again, through notifyPraise.
                LivePlayerOperationLayout.this.notifyPraise();
            }

            @Override
            public void onStop() {
                super.onStop();
                LivePlayerOperationLayout.this.notifyReward();
            }

            @Override
            public void onPause() {
                super.onPause();
                LivePlayerOperationLayout.this.notifyFullScreen();
            }

            @Override
            public void onSpeedChanged(float speed) {
                super.onSpeedChanged(speed);
                // The speed value is passed through notifyVolumeChange unchanged, so the outer
                // listener's onSpeedChanged gets the same number, for example 1.5f.
                LivePlayerOperationLayout.this.notifyVolumeChange(speed);
            }

            @Override
            public void onDurationChanged(float factor) {
                super.onDurationChanged(factor);
                // The factor reaches the outer listener's onDurationChanged unchanged, through
                // notifyBrightnessChange.
                LivePlayerOperationLayout.this.notifyBrightnessChange(factor);
            }
        });
    }

    private void findViews() {
        // Inflating with this as the root attaches the layout's children directly to this view, so
        // the findViewById calls below search the inflated tree; an id missing from
        // view_player_operation leaves its field null and makes bindListeners fail.
        inflate(getContext(), R.layout.view_player_operation, this);
        topBar = findViewById(R.id.top_bar);
        leftButton = findViewById(R.id.ibtn_left);
        anchorAvatar = findViewById(R.id.iv_anchor);
        anchorName = findViewById(R.id.tv_anchor);
        rotateButton = findViewById(R.id.btnRotateSurface);
        forwardButton = findViewById(R.id.ibtn_forward);
        rightButton = findViewById(R.id.ibtn_right);
        bottomBar = findViewById(R.id.bottom_bar);
        zoomButton = findViewById(R.id.ibtn_zoom);
        screenShotButton = findViewById(R.id.screen_shot);
        writeNoteButton = findViewById(R.id.write_note);
        chatView = findViewById(R.id.live_chat_view);
        rewardCountView = findViewById(R.id.reward_count);
        praiseCountView = findViewById(R.id.praise_count);
        controlView = findViewById(R.id.control_view);
        danmakuProxy = sRefreshCount.create(findViewById(R.id.danmaku_view));
    }

    //==================================================================================================================
    // start access
    //==================================================================================================================

    /**
     * 设置顶部栏是否显示
     */
    public LivePlayerOperationLayout setTopBarVisibility(int visibility) {
        // Expects View.VISIBLE, View.INVISIBLE or View.GONE; because the method returns this,
        // calls chain, for example
        // setTopBarVisibility(View.GONE).setForwardVisibility(View.VISIBLE).
        topBar.setVisibility(visibility);
        return this;
    }

    /**
     * 设置前进按钮是否显示
     */
    public LivePlayerOperationLayout setForwardVisibility(int visibility) {
        forwardButton.setVisibility(visibility);
        return this;
    }

    /**
     * 设置底部操作栏是否显示
     */
    public LivePlayerOperationLayout setBottomBarVisibility(int visibility) {
        bottomBar.setVisibility(visibility);
        return this;
    }

    /**
     * 设置截屏按钮是否显示
     */
    public LivePlayerOperationLayout setScreenShotVisibility(int visibility) {
        screenShotButton.setVisibility(visibility);
        return this;
    }

    /**
     * 设置写笔记按钮是否显示
     */
    public LivePlayerOperationLayout setWriteNoteVisibility(int visibility) {
        writeNoteButton.setVisibility(visibility);
        return this;
    }

    /**
     * 设置直播互动是否显示
     */
    public LivePlayerOperationLayout setChatVisibility(int visibility) {
        chatView.setVisibility(visibility);
        return this;
    }

    /**
     * 设置打赏数量控件是否显示
     */
    public LivePlayerOperationLayout setRewardVisibility(int visibility) {
        rewardCountView.setVisibility(visibility);
        return this;
    }

    /**
     * 设置点赞数量控件是否显示
     */
    public LivePlayerOperationLayout setPraiseVisibility(int visibility) {
        praiseCountView.setVisibility(visibility);
        return this;
    }

    /**
     * 设置主播头像和名称
     */
    public LivePlayerOperationLayout bindAnchor(String avatarUrl, OnClickListener avatarOnClickListener
            , CharSequence name, OnClickListener nameOnClickListener) {
        // Loads the avatar from avatarUrl with icon_user_head_portrait as the placeholder; the two
        // click listeners passed in replace any set earlier on the avatar and name views.
        CommonUtils2.loadImage(getContext(), avatarUrl, anchorAvatar, R.drawable.icon_user_head_portrait);
        anchorAvatar.setOnClickListener(avatarOnClickListener);
        anchorName.setText(name);
        anchorName.setOnClickListener(nameOnClickListener);
        return this;
    }

    /**
     * 设置奖励数量
     */
    public LivePlayerOperationLayout setRewardCount(CharSequence rewardCount) {
        rewardCountView.setText(rewardCount);
        return this;
    }

    /**
     * 设置点赞次数
     */
    public LivePlayerOperationLayout setPraiseCount(CharSequence praiseCount) {
        praiseCountView.setText(praiseCount);
        return this;
    }

    /**
     * 获取聊天控件
     */
    public LiveChatView getChatView() {
        return chatView;
    }

    public sRefreshCount getDanmakuProxy() {
        return danmakuProxy;
    }

    /**
     * 获取当前打赏数量
     */
    public CharSequence getRewardCount() {
        // Returns the text currently shown, which is whatever was last passed to setRewardCount,
        // or the layout's initial text if it was never called.
        return rewardCountView.getText();
    }


    //==================================================================================================================
    // start event handler
    //==================================================================================================================

    @Override
    public void onClick(View view) {
        // The enter and exit calls surround the whole dispatch, so the instrumentation agent
        // records the click around the listener call.
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // Only the seven views registered in bindListeners send clicks here; an unmatched id skips
        // every branch and reaches the exit call without notifying anyone.
        int viewId = view.getId();
        if (viewId == R.id.ibtn_left) {
            notifyBack();
        } else if (viewId == R.id.btnRotateSurface) {
            notifyRotate();
        } else if (viewId == R.id.ibtn_forward) {
            notifyForward();
        } else if (viewId == R.id.ibtn_right) {
            notifyNext();
        } else if (viewId == R.id.ibtn_zoom) {
            notifyZoom();
        } else if (viewId == R.id.screen_shot) {
            notifyScreenShot();
        } else if (viewId == R.id.write_note) {
            notifyWriteNote();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void notifyWriteNote() {
        if (listener != null) {
            listener.onWriteNote();
        }
    }

    private void notifyFullScreen() {
        if (listener != null) {
            listener.onPause();
        }
    }

    private void notifyNext() {
        if (listener != null) {
            listener.onNext();
        }
    }

    /**
     * The rotate button's click reaches the listener as onResume.
     */
    private void notifyRotate() {
        if (listener != null) {
            listener.onResume();
        }
    }

    /**
     * The forward button's click reaches the listener as onRenderStart.
     */
    private void notifyForward() {
        if (listener != null) {
            listener.onRenderStart();
        }
    }

    private void notifyPraise() {
        if (listener != null) {
            listener.onSeekComplete();
        }
    }

    private void notifyReward() {
        if (listener != null) {
            listener.onStop();
        }
    }

    /**
     * The zoom button's click reaches the listener as onFullscreenEnter.
     */
    private void notifyZoom() {
        if (listener != null) {
            listener.onFullscreenEnter();
        }
    }

    /**
     * The screenshot button's click reaches the listener as onSeekStart.
     */
    private void notifyScreenShot() {
        if (listener != null) {
            listener.onSeekStart();
        }
    }

    private void notifyVolumeChange(float speed) {
        if (listener != null) {
            listener.onSpeedChanged(speed);
        }
    }

    private void notifyBrightnessChange(float factor) {
        if (listener != null) {
            listener.onDurationChanged(factor);
        }
    }

    /**
     * The left button's click reaches the listener as onFullscreenExit.
     */
    private void notifyBack() {
        if (listener != null) {
            listener.onFullscreenExit();
        }
    }

    //==================================================================================================================
    // start callbacks
    //==================================================================================================================

    public void setOnLiveOperationListener(PlaybackListener listener) {
        // Replaces any earlier listener; passing null turns off every notification, because each
        // notify method checks for null first.
        this.listener = listener;
    }


}
