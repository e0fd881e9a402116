/*
 * Shows a draggable floating bar in its own window during a voice call. The bar shows a waiting
 * prompt unless the call is already in progress, and afterwards it shows whatever text arrives as
 * a TextHolder on the EventBus. The constructor takes the window params from the application
 * object and registers on the EventBus, and the view unregisters when detached. The press offset
 * keeps the window under the finger while dragging, and a release within 5 pixels of the press
 * calls the listener given to setOnClickListener.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.AppApplication;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.CallManager;
import com.elnoren.mobile.chat.manager.VoiceCallManager;

import app.chat.model.TextHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FloatVoiceCallView extends LinearLayout {

    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;

    public TextView statusText;

    public float rawX;
    public float rawY;
    public float downX;
    public float downY;
    public float pressRawX;  //点击到手指放开的坐标
    public float pressRawY;
    public OnClickListener clickListener;

    public FloatVoiceCallView(Context context) {
        super(context);
        windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        AppApplication appContext = (AppApplication) getContext().getApplicationContext();
        // updatePosition writes into these params directly, so they must be the params this view's
        // window was added with.
        layoutParams = appContext.getLayoutParams();
        LayoutInflater.from(context).inflate(R.layout.float_view_voice_call, this, true);
        statusText = (TextView) findViewById(R.id.float_voice_tv);
        // Registered here rather than on attach, so TextHolder events update the text from
        // construction onward; onDetachedFromWindow undoes this.
        EventBus.getDefault().register(this);
        CallManager.CallingState callingState = VoiceCallManager.getInstance(context).getCallingState();
        // Any state other than IN_CALL shows the waiting prompt; in a call, the text keeps its
        // layout value until the first TextHolder event.
        if (callingState != CallManager.CallingState.IN_CALL) {
            statusText.setText(R.string.wait_answer);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect rect = new Rect();
        getWindowVisibleDisplayFrame(rect);

        // The top of the visible frame is used as the status bar height, so rawY lines up with the
        // window's y coordinate.
        int statusBarHeight = rect.top;

        rawX = event.getRawX();
        rawY = event.getRawY() - statusBarHeight;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Finger offset inside the view, kept so the window does not jump to put its
                // corner under the finger.
                downX = event.getX();
                downY = event.getY();
                pressRawX = rawX;
                pressRawY = rawY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a press 15 px below the view's top at adjusted raw y 500, then a drag
                // to 620, sets layoutParams.y to 620 − 15 = 605.
                updatePosition();
                break;
            case MotionEvent.ACTION_UP:
                updatePosition();
                downX = downY = 0;
                // a release close to the press point counts as a click
                if (Math.abs(rawX - pressRawX) < 5 && Math.abs(rawY - pressRawY) < 5) {
                    if (clickListener != null) {
                        clickListener.onClick(this);
                    }
                }
                break;
        }
        // Returns true for every action so the MOVE and UP events of the gesture keep arriving.
        return true;

    }

    private void updatePosition() {
        layoutParams.x = (int) (rawX - downX);
        layoutParams.y = (int) (rawY - downY);
        windowManager.updateViewLayout(this, layoutParams);
    }

    @Override
    public void setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Delivered on the main thread, as setText requires, and each event replaces the status text,
     * including the waiting prompt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCallTime(TextHolder textHolder) {
        String timeStr = textHolder.getText();
        statusText.setText(timeStr);
    }

}
