package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.attachment.videoupload.VideoAttachmentManager;
import app.util2.CommonUtils2;

import java.util.Locale;

/**
 * Preview of a chat video: its cover with a play button and the length. The type tells which side
 * of the chat the bubble is on.
 */
public class AutoVideoView extends FrameLayout {

    public enum TYPE {
        TYPE_CHAT_LEFT,
        TYPE_CHAT_RIGHT
    }

    public ImageView coverView;
    public View playButton;
    public TextView durationView;
    public TYPE type = TYPE.TYPE_CHAT_LEFT;

    public AutoVideoView(Context context) {
        super(context);
        init(context);
    }

    public AutoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_auto_video, this, true);
        coverView = (ImageView) findViewById(R.id.iv_video_cover);
        playButton = findViewById(R.id.iv_video_play);
        durationView = (TextView) findViewById(R.id.tv_video_duration);
    }

    /**
     * Puts the length on the side away from the bubble's tail.
     */
    public void setType(TYPE type) {
        this.type = type;
        LayoutParams params = (LayoutParams) durationView.getLayoutParams();
        params.gravity = android.view.Gravity.BOTTOM
                | (type == TYPE.TYPE_CHAT_RIGHT ? android.view.Gravity.START : android.view.Gravity.END);
        durationView.setLayoutParams(params);
    }

    /**
     * Shows a local video (one still being sent): its first frame, or else its file, and its
     * length.
     */
    public void setVideoInfo(VideoAttachmentManager.VideoInfo videoInfo) {
        if (videoInfo.getThumbnail() != null) {
            coverView.setImageBitmap(videoInfo.getThumbnail());
        } else if (videoInfo.getFilePath() != null) {
            CommonUtils2.loadImage(getContext(), videoInfo.getFilePath(), coverView, R.drawable.dynamic_place_holder);
        }
        setDuration(videoInfo.getDuration() / 1000);
    }

    /**
     * Shows the length in seconds as m:ss; nothing for an unknown length.
     */
    public void setDuration(long seconds) {
        if (seconds <= 0) {
            durationView.setText("");
            return;
        }
        durationView.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
    }
}
