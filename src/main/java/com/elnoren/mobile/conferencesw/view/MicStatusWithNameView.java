/*
 * Pairs a MicStatusView icon with a one-line name label in a horizontal, vertically centered row.
 * initView builds both children once from the constructors, and setFrom forwards the icon style to
 * the mic view.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.util.tools.DensityUtil;

public class MicStatusWithNameView extends LinearLayout{
    public MicStatusView micStatusView;
    public TextView nameView;
    public int source;
    public MicStatusWithNameView(Context context) {
        this(context ,null);
    }

    public MicStatusWithNameView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Square 14dp icon with a 4dp left margin.
        int size = DensityUtil.dpToPx(getContext(), 14.0F);
        LayoutParams lp = new LayoutParams(size, size);
        micStatusView = new MicStatusView(getContext());
        lp.leftMargin = DensityUtil.dpToPx(getContext(), 4.0F);
        addView(micStatusView, lp);

        // The label takes the remaining width, and long names are cut with an ellipsis at the end.
        LayoutParams textLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textLp.leftMargin = DensityUtil.dpToPx(getContext(), 4.0F);
        nameView = new TextView(getContext());
        nameView.setTextColor(Color.WHITE);
        nameView.setTextSize(10);
        nameView.setMaxLines(1);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        addView(nameView, textLp);
    }


    public void setFrom(int from) {
        this.source = from;
        // The mic view changes its image only on its next setVolume call, not at this point.
        micStatusView.setFrom(from);
    }
}
