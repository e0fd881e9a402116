/*
 * Plays a video attachment inline: a black frame stacks a video container under a cover view that
 * shows video info, upload state and a play control. Play clicks ask the VideoListener for
 * playable data asynchronously. A successful result hides the cover and binds the data into a
 * player from a lazily made VideoViewFactory; any other result is shown as a toast. When playback
 * completes the player is hidden and the cover returns, and when the factory releases the player
 * the reference is dropped.
 */
package com.elnoren.webkit.layer.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.webkit.layer.bean.AttDom;
import com.elnoren.webkit.layer.bean.AttVideoUploadInfo;
import com.elnoren.webkit.layer.data.VideoData;
import com.elnoren.webkit.layer.video.VideoCoverView;
import com.elnoren.webkit.layer.video.VideoView;

import app.base.lifecycle.AppLifecycleManager;
import app.util2.ToastUtils2;
import app.core.media.video.player.VideoViewFactory;

/**
 * 视频附件view
 */

public class AttVideoDomView extends FrameLayout implements VideoCoverView.PlayListener {

    public VideoCoverView coverView;
    public FrameLayout videoContainer;
    public VideoView videoView;

    public AttDom attachmentDom;

    public View.OnLongClickListener longClickListener;
    public VideoListener videoListener;

    public VideoViewFactory videoViewFactory;
    public boolean portrait;

    public AttVideoDomView(@NonNull Context context) {
        this(context, null);
    }

    public AttVideoDomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttVideoDomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Order matters: the container is added first, so the cover, added second, is drawn above any
     * player placed in the container.
     */
    private void initViews() {
        videoContainer = new FrameLayout(getContext());
        addView(videoContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        coverView = new VideoCoverView(getContext());
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Prefers the video title and falls back to the name of the alternate attachment field; if
     * neither is present the title stays empty.
     */
    private String getVideoTitle() {
        String title = "";
        Attachment attachment = attachmentDom.getAttachment();
        if (attachment.getAtt_video() != null) {
            title = attachment.getAtt_video().getFileTitle();
        } else if (attachment.getAtt_dalnetia() != null) {
            title = attachment.getAtt_dalnetia().getName();
        }
        return title;
    }

    public interface VideoListener {
        void onVideoClick(Attachment attachment);
        void fetchVideoData(Attachment attachment, VideoDataCallback callback);

        interface VideoDataCallback {
            void onVideoData(VideoData videoData);
        }
    }

    public AttDom getAttachmentDom() {
        return attachmentDom;
    }

    /**
     * The width comes from the DOM bounds stored on the model, not from the video's own
     * dimensions.
     */
    public int getVideoWidth() {
        return attachmentDom != null ? attachmentDom.getDomBounds().getWidth() : 0;
    }

    /**
     * Also refreshes the cover and, if a player already exists, points it at the new attachment.
     * Orientation comes from the video size: 720 by 1280 is portrait, 1280 by 720 is not.
     */
    public void setAttachmentDom(AttDom attachmentDom) {
        this.attachmentDom = attachmentDom;
        if (attachmentDom != null && attachmentDom.getAttachment() != null) {
            AttVideo attVideo = this.attachmentDom.getAttachment().getAtt_video();
            // The AttVideo may be absent (e.g. cloud-disk files). Equal width and height count as landscape.
            portrait = attVideo != null && attVideo.getVideoWidth() < attVideo.getVideoHeight();
            if (attVideo != null) {
                coverView.setVideoInfo(attVideo);
            }
            coverView.setPlayListener(this);
            if (videoView != null) {
                videoView.setAttachment(this.attachmentDom.getAttachment());
            }
        }
    }

    /**
     * Keeps a copy of the listener so the player callback can invoke it when the player reports a
     * play click.
     */
    @Override
    public void setOnLongClickListener(@Nullable OnLongClickListener l) {
        longClickListener = l;
        super.setOnLongClickListener(l);
    }

    public void setUploadInfo(AttVideoUploadInfo uploadInfo) {
        if (coverView != null) {
            coverView.setUploadInfo(uploadInfo);
        }
    }

    public void setVideoListener(VideoListener listener) {
        this.videoListener = listener;
    }

    /**
     * Ignores the click when no listener or model is set. A result of 1 starts playback, any other
     * result shows its message, and a null response does nothing.
     */
    @Override
    public void onPlayClick() {
        if (videoListener != null && attachmentDom != null) {
            videoListener.fetchVideoData(attachmentDom.getAttachment(), new VideoListener.VideoDataCallback() {
                @Override
                public void onVideoData(VideoData videoData) {
                    if (videoData != null) {
                        if (videoData.getResult() == 1) {
                            AttVideoDomView.this.playVideo(videoData);
                        } else {
                            ToastUtils2.showToast(AppLifecycleManager.getInstance().getApplication(), videoData.getMsg());
                        }
                    }
                }
            });
        }
    }

    /**
     * Forwards player events. A play click is passed to the stored long-click listener with this
     * view as the source. Completion hides the player and shows the cover again.
     */
    public class VideoPlayerCallback implements VideoView.VideoViewListener {

        @Override
        public void onPlayClick() {
            if (longClickListener != null) {
                longClickListener.onLongClick(AttVideoDomView.this);
            }
        }

        @Override
        public void onComplete() {
            if (videoView!= null) {
                videoView.setVisibility(GONE);
            }
            coverView.setVisibility(VISIBLE);
        }
    }

    private void playVideo(VideoData videoData) {
        coverView.setVisibility(GONE);
        // The factory and its release callback are made once. The callback restores the cover and
        // clears videoView, so the null check below skips binding until a new player is assigned.
        if (videoViewFactory == null) {
            videoViewFactory = new VideoViewFactory();
            videoViewFactory.setReleaseCallback(()->{
                coverView.setVisibility(VISIBLE);
                videoView = null;
            });
        }
        // A player is created and added to the container only when the factory reports that none
        // exists; otherwise the existing videoView is reused.
        if (!videoViewFactory.isCreated()) {
            videoView = videoViewFactory.createVideoView(getContext());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            videoContainer.addView(videoView, lp);
        }
        String title = getVideoTitle();
        // The listener and attachment are set before binding, and fullscreen is exited first so
        // playback starts inline.
        if (videoView != null) {
            videoView.setVideoViewListener(new VideoPlayerCallback());
            videoView.setAttachment(attachmentDom == null ? null : attachmentDom.getAttachment());
            videoView.exitFullscreen();
            videoView.bindVideo(videoData, title);
            videoView.setVisibility(VISIBLE);
        }
    }

    /**
     * Retrying an upload is delegated to the listener's onVideoClick with the current attachment.
     */
    @Override
    public void onRetryUpload() {
        if (videoListener!= null && attachmentDom != null) {
            videoListener.onVideoClick(attachmentDom.getAttachment());
        }
    }

    public boolean isPortrait() {
        return portrait;
    }
}
