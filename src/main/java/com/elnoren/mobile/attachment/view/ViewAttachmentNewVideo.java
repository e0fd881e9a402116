package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttVideo;

import java.util.Locale;

/**
 * Card of a video (types 28 and 29): cover, title and length.
 */
public class ViewAttachmentNewVideo extends AttachmentCardView {

    public ViewAttachmentNewVideo(@NonNull Context context) {
        this(context, null);
    }

    public ViewAttachmentNewVideo(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewAttachmentNewVideo(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean bindCard(Attachment attachment) {
        AttVideo video = attachment.getAtt_video();
        if (video == null) {
            return false;
        }
        setIcon(video.getCoverUrl(), R.drawable.lib_attachment_icon_video);
        setTitle(video.getFileTitle());
        setContent(video.getVideoLength() > 0 ? formatLength(video.getVideoLength()) : null);
        playView.setImageResource(R.drawable.lib_attachment_icon_video_play);
        playView.setVisibility(VISIBLE);
        return true;
    }

    /**
     * Formats a length in seconds as m:ss, or h:mm:ss from an hour on.
     */
    public static String formatLength(long seconds) {
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long rest = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, rest);
        }
        return String.format(Locale.US, "%d:%02d", minutes, rest);
    }
}
