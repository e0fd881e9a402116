package com.elnoren.mobile.live;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.cache.store.Logger2;
import app.imaging.GsonProvider;
import app.live.push.LiveFloatView;
import app.live.push.LiveLauncher;

/**
 * 直播浮窗服务
 * Shows a live in a small floating window over the other screens. Started with the extras
 * "flag" ("live"), "liveParams" and "subTitle". The window hosts a LiveController, which registers
 * itself with LiveManager while the live runs. Dragging moves the window, a tap brings back the
 * full live screen, and the service ends when the live is closed.
 */
public class LiveService extends Service {
    public static final String FLAG_LIVE = "live";

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private FloatContainer floatContainer;
    private LiveController liveController;
    private LiveParams liveParams;
    private String subTitle;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && FLAG_LIVE.equals(intent.getStringExtra("flag"))) {
            liveParams = intent.getParcelableExtra("liveParams");
            subTitle = intent.getStringExtra("subTitle");
            showWindow();
            try {
                liveController.openLive(liveParams, subTitle, true);
            } catch (LiveException e) {
                Logger2.getInstance().e("live_tag", null, e);
                stopSelf();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        removeWindow();
        super.onDestroy();
    }

    /**
     * Adds the floating window once; a second start reuses it for the new live.
     */
    private void showWindow() {
        if (floatContainer != null) {
            floatContainer.setVisibility(View.VISIBLE);
            return;
        }
        liveController = new LiveController(this);
        liveController.setOnLiveCallback(floatView);
        floatContainer = new FloatContainer(this);
        floatContainer.addView(liveController, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // A 16:9 window half the screen wide, at the top right.
        int width = getResources().getDisplayMetrics().widthPixels / 2;
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams = new WindowManager.LayoutParams(width, width * 9 / 16, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        layoutParams.x = getResources().getDisplayMetrics().widthPixels - width;
        layoutParams.y = 0;
        windowManager.addView(floatContainer, layoutParams);
    }

    /**
     * Ends the live of the window and takes the window away.
     */
    private void removeWindow() {
        if (liveController != null) {
            try {
                liveController.destroy();
            } catch (LiveException e) {
                Logger2.getInstance().e("live_tag", null, e);
            }
            liveController = null;
        }
        if (floatContainer != null) {
            windowManager.removeView(floatContainer);
            floatContainer = null;
        }
    }

    /**
     * Goes back to the full live screen with the live of the window, then closes the window.
     */
    private void openFullScreen() {
        if (liveParams != null) {
            LiveLauncher.startLiveOrFloat(this, "live", GsonProvider.getGson().toJson(liveParams),
                    liveParams, subTitle, true);
        }
        stopSelf();
    }

    private final LiveFloatView floatView = new LiveFloatView() {
        @Override
        public void show(LiveParams params) {
            // The player left the live.
            stopSelf();
        }

        @Override
        public void update(LiveParams params) {
            liveParams = params;
        }

        @Override
        public void remove(LiveParams params) {
            stopSelf();
        }

        @Override
        public void hide() {
            if (floatContainer != null) {
                floatContainer.setVisibility(View.GONE);
            }
        }

        @Override
        public void dismiss() {
            stopSelf();
        }

        @Override
        public void updateFlags(boolean canDrag, boolean fixEdge, boolean outside, boolean focus) {
            // The window keeps one orientation; only whether it may be moved is taken over.
            if (floatContainer != null) {
                floatContainer.canDrag = canDrag;
            }
        }

        @Override
        public void showWithSubtitle(LiveParams params, String title) {
            liveParams = params;
            subTitle = title;
        }

        @Override
        public void showWithStyle(LiveParams params, WindowStyle windowStyle, int customX, int customY) {
            liveParams = params;
        }

        @Override
        public void updateWithStyle(LiveParams params, WindowStyle windowStyle, int customX, int customY) {
            liveParams = params;
        }
    };

    /**
     * Takes all touches of the window: a drag moves it, a tap opens the full screen.
     */
    private class FloatContainer extends FrameLayout {
        public boolean canDrag = true;
        private final int touchSlop;
        private float downX;
        private float downY;
        private int startX;
        private int startY;
        private boolean moved;

        FloatContainer(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return true;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = layoutParams.x;
                    startY = layoutParams.y;
                    moved = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    if (!moved && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                        return true;
                    }
                    moved = true;
                    if (canDrag) {
                        layoutParams.x = startX + (int) dx;
                        layoutParams.y = startY + (int) dy;
                        windowManager.updateViewLayout(this, layoutParams);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!moved) {
                        openFullScreen();
                    }
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }
    }
}
