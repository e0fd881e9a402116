package com.elnoren.mobile.webapp.ui.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnoren.library.widget.CToolbar;

/**
 * The title bar of web pages: a CToolbar with two more action slots on each side that the page
 * fills (icon and/or label, see WebActionView), and room for the page's own views in the title
 * area (segment tabs, a search box).
 */
public class WebToolbar extends CToolbar {
    public WebActionView leftWebAction;
    public WebActionView leftWebAction2;
    public WebActionView rightWebAction;
    public WebActionView rightWebAction2;

    public WebToolbar(Context context) {
        this(context, null);
    }

    public WebToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftWebAction = createWebAction(context, leftActionLayout);
        leftWebAction2 = createWebAction(context, leftActionLayout);
        rightWebAction2 = createWebAction(context, rightActionLayout);
        rightWebAction = createWebAction(context, rightActionLayout);
    }

    private WebActionView createWebAction(Context context, LinearLayout parent) {
        WebActionView action = new WebActionView(context);
        action.setVisibility(GONE);
        parent.addView(action, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return action;
    }

    public WebActionView getLeftWebAction() {
        return leftWebAction;
    }

    public WebActionView getLeftWebAction2() {
        return leftWebAction2;
    }

    public WebActionView getRightWebAction() {
        return rightWebAction;
    }

    public WebActionView getRightWebAction2() {
        return rightWebAction2;
    }

    /**
     * With linear set, the title area spans from the left actions to the right actions instead of
     * keeping the fixed centred margins, so a custom view can take the whole width.
     */
    public void setLayoutLinear(boolean linear) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        if (linear) {
            params.width = LayoutParams.MATCH_PARENT;
            params.leftMargin = leftActionLayout.getWidth();
            params.rightMargin = rightActionLayout.getWidth();
            params.addRule(RIGHT_OF, leftActionLayout.getId());
            params.addRule(LEFT_OF, rightActionLayout.getId());
        } else {
            float density = getResources().getDisplayMetrics().density;
            params.width = LayoutParams.WRAP_CONTENT;
            params.leftMargin = (int) (96 * density);
            params.rightMargin = (int) (96 * density);
        }
        titleLayout.setLayoutParams(params);
    }

    /**
     * Puts a page view (a search box) in the title area in place of the title text.
     */
    public void addCustomView(View view, LinearLayout.LayoutParams params) {
        titleView.setVisibility(GONE);
        titleLayout.addView(view, params);
    }

    /**
     * Puts a title view (segment tabs) in the title area in place of the title text.
     */
    public void addTitleView(View view, LinearLayout.LayoutParams params) {
        titleView.setVisibility(GONE);
        titleLayout.removeView(view);
        titleLayout.addView(view, params);
    }
}
