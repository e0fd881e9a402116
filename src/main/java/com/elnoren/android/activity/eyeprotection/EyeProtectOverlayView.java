/*
 * Creates a full-screen view that attaches itself as a system overlay window above other apps
 * while it is being constructed. The three shorter constructors all chain down to the
 * four-argument one, so every way of creating the view runs the window setup. The window is added
 * only when OverlayPermission.canDrawOverlay reports that the app may draw overlays; otherwise the
 * view is built but never attached.
 */
package com.elnoren.android.activity.eyeprotection;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import d.g.permission.OverlayPermission;

/**
 * 护眼模式工作区
 */
public class EyeProtectOverlayView extends View {

    public EyeProtectOverlayView(Context context) {
        this(context, null);
    }

    public EyeProtectOverlayView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EyeProtectOverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public EyeProtectOverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // The WindowManager is fetched through the application context, not the caller's context,
        // so adding the window does not depend on which component created the view.
        WindowManager windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // From Android O on, windows drawn over other apps must use TYPE_APPLICATION_OVERLAY;
        // older versions get TYPE_SYSTEM_ALERT here.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        );
        // NOT_FOCUSABLE, NOT_TOUCHABLE and NOT_TOUCH_MODAL send key and touch input to whatever
        // lies underneath, so the overlay never blocks the apps it covers. LAYOUT_IN_SCREEN,
        // LAYOUT_NO_LIMITS and FULLSCREEN let it span the whole display instead of only the
        // content area.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        // Adding an overlay-type window without this permission makes addView throw, so the check
        // keeps construction from failing; there is no later retry here.
        if (OverlayPermission.canDrawOverlay(getContext())) windowManager.addView(this, layoutParams);
    }

}
