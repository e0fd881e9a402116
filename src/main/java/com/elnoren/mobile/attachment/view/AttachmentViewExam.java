/*
 * Renders a course exam attachment as a header image, a title and an optional remove button.
 * bindData requires type 34 and exam data from getAtt_course_ceyan. If either is missing, it calls
 * reset, which here also clears the row click listener. On a successful bind, the row forwards
 * taps to operationCallback, and status 1 shows a remove button that calls notifyListeners.
 * getAttTitleView returns the title view.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttCourseCeyan;
import com.makeramen.roundedimageview.RoundedImageView;

import app.media.image.ImageLoader2;

public class AttachmentViewExam extends AttachmentView {
    public RoundedImageView headerIcon;
    public ViewGroup contentContainer;
    public TextView titleView;
    public View removeView;

    public AttachmentViewExam(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewExam(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewExam(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // initViews inflates with getContext, which the super constructor has set by this point.
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.lib_attachment_view_exam, this, true);

        headerIcon = findViewById(R.id.ivExamHeader);
        titleView = findViewById(R.id.tvExamTitle);
        removeView = findViewById(R.id.iv_remove);
        contentContainer = findViewById(R.id.rlContentContainer);
    }

    @Override
    public void reset() {
        // The base reset runs first. Then the row listener set by bindData is removed, so a view
        // later bound to invalid data stops forwarding taps.
        super.reset();
        setOnClickListener(null);
    }

    @Override
    public void bindData() {
        // 34 is the course exam attachment type
        if (attachment == null || attachment.getAttachmentType() != 34
                || attachment.getAtt_course_ceyan() == null) {
            reset();
            return;
        }

        AttCourseCeyan examInfo = attachment.getAtt_course_ceyan();
        String name = examInfo.getTitle();
        String imageurl = examInfo.getLogo();
        // An empty logo hides the header icon. A non-empty logo makes it visible again, so a
        // reused view shows it.
        if (TextUtils.isEmpty(imageurl)) {
            headerIcon.setVisibility(GONE);
        } else {
            headerIcon.setVisibility(VISIBLE);
            ImageLoader2.loadImage(getContext(), imageurl, headerIcon);
        }

        // The title is set as given, including null or empty text, so a reused view never keeps an
        // earlier title.
        titleView.setText(name);

        // Clickable is set to true right before the check, so the listener below is attached on
        // every successful bind.
        setClickable(true);
        if (isClickable()) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (operationCallback != null) {
                        operationCallback.onOperation(attachment);
                    }
                }
            });
        }

        // Status 1 shows the remove view wired to notifyListeners. Other values hide it and clear
        // the listener, so a recycled view drops an earlier handler.
        if (status == 1) {
            removeView.setVisibility(VISIBLE);
            removeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyListeners();
                }
            });
        } else {
            removeView.setVisibility(GONE);
            removeView.setOnClickListener(null);
        }
        adjustMargin(removeView, contentContainer);
    }

    @Override
    public View getAttTitleView() {
        return titleView;
    }
}
