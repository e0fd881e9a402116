/*
 * Shows a small rounded badge with a count or label, and can attach itself over any view that has
 * a parent. The constructors give it FrameLayout layout params anchored top-right, plus white bold
 * text on an orange rounded background. setTargetView places the badge in a FrameLayout beside the
 * target, wrapping the target in a new FrameLayout when its parent is some other ViewGroup. The
 * count lives only as the view's text and is parsed back when incremented, and the setText
 * override shows or hides the badge for empty or "0" text according to hideOnNull.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import app.cache.store.Logger2;

/**
 * Provides a very simple indicator for marking any view with "badge" text
 * such as a number of unread messages or new items in a list view, etc.
 */
public class BadgeView extends TextView {
    /**
     * When true, empty or "0" text makes the badge GONE; when false, the badge stays visible.
     */
    public boolean hideOnNull = false;

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaults();
    }

    private void initDefaults() {
        // Installs FrameLayout params only when the current params are absent or of another type;
        // the gravity and margin methods below cast to that type and rely on it.
        if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            // With empty or "0" text and hideOnNull off, the badge starts as a fixed 12dp square
            // instead of wrapping its content.
            if (shouldHide()) {
                setLayoutParams(new FrameLayout.LayoutParams(dpToPx(12), dpToPx(12), Gravity.RIGHT | Gravity.TOP));
            } else {
                setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
            }
        }
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setBadgeBackground(12, Color.parseColor("#ff7e00"));
        setGravity(Gravity.CENTER);
    }

    public void setBadgeBackground(int radius,int bgColor) {
        radius = dpToPx(radius);
        // The eight values are the x and y radius of each of the four corners, all equal, and the
        // null inset leaves the shape filled; 12dp at density 2 becomes 24px.
        float[] roundedRect = new float[]{radius,radius,radius,radius,radius,radius,radius,radius};
        RoundRectShape rr = new RoundRectShape(roundedRect, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(bgColor);
        setBackgroundDrawable(drawable);

    }

    public Integer getBadgeCount() {
        // Returns null instead of throwing when the text is not a whole number, such as "99+".
        if (getText() == null)
            return null;
        String text = getText().toString();
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public int getBadgeGravity() {
        // Casts to FrameLayout.LayoutParams, so it throws ClassCastException if params of another
        // type were set.
        return ((FrameLayout.LayoutParams) getLayoutParams()).gravity;
    }

    public int[] getBadgeMargin() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        return new int[]{params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin};
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
    }

    public void setBadgeGravity(int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = gravity;
        setLayoutParams(params);
    }

    public void setBadgeMargin(int margin) {
        setMargins(margin, margin, margin, margin);
    }

    public void setMargins(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) getLayoutParams();
        // Margins are given in dp and stored in pixels.
        p.leftMargin = dpToPx(left);
        p.topMargin = dpToPx(top);
        p.rightMargin = dpToPx(right);
        p.bottomMargin = dpToPx(bottom);
        setLayoutParams(p);
    }

    public boolean isHideOnNull() {
        return hideOnNull;
    }

    public void setHideOnNull(boolean hideOnNull) {
        this.hideOnNull = hideOnNull;
        // Re-applies the current text so that the visibility rule in setText uses the new flag.
        setText(getText());
    }

    public void incrementBadgeCount(int increment) {
        Integer count = getBadgeCount();
        // Empty or non-numeric text starts the count afresh, so "" plus 3 gives "3", while "5"
        // plus 3 gives "8".
        if (count == null)
            setBadgeCount(increment);
        else
            setBadgeCount(count + increment);
    }

    public void decrementBadgeCount(int decrement) {
        incrementBadgeCount(-decrement);
    }

    public void setTargetTab(TabWidget target, int tabIndex) {
        View tab = target.getChildTabViewAt(tabIndex);
        setTargetView(tab);
    }

    public void setTargetView(View target) {
        // Detaches the badge from any current parent first, so a null target just removes the
        // badge.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null) {
            return;
        }
        // A FrameLayout parent stacks the badge over the target, placed by the badge's own
        // gravity.
        if (target.getParent() instanceof FrameLayout) {
            ((FrameLayout) target.getParent()).addView(this);
        } else if (target.getParent() instanceof ViewGroup) {
            // use a new FrameLayout container for adding badge
            ViewGroup parentContainer = (ViewGroup) target.getParent();
            // The wrapper takes the target's slot and layout params in the old parent, and the
            // target fills the wrapper, so the target keeps its place in the layout.
            int groupIndex = parentContainer.indexOfChild(target);
            parentContainer.removeView(target);
            FrameLayout badgeContainer = new FrameLayout(getContext());
            ViewGroup.LayoutParams parentLayoutParams = target.getLayoutParams();
            badgeContainer.setLayoutParams(parentLayoutParams);
            target.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            parentContainer.addView(badgeContainer, groupIndex, parentLayoutParams);
            badgeContainer.addView(target);
            badgeContainer.addView(this);
        } else if (target.getParent() == null) {
            // With no parent, the badge stays detached and only an error is logged.
            Logger2.getLogger().error(BadgeView.class.getSimpleName(), "ParentView is needed");
        }

    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Any other text always shows the badge, whatever hideOnNull is.
        if (TextUtils.isEmpty(text) || text.toString().equalsIgnoreCase("0")) {
            if (isHideOnNull()) {
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
            }
        } else {
            setVisibility(View.VISIBLE);
        }
        super.setText(text, type);
    }

    private boolean shouldHide() {
        return !isHideOnNull() && (TextUtils.isEmpty(getText()) || getText().toString().equalsIgnoreCase("0"));
    }

    private int dpToPx(float dp) {
        float px = dp * getContext().getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to the nearest pixel; 11dp at density 1.5 is 16.5
        // and becomes 17.
        return (int) (px + 0.5f);
    }
}
