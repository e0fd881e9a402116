/*
 * A statistics header row with a left label and two summary texts. Taps on each summary are passed
 * to an optional listener. The background colour and padding are set in code during construction.
 * The setters chain, and each writes straight to one of the three text views.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.core.base.util.DisplayUtils;

public class StatisticsHeaderView extends RelativeLayout {
    public TextView leftText, summary1,summary2;
    public OnStatisticsHeaderListener listener;

    /**
     * Each constructor calls init itself instead of chaining, so all three end up with the same
     * views and listeners.
     */
    public StatisticsHeaderView(Context context) {
        super(context);
        init();
    }
    public StatisticsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StatisticsHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_statistics_header, this);
        setBackgroundColor(getContext().getResources().getColor(R.color.out_bg));
        // This padding is 16 dp left, 8 dp top and bottom, and 11 dp right. It replaces any
        // padding from XML attributes, because init runs after the super constructor.
        setPadding(DisplayUtils.dpToPx(getContext(), 16), DisplayUtils.dpToPx(getContext(), 8),DisplayUtils.dpToPx(getContext(), 11),DisplayUtils.dpToPx(getContext(), 8));
        leftText = (TextView) findViewById(R.id.left_text);
        summary1 = (TextView) findViewById(R.id.summary1);
        // The listener is looked up on each tap, so it can be set, replaced or cleared at any
        // time. With none set, taps are ignored.
        summary1.setOnClickListener(view -> {
            if(listener!=null)listener.onSummary1Click();
        });
        summary2 = (TextView) findViewById(R.id.summary2);
        summary2.setOnClickListener(view -> {
            if(listener!=null)listener.onSummary2Click();
        });
    }

    /**
     * This overload takes a string resource id; the CharSequence overload below takes literal
     * text.
     */
    public StatisticsHeaderView setLeftText(int id) {
        leftText.setText(id);
        return this;
    }

    public StatisticsHeaderView setSummary1(CharSequence text) {
        summary1.setText(text);
        return this;
    }
    public StatisticsHeaderView setLeftTextSize(float textSize) {
        leftText.setTextSize(textSize);
        return this;
    }

    public StatisticsHeaderView setSummary2(CharSequence text) {
        summary2.setText(text);
        return this;
    }

    public StatisticsHeaderView setLeftTextColor(int colorId) {
        // This takes a colour resource id, not a colour value, and resolves it through the
        // resources.
        leftText.setTextColor(getContext().getResources().getColor(colorId));
        return this;
    }

    public StatisticsHeaderView setLeftText(CharSequence text) {
        leftText.setText(text);
        return this;
    }

    public void setOnStatisticsHeaderListener(OnStatisticsHeaderListener listener) {
        // Only one listener is kept: a new one replaces the old, and null removes it.
        this.listener = listener;
    }

    public interface OnStatisticsHeaderListener{
        void onSummary1Click();
        void onSummary2Click();
    }

}
