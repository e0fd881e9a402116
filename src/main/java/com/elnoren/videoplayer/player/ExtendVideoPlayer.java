/*
 * Adds danmu to the standard player. A DanmuManager obtained from getInstance is bound to a
 * DanmakuView; a button toggles it, and the write views ask the listener to start comment input.
 * Two flags decide where danmu is allowed (portrait for the normal view, landscape for
 * fullscreen), and danmuShown records whether it is visible. Playback callbacks pause, resume and
 * seek the manager to follow the video. Entering fullscreen rebinds the manager to the new
 * player's view with the same data and position, and coming back rebinds it here.
 */
package com.elnoren.videoplayer.player;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.base.ABSBaseVideoPlayer;
import com.elnoren.videoplayer.base.ABSVideoPlayer;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.video.player.danmu.DanmuListener;
import app.video.player.danmu.DanmuManager;
import media.utils.VideoUtils;

import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * 带弹幕功能的视频播放器
 */
public class ExtendVideoPlayer extends StandardVideoPlayer {
    public DanmuManager danmuManager;
    public DanmakuView danmuView;
    public ImageView danmuButton;
    public TextView danmuWriteView;
    public TextView landDanmuWriteView;
    public DanmuListener danmuListener;
    /**
     * Both flags start false, so refreshDanmuVisibility hides all danmu views until
     * setDanmuEnabled turns one on.
     */
    public boolean portraitDanmuEnabled = false;
    public boolean landDanmuEnabled = false;
    public boolean danmuShown = false;

    public ExtendVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public ExtendVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendVideoPlayer(Context context) {
        super(context);
    }
    
    public void setDanmuListener(DanmuListener listener) {
    	danmuListener = listener;
    }

    @Override
    public void resolveNormalVideoShow(View navigatorContainer, final ViewGroup parent, ABSVideoPlayer player) {
        super.resolveNormalVideoShow(navigatorContainer, parent, player);
        // player is the fullscreen player being left; its danmuShown state carries back to this
        // one.
        if (player != null) {
            ExtendVideoPlayer sampleVideo = (ExtendVideoPlayer) player;
            setViewVisibility(danmuButton, portraitDanmuEnabled ? View.VISIBLE : View.GONE);
            // Released only if the fullscreen player used danmu, which happens only when landscape
            // danmu was enabled; done before the portrait rebind so only the fullscreen view goes.
            if ( sampleVideo.landDanmuEnabled ) {
                sampleVideo.danmuManager.release();
            }

            // Rebinds the manager to this player's view and seeks to the current playback
            // position, so the comments line up with the video.
            if (portraitDanmuEnabled) {
                getDanmuManager().bindView(danmuView);
                getDanmuManager().seekTo(getCurrentPositionWhenPlaying());
                setDanmuShown(sampleVideo.danmuShown);
            }
        }
    }

    @Override
    public void init(Context context) {
        super.init(context);
        initDanmuViews();
    }

    @Override
    public ABSBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        ExtendVideoPlayer sf = (ExtendVideoPlayer) super.startWindowFullscreen(context, actionBar, statusBar);
        if (sf != null) {
            // The button follows landDanmuEnabled; everything below runs only when landscape danmu
            // is on.
            setViewVisibility(sf.danmuButton, landDanmuEnabled ? View.VISIBLE : View.GONE);
            if (landDanmuEnabled) {
                sf.getDanmuManager().bindView(sf.danmuView);
                // Copies both flags, the listener and this manager's danmu data to the fullscreen
                // player, then starts the data at the current position. For example, a position of
                // 30000 becomes both the start position and the seek target, so comments resume
                // where the small player was.
                sf.setDanmuEnabled(portraitDanmuEnabled, landDanmuEnabled);
                sf.setDanmuListener(danmuListener);
                sf.danmuManager.prepare(getContext(),danmuManager.getDanmuData());
                int curPos = getCurrentPositionWhenPlaying();
                if(sf.danmuManager.getDanmuData()!=null){
                    sf.danmuManager.getDanmuData().setStartPosition(curPos);
                }
                sf.danmuManager.seekTo(curPos);
                sf.setDanmuShown(danmuShown);
            }
        }
        return sf;
    }

    @Override
    public void onFullscreenChanged(boolean switchToFullscreen) {
        super.onFullscreenChanged(switchToFullscreen);
        // refreshDanmuVisibility decides whether the button shows in the new mode, then
        // updateDanmuVisibility sets the icon and write views from danmuShown.
        refreshDanmuVisibility();
        updateDanmuVisibility();
    }

    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
        danmuManager.pause();
    }

    @Override
    public void onVideoResume() {
        super.onVideoResume();
        danmuManager.resume();
    }

    @Override
    public void onVideoPause() {
        super.onVideoPause();
        danmuManager.pause();
    }

    @Override
    public void onSeekComplete() {
        super.onSeekComplete();
        // Seeks the comments to the progress bar value, and only once the player is prepared.
        int curPos = progressBar.getProgress();
        if (isPrepared) {
            danmuManager.seekTo(curPos);
        }
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        danmuManager.pause();
    }

    @Override
    public void onStateChanged(int newState) {
        super.onStateChanged(newState);
        // 按播放状态同步弹幕
        if (playState == 2) {
            danmuManager.resume();
        } else if (playState == 5) {
            danmuManager.pause();
        }
    }

    @Override
    public int getTopViewId() {
        return R.layout.view_video_extend_top;
    }

    @Override
    public int getBottomPortViewId() {
        return R.layout.view_video_extend_port_bottom;
    }

    @Override
    public int getBottomLandViewId() {
        return R.layout.view_video_land_extend_bottom;
    }

    @Override
    public int getControlContainerId() {
        return R.layout.view_video_extend_control;
    }

    public DanmuManager getDanmuManager() {
        return danmuManager;
    }

    public void toggleDanmu() {
        // Flips the flag and updates the button icon and write views, and shows or hides the
        // danmu on the manager.
        danmuShown = !danmuShown;
        // Unlike updateDanmuVisibility, this shows both write views whichever orientation flag is
        // on.
        if (danmuShown) {
            danmuButton.setImageResource(R.drawable.video_danmu_open);
            danmuWriteView.setVisibility(View.VISIBLE);
            landDanmuWriteView.setVisibility(View.VISIBLE);
            danmuManager.show();
        } else {
            danmuButton.setImageResource(R.drawable.video_danmu_close);
            danmuWriteView.setVisibility(View.GONE);
            landDanmuWriteView.setVisibility(View.GONE);
            danmuManager.hide();
        }
    }

    /**
     * findViewById returns null when the layout lacks a view, so listeners are attached only to
     * the views that were found.
     */
    public void initDanmuViews() {
        danmuButton = (ImageView) findViewById(R.id.ivDanmu);
        danmuWriteView = (TextView) findViewById(R.id.danmu_write);
        landDanmuWriteView = (TextView) findViewById(R.id.land_danmu_write);
        danmuView = (DanmakuView) findViewById(R.id.danmu);

        if (danmuButton != null) {
            danmuButton.setOnClickListener(new DanmuClickListener());
        }
        if ( danmuWriteView != null ) {
            danmuWriteView.setOnClickListener(new DanmuClickListener());
        }

        if ( landDanmuWriteView != null ) {
            landDanmuWriteView.setOnClickListener(new DanmuClickListener());
        }

        danmuManager = DanmuManager.getInstance();
        // The manager is first bound to this player's view here; resolveNormalVideoShow and
        // startWindowFullscreen bind it again when the view changes.
        danmuManager.bindView(danmuView);
    }

    @NBSInstrumented
    public class DanmuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // The button toggles danmu and reports the new state to the listener; either write
            // view only forwards a write request. With a null listener, the button still toggles.
            if (v == danmuButton) {
                toggleDanmu();
            	if (danmuListener != null) {
            		danmuListener.onDanmuSwitched(danmuShown);
            	}
            } else if (v == danmuWriteView || v == landDanmuWriteView) {
                if (danmuListener != null) {
                    danmuListener.onWriteDanmuClick();
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    public void setDanmuShown(boolean isShow) {
        // Ignored when neither orientation allows danmu, so danmuShown stays unchanged and the
        // manager is not shown.
        if (!portraitDanmuEnabled && !landDanmuEnabled) {
            return;
        }

        this.danmuShown = isShow;
        updateDanmuVisibility();
    }

    private void updateDanmuVisibility() {
        if (danmuShown) {
            danmuButton.setImageResource(R.drawable.video_danmu_open);
            // Portrait takes precedence: with both flags on, only the portrait write view appears.
            // With neither on, both write views keep their current visibility.
            if (portraitDanmuEnabled) {
                setViewVisibility(danmuWriteView, View.VISIBLE);
                setViewVisibility(landDanmuWriteView, View.GONE);
            } else if (landDanmuEnabled) {
                setViewVisibility(danmuWriteView, View.GONE);
                setViewVisibility(landDanmuWriteView, View.VISIBLE);
            }
            danmuManager.show();
        } else {
            if (danmuButton != null) {
                danmuButton.setImageResource(R.drawable.video_danmu_close);
            }
            setViewVisibility(danmuWriteView, View.GONE);
            setViewVisibility(landDanmuWriteView, View.GONE);
            danmuManager.hide();
        }
    }

    public void setDanmuEnabled(boolean portraitEnabled, boolean landEnabled) {
        this.portraitDanmuEnabled = portraitEnabled;
        this.landDanmuEnabled = landEnabled;

        // Visibility is refreshed only when all four views exist. Otherwise only the flags change,
        // and they take effect at the next onFullscreenChanged.
        if ( danmuView != null && danmuButton != null && danmuWriteView != null && landDanmuWriteView != null) {
            refreshDanmuVisibility();
        }
    }

    /**
     * Shows the button for the portrait flag in the normal view, and for the landscape flag in
     * fullscreen or when the activity is landscape. For example, portrait off and landscape on, in
     * the normal view while landscape, shows it. Otherwise the button, write views and danmu view
     * are hidden. A shown button always gets the closed icon.
     */
    public void refreshDanmuVisibility() {
        boolean isLandscape = VideoUtils.isLandscape((Activity) getActivityContext());
        if (portraitDanmuEnabled && !isFullscreen) {
            danmuButton.setImageResource(R.drawable.video_danmu_close);
            setViewVisibility(danmuButton, View.VISIBLE);
        } else if ( landDanmuEnabled &&  isFullscreen) {
            danmuButton.setImageResource(R.drawable.video_danmu_close);
            setViewVisibility(danmuButton, View.VISIBLE);
        } else if (landDanmuEnabled && isLandscape) {
            danmuButton.setImageResource(R.drawable.video_danmu_close);
            setViewVisibility(danmuButton, View.VISIBLE);
        } else {
            setViewVisibility(danmuButton, View.GONE);
            setViewVisibility(danmuWriteView, View.GONE);
            setViewVisibility(landDanmuWriteView, View.GONE);
            setViewVisibility(danmuView, View.GONE);
        }
    }

}
