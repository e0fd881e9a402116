package com.elnoren.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewSwitcher;

/**
 * Switches a screen between two pages: its empty hint (the first child) and its content (the
 * second child).
 */
public class GLViewSwitcher extends ViewSwitcher {

    public GLViewSwitcher(Context context) {
        super(context);
    }

    public GLViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showEmpty() {
        showChild(0);
    }

    public void showContent() {
        showChild(1);
    }

    private void showChild(int index) {
        if (getDisplayedChild() != index && index < getChildCount()) {
            setDisplayedChild(index);
        }
    }

    /**
     * Puts the content page in place of the current one, keeping the empty hint as the first page.
     */
    public void setContentView(View content) {
        if (getChildCount() > 1) {
            removeViewAt(1);
        }
        addView(content, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
