package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.attachment.model.AttNoteVideo;

import app.attachment.AttachmentOpener;
import com.elnoren.mobile.group.ViewAttachmentCardBase;

/**
 * Attachment view of a video (types 28 and 29): cover and title; a tap plays the video.
 */
public class ViewAttachmentVideo extends ViewAttachmentCardBase {

    public ViewAttachmentVideo(Context context) {
        super(context);
    }

    public ViewAttachmentVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindAttachment(Attachment att, boolean enableOpenBroswer) {
        if (att == null) {
            return;
        }
        AttVideo video = att.getAtt_video();
        AttNoteVideo noteVideo = att.getAtt_noteVideo();
        if (video != null) {
            showCard(video.getCoverUrl(), R.drawable.ic_video_file, video.getFileTitle(), null);
        } else if (noteVideo != null) {
            showCard(noteVideo.getCoverUrl(), R.drawable.ic_video_file, noteVideo.getFileTitle(), null);
        } else {
            return;
        }
        bindClicks(att, enableOpenBroswer);
    }

    @Override
    public void openAttachment(Attachment attachment) {
        AttachmentOpener.openVideo(getContext(), attachment);
    }
}
