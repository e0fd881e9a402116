package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttBook;

/**
 * Card of a book attachment (type 39): cover, title and summary.
 */
public class AttachmentViewBook extends AttachmentCardView {

    public AttachmentViewBook(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewBook(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewBook(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean bindCard(Attachment attachment) {
        AttBook book = attachment.getAtt_book();
        if (book == null) {
            return false;
        }
        setIcon(book.getBookCoverUrl(), R.drawable.lib_attachment_icon_book);
        setTitle(book.getBookTitle());
        setContent(book.getBookContent());
        return true;
    }
}
