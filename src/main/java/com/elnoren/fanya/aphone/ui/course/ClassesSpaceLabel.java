/*
 * Custom FrameLayout that fills itself from the classes_space_label layout. Each of the four
 * constructors calls the superclass first and then initView, so the label gets its children
 * whether it is built in code or inflated from XML.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;

/**
 * 空间课，班级空间自定义Label
 */
public class ClassesSpaceLabel extends FrameLayout {

    public ClassesSpaceLabel(@NonNull Context context) {
        super(context);
        initView();
    }

    /**
     * Inflates with this view as the root, so the layout's views are attached directly as children
     * of the label.
     */
    private void initView() {
        inflate(getContext(), R.layout.classes_space_label, this);
    }

    public ClassesSpaceLabel(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ClassesSpaceLabel(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public ClassesSpaceLabel(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }
}
