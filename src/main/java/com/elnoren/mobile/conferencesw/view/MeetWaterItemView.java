/*
 * One watermark tile holding an optional name line and an optional number line. The text set by
 * setNameAndNumber is kept, so getNeedWidth measures exactly the strings on display.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;

import app.core.base.util.DisplayUtils;
import app.util2.StringUtils3;

public class MeetWaterItemView extends RelativeLayout {
    MeetWaterTextView nameView;
    MeetWaterTextView numberView;
    String name = "";
    String number = "";

    public MeetWaterItemView(Context context) {
        super(context);
        initViews();
    }

    public MeetWaterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MeetWaterItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // The layout is inflated without a root and then added with wrap-content params, so its
        // own root layout params are not applied.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.meet_water_item, null);
        nameView = (MeetWaterTextView) view.findViewById(R.id.waterName);
        numberView = (MeetWaterTextView) view.findViewById(R.id.waterNumber);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setNameAndNumber(String name, String number) {
        this.name = name;
        this.number = number;
        // An empty value hides its line rather than showing a blank row.
        if (StringUtils3.isEmpty(name)) {
            nameView.setVisibility(GONE);
        } else {
            nameView.setText(name);
            nameView.setVisibility(VISIBLE);
        }
        if (StringUtils3.isEmpty(number)) {
            numberView.setVisibility(GONE);
        } else {
            numberView.setText(number);
            numberView.setVisibility(VISIBLE);
        }
    }

    /**
     * The width is the wider of the non-empty lines plus 70 dp on each side. With a 200 px name, a
     * 150 px number and 70 dp = 140 px, it returns 200 + 280 = 480. With both lines empty it
     * returns only the padding.
     */
    public float getNeedWidth() {
        float max = 0;
        if (!StringUtils3.isEmpty(name)) {
            max = nameView.measureTextWidth(name);
        }
        if (!StringUtils3.isEmpty(number)) {
            float f = numberView.measureTextWidth(number);
            max = max > f ? max : f;
        }
        return max + DisplayUtils.dp2px(getContext(), 70) * 2;
    }
}
