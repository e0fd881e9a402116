/*
 * Shows a topic attachment of type 1 as a card with an optional cover image, a title, content text
 * and a group line. bindData first computes the cover URL. It then lets setTitleAndContentText
 * decide which text views are visible, and only after that sets the image and text style from
 * those visibilities, so these steps must keep their order. The remove button follows status, and
 * the card click goes to the operation callback. reset is extended to also clear the group line's
 * listeners.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttTopic;

import app.core.base.util.DisplayUtils;
import app.media.image.ImageLoader2;
import app.image3.ImageUrlUtils;
import app.base2.util.StringUtils2;
import net.ralrero.UrlParamUtils;

/**
 * 话题
 *
 */
public class AttachmentViewTopic extends AttachmentView {

    public ViewGroup contentContainer;

    public View removeView;

    public TextView tagView;

    public TextView titleView;

    public ImageView imageView;

    public TextView contentView;

    public TextView groupView;

    public AttachmentViewTopic(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewTopic(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewTopic(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.lib_attachment_view_topic, this, true);
        tagView = findViewById(R.id.tv_tag);
        imageView = findViewById(R.id.ivImage);
        titleView = findViewById(R.id.tvTitle);
        contentView = findViewById(R.id.tvContent);
        groupView = findViewById(R.id.tvGroup);
        removeView = findViewById(R.id.iv_remove);
        contentContainer = findViewById(R.id.rlContentContainer);
    }

    /**
     * 封面图片
     */
    private String getCoverImageUrl(AttTopic attTopic) {
        String imgUrl = null;
        int scale = 1;
        int resizedWidth = DisplayUtils.dp2px(getContext(), 50F);
        int resizedHeight = 0;
        int oldWidth = 0;
        int oldHeight = 0;

        if (attTopic.getImages() != null && !attTopic.getImages().isEmpty()) {
            imgUrl = attTopic.getImages().get(0);
            if (!StringUtils2.isEmpty(imgUrl)) {
                try {
                    String str = UrlParamUtils.getUrlParam(imgUrl, "");
                    if (!StringUtils2.isEmpty(str)) {
                        oldWidth = Integer.parseInt(str);
                    }
                    str = UrlParamUtils.getUrlParam(imgUrl, "");
                    if (!StringUtils2.isEmpty(str)) {
                        oldHeight = Integer.parseInt(str);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (oldWidth != 0 && oldHeight != 0) {
                    resizedHeight = Math.round(oldHeight * resizedWidth / oldWidth);
                } else {
                    resizedHeight = resizedWidth;
                }

                imgUrl = ImageUrlUtils.getResizedUrl(imgUrl, resizedWidth, resizedHeight, scale);
            }
        }

        return imgUrl;
    }

    /**
     * 绑定remove按钮事件
     */
    private void bindRemoveButton() {
        // Status 1 shows the button and sends its clicks to notifyListeners. Any other value hides
        // it and clears its listener, so a recycled view drops the old handler.
        if (this.status == 1) {
            removeView.setVisibility(View.VISIBLE);
            removeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyListeners();
                }
            });
        } else {
            removeView.setVisibility(View.GONE);
            removeView.setOnClickListener(null);
        }
    }

    /**
     * 文本和标签显示
     */
    private void setTitleAndContentText(AttTopic topic) {
        // 大标题
        String title = topic.getTitle();
        if (StringUtils2.isEmpty(title)) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setText(title);
            titleView.setVisibility(VISIBLE);
        }
        // 内容
        String content = topic.getContent();
        if (StringUtils2.isEmpty(content)) {
            contentView.setVisibility(GONE);
        } else {
            contentView.setText(content);
            contentView.setVisibility(VISIBLE);
        }

        // A topic with images but neither title nor content still gets a visible title view with
        // preset text.
        if (topic.getImages() != null && !topic.getImages().isEmpty()
                && StringUtils2.isEmpty(topic.getTitle())
                && StringUtils2.isEmpty(topic.getContent())) {
            titleView.setText("");
            titleView.setVisibility(VISIBLE);
        }

        String group = "";
        group += topic.getAtt_group().getName();

        SpannableString spannableString = new SpannableString(group);
        // Both span ranges start at or end on index 3, so the group text must be at least three
        // characters long.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("")), 3, group.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        groupView.setText(spannableString);

        // If the title, content and image views are all hidden, the title view is shown with
        // preset text. Otherwise the tag view is hidden. This method never makes the tag view
        // visible.
        if (titleView.getVisibility() == GONE && contentView.getVisibility() == GONE &&
                imageView.getVisibility() == GONE) {
            titleView.setText("");
            titleView.setVisibility(VISIBLE);
        } else {
            tagView.setVisibility(GONE);
        }

    }

    /**
     * Runs the base reset and also drops the group line's click and long-click listeners, which
     * the base class does not hold.
     */
    @Override
    public void reset() {
        super.reset();
        groupView.setOnClickListener(null);
        groupView.setOnLongClickListener(null);
    }

    @Override
    public void bindData() {
        // A null attachment, another type or a missing topic payload resets the view instead of
        // binding it.
        if (attachment != null
                && attachment.getAttachmentType() == 1
                && attachment.getAtt_topic() != null) {
            AttTopic attTopic = this.attachment.getAtt_topic();
            String imgUrl = getCoverImageUrl(attTopic);
            // 文本和标签显示
            setTitleAndContentText(attTopic);
            // 封面和内容文本显示
            if (titleView.getVisibility() == VISIBLE && contentView.getVisibility() == VISIBLE) {
                titleView.setMaxLines(1); // 大标题只显示一行
                if (StringUtils2.isEmpty(imgUrl)) {
                    imageView.setVisibility(View.GONE);
                } else {
                    ImageLoader2.load(getContext(), imgUrl, imageView, R.drawable.lib_attachment_bg_img_default_att_header);
                    imageView.setVisibility(View.VISIBLE);
                }
            } else {
                if (StringUtils2.isEmpty(imgUrl)) {
                    imageView.setVisibility(View.GONE);
                } else {
                    ImageLoader2.load(getContext(), imgUrl, imageView, R.drawable.lib_attachment_bg_img_default_att_header);
                    imageView.setVisibility(View.VISIBLE);
                }
                // When only the content shows, it uses the larger 15 sp size. In every other case,
                // including when both are hidden, it uses 12 sp. setTextSize with a single
                // argument takes sp units.
                if (titleView.getVisibility() == GONE && contentView.getVisibility() == VISIBLE) {
                    contentView.setTextSize(15);
                    contentView.setTextColor(Color.parseColor(""));
                } else {
                    contentView.setTextSize(12);
                    contentView.setTextColor(Color.parseColor(""));
                }
            }

            // remove按钮
            bindRemoveButton();
            adjustMargin(removeView, contentContainer);

            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // operationCallback is read when the click happens, so if it is null at that
                    // moment the tap does nothing.
                    if (operationCallback != null) {
                        operationCallback.onOperation(attachment);
                    }
                }
            });

        } else {
            reset();
        }
    }

    @Override
    public View getAttTitleView() {
        return this.titleView;
    }


}
