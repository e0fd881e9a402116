/*
 * Draws a scanner overlay: a darkened mask around a square scan frame, a thin frame outline,
 * L-shaped corner marks and a scan-line bitmap that slides downward inside the frame. The frame
 * comes from frameRect when that is set and non-empty. Otherwise computeFrame centres a 240dp
 * square in the canvas, shifted 40dp up. Each constructor calls initPaints, which prepares the
 * paints, the bitmap and the step size that onDraw uses. scanLineRect keeps the line's position
 * between draws, and every onDraw schedules a redraw of the frame area after REFRESH_DELAY, which
 * keeps the animation running.
 */
package com.elnoren.scan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.elnoren.scan.hms.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 扫描边框的形态绘制画布
 */
@NBSInstrumented
public class FinderView extends View {

    /**
     * Added on every side of the frame when scheduling the redraw, so the outline and corner marks
     * at its edges are repainted too.
     */
    public static final int INVALIDATE_PADDING = 6;         // 增加容错的重绘空间，单位px
    public static final long REFRESH_DELAY = 10;            // 扫描线的重绘间隔时延，单位ms

    public static final int FRAME_WIDTH = 240;             // 正方形扫描框边长，单位dp
    public static final int FRAME_OFFSET_Y = -40;           // 扫描框中心偏移Y轴位移，单位dp
    public static final int FRAME_MIN_SIZE = 160;           // 扫描框最小尺寸，单位dp

    public static final int CORNER_LENGTH = 20;             // 角标边框的长度，单位dp

    /**
     * When this is null or empty, onDraw recomputes the frame from the canvas size on every draw;
     * a non-empty value set from outside is used as is.
     */
    public Rect frameRect;                 // 面性扫描区域边界
    /**
     * Persists across draws. It starts with top 0, which sends the first draw to the reset branch
     * that places the line at frame.top.
     */
    public Rect scanLineRect = new Rect(); // 扫描线区域边界

    public int maskColor;                  // 扫描框外的背景的颜色
    public int laserColor;                 // 扫描框四个边的颜色

    public Paint maskPaint;
    public Paint laserPaint;
    public Paint cornerPaint;

    public Bitmap scanLineBitmap;  // 扫描区域内的扫描线
    /**
     * Converted from 2dp in initPaints, for example 4px at density 2.
     */
    public int    scanLineStep;    // 扫描线每次的移动步长

    public FinderView(Context context) {
        super(context);
        initPaints();
    }

    public FinderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public FinderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public FinderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    /**
     * 初始化扫描框所需要的画笔及其参数属性
     */
    private void initPaints() {
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskColor = getResources().getColor(R.color.cxscan_viewfinder_mask);
        maskPaint.setColor(maskColor);

        laserColor = getResources().getColor(R.color.cxscan_viewfinder_laser);
        laserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        laserPaint.setColor(laserColor);
        laserPaint.setStyle(Paint.Style.STROKE);

        // 默认使用laserColor的笔触
        cornerPaint = new Paint();
        cornerPaint.setColor(laserColor);
        cornerPaint.setStyle(Paint.Style.FILL);

        scanLineBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.mipmap.cxscan_scan_line);
        scanLineStep = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
    }

    /**
     * 这里假定了全屏幕下的画布会尽可能的占有全屏。
     * 当宽或高等于零时，直接return；这里没有处理边框的Padding及CanvasStack等。
     * 假定在这样的条件下，无需做画布的平移和还原等操作。
     * 若当前环境不满足，可按实际情况在子类或工程中另外实现
     *
     * @param canvas
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero-sized canvas has no room for a frame, so nothing is drawn and no redraw is
        // scheduled.
        final int width = canvas.getWidth();
        final int height = canvas.getHeight();
        if (width == 0 || height == 0) {
            return;
        }

        // 未指定扫描框时，每次都按画布的最新尺寸重新计算
        Rect frame = frameRect;
        if (frame == null || frame.isEmpty()) {
            Rect parent = new Rect(0, 0, width, height);
            frame = computeFrame(parent);
        }

        // 扫描框上方区域底色
        canvas.drawRect(0, 0, canvas.getWidth(), frame.top, maskPaint);
        // 扫描框左、右及下方区域底色
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, maskPaint);
        // Together the four bands cover the area outside the frame. The right and lower bands
        // start one pixel past frame.right and frame.bottom, so the frame's own edge pixels stay
        // unmasked.
        canvas.drawRect(frame.right + 1, frame.top, canvas.getWidth(), frame.bottom + 1, maskPaint);
        canvas.drawRect(0, frame.bottom + 1, canvas.getWidth(), canvas.getHeight(), maskPaint);

        canvas.drawRect(frame, laserPaint);

        // Each corner gets one horizontal and one vertical filled bar, both inside the frame; at
        // density 2 they are 6px thick and 40px long.
        int cornerThickness = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        int cornerLength = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CORNER_LENGTH, getResources().getDisplayMetrics());
        canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerThickness, cornerPaint);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerThickness, frame.top + cornerLength, cornerPaint);
        canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerThickness, cornerPaint);
        canvas.drawRect(frame.right - cornerThickness, frame.top, frame.right, frame.top + cornerLength, cornerPaint);
        canvas.drawRect(frame.left, frame.bottom - cornerThickness, frame.left + cornerLength, frame.bottom, cornerPaint);
        canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerThickness, frame.bottom, cornerPaint);
        canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerThickness, frame.right, frame.bottom, cornerPaint);
        canvas.drawRect(frame.right - cornerThickness, frame.bottom - cornerLength, frame.right, frame.bottom, cornerPaint);

        if (scanLineBitmap != null && !scanLineBitmap.isRecycled()) {
            scanLineRect.left = frame.left;
            scanLineRect.right = frame.right;
            // 下行判断是否到达图像的底部，这里要考虑bitmap的大小可能存在不同
            if (scanLineRect.top > 0 && scanLineRect.top + scanLineBitmap.getHeight() <= frame.bottom) {
                scanLineRect.top += scanLineStep;
                scanLineRect.bottom += scanLineStep;
            } else {
                scanLineRect.top = frame.top;
                scanLineRect.bottom = frame.top + scanLineBitmap.getHeight();
            }
            // A null source scales the whole bitmap into scanLineRect, stretching it to the
            // frame's width at its own height.
            canvas.drawBitmap(scanLineBitmap, null, scanLineRect, cornerPaint);
        }

        // 主动更新画布，使扫描线形成动画效果。
        postInvalidateDelayed(REFRESH_DELAY, frame.left - INVALIDATE_PADDING, frame.top - INVALIDATE_PADDING, frame.right + INVALIDATE_PADDING, frame.bottom + INVALIDATE_PADDING);
    }

    /**
     * 获取扫描框的矩形边界。假定目前是全屏的情况，且扫描框的布局位置未发生变化。
     *
     * @param parent
     * @return
     */
    private Rect computeFrame(Rect parent) {
        // An empty parent yields an empty Rect. At density 2 in a 1080×1920 parent, the 480px
        // square gets left (1080−480)/2 = 300 and top (1920−480)/2 − 80 = 640, ending at 780,1120.
        Rect result = new Rect();
        if (!parent.isEmpty()) {
            int frameWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FRAME_WIDTH, getResources().getDisplayMetrics());
            int frameOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FRAME_OFFSET_Y, getResources().getDisplayMetrics());
            int frameLeft = parent.left + (parent.width() - frameWidth) / 2;
            int frameTop = parent.top + (parent.height() - frameWidth) / 2 + frameOffset;
            result.left = frameLeft;
            result.top = frameTop;
            result.right = frameLeft + frameWidth;
            result.bottom = frameTop + frameWidth;
        }
        return result;
    }
}
