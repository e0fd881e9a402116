package com.elnoren.mobile.dalnetia;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The text view of the cloud disk's help tips (CloudFileDescriptionActivity), declared in its
 * layout under this name.
 */
public class CloudTextView extends AppCompatTextView {

    public CloudTextView(Context context) {
        super(context);
    }

    public CloudTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CloudTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
