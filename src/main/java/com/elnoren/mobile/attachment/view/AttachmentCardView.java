package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.R;

import app.media.image.ImageLoader2;

/**
 * Common card of the plainer attachment types: an icon, a title, a line of content and a tag,
 * with the remove button of the editable status. A subclass fills the card from its payload in
 * bindCard.
 */
public abstract class AttachmentCardView extends AttachmentView {

    public ViewGroup containerView;
    public ViewGroup contentContainer;
    public ImageView iconView;
    public TextView titleView;
    public TextView contentView;
    public TextView tagView;
    public ImageView playView;
    public ImageView removeView;

    public AttachmentCardView(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_card, this, true);
        containerView = (ViewGroup) findViewById(R.id.rlcontainer);
        contentContainer = (ViewGroup) findViewById(R.id.rlContentContainer);
        iconView = (ImageView) findViewById(R.id.ivIcon);
        titleView = (TextView) findViewById(R.id.tvTitle);
        contentView = (TextView) findViewById(R.id.tvContent);
        tagView = (TextView) findViewById(R.id.tv_tag);
        playView = (ImageView) findViewById(R.id.iv_play);
        removeView = (ImageView) findViewById(R.id.iv_remove);
    }

    @Override
    public View getAttTitleView() {
        return titleView;
    }

    /**
     * Fills the card from the attachment; returns false when the attachment lacks the payload of
     * this card, and the view is reset.
     */
    protected abstract boolean bindCard(Attachment attachment);

    @Override
    public void bindData() {
        if (attachment == null || !bindCard(attachment)) {
            reset();
            return;
        }
        // Status 1 (editable) shows the remove button, which tells the listeners.
        if (status == STATUS_EDITABLE) {
            removeView.setVisibility(VISIBLE);
            removeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyListeners();
                }
            });
        } else {
            removeView.setVisibility(GONE);
            removeView.setOnClickListener(null);
        }
        adjustMargin(removeView, contentContainer);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCardClick();
            }
        });
    }

    /**
     * A tap hands the attachment to operationCallback when one is set.
     */
    protected void onCardClick() {
        if (operationCallback != null) {
            operationCallback.onOperation(attachment);
        }
    }

    protected void setTitle(CharSequence title) {
        titleView.setText(title == null ? "" : title);
    }

    /**
     * Shows text in the content line, hiding the line when text is empty.
     */
    protected void setContent(CharSequence text) {
        setTextOrHide(contentView, text);
    }

    protected void setTagText(CharSequence text) {
        setTextOrHide(tagView, text);
    }

    protected void setTextOrHide(TextView view, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(GONE);
        } else {
            view.setText(text);
            view.setVisibility(VISIBLE);
        }
    }

    /**
     * Loads the icon from url, or shows defaultRes when url is empty.
     */
    protected void setIcon(String url, int defaultRes) {
        if (TextUtils.isEmpty(url)) {
            iconView.setImageResource(defaultRes);
        } else {
            ImageLoader2.load(getContext(), url, iconView, defaultRes);
        }
    }
}
