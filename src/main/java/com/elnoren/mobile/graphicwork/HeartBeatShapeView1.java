/*
 * Custom View that draws a grey centre circle with an outline and an expanding, fading pulse ring,
 * centred horizontally near the bottom of the visible window. Background threads post a message
 * every 5 ms to a main-thread Handler. The Handler mutates position, radius and alpha, then
 * invalidates, and onDraw reads those fields. startBeat drives the pulse and moveTo slides the
 * circle toward a target. startWithListener switches every running thread into a shrink-back mode
 * that calls the listener once and then resumes normal messages; stop ends the thread loops.
 */
package com.elnoren.mobile.graphicwork;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import app.cache.store.Logger2;

public class HeartBeatShapeView1 extends View {
    public static final String TAG = HeartBeatShapeView1.class.getSimpleName();
    public static final int MSG_MOVE = 0;
    public static final int MSG_PULSE = 1;
    public static final int MSG_RESET = 2;

    public static final int MAX_RADIUS = 300;

    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_MOVE:
                    // Steps one unit per message and stops inside a ±3 dead band so it never
                    // oscillates; for example, with target 10 the position climbs from 0 and halts
                    // at 7.
                    if (position < targetPosition - 3) {
                        position += 1;
                    } else if (position > targetPosition + 3) {
                        position -= 1;
                    }
                    invalidate();
                    break;
                case MSG_PULSE:
                    // Layout is recomputed on every pulse, so minRadius and the centre point are 0
                    // until the first pulse arrives.
                    computeLayout();
                    // After the first wrap past 300 the inner trailing ring stays hidden, because
                    // only startBeat sets showRing back to true.
                    if (radius > MAX_RADIUS) {
                        radius = minRadius;
                        showRing = false;
                    }

                    radius += 1;
                    // Linear fade: radius 150 gives (300 − 150) × 255 / 300 = 127.5, truncated to
                    // 127; at radius 300 alpha is 0.
                    alpha = (int) ((MAX_RADIUS - radius) * 255 / MAX_RADIUS);
                    invalidate();
                    break;
                case MSG_RESET:
                    // Drops reset messages that were queued before the previous reset finished.
                    if (!listenerMode) {
                        break;
                    }
                    // Both threads send MSG_RESET in this mode, so with both running, the shrink
                    // proceeds at twice the speed.
                    radius = radius - 1;

                    position = position - 1;

                    alpha = (int) ((MAX_RADIUS - radius) * 255 / MAX_RADIUS);

                    // Requires both values below minRadius; afterwards, clearing listenerMode
                    // makes the threads resume pulse and move messages.
                    if (radius < minRadius && position < minRadius) {
                        listener.onFinished();
                        // 归位
                        listenerMode = false;
                        radius = minRadius;
                        targetPosition = 0;
                        position = 0;
                    }
                    invalidate();
                    break;
            }
        }
    };

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        // The centre grows 3 px per position unit; for example, minRadius 120 and position 10 give
        // 150.
        int centerR = (int) (minRadius + position * 3);
        drawCenter(canvas, centerR);
        // drawOuterRing leaves the paint in STROKE style, which drawPulse relies on, so this call
        // order matters.
        drawOuterRing(canvas, centerR);
        drawPulse(canvas);
    }

    public interface HeartBeatListener {
        void onFinished();
    }

    public HeartBeatListener listener;

    /**
     * 画中心圆
     */
    private void drawCenter(Canvas canvas, int radius) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
        canvas.drawCircle(screenWidth / 2, visibleHeight - bottomOffset, radius, paint);
    }

    /**
     * 画中心外圈
     */
    private void drawOuterRing(Canvas canvas, int radius) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.rgb(0xc3, 0xc3, 0xc3));
        canvas.drawCircle(screenWidth / 2, visibleHeight - bottomOffset, radius + 1, paint);

    }

    /**
     * 画脉冲圈
     */
    private void drawPulse(Canvas canvas) {
        paint.setColor(Color.argb(alpha, 0xcd, 0xcd, 0xcd));
        paint.setStrokeWidth(6);
        canvas.drawCircle(screenWidth / 2, visibleHeight - bottomOffset, radius + 1, paint);

        // The second ring sits 20 px inside the pulse and only appears once there is room outside
        // minRadius.
        if (radius > minRadius + 20 && showRing) {
            canvas.drawCircle(screenWidth / 2, visibleHeight - bottomOffset, radius - 20, paint);
        }
    }

    /**
     * 布局计算
     */
    private void computeLayout() {
        Rect statusBarHeight = new Rect();
        getWindowVisibleDisplayFrame(statusBarHeight);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // virtual
        int virtualHeight = screenHeight - statusBarHeight.top - (screenHeight - statusBarHeight.bottom);

        this.visibleHeight = virtualHeight;
        this.screenWidth = screenWidth;

        // Converts dp to px: at density 3 the margin is 222.5 and the height 270, so bottomOffset
        // is 357.5 and minRadius 120.
        float btnSpeakMarginBottom = dm.density * 74 + 0.5f;
        float btnSpeakHeight = dm.density * 90;

        Logger2.getLogger().i(TAG, "screenHeight:" + screenHeight + ", btnSpeakHeight:" + btnSpeakHeight + ", btnSpeakMarginBottom : " + btnSpeakMarginBottom + ", statusBarHeight:" + statusBarHeight);
        bottomOffset = btnSpeakMarginBottom + btnSpeakHeight / 2.0f;
        minRadius = btnSpeakHeight / 2.0f - 15;

    }

    public int visibleHeight; // 可见的高度，不包括状态栏和底部虚拟出的状态栏
    public int screenWidth; // 屏幕宽度
    public int position; // 偏移位置，表示从0开始 向上移多少高度
    public int targetPosition; // 目标位置，表示移动到哪个位置
    public float radius; // 脉冲外圈的半径
    public float minRadius; // 中心圆的最小半径
    public float bottomOffset; // 视图在最底部的距离
    public Paint paint;
    /**
     * Read by both thread loops; once set, the threads exit, and since the thread fields are not
     * cleared, startBeat and moveTo will not start new ones.
     */
    public boolean stopped = false;
    public int alpha; // 配合radius计算，实现渐变

    public boolean showRing;

    public Thread pulseThread;
    public Thread moveThread;
    public boolean listenerMode;

    public HeartBeatShapeView1(Context context) {
        this(context, null);
    }

    public HeartBeatShapeView1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeartBeatShapeView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * Restarts the pulse from minRadius with the trailing ring shown; the pulse thread is created
     * only on the first call.
     */
    public void startBeat() {
        listenerMode = false;
        radius = minRadius;
        showRing = true;
        if (pulseThread == null) {
            pulseThread = new Thread() {
                @Override
                public void run() {
                    while (!stopped) {
                        if (listenerMode) {
                            handler.sendEmptyMessage(MSG_RESET);
                        } else {
                            handler.sendEmptyMessage(MSG_PULSE);
                        }
                        SystemClock.sleep(5);
                    }
                }
            };
            pulseThread.start();
        }
    }

    /**
     * Only sets the goal; the move thread, created on the first call, steps position toward it.
     */
    public void moveTo(int target) {
        targetPosition = target;
        invalidate();
        if (moveThread == null) {
            moveThread = new Thread() {
                @Override
                public void run() {
                    while (!stopped) {
                        if (listenerMode) {
                            handler.sendEmptyMessage(MSG_RESET);
                        } else {
                            handler.sendEmptyMessage(MSG_MOVE);
                        }
                        SystemClock.sleep(5);
                    }
                }
            };
            moveThread.start();
        }
    }

    /**
     * Sends one reset message immediately so shrinking starts even if no thread is running yet.
     */
    public void startWithListener(HeartBeatListener listener) {
        listenerMode = true;
        this.listener = listener;
        handler.sendEmptyMessage(MSG_RESET);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    public void stop() {
        stopped = true;
    }
}
