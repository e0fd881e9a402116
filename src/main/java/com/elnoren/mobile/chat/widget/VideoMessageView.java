package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.hyphenate.chat.EMMessage;

import app.attachment.AttachmentOpener;

/**
 * Bubble of a video message: the cover (with a spinner while it loads) and the length; a tap
 * plays the video.
 */
public class VideoMessageView extends FrameLayout {

    /** Attachment type of a video. */
    public static final int ATTACHMENT_TYPE_VIDEO = 29;

    public AutoVideoView videoView;
    public View loadingView;

    public VideoMessageView(Context context) {
        super(context);
        init(context);
    }

    public VideoMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_video_message, this, true);
        videoView = (AutoVideoView) findViewById(R.id.v_auto_video);
        loadingView = findViewById(R.id.pb_video_loading);
    }

    /**
     * Shows video of message with the cover at coverUrl; returns false when there is no cover to
     * load.
     */
    public boolean bind(EMMessage message, final String coverUrl, final AttVideo video) {
        videoView.setType(message.direct() == EMMessage.Direct.SEND
                ? AutoVideoView.TYPE.TYPE_CHAT_RIGHT : AutoVideoView.TYPE.TYPE_CHAT_LEFT);
        videoView.playButton.setVisibility(VISIBLE);
        videoView.setDuration(video.getVideoLength());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Attachment attachment = new Attachment();
                attachment.setAttachmentType(ATTACHMENT_TYPE_VIDEO);
                attachment.setAtt_video(video);
                AttachmentOpener.openVideoActivity(getContext(), attachment);
            }
        });
        if (TextUtils.isEmpty(coverUrl)) {
            loadingView.setVisibility(GONE);
            videoView.coverView.setImageResource(R.drawable.dynamic_place_holder);
            return false;
        }
        Glide.with(getContext()).load(coverUrl).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, @Nullable Transition<? super Drawable> transition) {
                // a recycled bubble may show another video by now
                if (coverUrl.equals(getTag())) {
                    videoView.coverView.setImageDrawable(resource);
                }
                loadingView.setVisibility(GONE);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                videoView.coverView.setImageResource(R.drawable.dynamic_place_holder);
                loadingView.setVisibility(GONE);
            }
        });
        return true;
    }
}
