/*
 * Shows a cover, a tip overlay and a pooled MainZhiVideoPlayer in a FrameLayout whose height
 * always follows its width at 16:9. setVideoCoverData binds the cover. loadVideo either shows the
 * failure tip, or attaches a player from a PlayerHolder, wires its callback and starts the new
 * clip. The player's start reaches the owner's VideoViewCallback as onPlay, and on completion the
 * player hides itself. The tip's retry reaches the owner as onRefresh. When the holder detaches
 * the player, dataListener clears the videoPlayer reference so later calls skip it.
 */
package com.elnoren.mobile.study.home.mainpage2.video.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;
import com.elnoren.mobile.study.home.mainpage2.videodetail.player.VideoCoverView;
import com.elnoren.mobile.study.home.mainpage2.videodetail.player.VideoTipView;
import com.elnoren.webkit.layer.data.VideoData;

import app.mainpage.video.player.PlayerHolder;

public class MainZhiVideoView extends FrameLayout implements VideoTipView.VideoTipCallback {
    public MainZhiVideoPlayer videoPlayer;
    public VideoCoverView coverView;
    public VideoTipView tipView;
    public VideoViewCallback callback;
    public PlayerHolder videoHolder;
    public final static float ASPECT_RATIO = 16f / 9f;

    public MainZhiVideoView(@NonNull Context context) {
        this(context, null);
    }

    public MainZhiVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainZhiVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The cover goes in first and the tip second, so the tip is drawn over the cover, and a
        // player added later is drawn over both.
        initCoverView();
        initTipView();
    }

    private void initCoverView() {
        coverView = new VideoCoverView(getContext());
        addView(coverView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    }

    private void initTipView() {
        tipView = new VideoTipView(getContext());
        tipView.setVideoTipCallback(this);
        addView(tipView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tipView.hideTip();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (width / ASPECT_RATIO);
        int parentHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, parentHeightMeasureSpec);
    }

    public void setOnMainVideoCallback(VideoViewCallback callback) {
        this.callback = callback;
    }

    public void setVideoCoverData(VideoItem videoItem) {
        coverView.bind(videoItem);
        // Any failure tip from an earlier item is hidden when a new cover is bound.
        tipView.hideTip();
    }

    public void loadVideo(VideoData videoData){
        // Only a null payload or result 0 counts as failure. The player is hidden so the failure
        // tip underneath is visible.
        if(videoData == null || videoData.getResult() == 0){
            if(videoPlayer != null){
                videoPlayer.setVisibility(GONE);
            }
            tipView.showFailedTip(); return;
        }
        tipView.hideTip();
        // The holder is created once per view and keeps the same detach callback for its lifetime.
        if(videoHolder == null){
            videoHolder = new PlayerHolder();
            videoHolder.setCallback(dataListener);
        }
        // A player is obtained and added only while the holder reports it is not attached, so
        // repeated loads reuse the existing player.
        if(!videoHolder.isAttached()){
            videoPlayer = videoHolder.obtainPlayer(getContext());
            addView(videoPlayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if(videoPlayer != null){
            videoPlayer.setMainVideoCallback(playerCallback);
            // Stops any running clip before the new one is loaded with an empty title and the
            // player is made visible.
            videoPlayer.stopPlayback();
            videoPlayer.loadVideo(videoData, "");
            videoPlayer.setVisibility(VISIBLE);
        }
    }

    public final PlayerHolder.PlayerCallback dataListener = new PlayerHolder.PlayerCallback() {
        @Override
        public void onDetached() {
            // Clears the reference so the null checks in loadVideo and onComplete skip a player
            // this view no longer owns.
            videoPlayer = null;
        }
    };


    public final MainZhiVideoPlayer.MainVideoCallback playerCallback = new MainZhiVideoPlayer.MainVideoCallback() {
        @Override
        public void onStart() {
            if(callback != null){
                callback.onPlay();
            }
        }

        @Override
        public void onComplete() {
            // Hiding the finished player exposes the cover beneath it again.
            if(videoPlayer != null){
                videoPlayer.setVisibility(GONE);
            }
        }
    };


    @Override
    public void onRetryClicked(View view) {
        if(callback != null){
            callback.onRefresh();
        }
    }

    @Override
    public void onContinueClicked(View view) {}

    public void releaseHolder(){
        // Detaches the shared player only when this view's holder is the one attached to it.
        if(videoHolder != null && videoHolder.isAttached()){
            PlayerHolder.detachSharedPlayer();
        }
    }

    public interface VideoViewCallback {
        void onPlay();

        void onRefresh();
    }
}
