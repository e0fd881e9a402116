package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.hyphenate.chat.EMMessage;

import app.attachment.AttachmentViewFactory;

/**
 * Bubble of a message that carries an attachment: the card view made for the attachment's type.
 */
public class AttachmentMessageView extends FrameLayout {

    public AttachmentView attachmentView;
    public EMMessage message;

    public AttachmentMessageView(Context context) {
        super(context);
    }

    public AttachmentMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(Attachment attachment, EMMessage message) {
        this.message = message;
        removeAllViews();
        attachmentView = AttachmentViewFactory.createView(getContext(), attachment);
        if (attachmentView != null) {
            attachmentView.setAttachment(attachment);
            attachmentView.bindData();
            addView(attachmentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
