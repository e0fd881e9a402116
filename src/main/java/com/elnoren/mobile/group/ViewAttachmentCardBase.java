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

import app.attachment.AttachmentOpener;
import app.util2.CommonUtils2;

/**
 * Common card (logo, title, second line) of the attachment views that show one item and open it
 * on tap. A tap goes through AttachmentOpener by attachment type; a long tap goes to the
 * long-click listener.
 */
public abstract class ViewAttachmentCardBase extends ViewAttachment {

    public ImageView logoView;
    public TextView titleView;
    public TextView contentTextView;
    public Attachment boundAttachment;

    public ViewAttachmentCardBase(Context context) {
        super(context);
        initCard();
    }

    public ViewAttachmentCardBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCard();
    }

    private void initCard() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_attachment_card, null);
        this.contentView = contentView;
        logoView = (ImageView) contentView.findViewById(R.id.ivCardLogo);
        titleView = (TextView) contentView.findViewById(R.id.tvCardTitle);
        contentTextView = (TextView) contentView.findViewById(R.id.tvCardContent);
        addView(contentView);
    }

    /**
     * Shows the logo (the default icon when there is no url, none when defaultIcon is 0), the
     * title and the second line (hidden when empty).
     */
    public void showCard(String logo, int defaultIcon, String title, String content) {
        if (TextUtils.isEmpty(logo)) {
            if (defaultIcon == 0) {
                logoView.setVisibility(GONE);
            } else {
                logoView.setVisibility(VISIBLE);
                logoView.setImageResource(defaultIcon);
            }
        } else {
            logoView.setVisibility(VISIBLE);
            CommonUtils2.loadImage(getContext(), logo, logoView, defaultIcon == 0 ? R.drawable.ic_resource_default : defaultIcon);
        }
        titleView.setText(title);
        contentTextView.setText(content);
        contentTextView.setVisibility(TextUtils.isEmpty(content) ? GONE : VISIBLE);
    }

    /**
     * Opens the bound attachment. Subclasses whose item opens another way override this.
     */
    public void openAttachment(Attachment attachment) {
        AttachmentOpener.openAttachment(getContext(), attachment);
    }

    /**
     * Tap and long tap on the card; the tap only when opening is enabled.
     */
    public void bindClicks(final Attachment attachment, boolean enableOpenBroswer) {
        this.boundAttachment = attachment;
        if (enableOpenBroswer) {
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAttachment(attachment);
                }
            });
        } else {
            contentView.setOnClickListener(null);
        }
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onContentLongClick();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The whole view is the container ViewAttachment.getContainer returns for this type.
     */
    public View getRlcontainer() {
        return this;
    }
}
