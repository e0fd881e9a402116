/*
 * Fallback attachment view for attachment kinds that have no dedicated view: it inflates a layout
 * with one message TextView, which bindData fills with a fixed upgrade prompt and setMessage
 * replaces with caller text.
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
 * 显示不支持类型的附件
 */
public class AttachmentViewUnsupportedType extends AttachmentView {
    public TextView messageView;

    public AttachmentViewUnsupportedType(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewUnsupportedType(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewUnsupportedType(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_unsupported_type, this, true);
        messageView = findViewById(R.id.tv_message);
    }

    @Override
    public View getAttTitleView() {
        return null;
    }

    @Override
    public void bindData() {
        // 默认显示文本
        messageView.setText("当前版本不支持该类型，\n请升级客户端");
    }

    /**
     * Replaces the prompt, but the next bindData call writes the default text back, so call this
     * after binding.
     */
    public void setMessage(String message) {
        messageView.setText(message);
    }
}
