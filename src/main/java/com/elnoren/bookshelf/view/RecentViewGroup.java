package com.elnoren.bookshelf.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The row of recently read books above the shelf.
 */
public class RecentViewGroup extends LinearLayout {

    public RecentViewGroup(Context context) {
        super(context);
    }

    public RecentViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecentViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
