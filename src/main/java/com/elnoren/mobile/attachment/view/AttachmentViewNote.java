/*
 * Renders a note attachment (type 2) as a card with an optional thumbnail, title, content text and
 * creator name, plus a separate edit tip. bindData reports the view through
 * AttachmentManagerHolder and fills the title and content, falling back to placeholder titles when
 * they are empty. It styles the creator line from the public editable flag, so editable must be
 * set before bindData to take effect. It then picks the content's text size and color from which
 * views are visible, loads the first note image as a 50dp thumbnail through buildImageUrl, and
 * wires the close button and the card click. setEditTip is called on its own and changes both the
 * tip text and the vertical centering of the note container.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttNote;

import app.attachment.AttachmentManagerHolder;
import app.core.base.util.DisplayUtils;
import app.media.image.ImageLoader2;
import app.image3.ImageUrlUtils;
import app.base2.util.StringUtils2;

public class AttachmentViewNote extends AttachmentView {
    public ImageView imageView;
    public TextView titleView;
    public TextView contentView;
    public TextView creatorView;
    public View rlContainer;
    public Context context;
    public ImageView closeButton;
    public ViewGroup noteContainer;
    public TextView editTipView;

    /**
     * Picks which of two creator text colors bindData applies. It is read only while binding.
     */
    public boolean editable = true;

    public View getRlcontainer() {
        return rlContainer;
    }

    public AttachmentViewNote(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewNote(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewNote(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_note, this, true);

        this.context = context;
        imageView = (ImageView) findViewById(R.id.ivImage);
        titleView = (TextView) findViewById(R.id.tvTitle);
        contentView = (TextView) findViewById(R.id.tvContent);
        creatorView = (TextView) findViewById(R.id.tvGroup);
        rlContainer = findViewById(R.id.rlcontainer);
        closeButton = (ImageView) findViewById(R.id.iv_remove);
        noteContainer = (ViewGroup) findViewById(R.id.note);
        editTipView = (TextView) findViewById(R.id.tv_edit_tip);
    }

    @Override
    public View getAttTitleView() {
        return titleView;
    }

    /**
     * On top of the base reset, clears the creator view's click and long-click listeners.
     */
    @Override
    public void reset() {
        super.reset();
        creatorView.setOnClickListener(null);
        creatorView.setOnLongClickListener(null);
    }

    @Override
    public void bindData() {
        // 2: note attachment
        boolean valid = attachment != null &&
                attachment.getAttachmentType() == 2;
        // A null attachment, a missing note payload or a type other than 2 each reset the view and
        // stop.
        if (attachment == null || attachment.getAtt_note() == null || !valid) {
            reset();
            return;
        }
        // The report is sent on every successful bind, before any view is touched, so rebinding
        // the same attachment reports it again.
        AttachmentManagerHolder.getManager().reportNoteView(attachment);
        AttNote attNote = attachment.getAtt_note();
        // Hidden first, so the empty-card check below sees it as gone. Whether it shows is decided
        // later from buildImageUrl.
        imageView.setVisibility(GONE);
        if (StringUtils2.isEmpty(attNote.getTitle())) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(attNote.getTitle());
            titleView.setVisibility(View.VISIBLE);
        }

        if (StringUtils2.isEmpty(attNote.getContentTxt())) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(attNote.getContentTxt());
            contentView.setVisibility(View.VISIBLE);
        }

        // When a note has images but neither title nor content, the title shows the picture label.
        // For example, a note with only one photo gets that label as its title.
        if (attNote.getImages() != null && !attNote.getImages().isEmpty()
                && StringUtils2.isEmpty(attNote.getTitle())
                && StringUtils2.isEmpty(attNote.getContentTxt())) {
            titleView.setText(context.getString(R.string.lib_attachment_picture));
            titleView.setVisibility(View.VISIBLE);
        }

        creatorView.setText(attNote.getCreatorName());
        creatorView.setVisibility(View.VISIBLE);

        // title content 都为空且图没加载进来时，title取笔记文言
        if (imageView.getVisibility() == View.GONE
                && titleView.getVisibility() == View.GONE
                && contentView.getVisibility() == View.GONE) {
            // imageView is always gone at this point. So this runs only when title and content
            // were both empty and no picture label was set, and the title falls back to the note
            // tab text.
            titleView.setText(context.getString(R.string.lib_attachment_tab_note));
            titleView.setVisibility(View.VISIBLE);
        }

        // 编辑状态颜色
        if (editable) {
            creatorView.setTextColor(Color.parseColor("#FF0099ff"));
        } else {
            creatorView.setTextColor(Color.parseColor("#FF999999"));
        }
        // This is null when the note has no images, which keeps the image view hidden in both
        // branches below.
        String imageUrl = buildImageUrl(attNote);
        // With both title and content shown, the title is held to one line and the content is
        // drawn small (size 12) in a lighter color.
        if (titleView.getVisibility() == View.VISIBLE && contentView.getVisibility() == View.VISIBLE) {
            titleView.setMaxLines(1);
            contentView.setTextSize(12);
            contentView.setTextColor(Color.parseColor("#999999"));
            if (StringUtils2.isEmpty(imageUrl)) {
                imageView.setVisibility(GONE);
            } else {
                ImageLoader2.load(context, imageUrl, imageView, R.drawable.lib_attachment_bg_img_default_att_header);
                imageView.setVisibility(View.VISIBLE);
            }
        } else {
            if (StringUtils2.isEmpty(imageUrl)) {
                imageView.setVisibility(GONE);
            } else {
                ImageLoader2.load(context, imageUrl, imageView, R.drawable.lib_attachment_bg_img_default_att_header);
                imageView.setVisibility(View.VISIBLE);
            }
            // Content shown alone is drawn at size 15 in a darker color. Any other case uses the
            // smaller lighter style.
            if (titleView.getVisibility() == View.GONE && contentView.getVisibility() == View.VISIBLE) {
                contentView.setTextSize(15);
                contentView.setTextColor(Color.parseColor("#333333"));
            } else {
                contentView.setTextSize(12);
                contentView.setTextColor(Color.parseColor("#999999"));
            }
        }

        // Status 1 shows the close button wired to notifyListeners. Any other status hides it and
        // removes its listener.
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
        adjustMargin(closeButton, noteContainer);
        // Set on every successful bind, replacing any earlier card listener.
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
     * The cast requires noteContainer to sit in a RelativeLayout. Showing the tip picks one of two
     * texts by isMyEdit and removes vertical centering so the container makes room. Hiding the tip
     * restores CENTER_VERTICAL.
     */
    public void setEditTip(boolean isSHow, boolean isMyEdit) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) noteContainer.getLayoutParams();
        if (isSHow) {
            if (isMyEdit) {
                editTipView.setText("对方可编辑该笔记");
            } else {
                editTipView.setText("你可编辑该笔记");
            }
            layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
            editTipView.setVisibility(View.VISIBLE);
        } else {
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            editTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Only the first image is used. With no images the result is null. An empty first entry is
     * returned as is, with no thumbnail built. Otherwise it becomes a thumbnail URL sized 50dp on
     * both sides in pixels.
     */
    private String buildImageUrl(AttNote attNote) {
        int size = DisplayUtils.dp2px(context, 50.0F);
        String imageUrl = null;
        if (attNote.getImages() != null && !attNote.getImages().isEmpty()) {
            imageUrl = attNote.getImages().get(0);
            if (!StringUtils2.isEmpty(imageUrl)) {
                imageUrl = ImageUrlUtils.buildThumbnailUrl(imageUrl, size, size, 1);
            }
        }
        return imageUrl;
    }
}
