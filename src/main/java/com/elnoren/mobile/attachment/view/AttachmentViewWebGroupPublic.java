/*
 * Shows a compact web-link attachment for a public group: it inflates a fixed layout, and bindData
 * puts the page title into contentView and installs a click handler. Anything other than type 25
 * with web page data goes to reset() instead.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttWebPage;

import app.base2.util.StringUtils2;

/**
 * 显示网址的附件
 */
public class AttachmentViewWebGroupPublic extends AttachmentView {

    public ImageView iconView;
    public TextView titleView;
    public TextView contentView;

    public AttachmentViewWebGroupPublic(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewWebGroupPublic(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewWebGroupPublic(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FrameLayout.inflate(getContext(), R.layout.lib_attachment_view_web_group_public, this);
        initViews();
    }

    /**
     * titleView is only exposed through getAttTitleView. bindData writes into contentView.
     */
    private void initViews() {
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        iconView = findViewById(R.id.iv_remove);
    }

    @Override
    public View getAttTitleView() {
        return titleView;
    }

    @Override
    public void bindData() {
        if (attachment == null || attachment.getAttachmentType() != 25) {
            reset();
            return;
        }
        AttWebPage webpage = attachment.getAtt_web();
        if (webpage == null) {
            reset();
            return;
        }

        // emptyIfNull keeps a null title out of setText. The text shown here is the page title,
        // not its content.
        contentView.setText(emptyIfNull(webpage.getTitle()));
        // Clicks that StringUtils2.isFastClick() flags are dropped. Other clicks pass the
        // attachment held at click time to operationCallback, when one is set.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StringUtils2.isFastClick()) {
                    return;
                }
                if (operationCallback != null) {
                    operationCallback.onOperation(attachment);
                }
            }
        });
    }

    /**
     * Maps null to an empty string and returns any other value unchanged.
     */
    private String emptyIfNull(String title) {
        if (title == null) return "";
        return title;
    }
}
