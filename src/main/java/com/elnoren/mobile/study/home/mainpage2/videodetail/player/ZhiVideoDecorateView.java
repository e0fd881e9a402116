/*
 * Stacks three full-size overlay children (a cover, a next-video preview with a countdown, and a
 * tip panel) in one frame, each added hidden, and records in state which overlay mode was last
 * requested. Each show method sets state, prepares its child and makes the frame visible, while
 * hiding the frame with GONE resets state to 0. Events from the preview and tip children are
 * turned into the three DecorateViewCallback calls, which the owning player uses to resume, cancel
 * or finish.
 */
package com.elnoren.mobile.study.home.mainpage2.videodetail.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;

/**
 * 视频的统一装饰视图，用于展示封面/下一个预告/文件大小提示/重放提示
 */
public class ZhiVideoDecorateView extends FrameLayout {
    
    /**
     * ZhiVideoPlayer implements this and registers itself. Preview cancel comes from the preview's
     * onPlayNext, preview finish from its onDismiss, and tip click from either tip button.
     */
    public interface DecorateViewCallback {
        
        void onPreviewCancel();
        
        void onPreviewFinish();
        
        void onTipClick();
    }
    
    public VideoCoverView coverView;
    public VideoNextPreview nextPreview;
    public VideoTipView tipView;
    
    public DecorateViewCallback callback;
    
    public static final int MODE_COVER = 1;
    public static final int MODE_NEXT_PREVIEW = 2;
    public static final int MODE_TIME_TIP = 3;
    public static final int MODE_REPLAY_TIP = 4;
    
    /**
     * Holds one of the MODE_ constants, or 0 once the frame has been set to GONE; another player
     * reads it to rebuild the same overlay.
     */
    public int state;
    
    public ZhiVideoDecorateView(@NonNull Context context) {
        this(context, null);
    }
    
    public ZhiVideoDecorateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * The listener fields are initialised before this body runs, so the children receive non-null
     * callbacks. Children are added as cover, preview, tip, so later ones draw above earlier ones.
     */
    public ZhiVideoDecorateView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCoverView();
        initNextPreview();
        initTipView();
    }
    
    private void initCoverView() {
        coverView = new VideoCoverView(getContext());
        addView(coverView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT));
        coverView.setVisibility(GONE);
    }
    
    private void initNextPreview() {
        nextPreview = new VideoNextPreview(getContext());
        nextPreview.setVideoNextViewCallback(nextPreviewListener);
        addView(nextPreview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT));
        nextPreview.setVisibility(GONE);
    }
    
    private void initTipView() {
        tipView = new VideoTipView(getContext());
        tipView.setVideoTipCallback(tipListener);
        addView(tipView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT));
        tipView.setVisibility(GONE);
    }
    
    /**
     * Reads the preview's countdown field directly, so another player can show its preview from
     * that value.
     */
    public int getNextPreviewCountdownTime() {
        return nextPreview.countdown;
    }
    
    public void setDecorateViewCallback(DecorateViewCallback callback) {
        this.callback = callback;
    }
    
    /**
     * Turns off the cover's play and time indicators before binding; the preview and tip keep
     * whatever visibility they had.
     */
    public void showCover(VideoItem videoItem) {
        state = MODE_COVER;
        coverView.setShowPlay(false);
        coverView.setShowTime(false);
        coverView.bind(videoItem);
        setVisibility(VISIBLE);
    }
    
    public void cancelNextPreview() {
        nextPreview.cancelCountdown();
    }
    
    /**
     * Hides the tip so it does not cover the preview; countDown is passed on unchanged.
     */
    public void showNextPreview(VideoItem videoItem, int countDown) {
        state = MODE_NEXT_PREVIEW;
        nextPreview.bind(videoItem, countDown);
        tipView.setVisibility(GONE);
        setVisibility(VISIBLE);
    }
    
    public void showTimeTip(long fileLength) {
        state = MODE_TIME_TIP;
        nextPreview.setVisibility(GONE);
        tipView.showMobileDataTip(fileLength);
        setVisibility(VISIBLE);
    }
    
    public void showReplayTip() {
        state = MODE_REPLAY_TIP;
        nextPreview.setVisibility(GONE);
        tipView.showFailedTip();
        setVisibility(VISIBLE);
    }
    
    public void setNextPreviewEnabled(boolean isLandscape) {
        nextPreview.setLandscape(isLandscape);
    }
    
    /**
     * The callbacks below also hide the frame through here, so a hidden frame never reports an old
     * mode. Values other than GONE leave state as it is.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == GONE) {
            state = 0;
        }
        super.setVisibility(visibility);
    }
    
    /* *********************************** Listener *************************************** */
    
    public final VideoNextPreview.VideoNextPreviewCallback nextPreviewListener = new VideoNextPreview.VideoNextPreviewCallback() {
        // Hides the frame before notifying, so the callback already sees state 0.
        @Override
        public void onPlayNext() {
            setVisibility(GONE);
            if (callback != null) {
                callback.onPreviewCancel();
            }
        }
        
        @Override
        public void onDismiss() {
            setVisibility(GONE);
            if (callback != null) {
                callback.onPreviewFinish();
            }
        }
    };
    
    public final VideoTipView.VideoTipCallback tipListener = new VideoTipView.VideoTipCallback() {
        @Override
        public void onContinueClicked(View view) {
            tipView.hideTip();
            if (callback != null) {
                callback.onTipClick();
            }
        }
        
        // Retry is handled the same way as continue: the tip is hidden and onTipClick is reported.
        @Override
        public void onRetryClicked(View view) {
            onContinueClicked(view);
        }
    };
    
}
