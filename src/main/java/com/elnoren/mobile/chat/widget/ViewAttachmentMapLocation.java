/*
 * Renders a chat attachment that shares a map location, showing its icon and address, and when
 * bubbles are enabled opens ShowLocationMapActivity on tap with the location object passed in the
 * intent. The view inflates into itself and serves as its own content view and container.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttMapLocation;
import com.elnoren.mobile.chat.ui.ShowLocationMapActivity;
import com.elnoren.mobile.group.ViewAttachment;
import com.gartetor.widget.CircleImageView;

import app.swipeback.view.ViewUtils;
import app.util2.CommonUtils2;

public class ViewAttachmentMapLocation extends ViewAttachment {
    public CircleImageView imageView;
    public TextView titleText;
    public TextView addressText;

    public ViewAttachmentMapLocation(Context context) {
        super(context);
        init();
    }

    public ViewAttachmentMapLocation(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflating into this and assigning contentView to this make the view itself the clickable
        // content.
        LayoutInflater.from(getContext()).inflate(R.layout.view_attachment_map_location, this);
        contentView = this;
        imageView = ViewUtils.findView(this, R.id.ivImage);
        titleText = ViewUtils.findView(this, R.id.tvTitle);
        addressText = ViewUtils.findView(this, R.id.tvContent);
    }

    public View getRlcontainer() {
        return this;
    }

    @Override
    public void bindAttachment(Attachment att, boolean showBubble) {
        // The attachment must be non-null here, since it is dereferenced before any check; a
        // missing location returns without touching the existing text, image or listeners.
        final AttMapLocation mapLocation = att.getAtt_map_location();
        if (mapLocation == null) {
            return;
        }
        // The default resource stands in while the icon loads or when it fails.
        CommonUtils2.loadImage(getContext(), mapLocation.getIconUrl(), imageView, R.drawable.ic_resource_default);
        addressText.setText(mapLocation.getAddress());
        if (showBubble) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ShowLocationMapActivity.class);
                    // The location goes into the intent as an extra, so the target activity gets
                    // its own copy rather than this view's object.
                    intent.putExtra("mapLocation", mapLocation);
                    getContext().startActivity(intent);
                }
            });
            setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        longClickListener.onContentLongClick();
                    }
                    // Consuming the long press stops the tap handler from also opening the map.
                    return true;
                }
            });
        }
    }
}
