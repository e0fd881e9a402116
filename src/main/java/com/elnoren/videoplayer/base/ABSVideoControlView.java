/*
 * Builds the touch-driven playback controls that sit on top of the base video view: it inflates
 * the top, bottom, side and loading layouts, wires their buttons and seek bars, and maps playback
 * states 0 to 7 to abstract show-UI hooks. Touches on the surface container flow through onTouch
 * into onTouchDown, decideGesture and onTouchScroll, which turn horizontal drags into seeks and
 * vertical drags into volume or brightness changes; finishTouchSeek applies the result when the
 * finger lifts. Two java.util.Timer tasks, one repeating for progress and one one-shot for hiding
 * the controls, run off the main thread and post their work to mainHandler. setStateAndUi starts
 * and cancels these timers, and the state and timers decide when the seek bars, time texts and
 * subtitle text are refreshed. setUp must run before togglePlayPause, since it sets the playToken
 * that togglePlayPause requires.
 */
package com.elnoren.videoplayer.base;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.videoplayer.R;

import app.util2.Logger2;
import app.util2.ToastUtils2;
import lib.media.video.api.listener.LockClickListener;
import lib.media.video.api.listener.VideoProgressListener;
import lib.media.video.manager.VideoPlayerManager;
import media.player.VideoPlayerHelper;
import media.subtitle.SubtitleManager;
import media.utils.VideoLog;
import media.utils.VideoUtils;

import java.io.File;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public abstract class ABSVideoControlView extends ABSVideoView
        implements View.OnClickListener,
        View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Default for gestureSlopPx; this class compares it directly with pixel distances in
     * decideGesture and onTouchScroll, with no dp conversion.
     */
    private static final int GESTURE_MIN_DP = 10;
    // 视图根容器
    public ViewGroup controlRoot;
    // 触屏显示的布局
    public ViewGroup topContainer, bottomContainer;
    public ViewGroup leftContainer, rightContainer;
    public ViewGroup loadingContainer;
    // 封面布局
    public RelativeLayout thumbLayout;
    // 内置封面
    public View thumbImageView;
    //各个组件
    public ImageView backButton;
    public ImageView fullscreenButton, landFullscreenButton;
    public ImageView lockButton;
    public View shotScreenButton;
    // 竖屏/横屏底部控制栏
    public View bottomLayoutPort, bottomLayoutLand;
    public View startButton, bottomStartButton, landStartButton;
    public TextView titleText, currentTimeText, totalTimeText;
    public TextView landCurrentTimeText, landTotalTimeText; // 全屏进度文本
    public TextView subtitleText;
    public TextView speedButton, clarityButton;
    public RelativeLayout upperView, selfLayout;
    public View loadingView;
    // 进度条
    public SeekBar progressBar; // 视频本身进度
    public SeekBar landProgressBar; // 全屏进度条
    /**
     * Minimum finger travel in pixels before a drag is classified as a gesture, and the smallest
     * vertical step that onTouchScroll applies to brightness.
     */
    public int gestureSlopPx = GESTURE_MIN_DP;
    public boolean touchWidgetEnabled = false; // true 竖屏时候touch进度和音量调节，全屏的时候关闭
    public boolean touchWidgetFullEnabled = true; // true 全屏时候touch进度和音量调节 竖屏的时候关闭
    public boolean isTouchWaitFlag = false;
    /**
     * Set by setUp; while true, onVideoStop calls playWithHeaders again with the stored url, cache
     * flag, cache path, headers and title before the base stop handling runs.
     */
    public boolean isPlayRequested = false;
    /**
     * True from onStartTrackingTouch until onStopTrackingTouch; while set, updateProgressDisplay
     * returns at once, so timer ticks cannot move the bar under the user's finger.
     */
    public boolean isSeeking = false;
    /**
     * 全屏时是否隐藏虚拟按键
     */
    public boolean hideKey = true;
    public boolean showWifiTip = true;
    public boolean isLocked;
    public boolean needLockFull;
    public boolean thumbPlay;
    /**
     * if true , show playing button
     */
    public boolean showCenterPlay = false;
    /**
     * whether set shot bitmap
     */
    public boolean shotScreenEnabled = false;
    public boolean showNetChangedTip = true;
    public boolean topbarVisible = true;
    public boolean bottombarVisible = true;
    // touch 事件变量
    public float seekRatio = 5.0f;
    public float touchDownX, touchDownY;
    public float accumulatedOffset;
    /**
     * -1 means no brightness has been read; adjustBrightness overwrites it from the window on
     * every call, and ACTION_UP on a progress bar resets it to -1.
     */
    public float originalBrightness = -1.0f;
    public int startVolume;
    public int seekStartPosition; // 记录开始滑动时位置
    public int seekTargetPosition; // 记录结果滑动时位置
    public boolean isBrightnessGesture = false; // 左侧上下滑动调节亮度
    public boolean isVolumeGesture = false; // 右侧上下滑动调节音量
    public boolean isSeekGesture = false; // touch滑动视频
    /**
     * Set true on each ACTION_DOWN and cleared after the first vertical decision, so brightness
     * versus volume is chosen once per touch, even though decideGesture can be called again.
     */
    public boolean isGestureDecided = false; // 为true时本次触摸还未判定亮度手势
    /**
     * Set by decideGesture when a drag starts inside the edge band; it makes ACTION_UP return
     * early when hideKey is set, and it lets dismissControlRunnable hide the navigation keys.
     */
    public boolean isTouchConsumeDone = false; // 本次滑动未被手势使用时为true
    /**
     * Pixel size of the right and bottom bands, 50 dp as computed in setUpViews; drags that start
     * inside a band do not become seek or volume/brightness gestures.
     */
    public int edgeSlopPx;

    /**
     * All three delays are milliseconds, as Timer.schedule takes them; the dismiss delay is
     * one-shot, and the progress pair is the first delay followed by the repeat period.
     */
    public int dismissControlDelay = 3500;
    public int progressUpdateDelay = 100;
    public int progressUpdateInterval = 300;

    /**
     * The start methods cancel and replace both timer and task, so at most one of each is
     * scheduled; the tasks run on the Timer thread and only post runnables to mainHandler.
     */
    public Timer progressTimer;
    public Timer dismissTimer;
    public ProgressTimerTask progressTask;
    public DismissTimerTask dismissTask;

    public VideoProgressListener progressListener;
    public LockClickListener lockListener;
    public View.OnClickListener shotScreenListener;
    public int shrinkImageResId = -1;
    public int enlargeImageResId = -1;
    public SubtitleManager subtitleManager;

    public ABSVideoControlView(@NonNull Context context) {
        super(context);
    }

    /**
     * 主线程Handler
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Fed every surface-container event from onTouch, except an ACTION_UP that returns early, so
     * taps, double taps and long presses are detected alongside the drag gestures.
     */
    public GestureDetector gestureDetector = new GestureDetector(getContext().getApplicationContext(),
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    handleDoubleTap();
                    return super.onDoubleTap(e);
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    super.onLongPress(e);
                    if (playbackListener != null) {
                        playbackListener.onLongPress(e);
                    }
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // A confirmed single tap arrives after the finger lifts, and the gesture flags
                    // still describe that touch until the next ACTION_DOWN, so a drag that became
                    // a seek, volume or brightness gesture does not toggle the controls.
                    if (!isSeekGesture && !isVolumeGesture && !isBrightnessGesture) {
                        toggleControlVisibility();
                    }
                    return super.onSingleTapConfirmed(e);
                }
            });

    /**
     * 刷新播放进度的Runnable
     */
    public Runnable updateProgressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgressUi();
        }
    };

    /**
     * 隐藏播放控制UI的Runnable
     */
    public Runnable dismissControlRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the main thread after DismissTimerTask posts it; the lock button is hidden
            // along with the other controls.
            hideControlUi();
            setViewVisibility(lockButton, View.GONE);
            // Navigation keys are hidden again only in fullscreen with hideKey set, and only when
            // decideGesture marked the last touch as consumed.
            if (hideKey && isFullscreen && isTouchConsumeDone) {
                VideoUtils.hideNavKey(hostContext);
            }
        }
    };

    public ABSVideoControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ABSVideoControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ABSVideoControlView(Context context, boolean fullFlag) {
        super(context, fullFlag);
    }

    /**
     * 隐藏控制UI任务
     */
    public class DismissTimerTask extends TimerTask {

        @Override
        public void run() {
            // Skips hiding in states 0, 6 and 7 and when no activity context remains; in every
            // other state it hands dismissControlRunnable to the main thread.
            if (playState != 0 && playState != 7
                    && playState != 6 && getActivityContext() != null) {
                getMainHandler().post(getDismissControlRunnable());
            }
        }
    }

    /**
     * 更新播放进度
     */
    public class ProgressTimerTask extends TimerTask {

        @Override
        public void run() {
            // Ticks do nothing outside state 2 (playing) and state 5 (paused), although the timer
            // keeps running until it is cancelled.
            if (playState == 2 || playState == 5) {
                getMainHandler().post(getUpdateProgressRunnable());
            }
        }
    }

    public void setBottombarVisibility(boolean isVisibility) {
        if (bottomContainer != null) {
            bottomContainer.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
        }
        // The flag is stored even when the container is null, so it always holds the requested
        // visibility.
        bottombarVisible = isVisibility;
    }

    public void setTopbarVisibility(boolean isVisibility) {
        if (topContainer != null) {
            topContainer.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
        }
        topbarVisible = isVisibility;
    }

    /**
     * 设置全屏时按钮的图片资源
     *
     * @param res
     */
    public void setShrinkImageRes(final int res) {
        shrinkImageResId = res;
    }

    public int getShrinkImageRes() {
        // -1 is the unset sentinel, so the built-in drawable is used until setShrinkImageRes
        // supplies another resource; getEnlargeImageRes follows the same rule.
        if (shrinkImageResId == -1) {
            return R.drawable.video_shrink;
        } else {
            return shrinkImageResId;
        }
    }

    /**
     * set the enlarge image resource
     *
     * @return
     */
    public int getEnlargeImageRes() {
        if (enlargeImageResId == -1) {
            return R.drawable.video_enlarge;
        } else {
            return enlargeImageResId;
        }
    }

    public TextView getTitleTextView() {
        return titleText;
    }

    public RelativeLayout getSelfLayout() {
        return selfLayout;
    }

    public ViewGroup getLeftContainer() {
        return leftContainer;
    }

    public ViewGroup getRightContainer() {
        return rightContainer;
    }

    public ViewGroup getLoadingContainer() {
        return loadingContainer;
    }

    public View getLoadingView() {
        return loadingView;
    }

    public float getSeekRatio() {
        return seekRatio;
    }

    public View getStartButton() {
        return startButton;
    }

    public View getmBottomStart() {
        return bottomStartButton;
    }

    public View getShotScreenButton() {
        return shotScreenButton;
    }

    public RelativeLayout getUpperView() {
        return upperView;
    }

    /**
     * 设置全屏时是否隐藏虚拟按键
     */
    public void setHideKey(boolean isHideKey) {
        this.hideKey = isHideKey;
    }

    /**
     * 设置全屏时是否需要锁屏功能
     *
     * @param needLockFull
     */
    public void setNeedLockFull(boolean needLockFull) {
        this.needLockFull = needLockFull;
    }

    /**
     * 全屏时是否需要锁屏功能
     */
    public boolean isNeedLockFull() {
        return this.needLockFull;
    }

    /**
     * 全屏时是否隐藏虚拟按键
     */
    public boolean isAutoHideControl() {
        return this.hideKey;
    }

    /**
     * 设置非全屏时按钮的图片资源
     *
     * @param res
     */
    public void setEnlargeImageRes(final int res) {
        enlargeImageResId = res;
    }

    public TextView getSpeedButton() {
        return speedButton;
    }

    /**
     * 设置自动隐藏控制UI的时间
     *
     * @param time
     */
    public void setDismissControlTime(int time) {
        dismissControlDelay = time;
    }

    public int getDismissControlTime() {
        return dismissControlDelay;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    /**
     * 多数view的显示和隐藏
     *
     * @param view
     * @param visibility
     */
    public void setViewVisibility(View view, int visibility) {
        // Null-tolerant helper, so optional views missing from a subclass layout can be passed
        // without checks.
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * 多数view的setEnabled
     *
     * @param view
     * @param enabled
     */
    public void setViewEnabled(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    /**
     * 设置进度刷新的延时和间隔
     *
     * @param delay    设置进度条Delay
     * @param interval 设置进度条刷新间隔
     */
    public void setProgressUpdateInterval(int delay, int interval) {
        progressUpdateDelay = delay;
        progressUpdateInterval = interval;
    }

    /**
     * 开始进度任务
     */
    public void startProgressTimer() {
        // Cancelling first keeps a repeated call from stacking a second timer; with the defaults
        // the first tick comes after 100 ms and the next ones every 300 ms.
        cancelProgressTimer();
        progressTimer = new Timer();
        progressTask = new ProgressTimerTask();
        progressTimer.schedule(progressTask, progressUpdateDelay, progressUpdateInterval);
    }

    /**
     * 开启隐藏播放控制UI的任务
     */
    public void startDismissTimer() {
        cancelDismissTimer();
        dismissTimer = new Timer();
        dismissTask = new DismissTimerTask();
        // One-shot: the task fires once after dismissControlDelay (3500 ms by default) and must be
        // restarted after each interaction.
        dismissTimer.schedule(dismissTask, dismissControlDelay);
    }

    /**
     * lockButton must exist here because it is used without a null check; locking also hides the
     * controls, and while locked in fullscreen with needLockFull, onTouch consumes every touch.
     */
    public void toggleLock() {
        if (isLocked) {
            lockButton.setImageResource(R.drawable.unlock);
            isLocked = false;
        } else {
            lockButton.setImageResource(R.drawable.lock);
            isLocked = true;
            hideControlUi();
        }
    }

    /**
     * 设置封面view
     *
     * @param columnThumbView
     */
    public void setThumbImageView(View columnThumbView) {
        // When thumbLayout is null the view is neither stored nor added.
        if (thumbLayout != null) {
            this.thumbImageView = columnThumbView;
            addThumbView(thumbImageView);
        }
    }

    public View getThumbImageView() {
        return thumbImageView;
    }

    public RelativeLayout getThumbImageViewLayout() {
        return thumbLayout;
    }

    public void setThumbPlay(boolean isThumb) {
        thumbPlay = isThumb;
    }

    public void setShowCenterPlayButton(boolean isShowPlayButton) {
        showCenterPlay = isShowPlayButton;
    }

    /**
     * 设置是否显示默认的网络变化提示
     *
     * @param isShowNetTip
     */
    public void setShowDefaultNetChangedTip(boolean isShowNetTip) {
        showNetChangedTip = isShowNetTip;
    }

    /**
     * set whether display wifi tip, default true
     */
    public void setNeedShowWifiTip(boolean wifiTip) {
        showWifiTip = wifiTip;
    }

    public boolean isShowWifiTip() {
        return showWifiTip;
    }

    /**
     * 是否需要显示非wifi网络提示
     */
    public boolean shouldShowWifiTip() {
        boolean showWifiTip = false;
        // Only remote sources count: URLs starting with "file" or "android.resource" never show
        // the tip, and neither does a Wi-Fi connection or a false showWifiTip flag.
        if (videoUrl != null && !videoUrl.startsWith("file") && !videoUrl.startsWith("android.resource")
                && !VideoUtils.isWifiConnected(getContext())
                && this.showWifiTip) {
            // Even on a mobile network, the tip is dropped when the video manager reports this URL
            // as already cached under cachePath.
            showWifiTip = !getVideoManager().isCached(hostContext.getApplicationContext(), cachePath, videoUrl);
        }
        return showWifiTip;
    }

    /**
     * set whether need shot bitmap
     */
    public void setShotscreenEnable(Boolean isShotscreenEnable) {
        shotScreenEnabled = isShotscreenEnable;
    }

    public void setShotScreenButtonListener(View.OnClickListener listener) {
        shotScreenListener = listener;
        if (listener != null) {
            // shotScreenButton is used without a null check; a null listener leaves any earlier
            // listener attached to the button.
            shotScreenButton.setOnClickListener(shotScreenListener);
        }
    }

    public void setFullscreenButtonImage(int fullscreenImage) {
        if (fullscreenButton != null) {
            fullscreenButton.setImageResource(fullscreenImage);
        }
        if (landFullscreenButton != null) {
            landFullscreenButton.setImageResource(fullscreenImage);
        }
    }

    public void setFullscreenButtonVisibility(int fullVisibility) {
        if (fullscreenButton != null) {
            fullscreenButton.setVisibility(fullVisibility);
        }
        if (landFullscreenButton != null) {
            landFullscreenButton.setVisibility(fullVisibility);
        }
    }

    public void setFullscreenButtonListener(View.OnClickListener fullscreenListener) {
        if (fullscreenButton != null) {
            fullscreenButton.setOnClickListener(fullscreenListener);
        }
        if (landFullscreenButton != null) {
            landFullscreenButton.setOnClickListener(fullscreenListener);
        }
    }

    public void clickFullscreenButton() {
        // When both buttons exist, only the landscape one is clicked; both normally share the
        // listener from setFullscreenButtonListener.
        if (landFullscreenButton != null) {
            landFullscreenButton.performClick();
        } else if (fullscreenButton != null) {
            fullscreenButton.performClick();
        }
    }

    /**
     * 更新进度UI
     */
    public void updateProgressUi() {
        // The same position is passed as both bar progress and time text, which matches onPrepared
        // setting each seek bar's max to getDuration.
        final int currentPosition = getCurrentPositionWhenPlaying();
        updateProgressDisplay(currentPosition, currentPosition, getDuration());
        setSubtitleText(currentPosition);
        refreshTimeUi();
    }

    /**
     * 更新进度
     */
    public void updateProgressDisplay(int progress, int position, int duration) {
        if (isSeeking) {
            return;
        }
        // Listeners hear progress only in state 2, while the bars and texts are also refreshed in
        // paused ticks.
        if (progressListener != null && playState == 2) {
            progressListener.onProgress(progress, position, duration);
        }

        // A progress of 0 leaves the bars where they are, so a tick that reports 0 does not jump
        // them back to the start.
        if (progress != 0) {
            if (progressBar != null) {
                progressBar.setProgress(progress);
            }
            if (landProgressBar != null) {
                landProgressBar.setProgress(progress);
            }
        }

        if (totalTimeText != null) {
            totalTimeText.setText(VideoUtils.stringForTime(duration));
        }
        if (landTotalTimeText != null) {
            landTotalTimeText.setText(VideoUtils.stringForTime(duration));
        }
        // Current-time texts also keep their last value when the position is 0, while the total
        // time is rewritten on every call.
        if (position > 0) {
            if (currentTimeText != null) {
                currentTimeText.setText(VideoUtils.stringForTime(position));
            }
            if (landCurrentTimeText != null) {
                landCurrentTimeText.setText(VideoUtils.stringForTime(position));
            }
        }
    }

    /**
     * 播放完成,刷新进度条
     */
    public void resetProgressToZero() {
        // Zeroes bars and current-time texts but leaves the totals; the portrait branch needs all
        // three portrait views, and the landscape bar is zeroed in both branches when present.
        if (progressBar != null && totalTimeText != null && currentTimeText != null) {
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(0);
            if (landProgressBar != null) {
                landProgressBar.setProgress(0);
                landProgressBar.setSecondaryProgress(0);
            }
            currentTimeText.setText(VideoUtils.stringForTime(0));
        }
        if (landProgressBar != null && landTotalTimeText != null && landCurrentTimeText != null) {
            landProgressBar.setProgress(0);
            landProgressBar.setSecondaryProgress(0);
            landCurrentTimeText.setText(VideoUtils.stringForTime(0));
        }
    }

    /**
     * 重置为普通状态
     */
    public void resetToNormal() {
        setStateAndUi(0);
    }

    /**
     * 取消隐藏控制ui的任务
     */
    public void cancelDismissTimer() {
        // Cancels and nulls both the Timer and the TimerTask, so a second call finds nulls and
        // does nothing.
        if (dismissTimer != null) {
            dismissTimer.cancel();
            dismissTimer = null;
        }
        if (dismissTask != null) {
            dismissTask.cancel();
            dismissTask = null;
        }
    }

    /**
     * 取消更新进度的任务
     */
    public void cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    /**
     * 进度条和时间归零
     */
    public void resetProgressUi() {
        // Unlike resetProgressToZero, this also resets both total-time texts; setStateAndUi calls
        // it on entering state 1.
        if (progressBar != null && totalTimeText != null && currentTimeText != null) {
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(0);
            currentTimeText.setText(VideoUtils.stringForTime(0));
            totalTimeText.setText(VideoUtils.stringForTime(0));
        }
        if (landProgressBar != null && landTotalTimeText != null && landCurrentTimeText != null) {
            landProgressBar.setProgress(0);
            landProgressBar.setSecondaryProgress(0);
            landCurrentTimeText.setText(VideoUtils.stringForTime(0));
            landTotalTimeText.setText(VideoUtils.stringForTime(0));
        }
    }

    /**
     * 显示正常UI
     */
    public abstract void showNormalUi();

    /**
     * 准备播放UI
     */
    public abstract void showPreparingUi();

    public abstract void showErrorUi();

    /**
     * 播放中UI
     */
    public abstract void showPlayingUi();

    /**
     * 暂停UI
     */
    public abstract void showPausedUi();

    /**
     * 缓冲UI
     */
    public abstract void showBufferingUi();

    /**
     * 自动播放完成UI
     */
    public abstract void showCompleteUi();

    /**
     * 底部栏的显示和隐藏 需要重写的地方
     */
    public abstract void toggleControlVisibility();

    /**
     * 隐藏控制UI 需要重写的地方
     */
    public abstract void hideControlUi();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Handles three kinds of view: the locked fullscreen case, drags on the surface container,
        // and touches on the two seek bars, which share the id check R.id.progress.
        int id = v.getId();
        float x = event.getX();
        float y = event.getY();
        float deltaX;
        float deltaY;
        float absoluteX;
        float absoluteY;
        //点击显示或消失lock按钮,全屏模式下才有效果
        if (isFullscreen && isLocked && needLockFull) {
            toggleControlVisibility();
            startDismissTimer();
            return true;
        }
        if (id == R.id.fullScreen) {
            // Returning false lets the fullscreen button handle the touch as a normal click.
            return false;
        } else if (id == R.id.surface_container) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: // 按下手指
                    onTouchDown(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Deltas are measured from touchDownX/Y; the brightness path moves touchDownY
                    // forward, so for brightness each move's delta is only the step since the last
                    // applied change.
                    deltaX = x - touchDownX;
                    deltaY = y - touchDownY;
                    absoluteX = Math.abs(deltaX);
                    absoluteY = Math.abs(deltaY);

                    // 当前屏幕模式允许触摸调节且尚未判定手势时，判定手势类型
                    if (((isFullscreen && touchWidgetFullEnabled) || (touchWidgetEnabled && !isFullscreen))
                            && !isSeekGesture && !isVolumeGesture && !isBrightnessGesture) {
                        decideGesture(absoluteX, absoluteY);
                    }

                    // Called on every move even before a gesture is chosen; it does nothing while
                    // all three gesture flags are false.
                    onTouchScroll(deltaX, deltaY, y);
                    break;
                case MotionEvent.ACTION_UP:
                    if (isVideoPlaying()) {
                        startDismissTimer();
                    }
                    // Applies or finishes the gesture on every lift, even when no gesture was
                    // chosen, so the overlays are always hidden.
                    finishTouchSeek();
                    VideoLog.debug(hashCode() + "------------------------------ surface_container ACTION_UP");
                    if (hideKey) {
                        // Returning here keeps the gesture detector from seeing this ACTION_UP, so
                        // a touch flagged as consumed is not reported as a tap.
                        if (isTouchConsumeDone) {
                            return true;
                        }
                    }
                    break;
            }
            gestureDetector.onTouchEvent(event);
        } else if (id == R.id.progress) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // There is no break, so ACTION_DOWN also runs the ACTION_MOVE work: it stops
                    // progress updates and blocks ancestors from intercepting.
                    cancelDismissTimer();
                case MotionEvent.ACTION_MOVE:
                    cancelProgressTimer();
                    ViewParent vpdown = getParent();
                    // Every ancestor up the view tree is asked not to intercept, so a scrolling
                    // parent cannot take over the seek bar drag; ACTION_UP below reverses this.
                    while (vpdown != null) {
                        vpdown.requestDisallowInterceptTouchEvent(true);
                        vpdown = vpdown.getParent();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Both timers are restarted on lift; the seek itself is done by
                    // onStopTrackingTouch, and the method returns false so the SeekBar still
                    // handles the touch.
                    startDismissTimer();
                    VideoLog.debug(hashCode() + "------------------------------ progress ACTION_UP");
                    startProgressTimer();
                    ViewParent vpup = getParent();
                    while (vpup != null) {
                        vpup.requestDisallowInterceptTouchEvent(false);
                        vpup = vpup.getParent();
                    }
                    originalBrightness = -1.0f;
                    break;
            }
        }
        return false;
    }

    /**
     * 准备播放视频
     *
     * @param url
     * @param cacheWithPlay
     * @param title
     * @return
     */
    @Override
    public boolean play(String url, boolean cacheWithPlay, String title) {
        // Delegates with no cache directory; header handling is left to the base class.
        return playWithFile(url, cacheWithPlay, null, title);
    }

    /**
     * 准备播放视频
     *
     * @param url
     * @param cacheWithPlay
     * @param cachePath
     * @param title
     * @return
     */
    @Override
    public boolean playWithFile(String url, boolean cacheWithPlay, File cachePath, String title) {
        // The title, button images and subtitle state are updated only when the base class accepts
        // the new source.
        if (super.playWithFile(url, cacheWithPlay, cachePath, title)) {
            if (title != null && titleText != null) {
                titleText.setText(title);
            }
            // 全屏模式再次赋值
            if (isFullscreen) {
                if (fullscreenButton != null) {
                    fullscreenButton.setImageResource(getShrinkImageRes());
                }
                if (landFullscreenButton != null) {
                    landFullscreenButton.setImageResource(getShrinkImageRes());
                }
            } else {
                if (fullscreenButton != null) {
                    fullscreenButton.setImageResource(getEnlargeImageRes());
                }
                if (landFullscreenButton != null) {
                    landFullscreenButton.setImageResource(getEnlargeImageRes());
                }
            }
            if (subtitleManager != null) {
                // Clears cues from an earlier source so they do not appear over the new video.
                subtitleManager.clear();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onVideoSizeChanged(int videoWidth, int videoHeight) {
        super.onVideoSizeChanged(videoWidth, videoHeight);
        //更换分辨率，重置隐藏lock按钮
        if (isLocked) {
            toggleLock();
            lockButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSurfaceSizeChanged(Surface surface, int width, int height) {
        super.onSurfaceSizeChanged(surface, width, height);
        adjustSubtitleMarginDelayed();
    }

    @Override
    public void onLayoutChanged() {
        super.onLayoutChanged();
        adjustSubtitleMarginDelayed();
    }

    /**
     * layout变化后动态调整字幕的margin值
     */
    private void adjustSubtitleMarginDelayed() {
        // Returns without posting anything when there is no subtitle view or no render view.
        if (subtitleText == null || orientationHelper.getRenderView() == null) {
            return;
        }
        // Waits 100 ms after a surface or layout change, then reads measured sizes.
        subtitleText.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 字幕底部往上间距
                int marginBottom = 32;

                // 水平方向左右间距
                int marginHorizontal = 60;

                if (orientationHelper != null) {
                    int barSize;
                    float rawDegrees = orientationHelper.getRotation();
                    // When the render view is rotated 90 or 270 degrees its width becomes the
                    // on-screen height, and the horizontal margin grows from 60 to 80.
                    if (rawDegrees != 90.0f && rawDegrees != 270.0f) {
                        barSize = orientationHelper.getRenderView().getMeasuredHeight();
                    } else {
                        barSize = orientationHelper.getRenderView().getMeasuredWidth();
                        marginHorizontal = 80;
                    }

                    if (barSize > 0) {
                        // The subtitle sits 32 px above the video's lower edge inside any
                        // letterbox: for a 1080 px tall view showing a 608 px tall video,
                        // marginBottom = 32 + (1080 - 608) / 2 = 268.
                        marginBottom = 32 + (getMeasuredHeight() - barSize) / 2;
                    }
                }

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) subtitleText.getLayoutParams();
                params.setMargins(marginHorizontal, 0, marginHorizontal, marginBottom);
                subtitleText.setLayoutParams(params);
            }
        }, 100);
    }

    @Override
    public void setStateAndUi(int state) {
        // The state is stored before the switch, so helpers called from the cases see the new
        // state.
        playState = state;
        // By Java precedence this reads (state 0 and current player) or state 6 or state 7, so
        // completion and error clear hadPlay on any player.
        if (state == 0 && isCurrentPlayer() || state == 6 || state == 7) {
            hadPlay = false;
        }
        switch (playState) {
            case 0:
                // Only the current player releases the shared media player and resets its buffer
                // percent and lastStopTime; audio focus is given up and cancelAll runs for any
                // player.
                if (isCurrentPlayer()) {
                    VideoLog.debug(hashCode() + "------------------------------ dismiss CURRENT_STATE_NORMAL");
                    cancelProgressTimer();
                    getVideoManager().releaseMediaPlayer();
                    resetPlayerState();
                    bufferPercent = 0;
                    lastStopTime = 0L;
                }
                if (audioManager != null) {
                    audioManager.abandonAudioFocus(audioFocusListener);
                }
                cancelAll();
                break;
            case 1:
                resetProgressUi();
                break;
            case 2:
                if (isCurrentPlayer()) {
                    VideoLog.debug(hashCode() + "------------------------------ CURRENT_STATE_PLAYING");
                    startProgressTimer();
                }
                break;
            case 5:
                VideoLog.debug(hashCode() + "------------------------------ CURRENT_STATE_PAUSE");
                cancelProgressTimer();
                break;
            case 6:
                VideoLog.debug(hashCode() + "------------------------------ dismiss CURRENT_STATE_AUTO_COMPLETE");
                cancelProgressTimer();
                // On completion both bars are pinned to the duration and the current time is
                // copied from the total.
                int duration = getDuration();
                if (progressBar != null) {
                    progressBar.setProgress(duration);
                }
                if (landProgressBar != null) {
                    landProgressBar.setProgress(duration);
                }
                if (currentTimeText != null && totalTimeText != null) {
                    currentTimeText.setText(totalTimeText.getText());
                }
                if (landCurrentTimeText != null && landTotalTimeText != null) {
                    // 横屏总时长文本可能带有“/”前缀
                    String totalTime = landTotalTimeText.getText().toString();
                    // indexOf returns -1 when there is no "/", so substring(0) copies the whole
                    // text; "/05:30" becomes "05:30".
                    landCurrentTimeText.setText(totalTime.substring(totalTime.indexOf("/") + 1));
                }
                if (subtitleText != null) {
                    subtitleText.setText("");
                }
                break;
            case 7:
                if (isCurrentPlayer()) {
                    // In the error state only the current player releases the shared media player;
                    // the progress timer is left to onStateChanged and the subclasses.
                    getVideoManager().releaseMediaPlayer();
                }
                break;
        }
        // The UI switch runs after the timer and player work above, so the show-UI hooks see the
        // final state.
        onStateChanged(state);
    }

    /**
     * 根据播放状态切换UI
     * 状态: 0 普通, 1 准备中, 2 播放中, 3 缓冲中, 5 暂停, 6 播放完成, 7 出错
     */
    public void onStateChanged(int newState) {
        // States 3 and 7 leave the dismiss timer as it is, 0, 5 and 6 cancel it so the controls
        // stay visible, and 1 and 2 start it.
        switch (newState) {
            case 0:
                showNormalUi();
                cancelDismissTimer();
                break;
            case 1:
                showPreparingUi();
                startDismissTimer();
                break;
            case 2:
                showPlayingUi();
                startDismissTimer();
                break;
            case 3:
                showBufferingUi();
                break;
            case 5:
                showPausedUi();
                cancelDismissTimer();
                break;
            case 6:
                showCompleteUi();
                cancelDismissTimer();
                break;
            case 7:
                showErrorUi();
                break;
        }
    }

    @Override
    public void setUpViews(Context paramContext) {
        super.setUpViews(paramContext);
        // findViewById searches the whole view, so the lookups below work only after the inflates
        // have added the subclass layouts.
        controlRoot = (ViewGroup) findViewById(R.id.rlControl);

        // The control layout is inflated into controlRoot first, because layout_top, layout_bottom
        // and the other containers are looked up inside it.
        FrameLayout.inflate(paramContext, getControlContainerId(), controlRoot);
        topContainer = (ViewGroup) findViewById(R.id.layout_top);
        FrameLayout.inflate(paramContext, getTopViewId(), topContainer);
        bottomContainer = (ViewGroup) findViewById(R.id.layout_bottom);
        // A layout id of 0 or less skips that bar; both bars are inflated into the same
        // bottomContainer.
        if (getBottomPortViewId() > 0) {
            FrameLayout.inflate(paramContext, getBottomPortViewId(), bottomContainer);
            bottomLayoutPort = findViewById(R.id.bottom_port);
        }
        if (getBottomLandViewId() > 0) {
            FrameLayout.inflate(paramContext, getBottomLandViewId(), bottomContainer);
            bottomLayoutLand = findViewById(R.id.bottom_land);
            // The landscape bar starts hidden.
            bottomLayoutLand.setVisibility(View.GONE);
        }
        leftContainer = (ViewGroup) findViewById(R.id.layout_left);
        rightContainer = (ViewGroup) findViewById(R.id.layout_right);
        loadingContainer = (ViewGroup) findViewById(R.id.layout_loading);

        startButton = findViewById(R.id.start);
        bottomStartButton = findViewById(R.id.bottom_start);
        // bottomStartButton, landStartButton, progressBar and landProgressBar are used without
        // null checks in this method, so the inflated layouts must contain those ids.
        bottomStartButton.setVisibility(View.GONE);

        titleText = (TextView) findViewById(R.id.title);
        backButton = (ImageView) findViewById(R.id.back);
        subtitleText = (TextView) findViewById(R.id.tv_subtitle);

        fullscreenButton = (ImageView) findViewById(R.id.fullScreen);
        landFullscreenButton = (ImageView) findViewById(R.id.land_fullScreen);

        progressBar = (SeekBar) findViewById(R.id.progress);
        currentTimeText = (TextView) findViewById(R.id.current);
        totalTimeText = (TextView) findViewById(R.id.total);

        thumbLayout = (RelativeLayout) findViewById(R.id.thumb);
        lockButton = (ImageView) findViewById(R.id.lock_screen);
        loadingView = findViewById(R.id.loading);
        speedButton = (TextView) findViewById(R.id.speed);

        //全屏UI
        landStartButton = findViewById(R.id.land_start);
        landStartButton.setVisibility(View.GONE);
        landProgressBar = (SeekBar) findViewById(R.id.land_progress);
        landCurrentTimeText = (TextView) findViewById(R.id.land_current_time);
        landTotalTimeText = (TextView) findViewById(R.id.land_total_time);
        shotScreenButton = findViewById(R.id.shot_screen);
        upperView = (RelativeLayout) findViewById(R.id.rlTop);
        clarityButton = (TextView) findViewById(R.id.clarity);

        // Both seek bars stay disabled until onPrepared has set their max to the duration.
        progressBar.setEnabled(false);
        landProgressBar.setEnabled(false);
        selfLayout = (RelativeLayout) findViewById(R.id.rlSelf);

        // In the layout editor, views are found but no listeners or sizes are set up.
        if (this.isInEditMode()) return;
        if (startButton != null) {
            startButton.setOnClickListener(this);
        }
        if (bottomStartButton != null) {
            bottomStartButton.setOnClickListener(this);
        }
        if (landStartButton != null) {
            landStartButton.setOnClickListener(this);
        }
        if (fullscreenButton != null) {
            fullscreenButton.setOnClickListener(this);
            // The fullscreen buttons also get the touch listener, and onTouch returns false for
            // R.id.fullScreen so the click still fires.
            fullscreenButton.setOnTouchListener(this);
        }
        if (landFullscreenButton != null) {
            landFullscreenButton.setOnClickListener(this);
            landFullscreenButton.setOnTouchListener(this);
        }
        if (progressBar != null) {
            progressBar.setOnSeekBarChangeListener(this);
        }
        if (landProgressBar != null) {
            landProgressBar.setOnSeekBarChangeListener(this);
        }
        if (bottomContainer != null) {
            bottomContainer.setOnClickListener(this);
        }
        if (surfaceContainer != null) {
            surfaceContainer.setOnClickListener(this);
            // The surface container gets both listeners: onTouch handles drags and gestures, while
            // onClick handles error retries and blank-area clicks.
            surfaceContainer.setOnTouchListener(this);
        }
        if (progressBar != null) {
            progressBar.setOnTouchListener(this);
        }
        if (landProgressBar != null) {
            landProgressBar.setOnTouchListener(this);
        }
        if (thumbLayout != null) {
            thumbLayout.setVisibility(View.GONE);
        }
        // 设置默认封面
        if (thumbImageView != null && !isFullscreen && thumbLayout != null) {
            thumbLayout.removeAllViews();
            addThumbView(thumbImageView);
        }
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }
        if (lockButton != null) {
            lockButton.setVisibility(GONE);
            // Lock clicks are ignored in the complete (6) and error (7) states; otherwise the lock
            // toggles and the listener gets the new lock state.
            lockButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (playState == 6 || playState == 7) {
                        return;
                    }
                    toggleLock();
                    if (lockListener != null) {
                        lockListener.onClick(v, isLocked);
                    }
                }
            });
        }
        // Needs an activity context for the dp conversion.
        edgeSlopPx = VideoUtils.dip2px(getActivityContext(), 50.0f);

        if (speedButton != null) {
            speedButton.setOnClickListener(this);
        }
        if (clarityButton != null) {
            clarityButton.setOnClickListener(this);
        }
    }

    /**
     * 事件
     */
    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // Any click in fullscreen with hideKey set hides the navigation keys again before the
        // click is handled.
        if (hideKey && isFullscreen) {
            VideoUtils.hideNavKey(hostContext);
        }
        if (id == R.id.start) {
            togglePlayPause();
        } else if (id == R.id.bottom_start || id == R.id.land_start) {
            togglePlayPause();
        } else if (id == R.id.surface_container && playState == 7) {
            if (playbackListener != null) {
                VideoLog.debug("onClickStartError");
                playbackListener.onClickStartError(videoUrl, videoTitle, this);
            }
            onVideoStop();
        } else if (id == R.id.surface_container) {
            if (playbackListener != null && isCurrentPlayer()) {
                if (isFullscreen) {
                    VideoLog.debug("onClickBlankFullscreen");
                    playbackListener.onClickBlankFullscreen(videoUrl, videoTitle, this);
                } else {
                    VideoLog.debug("onClickBlank");
                    playbackListener.onClickBlank(videoUrl, videoTitle, this);
                }
            }
            // Otherwise a blank-area click only restarts the hide countdown while playing; the tap
            // itself toggles the controls through the gesture detector.
            if (isVideoPlaying()) {
                startDismissTimer();
            }
        } else if (id == R.id.speed) {
            clickSpeed();
        } else if (id == R.id.clarity) {
            clickClarity();
        }
    }

    /**
     * set handle click listener for lock button
     *
     * @param listener
     */
    public void setLockClickListener(LockClickListener listener) {
        lockListener = listener;
    }

    @Override
    public void onVideoStop() {
        // Reissues the play request with every parameter stored by setUp before delegating to the
        // base stop handling.
        if (isPlayRequested) {
            super.playWithHeaders(videoUrl, isCacheEnabled, cachePath, mapHeadData, videoTitle);
        }
        super.onVideoStop();
    }

    private void refreshRenderHandle() {
        // The handle is refreshed only when the render proxy is enabled; the refresh runs before
        // the base restart.
        if (isRenderProxyEnabled) {
            renderHandle = getRenderProxy().getRenderHandle();
        }
    }

    @Override
    public void onVideoRestart() {
        refreshRenderHandle();
        super.onVideoRestart();
        // A restart also drops any lock and hides the lock button.
        if (isLocked) {
            toggleLock();
            lockButton.setVisibility(GONE);
        }
    }

    /**
     * 滑动事件触发调用个方法
     * <p>
     * isSeekGesture ? seek video : isVolumeGesture? set volume : isBrightnessGesture? set brightness
     */
    public void onTouchScroll(float deltaX,
                              float deltaY,
                              float y) {
        // widthSpan and heightSpan are swapped when the activity is in landscape, so screenWidth
        // is the horizontal span as the user holds the device; the cast requires an Activity
        // context.
        int screenWidth = VideoUtils.isLandscape((Activity) getActivityContext()) ? heightSpan : widthSpan;
        int screenHeight = VideoUtils.isLandscape((Activity) getActivityContext()) ? widthSpan : heightSpan;

        if (isSeekGesture) { // 跳转进度
            int duration = getDuration();
            // Example: duration 600000, width 1920, deltaX 960, seekRatio 5 gives
            // seekStartPosition + 600000 * 0.5 / 5 = seekStartPosition + 60000; only the upper
            // bound is clamped here, and finishTouchSeek clamps both ends.
            seekTargetPosition = (int) (seekStartPosition + duration * deltaX / screenWidth / seekRatio);
            if (seekTargetPosition > duration) seekTargetPosition = duration;
            String seekTime = VideoUtils.stringForTime(seekTargetPosition);
            String totalTime = VideoUtils.stringForTime(duration);
            showSeekChange(deltaX, seekTime, seekTargetPosition, totalTime, duration);
        } else if (isVolumeGesture) {// 改变音量
            // Screen y grows downward, so the sign is flipped to make an upward drag raise the
            // volume.
            deltaY = -deltaY;
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Three screen heights of travel map to the full range: with max 15, height 1080 and a
            // 120 px upward drag, the volume becomes startVolume + 15 * 120 * 3 / 1080 =
            // startVolume + 5, with flags 0 so no system volume panel is requested.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    startVolume + (int) (max * deltaY * 3.0f / screenHeight), 0);
            // The percentage uses the same scale: startVolume 6 of 15 plus that drag gives 40 +
            // 33.3, shown as 73.
            showVolumeChange(-deltaY, (int) (startVolume * 100 / max + 3.0f * deltaY * 100.0f / screenHeight));
        } else if (!isSeekGesture && isBrightnessGesture) {// 改变亮度
            // Steps of gestureSlopPx or less are ignored; each applied step resets touchDownY, so
            // brightness changes by increments on top of the current window value.
            if (Math.abs(deltaY) > gestureSlopPx) {
                adjustBrightness(-deltaY * 3.0f / screenHeight);
                touchDownY = y;
            }
        }
    }

    public abstract void showSeekChange(float deltaX,
                                        String seekTime,
                                        int seekTargetPosition,
                                        String totalTime,
                                        int duration);

    public abstract void showVolumeChange(float v,
                                          int i);

    @Override
    public void onProgressChanged(SeekBar seekBar,
                                  int progress,
                                  boolean isFromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Blocks timer-driven updates until the drag ends; the listener receives the bar position
        // as the drag starts.
        isSeeking = true;
        int seekPosition = seekBar.getProgress();
        if (playbackListener != null) {
            playbackListener.onSeekStart(videoUrl, seekPosition);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Listeners are told about the seek click only on the current player, choosing the
        // fullscreen callback from isFullscreenNow.
        if (playbackListener != null && isCurrentPlayer()) {
            if (isFullscreenNow()) {
                VideoLog.debug("onClickSeekbarFullscreen");
                playbackListener.onClickSeekbarFullscreen(videoUrl, videoTitle, this);
            } else {
                VideoLog.debug("onClickSeekbar");
                playbackListener.onClickSeekbar(videoUrl, videoTitle, this);
            }
        }
        if (getVideoManager() != null) {
            // The seek is skipped before preparation; its exceptions are only logged, and
            // isSeeking is cleared in every case so progress updates resume.
            if (isPrepared) {
                try {
                    int time = seekBar.getProgress();
                    getVideoManager().seekTo(time);
                } catch (Exception e) {
                    VideoLog.error(e.toString());
                }
            }
        }
        isSeeking = false;
    }

    public abstract void showBrightnessChange(float v);

    public abstract void hideSeekUi();

    public abstract void hideVolumeUi();

    public abstract void hideBrightnessUi();

    /**
     * 初始化touchevnet 数值
     *
     * @param x 默认位置
     * @param y 默认位置
     */
    public void onTouchDown(float x,
                            float y) {
        // Starts a new touch: clears all gesture flags and the consumed flag, and arms the
        // one-time brightness decision.
        touchDownX = x;
        touchDownY = y;
        accumulatedOffset = 0;
        isTouchConsumeDone = isVolumeGesture = isSeekGesture = isBrightnessGesture = false;
        isGestureDecided = true;
        setViewVisibility(leftContainer, View.GONE);
        setViewVisibility(rightContainer, View.GONE);
        // The side and loading containers are hidden at each touch start.
        setViewVisibility(loadingContainer, View.GONE);
    }

    public void decideGesture(float deltaX,
                              float deltaY) {
        // Receives absolute deltas; screenWidth here uses the same span swap as onTouchScroll.
        int screenWidth = VideoUtils.isLandscape((Activity) getActivityContext()) ? heightSpan : widthSpan;
        // Nothing is decided until one axis exceeds the slop; when both do, horizontal wins, for
        // example deltas 12 and 30 with slop 10 give a seek.
        if (deltaX > gestureSlopPx || deltaY > gestureSlopPx) {
            if (deltaX >= gestureSlopPx) { // 横滑视频
                // A horizontal drag that starts within edgeSlopPx of the right screen edge does
                // not seek and marks the touch consumed; otherwise the seek starts from the
                // current playback position.
                if (Math.abs(VideoUtils.getScreenWidth(getContext()) - touchDownX) > edgeSlopPx) {
                    isSeekGesture = true;
                    seekStartPosition = getCurrentPositionWhenPlaying();
                } else {
                    isTouchConsumeDone = true;
                }
            } else {
                // Vertical gestures are allowed only when the touch started more than edgeSlopPx
                // above the bottom edge.
                final boolean canChangeVol = Math.abs(VideoUtils.getScreenHeight(getContext()) - touchDownY) > edgeSlopPx;
                if (isGestureDecided) {
                    // A touch starting in the left half of the screen adjusts brightness; this is
                    // decided only on the first vertical call of a touch.
                    isBrightnessGesture = touchDownX < screenWidth * 0.5f && canChangeVol;
                    isGestureDecided = false;
                }
                // Otherwise the drag becomes a volume gesture when allowed, and the starting
                // volume is captured as the base for onTouchScroll.
                if (!isBrightnessGesture) {
                    isVolumeGesture = canChangeVol;
                    startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
                // A vertical drag from the bottom band counts as consumed, which affects ACTION_UP
                // and the navigation key hiding.
                isTouchConsumeDone = !canChangeVol;
            }
        }
    }

    public void adjustBrightness(float deltaValue) {
        // hostContext must be an Activity, since its window brightness is what changes.
        Window window = ((Activity) hostContext).getWindow();
        originalBrightness = window.getAttributes().screenBrightness;
        // A value of 0 or below, including the window default of a negative number, starts from
        // half brightness; small positive values start from 0.01.
        if (originalBrightness <= 0.00f) {
            originalBrightness = 0.50f;
        } else if (originalBrightness < 0.01f) {
            originalBrightness = 0.01f;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The result is clamped to 0.01 to 1.0: current 0.5 with delta 0.1 gives 0.6, and a delta
        // of -0.7 stops at 0.01.
        attributes.screenBrightness = originalBrightness + deltaValue;
        // 0.0 - 1.0
        if (attributes.screenBrightness > 1.0f) {
            attributes.screenBrightness = 1.0f;
        } else if (attributes.screenBrightness < 0.01f) {
            attributes.screenBrightness = 0.01f;
        }

        // The overlay is updated before the window applies the new brightness.
        showBrightnessChange(attributes.screenBrightness);
        window.setAttributes(attributes);
    }

    /**
     * @return 根据parentLayout，给定id，加载出控制条的layout
     */
    public abstract int getControlContainerId();

    public abstract int getTopViewId();

    public abstract int getBottomPortViewId();

    public abstract int getBottomLandViewId();

    public boolean isTouchWidgetEnabled() {
        return touchWidgetEnabled;
    }

    /**
     * @param isTouchWiget 非全屏时是否可以touch进度和音量调节
     */
    public void setIsTouchWiget(boolean isTouchWiget) {
        touchWidgetEnabled = isTouchWiget;
    }

    public boolean isTouchWidgetFullEnabled() {
        return touchWidgetFullEnabled;
    }

    public void setIsTouchWigetFull(boolean isTouchWigetFull) {
        touchWidgetFullEnabled = isTouchWigetFull;
    }

    /**
     * 双击切换播放/暂停
     */
    public void handleDoubleTap() {
        // Double taps do nothing until the player is prepared.
        if (!isPrepared) return;
        togglePlayPause();
    }

    public void setSubtitleText(int currentPosition) {
        // Hidden first, so the view stays hidden when no subtitle manager is loaded or the
        // position has no cue; subtitleText must exist because it is used without a null check.
        subtitleText.setVisibility(GONE);
        if (null == subtitleManager) return;
        String currentContent = subtitleManager.getCueText(currentPosition);
        if (TextUtils.isEmpty(currentContent)) {
            subtitleText.setVisibility(GONE);
        } else {
            // Cue text is parsed as HTML, so markup in subtitle files is rendered as styled text.
            subtitleText.setText(Html.fromHtml(currentContent));
            subtitleText.setVisibility(VISIBLE);
        }
    }

    public void togglePlayPause() {
        // playToken is set by setUp, so an empty token means nothing has been set up, and the
        // toggle only logs.
        if (TextUtils.isEmpty(playToken)) {
            VideoLog.info("********" + getResources().getString(R.string.no_url));
            return;
        }
        // From normal or error, playback starts, unless shouldShowWifiTip is true; then
        // playWithoutWifiCheck is called and startPlayback is not called here.
        if (playState == 0 || playState == 7) {
            if (shouldShowWifiTip()) {
                playWithoutWifiCheck();
                return;
            }
            startPlayback();
        } else if (playState == 2) {
            try {
                Logger2.log("playerStatus_before", "" + playState);
                // Exceptions from pause are only logged, and the stop callbacks fire only if the
                // state afterwards is 5.
                pause();
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.log("playerStatus_Exception", e.getMessage());
            }

            if (playState == 5 && playbackListener != null && isCurrentPlayer()) {
                if (isFullscreen) {
                    VideoLog.debug("onClickStopFullscreen");
                    playbackListener.onClickStopFullscreen(videoUrl, videoTitle, this);
                } else {
                    VideoLog.debug("onClickStop");
                    playbackListener.onClickStop(videoUrl, videoTitle, this);
                }
            }
        } else if (playState == 5) {
            if (playbackListener != null && isCurrentPlayer()) {
                if (isFullscreen) {
                    VideoLog.debug("onClickResumeFullscreen");
                    playbackListener.onClickResumeFullscreen(videoUrl, videoTitle, this);
                } else {
                    VideoLog.debug("onClickResume");
                    playbackListener.onClickResume(videoUrl, videoTitle, this);
                }
            }
            // Resuming an unprepared player whose layout is not done first runs onLayoutChanged,
            // which also schedules the subtitle margin pass.
            if (!isPrepared && !isLayoutDone) {
                onLayoutChanged();
            }
            try {
                // The state moves to 2 only if start does not throw; setStateAndUi(2) then
                // restarts the progress and dismiss timers.
                getVideoManager().start();
                setStateAndUi(2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (playState == 6) {
            // After completion, a toggle starts playback again; states 1 and 3 fall through with
            // no action apart from the log line.
            startPlayback();
        }
        Logger2.log("playerStatus", "" + playState);
    }

    public void setSeekRatio(float seekRatio) {
        // Negative ratios are ignored and the old value is kept.
        if (seekRatio < 0) {
            return;
        }
        this.seekRatio = seekRatio;
    }

    /**
     * 网络变化，延迟处理
     */
    @Override
    public void onNetworkChanged(String netInfo) {
        // Runs 1.5 s later on the main thread, so the connectivity checks see the network state at
        // that time; the listener is told in every case.
        getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (shouldShowNetTip()) {
                    if (!VideoUtils.isNetConnected(getContext())) {
                        ToastUtils2.show(getContext(), R.string.net_connection_closed_message);
                    } else {
                        // Connected but not on Wi-Fi: playback is paused and playWithoutWifiCheck
                        // is called.
                        if (!VideoUtils.isWifiConnected(getContext())) {
                            pause();
                            playWithoutWifiCheck();
                        }
                    }
                }
                if (playbackListener != null) {
                    playbackListener.onNetworkChanged(videoUrl);
                }
            }
        }, 1500);
    }

    /**
     * 是否应该显示4G提醒
     */
    public boolean shouldShowNetTip() {
        boolean showNetTip = false;
        // Same remote-source and cache rules as shouldShowWifiTip, but without the Wi-Fi check,
        // because onNetworkChanged does its own connectivity tests.
        if (videoUrl != null && !videoUrl.startsWith("file") && !videoUrl.startsWith("android.resource")) {
            showNetTip = showWifiTip && !getVideoManager().isCached(hostContext.getApplicationContext(), cachePath, videoUrl);
        }
        return showNetTip;
    }

    @Override
    public void onBufferingUpdate(final int percent) {
        // Posted to the view's UI thread; updates are ignored in states 0 and 1.
        post(new Runnable() {
            @Override
            public void run() {
                if (playState != 0 && playState != 1) {
                    if (percent != 0) {
                        setSecondaryProgressAndText(percent);
                        bufferPercent = percent;
                        VideoLog.debug("Net speed: " + getNetSpeedText() + " percent " + percent);
                    }
                    // A 0 percent report while a started and prepared bar is at most one unit
                    // below its max resets the bars and current times to zero; each bar is checked
                    // on its own.
                    if (progressBar != null && isPlayStarted && isPrepared && percent == 0) {
                        if (progressBar.getProgress() >= progressBar.getMax() - 1) {
                            resetProgressToZero();
                        }
                    }

                    if (landProgressBar != null && isPlayStarted && isPrepared && percent == 0) {
                        if (landProgressBar.getProgress() >= landProgressBar.getMax() - 1) {
                            resetProgressToZero();
                        }
                    }
                }
            }
        });
    }

    public void setSecondaryProgress(int percent) {
        // Integer math on percent of duration: 50 percent of 600000 gives 300000; a result of 0
        // leaves the bars untouched, as does a cache-file source.
        int secProgress = percent * getDuration() / 100;
        if (progressBar != null && secProgress != 0 && !getVideoManager().isCacheFile()) {
            progressBar.setSecondaryProgress(secProgress);
        }
        if (landProgressBar != null && secProgress != 0 && !getVideoManager().isCacheFile()) {
            landProgressBar.setSecondaryProgress(secProgress);
        }
    }

    /**
     * 缓冲进度超过94时按100显示
     */
    public void setSecondaryProgressAndText(int percent) {
        if (progressListener != null && playState == 2) {
            progressListener.onBufferProgress(percent);
        }

        // The manager's own buffered percentage, when above 0, replaces the callback value before
        // display; the listener still receives the callback value.
        if (getVideoManager().getBufferedPercentage() > 0) {
            percent = getVideoManager().getBufferedPercentage();
        }
        // 95 to 100 percent all fill the secondary bar to the end, so 96 shows as the full
        // duration.
        setSecondaryProgress(percent > 94 ? 100 : percent);
    }

    public abstract void playWithoutWifiCheck();

    /**
     * 刷新时间进度
     */
    public abstract void refreshTimeUi();

    /**
     * 点击清晰度切换
     */
    public abstract void clickClarity();

    /**
     * 点击速度切换
     */
    public abstract void clickSpeed();

    /**
     * 移除封面
     */
    public void removeThumbView() {
        if (thumbLayout != null) {
            thumbLayout.removeAllViews();
        }
    }

    /**
     * Gets the main handler.
     *
     * @return the main handler
     */
    private Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Gets the update progress runnable.
     *
     * @return the update progress runnable
     */
    private Runnable getUpdateProgressRunnable() {
        return updateProgressRunnable;
    }

    /**
     * Gets the dismiss control runnable.
     *
     * @return the dismiss control runnable
     */
    private Runnable getDismissControlRunnable() {
        return dismissControlRunnable;
    }

    /**
     * 添加封面view
     */
    public void addThumbView(View thumbView) {
        // Replaces any earlier cover, filling thumbLayout with match-parent params.
        if (thumbLayout != null) {
            thumbLayout.removeAllViews();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            thumbLayout.addView(thumbView, params);
        }
    }

    /**
     * 同时给封面设置触摸监听
     */
    @Override
    public void setSmallVideoTextureView(OnTouchListener onTouchListener) {
        super.setSmallVideoTextureView(onTouchListener);
        // thumbLayout is used without a null check; the cover gets the same touch listener as the
        // small video view.
        thumbLayout.setOnTouchListener(onTouchListener);
    }

    public TextView getTvSubtitles() {
        return subtitleText;
    }

    public void setSubtitleUrl(String url) {
        // Both subtitle loaders use the SubtitleManager singleton, so every player shares loaded
        // cues and clear() affects them all.
        subtitleManager = SubtitleManager.getInstance();
        subtitleManager.loadSubtitle(getContext(), url);
    }

    /**
     * 加载字幕
     */
    public void loadSubtitle(String subtitleName, String subtitleUrlName) {
        subtitleManager = SubtitleManager.getInstance();
        subtitleManager.loadSubtitleFile(getContext(), subtitleName, subtitleUrlName);
    }

    public void setVideoProgressListener(VideoProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * 设置播放参数
     */
    public boolean setUp(String url,
                         boolean cacheWithPlay,
                         File cachePath,
                         Map<String, String> mapHeadData,
                         String title) {
        // The parameters are stored before the debounce check, so a rejected call still replaces
        // url, cache and headers for later onVideoStop calls.
        this.videoUrl = url;
        this.isCacheEnabled = cacheWithPlay;
        this.cachePath = cachePath;
        isPlayRequested = true;
        this.videoTitle = title;
        this.mapHeadData = mapHeadData;
        if (isCurrentPlayer()) {
            // 防抖
            if (System.currentTimeMillis() - lastStopTime < 2000) {
                return false;
            }
        }
        // Sets the token that togglePlayPause checks, and sets the state field directly, without
        // setStateAndUi, so no timers or UI hooks run.
        playToken = "waiting";
        playState = 0;
        return true;
    }

    @Override
    public void onPrepared() {
        int duration = getDuration();
        // Both bars get the duration as max before the base handling and are enabled afterwards;
        // progressBar and landProgressBar must exist.
        progressBar.setMax(duration);
        landProgressBar.setMax(duration);
        super.onPrepared();
        progressBar.setEnabled(true);
        landProgressBar.setEnabled(true);
        // The progress timer starts only if the state is still 1 (preparing) after the base class
        // has handled preparation.
        if (playState != 1) return;
        startProgressTimer();
        VideoLog.debug(hashCode() + "------------------------------ surface_container onPrepared");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-attaching during playback restarts both timers that onDetachedFromWindow cancelled.
        if (isVideoPlaying()) {
            startProgressTimer();
            startDismissTimer();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        VideoLog.debug(hashCode() + "------------------------------ dismiss onDetachedFromWindow");
        // Both timers stop on detach so no posted UI work targets a detached view.
        cancelProgressTimer();
        cancelDismissTimer();
    }

    /**
     * 手指抬起时完成手势操作
     */
    public void finishTouchSeek() {
        // The seek target is clamped to 0 to duration, since onTouchScroll bounds only the top and
        // a leftward swipe can go below 0.
        if (isSeekGesture) {
            if (seekTargetPosition < 0) seekTargetPosition = 0;
            if (seekTargetPosition > getDuration()) seekTargetPosition = getDuration();
        }
        hideVolumeUi();
        hideBrightnessUi();
        hideSeekUi();
        // The seek is applied only in playing or paused states; the bars are updated even when
        // seekTo throws.
        boolean onGoingSeek = isSeekGesture && getVideoManager() != null &&
                (playState == 2 || playState == 5);
        if (onGoingSeek) {
            try {
                getVideoManager().seekTo(seekTargetPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (progressBar != null) progressBar.setProgress(seekTargetPosition);
            if (landProgressBar != null) landProgressBar.setProgress(seekTargetPosition);
            if (playbackListener != null && isCurrentPlayer()) {
                VideoLog.debug("onTouchScreenSeekPosition");
                playbackListener.onTouchScreenSeekPosition(videoUrl, videoTitle, this);
            }
        } else if (isBrightnessGesture) {
            if (playbackListener != null && isCurrentPlayer()) {
                VideoLog.debug("onTouchScreenSeekLight");
                playbackListener.onTouchScreenSeekLight(videoUrl, videoTitle, this);
            }
        } else if (isVolumeGesture) {
            if (playbackListener != null && isCurrentPlayer()) {
                VideoLog.debug("onTouchScreenSeekVolume");
                playbackListener.onTouchScreenSeekVolume(videoUrl, videoTitle, this);
            }
        }
    }

    @Override
    public void onReleaseVideo() {
        // Releases the current helper and the shared manager, cancels pending work, drops the
        // playback listener and clears the shared subtitle cues.
        VideoPlayerHelper.releaseCurrent();
        cancelAll();
        VideoPlayerManager.getInstance().release();
        playbackListener = null;
        if (subtitleManager != null) {
            subtitleManager.clear();
        }
    }
}
