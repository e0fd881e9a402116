/*
 * Shows a course attachment taken from getAtt_lesson as a row with a rounded icon, the course
 * name, the creator name and an optional remove button. bindData fills these views from the
 * base-class attachment field and uses status to decide whether removal is offered. When the
 * attachment or its course data is null, it calls reset instead. Taps on the row go to
 * operationCallback with the bound attachment, and the remove icon calls notifyListeners.
 * getAttTitleView returns the course name view.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.Att_CourseInfo;
import com.makeramen.roundedimageview.RoundedImageView;

import app.media.image.ImageLoader2;
import app.base2.util.StringUtils2;

public class AttachmentViewCourseInfo extends AttachmentView {
    public LinearLayout courseInfoContainer;
    public RoundedImageView courseIcon;
    public TextView classNameView;
    public TextView tagView;
    public TextView creatorView;
    public ImageView removeIcon;

    public AttachmentViewCourseInfo(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewCourseInfo(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewCourseInfo(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The layout must be inflated into this view before the lookups below. With attachToRoot
        // true, its children become findable here.
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_course_info, this, true);

        courseInfoContainer = findViewById(R.id.course_info);
        courseIcon = findViewById(R.id.iv_course_icon);
        classNameView = findViewById(R.id.tvClassName);
        tagView = findViewById(R.id.tv_tag);
        creatorView = findViewById(R.id.tv_course_creator);
        removeIcon = findViewById(R.id.iv_remove);
    }

    @Override
    public void bindData() {
        if (attachment != null && attachment.getAtt_lesson() != null) {
            Att_CourseInfo courseInfo = attachment.getAtt_lesson();
            final String courseName = courseInfo.getName();
            final String courseIconSrc = courseInfo.getImageurl();
            String creator = courseInfo.getUname();

            // The icon is made visible and loaded on every successful bind without an emptiness
            // check on the URL. The default image resource is passed to the loader alongside it.
            courseIcon.setVisibility(VISIBLE);
            ImageLoader2.loadImage(getContext(), courseIconSrc, courseIcon, R.drawable.lib_attachment_icon_default_image);

            // An empty name hides its view. A non-empty name is set and shown, so getAttTitleView
            // returns a view that holds the text.
            if (StringUtils2.isEmpty(courseName)) {
                classNameView.setVisibility(GONE);
            } else {
                classNameView.setText(courseName);
                classNameView.setVisibility(VISIBLE);
            }

            // The creator line follows the same rule as the name: empty or null text hides it, so
            // a reused view does not show a creator from an earlier bind.
            if (StringUtils2.isEmpty(creator)) {
                creatorView.setVisibility(GONE);
            } else {
                creatorView.setText(creator);
                creatorView.setVisibility(VISIBLE);
            }

            // Only status 1 shows the remove icon and wires it to notifyListeners. Other values
            // hide it and clear the listener, so an earlier handler is not left behind.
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
            // adjustMargin receives the remove icon and the container after the icon's visibility
            // has been set, so it sees the state just chosen.
            adjustMargin(removeIcon, courseInfoContainer);
            setupClickListener();
        } else {
            reset();
        }
    }

    @Override
    public View getAttTitleView() {
        return classNameView;
    }

    private void setupClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operationCallback != null) {
                    // The attachment field is read at tap time, so the row always forwards
                    // whatever attachment is bound when the tap happens.
                    operationCallback.onOperation(attachment);
                }
            }
        });
    }
}
