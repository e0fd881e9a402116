/*
 * Shows a small draggable overlay window anchored near the bottom-right corner of the screen;
 * tapping it opens the online lesson activity and removes the bubble. Callers get one shared
 * instance through getInstance. show adds the inflated view to the system window manager once,
 * isShowing reports whether that view is attached, and dismiss removes it. Taps and drags go
 * through one touch listener: a drag rewrites the shared layoutParams offsets and applies them
 * through updatePosition, and the listener's return value decides whether the click still fires.
 */
package app.conference.lesson;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.LesssonOnlineActivitySw;
import com.hyphenate.util.EMLog;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.common.util.tools.DensityUtil;

public class FloatWindowManager {
    public static final String TAG = "FloatWindow";

    public static FloatWindowManager instance;

    public Context context;

    public WindowManager windowManager = null;

    public WindowManager.LayoutParams layoutParams = null;

    public View floatView;

    public ImageView avatarView;

    public int screenWidth;
    public int viewWidth;

    /**
     * Reads the display width in pixels once, when the object is built; screenWidth is not read
     * again if the display size changes later.
     */
    public FloatWindowManager(Context context) {
        this.context = context;
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        screenWidth = point.x;
    }

    /**
     * From Android O (API 26) on, app overlays must use TYPE_APPLICATION_OVERLAY; older releases
     * use TYPE_SYSTEM_ALERT. Both types need the draw-over-other-apps permission.
     */
    private int getWindowType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
    }

    /**
     * Only floatView tracks whether the bubble is attached: show sets it and dismiss clears it, so
     * this is true exactly between those two calls.
     */
    public boolean isShowing() {
        return floatView != null;
    }

    public void show() {
        // Returning early when a view already exists stops repeated calls from adding a second
        // overlay window.
        if (floatView != null) return;

        layoutParams = new WindowManager.LayoutParams();
        // With BOTTOM|END gravity, x and y count inward from the right and bottom edges, so the
        // bubble starts 5 dp from the right edge and 127 dp above the bottom, as a 74 dp square.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
        layoutParams.x = DensityUtil.dip2px(context, 5);
        layoutParams.y = DensityUtil.dip2px(context, 127);
        layoutParams.width = DensityUtil.dip2px(context, 74);
        layoutParams.height = DensityUtil.dip2px(context, 74);
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.type = getWindowType();
        // NOT_FOCUSABLE keeps key input with the window underneath, so the bubble does not take
        // focus from the app in front.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        // The parent is null because the view becomes the root of its own window; its size and
        // position come from layoutParams.
        floatView = LayoutInflater.from(context).inflate(R.layout.em_widget_lesson_online_float_window, null);

        windowManager.addView(floatView, layoutParams);

        // The width is read in a posted runnable because getWidth returns 0 until layout has run
        // after addView; viewWidth stays 0 until then.
        floatView.post(new Runnable() {
            @Override
            public void run() {
                viewWidth = floatView.getWidth();
            }
        });

        avatarView = (ImageView) floatView.findViewById(R.id.iv_avatar);

        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                Intent intent = new Intent(context, LesssonOnlineActivitySw.class);
                // FLAG_ACTIVITY_NEW_TASK is needed when an activity is started from a context that
                // may not be an activity. The bubble is then dismissed, so it disappears once the
                // lesson screen opens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // The drag state lives in this listener. ACTION_DOWN records the finger's raw screen
        // position and the window's starting offsets, and each later event moves the window by the
        // finger's travel from that start point.
        floatView.setOnTouchListener(new View.OnTouchListener() {
            private float rawX = 0;
            private float rawY = 0;
            private int left = 0;
            private int top = 0;
            private boolean move = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // move is reset on each new press, so an earlier drag does not block the
                        // next tap.
                        move = false;
                        rawX = event.getRawX();
                        rawY = event.getRawY();
                        left = layoutParams.x;
                        top = layoutParams.y;
                        EMLog.i(TAG, "startX: " + rawX
                                + ", startY: " + rawY
                                + ", left: " + left
                                + ", top: " + top);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Travel of more than 20 px on either axis marks the gesture as a drag;
                        // smaller jitter still counts as a tap.
                        if (Math.abs(event.getRawX() - rawX) > 20 || Math.abs(event.getRawY() - rawY) > 20) {
                            move = true;
                        }
                        // The travel is subtracted because the offsets are measured from the right
                        // and bottom edges. For example, with rawX 800, left 60 and the finger now
                        // at 830, x = 60 + (800 - 830) = 30, so the bubble moves 30 px to the
                        // right.
                        layoutParams.x = left + (int) (rawX - event.getRawX());
                        layoutParams.y = (int) (top - event.getRawY() + rawY);

                        EMLog.i(TAG, "startX: " + (event.getRawX() - rawX)
                                + ", startY: " + (event.getRawY() - rawY)
                                + ", left: " + left
                                + ", top: " + top);

                        updatePosition(layoutParams.x, layoutParams.y);
                        break;
                    case MotionEvent.ACTION_UP:
                        // The final position comes from the up event's coordinates before rawX and
                        // rawY are zeroed. Because of that zeroing, the log line below shows the
                        // absolute raw position and not the travel.
                        layoutParams.x = left + (int) (rawX - event.getRawX());
                        layoutParams.y = (int) (top - event.getRawY() + rawY);

                        rawX = rawY = 0;

                        EMLog.i(TAG, "startX: " + (event.getRawX() - rawX)
                                + ", startY: " + (event.getRawY() - rawY)
                                + ", left: " + left
                                + ", top: " + top);

                        updatePosition(layoutParams.x, layoutParams.y);
                        break;
                }
                // 拖动超过阈值时消费事件，不再触发点击
                return move;
            }
        });
    }

    /**
     * The instance is created on the first call, and that call's context is kept; contexts passed
     * on later calls are ignored.
     */
    public static FloatWindowManager getInstance(Context context) {
        if (instance == null) {
            instance = new FloatWindowManager(context);
        }
        return instance;
    }

    /**
     * Does nothing when no bubble is attached. Clearing floatView lets a later show add the window
     * again.
     */
    public void dismiss() {
        if (windowManager != null && floatView != null) {
            windowManager.removeView(floatView);
            floatView = null;
        }
    }

    /**
     * Stores the offsets and applies the params to the attached view. It is called only from the
     * touch listener, while the bubble is attached.
     */
    private void updatePosition(int x, int y) {
        layoutParams.x = x;
        layoutParams.y = y;
        windowManager.updateViewLayout(floatView, layoutParams);
    }
}
