package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttLinker;

/**
 * Card of a link (type 31), titled with the link's title.
 */
public class ViewAttachmentNewLinker extends AttachmentCardView {

    public ViewAttachmentNewLinker(@NonNull Context context) {
        this(context, null);
    }

    public ViewAttachmentNewLinker(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewAttachmentNewLinker(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean bindCard(Attachment attachment) {
        AttLinker linker = attachment.getAtt_linker();
        if (linker == null) {
            return false;
        }
        iconView.setImageResource(R.drawable.lib_attachment_icon_att_weburl2);
        setTitle(linker.getTitle());
        setContent(null);
        return true;
    }
}
