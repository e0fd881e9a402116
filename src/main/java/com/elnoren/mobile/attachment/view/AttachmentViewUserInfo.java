/*
 * Shows a user card attachment: an avatar, the user's name and, in status 1, a remove button. The
 * constructors inflate the layout and cache its child views once. bindData then reads the
 * attachment's user info and calls reset() when that data is missing or the type is not 20.
 * Otherwise it fills the views, sets up the remove button and installs a click handler that passes
 * the attachment to operationCallback.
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
import com.elnoren.mobile.attachment.model.UserForwordInfo;
import com.makeramen.roundedimageview.RoundedImageView;

import app.media.image.ImageLoader2;

/**
 * 显示用户名片的附件
 */

public class AttachmentViewUserInfo extends AttachmentView {

    public RoundedImageView avatarView;
    public TextView titleView;
    public ImageView tagView;
    public View removeView;
    public ViewGroup contentContainer;
    public AttachmentViewUserInfo(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewUserInfo(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewUserInfo(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.lib_attachment_view_userinfo, this, true);
        avatarView = findViewById(R.id.ivImage);
        titleView = findViewById(R.id.tvTitle);
        tagView =  findViewById(R.id.ivTag);
        removeView = findViewById(R.id.iv_remove);
        contentContainer = findViewById(R.id.rlContentContainer);
    }


    @Override
    public View getAttTitleView() {
        return titleView;
    }

    /**
     * Status 1 shows the remove button and wires it to notifyListeners(). Every other status hides
     * it and clears its listener, so a view rebound with another status keeps no old remove
     * handler.
     */
    private void updateRemoveButton() {
        if (status == 1) {
            removeView.setVisibility(VISIBLE);
            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyListeners();
                }
            });
        } else {
            removeView.setVisibility(GONE);
            removeView.setOnClickListener(null);
        }
    }

    @Override
    public void bindData() {
        // If any of these three conditions holds, the view goes through reset() and the method
        // returns without filling the child views.
        if (attachment == null || attachment.getAtt_user() == null || attachment.getAttachmentType() != 20) {
            reset();
            return;
        }

        UserForwordInfo userExforward = attachment.getAtt_user();
        String avaterPath = userExforward.getPic();
        String userName = userExforward.getName();
        // A null path gets the bundled drawable directly. A non-null path, even an empty one, is
        // handed to ImageLoader2 with that same drawable as the placeholder argument.
        if (avaterPath == null) {
            avatarView.setImageResource(R.drawable.lib_attachment_icon_group_head_item);
        } else {
            ImageLoader2.load(getContext(),avaterPath, avatarView, R.drawable.lib_attachment_icon_group_head_item);
            avatarView.setVisibility(VISIBLE);
        }
        if (userName == null) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setText(userName);
            titleView.setVisibility(VISIBLE);
        }
        // adjustMargin is called only after updateRemoveButton has set the remove button's
        // visibility for this bind.
        updateRemoveButton();
        adjustMargin(removeView, contentContainer);
        // The handler reads the attachment field when clicked, not when bound, so it passes on
        // whatever attachment the view holds at click time.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (operationCallback != null) {
                    operationCallback.onOperation(attachment);
                }
            }
        });
    }

}
