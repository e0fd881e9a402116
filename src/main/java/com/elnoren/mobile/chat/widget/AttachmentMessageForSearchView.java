package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentView;

import app.attachment.AttachmentViewFactory;

/**
 * Shows the attachment of a found chat record in the card view made for its type.
 */
public class AttachmentMessageForSearchView extends FrameLayout {

    public AttachmentView attachmentView;

    public AttachmentMessageForSearchView(@NonNull Context context) {
        super(context);
    }

    public AttachmentMessageForSearchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAttachment(Attachment attachment) {
        removeAllViews();
        attachmentView = AttachmentViewFactory.createView(getContext(), attachment);
        if (attachmentView != null) {
            attachmentView.setAttachment(attachment);
            attachmentView.bindData();
            addView(attachmentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
