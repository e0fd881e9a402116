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
import android.content.Intent;

import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;

import app.util2.CommonUtils2;

/**
 * Attachment view of an app (type 16): its logo, name and creator; a tap opens the app address in
 * the web viewer with the app's toolbar type.
 */
public class ViewAttachmentRegion extends ViewAttachment {

    public ImageView logoView;
    public TextView titleView;
    public TextView contentTextView;
    public Context context;

    public ViewAttachmentRegion(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public ViewAttachmentRegion(Context context) {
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
        if (att == null || att.getAtt_region() == null) {
            return;
        }
        final Region region = att.getAtt_region();
        showCard(region.getAppLogo(), region.getName(), region.getCreatorName());
        if (enableOpenBroswer) {
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(region.getAppUrl())) {
                        return;
                    }
                    WebViewerParams params = new WebViewerParams();
                    params.setUrl(region.getAppUrl());
                    params.setToolbarType(region.getToolbarType());
                    Intent intent = new Intent(context, WebAppCommonViewer.class);
                    intent.putExtra("webViewerParams", params);
                    context.startActivity(intent);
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
