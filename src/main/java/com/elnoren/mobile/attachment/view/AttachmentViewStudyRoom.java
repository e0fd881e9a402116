/*
 * Shows a study room attachment as a row with an icon, the user name and a remove button. The
 * three-argument constructor, which the other two reach, inflates the layout into this view and
 * caches the children. bindData fills the name from the attachment's study room payload, shows or
 * hides the remove button by status and sends card clicks to the operation callback. If the
 * payload is missing, the view is reset. This bindData checks only for the payload, not the
 * attachment type.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttStudyRoom;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * 研讨室
 */
public class AttachmentViewStudyRoom extends AttachmentView {

    // 被附加的容器
    public ViewGroup containerLayout;
    // 研讨室视图
    public View studyRoomView;
    // 研讨室图标
    public RoundedImageView iconImage;
    // 研讨室名称
    public TextView nameView;
    // 删除按钮
    public ImageView removeView;


    public AttachmentViewStudyRoom(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewStudyRoom(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The child lookups must come after the inflate, which attaches the layout to this view.
     */
    public AttachmentViewStudyRoom(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.lib_attachment_view_study_room , (ViewGroup) this, true);
        studyRoomView = findViewById(R.id.study_room);

        this.iconImage =  (RoundedImageView) findViewById(R.id.iv_icon);
        this.nameView =  (TextView) findViewById(R.id.tv_name);
        this.removeView =  (ImageView) findViewById(R.id.iv_remove);
        this.containerLayout =  (ViewGroup)findViewById(R.id.rlConatainer);
    }

    /**
     * operationCallback is read when the click happens, so a callback set after binding still
     * receives it. If none is set, the click does nothing.
     */
    private void bindRootClick() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OperationCallback callback = operationCallback;
                if (callback != null) {
                    callback.onOperation(attachment);
                }
            }
        });
    }

    @Override
    public void bindData() {
        if (attachment != null && attachment.getAtt_bookroom() != null) {
            AttStudyRoom attStudyRoom = attachment.getAtt_bookroom();
            nameView.setText(attStudyRoom.getUserName() + "");

            // Status 1 shows the remove button and sends its clicks to notifyListeners. Any other
            // status hides it and clears its listener, so a recycled view drops the old handler.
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
            bindRootClick();
        } else {
            reset();
        }
    }

    @Override
    public View getAttTitleView() {
        // The name view is what callers get as this attachment's title view.
        return nameView;
    }

}
