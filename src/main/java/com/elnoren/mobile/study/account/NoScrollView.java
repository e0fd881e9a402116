/*
 * A ScrollView that ignores the user's touches: each constructor installs a touch listener that
 * consumes every event, so ScrollView's own drag handling never sees them.
 */
package com.elnoren.mobile.study.account;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class NoScrollView extends ScrollView {
    public NoScrollView(Context context) {
        super(context);
        disableTouch();
    }

    private void disableTouch() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true marks the event as handled, so onTouchEvent is skipped.
                return true;
            }
        });
    }

    public NoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        disableTouch();
    }

    public NoScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        disableTouch();
    }
}
