package com.elnoren.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * A fixed (non-editable) search bar shown as a list header or page bar: a rounded box with a hint;
 * a click on it opens the host's search screen. init() hides it until onDataLoaded() reports that
 * the list below has rows to search.
 */
public class StiffSearchBar extends FrameLayout {

    private TextView contentView;

    public StiffSearchBar(Context context) {
        this(context, null);
    }

    public StiffSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView = new TextView(context);
        contentView.setGravity(Gravity.CENTER);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        contentView.setTextColor(0xFF999999);
        contentView.setText(R.string.message_topic_search);
        contentView.setBackgroundResource(R.drawable.search_bg_white);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, dp2px(32));
        lp.gravity = Gravity.CENTER_VERTICAL;
        addView(contentView, lp);
        setMargins(15, 8);
    }

    /**
     * Hides the bar until data arrives.
     */
    public void init() {
        hide();
    }

    /**
     * Shows the bar once the list has rows.
     */
    public void onDataLoaded() {
        show();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setHint(String hint) {
        contentView.setText(hint);
    }

    public void setParentViewBackground(int color) {
        setBackgroundColor(color);
    }

    public void setContentViewBackground(int resId) {
        contentView.setBackgroundResource(resId);
    }

    /**
     * Left and right margin of the search box, in dp.
     */
    public void setHorizontalMargins(int left, int right) {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.leftMargin = dp2px(left);
        lp.rightMargin = dp2px(right);
        contentView.setLayoutParams(lp);
    }

    /**
     * Horizontal and vertical margin of the search box, in dp.
     */
    public void setMargins(int horizontal, int vertical) {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.leftMargin = lp.rightMargin = dp2px(horizontal);
        lp.topMargin = lp.bottomMargin = dp2px(vertical);
        contentView.setLayoutParams(lp);
    }

    private int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
