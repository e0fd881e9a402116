/*
 * Renders a group attachment as a merged avatar, a fixed group label, the group name, the creator
 * name and an optional remove button. bindData reads getAtt_group from the base-class attachment
 * and calls reset when either is null. The avatar is drawn from a list of logo strings, then
 * restyled when the base-class style field is 1. Row taps pass the attachment to
 * operationCallback, and status 1 shows a remove icon that calls notifyListeners. getAttTitleView
 * returns the group name view.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttGroupInfo;
import com.elnoren.mobile.attachment.view.widget.MergeAvatar;

import app.base2.util.StringUtils2;

import java.util.List;

public class AttachmentViewGroup extends AttachmentView {
    public ViewGroup groupContainer;
    public MergeAvatar groupAvatar;
    public TextView groupLabel;
    public TextView authorView;
    public TextView nameView;
    public ImageView removeIcon;

    public AttachmentViewGroup(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewGroup(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The layout must be inflated into this view before the lookups below. With attachToRoot
        // true, its children become findable here.
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_group, this, true);

        groupContainer = findViewById(R.id.group);
        groupAvatar = findViewById(R.id.iv_group_icon);
        groupLabel = findViewById(R.id.tv_group);
        nameView = findViewById(R.id.tv_name);
        removeIcon = findViewById(R.id.iv_remove);
        authorView = findViewById(R.id.tvAuthor);
    }

    @Override
    public void bindData() {
        if (attachment != null && attachment.getAtt_group() != null) {
            AttGroupInfo attachmentGroup = attachment.getAtt_group();
            // Only a null list uses the bundled group head drawable. An empty but non-null list
            // still goes to MergeAvatar.setImage, together with the gray cover and the fixed
            // background color.
            List<String> logo = attachmentGroup.getGroupLogo();
            if (logo == null) {
                groupAvatar.setImageResource(R.drawable.lib_attachment_icon_group_head_item);
            } else {
                groupAvatar.setImage(logo);
                groupAvatar.setCoverResource(R.drawable.lib_attachment_fg_gray_group_head);
                groupAvatar.setBackgroundColor(Color.parseColor("#dddee0"));
                groupAvatar.setVisibility(VISIBLE);
            }
            // Style 1 replaces the cover set above, so this must run after the logo branch. The
            // background is set to the circle drawable resource.
            if (style == 1) {
                groupAvatar.setCoverResource(R.drawable.lib_attachment_fg_group_head);
                groupAvatar.setBackgroundResource(R.drawable.lib_attachment_bg_group_head_circle);
            }

            if (StringUtils2.isEmpty(attachmentGroup.getGroupName())) {
                nameView.setVisibility(GONE);
            } else {
                nameView.setText(attachmentGroup.getGroupName());
                nameView.setVisibility(VISIBLE);
            }

            // TextUtils.isEmpty treats null and empty text alike. An empty creator hides the
            // author view, and a non-empty one shows it before the text is set.
            if (TextUtils.isEmpty(attachmentGroup.getCreatorName())) {
                authorView.setVisibility(GONE);
            } else {
                authorView.setVisibility(VISIBLE);
                authorView.setText(attachmentGroup.getCreatorName());
            }

            // The label text is fixed and is set on every successful bind, whatever the group data
            // holds.
            groupLabel.setText("小组");
            // Status 1 shows the remove icon wired to notifyListeners. Other values hide it and
            // clear its listener, so a reused view does not keep an earlier handler.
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

            // adjustMargin runs after the remove icon's visibility is final, so it receives the
            // state chosen just above.
            adjustMargin(removeIcon, groupContainer);
            setupClickListener();
        } else {
            reset();
        }
    }

    @Override
    public View getAttTitleView() {
        return nameView;
    }

    private void setupClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The attachment field is read at tap time, so a later bindData call changes what
                // is forwarded without registering a new listener.
                if (operationCallback != null) {
                    operationCallback.onOperation(attachment);
                }
            }
        });
    }
}
