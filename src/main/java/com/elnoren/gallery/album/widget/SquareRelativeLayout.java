/*
 * Relative layout whose height is measured from the width's constraint rather than the parent's
 * height constraint.
 */
package com.elnoren.gallery.album.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

@SuppressWarnings({"unused"})
public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Both arguments are the width spec, so the parent's height spec is ignored; with an exact
    // width of 300 px the layout also comes out 300 px tall.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 宽高相等
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
