/*
 * Placeholder attachment view for a red packet: it inflates a fixed layout with one message
 * TextView and binds nothing from the attachment. The constructors chain to the three-argument
 * one, which inflates the layout and sets the text colour, and setStyle can later change that
 * colour.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;

/**
 *
 * 显示红包的附件
 */
public class AttachmentViewUnsupportedRedPacket extends AttachmentView {
    public TextView messageView;

    public AttachmentViewUnsupportedRedPacket(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewUnsupportedRedPacket(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewUnsupportedRedPacket(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_unsupported_red_packet, this, true);
        messageView = findViewById(R.id.tv_message);
        messageView.setTextColor(0xff999999);
    }

    @Override
    public View getAttTitleView() {
        return null;
    }

    @Override
    public void bindData() {

    }

    @Override
    public void setStyle(int style) {
        super.setStyle(style);
        // Only style 1 changes the colour. Any other style keeps whatever colour was set last, so
        // moving from style 1 to another value does not bring back 0xff999999.
        if (style == 1) {
            messageView.setTextColor(0xff333333);
        }
    }
}
