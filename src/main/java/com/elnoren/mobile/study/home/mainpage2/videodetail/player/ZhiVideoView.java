/*
 * Hosts a video player inside a RelativeLayout and routes every page call to whichever player is
 * active. A primary ZhiVideoPlayer fills the layout; entering full screen yields a second player
 * from startWindowFullscreen. The primary reporting a full-window player, not the second field
 * being set, decides which one is active. One click listener both enters and leaves full screen.
 * After each switch, a posted task copies decoration state from the player just left. The same
 * listeners are attached to each player on creation, and release detaches them and drops both
 * references.
 */
package com.elnoren.mobile.study.home.mainpage2.videodetail.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;
import com.elnoren.study.account.AccountManager;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.player.ExtendVideoPlayer;
import com.elnoren.webkit.layer.data.VideoData;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import lib.media.video.api.listener.PlayerEventListener;
import app.mainpage.video.setting.VideoPlayerCallback;
import app.base2.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class ZhiVideoView extends RelativeLayout {

    /**
     * Created in the constructor and set to null only by release; every public method checks it,
     * so calls after release do nothing.
     */
    public ZhiVideoPlayer primaryPlayer;
    /**
     * Assigned on entering full screen and kept after leaving it until release, so a non-null
     * value alone does not mean full screen is active.
     */
    public ZhiVideoPlayer fullScreenPlayer;
    /**
     * Kept so that a full-screen player created later gets the same callback as the primary
     * through attachListeners; null until setPlayerEventCallback is called.
     */
    public VideoPlayerCallback eventCallback;

    /**
     * Shared by both players; each event is forwarded to getCurPlayer, so tips appear on the
     * full-screen window while it is showing.
     */
    public final PlayerEventListener videoCallback = new PlayerEventListener() {
        @Override
        public void onStartPrepared(String url, Object... objects) {
            // The time tip is shown only when the network is reachable.
            if (StringUtils2.isNetworkAvailable(getContext())) {
                ZhiVideoPlayer videoPlayer = getCurPlayer();
                if (videoPlayer != null) {
                    videoPlayer.showTimeTip();
                }
            }
        }

        @Override
        public void onPrepared(String url, Object... objects) {
            ZhiVideoPlayer videoPlayer = getCurPlayer();
            if (videoPlayer != null) {
                videoPlayer.scheduleNextPreview();
            }
        }

        @Override
        public void onAutoComplete(String url, Object... objects) {
            ZhiVideoPlayer videoPlayer = getCurPlayer();
            if (videoPlayer != null) {
                videoPlayer.showReplayTip();
            }
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
        }
    };

    /**
     * Installed both as the full-screen button and as the back-from-full-screen listener, so one
     * click toggles: it leaves full screen if active, otherwise it enters.
     */
    public final OnClickListener fullScreenClickListener = new OnClickListener() {
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
                if (exitFullScreen()) {
                    // The instrumentation exit call must run before each return so every enter
                    // call is paired.
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

            if (primaryPlayer != null) {
                // The returned full-screen window is cast to ZhiVideoPlayer; a null result leaves
                // nothing to wire up.
                fullScreenPlayer = (ZhiVideoPlayer) primaryPlayer.startWindowFullscreen(getContext(), false, true);
                if (fullScreenPlayer != null) {
                    // The new window has none of the primary's listeners, so they are attached
                    // before its decoration is synced from the primary.
                    attachListeners(fullScreenPlayer);
                    bindFullScreenToPrimary();
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public ZhiVideoView(Context context) {
        this(context, null);
    }

    public ZhiVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZhiVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Creating the primary here makes it usable right after inflation, before any setter is
        // called.
        initPrimaryPlayer();
    }

    // while the primary player is in full screen, the full-screen player is the active one
    private ZhiVideoPlayer getCurPlayer() {
        // Returns null once release has cleared the fields; every caller checks for that.
        if (primaryPlayer != null && primaryPlayer.getFullWindowPlayer() != null) {
            return fullScreenPlayer;
        }
        return primaryPlayer;
    }

    private void initPrimaryPlayer() {
        primaryPlayer = new ZhiVideoPlayer(getContext());
        addView(primaryPlayer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        attachListeners(primaryPlayer);
    }

    /**
     * Both the enter and back hooks get the same toggle listener. eventCallback is whatever is
     * stored at this moment, null at construction.
     */
    private void attachListeners(ZhiVideoPlayer zhiVideoPlayer) {
        zhiVideoPlayer.setVideoAllCallBack(videoCallback);
        zhiVideoPlayer.setPlayerEventCallback(eventCallback);
        zhiVideoPlayer.setFullscreenButtonListener(fullScreenClickListener);
        zhiVideoPlayer.setBackFromFullScreenListener(fullScreenClickListener);
    }

    /**
     * The primary is always loaded. In full screen the full-screen player is loaded too. The
     * result of the last load decides whether that player's UI is refreshed and shown; the primary
     * is left as is in that case.
     */
    public void playVideo(VideoData videoData) {
        if (primaryPlayer != null) {
            // default follow primary
            boolean res = loadVideo(primaryPlayer, videoData);
            ZhiVideoPlayer operationPlayer = primaryPlayer;
            if (primaryPlayer.getFullWindowPlayer() != null) {
                if (fullScreenPlayer != null) {
                    res = loadVideo(fullScreenPlayer, videoData);
                    operationPlayer = fullScreenPlayer;
                }
            }
            if (res) {
                // Re-applying the player's current state redraws its controls to match the newly
                // loaded video.
                operationPlayer.setStateAndUi(operationPlayer.getCurrentState());
                operationPlayer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns false for a null player or null data. Controls of both players are hidden first,
     * even when the data is null.
     */
    private boolean loadVideo(ZhiVideoPlayer operationPlayer, VideoData videoData) {
        if (operationPlayer != null) {
            hideControls();
            if (videoData != null) {
                // The name argument passed here is empty, so the item's name is empty, and the
                // player title set next is empty too. The puid comes from the current account.
                com.elnoren.videoplayer.model.VideoItem videoItem = buildVideoItem("", videoData, AccountManager.getInstance().getCurrentAccount().getPuid());
                operationPlayer.setUpVideo(videoItem, false, null, videoItem.getName());
                operationPlayer.startPlayLogic();
                operationPlayer.setDecorateViewVisibility(false);
                return true;
            }
        }
        return false;
    }

    public void hideControls() {
        if (primaryPlayer != null) {
            primaryPlayer.hideControlUi();
            // The full-screen player's controls are hidden only while it is the active window.
            if (fullScreenPlayer != null && primaryPlayer.getFullWindowPlayer() != null) {
                fullScreenPlayer.hideControlUi();
            }
        }
    }

    /**
     * The HD entry is always added. SD is added only when non-empty, so data with both URLs gives
     * [HD, SD], and an empty SD gives [HD]. The url argument becomes the item name and the object
     * id becomes its id.
     */
    private com.elnoren.videoplayer.model.VideoItem buildVideoItem(String url, VideoData videoData, String puid) {
        com.elnoren.videoplayer.model.VideoItem videoItem = new com.elnoren.videoplayer.model.VideoItem();
        VideoAddress videoAddress = new VideoAddress();
        List<ClarityItem> lars = new ArrayList<>();
        ClarityItem largeClarity = new ClarityItem();
        largeClarity.setType("HD");
        largeClarity.setUrl(videoData.getHd());
        largeClarity.setClarityString(getContext().getString(R.string.clarity_HD));
        lars.add(largeClarity);
        if (!StringUtils2.isEmpty(videoData.getSd())) {
            ClarityItem lowClarity = new ClarityItem();
            lowClarity.setType("SD");
            lowClarity.setUrl(videoData.getSd());
            lowClarity.setClarityString(getContext().getString(R.string.clarity_SD));
            lars.add(lowClarity);
        }
        videoAddress.setCarityList(lars);
        videoItem.setAddress(videoAddress);
        videoItem.setName(url);
        videoItem.setId(videoData.getObjectid());
        videoItem.setPuid(puid);
        return videoItem;
    }

    /**
     * The primary always receives the info. In full screen, the full-screen player first learns
     * the orientation and then receives the same info.
     */
    public void setVideoInfo(VideoItem videoItem) {
        if (primaryPlayer != null) {
            primaryPlayer.setVideoInfo(videoItem);
            if (primaryPlayer.getFullWindowPlayer() != null) {
                if (fullScreenPlayer != null) {
                    // True only when height exceeds width: 720x1280 gives true, 1280x720 or a
                    // missing item or attachment info gives false.
                    boolean isVPlaying = videoItem != null
                            && videoItem.getAttVideoInfo() != null
                            && videoItem.getAttVideoInfo().getVideoHeight() > videoItem.getAttVideoInfo().getVideoWidth();
                    fullScreenPlayer.onPlayingChanged(isVPlaying);
                    fullScreenPlayer.setVideoInfo(videoItem);
                }
            }
        }
    }

    /**
     * Returns true only when it actually left full screen, which lets the click listener stop
     * there instead of entering again.
     */
    public boolean exitFullScreen() {
        if (primaryPlayer != null && primaryPlayer.getFullWindowPlayer() != null) {
            primaryPlayer.onBackFullscreen();
            bindPrimaryToFullScreen();
            return true;
        }
        return false;
    }

    private void bindFullScreenToPrimary() {
        // Posting runs the sync after the current UI work; the null check covers a release that
        // happens in between.
        post(() -> {
            if (fullScreenPlayer != null) {
                fullScreenPlayer.syncDecorateState(primaryPlayer);
            }
        });
    }

    private void bindPrimaryToFullScreen() {
        post(() -> {
            if (primaryPlayer != null) {
                primaryPlayer.syncDecorateState(fullScreenPlayer);
            }
        });
    }

    /**
     * Updates the stored callback and the primary; an existing full-screen player keeps the
     * callback it received when attached.
     */
    public void setPlayerEventCallback(VideoPlayerCallback eventCallback) {
        this.eventCallback = eventCallback;
        if (primaryPlayer != null) {
            primaryPlayer.setPlayerEventCallback(eventCallback);
        }
    }

    /**
     * Pause is requested only while playing, so a paused or idle player is left untouched.
     */
    public void pause() {
        ZhiVideoPlayer curPlayer = getCurPlayer();
        if (curPlayer != null && curPlayer.isPlaying()) {
            curPlayer.onVideoPause();
        }
    }

    public void resume() {
        ZhiVideoPlayer curPlayer = getCurPlayer();
        if (curPlayer != null) {
            curPlayer.onVideoResume();
        }
    }

    public void stopPlayback() {
        ExtendVideoPlayer curPlayer = getCurPlayer();
        if (curPlayer != null) {
            curPlayer.onVideoStop();
        }
    }

    /**
     * Listeners are cleared before each player is released so no further events reach this view.
     * Nulling the fields turns later calls into no-ops.
     */
    public void release() {
        if (primaryPlayer != null) {
            primaryPlayer.setVideoAllCallBack(null);
            primaryPlayer.setPlayerEventCallback(null);
            primaryPlayer.setFullscreenButtonListener(null);
            primaryPlayer.setBackFromFullScreenListener(null);
            primaryPlayer.onReleaseVideo();
            primaryPlayer = null;
        }
        if (fullScreenPlayer != null) {
            fullScreenPlayer.setVideoAllCallBack(null);
            fullScreenPlayer.setPlayerEventCallback(null);
            fullScreenPlayer.setFullscreenButtonListener(null);
            fullScreenPlayer.setBackFromFullScreenListener(null);
            fullScreenPlayer.onReleaseVideo();
            fullScreenPlayer = null;
        }
    }
}
