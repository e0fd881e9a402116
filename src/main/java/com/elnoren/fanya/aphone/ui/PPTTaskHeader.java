package com.elnoren.fanya.aphone.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;

/**
 * The courseware (PPT) entry at the top of a class's task list; a click opens the courseware.
 */
public class PPTTaskHeader extends FrameLayout {

    public PPTTaskHeader(Context context) {
        this(context, null);
    }

    public PPTTaskHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_ppt_task_header, this, true);
    }
}
