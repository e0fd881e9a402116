/*
 * Keeps one process-wide overlay for the student screen push. showFloatView builds a
 * StudentShowFloatView, adds it as an overlay window and starts the push; hideFloatView and
 * restoreSize resize that window; removeFloatView stops the push and detaches it. Show and remove
 * run later through the handler, so floatView is set and cleared on the handler's thread, and a
 * non-null floatView both answers isFloatShowing and blocks a second show. Only pushParams is
 * guarded, by lock, and getPushParams returns a new PushParams built from it.
 */
package d.g.w.screencast;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;

import com.elnoren.mobile.intelligentclassroom.bean.PushParams;

import app.core.base.util.DisplayUtils;

/**
 * 悬浮窗管理器
 */
public class FloatWindowManager {
    
    public static volatile FloatWindowManager instance;
    
    public final Context appContext;
    public final WindowManager windowManager;
    public final WindowManager.LayoutParams layoutParams;
    public StudentShowFloatView floatView;
    public final Handler handler;
    
    public PushParams pushParams;
    public final Object lock = new Object();
    
    public FloatWindowManager(Context context) {
        // Only the application context is kept, so this long-lived singleton does not hold on to
        // an activity.
        this.appContext = context.getApplicationContext();
        this.windowManager = (WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        // A Handler built without a looper binds to the calling thread's looper, so the first
        // getInstance call must come from a looper thread.
        this.handler = new Handler();
        this.layoutParams = new WindowManager.LayoutParams();
    }
    
    /**
     * Double-checked locking that relies on the volatile field; only the first caller's context is
     * used, later contexts are ignored.
     */
    public static FloatWindowManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager(context);
                }
            }
        }
        return instance;
    }
    
    public void hideFloatView() {
        if (windowManager != null) {
            // Zero size hides the window while it stays attached; the same layoutParams object is
            // also held by the float view for dragging.
            layoutParams.width = 0;
            layoutParams.height = 0;
            if (floatView != null) {
                windowManager.updateViewLayout(floatView, layoutParams);
            }
        }
    }
    
    public boolean isFloatShowing() {
        return floatView != null;
    }
    
    public void restoreSize() {
        if (windowManager != null) {
            // Restores to a fixed 35 by 80 dp box instead of wrap-content.
            layoutParams.width = DisplayUtils.dp2px(appContext, 35.0f);
            layoutParams.height = DisplayUtils.dp2px(appContext, 80.0f);
            if (floatView != null) {
                windowManager.updateViewLayout(floatView, layoutParams);
            }
        }
    }
    
    public void removeFloatView() {
        if (floatView != null) {
            // finishShow stops the stream and sends the stop command at once; the window is
            // removed 300 ms later.
            floatView.finishShow();
            handler.postDelayed(() -> {
                if (windowManager != null && floatView != null) {
                    windowManager.removeView(floatView);
                }
                // Cleared even when windowManager is null, so a later showFloatView can create a
                // fresh view.
                floatView = null;
                synchronized (lock) {
                    pushParams = null;
                }
            }, 300L);
        }
    }
    
    public void showFloatView(Context context, Intent intent, int requestCode, PushParams params) {
        handler.postDelayed(() -> {
            // A show that arrives while a view exists is ignored, params included.
            if (floatView == null) {
                if (params != null) {
                    synchronized (lock) {
                        // Stored through the PushParams copy constructor; getPushParams builds yet
                        // another PushParams from this stored one.
                        pushParams = new PushParams(params);
                    }
                }
                
                floatView = new StudentShowFloatView(context);
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                }
                
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | 
                                     WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                layoutParams.gravity = Gravity.TOP | Gravity.START;
                layoutParams.format = PixelFormat.RGBA_8888;
                layoutParams.x = DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(context, 35.0f);
                layoutParams.y = DisplayUtils.dp2px(context, 380.0f);
                
                // Hands the view this manager's own layoutParams object, so its drag updates
                // change the same params that hideFloatView and restoreSize later write.
                floatView.setLayoutParams(layoutParams);
                windowManager.addView(floatView, layoutParams);
                floatView.startPush(intent, requestCode, params);
            }
        }, 200L);
    }
    
    public PushParams getPushParams() {
        synchronized (lock) {
            return pushParams != null ? new PushParams(pushParams) : null;
        }
    }
}
