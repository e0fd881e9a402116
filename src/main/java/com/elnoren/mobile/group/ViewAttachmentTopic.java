/*
 * Renders a topic attachment as a card with a thumbnail, title, body text and a "来自-" line naming
 * the group. Both constructors call init, which inflates the layout, attaches it and caches the
 * child views. bindAttachment must come after that and may be called again on the same instance,
 * so it resets visibility, listeners and text styling each time. In the title-plus-content case,
 * the image decision is deferred to a posted Runnable that reads the shared imageUrl field.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttTopic;

import app.main.mobile.theme.ActivityResumeRegistry;
import group.topic.detail.TopicBodyFragment;
import common.imageloader.ImageLoader2;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;
import app.util2.HttpUtils2;
import app.util2.StringUtils3;
import app.image3.ImageUrlUtils;

/**
 * 话题
 */
public class ViewAttachmentTopic extends ViewAttachment {

    public TextView tagView;
    public ImageView imageView;
    public TextView titleView;
    public TextView contentView4;
    public TextView groupView;
    /**
     * The sized URL of the topic's first image, or null. It is rewritten on every bind, and the
     * posted Runnable reads it when it runs, not when it is posted.
     */
    public String imageUrl;
    public LayoutInflater inflater;
    public Context context;
    public ImageLoader2 helper = ImageLoader2.getInstance();
    public View rlcontainer;

    public ViewAttachmentTopic(Context context) {
        super(context);
        init(context);
    }

    public ViewAttachmentTopic(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public View getRlcontainer() {
        return rlcontainer;
    }

    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The layout is inflated with a null parent, so the root's XML layout parameters are not
        // applied; the next line supplies full width and wrap-content height instead.
        contentView = inflater.inflate(R.layout.view_attachment_topic, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addView(contentView, lp);
        bindViews(contentView);
    }

    private void bindViews(View contentView) {
        tagView = (TextView) contentView.findViewById(R.id.tv_tag);
        imageView = (ImageView) contentView.findViewById(R.id.ivImage);
        titleView = (TextView) contentView.findViewById(R.id.tvTitle);
        contentView4 = (TextView) contentView.findViewById(R.id.tvContent);
        groupView = (TextView) contentView.findViewById(R.id.tvGroup);
        rlcontainer = contentView.findViewById(R.id.rlcontainer);
    }

    /**
     * Shows the topic from att, or hides the card when att is null, is not of type 1 or has no
     * topic. With withOptions true it also wires a click that opens the topic detail and a long
     * click forwarded to longClickListener.
     */
    @Override
    public void bindAttachment(Attachment att, boolean withOptions) {
        // 1: 话题附件
        if (att == null || att.getAttachmentType() != 1 || att.getAtt_topic() == null) {
            // The listeners are cleared as well as the card hidden, so a reused view does not keep
            // the previous topic's handlers.
            contentView.setVisibility(GONE);
            contentView.setOnClickListener(null);
            contentView.setOnLongClickListener(null);
            groupView.setOnClickListener(null);
            groupView.setOnLongClickListener(null);
            return;
        }

        contentView.setVisibility(VISIBLE);
        final AttTopic attTopic = att.getAtt_topic();
        // The target thumbnail is 68dp wide in pixels, and the height starts equal, giving a
        // square unless the URL carries usable size hints.
        int width = DensityUtils.dp2px(context, 68);
        int height = width;
        imageUrl = null;
        if (attTopic.getImages() != null && !attTopic.getImages().isEmpty()) {
            imageUrl = attTopic.getImages().get(0);
            if (!StringUtils3.isEmpty(imageUrl)) {
                String wstr = null;
                String hstr = null;
                int tmpW = 0;
                int tmpH = 0;
                // A missing rw or rh yields 0. A non-numeric one throws, is printed and leaves the
                // other value as far as it was parsed. Either way a 0 keeps the square fallback.
                try {
                    wstr = HttpUtils2.getUrlParam(imageUrl, "rw");
                    tmpW = StringUtils3.isEmpty(wstr) ? 0 : Integer.parseInt(wstr);
                    hstr = HttpUtils2.getUrlParam(imageUrl, "rh");
                    tmpH = StringUtils3.isEmpty(hstr) ? 0 : Integer.parseInt(hstr);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (tmpW != 0 && tmpH != 0) {
                    // This keeps the source aspect ratio at the target width. For example, 136 px
                    // with rw=400 and rh=300 gives 300*136/400 = 102 px. The division is done in
                    // int arithmetic, so the fraction is dropped before Math.round sees it.
                    height = Math.round(tmpH * width / tmpW);
                }

                imageUrl = ImageUrlUtils.getSizedImageUrl(imageUrl, width, height, 1);
            }
        }

        if (StringUtils3.isEmpty(attTopic.getTitle())) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setText(attTopic.getTitle());
            titleView.setVisibility(VISIBLE);
        }
        if (StringUtils3.isEmpty(attTopic.getContent())) {
            contentView4.setVisibility(GONE);
        } else {
            contentView4.setText(attTopic.getContent());
            contentView4.setVisibility(VISIBLE);
        }
        // 只有图片、没有标题和内容时，标题显示为“图片”
        if (attTopic.getImages() != null && !attTopic.getImages().isEmpty() &&
                StringUtils3.isEmpty(attTopic.getTitle()) && StringUtils3.isEmpty(attTopic.getContent())) {
            // This overrides the hidden title set above, so an image-only topic still gets a
            // visible title reading "图片".
            titleView.setText("图片");
            titleView.setVisibility(VISIBLE);
        }

        // The prefix "来自-" is three characters long, so the grey span covers 0 to 3 and the blue
        // span covers the group name from 3 to the end. For example, "来自-Books" has length 8,
        // giving spans 0–3 and 3–8.
        String str = "来自-" + attTopic.getAtt_group().getName();
        SpannableString ss = new SpannableString(str);
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#FF999999"));//设置字体颜色
        ss.setSpan(fcs, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan fcs2 = new ForegroundColorSpan(Color.parseColor("#FF0099ff"));//设置字体颜色
        ss.setSpan(fcs2, 3, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        groupView.setText(ss);

        // This branch can be reached only when the topic has no title, content or images.
        // imageView's visibility here is still whatever an earlier bind or the layout left, since
        // this bind sets it further down.
        if (titleView.getVisibility() == View.GONE && contentView4.getVisibility() == View.GONE && imageView.getVisibility() == View.GONE) {
            titleView.setText("话题");//当标题、内容、图片都为空时显示“话题”
            titleView.setVisibility(View.VISIBLE);
        } else {
            tagView.setVisibility(GONE);
        }
        //当话题既有标题，又有内容时，标题只显示一行；内容为两行时图片为60*60
        if (titleView.getVisibility() == View.VISIBLE && contentView4.getVisibility() == View.VISIBLE) {
            titleView.setMaxLines(1);
            // The work is posted because getLineCount is only meaningful after the content view
            // has been laid out with its new text.
            contentView4.post(new Runnable() {
                @Override
                public void run() {
                    if (StringUtils3.isEmpty(imageUrl)) {
                        imageView.setVisibility(View.GONE);
                    } else {
                        // Two lines of content shrink the image to 60dp square. The layout params
                        // are changed in place and stay that way for later binds.
                        if (contentView4.getLineCount() == 2) {//如果内容是两行
                            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                            lp.width = DensityUtils.dp2px(context, 60);
                            lp.height = DensityUtils.dp2px(context, 60);
                            imageView.setLayoutParams(lp);
                        }
                        CommonUtils2.loadImage(ViewAttachmentTopic.this.context, imageUrl, imageView, R.drawable.bg_img_default_att_header);
                        imageView.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            if (StringUtils3.isEmpty(imageUrl)) {
                imageView.setVisibility(View.GONE);
            } else {
                CommonUtils2.loadImage(context, imageUrl, imageView, R.drawable.bg_img_default_att_header);
                imageView.setVisibility(View.VISIBLE);
            }

            //只有内容时，字号大一点，颜色深一点
            if (titleView.getVisibility() == View.GONE && contentView4.getVisibility() == View.VISIBLE) {
                // Content shown alone gets 14sp in #333333. Every other case in this branch sets
                // 12sp in #999999, which also replaces a previous bind's styling.
                contentView4.setTextSize(14);
                contentView4.setTextColor(Color.parseColor("#333333"));
            } else {
                contentView4.setTextSize(12);
                contentView4.setTextColor(Color.parseColor("#999999"));
            }
        }

        if (withOptions) {
            contentView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(TopicBodyFragment.buildTopicBodyIntentFor(context, attTopic.getAtt_group(), attTopic, 2));
                }
            });

            // Returning true consumes the long press so that the click does not also fire, even
            // when no longClickListener is set.
            contentView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        longClickListener.onContentLongClick();
                    }
                    return true;
                }
            });
        }
    }

    /**
     * 初始化背景色和文字颜色
     */
    public void setupOrientation() {
        // These colours come from ActivityResumeRegistry. bindAttachment's non-deferred branch
        // sets the content colour again, so the order of these two calls decides which colour
        // remains.
        rlcontainer.setBackgroundResource(ActivityResumeRegistry.getDrawableRes(context, R.drawable.bg_circle_border_ff0099ff));
        titleView.setTextColor(ActivityResumeRegistry.getColor(context, R.color.textcolor_black));
        contentView4.setTextColor(ActivityResumeRegistry.getColor(context, R.color.CommentTextColor2));
    }
}
