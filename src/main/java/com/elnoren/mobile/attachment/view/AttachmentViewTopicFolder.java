/*
 * Shows a topic folder attachment of type 47 as a row with an icon and a name. The constructors
 * store the context and inflate the layout into this view. bindData sets the name, sends card
 * clicks to the operation callback behind an isFastClick guard, and shows or hides the remove
 * button by status. For any other attachment bindData returns without touching the view, so
 * earlier content and listeners stay in place.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttTopicFolder;
import com.makeramen.roundedimageview.RoundedImageView;

import app.base2.util.StringUtils2;

/**
 * 话题夹
 *
 */
public class AttachmentViewTopicFolder extends AttachmentView {

    public Context context;
    public RoundedImageView iconImage;
    public TextView nameView;
    public View removeView;
    public ViewGroup containerLayout;

    public AttachmentViewTopicFolder(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewTopicFolder(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewTopicFolder(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // With a non-null root, this two-argument inflate attaches the layout to this view. The
        // lookups that follow depend on that.
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_topic_folder, this);
        iconImage = findViewById(R.id.ivIcon);
        nameView = findViewById(R.id.tvName);
        removeView = findViewById(R.id.iv_remove);
        containerLayout = findViewById(R.id.llContainer);
    }

    @Override
    public void bindData() {

        if (attachment == null || attachment.getAttachmentType() != 47
                || attachment.getAtt_topicfolder() == null) {
            return;
        }

        AttTopicFolder attTopicFolder = attachment.getAtt_topicfolder();
        nameView.setText(attTopicFolder.getName());
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils2.isFastClick()) {
                    return;
                }
                // operationCallback is read when the click happens. A click that isFastClick
                // rejects, or one with no callback set, does nothing.
                OperationCallback callback = operationCallback;
                if (callback != null) {
                    callback.onOperation(attachment);
                }
            }
        });

        // Status 1 shows the remove button and sends its clicks to notifyListeners. Any other
        // status hides it and clears its listener.
        if (status == 1) {
            removeView.setVisibility(View.VISIBLE);
            removeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyListeners();
                }
            });
        } else {
            removeView.setVisibility(View.GONE);
            removeView.setOnClickListener(null);
        }
        adjustMargin(removeView, containerLayout);
    }

    @Override
    public View getAttTitleView() {
        // The name view is what callers get as the title view.
        return nameView;
    }

}
