/*
 * Provides a small overlay view that lives in its own window above other apps. addToWindow adds it
 * near the right edge, hideFloat shrinks that window to zero size, resizeToContent restores
 * wrap-content sizing and removeFromWindow detaches it; all of them share the one layoutParams
 * object. Touch handling drags the window inside the real screen bounds, and a touch that barely
 * moves counts as a tap that fires the finish listener. hideFloat and removeFromWindow run 200 ms
 * later on the view's queue and expect addToWindow to have run first.
 */
package d.g.w.screencast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;

import app.core.base.util.DisplayUtils;

/**
 * 可拖拽的悬浮窗
 */
public class DraggableFloatView extends RelativeLayout {
    
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    
    /**
     * Finger position inside the view at ACTION_DOWN, kept as the grab offset for dragging.
     */
    public float downX;
    public float downY;
    public float downRawX;
    public float downRawY;
    /**
     * Updated at the end of every touch event, so while a case runs these hold the previous
     * event's screen position.
     */
    public float rawX;
    public float rawY;
    /**
     * Largest allowed window x and y, computed at each ACTION_DOWN from the real screen size minus
     * the view size.
     */
    public float maxX;
    public float maxY;
    
    public FinishListener listener;
    
    public DraggableFloatView(Context context) {
        super(context);
        init();
    }
    
    private void init() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        inflate(getContext(), R.layout.view_content_screen_float, this);
    }
    
    public void hideFloat() {
        // The 200 ms delay runs on the view's own message queue; a zero width and height keep the
        // window attached but invisible, so resizeToContent can bring it back without re-adding
        // it.
        postDelayed(() -> {
            if (windowManager != null) {
                layoutParams.width = 0;
                layoutParams.height = 0;
                windowManager.updateViewLayout(this, layoutParams);
            }
        }, 200L);
    }
    
    public void addToWindow() {
        // TYPE_APPLICATION_OVERLAY only exists from API 26, so older versions fall back to
        // TYPE_SYSTEM_ALERT.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not touch-modal lets touches outside the view reach the apps below; not focusable keeps
        // key input away from this window.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | 
                             WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        layoutParams.format = PixelFormat.RGBA_8888;
        // With top-start gravity x and y count from the top-left corner; if getScreenWidth returns
        // 1080 and dp2px(35) returns 105, x is 975, leaving a strip at the right edge.
        layoutParams.x = DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dp2px(getContext(), 35.0f);
        layoutParams.y = DisplayUtils.dp2px(getContext(), 380.0f);
        windowManager.addView(this, layoutParams);
    }
    
    public void removeFromWindow() {
        postDelayed(() -> {
            if (windowManager != null) {
                // removeView on a view that is not attached throws, so this needs a matching
                // earlier addToWindow.
                windowManager.removeView(this);
            }
        }, 200L);
    }
    
    public void resizeToContent() {
        if (windowManager != null) {
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            windowManager.updateViewLayout(this, layoutParams);
        }
    }
    
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                Point screenSize = new Point();
                // Real size includes the system bars; for a 1080-px-wide screen and a 105-px-wide
                // view, maxX is 975, so the view can never pass the right edge.
                windowManager.getDefaultDisplay().getRealSize(screenSize);
                maxX = screenSize.x - getWidth();
                maxY = screenSize.y - getHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                // The window's top-left moves to the finger's screen position minus the grab
                // offset, keeping the grabbed point under the finger: rawX 500 and downX 20 give x
                // 480, then clamped to 0..maxX.
                float newX = rawX - downX;
                float newY = rawY - downY;
                if (newX < 0) newX = 0;
                if (newX > maxX) newX = maxX;
                if (newY < 0) newY = 0;
                if (newY > maxY) newY = maxY;
                layoutParams.x = (int) newX;
                layoutParams.y = (int) newY;
                windowManager.updateViewLayout(this, layoutParams);
                break;
            case MotionEvent.ACTION_UP:
                // A tap means the finger moved under 3 px on both axes between the down and the
                // last seen position.
                if (Math.abs(rawX - downRawX) < 3.0f && Math.abs(rawY - downRawY) < 3.0f) {
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
                break;
        }
        rawX = event.getRawX();
        rawY = event.getRawY();
        // Consuming every event keeps the MOVE and UP events of the gesture coming to this view.
        return true;
    }
    
    public void setListener(FinishListener listener) {
        this.listener = listener;
    }
    
    public interface FinishListener {
        void onFinish();
    }
}
