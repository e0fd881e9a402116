/*
 * Renders a mission attachment (type 30) as a card with a header image, a title and an optional
 * content line. bindData checks the attachment, then runs setHeaderImage,
 * setTitleAndContentTextAndLines and bindCloseButton in that order before adjustMargin. It also
 * registers a card click that passes the attachment to operationCallback, and any other attachment
 * goes to reset. The mission's atype picks the look. At atype 34 the header uses a fixed drawable
 * and the content text may show. For other atypes the header loads alogo and the content stays
 * hidden.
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
import com.elnoren.mobile.attachment.model.AttMission;

import app.media.image.ImageLoader2;
import app.base2.util.StringUtils2;

public class AttachmentViewMission extends AttachmentView {
    public TextView titleView;
    public ImageView headerImage;
    public RelativeLayout containerLayout;
    public TextView contentView;
    public ImageView closeButton;
    public ViewGroup contentContainer;


    public AttachmentViewMission(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewMission(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors both end here, so initViews runs exactly once per
     * instance.
     */
    public AttachmentViewMission(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    /**
     * The inflate is attached to this view, so the findViewById calls that follow can resolve the
     * children.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.lib_attachment_view_mission, this, true);
        titleView = (TextView) findViewById(R.id.tvMissionTitle);
        headerImage = (ImageView) findViewById(R.id.ivMissionHeader);
        containerLayout = (RelativeLayout) findViewById(R.id.rlContainer);
        contentView = (TextView) findViewById(R.id.tvMissionContent);
        closeButton = (ImageView) findViewById(R.id.iv_remove);
        contentContainer = (ViewGroup) findViewById(R.id.rlContentContainer);
    }

    @Override
    public View getAttTitleView() {
        return titleView;
    }

    @Override
    public void bindData() {
        // 30: mission attachment
        if (attachment != null &&
                attachment.getAtt_mission() != null &&
                attachment.getAttachmentType() == 30) {
            // Reached only for a non-null attachment of type 30 with a mission payload.
            AttMission attMission = attachment.getAtt_mission();
            //logo
            setHeaderImage(attMission);
            //title content
            setTitleAndContentTextAndLines(attMission);
            //editable or not
            bindCloseButton();

            // Runs after bindCloseButton, so the close button's visibility is already final.
            adjustMargin(closeButton, contentContainer);

            // Since clickable is set just above, the isClickable check always passes here, and the
            // listener is registered on every successful bind.
            setClickable(true);
            if (isClickable()) {
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (operationCallback != null) {
                            operationCallback.onOperation(attachment);
                        }
                    }
                });
            }
        } else {
            reset();
        }
    }

    /**
     * Status 1 shows the close button and wires it to notifyListeners. Any other status hides it
     * and removes the listener.
     */
    private void bindCloseButton() {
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
    }

    /**
     * 标题/内容显示
     */
    private void setTitleAndContentTextAndLines(AttMission attMission) {
        String title = attMission.getTitle();
        String content = attMission.getContent();
        // Content starts hidden, so for any atype other than 34 it never shows.
        contentView.setVisibility(View.GONE);
        // isBlank treats a whitespace-only title as missing, so such a title hides the title view.
        if (!StringUtils2.isBlank(title)) {
            titleView.setText(title);
            titleView.setMaxLines(1);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        // Only atype 34 shows content, and line limits follow from what is visible. If both show,
        // each gets one line. If only content shows, it is drawn at size 14 in a darker color over
        // two lines. If only the title shows, the title gets two lines. For example, the title
        // "Review" with blank content gets two title lines. When both are hidden, nothing changes.
        if (attMission.getAtype() == 34) {
            if (StringUtils2.isBlank(content)) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(content);
            }
            if (titleView.getVisibility() == View.VISIBLE && contentView.getVisibility() == View.VISIBLE) {
                titleView.setMaxLines(1);
                contentView.setMaxLines(1);
            } else if (titleView.getVisibility() == View.GONE && contentView.getVisibility() == View.VISIBLE) {
                contentView.setTextSize(14);
                contentView.setTextColor(Color.parseColor("#333333"));
                contentView.setMaxLines(2);
            } else if (contentView.getVisibility() == View.GONE && titleView.getVisibility() == View.VISIBLE) {
                titleView.setMaxLines(2);
            }
        }
    }

    /**
     * 封面
     */
    private void setHeaderImage(AttMission attMission) {
        // The header is always made visible. Only its source varies.
        String alogo = attMission.getAlogo();
        headerImage.setVisibility(View.VISIBLE);
        // For atype 34 the fixed drawable is used, and alogo is not read.
        if (attMission.getAtype() == 34) {
            headerImage.setImageResource(R.drawable.lib_attachment_icon_notice);
        } else {
            // A blank logo sets the default picture directly without calling the loader. Otherwise
            // the loader gets the same default drawable as its placeholder argument.
            if (StringUtils2.isBlank(alogo)) {
                headerImage.setImageResource(R.drawable.lib_attachment_icon_default_pic);
            } else {
                ImageLoader2.load(getContext(), alogo, headerImage, R.drawable.lib_attachment_icon_default_pic);
            }
        }
    }

}
