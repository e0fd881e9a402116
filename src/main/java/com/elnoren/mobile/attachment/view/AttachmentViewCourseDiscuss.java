/*
 * Renders a course discussion attachment as a row with an icon, a title and an optional remove
 * button. The host sets the base-class fields attachment and status, then calls bindData. bindData
 * fills the child views from getAtt_course_discuss, or calls reset when the attachment or that
 * data is null. A tap on the row passes the bound attachment to operationCallback, and a tap on
 * the remove icon calls notifyListeners. getAttTitleView exposes the title view.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.bean.AttCourseDiscuss;

import app.media.image.ImageLoader2;
import app.base2.util.StringUtils2;

public class AttachmentViewCourseDiscuss extends AttachmentView {
    public ViewGroup groupContainer;
    public ImageView groupIcon;
    public TextView titleView;
    public ImageView removeIcon;

    public AttachmentViewCourseDiscuss(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewCourseDiscuss(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewCourseDiscuss(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflation must come before the findViewById calls below. With attachToRoot true, the
        // layout's views become children of this view, so the lookups find them; run in the other
        // order, every field would be null.
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_course_discuss, this, true);

        groupContainer = findViewById(R.id.group);
        groupIcon = findViewById(R.id.iv_group_icon);
        titleView = findViewById(R.id.tv_name);
        removeIcon = findViewById(R.id.iv_remove);
    }

    @Override
    public void bindData() {
        if (attachment != null && attachment.getAtt_course_discuss() != null) {
            AttCourseDiscuss discuss = attachment.getAtt_course_discuss();
            final String logo = discuss.getLogo();
            // An empty logo falls back to the bundled topic drawable. Otherwise the loader gets
            // the URL and the same drawable in both of its resource arguments, and the icon gets a
            // fixed background color.
            if (StringUtils2.isEmpty(logo)) {
                groupIcon.setImageResource(R.drawable.lib_attachment_ic_course_topic);
            } else {
                ImageLoader2.loadImage(getContext(), logo, groupIcon, R.drawable.lib_attachment_ic_course_topic, R.drawable.lib_attachment_ic_course_topic);
                groupIcon.setBackgroundColor(Color.parseColor("#dddee0"));
                groupIcon.setVisibility(VISIBLE);
            }

            // An empty title shows a fixed fallback label instead of hiding the view, so in this
            // branch the title view always holds text.
            if (StringUtils2.isEmpty(discuss.getTitle())) {
                titleView.setText("讨论");
            } else {
                titleView.setText(discuss.getTitle());
                titleView.setVisibility(VISIBLE);
            }

            // Only status 1 shows the remove icon. Any other value hides it and clears its
            // listener, so a reused view does not keep a handler from an earlier bind.
            if (status == 1) {
                removeIcon.setVisibility(VISIBLE);
                removeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyListeners();
                    }
                });
            } else {
                removeIcon.setVisibility(GONE);
                removeIcon.setOnClickListener(null);
            }
            adjustMargin(removeIcon, groupContainer);
            setupClickListener();
        } else {
            reset();
        }
    }

    @Override
    public View getAttTitleView() {
        return titleView;
    }

    private void setupClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads the attachment field when tapped, not when bound, so a later
                // bind changes what is passed without registering again.
                if (operationCallback != null) {
                    operationCallback.onOperation(attachment);
                }
            }
        });
    }
}
