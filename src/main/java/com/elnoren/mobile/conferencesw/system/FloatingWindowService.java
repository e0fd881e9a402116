/*
 * Shows a draggable overlay window above other apps and opens the lesson activity on a short tap.
 * onCreate prepares one shared LayoutParams: overlay type, right-center gravity, and a third of
 * the screen width by a quarter of its height. onStartCommand inflates and adds the view once.
 * FloatingTouchListener then mutates the same LayoutParams while dragging and pushes them to the
 * WindowManager. onDestroy removes the view. No view is added without the overlay permission, and
 * each later start command tries again.
 */
package com.elnoren.mobile.conferencesw.system;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.LesssonOnlineActivitySw;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.log.DemoLogger;

/**
 * @Description: 悬浮窗服务
 */
public class FloatingWindowService extends Service {
    public final static String TAG = FloatingWindowService.class.getSimpleName();
    public WindowManager.LayoutParams layoutParams;
    public WindowManager windowManager;
    public View floatView;
    /**
     * Stays true until the view is attached, so repeated start commands add at most one view while
     * still retrying when permission was missing.
     */
    public boolean shouldAddView = true;
    /**
     * touchDownTime and touchUpTime classify a gesture as tap or drag at ACTION_UP. dragging is
     * the value each onTouch call returns.
     */
    public long touchDownTime = 0;
    public long touchUpTime = 0;
    public boolean dragging = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is started only; returning null means clients cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // RGB_565 has no alpha channel, so the overlay window is drawn opaque.
        layoutParams.format = PixelFormat.RGB_565;
        DemoLogger.debug(TAG, "悬浮窗 Build.VERSION.SDK_INT" + Build.VERSION.SDK_INT);
        // From API 26 on TYPE_APPLICATION_OVERLAY is used; older versions use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        // NOT_FOCUSABLE leaves key input with the app underneath. NOT_TOUCH_MODAL lets touches
        // outside the small window reach the windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // 得到WindowManager

        DisplayMetrics metrics = new DisplayMetrics();
        // This local shadows the field but fetches the same system service; it is used only to
        // read the display size.
        WindowManager windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        // Example: a 1080x1920 screen gives a 360x480 window. With RIGHT gravity, x=700 is
        // measured from the right edge, which puts the window's left edge at 1080-700-360=20. With
        // CENTER_VERTICAL, y=0 keeps it vertically centred.
        layoutParams.width =screenWidth/3 ;
        layoutParams.height = screenHeight/4 ;
        layoutParams.x = 700;
        layoutParams.y = 0;
    }

    @Override
    public void onDestroy() {
        // floatView is set only just before addView succeeds, so a non-null view is attached and
        // can be removed.
        if (windowManager != null && floatView != null) {
            windowManager.removeView(floatView);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (shouldAddView) {
            showFloatingView();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @SuppressLint("NewApi")
    private void showFloatingView() {
        // canDrawOverlays exists from API 23, which is why NewApi is suppressed. Without the
        // permission nothing is inflated and shouldAddView stays true.
        if (Settings.canDrawOverlays(this)) {
            floatView = LayoutInflater.from(this)
                    .inflate(R.layout.floatingwindow_view, null);
            windowManager.addView(floatView, layoutParams);
            // Both listeners go on the root view. The touch listener decides tap versus drag, and
            // the click listener only runs when onTouch returns false.
            floatView.setOnTouchListener(new FloatingTouchListener());
            floatView.setOnClickListener(new FloatingClickListener());
            shouldAddView = false;
        }
    }


    private void clearState() {
    }

    @NBSInstrumented
    public class FloatingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // 点击打开页面由触摸监听处理
            v.getId();
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    public class FloatingTouchListener implements View.OnTouchListener {
        /**
         * Raw screen coordinates of the previous event. Each MOVE is measured against them, and
         * they are reset on DOWN and after every MOVE.
         */
        public int lastX, lastY;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw coordinates are used because the view itself moves under the finger,
                    // which would make view-local coordinates drift.
                    lastX = (int) motionEvent.getRawX();
                    lastY = (int) motionEvent.getRawY();
                    dragging = false;
                    touchDownTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    dragging = true;
                    int nowX = (int) motionEvent.getRawX();
                    int nowY = (int) motionEvent.getRawY();
                    int movedX = nowX - lastX;
                    int movedY = nowY - lastY;
                    DemoLogger.debug(TAG, "悬浮窗 movedX = " + movedX + ", movedY =" + movedY);
                    lastX = nowX;
                    lastY = nowY;
                    // Deltas come from raw screen coordinates, so the window follows the finger
                    // regardless of its own position. With RIGHT gravity x grows leftward, so
                    // the horizontal delta is subtracted.
                    layoutParams.x = layoutParams.x - movedX;
                    // With CENTER_VERTICAL a larger y moves the window down, so the vertical delta
                    // is added as is. Example: a finger moving 20 px down raises y by 20.
                    layoutParams.y = layoutParams.y + movedY;
                    // Applies the mutated shared params to the attached window at once.
                    windowManager.updateViewLayout(view, layoutParams);
                    break;
                case MotionEvent.ACTION_UP:
                    touchUpTime = System.currentTimeMillis();
                    // Only duration decides. A press held over 100 ms counts as a drag even
                    // without movement, and a quick flick under 100 ms opens the activity.
                    // Example: up 80 ms after down opens it; up 150 ms after down only logs.
                    if ((touchUpTime - touchDownTime) > 100) {
                        dragging = true;
                        DemoLogger.debug(TAG, "拖动");
                    } else {
                        dragging = false;
                        clearState();
                        Intent intent = new Intent(FloatingWindowService.this, LesssonOnlineActivitySw.class);
                        // Starting an activity from a Service context needs NEW_TASK.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        DemoLogger.debug(TAG, "点击");
                    }

                    break;
            }
            // Returning true during drags consumes the event. DOWN returns false, yet later events
            // still arrive, because the click listener makes the view clickable and its own
            // onTouchEvent consumes DOWN.
            return dragging;
        }
    }
}
