package com.elnoren.mobile.group;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttGroupInfo;

import java.util.List;

import app.group.listing.GroupUtils;
import app.util2.CommonUtils2;

/**
 * Attachment view of a group (type 7): its first logo, name and creator; a tap opens the group.
 */
public class ViewAttachmentGroup extends ViewAttachment {

    public ImageView logoView;
    public TextView titleView;
    public TextView contentTextView;
    public Context context;

    public ViewAttachmentGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public ViewAttachmentGroup(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public void initView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_attachment_card, null);
        this.contentView = contentView;
        logoView = (ImageView) contentView.findViewById(R.id.ivCardLogo);
        titleView = (TextView) contentView.findViewById(R.id.tvCardTitle);
        contentTextView = (TextView) contentView.findViewById(R.id.tvCardContent);
        addView(contentView);
    }

    /**
     * Shows the logo (hidden when there is none), the title and the second line (hidden when
     * empty).
     */
    private void showCard(String logo, String title, String content) {
        if (TextUtils.isEmpty(logo)) {
            logoView.setVisibility(GONE);
        } else {
            logoView.setVisibility(VISIBLE);
            CommonUtils2.loadImage(context, logo, logoView);
        }
        titleView.setText(title);
        contentTextView.setText(content);
        contentTextView.setVisibility(TextUtils.isEmpty(content) ? GONE : VISIBLE);
    }

    @Override
    public void bindAttachment(Attachment att, boolean enableOpenBroswer) {
        if (att == null || att.getAtt_group() == null) {
            return;
        }
        final AttGroupInfo groupInfo = att.getAtt_group();
        List<String> logos = groupInfo.getGroupLogo();
        String logo = logos == null || logos.isEmpty() ? null : logos.get(0);
        showCard(logo, groupInfo.getGroupName(), groupInfo.getCreatorName());
        if (enableOpenBroswer) {
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupUtils.openGroup(context, groupInfo.getGroupId(), groupInfo.getGroupName(), groupInfo.getBbsId());
                }
            });
        }
    }

    /**
     * The whole view is the container ViewAttachment.getContainer returns for this type.
     */
    public View getRlcontainer() {
        return this;
    }
}
