/*
 * Renders an app-download attachment as a row with a fixed icon and an optional title inside a
 * ViewAttachment. Both constructors inflate the layout into the inherited contentView and bind its
 * child views. bindAttachment then shows or hides the row for each attachment. When downloading is
 * allowed, a click opens the download URL in WebAppViewerActivity, and a long press is forwarded
 * to the inherited longClickListener. setupOrientation restyles the container and title from
 * themed resources.
 */
package com.elnoren.mobile.settings;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AppDownLoadObj;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.main.mobile.theme.ActivityResumeRegistry;
import app.util2.StringUtils3;

public class ViewAttachmentAppDownload extends ViewAttachment {

    /**
     * Kept for the inflater, the click intent and the themed lookups in setupOrientation.
     */
    private Context context;

    private LayoutInflater inflater;

    private View containerView;
    private CircleImageView iconView;
    private TextView titleView;

    public ViewAttachmentAppDownload(Context context) {
        super(context);
        initView(context);
    }

    public ViewAttachmentAppDownload(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // The layout is inflated with a null parent, so addView supplies the params explicitly:
        // full width, wrapped height.
        contentView = inflater.inflate(R.layout.view_attachment_app_download, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(contentView, lp);
        bindViews(contentView);
    }

    /**
     * Returns the rlcontainer view bound during construction.
     */
    public View getRlcontainer() {
        return containerView;
    }

    private void bindViews(View rootView) {
        iconView = (CircleImageView) rootView.findViewById(R.id.ivImage);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        containerView = rootView.findViewById(R.id.rlcontainer);
    }

    @Override
    public void bindAttachment(Attachment att, boolean canDownload) {
        // The row is hidden and its listeners dropped unless the attachment is type 24 with an
        // app-download payload; for example, a type-24 attachment with a null payload is hidden.
        // Clearing the listeners keeps a rebound view from acting on an earlier attachment.
        if (att == null || att.getAttachmentType() != 24 || att.getAtt_appdownload() == null) {
            contentView.setVisibility(View.GONE);
            contentView.setOnClickListener(null);
            contentView.setOnLongClickListener(null);
            return;
        }

        contentView.setVisibility(View.VISIBLE);
        final AppDownLoadObj appObj = att.getAtt_appdownload();
        // An empty title hides the title view rather than leaving a blank line.
        if (StringUtils3.isEmpty(appObj.getAppTitle())) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(appObj.getAppTitle());
            titleView.setVisibility(View.VISIBLE);
        }

        // The icon is the same fixed drawable for every app attachment.
        iconView.setImageResource(R.drawable.icon_att_app_tag);
        // When canDownload is false, listeners set by an earlier bind are cleared.
        if (canDownload) {
            contentView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    WebViewerParams params = new WebViewerParams();
                    params.setUseClientTool(1);
                    params.setUrl(appObj.getDownloadUrl());
                    // The intent is built with the stored context but started from the clicked
                    // view's context.
                    Intent intent = new Intent(context, WebAppViewerActivity.class);
                    intent.putExtra("webViewerParams", params);
                    v.getContext().startActivity(intent);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            contentView.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    NBSActionInstrumentation.onLongClickEventEnter(v, this);
                    // The long press is consumed even when no longClickListener is set.
                    if (longClickListener != null) {
                        longClickListener.onContentLongClick();
                    }
                    NBSActionInstrumentation.onLongClickEventExit();
                    return true;
                }
            });
        } else {
            contentView.setOnClickListener(null);
            contentView.setOnLongClickListener(null);
        }
    }

    public void setupOrientation() {
        // The drawable and color ids are resolved through ActivityResumeRegistry for this context
        // before being applied.
        containerView.setBackgroundResource(ActivityResumeRegistry.getDrawable(context, R.drawable.bg_circle_border_ff0099ff));
        titleView.setTextColor(ActivityResumeRegistry.getColor(context, R.color.textcolor_black));
    }
}
