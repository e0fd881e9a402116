/*
 * Shows an inline video in a RelativeLayout, with a progress bar layered over a list-style
 * attachment player that is set up for muted, auto-playing, non-fullscreen playback. loadVideo
 * turns a VideoData into a player VideoItem and starts it. Playback and buffer progress come back
 * through progressListener into the bar. Player events reach the owner through MainVideoCallback:
 * onPrepared is reported as onStart and onAutoComplete as onComplete. The control methods forward
 * to the inner player, and each one skips the call when that player is null.
 */
package com.elnoren.mobile.study.home.mainpage2.video.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.player.AttachmentVideoPlayer;
import com.elnoren.webkit.layer.data.VideoData;

import app.util2.StringUtils3;
import app.mainpage.video.player.PlayerHolder;
import lib.media.video.api.listener.PlayerEventListener;
import lib.media.video.api.listener.VideoProgressListener;
import media.model.PlayerOptionsBuilder;

import java.util.ArrayList;
import java.util.List;

public class MainZhiVideoPlayer extends RelativeLayout {

    public PlayerHolder holder;
    public MainListVideoPlayer videoPlayer;
    public ProgressBar progressBar;
    public MainVideoCallback mainVideoCallback;

    /**
     * Primary progress is shown as a percentage of the duration. Position 30000 of duration 120000
     * gives 30000*100/120000 = 25. The multiplication comes before the division, so the integer
     * result is not truncated to zero for any position below the duration.
     */
    public VideoProgressListener progressListener = new VideoProgressListener() {
        @Override
        public void onProgress(int width, int position, int duration) {
            if(progressBar != null){
                progressBar.setProgress(position*100/duration);
            }
        }

        @Override
        public void onBufferProgress(int first) {
            if(progressBar != null){
                // The buffer value is passed through unchanged as the bar's secondary progress.
                progressBar.setSecondaryProgress(first);
            }
        }
    };

    public MainZhiVideoPlayer(Context context) {
        this(context,null);
    }

    public MainZhiVideoPlayer(Context context, AttributeSet attrs) {
        this(context,attrs ,0);
    }

    public MainZhiVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The player is added before the layout is inflated, so the inflated views, including the
        // progress bar, are drawn on top of it.
        videoPlayer = new MainListVideoPlayer(getContext());
        addView(videoPlayer,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        // Inflating with this view as the root attaches the layout's children directly to this
        // RelativeLayout.
        inflate(getContext(),R.layout.view_main_page_video, this);
        progressBar = (ProgressBar) findViewById(R.id.pb_main_video);

        // Turns off rotation, fullscreen, title, back button, clarity, speed, danmu, lock screen
        // and the bottom bar, and keeps touch enabled. Events go to PlayerEventAdapter and
        // progress goes to progressListener, and applyTo pushes all of it onto videoPlayer.
        new PlayerOptionsBuilder().setAutoRotate(false).setFullscreenEnabled(false).setMuted(true)
                .setLooping(false).setShowTitle(false)
                .setShowBackButton(false).setShowClarity(false)
                .setTouchEnabled(true).setLockScreenEnabled(false)
                .setShowSpeed(false).setHideBottomBar(true)
                .setShowDanmu(false).setAutoPlay(true)
                .setCacheEnabled(true)
                .setShowNetworkTip(false).setPlayerEventListener(new PlayerEventAdapter())
                .setProgressListener(progressListener)
                .applyTo(videoPlayer);
    }

    public void loadVideo(VideoData video, String name) {
        // A null video is ignored, and the current clip and bar are left as they are.
        if (video == null) return;
        if (progressBar != null) {
            // Clears both progress values so the previous clip's position is not shown while the
            // new one loads.
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(0);
        }
        // Requires a current account, because its puid is attached to the item sent to the player.
        VideoItem videoItem = buildVideoItem(name, video, AccountManager.getInstance().getCurrentAccount().getPuid());
        videoPlayer.setUpVideo(videoItem, false, null, videoItem.getName());
        // The item is set up first, then the danmu views are prepared, and then playback starts.
        videoPlayer.initDanmuViews();
        videoPlayer.startPlayLogic();
    }

    /**
     * The HD entry is always added, even when its URL is empty. SD is added only when non-empty.
     * For example, hd "a" with an empty sd gives a one-item list holding only HD.
     */
    private VideoItem buildVideoItem(String name, VideoData video, String puid) {
        VideoItem videoItem = new VideoItem();
        VideoAddress videoAddress = new VideoAddress();

        List<ClarityItem> carityList = new ArrayList<>();
        ClarityItem hd = new ClarityItem();
        hd.setType("HD");
        hd.setUrl(video.getHd());
        hd.setClarityString(getContext().getString(R.string.clarity_HD));
        carityList.add(hd);
        if(!StringUtils3.isEmpty(video.getSd())){
            ClarityItem sd = new ClarityItem();
            sd.setType("SD");
            sd.setUrl(video.getSd());
            sd.setClarityString(getContext().getString(R.string.clarity_SD));
            carityList.add(sd);
        }
        videoAddress.setCarityList(carityList);
        videoItem.setAddress(videoAddress);
        videoItem.setName(name);
        videoItem.setId(video.getObjectid());
        videoItem.setPuid(puid);
        return videoItem;
    }

    /**
     * Blank taps are swallowed, preparation is reported as a start, and automatic completion is
     * reported as onComplete.
     */
    public class PlayerEventAdapter extends PlayerEventListener {
        @Override
        public void onClickBlank(String event, Object... args) {}
        @Override
        public void onPrepared(String event, Object... args) {
            // Calls super first so the base listener's own preparation handling still runs before
            // the owner is told.
            super.onPrepared(event, args);
            onPlayStart(event, args);
        }
        @Override
        public void onAutoComplete(String event, Object... args) {
            if(mainVideoCallback != null){
                mainVideoCallback.onComplete();
            }
        }
        /**
         * Not an override: it is only called from onPrepared here and does nothing when no
         * callback is set.
         */
        public void onPlayStart(String event, Object... args) {
            if(mainVideoCallback != null){
                mainVideoCallback.onStart();
            }
        }
    }

    public void play() {
        if (videoPlayer != null) videoPlayer.startPlayLogic();
    }

    public void release() {
        if (videoPlayer != null) videoPlayer.onReleaseVideo();
    }

    /**
     * Differs from AttachmentVideoPlayer only in ignoring double taps; each constructor forwards
     * to the matching super constructor.
     */
    public static class MainListVideoPlayer extends AttachmentVideoPlayer {

        public MainListVideoPlayer(Context context, Boolean fullFlag) {
            super(context, fullFlag);
        }

        public MainListVideoPlayer(Context context) {
            super(context);
        }

        public MainListVideoPlayer(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void handleDoubleTap() {}
    }
    public PlayerHolder getHolder() {
        return holder;
    }

    public void setHolder(PlayerHolder holder) {
        this.holder = holder;
    }

    public void pausePlayback() {
        // Pauses only when the player is actually playing, so calling this while idle or stopped
        // does nothing.
        if(videoPlayer != null && videoPlayer.isPlaying()){
            videoPlayer.pause();
        }
    }

    public void seekTo(long seekTime) {
        if (videoPlayer == null) return;
        // When nothing is playing, the seek position is stored and playback is started so it
        // begins there. Otherwise the video manager seeks the running clip directly.
        if (!videoPlayer.isInPlayingState()) {
            videoPlayer.setSeekOnStart(seekTime);
            videoPlayer.startPlayLogic();
        } else {
            videoPlayer.getVideoManager().seekTo(seekTime);
        }
    }

    public void stopPlayback() {
        if(videoPlayer != null){
            videoPlayer.onVideoStop();
        }
    }

    public void destroyPlayer() {
        if (videoPlayer != null) videoPlayer.onReleaseVideo();
        // Dropping the callback after release means later player events no longer reach the former
        // owner.
        mainVideoCallback = null;
    }

    public interface MainVideoCallback {
        void onStart();

        void onComplete();
    }

    public void setMainVideoCallback(MainVideoCallback mainVideoCallback) {
        this.mainVideoCallback = mainVideoCallback;
    }

    /**
     * Lets outside code raise the same onComplete that natural completion raises.
     */
    public void notifyComplete() {
        if(mainVideoCallback != null){
            mainVideoCallback.onComplete();
        }
    }
}
