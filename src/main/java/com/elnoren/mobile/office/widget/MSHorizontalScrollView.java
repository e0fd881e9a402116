package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 月统计柱状图的横向滚动容器。
 */
public class MSHorizontalScrollView extends HorizontalScrollView {

    public MSHorizontalScrollView(Context context) {
        super(context);
    }

    public MSHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }
}
