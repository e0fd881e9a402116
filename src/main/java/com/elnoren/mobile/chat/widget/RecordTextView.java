package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Shows the dictated text; while dictation appends, it keeps the last line in view.
 */
public class RecordTextView extends AppCompatTextView {

    public RecordTextView(Context context) {
        super(context);
    }

    public RecordTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContent(CharSequence content, boolean append) {
        setText(content);
        if (append && getLayout() != null) {
            int scroll = getLayout().getLineTop(getLineCount()) - getHeight() + getPaddingTop() + getPaddingBottom();
            scrollTo(0, Math.max(0, scroll));
        }
    }
}
