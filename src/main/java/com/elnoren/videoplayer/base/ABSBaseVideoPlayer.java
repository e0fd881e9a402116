package com.elnoren.videoplayer.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import media.player.VideoPlayerHelper;
import media.utils.VideoLog;
import media.utils.VideoUtils;

import java.lang.reflect.Constructor;

/**
 * 处理全屏切换的播放控件：全屏时在 Activity 内容区上层新建一个全屏播放控件，退出时还原到原控件
 */
public abstract class ABSBaseVideoPlayer extends ABSVideoControlView {

    // 进入全屏前的系统 UI 状态
    public int systemUiVisibility;
    // 进入全屏前的屏幕方向
    public int lastOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    public boolean actionBar;
    public boolean statusBar;
    // 全屏时是否横屏
    public boolean lockLand = true;

    public ABSBaseVideoPlayer(Context context) {
        super(context);
    }

    public ABSBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public ABSBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ABSBaseVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Activity 的内容区
     */
    public ViewGroup getContentView() {
        Activity activity = VideoUtils.getActivity(getActivityContext());
        if (activity == null) {
            return null;
        }
        return (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
    }

    /**
     * 全屏时用全屏控件，否则用自己
     */
    public ABSVideoPlayer getCurrentPlayer() {
        ViewGroup vp = getContentView();
        if (vp != null) {
            View full = vp.findViewById(VideoPlayerHelper.fullId);
            if (full instanceof ABSVideoPlayer) {
                return (ABSVideoPlayer) full;
            }
        }
        return (ABSVideoPlayer) this;
    }

    /**
     * 全屏播放控件
     */
    public ABSBaseVideoPlayer getFullWindowPlayer() {
        ViewGroup vp = getContentView();
        if (vp == null) {
            return null;
        }
        View full = vp.findViewById(VideoPlayerHelper.fullId);
        return full instanceof ABSBaseVideoPlayer ? (ABSBaseVideoPlayer) full : null;
    }

    /**
     * 新建同类的全屏播放控件
     */
    public ABSBaseVideoPlayer createFullScreenPlayer(Context context, boolean actionBar, boolean statusBar) {
        try {
            Constructor<? extends ABSBaseVideoPlayer> constructor = getClass().getConstructor(Context.class, Boolean.class);
            return constructor.newInstance(getActivityContext(), true);
        } catch (Exception e) {
            VideoLog.error("create fullscreen player failed: " + e);
            return null;
        }
    }

    /**
     * 进入全屏
     *
     * @param actionBar 是否隐藏 ActionBar
     * @param statusBar 是否隐藏状态栏
     */
    public ABSBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = VideoUtils.getActivity(context);
        ViewGroup vp = getContentView();
        if (activity == null || vp == null) {
            return null;
        }
        this.actionBar = actionBar;
        this.statusBar = statusBar;
        prepareFullscreen();
        if (surfaceContainer != null && surfaceContainer.getChildCount() > 0) {
            surfaceContainer.removeAllViews();
        }
        ABSBaseVideoPlayer fullPlayer = createFullScreenPlayer(context, actionBar, statusBar);
        if (fullPlayer == null) {
            return null;
        }
        fullPlayer.setId(VideoPlayerHelper.fullId);
        fullPlayer.isFullscreen = true;
        fullPlayer.playbackListener = playbackListener;
        cloneParams(this, fullPlayer);

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Color.BLACK);
        frameLayout.addView(fullPlayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        vp.addView(frameLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (lockLand) {
            lastOrientation = activity.getRequestedOrientation();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        fullPlayer.addTextureView();
        fullPlayer.startProgressTimer();
        getVideoManager().setLastListener(this);
        getVideoManager().setListener(fullPlayer);
        fullPlayer.setStateAndUi(fullPlayer.playState);
        fullPlayer.onFullscreenChanged(true);
        if (playbackListener != null) {
            VideoLog.debug("onEnterFullscreen");
            playbackListener.onEnterFullscreen(originUrl == null ? videoUrl : originUrl, videoTitle, fullPlayer);
        }
        return fullPlayer;
    }

    /**
     * 进入全屏前：保存系统 UI 状态，按 statusBar / hideKey 隐藏状态栏和虚拟按键，移除已有的全屏控件
     */
    public void prepareFullscreen() {
        Activity activity = VideoUtils.getActivity(getActivityContext());
        ViewGroup vp = getContentView();
        if (activity == null || vp == null) {
            return;
        }
        systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        if (statusBar) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (hideKey) {
            VideoUtils.hideNavKey(activity);
        }
        removeFullWindow(vp);
    }

    /**
     * 视频是否竖屏（高大于宽），竖屏视频全屏时不需要横屏
     */
    public boolean isPortraitFullscreen() {
        int width = getVideoManager().getVideoWidth();
        int height = getVideoManager().getVideoHeight();
        return width > 0 && height > width;
    }

    /**
     * 从内容区移除全屏控件（连同包裹它的布局）
     */
    public void detachFullscreen(ABSBaseVideoPlayer fullPlayer) {
        ViewGroup vp = getContentView();
        if (vp != null && fullPlayer != null && fullPlayer.getParent() != null) {
            vp.removeView((View) fullPlayer.getParent());
        }
    }

    /**
     * 退出全屏，还原到小屏控件
     */
    public void clearFullscreenLayout() {
        ViewGroup vp = getContentView();
        if (vp == null) {
            return;
        }
        View oldF = vp.findViewById(VideoPlayerHelper.fullId);
        ABSVideoPlayer fullPlayer = oldF instanceof ABSVideoPlayer ? (ABSVideoPlayer) oldF : null;
        if (fullPlayer != null) {
            fullPlayer.isFullscreen = false;
        }
        Activity activity = VideoUtils.getActivity(getActivityContext());
        if (activity != null && lockLand) {
            activity.setRequestedOrientation(lastOrientation);
        }
        resolveNormalVideoShow(oldF, vp, fullPlayer);
    }

    /**
     * 移除全屏控件，把状态和进度交还给小屏控件
     */
    public void resolveNormalVideoShow(View oldF, ViewGroup vp, ABSVideoPlayer fullPlayer) {
        if (oldF != null && oldF.getParent() != null) {
            vp.removeView((ViewGroup) oldF.getParent());
        }
        playState = getVideoManager().getLastState();
        if (fullPlayer != null) {
            cloneParams(fullPlayer, this);
        }
        getVideoManager().setListener(getVideoManager().lastListener());
        getVideoManager().setLastListener(null);
        setStateAndUi(playState);
        addTextureView();
        if (playbackListener != null) {
            VideoLog.debug("onQuitFullscreen");
            playbackListener.onQuitFullscreen(originUrl == null ? videoUrl : originUrl, videoTitle, this);
        }
        isFullscreen = false;
        Activity activity = VideoUtils.getActivity(getActivityContext());
        if (activity != null) {
            if (hideKey) {
                activity.getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
            }
            if (statusBar) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        onFullscreenChanged(false);
    }

    /**
     * 全屏切换后调用：全屏控件收到 true，还原的小屏控件收到 false。
     * 切换全屏按钮图标，全屏显示横屏底栏，小屏显示竖屏底栏
     */
    public void onFullscreenChanged(boolean switchToFullscreen) {
        int imageRes = switchToFullscreen ? getShrinkImageRes() : getEnlargeImageRes();
        if (fullscreenButton != null && imageRes > 0) {
            fullscreenButton.setImageResource(imageRes);
        }
        if (landFullscreenButton != null && imageRes > 0) {
            landFullscreenButton.setImageResource(imageRes);
        }
        if (bottomLayoutPort != null && bottomLayoutLand != null) {
            bottomLayoutPort.setVisibility(switchToFullscreen ? GONE : VISIBLE);
            bottomLayoutLand.setVisibility(switchToFullscreen ? VISIBLE : GONE);
        }
    }

    private void removeFullWindow(ViewGroup vp) {
        View old = vp.findViewById(VideoPlayerHelper.fullId);
        if (old != null && old.getParent() != null) {
            vp.removeView((ViewGroup) old.getParent());
        }
    }

    /**
     * 全屏切换时复制播放参数和状态
     */
    public void cloneParams(ABSBaseVideoPlayer from, ABSBaseVideoPlayer to) {
        to.hadPlay = from.hadPlay;
        to.isPrepared = from.isPrepared;
        to.isPlayStarted = from.isPlayStarted;
        to.playTag = from.playTag;
        to.playPosition = from.playPosition;
        to.playState = from.playState;
        to.playToken = from.playToken;
        to.isPlayRequested = from.isPlayRequested;
        to.seekRatio = from.seekRatio;
        to.speed = from.speed;
        to.soundTouch = from.soundTouch;
        to.looping = from.looping;
        to.bufferPercent = from.bufferPercent;
        to.videoUrl = from.videoUrl;
        to.originUrl = from.originUrl;
        to.videoTitle = from.videoTitle;
        to.isCacheEnabled = from.isCacheEnabled;
        to.cachePath = from.cachePath;
        to.mapHeadData = from.mapHeadData;
        to.rotate = from.rotate;
        to.renderHandle = from.renderHandle;
        to.hideKey = from.hideKey;
        to.needLockFull = from.needLockFull;
        to.showWifiTip = from.showWifiTip;
        to.progressListener = from.progressListener;
        to.lockListener = from.lockListener;
        to.shotScreenEnabled = from.shotScreenEnabled;
        to.shotScreenListener = from.shotScreenListener;
        if (from.titleText != null && to.titleText != null) {
            to.titleText.setText(from.titleText.getText());
        }
        if (from.speedButton != null && to.speedButton != null) {
            to.speedButton.setText(from.speedButton.getText());
        }
    }

    @Override
    public void onBackFullscreen() {
        clearFullscreenLayout();
    }

    // ====================== 播放选项 ======================
    // 全屏时的动画、自动旋转、跟随系统旋转、按视频尺寸决定是否横屏、全屏隐藏 ActionBar/状态栏、暂停时显示封面
    public boolean showFullAnimation = true;
    public boolean rotateViewAuto = true;
    public boolean rotateWithSystem = true;
    public boolean autoFullWithSize;
    public boolean fullHideActionBar;
    public boolean fullHideStatusBar;
    public boolean showPauseCover = true;

    public void setShowFullAnimation(boolean showFullAnimation) {
        this.showFullAnimation = showFullAnimation;
    }

    public void setRotateViewAuto(boolean rotateViewAuto) {
        this.rotateViewAuto = rotateViewAuto;
    }

    public void setRotateWithSystem(boolean rotateWithSystem) {
        this.rotateWithSystem = rotateWithSystem;
    }

    public void setAutoFullWithSize(boolean autoFullWithSize) {
        this.autoFullWithSize = autoFullWithSize;
    }

    public void setFullHideActionBar(boolean fullHideActionBar) {
        this.fullHideActionBar = fullHideActionBar;
    }

    public void setFullHideStatusBar(boolean fullHideStatusBar) {
        this.fullHideStatusBar = fullHideStatusBar;
    }

    public void setShowPauseCover(boolean showPauseCover) {
        this.showPauseCover = showPauseCover;
    }

    /**
     * 全屏时是否锁定横屏
     */
    public void setLockLand(boolean lockLand) {
        this.lockLand = lockLand;
    }

    public void setStartAfterPrepared(boolean startAfterPrepared) {
        this.startAfterPrepared = startAfterPrepared;
    }

    public void setReleaseWhenLossAudio(boolean releaseWhenLossAudio) {
        this.releaseWhenLossAudio = releaseWhenLossAudio;
    }

    public void setPlaybackSpeed(float speed, boolean soundTouch) {
        setSpeed(speed, soundTouch);
    }

    public void setPlayPositionTag(int playPosition) {
        setPlayPosition(playPosition);
    }
}
