/*
 * Extends AttachmentVideoPlayer with the overlays of ZhiVideoDecorateView and forwards user
 * actions to a VideoPlayerCallback. setVideoInfo starts the cycle by showing the cover and, on a
 * mobile network, the file-size tip; scheduleNextPreview posts a delayed task that shows the
 * next-video countdown, and cancelNextPreview, called from play toggling and several click paths,
 * withdraws it. In full screen a speed panel can be opened at 3x speed and is closed at the end of
 * a touch seek, restoring the saved speed. syncDecorateState copies the overlay mode or a pending
 * preview from another instance, and createFullScreenPlayer copies the video item into the
 * full-screen instance.
 */
package com.elnoren.mobile.study.home.mainpage2.videodetail.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;
import com.elnoren.mobile.study.home.mainpage2.videodetail.widget.VideoSpeedView;
import com.elnoren.videoplayer.base.ABSBaseVideoPlayer;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.SpeedItem;
import com.elnoren.videoplayer.player.AttachmentVideoPlayer;

import lib.media.video.api.listener.LockClickListener;
import media.model.PlayerOptionsBuilder;
import app.base2.util.StringUtils2;
import app.core.base.util.DisplayUtils;
import app.mainpage.video.setting.VideoPlayerCallback;
import app.mainpage.video.setting.VideoSettingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own decorate view's callback, so preview and tip events come back to
 * onPreviewCancel, onPreviewFinish and onTipClick.
 */
public class ZhiVideoPlayer extends AttachmentVideoPlayer implements ZhiVideoDecorateView.DecorateViewCallback {
    
    /**
     * Item bound to the cover and passed to most eventCallback calls; null until setVideoInfo, and
     * while null showTimeTip and onPlayingChanged do nothing.
     */
    public VideoItem videoItem;
    
    public VideoPlayerCallback eventCallback;
    
    /**
     * Created on the first showClarityDialog and reused after that.
     */
    public VideoSettingDialog settingDialog2;
    /**
     * The most recently created speed panel; replaced on each showSpeedPanel and still referenced
     * after its container is emptied, so isSpeedPanelShowing also checks the containers.
     */
    public VideoSpeedView speedPanel;
    /**
     * Speed in effect before the panel switched to 3x; restored when the panel closes.
     */
    public float savedSpeed = 1.0f;
    
    /**
     * fullFlag selects the full-screen button set in initDecorateView; the other constructors pass
     * false.
     */
    public ZhiVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
        initDecorateView(fullFlag);
        bindClickListeners();
    }
    
    public ZhiVideoPlayer(Context context) {
        super(context);
        initDecorateView(false);
        bindClickListeners();
    }
    
    public ZhiVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDecorateView(false);
        bindClickListeners();
    }
    
    /**
     * Applies the control options (small title only when not full screen; note, screenshot and
     * report only in full screen), then adds the decorate view only when getSelfLayout() is
     * non-null. If that layout is null, decorateView stays null and every overlay method below
     * does nothing.
     */
    private void initDecorateView(boolean fullFlag) {
        new PlayerOptionsBuilder()
                .setShowTitle(true)
                .setShowDownload(false)
                .setShowFullScreenButton(true)
                .setShowCurrentTime(true)
                .setShowLockButton(false)
                .setShowShareButton(false)
                .setShowSpeed(true)
                .setShowDanmu(false)
                .setShowBottomProgress(true)
                .setLooping(false)
                .setSeekEnabled(true)
                .setShowClarity(true)
                .setShowSmallTitle(!fullFlag)
                .setShowTotalTime(true)
                .setShowMoreButton(false)
                .setShowWriteNote(fullFlag)
                .setShowScreenshot(fullFlag)
                .setShowShareButton(fullFlag)
                .setShowReport(fullFlag)
                .setLockClickListener((LockClickListener) null)
                .applyTo(this);
        
        adjustButtonMargins();
        if (getSelfLayout() != null) {
            decorateView = new ZhiVideoDecorateView(getContext());
            decorateView.setDecorateViewCallback(this);
            getSelfLayout().addView(decorateView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            getSelfLayout().setVisibility(VISIBLE);
        }
    }
    
    private void onShareClicked() {
        if (eventCallback != null) {
            eventCallback.onShareClick(videoItem);
        }
    }
    
    /**
     * Called before each overlay is shown so these buttons do not sit above it; showPlayingUi and
     * createFullScreenPlayer make the note button visible again.
     */
    private void hideActionButtons() {
        if (rightButton != null) {
            rightButton.setVisibility(GONE);
        }
        if (shotScreenButton != null) {
            shotScreenButton.setVisibility(GONE); // 截图按钮
        }
        if (getWriteNoteButton() != null) {
            getWriteNoteButton().setVisibility(GONE); // 写笔记按钮
        }
    }
    
    /**
     * Runs in each constructor after initDecorateView. Every button gets the single clickListener,
     * which tells them apart by reference; buttons the layout lacks are skipped.
     */
    private void bindClickListeners() {
        if (moreButton != null) {
            moreButton.setOnClickListener(clickListener);
        }
        if (shareButton != null) {
            shareButton.setOnClickListener(clickListener);
        }
        if (reportButton != null) {
            reportButton.setOnClickListener(clickListener);
        }
        if (getWriteNoteButton() != null) {
            getWriteNoteButton().setOnClickListener(clickListener);
        }
        if (shotScreenButton != null) {
            shotScreenButton.setOnClickListener(clickListener);
        }
        if (centerPlayPreView != null) {
            centerPlayPreView.setOnClickListener(clickListener);
        }
        if (centerPlayNextView != null) {
            centerPlayNextView.setOnClickListener(clickListener);
        }
    }
    
    /**
     * True only when the panel is visible and at least one side container is visible too; closing
     * a container leaves speedPanel set and visible, hence the second test.
     */
    private boolean isSpeedPanelShowing() {
        if (speedPanel != null && speedPanel.getVisibility() == View.VISIBLE) {
            if ((rightContainer != null && rightContainer.getVisibility() == View.VISIBLE) || (leftContainer != null && leftContainer.getVisibility() == View.VISIBLE)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Cancels the preview countdown before telling the callback, so a scheduled preview cannot
     * appear after this action.
     */
    private void onFirstActionClicked() {
        cancelNextPreview();
        if (eventCallback != null) {
            eventCallback.onFirstActionClick();
        }
    }
    
    private void onTitleClicked() {
        if (eventCallback != null) {
            eventCallback.onTitleClick(videoItem);
        }
    }
    
    /**
     * 调整UI布局中各按钮的间距
     */
    private void adjustButtonMargins() {
        // Share and report need LinearLayout params because gravity is also set; note and
        // screenshot need only margin params. Buttons with other params are left unchanged. Right
        // margins are 14, 9, 8 and 8 dp, converted to pixels by dp2px.
        if (shareButton != null) {
            ViewGroup.LayoutParams params = getShareButton().getLayoutParams();
            if (params instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams shareParams = (LinearLayout.LayoutParams) params;
                shareParams.gravity = Gravity.CENTER_VERTICAL;
                shareParams.rightMargin = DisplayUtils.dp2px(getContext(), 14);
                shareButton.setLayoutParams(shareParams);
            }
        }
        
        if (reportButton != null) {
            ViewGroup.LayoutParams params = reportButton.getLayoutParams();
            if (params instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams reportParams = (LinearLayout.LayoutParams) params;
                reportParams.gravity = Gravity.CENTER_VERTICAL;
                reportParams.rightMargin = DisplayUtils.dp2px(getContext(), 9);
                reportButton.setLayoutParams(reportParams);
            }
        }
        
        if (getWriteNoteButton() != null) {
            ViewGroup.LayoutParams params = getWriteNoteButton().getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams noteParams = (ViewGroup.MarginLayoutParams) params;
                noteParams.rightMargin = DisplayUtils.dp2px(getContext(), 8);
                getWriteNoteButton().setLayoutParams(noteParams);
            }
        }
        
        if (shotScreenButton != null) {
            ViewGroup.LayoutParams params = getShotScreenButton().getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams screenshotParams = (ViewGroup.MarginLayoutParams) params;
                screenshotParams.rightMargin = DisplayUtils.dp2px(getContext(), 8);
                shotScreenButton.setLayoutParams(screenshotParams);
            }
        }
    }
    
    /**
     * Only registers a bitmap callback with the base player; eventCallback is checked when the
     * bitmap arrives, not when the button is clicked.
     */
    private void captureScreenshot() {
        setBitmapCallback(bitmap -> {
            if (eventCallback != null) {
                eventCallback.onScreenshot(bitmap);
            }
        });
    }
    
    /**
     * The clarity list falls back to an empty list when the current video, its address or its list
     * is null. The listener is set again on each call, and show is skipped if the dialog is
     * already open, so a repeated click only refreshes its contents.
     */
    private void showClarityDialog() {
        if (settingDialog2 == null) {
            settingDialog2 = new VideoSettingDialog(getContext(), R.style.settingDialog);
        }
        
        com.elnoren.videoplayer.model.VideoItem currentVideoItem = getVideoSource().getCurrentVideo();
        List<ClarityItem> clarities = (currentVideoItem != null
                && currentVideoItem.getAddress() != null
                && currentVideoItem.getAddress().getCarityList() != null)
                ? currentVideoItem.getAddress().getCarityList()
                : new ArrayList<>();
        
        settingDialog2.setClarities(clarities, getVideoSource().getCurrentClarity());
        settingDialog2.setListener(dialogListener);
        
        if (!settingDialog2.isShowing()) {
            settingDialog2.show();
        }
    }
    
    private void onWriteNoteClicked() {
        if (eventCallback != null) {
            eventCallback.onWriteNoteClick(videoItem);
        }
    }
    
    /* *********************************** Listener *************************************** */
    
    // 控制面板点击事件
    public final View.OnClickListener clickListener = v -> {
        // Views are compared by reference and the first match wins. The report button goes to
        // onTitleClicked, as the dialog's report action does, and the next-video button runs the
        // same cancel path as the decorate view.
        if (v == moreButton) {
            showClarityDialog();
        } else if (v == shareButton) {
            onShareClicked();
        } else if (v == reportButton) {
            onTitleClicked();
        } else if (v == getWriteNoteButton()) {
            onWriteNoteClicked();
        } else if (v == shotScreenButton) {
            captureScreenshot();
        } else if (v == centerPlayPreView) {
            onFirstActionClicked();
        } else if (v == centerPlayNextView) {
            onPreviewCancel();
        }
    };
    
    /**
     * Also reached from the decorate view's onPlayNext; stops both a scheduled preview and a
     * countdown on screen, then notifies eventCallback.
     */
    @Override
    public void onPreviewCancel() {
        cancelNextPreview();
        if (eventCallback != null) {
            eventCallback.onPreviewCancel();
        }
    }
    
    /**
     * Reached from either tip button; cancelling first keeps a pending preview from covering
     * playback once it starts.
     */
    @Override
    public void onTipClick() {
        cancelNextPreview();
        startPlayback();
        if (eventCallback != null) {
            eventCallback.onTipClick();
        }
    }
    
    /**
     * Null items from the dialog are ignored; a speed change is applied with true as setSpeed's
     * second argument.
     */
    public final VideoSettingDialog.SettingListener dialogListener = new VideoSettingDialog.SettingListener() {
        @Override
        public void onSpeedChange(SpeedItem speedItem) {
            if (speedItem != null) {
                setSpeed(speedItem.getSpeed(), true);
            }
        }
        
        @Override
        public void onClarityChange(ClarityItem clarityItem) {
            if (clarityItem != null) {
                switchClarity(clarityItem);
            }
        }
        
        @Override
        public void onReport() {
            onTitleClicked();
        }
    };
    
    /**
     * The base result is cast to this class; the new instance gets the video item, visible share,
     * note, speed and clarity controls, and the landscape bottom bar in place of the portrait one.
     */
    @Override
    public ABSBaseVideoPlayer createFullScreenPlayer(Context context, boolean actionBar, boolean statusBar) {
        ZhiVideoPlayer player = (ZhiVideoPlayer) super.createFullScreenPlayer(context, actionBar, statusBar);
        if (player != null) {
            player.videoItem = videoItem;
            if (player.shareButton != null) {
                player.shareButton.setVisibility(View.VISIBLE);
            }
            if (player.getWriteNoteButton() != null) {
                player.getWriteNoteButton().setVisibility(View.VISIBLE);
            }
            if (player.speedButton != null) {
                player.speedButton.setEnabled(true);
                player.speedButton.setVisibility(View.VISIBLE);
            }
            if (player.clarityButton != null) {
                player.clarityButton.setVisibility(View.VISIBLE);
            }
            player.bottomLayoutPort.setVisibility(View.GONE);
            player.bottomLayoutLand.setVisibility(View.VISIBLE);
        }
        return player;
    }
    
    /**
     * Hides the controls and stops their dismiss timer, places a new panel in the right container
     * when isCenterDirection is true and otherwise in the left one, then saves the speed and
     * switches to 3x. If that container is null, nothing else changes, speed included. Example: at
     * 1.5x, savedSpeed becomes 1.5 and playback runs at 3.0 until updateDanmuVisibility sets 1.5
     * again.
     */
    public void showSpeedPanel(boolean isCenterDirection) {
        hideControlUi();
        cancelDismissTimer();
        
        if (isCenterDirection) {
            if (rightContainer != null) {
                speedPanel = new VideoSpeedView(getContext());
                speedPanel.setDirection(VideoSpeedView.Direction.RIGHT);
                rightContainer.removeAllViews();
                rightContainer.addView(speedPanel);
                rightContainer.setBackgroundColor(Color.TRANSPARENT);
                rightContainer.setVisibility(View.VISIBLE);
                
                savedSpeed = speed;
                setSpeed(3.0f, soundTouch);
            }
        } else {
            if (leftContainer != null) {
                speedPanel = new VideoSpeedView(getContext());
                speedPanel.setDirection(VideoSpeedView.Direction.LEFT);
                leftContainer.removeAllViews();
                leftContainer.addView(speedPanel);
                leftContainer.setBackgroundColor(Color.TRANSPARENT);
                leftContainer.setVisibility(View.VISIBLE);
                
                savedSpeed = speed;
                setSpeed(3.0f, soundTouch);
            }
        }
    }
    
    /**
     * For each visible side container: empties it, hides it, sets its background colour back and
     * returns to savedSpeed. With no container visible, the speed is left alone.
     */
    public void updateDanmuVisibility() {
        if (rightContainer != null && rightContainer.getVisibility() == View.VISIBLE) {
            rightContainer.removeAllViews();
            rightContainer.setVisibility(View.GONE);
            rightContainer.setBackgroundColor(Color.parseColor("#E61F1F1F"));
            setSpeed(savedSpeed, soundTouch);
        }
        if (leftContainer != null && leftContainer.getVisibility() == View.VISIBLE) {
            leftContainer.removeAllViews();
            leftContainer.setVisibility(View.GONE);
            leftContainer.setBackgroundColor(Color.parseColor("#E61F1F1F"));
            setSpeed(savedSpeed, soundTouch);
        }
    }
    
    /**
     * In full screen with the speed panel open, the end of a touch closes the panel and restores
     * the speed instead of completing a seek.
     */
    @Override
    public void finishTouchSeek() {
        if (isFullscreen && isSpeedPanelShowing()) {
            updateDanmuVisibility();
        } else {
            super.finishTouchSeek();
        }
    }
    
    @Override
    public void showNormalUi() {
        super.showNormalUi();
    }
    
    /**
     * Switches from the landscape to the portrait bottom bar and shows the bar.
     */
    public void showSmallModeUi() {
        if (bottomLayoutLand != null) {
            bottomLayoutLand.setVisibility(View.GONE);
        }
        if (bottomLayoutPort != null) {
            bottomLayoutPort.setVisibility(View.VISIBLE);
        }
        setBottombarVisibility(true);
    }
    
    @Override
    public void showPausedUi() {
        super.showPausedUi();
    }
    
    /* *********************************** Player State *************************************** */
    
    @Override
    public void showCompleteUi() {
        // After the base completion UI, shows the start button with the refresh icon and both
        // center buttons, and turns on the top, bottom and center controls.
        super.showCompleteUi();
        if (startButton instanceof ImageView) {
            ((ImageView) startButton).setImageResource(R.drawable.video_center_refresh);
        }
        if (startButton != null) {
            startButton.setVisibility(View.VISIBLE);
        }
        if (centerPlayPreView != null) {
            centerPlayPreView.setVisibility(View.VISIBLE);
        }
        if (centerPlayNextView != null) {
            centerPlayNextView.setVisibility(View.VISIBLE);
        }
        setTopbarVisibility(true);
        setBottombarVisibility(true);
        setCenterControlVisibility(true);
    }
    
    /**
     * Re-applies the refresh icon over the base update while centerPlayPreView is visible, which
     * holds from showCompleteUi until showPlayingUi hides it.
     */
    @Override
    public void updatePlayIcons() {
        super.updatePlayIcons();
        if (startButton instanceof ImageView && centerPlayPreView != null && centerPlayPreView.getVisibility() == View.VISIBLE) {
            ((ImageView) startButton).setImageResource(R.drawable.video_center_refresh);
        }
    }
    
    /**
     * Scrolling reaches the base unless full screen and the speed panel are both active, so no
     * seek progress is computed while the panel is open.
     */
    @Override
    public void onTouchScroll(float value, float percentRate, float maxProgress) {
        if (!isFullscreen || !isSpeedPanelShowing()) {
            super.onTouchScroll(value, percentRate, maxProgress);
        }
    }
    
    /**
     * Reverses the completion UI: play icon, center buttons hidden, note button only in full
     * screen, speed button enabled. Hiding the decorate view also resets its mode to 0, so a later
     * syncDecorateState restores no overlay.
     */
    @Override
    public void showPlayingUi() {
        super.showPlayingUi();
        if (startButton instanceof ImageView) {
            ((ImageView) startButton).setImageResource(R.drawable.video_play_start);
        }
        if (centerPlayPreView != null) {
            centerPlayPreView.setVisibility(View.GONE);
        }
        if (centerPlayNextView != null) {
            centerPlayNextView.setVisibility(View.GONE);
        }
        if (getWriteNoteButton() != null) {
            getWriteNoteButton().setVisibility(isFullscreen ? View.VISIBLE : View.GONE);
        }
        if (speedButton != null) {
            speedButton.setEnabled(true);
        }
        
        setCenterControlVisibility(true);
        setTopbarVisibility(true);
        setBottombarVisibility(true);
        
        setDecorateViewVisibility(false);
    }
    
    /**
     * Every toggle, including those from onPlayingChanged, first drops a pending or running
     * preview.
     */
    @Override
    public void togglePlayPause() {
        cancelNextPreview();
        super.togglePlayPause();
    }
    
    /**
     * Toggles only when the wanted state differs from the current one, so repeated calls with the
     * same value do nothing; ignored until videoItem is set.
     */
    public void onPlayingChanged(boolean isPlaying) {
        if (videoItem != null) {
            if (isPlaying != isInPlayingState()) {
                togglePlayPause();
            }
        }
    }
    
    /* *********************************** Decorate View *************************************** */
    
    public ZhiVideoDecorateView decorateView;
    
    /**
     * True from scheduleNextPreview until showNextPreview runs or cancelNextPreview clears it;
     * syncDecorateState uses it to move a pending preview to this instance.
     */
    public boolean nextPreviewPending;
    
    /**
     * A single Runnable instance, so removeCallbacks in cancelNextPreview can match what
     * scheduleNextPreview posted.
     */
    public final Runnable nextPreviewTask = this::showDefaultNextPreview;
    
    /**
     * Unlike the tips, leaves the bars and center controls as they are.
     */
    public void showCoverView() {
        if (decorateView != null) {
            hideActionButtons();
            decorateView.showCover(videoItem);
            setDecorateViewVisibility(true);
        }
    }
    
    // 提示视频文件大小
    public void showTimeTip() {
        // Needs both the decorate view and a video item; keeps only the top bar above the tip.
        if (decorateView != null && videoItem != null) {
            hideActionButtons();
            long fileLength = videoItem.getAttVideoInfo().getFileLength();
            decorateView.showTimeTip(fileLength);
            setCenterControlVisibility(false);
            setTopbarVisibility(true);
            setBottombarVisibility(false);
            setDecorateViewVisibility(true);
        }
    }
    
    /**
     * Same bar layout as the file-size tip, with the failure message.
     */
    public void showReplayTip() {
        if (decorateView != null) {
            hideActionButtons();
            decorateView.showReplayTip();
            setCenterControlVisibility(false);
            setTopbarVisibility(true);
            setBottombarVisibility(false);
            setDecorateViewVisibility(true);
        }
    }
    
    /**
     * Reached when the preview's onDismiss has hidden the overlay; the completion UI comes back
     * with its refresh icon and center buttons.
     */
    @Override
    public void onPreviewFinish() {
        showCompleteUi();
    }
    
    /**
     * Shows the next-video preview. GONE is passed as the countdown; as an Android constant GONE is
     * 8, which is used directly as the countdown.
     */
    public void showDefaultNextPreview() {
        showNextPreview(GONE);
    }
    
    /**
     * Posts the single nextPreviewTask after 3000 ms and marks it pending; with no decorate view
     * nothing is posted and the flag stays false.
     */
    public void scheduleNextPreview() {
        if (decorateView != null) {
            nextPreviewPending = true;
            postDelayed(nextPreviewTask, 3000);
        }
    }
    
    /**
     * Clears the flag, removes a posted task and stops a countdown on screen; with nothing pending
     * it only clears the flag.
     */
    public void cancelNextPreview() {
        nextPreviewPending = false;
        removeCallbacks(nextPreviewTask);
        if (decorateView != null) {
            decorateView.cancelNextPreview();
        }
    }
    
    public void setDecorateViewVisibility(boolean isVisible) {
        if (decorateView != null) {
            // GONE also resets the decorate view's mode to 0.
            decorateView.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }
    
    public void setPlayerEventCallback(VideoPlayerCallback playerEventCallback) {
        this.eventCallback = playerEventCallback;
    }
    
    /**
     * The cover is shown first; on a mobile network the file-size tip follows, leaving the
     * decorate mode at MODE_TIME_TIP.
     */
    public void setVideoInfo(VideoItem videoItem) {
        this.videoItem = videoItem;
        setCenterControlVisibility(false);
        showCoverView();
        if (StringUtils2.isMobileNetwork(getContext())) {
            showTimeTip();
        }
    }
    
    /* *********************************** Next Preview *************************************** */
    
    public void showNextPreview(int countdownTime) {
        // Clears the pending flag whether called directly or by the posted task. The next item is
        // whatever eventCallback returns. A countdown of 0 or less becomes 8, so a copied
        // countdown of 0 shows 8 while 5 stays 5. All bars are hidden so only the preview remains.
        nextPreviewPending = false;
        if (decorateView != null && eventCallback != null) {
            hideActionButtons();
            VideoItem nextVideoItem = eventCallback.getNextVideoItem();
            decorateView.showNextPreview(nextVideoItem, countdownTime <= 0 ? 8 : countdownTime);
            setCenterControlVisibility(false);
            setTopbarVisibility(false);
            setBottombarVisibility(false);
            setDecorateViewVisibility(true);
        }
    }
    
    /* *********************************** Sync Attribute *************************************** */
    
    public void syncDecorateState(ZhiVideoPlayer another) {
        // A pending preview is moved, not copied: the other instance's task is cancelled, a fresh
        // 3000 ms delay starts here, and the mode is not read. Otherwise the other decorate view's
        // mode picks the matching show method, mode 0 shows nothing, and a preview shows with the
        // other's countdown value.
        if (another != null) {
            if (another.getCurrentState() == 6) {
                showCompleteUi();
            }
            if (another.nextPreviewPending) {
                another.cancelNextPreview();
                scheduleNextPreview();
                return;
            }
            if (another.decorateView != null) {
                int mode = another.decorateView.state;
                if (mode == ZhiVideoDecorateView.MODE_COVER) {
                    showCoverView();
                } else if (mode == ZhiVideoDecorateView.MODE_NEXT_PREVIEW) {
                    int countdownTime = another.decorateView.getNextPreviewCountdownTime();
                    showNextPreview(countdownTime);
                } else if (mode == ZhiVideoDecorateView.MODE_TIME_TIP) {
                    showTimeTip();
                } else if (mode == ZhiVideoDecorateView.MODE_REPLAY_TIP) {
                    showReplayTip();
                }
            }
        }
    }
    
    /**
     * Passes the new orientation to the decorate view's preview after the base has handled the
     * change.
     */
    @Override
    public void onFullscreenChanged(boolean isLandscape) {
        super.onFullscreenChanged(isLandscape);
        if (decorateView != null) {
            decorateView.setNextPreviewEnabled(isLandscape);
        }
    }
    
    /**
     * The back button of the full-screen player leaves full screen through this listener.
     */
    public void setBackFromFullScreenListener(View.OnClickListener listener) {
        // Replaces any click listener the back button had; does nothing when there is no back
        // button.
        if (backButton != null) {
            backButton.setOnClickListener(listener);
        }
    }
    
}
