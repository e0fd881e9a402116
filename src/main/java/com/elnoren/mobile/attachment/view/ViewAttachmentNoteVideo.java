package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttNoteVideo;

/**
 * Card of a video inside a note (type 51): cover and title.
 */
public class ViewAttachmentNoteVideo extends AttachmentCardView {

    public ViewAttachmentNoteVideo(@NonNull Context context) {
        this(context, null);
    }

    public ViewAttachmentNoteVideo(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewAttachmentNoteVideo(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean bindCard(Attachment attachment) {
        AttNoteVideo noteVideo = attachment.getAtt_noteVideo();
        if (noteVideo == null) {
            return false;
        }
        setIcon(noteVideo.getCoverUrl(), R.drawable.lib_attachment_icon_video);
        setTitle(noteVideo.getFileTitle());
        setContent(null);
        playView.setImageResource(R.drawable.lib_attachment_icon_video_play);
        playView.setVisibility(VISIBLE);
        return true;
    }
}
