package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Root of a topic row. In choice mode the row takes every touch itself, so a tap anywhere on it
 * selects the row instead of opening the author, images or attachments inside it.
 */
public class TopicRootItemView extends LinearLayout {

    private boolean choiceMode;

    public TopicRootItemView(Context context) {
        super(context);
    }

    public TopicRootItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChoiceModel(boolean choiceMode) {
        this.choiceMode = choiceMode;
    }

    public boolean isChoiceModel() {
        return choiceMode;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return choiceMode || super.onInterceptTouchEvent(ev);
    }
}
