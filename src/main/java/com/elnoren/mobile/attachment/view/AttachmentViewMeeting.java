/*
 * Renders a meeting attachment (type 36) as a card built from the inflated meeting layout. The
 * three-argument constructor, which the other two chain to, inflates the layout and looks up the
 * children. bindData sends anything other than a type-36 attachment with a meeting payload to
 * reset. Otherwise it sets up the close button from status and a card click that hands the
 * attachment to operationCallback.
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

public class AttachmentViewMeeting extends AttachmentView {

    public TextView titleView;
    public TextView contentView;
    public View rlContainer;
    public Context context;
    public ImageView closeButton;
    public ViewGroup noteContainer;


    /**
     * Exposes the view looked up by the id rlcontainer to callers outside this class.
     */
    public View getRlcontainer() {
        return rlContainer;
    }

    public AttachmentViewMeeting(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewMeeting(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewMeeting(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The inflate must come before the findViewById calls below, or they return null.
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_meeting, this, true);

        this.context = context;
        titleView = (TextView) findViewById(R.id.tvTitle);
        contentView = (TextView) findViewById(R.id.tvContent);
        rlContainer = findViewById(R.id.rlcontainer);
        closeButton = (ImageView) findViewById(R.id.iv_remove);
        noteContainer = (ViewGroup) findViewById(R.id.note);
    }

    @Override
    public View getAttTitleView() {
        return titleView;
    }

    @Override
    public void bindData() {
        // 36: meeting attachment
        boolean valid = attachment != null &&
                attachment.getAttachmentType() == 36;
        // A null attachment, a missing meeting payload or a type other than 36 each reset the view
        // and skip the rest.
        if (attachment == null || attachment.getAtt_meeting() == null || !valid) {
            reset();
            return;
        }
        // Status 1 shows the close button wired to notifyListeners. Any other status hides it and
        // clears its listener.
        if (status == 1) {
            closeButton.setVisibility(VISIBLE);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyListeners();
                }
            });
        } else {
            closeButton.setVisibility(GONE);
            closeButton.setOnClickListener(null);
        }
        // Called once the close button's visibility is final, together with the note container.
        adjustMargin(closeButton, noteContainer);
        // Every successful bind sets a new listener, which replaces the one from an earlier bind
        // on a reused view.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operationCallback != null) {
                    operationCallback.onOperation(attachment);
                }
            }
        });
    }

    /**
     * Adds nothing to the base reset.
     */
    @Override
    public void reset() {
        super.reset();
    }

}
