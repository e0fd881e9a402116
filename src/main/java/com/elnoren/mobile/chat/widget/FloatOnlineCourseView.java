/*
 * Shows a draggable floating icon in its own window through WindowManager, and the image reflects
 * whether the focused user in UserStatusManager has the local user's virtual uid. The view
 * registers on the EventBus when attached and unregisters when detached, and it refreshes the icon
 * on each UserStatusChangedEvent. On press, touch handling records where the finger sits inside
 * the view. It then moves the window so that offset stays under the finger, and a release within 5
 * pixels of the press is a click. setWindowManagerParams must supply the params the window was
 * added with, or drags do not move it.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.UserStatusData;

import app.course.agora.UserStatusManager;
import app.course.agora.events.UserStatusChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FloatOnlineCourseView extends LinearLayout {

    public WindowManager windowManager;
    /**
     * Stays null until setWindowManagerParams is called, and updatePosition does nothing while it
     * is null.
     */
    public WindowManager.LayoutParams layoutParams;

    public ImageView iconView;

    /**
     * Latest touch position in screen coordinates, with rawY shifted up by the status bar height
     * so it lines up with the window's y coordinate.
     */
    public float rawX;
    public float rawY;
    /**
     * Finger offset inside this view at ACTION_DOWN, subtracted from the raw position so the
     * window's top-left corner follows the finger without jumping.
     */
    public float downX;
    public float downY;

    /**
     * Screen position at ACTION_DOWN, compared with the release position to tell a tap from a
     * drag.
     */
    public float pressRawX;
    public float pressRawY;

    /**
     * Stored here instead of passed to the superclass, because onTouchEvent consumes every event
     * and calls this listener itself.
     */
    public OnClickListener clickListener;

    public FloatOnlineCourseView(Context context) {
        super(context);
        windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context
                .WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.float_view_online_course, this, true);
        iconView = (ImageView) findViewById(R.id.iv);
        // Sets the first image from the current focused user, before any event arrives.
        refreshIcon();
    }

    public void setWindowManagerParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    private void refreshIcon() {
        UserStatusData data = UserStatusManager.getInstance().getFocusedUser();
        // The stop-share icon appears only when a focused user exists and its uid is the local
        // virtual uid; with no focused user, the default icon appears.
        if (data != null && UserStatusManager.isSelfVirtualUid(data.mUid)) {
            iconView.setImageResource(R.drawable.icon_course_online_pop_stop_share);
        } else {
            iconView.setImageResource(R.drawable.icon_course_online_pop_fanya);
        }
    }

    @Subscribe
    public void dealEvent(UserStatusChangedEvent event) {
        refreshIcon();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect rect = new Rect();
        // The top of the visible frame is taken as the status bar height and is subtracted from
        // getRawY below.
        getWindowVisibleDisplayFrame(rect);

        int statusBarHeight = rect.top;

        rawX = event.getRawX();
        rawY = event.getRawY() - statusBarHeight;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                pressRawX = rawX;
                pressRawY = rawY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a press 20 px from the view's left edge at raw x 300, then a move to
                // raw x 350, sets the window x to 350 − 20 = 330.
                updatePosition();
                break;
            case MotionEvent.ACTION_UP:
                updatePosition();
                // Offsets are reset after each gesture, and the next ACTION_DOWN sets them again.
                downX = downY = 0;
                // a release close to the press point counts as a click
                if (Math.abs(rawX - pressRawX) < 5 && Math.abs(rawY - pressRawY) < 5) {
                    if (clickListener != null) {
                        clickListener.onClick(this);
                    }
                }
                break;
        }
        // Returns true for every action so this view keeps receiving the MOVE and UP events of the
        // gesture.
        return true;

    }

    private void updatePosition() {
        if (layoutParams != null) {
            layoutParams.x = (int) (rawX - downX);
            layoutParams.y = (int) (rawY - downY);
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
