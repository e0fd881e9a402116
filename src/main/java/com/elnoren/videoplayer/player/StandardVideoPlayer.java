/*
 * Extends the base video player view with clarity switching, a playback speed panel, a subtitle
 * language panel, saved play positions, a mobile-data confirmation dialog, gesture popups and
 * per-state control visibility. A clarity switch runs in stages: switchClarity prepares a second
 * VideoPlayerHelper wired to playerListener. Its onPrepared starts and seeks to the current
 * position. Its onSeekComplete installs the new helper as the global instance, moves the surface
 * and listeners to it and releases the old one, while onError falls back to the previous clarity.
 * The videoSource ClarityManager holds the video item, current and last clarity and speed list,
 * and cloneParams shares it by reference with the fullscreen copy.
 */
package com.elnoren.videoplayer.player;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.base.ABSBaseVideoPlayer;
import com.elnoren.videoplayer.base.ABSVideoPlayer;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.SpeedItem;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.view.CXClarityView;
import com.elnoren.videoplayer.view.CXSpeedView;
import com.elnoren.videoplayer.view.LanguageListView;

import app.base.lifecycle.ConfirmDialog;
import app.lib.base.http.AcceptLanguageUtil;
import app.util2.ToastUtils2;

import app.base.player.media.callback.BitmapCallback;
import lib.media.video.api.listener.ClarityChangeListener;
import lib.media.video.api.listener.PlayerListener;
import lib.media.video.api.listener.PlayerListenerAdapter;
import app.base.player.media.callback.FileCallback;
import lib.media.video.manager.VideoPlayerManager;
import media.model.ClarityManager;
import lib.media.video.api.listener.WifiDialogListener;
import core.module.video.dialog.popup.ProgressPopupView;
import core.module.video.dialog.popup.SeekPopupView;
import core.module.video.dialog.popup.VolumePopupView;
import media.player.VideoPlayerHelper;
import media.utils.VideoUtils;
import media.utils.VideoLog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandardVideoPlayer extends ABSVideoPlayer {


    public ImageView shareButton;
    /**
     * Kept so that startWindowFullscreen can attach the same share listener to the fullscreen
     * copy's share button.
     */
    public View.OnClickListener shareClickListener;
    public ImageView writeNoteButton;
    public View rightButton;
    public ImageView moreButton;
    public ImageView reportButton;
    public ConfirmDialog confirmDialog;
    public WifiDialogListener wifiDialogListener;
    /**
     * Holds the helper that is preparing a new clarity during a switch; resetUiState,
     * releaseHelper and switchClarity (before replacing it) release or drop it, so outside a
     * switch it is normally null.
     */
    public VideoPlayerHelper videoPlayerHelper;
    public ClarityChangeListener clarityChangeListener;
    /**
     * The three gesture popups are created on first use and set back to null when their hide
     * method dismisses them, so each gesture sequence gets a fresh popup.
     */
    public ProgressPopupView progressPopupView;
    public VolumePopupView volumePopupView;
    public SeekPopupView seekPopupView;
    /**
     * Source of truth for the selected video, its clarity list, the current and previous clarity
     * and the speed list; cloneParams makes the fullscreen player share this same object.
     */
    public ClarityManager videoSource = new ClarityManager();
    public TextView translateView;
    /**
     * clarityView, speedView and languageListView are built lazily on first open and then reused
     * each time their panel is shown again.
     */
    public View clarityView;
    public View speedView;
    public LanguageListView languageListView;
    public LanguageListView.DataSource2 languageDataSource;

    public StandardVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public StandardVideoPlayer(Context context) {
        super(context);
    }

    public StandardVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Receives callbacks only from the helper created in switchClarity, not from the player that
     * is already showing video.
     */
    public PlayerListener playerListener = new PlayerListenerAdapter() {
        @Override
        public void onPrepared() {
            // Starts the new clarity and seeks it to the position the visible player reports, so
            // playback continues where the old clarity was; the actual swap waits for
            // onSeekComplete.
            if (null != videoPlayerHelper) {
                videoPlayerHelper.start();
                videoPlayerHelper.seekTo(getCurrentPositionWhenPlaying());
            }
        }

        @Override
        public void onSeekComplete() {
            if (null != videoPlayerHelper) {
                // session is the helper currently registered as the global instance, i.e. the one
                // still playing the old clarity; its listeners are copied onto the new helper
                // before it is released.
                VideoPlayerHelper session = VideoPlayerHelper.getInstance();
                VideoPlayerHelper.setInstance(videoPlayerHelper);
                videoPlayerHelper.setListener(session.getListener());
                videoPlayerHelper.setLastListener(session.getLastListener());
                // Reuses the existing surface when still valid; otherwise builds one from the
                // render view's SurfaceTexture. If neither the view nor its texture exists, the
                // method returns after the instance swap but before the state update, UI reset and
                // release of the old session.
                if (surface != null && surface.isValid()) {
                    videoPlayerHelper.setDisplay(surface);
                } else {
                    TextureView textureView = (TextureView) orientationHelper.getRenderView();
                    if (textureView == null) {
                        return;
                    }
                    if (textureView.getSurfaceTexture() == null){
                        return;
                    }
                    surface = new Surface(textureView.getSurfaceTexture());
                    videoPlayerHelper.setDisplay(surface);
                }
                // 2: 播放中
                playState = 2;
                // Records the playing state on the new helper so later code reading the last state
                // sees it as playing.
                videoPlayerHelper.setLastState(playState);
                changeUiToPlayingClear();
                // resetUiState must run while videoPlayerHelper is still set, because
                // setLocalSource inside it only stores the new URL when a helper exists; it then
                // clears the field.
                resetUiState();
                // The old helper is released only after the new one has a display, so the picture
                // is never left without a source.
                session.release();
                cancelDismissTimer();
                if (null != clarityChangeListener) {
                    // Reports the clarity that is now current, the one chosen in switchClarity.
                    clarityChangeListener.onClarityChanged(videoSource.getCurrentClarity());
                }
            }
        }

        @Override
        public void onError(int what, int extra) {
            // With a previous clarity recorded, restores it as current, drops the pending helper
            // and resets the labels and URL back to it. If the main player was left paused (last
            // state 5), it is started, and the state is then forced to playing.
            if (videoSource.getLastClarity() != null) {
                videoSource.setCurrentClarity(videoSource.getLastClarity());
                if (null != videoPlayerHelper) {
                    videoPlayerHelper.release();
                }
                resetUiState();
                // 5: 暂停
                if (getVideoManager().getLastState() == 5) {
                    getVideoManager().start();
                }
                playState = 2;
                getVideoManager().setLastState(playState);
                cancelDismissTimer();
                changeUiToPlayingClear();
            } else if (null != videoPlayerHelper) {
                videoPlayerHelper.release();
            }
            if (null != clarityChangeListener) {
                // Called on every error, including when the previous clarity is null.
                clarityChangeListener.onClarityChangeFailed(videoSource.getLastClarity());
            }
            ToastUtils2.show(hostContext, "", 1);
        }
    };

    /**
     * Stops any clarity switch still in progress so the pending helper does not outlive the
     * finished video.
     */
    private void releaseHelper() {
        if (videoPlayerHelper != null) {
            videoPlayerHelper.release();
            videoPlayerHelper = null;
        }
    }

    /**
     * 重置UI状态
     */
    private void resetUiState() {
        // Syncs the clarity label, origin and video URL with videoSource. An absent current
        // clarity yields an empty URL, and the loading view is hidden.
        tvClarity.setText(videoSource.getClarityName());
        String url = videoSource.getCurrentClarity() == null ? "" : videoSource.getCurrentClarity().getUrl();
        setLocalSource(isCacheEnabled, cachePath, url);
        setViewShowState(loadingView, GONE);
        videoPlayerHelper = null;
    }


    /**
     * 保存记录
     */
    private void saveRecord() {
        // Only runs when the global play-record setting is on. A finished video (state 6) is
        // stored with its position set to the duration, e.g. duration 120000 and position 119800
        // are saved as 120000 of 120000.
        if (VideoPlayerManager.getInstance().isSavePlayRecord()) {
            VideoItem videoItem = videoSource.getVideoItem();
            int duration = getDuration();
            int position = getCurrentPositionWhenPlaying();
            // 6: 播放完成
            if (getCurrentState() == 6) {
                position = duration;
            }
            VideoPlayerManager.getInstance().savePlayRecord(getContext(), videoItem, position, duration);
        }
    }

    /**
     * 加载记录
     */
    private void loadRecord() {
        // A stored position of zero or more becomes seekOnStart; a negative result from
        // getPlayRecord leaves seekOnStart unchanged.
        if (VideoPlayerManager.getInstance().isSavePlayRecord()) {
            VideoItem videoItem = videoSource.getVideoItem();
            int position = VideoPlayerManager.getInstance().getPlayRecord(getContext(), videoItem);
            if (position >= 0) {
                seekOnStart = position;
            }
        }
    }

    /**
     * 设置播放倍速数据
     *
     * @param speedItems 播放倍速列表
     */
    public void setSpeedData(List<SpeedItem> speedItems) {
        videoSource.setSpeedList(speedItems);
    }

    /**
     * 设置默认清晰度
     *
     * @param clarityName 清晰度名称
     */
    public void setDefaultClarity(String clarityName) {
        videoSource.setDefaultClarity(clarityName);
    }

    /**
     * 设置网络提示框选择监听器
     *
     * @param wifiDialogListener 网络提示框选择监听器
     */
    public void setWifiDialogClickListener(WifiDialogListener wifiDialogListener) {
        this.wifiDialogListener = wifiDialogListener;
    }

    /**
     * 设置清晰度变化监听器
     *
     * @param clarityChangeListener 清晰度变化监听器
     */
    public void setClarityChangeListener(ClarityChangeListener clarityChangeListener) {
        this.clarityChangeListener = clarityChangeListener;
    }

    @Override
    public void onPrepared() {
        // Loads the saved position before the base class handles preparation, so seekOnStart is
        // already set when super.onPrepared runs.
        loadRecord();
        super.onPrepared();
    }

    @Override
    public void playWithoutWifiCheck() {
        // Off mobile data, playback goes ahead with no prompt: resume when already in a playing
        // state, otherwise run the full start logic.
        if (!VideoUtils.isMobileConnected(hostContext)) {
            if (isInPlayingState()) {
                onVideoResume();
            } else {
                startPlayLogic();
            }
            return;
        }
        // A dialog needs a live activity, so the prompt is skipped when there is no activity
        // context or the activity is finishing or destroyed.
        Context context = getActivityContext();
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }

        // The dialog is built once and reused; its button handlers read the player's state fields
        // at click time, not at build time.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(getActivityContext());
            confirmDialog.setMessage(this.getResources().getString(R.string.tips_not_wifi));
            confirmDialog.setPositiveButton(this.getResources().getString(R.string.tips_not_wifi_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Resumes only when playback had already started and is prepared; otherwise
                    // the whole start logic runs, including preparing the video.
                    if (isInPlayingState() && hadPlay && isPrepared) {
                        onVideoResume();
                    } else {
                        startPlayLogic();
                    }
                    if (wifiDialogListener != null) {
                        wifiDialogListener.onConfirm();
                    }
                    dialog.dismiss();
                }
            });
            confirmDialog.setNegativeButton(this.getResources().getString(R.string.tips_not_wifi_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (wifiDialogListener != null) {
                        wifiDialogListener.onCancel();
                    }
                    dialog.dismiss();
                }
            });
        }

        // Guards against stacking a second show on the dialog when playWithoutWifiCheck is called
        // again while it is open.
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    @Override
    public void startPlayLogic() {
        // Notifies the playback listener before preparing, passing the origin URL, title and this
        // player.
        if (playbackListener != null) {
            VideoLog.debug("onClickStartThumb");
            playbackListener.onClickStartThumb(originUrl, videoTitle, this);
        }
        prepareVideo();
        startDismissTimer();
    }

    public boolean setVideoSource(VideoItem videoItem, boolean changeState, String cacheKey) {
        // Delegates with a null cache path, so no cache directory is passed to playWithFile.
        return setVideoSource(videoItem, changeState, null, cacheKey);
    }

    /**
     * 设置视频和循环播放；cachePath 不为空时边播边缓存到这里
     */
    public boolean setUpVideo(VideoItem videoItem, boolean looping, File cachePath, String title) {
        // changeState is true exactly when a cache path is given, and the title is passed on as
        // the cache key.
        setLooping(looping);
        return setVideoSource(videoItem, cachePath != null, cachePath, title);
    }

    public boolean setVideoSource(VideoItem videoItem, boolean changeState, File cachePath, String cacheKey) {
        // Stores the item first so that getUrl and getClarityName reflect its current clarity. The
        // label is updated only when the clarity view exists.
        videoSource.setVideoItem(videoItem);
        String url = videoSource.getUrl();
        if (null != tvClarity) {
            tvClarity.setText(videoSource.getClarityName());
        }
        return playWithFile(url, changeState, cachePath, cacheKey);
    }

    @Override
    public void toggleControlVisibility() {
        // In locked fullscreen a tap only reveals the lock button and leaves the other controls
        // alone.
        if (isFullscreen && isLocked && needLockFull) {
            setViewShowState(lockScreenView, VISIBLE);
            return;
        }

        // 状态: 1 准备中, 2 播放中, 5 暂停, 6 完成, 3 缓冲中
        if (playState == 1) {
            // For each known state, a visible bottom bar means the tap hides controls and a hidden
            // one means it shows them. For example, state 5 with the bar visible calls
            // changeUiToPauseClear. Any other state, such as 7, does nothing here.
            if (null != bottomContainer) {
                if (bottomContainer.getVisibility() == VISIBLE) {
                    changeUiToPreparingClear();
                } else {
                    showPreparingUi();
                }
            }
        } else if (playState == 2) {
            if (null != bottomContainer) {
                if (bottomContainer.getVisibility() == VISIBLE) {
                    changeUiToPlayingClear();
                } else {
                    showPlayingUi();
                }
            }
        } else if (playState == 5) {
            if (null != bottomContainer) {
                if (bottomContainer.getVisibility() == VISIBLE) {
                    changeUiToPauseClear();
                } else {
                    showPausedUi();
                }
            }
        } else if (playState == 6) {
            if (null != bottomContainer) {
                if (bottomContainer.getVisibility() == VISIBLE) {
                    changeUiToCompleteClear();
                } else {
                    showCompleteUi();
                }
            }
        } else if (playState == 3) {
            if (null != bottomContainer) {
                if (bottomContainer.getVisibility() == VISIBLE) {
                    changeUiToPlayingBufferingClear();
                } else {
                    showBufferingUi();
                }
            }
        }
    }

    /**
     * Shared base for the pause, playing and preparing clear variants, which then set the center
     * start button themselves.
     */
    public void changeUiToClear() {
        //隐藏所有控件
        VideoLog.debug("changeUiToClear");
        setViewShowState(topContainer, INVISIBLE);
        setViewShowState(bottomContainer, INVISIBLE);
        setViewShowState(loadingView, INVISIBLE);
        setViewShowState(thumbContainer, INVISIBLE);
        setViewShowState(lockScreenView, GONE);
        setViewShowState(shotScreenView, GONE);
        setViewShowState(rightButton, GONE);
    }

    /**
     * After hiding everything, a paused player keeps the center play button when showCenterPlay is
     * on and refreshes the pause cover.
     */
    public void changeUiToPauseClear() {
        //暂停隐藏
        VideoLog.debug("changeUiToPauseClear");
        changeUiToClear();
        setViewShowState(startButton, showCenterPlay ? VISIBLE : GONE);
        updatePauseCover();
    }

    /**
     * Does not call changeUiToClear, because a completed video keeps its thumbnail visible and may
     * keep the lock button. The lock is shown only in fullscreen with needLockFull.
     */
    public void changeUiToCompleteClear() {
        //完成隐藏
        VideoLog.debug("changeUiToCompleteClear");
        setViewShowState(topContainer, INVISIBLE);
        setViewShowState(bottomContainer, INVISIBLE);
        setViewShowState(startButton, showCenterPlay ? VISIBLE : GONE);
        setViewShowState(loadingView, INVISIBLE);
        setViewShowState(thumbContainer, VISIBLE);
        setViewShowState(lockScreenView, (!isFullscreen || !needLockFull) ? GONE : VISIBLE);
        setViewShowState(shotScreenView, GONE);
        updatePlayIcons();
    }

    public void changeUiToPlayingClear() {
        //正常播放隐藏
        VideoLog.debug("changeUiToPlayingClear");
        changeUiToClear();
        setViewShowState(startButton, INVISIBLE);
    }

    /**
     * Hides the controls but keeps the loading indicator, since playback is still buffering.
     */
    public void changeUiToPlayingBufferingClear() {
        //播放loading隐藏
        VideoLog.debug("changeUiToPlayingBufferingClear");
        setViewShowState(topContainer, INVISIBLE);
        setViewShowState(bottomContainer, INVISIBLE);
        setViewShowState(startButton, INVISIBLE);
        setViewShowState(loadingView, VISIBLE);
        setViewShowState(thumbContainer, INVISIBLE);
        setViewShowState(lockScreenView, GONE);
        setViewShowState(shotScreenView, GONE);
        updatePlayIcons();
    }

    public void changeUiToPreparingClear() {
        //开始初始化隐藏
        VideoLog.debug("changeUiToPrepareingClear");
        changeUiToClear();
        setViewShowState(startButton, INVISIBLE);
    }

    @Override
    public void showPreparingUi() {
        //开始初始化显示
        VideoLog.debug("showPreparingUi");

        // Also re-enables the speed, clarity and translate buttons, which showCompleteUi disables.
        setViewShowState(topContainer, topbarVisible ? VISIBLE : GONE);
        setViewShowState(bottomContainer, bottombarVisible ? VISIBLE : GONE);
        setViewShowState(startButton, INVISIBLE);
        setViewShowState(loadingView, VISIBLE);
        setViewShowState(lockScreenView, GONE);
        setViewShowState(shotScreenView, GONE);
        setViewShowState(rightButton, VISIBLE);
        setViewEnabled(tvSpeed, true);
        setViewEnabled(tvClarity, true);
        setViewEnabled(translateView, true);
    }

    @Override
    public void showPlayingUi() {
        //开始之后显示
        VideoLog.debug("showPlayingUi");
        // Closes the menu and list panels, so resuming play dismisses an open clarity, speed or
        // language list.
        setViewShowState(topContainer, topbarVisible ? VISIBLE : GONE);
        setViewShowState(bottomContainer, bottombarVisible ? VISIBLE : GONE);
        setViewShowState(startButton, VISIBLE);
        setViewShowState(loadingView, INVISIBLE);
        setViewShowState(thumbContainer, INVISIBLE);
        setViewShowState(menuContainer, INVISIBLE);
        setViewShowState(listContainer, INVISIBLE);
        setViewShowState(lockScreenView, (isFullscreen && needLockFull) ? VISIBLE : GONE);
        setViewShowState(shotScreenView, shotScreenEnabled ? VISIBLE : GONE);
        setViewShowState(rightButton, VISIBLE);
        updatePlayIcons();
    }

    @Override
    public void showNormalUi() {
        VideoLog.debug("showNormalUi");
        // The idle layout shows the thumbnail and the center button (when showCenterPlay is on),
        // with icons refreshed by updatePlayIcons.
        setViewShowState(topContainer, topbarVisible ? VISIBLE : GONE);
        setViewShowState(bottomContainer, bottombarVisible ? VISIBLE : GONE);
        setViewShowState(startButton, showCenterPlay ? VISIBLE : GONE);
        setViewShowState(loadingView, INVISIBLE);
        setViewShowState(thumbContainer, VISIBLE);
        setViewShowState(lockScreenView, (isFullscreen && needLockFull) ? VISIBLE : GONE);
        setViewShowState(shotScreenView, GONE);
        setViewShowState(rightButton, VISIBLE);
        updatePlayIcons();
    }

    @Override
    public void showPausedUi() {
        VideoLog.debug("showPausedUi");
        // Like the playing layout but with the list panels removed via GONE and the pause cover
        // refreshed.
        setViewShowState(topContainer, topbarVisible ? VISIBLE : GONE);
        setViewShowState(bottomContainer, bottombarVisible ? VISIBLE : GONE);
        setViewShowState(startButton, showCenterPlay ? VISIBLE : GONE);
        setViewShowState(loadingView, INVISIBLE);
        setViewShowState(thumbContainer, INVISIBLE);
        setViewShowState(lockScreenView, (isFullscreen && needLockFull) ? VISIBLE : GONE);
        setViewShowState(shotScreenView, shotScreenEnabled ? VISIBLE : GONE);
        setViewShowState(menuContainer, GONE);
        setViewShowState(listContainer, GONE);
        setViewShowState(rightButton, VISIBLE);
        updatePlayIcons();
        updatePauseCover();
    }

    @Override
    public void showCompleteUi() {
        VideoLog.debug("showCompleteUi");
        setViewShowState(topContainer, topbarVisible ? VISIBLE : GONE);
        setViewShowState(bottomContainer, bottombarVisible ? VISIBLE : GONE);
        setViewShowState(startButton, showCenterPlay ? VISIBLE : GONE);
        setViewShowState(loadingView, INVISIBLE);
        setViewShowState(thumbContainer, VISIBLE);
        setViewShowState(lockScreenView, (isFullscreen && needLockFull) ? VISIBLE : GONE);
        // Disables the speed, clarity and translate buttons after completion; showPreparingUi
        // turns them back on.
        setViewEnabled(tvSpeed, false);
        setViewEnabled(tvClarity, false);
        setViewEnabled(translateView, false);
        setViewShowState(shotScreenView, GONE);
        setViewShowState(menuContainer, GONE);
        setViewShowState(listContainer, GONE);
        setViewShowState(rightButton, VISIBLE);
        updatePlayIcons();
    }

    @Override
    public void showErrorUi() {
        VideoLog.debug("showErrorUi");
        setViewShowState(topContainer, topbarVisible ? VISIBLE : GONE);
        setViewShowState(bottomContainer, bottombarVisible ? VISIBLE : GONE);
        // The center button stays visible so updatePlayIcons can show the error icon for state 7,
        // and the right-side button is hidden.
        setViewShowState(startButton, VISIBLE);
        setViewShowState(loadingView, INVISIBLE);
        setViewShowState(thumbContainer, INVISIBLE);
        setViewShowState(lockScreenView, (isFullscreen && needLockFull) ? VISIBLE : GONE);
        setViewShowState(shotScreenView, GONE);
        setViewShowState(rightButton, GONE);
        updatePlayIcons();
    }

    @Override
    public void showBufferingUi() {
        VideoLog.debug("showBufferingUi");
        // Shows the bars together with the loading indicator and hides the start button while data
        // arrives.
        setViewShowState(topContainer, topbarVisible ? VISIBLE : GONE);
        setViewShowState(bottomContainer, bottombarVisible ? VISIBLE : GONE);
        setViewShowState(startButton, INVISIBLE);
        setViewShowState(loadingView, VISIBLE);
        setViewShowState(thumbContainer, INVISIBLE);
        setViewShowState(lockScreenView, GONE);
        setViewShowState(shotScreenView, shotScreenEnabled ? VISIBLE : GONE);
        setViewShowState(rightButton, VISIBLE);
    }


    @Override
    public void onAutoCompletion() {
        // The record is saved after the base completion handling. saveRecord stores the full
        // duration when the current state is 6.
        super.onAutoCompletion();
        saveRecord();
        releaseHelper();
    }

    /**
     * Cancelling first makes the auto-hide countdown restart from zero instead of keeping the
     * earlier deadline.
     */
    public void restartDismissControlViewTimer() {
        cancelDismissTimer();
        startDismissTimer();
    }

    @Override
    public void onCompletion() {
        // Unlike onAutoCompletion, this path releases the pending helper without saving a play
        // record.
        super.onCompletion();
        releaseHelper();
    }

    @Override
    public void onVideoPause() {
        // Each pause saves the current position if play records are enabled.
        super.onVideoPause();
        saveRecord();
    }

    public void savePlayState() {
        saveRecord();
    }


    @Override
    public void init(Context context) {
        // Views are looked up after the base init. Any id missing from the inflated layout leaves
        // its field null, which later code checks.
        super.init(context);
        shareButton = (ImageView) findViewById(R.id.ivShare);
        rightButton = findViewById(R.id.right_button);
        writeNoteButton = (ImageView) findViewById(R.id.write_note);
        moreButton = (ImageView) findViewById(R.id.ivMore);

        reportButton = (ImageView) findViewById(R.id.ivReport);
        Map<String, String> headData = new HashMap<>();
        // The Accept-Language header goes into the header map that switchClarity also passes to
        // the new helper's prepare.
        headData.put("Accept-Language", AcceptLanguageUtil.getAcceptLanguage());
        setMapHeadData(headData);

        translateView = findViewById(R.id.tv_translate);
        if (translateView != null) {
            // Tapping translate opens the language list when the list panel is hidden, or closes
            // whichever panel is open.
            translateView.setOnClickListener(v -> {
                if (listContainer == null) {
                    return;
                }
                if (listContainer.getVisibility() != View.VISIBLE) {
                    toggleLanguageList();
                } else {
                    listContainer.setVisibility(View.GONE);
                }
            });
        }
    }


    @Override
    public void resolveNormalVideoShow(View v, ViewGroup lp, ABSVideoPlayer vp) {
        // When a player instance is passed back, refreshes this view's clarity label from the
        // shared videoSource.
        super.resolveNormalVideoShow(v, lp, vp);
        if (vp != null) {
            StandardVideoPlayer svp = (StandardVideoPlayer) vp;
            tvClarity.setText(videoSource.getClarityName());
        }
    }

    @Override
    public ABSBaseVideoPlayer startWindowFullscreen(Context context, boolean full, boolean isMirror) {
        // Copies listeners, lock setting, speed button visibility, clarity label and enabled
        // state, and share button visibility and listener onto the new fullscreen player. The cast
        // expects it to be a StandardVideoPlayer.
        ABSBaseVideoPlayer svp = super.startWindowFullscreen(context, full, isMirror);
        if (svp != null) {
            StandardVideoPlayer iv = (StandardVideoPlayer) svp;
            iv.setLockClickListener(lockListener);
            iv.setShotScreenButtonListener(shotScreenListener);
            iv.setNeedLockFull(isNeedLockFull());
            iv.tvSpeed.setVisibility(tvSpeed.getVisibility());
            iv.tvClarity.setText(videoSource.getClarityName());
            iv.tvClarity.setEnabled(tvClarity.isEnabled());

            iv.shareButton.setVisibility(shareButton.getVisibility());
            iv.shareButton.setOnClickListener(shareClickListener);
        }
        return svp;
    }

    @Override
    public void cloneParams(ABSBaseVideoPlayer svp, ABSBaseVideoPlayer cache) {
        super.cloneParams(svp, cache);
        StandardVideoPlayer src = (StandardVideoPlayer) svp;
        StandardVideoPlayer target = (StandardVideoPlayer) cache;

        // Sharing the ClarityManager by reference keeps clarity and speed selections in sync
        // between the normal and fullscreen views.
        target.videoSource = src.videoSource;
        // Progress bars and time labels are copied only when both players have the portrait or
        // landscape variant, since either layout may lack them.
        if ((target.portSeekBar != null) && (src.portSeekBar != null)) {
            target.portSeekBar.setMax(src.portSeekBar.getMax());
            target.portSeekBar.setProgress(src.portSeekBar.getProgress());
            target.portSeekBar.setSecondaryProgress(src.portSeekBar.getSecondaryProgress());
            target.portSeekBar.setEnabled(src.portSeekBar.isEnabled());
        }
        if ((target.landSeekBar != null) && (src.landSeekBar != null)) {
            target.landSeekBar.setMax(src.landSeekBar.getMax());
            target.landSeekBar.setProgress(src.landSeekBar.getProgress());
            target.landSeekBar.setSecondaryProgress(src.landSeekBar.getSecondaryProgress());
            target.landSeekBar.setEnabled(src.landSeekBar.isEnabled());
        }
        if ((target.portTotalTime != null) && (src.portTotalTime != null)) {
            target.portTotalTime.setText(src.portTotalTime.getText());
        }
        if ((target.portCurrentTime != null) && (src.portCurrentTime != null)) {
            target.portCurrentTime.setText(src.portCurrentTime.getText());
        }
        if ((target.landTotalTime != null) && (src.landTotalTime != null)) {
            target.landTotalTime.setText(src.landTotalTime.getText());
        }
        if ((target.landCurrentTime != null) && (src.landCurrentTime != null)) {
            target.landCurrentTime.setText(src.landCurrentTime.getText());
        }
    }

    @Override
    public void showSeekChange(float deltaX, String seekTime, int seekTimePosition, String totalTime, int totalTimeDuration) {
        // Anchors the popup to the player's on-screen position and size, updates its text and
        // offset on every drag event, and shows it only once.
        int[] location = new int[2];
        getLocationOnScreen(location);
        if (progressPopupView == null) {
            progressPopupView = new ProgressPopupView(getActivityContext());
        }
        progressPopupView.setAnchor(getWidth(), getHeight(), location);
        progressPopupView.setTime(seekTime, totalTime);
        progressPopupView.setDelta(deltaX);
        if (!progressPopupView.isShowing()) {
            progressPopupView.show();
        }
    }

    @Override
    public void showBrightnessChange(float percent) {
        // Brightness uses seekPopupView with the same create-once, anchor-and-update pattern as
        // the seek popup.
        int[] location = new int[2];
        getLocationOnScreen(location);
        if (seekPopupView == null) {
            seekPopupView = new SeekPopupView(getActivityContext());
        }
        seekPopupView.setAnchor(getWidth(), getHeight(), location);
        seekPopupView.setPercent(percent);
        if (!seekPopupView.isShowing()) {
            seekPopupView.show();
        }
    }

    @Override
    public void hideSeekUi() {
        // Dismissing and clearing the field means the next seek gesture builds a new popup.
        if (progressPopupView != null) {
            progressPopupView.dismiss();
            progressPopupView = null;
        }
    }

    @Override
    public void hideBrightnessUi() {
        if (seekPopupView != null) {
            seekPopupView.dismiss();
            seekPopupView = null;
        }
    }

    @Override
    public void showVolumeChange(float percent, int volume) {
        // Only the volume value is passed to the popup; the percent argument is not used here.
        int[] location = new int[2];
        getLocationOnScreen(location);
        if (volumePopupView == null) {
            volumePopupView = new VolumePopupView(getActivityContext());
        }
        volumePopupView.setAnchor(getWidth(), getHeight(), location);
        volumePopupView.setVolume(volume);
        if (!volumePopupView.isShowing()) {
            volumePopupView.show();
        }
    }

    @Override
    public void hideVolumeUi() {
        if (volumePopupView != null) {
            volumePopupView.dismiss();
            volumePopupView = null;
        }
    }

    @Override
    public void hideControlUi() {
        // Called before opening a list panel and while switching clarity, so the controls do not
        // overlap the panel or loading view.
        setViewShowState(bottomContainer, INVISIBLE);
        setViewShowState(topContainer, INVISIBLE);
        setViewShowState(startButton, INVISIBLE);
        setViewShowState(shotScreenView, GONE);
        setViewShowState(rightButton, GONE);
    }

    @Override
    public int getControlContainerId() {
        // These four getters supply the layout resource ids for the control area, top bar and
        // portrait and landscape bottom bars.
        return R.layout.view_video_control;
    }

    @Override
    public int getTopViewId() {
        return R.layout.view_video_top;
    }

    @Override
    public int getBottomPortViewId() {
        return R.layout.view_video_port_bottom;
    }

    @Override
    public int getBottomLandViewId() {
        return R.layout.view_video_land_extend_bottom;
    }

    /**
     * 显示或隐藏清晰度列表
     */
    @Override
    public void clickClarity() {
        // Toggles the shared list panel. Opening it clears whatever panel was shown before,
        // creates the default clarity view if none was set, and refreshes its data each time.
        if (listContainer != null) {
            if (listContainer.getVisibility() == View.VISIBLE) {
                listContainer.setVisibility(View.GONE);
            } else {
                hideControlUi();
                listContainer.removeAllViews();
                if (clarityView == null) {
                    clarityView = getDefaultClarityView();
                }
                updateClarityView();
                listContainer.addView(clarityView);
                listContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 显示或隐藏倍速列表
     */
    @Override
    public void clickSpeed() {
        // Speed changes are ignored until playback has started at least once.
        if (!hadPlay) {
            return;
        }
        if (listContainer != null) {
            if (listContainer.getVisibility() == View.VISIBLE) {
                listContainer.setVisibility(View.GONE);
            } else {
                hideControlUi();
                listContainer.removeAllViews();
                // The speed list is read only when the view is first built; later setSpeedData
                // calls do not reach an existing view.
                if (speedView == null) {
                    speedView = getSpeedView();
                }
                listContainer.addView(speedView);
                listContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    //倍速控件
    public void setSpeedView(View view) {
        // A view set here replaces the cached one and is used the next time the speed panel opens.
        this.speedView = view;
    }

    /**
     * 更新播放和暂停图标
     */
    public void updatePlayIcons() {
        // 2: 播放中, 7: 出错
        if (startButton instanceof ImageView) {
            ImageView imageView = (ImageView) startButton;
            if (playState == 2) {
                imageView.setImageResource(R.drawable.video_click_pause);
            } else if (playState == 7) {
                imageView.setImageResource(R.drawable.video_click_error_selector);
            } else {
                imageView.setImageResource(R.drawable.video_play_start);
            }
        }

        if (portStartButton instanceof ImageView) {
            ImageView imageView = (ImageView) portStartButton;
            if (playState == 2) {
                imageView.setImageResource(R.drawable.video_click_pause);
            } else if (playState == 7) {
                imageView.setImageResource(R.drawable.video_click_play);
            } else {
                imageView.setImageResource(R.drawable.video_click_play);
            }
        }

        if (landStartButton instanceof ImageView) {
            ImageView imageView = (ImageView) landStartButton;
            if (playState == 2) {
                imageView.setImageResource(R.drawable.video_click_pause);
            } else if (playState == 7) {
                imageView.setImageResource(R.drawable.video_click_play);
            } else {
                imageView.setImageResource(R.drawable.video_click_play);
            }
        }
    }

    /**
     * 更新清晰度信息
     */
    public void updateClarityView() {
        // Only a CXClarityView is filled in; a custom view from setClarityView is added unchanged.
        // Missing item, address or clarity list leaves the view as it was.
        if (clarityView instanceof CXClarityView) {
            CXClarityView cxClarityView = (CXClarityView) clarityView;
            VideoItem videoItem = videoSource.getVideoItem();
            if (videoItem == null) {
                return;
            }
            if (videoItem.getAddress() == null) {
                return;
            }
            if (videoItem.getAddress().getCarityList() == null) {
                return;
            }
            cxClarityView.setClarityData(videoItem.getAddress().getCarityList());
            cxClarityView.setSelectedClarity(videoSource.getCurrentClarity());
        }
    }

    //清晰度控件
    public void setClarityView(View view) {
        this.clarityView = view;
    }

    /**
     * 设置分享按钮监听事件
     */
    public void setShareButtonClickListener(View.OnClickListener listener) {
        // Stored as well as applied, because the share button may not exist yet and the fullscreen
        // copy reuses it.
        this.shareClickListener = listener;
        if (shareButton != null) {
            shareButton.setOnClickListener(listener);
        }
    }

    public ImageView getShareButton() {
        return shareButton;
    }

    public ImageView getReportButton() {
        return reportButton;
    }

    public ClarityManager getVideoSource() {
        return videoSource;
    }

    public TextView getTvClarity() {
        return tvClarity;
    }

    public TextView getTvTranslate() {
        return translateView;
    }

    public ImageView getWriteNoteButton() {
        return writeNoteButton;
    }

    /**
     * 设置视频截屏回调
     */
    public void setBitmapCallback(BitmapCallback bitmapCallback) {
        // Delegates with onlyNext false.
        setBitmapCallback(bitmapCallback, false);
    }

    public void setBitmapCallback(BitmapCallback bitmapCallback, boolean onlyNext) {
        // Asks the current player's render proxy for a bitmap; with no render proxy nothing
        // happens and the callback is never called.
        if (getCurrentPlayer().getRenderProxy() != null) {
            getCurrentPlayer().getRenderProxy().takeShot(bitmapCallback, onlyNext);
        }
    }

    /**
     * 设置视频截屏回调
     */
    public void setRenderCallback(File file, FileCallback renderCallback) {
        // Delegates with onlyNext false.
        setRenderCallback(file, false, renderCallback);
    }

    public void setRenderCallback(File file, boolean onlyNext, FileCallback renderCallback) {
        // Writes a frame to the given file through the current player's render proxy, or does
        // nothing when there is none.
        if (getCurrentPlayer().getRenderProxy() != null) {
            getCurrentPlayer().getRenderProxy().saveFrame(file, onlyNext, renderCallback);
        }
    }

    //选择清晰度监听
    public CXClarityView.ClarityListener getClarityListener() {
        // A new listener is made per call; a null selection is ignored, and anything else starts a
        // clarity switch.
        return new CXClarityView.ClarityListener() {
            @Override
            public void onClaritySelected(ClarityItem clarityItem) {
                if (clarityItem == null) {
                    return;
                }
                switchClarity(clarityItem);
            }
        };
    }

    public View getDefaultClarityView() {
        // Builds a clarity list whose selections call switchClarity on this player.
        CXClarityView clarityView = new CXClarityView(getContext());
        clarityView.setClarityListener(getClarityListener());
        return clarityView;
    }

    public View getSpeedView() {
        CXSpeedView speedView = new CXSpeedView(getContext());
        // The speed list is applied only when non-empty, otherwise the view keeps its own list. A
        // chosen speed goes to setSpeed with true as the second argument.
        if (videoSource.getSpeedList() != null && !videoSource.getSpeedList().isEmpty()) {
            speedView.setSpeedList(videoSource.getSpeedList());
        }
        speedView.setSpeedListener(new CXSpeedView.SpeedListener() {
            @Override
            public void onSpeedChanged(float speed) {
                StandardVideoPlayer.this.setSpeed(speed, true);
            }
        });
        return speedView;
    }

    /**
     * 切换清晰度
     */
    public void switchClarity(ClarityItem clarityItem) {
        // 2: 播放中, 5: 暂停
        if (playState == 2 || playState == 5) {
            setViewShowState(loadingView, VISIBLE);
            cancelProgressTimer();
            hideControlUi();
            if (null != clarityChangeListener) {
                clarityChangeListener.onBeforeClarityChange(videoSource.getCurrentClarity());
            }
            videoSource.setCurrentClarity(clarityItem);
            tvClarity.setText(videoSource.getClarityName());
            if (null != videoPlayerHelper) {
                // Any earlier pending helper is released before being replaced, so only one switch
                // is prepared at a time.
                videoPlayerHelper.release();
            }
            videoPlayerHelper = VideoPlayerHelper.newInstance(playerListener);
            videoPlayerHelper.initContext(getContext().getApplicationContext());
            // Must follow the helper assignment: setLocalSource only updates videoUrl when
            // videoPlayerHelper is set, and prepare reads videoUrl on the next line.
            setLocalSource(isCacheEnabled, cachePath, clarityItem.getUrl());
            videoPlayerHelper.prepare(videoUrl, mapHeadData, looping, speed, isCacheEnabled, cachePath, null);
            // The state saved here is what onError reads to decide whether the restored player
            // should be started again.
            getVideoManager().setLastState(playState);
            showBufferingUi();
        }
        listContainer.setVisibility(View.GONE);
    }

    public void setUpperView(View view) {
        // Replaces anything already in the upper container and shows it; does nothing when the
        // layout has no upper container.
        if (upperContainer != null) {
            upperContainer.removeAllViews();
            upperContainer.addView(view);
            upperContainer.setVisibility(View.VISIBLE);
        }
    }

    public void toggleLanguageList() {
        if (listContainer == null) {
            return;
        }
        // Closes any open panel, or opens the language list. On each open the data source is
        // reapplied and loadData is called again, so a source changed via setLanguageDataSource
        // takes effect.
        if (listContainer.getVisibility() == View.VISIBLE) {
            listContainer.setVisibility(View.GONE);
        } else {
            hideControlUi();
            listContainer.removeAllViews();
            if (languageListView == null) {
                languageListView = new LanguageListView(getContext());
            }
            listContainer.addView(languageListView);
            listContainer.setVisibility(View.VISIBLE);
            languageListView.setDataSource(languageDataSource);
            languageListView.loadData();
        }
    }

    public void clearSubtitle() {
        // Clears subtitles when a subtitle manager exists; otherwise this does nothing.
        if (null != subtitleManager) {
            subtitleManager.clear();
        }
    }

    public void setLanguageDataSource(LanguageListView.DataSource2 source) {
        this.languageDataSource = source;
    }

    private void setLocalSource(boolean local, File file, String localSourceKey) {
        // Takes effect only while a pending helper exists, i.e. during a clarity switch or its
        // error fallback. It sets the cache flag, cache path and both origin and video URL to the
        // given key.
        if (null != videoPlayerHelper) {
            isCacheEnabled = local;
            cachePath = file;
            originUrl = localSourceKey;
            videoUrl = localSourceKey;
        }
    }

    public void setSavePlayRecord(boolean save) {
        // Writes the setting to the shared VideoPlayerManager instance, so saveRecord and
        // loadRecord in every player using that instance follow it.
        VideoPlayerManager.getInstance().setSavePlayRecord(save);
    }

}
