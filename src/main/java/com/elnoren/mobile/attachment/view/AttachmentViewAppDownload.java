/*
 * Renders an app download attachment as a card with a fixed app icon, an optional title and a
 * remove button. bindData checks that the attachment has type code 24 and a download object. It
 * then sets the title and wires card taps to the base class's operation callback. It shows or
 * hides the remove button by status and adjusts the content margin to match.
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
import com.elnoren.mobile.attachment.model.AppDownLoadObj;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.base2.util.StringUtils2;

public class AttachmentViewAppDownload extends AttachmentView {

    /**
     * The constructor's context is kept in this field, but bindData itself does not read it.
     */
    public Context context;
    public RoundedImageView logoView;
    public TextView titleView;
    public View containerView;
    public ImageView removeView;
    public ViewGroup contentContainer;

    public AttachmentViewAppDownload(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewAppDownload(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewAppDownload(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_app_download, this, true);
        logoView = (RoundedImageView) findViewById(R.id.ivImage);
        titleView = (TextView) findViewById(R.id.tvTitle);
        containerView = findViewById(R.id.rlcontainer);
        removeView = (ImageView) findViewById(R.id.iv_remove);
        contentContainer = (ViewGroup) findViewById(R.id.rlContentContainer);
    }

    @Override
    public void bindData() {
        // Binding goes ahead only for attachment type 24 with a download object present. Any other
        // case resets the view and returns, leaving the title and icon as they were.
        if (attachment == null || attachment.getAttachmentType() != 24
                || attachment.getAtt_appdownload() == null) {
            reset();
            return;
        }
        AppDownLoadObj appDownLoadObj = attachment.getAtt_appdownload();
        // A null or empty title hides the title view. The other branch makes it visible again,
        // which matters when the view is rebound.
        if(StringUtils2.isEmpty(appDownLoadObj.getAppTitle())){
            titleView.setVisibility(View.GONE);
        }else{
            titleView.setText(appDownLoadObj.getAppTitle());
            titleView.setVisibility(View.VISIBLE);
        }

        logoView.setImageResource(R.drawable.lib_attachment_icon_app_tag);
        // The whole card forwards taps to whichever operationCallback is set when the tap happens.
        // With the default, that opens the attachment.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (operationCallback != null) {
                    operationCallback.onOperation(attachment);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // In editable status the remove button notifies the listeners. In any other status it is
        // hidden and its handler is removed.
        if (status == STATUS_EDITABLE) {
            removeView.setVisibility(View.VISIBLE);
            removeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    notifyListeners();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            removeView.setVisibility(View.GONE);
            removeView.setOnClickListener(null);
        }
        // This is called after the remove button's visibility is final, so the margin switches
        // between 26dp and 12dp to match.
        adjustMargin(removeView, contentContainer);
    }

    @Override
    public View getAttTitleView() {
        return titleView;
    }
}
