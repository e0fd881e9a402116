package com.elnoren.library.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A toolbar action: shows either a text or an icon.
 */
public class ActionView extends TextView {

    public ActionView(Context context) {
        this(context, null);
    }

    public ActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
    }

    /**
     * Shows the text in place of an icon.
     */
    public void setActionText(String text) {
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        setText(text);
    }

    public void setActionText(int resId) {
        setActionText(getResources().getString(resId));
    }

    /**
     * Shows the icon in place of a text.
     */
    public void setActionIcon(int resId) {
        setActionIcon(resId == 0 ? null : ContextCompat.getDrawable(getContext(), resId));
    }

    public void setActionIcon(Drawable icon) {
        setText(null);
        setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }

    /**
     * Clears the text and the icon.
     */
    public void reset() {
        setText(null);
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }
}
