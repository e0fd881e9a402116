package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.gartetor.widget.PullToRefreshListView;

/**
 * The chat room's message list: pulling it down from its top loads older messages, and it tells
 * whether a finger is on it, so a refresh can close popups that point at a row.
 */
public class ChatRecordListView extends PullToRefreshListView {

    private boolean touching;

    public ChatRecordListView(Context context) {
        super(context);
    }

    public ChatRecordListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatRecordListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds the pull-to-load header once.
     */
    public void initHeader() {
        init();
    }

    public boolean isTouching() {
        return touching;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
