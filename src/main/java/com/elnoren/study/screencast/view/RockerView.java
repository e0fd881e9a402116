package com.elnoren.study.screencast.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 摇杆：拖动中间的圆点，按拖动方向回调；松手后圆点回到中心并回调 DIRECTION_CENTER
 */
public class RockerView extends View {

    public enum DirectionMode {
        /** Up, down, left and right. */
        DIRECTION_4,
        /** The four directions and the four diagonals. */
        DIRECTION_8
    }

    public enum Direction {
        DIRECTION_LEFT, DIRECTION_RIGHT, DIRECTION_UP, DIRECTION_DOWN,
        DIRECTION_UP_LEFT, DIRECTION_UP_RIGHT, DIRECTION_DOWN_LEFT, DIRECTION_DOWN_RIGHT,
        DIRECTION_CENTER
    }

    public interface OnShakeListener {
        void onStart();

        void onShake(Direction direction);

        void onFinish();
    }

    /**
     * Same as OnShakeListener, under the name some screens use.
     */
    public interface ShakeListener extends OnShakeListener {
    }

    /** Share of the radius the knob must leave the centre before a direction counts. */
    private static final float DEAD_ZONE = 0.3f;

    private final Paint areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float centerX;
    private float centerY;
    private float areaRadius;
    private float knobRadius;
    private float knobX;
    private float knobY;

    private DirectionMode directionMode = DirectionMode.DIRECTION_8;
    private OnShakeListener shakeListener;
    private Direction lastDirection = Direction.DIRECTION_CENTER;

    public RockerView(Context context) {
        this(context, null);
    }

    public RockerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RockerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        areaPaint.setColor(Color.argb(0x66, 0, 0, 0));
        knobPaint.setColor(Color.WHITE);
    }

    public void setOnShakeListener(DirectionMode mode, OnShakeListener listener) {
        this.directionMode = mode;
        this.shakeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        areaRadius = Math.min(w, h) / 2f;
        knobRadius = areaRadius / 3f;
        knobX = centerX;
        knobY = centerY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, areaRadius, areaPaint);
        canvas.drawCircle(knobX, knobY, knobRadius, knobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastDirection = Direction.DIRECTION_CENTER;
                if (shakeListener != null) {
                    shakeListener.onStart();
                }
                moveKnob(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveKnob(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                knobX = centerX;
                knobY = centerY;
                invalidate();
                // Releasing always reports the centre, so a held direction stops.
                lastDirection = Direction.DIRECTION_CENTER;
                if (shakeListener != null) {
                    shakeListener.onShake(Direction.DIRECTION_CENTER);
                    shakeListener.onFinish();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Moves the knob toward the touch, kept inside the area, and reports a changed direction.
     */
    private void moveKnob(float x, float y) {
        float dx = x - centerX;
        float dy = y - centerY;
        double distance = Math.sqrt(dx * dx + dy * dy);
        float maxDistance = areaRadius - knobRadius;
        if (distance > maxDistance && distance > 0) {
            float scale = (float) (maxDistance / distance);
            dx *= scale;
            dy *= scale;
        }
        knobX = centerX + dx;
        knobY = centerY + dy;
        invalidate();

        Direction direction = distance < areaRadius * DEAD_ZONE ? Direction.DIRECTION_CENTER
                : directionOf(Math.toDegrees(Math.atan2(-dy, dx)));
        if (direction != lastDirection) {
            lastDirection = direction;
            if (shakeListener != null) {
                shakeListener.onShake(direction);
            }
        }
    }

    /**
     * Direction of an angle in degrees, counter-clockwise from the right.
     */
    private Direction directionOf(double angle) {
        if (angle < 0) {
            angle += 360;
        }
        if (directionMode == DirectionMode.DIRECTION_4) {
            if (angle >= 45 && angle < 135) {
                return Direction.DIRECTION_UP;
            } else if (angle >= 135 && angle < 225) {
                return Direction.DIRECTION_LEFT;
            } else if (angle >= 225 && angle < 315) {
                return Direction.DIRECTION_DOWN;
            }
            return Direction.DIRECTION_RIGHT;
        }
        Direction[] sectors = {Direction.DIRECTION_RIGHT, Direction.DIRECTION_UP_RIGHT, Direction.DIRECTION_UP,
                Direction.DIRECTION_UP_LEFT, Direction.DIRECTION_LEFT, Direction.DIRECTION_DOWN_LEFT,
                Direction.DIRECTION_DOWN, Direction.DIRECTION_DOWN_RIGHT};
        return sectors[(int) (((angle + 22.5) % 360) / 45)];
    }
}
