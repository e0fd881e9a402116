/*
 * Draws a row of dots, one per page, and marks the current page by toggling the selected state of
 * its dot, which the selector background renders. setup grows or trims the row to match the page
 * count, and setItemChecked moves the selection. The items list and the layout's children share
 * indices, so the layout must hold only these dots.
 */
package com.elnoren.mobile.conferencehx;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;

import app.core.base.util.DisplayUtils;

import java.util.ArrayList;

public class EasePageIndicator extends LinearLayout {

    public ArrayList<View> items = new ArrayList<>();
    public int checkedPosition = 0;

    public EasePageIndicator(Context context) {
        super(context);
    }

    public EasePageIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EasePageIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each dot is 16 by 4 dp with 5 dp on both sides. The margins are set after addView, so
     * requestLayout is needed for them to take effect.
     */
    private View createDot() {
        View dot = new View(getContext());
        MarginLayoutParams lp = new MarginLayoutParams(DisplayUtils.dp2px(getContext(), 16f), DisplayUtils.dp2px(getContext(), 4f));
        dot.setLayoutParams(lp);
        dot.setBackground(getContext().getResources().getDrawable(R.drawable.em_indicator_selector));
        addView(dot);
        int margin = DisplayUtils.dp2px(getContext(), 5f);
        lp.setMargins(margin, 0, margin, 0);
        dot.requestLayout();
        return dot;
    }

    public int getCheckedPosition() {
        return this.checkedPosition;
    }

    /**
     * Out-of-range positions are ignored. The old dot is cleared only if checkedPosition still
     * points inside the list, since setup may have shrunk it.
     */
    public void setItemChecked(int position) {
        if (position >= items.size() || position < 0) {
            return;
        }
        if (checkedPosition > -1 && checkedPosition < items.size()) {
            items.get(checkedPosition).setSelected(false);
        }
        checkedPosition = position;
        items.get(checkedPosition).setSelected(true);
    }

    public void setup(int pageCount) {
        if (pageCount < 0) {
            pageCount = 0;
        }
        // Example: with 5 dots and pageCount 3, delta is -2 and target is 3, so indices 4 and then
        // 3 are removed from both the list and the layout.
        int delta = pageCount - items.size();
        if (delta > 0) {
            for (int i = 0; i < delta; i++) {
                items.add(createDot());
            }
        } else {
            // the list shrinks while removing, so the target size is fixed up front
            int target = items.size() + delta;
            for (int i = items.size() - 1; i >= target; i--) {
                items.remove(i);
                removeViewAt(i);
            }
        }
    }
}
