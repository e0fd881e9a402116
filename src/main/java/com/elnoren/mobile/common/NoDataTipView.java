package com.elnoren.mobile.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The tip shown in place of an empty list. Its text starts as the default tip; setTipText changes it
 * and reset puts the default back.
 */
public class NoDataTipView extends LinearLayout {

    public TextView tipText;

    public NoDataTipView(Context context) {
        this(context, null);
    }

    public NoDataTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        tipText = new TextView(context);
        tipText.setId(R.id.tv_no_data_tip);
        tipText.setGravity(Gravity.CENTER);
        addView(tipText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        reset();
    }

    public void setTipText(String text) {
        tipText.setText(text);
    }

    public void reset() {
        tipText.setText(R.string.no_data_tip);
    }

    public void resetState() {
        reset();
    }

    public void init() {
        reset();
    }

    public void initTip() {
        reset();
    }
}
