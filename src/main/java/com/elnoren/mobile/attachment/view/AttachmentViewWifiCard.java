/*
 * Shows a clock-in card attachment: a fixed wifi-card logo, a title, an optional subtitle and, in
 * status 1, a remove button. The constructor inflates the layout and caches its child views.
 * bindData fills them from the attachment's clock-in data, or calls reset() when there is none. It
 * then posts a task that sets the title font size from the wrapped line count, and finally sets
 * margins and the click handler.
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
import com.elnoren.mobile.attachment.model.AttWifiCard;
import com.makeramen.roundedimageview.RoundedImageView;

import app.base2.util.StringUtils2;

/**
 * 显示考勤卡附件
 */
public class AttachmentViewWifiCard extends AttachmentView {

    public RoundedImageView logoView;
    public TextView titleView;
    public TextView subtitleView;
    public ImageView removeView;
    public View wifiCardView;
    public ViewGroup container;

    public AttachmentViewWifiCard(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewWifiCard(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewWifiCard(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_wifi_card, this, true);
        wifiCardView = findViewById(R.id.wifi_card);
        logoView = findViewById(R.id.iv_logo);
        titleView = findViewById(R.id.tv_title);
        subtitleView = findViewById(R.id.tv_subtitle);
        removeView = findViewById(R.id.iv_remove);
        container = findViewById(R.id.llContainer);
    }

    /**
     * Static accessor that returns the given card's titleView. The posted task in bindData reads
     * the title through it.
     */
    public static TextView getTitleView(AttachmentViewWifiCard card) {
        return card.titleView;
    }

    @Override
    public View getAttTitleView() {
        return titleView;
    }

    @Override
    public void bindData() {
        // No attachment type is checked here. The presence of clock-in data alone decides whether
        // the card is filled or reset.
        if (attachment == null || attachment.getAtt_ClockIn() == null) {
            reset();
            return;
        }
        AttWifiCard attWifiCard = attachment.getAtt_ClockIn();
        logoView.setImageResource(R.drawable.lib_attachment_icon_wifi_card);
        titleView.setText(attWifiCard.getTitle());
        // Blank subject content hides the subtitle. Otherwise the subtitle text is set and shown.
        if (StringUtils2.isBlank(attWifiCard.getSubjectContent())) {
            subtitleView.setVisibility(GONE);
        } else {
            subtitleView.setText(attWifiCard.getSubjectContent());
            subtitleView.setVisibility(VISIBLE);
        }
        titleView.setVisibility(VISIBLE);

        // 标题一行时16sp，多行时14sp
        wifiCardView.post(new Runnable() {
            @Override
            public void run() {
                if (getTitleView(AttachmentViewWifiCard.this).getLineCount() == 1) {
                    getTitleView(AttachmentViewWifiCard.this).setTextSize(16);
                } else {
                    getTitleView(AttachmentViewWifiCard.this).setTextSize(14);
                }
            }
        });


        // Status 1 shows the remove button wired to notifyListeners(). Other statuses hide it and
        // clear its listener.
        if (status == 1) {
            removeView.setVisibility(VISIBLE);
            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyListeners();
                }
            });
        } else {
            removeView.setVisibility(GONE);
            removeView.setOnClickListener(null);
        }
        adjustMargin(removeView, container);
        setupClickListener();
    }

    /**
     * The handler passes on whatever attachment the view holds when clicked. With no
     * operationCallback, a click does nothing.
     */
    private void setupClickListener() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (operationCallback != null) {
                    operationCallback.onOperation(attachment);
                }
            }
        });
    }

}
