/*
 * Floating button shown in its own window. Dragging moves the window by rewriting the layout
 * params shared through AppApplication and calling updateViewLayout. A touch that ends near where
 * it started counts as a click. The view registers with the default EventBus in its constructor
 * and unregisters on detach, and each IndexHolder event swaps its image between two drawables.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnoren.mobile.AppApplication;
import com.elnoren.mobile.R;

import app.notice.model.IndexHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FloatScreenNoticeView extends LinearLayout {

    public FloatScreenNoticeView(Context context) {
        super(context);
        rootView = LayoutInflater.from(context).inflate(R.layout.float_view_notice_screen, this, true);
        noticeImage = (ImageView) findViewById(R.id.notice_screen);
        EventBus.getDefault().register(this);
    }

    public ImageView noticeImage;
    public View rootView;
    public OnClickListener clickListener;
    public float touchRawX;    // 手指相对于屏幕左上角的x坐标
    public float touchRawY;    // 手指相对于屏幕左上角的y坐标
    public float downX, downY, pressX, pressY;    // 手指按下的x坐标，y坐标
    /**
     * These initializers run after super(context) and before the constructor body, so getContext()
     * works here. The application context must be an AppApplication, or the cast on the next line
     * fails.
     */
    public WindowManager windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);   // 浮动窗口的管理者
    public WindowManager.LayoutParams layoutParams = ((AppApplication) (getContext().getApplicationContext())).getLayoutParams();  // 浮动窗口的布局参数

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int statusBarHeight = 0;            //statusBar的高度，由于statusBar是窗口的一部分，而我们并不需要，因此需要向上移动y坐标-statusBarHeight
        Rect rect = new Rect();
        getWindowVisibleDisplayFrame(rect);
        // The top of the visible frame is taken as the status bar height and subtracted, so raw y
        // matches the window's coordinates.
        statusBarHeight = rect.top;
        touchRawX = event.getRawX();
        touchRawY = event.getRawY() - statusBarHeight;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // This is the finger's offset inside the view, which keeps the window's corner
                // trailing the finger. Pressed at local (20, 10) and moved to (340, 560), the
                // window goes to (320, 550).
                downX = event.getX();
                downY = event.getY();
                pressX = touchRawX;
                pressY = touchRawY;
                break;
            case MotionEvent.ACTION_MOVE:
                updateWindowPosition();
                break;
            case MotionEvent.ACTION_UP:
                updateWindowPosition();
                downX = downY = 0;
                // Less than 5 px of travel on both axes counts as a click, so 3 px of drift still
                // fires it.
                boolean outBounds = Math.abs(touchRawX - pressX) >= 5 || Math.abs(touchRawY - pressY) >= 5;
                if (!outBounds && clickListener != null) {
                    clickListener.onClick(this);
                }
                break;
        }
        // Consuming the whole gesture is why the click is delivered by hand above.
        return true;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is only stored and not handed to View, so it fires solely from the touch
        // logic.
        clickListener = l;
    }

    private void updateWindowPosition() {
        layoutParams.x = (int) (touchRawX - downX);
        layoutParams.y = (int) (touchRawY - downY);
        windowManager.updateViewLayout(this, layoutParams);
    }

    public void hide() {
        // inflate with attachToRoot true returns the root, so this hides the view itself.
        rootView.setVisibility(GONE);
    }

    public void show() {
        rootView.setVisibility(VISIBLE);
    }

    @Override
    public void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCallTime(IndexHolder indexHolder) {
        // Index 0 shows the projection image and any other index shows the close image. This runs
        // on the main thread.
        if (indexHolder.getIndex() == 0) {
            noticeImage.setImageResource(R.drawable.notice_projection_screen);
        } else {
            noticeImage.setImageResource(R.drawable.notice_close_screen);
        }
    }
}
