package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.group.DynamicRecommend;

/**
 * The head row of a person's feed: the recommendation's title and, under it, its text.
 */
public class ShareDynamicItemTopView extends LinearLayout {

    public TextView titleView;
    public TextView contentView;
    public DynamicRecommend recommend;

    public ShareDynamicItemTopView(Context context) {
        this(context, null);
    }

    public ShareDynamicItemTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        int padding = dp(15);
        setPadding(padding, dp(10), padding, dp(10));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(0xFF333333);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        contentView.setTextColor(0xFF999999);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setDynamicRecommendInfo(DynamicRecommend recommend) {
        this.recommend = recommend;
        if (recommend == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        String title = !TextUtils.isEmpty(recommend.getTitle()) ? recommend.getTitle() : recommend.getUname();
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        contentView.setText(recommend.getContent());
        contentView.setVisibility(TextUtils.isEmpty(recommend.getContent()) ? GONE : VISIBLE);
    }
}
