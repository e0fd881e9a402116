package com.elnoren.reader.epub.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

/**
 * Turns epub pages with the finger or by itself. It keeps two page images: the page shown
 * (current) and the page being turned to (next), which the page controller draws when the
 * listener is asked for the next or previous page. A drag turns the page; moving back while
 * dragging cancels the turn, and the listener is told. Subclasses draw the two pages during a
 * turn.
 */
public abstract class PageAnimation {

    public enum Direction {
        NONE, NEXT, PRE
    }

    public interface Listener {
        boolean hasPrev();

        boolean hasNext();

        void onCancel();
    }

    public static final int DURATION = 400;

    protected final View view;
    protected final Listener listener;
    protected final Scroller scroller;
    protected final int screenWidth;
    protected final int screenHeight;
    protected final int touchSlop;
    protected Bitmap curBitmap;
    protected Bitmap nextBitmap;
    protected Direction direction = Direction.NONE;
    protected float startX;
    protected float startY;
    protected float touchX;
    protected float touchY;
    protected float lastX;
    protected float lastY;
    protected boolean running;
    protected boolean moved;
    protected boolean noPage;
    protected boolean cancel;
    protected boolean started;

    public PageAnimation(int width, int height, View view, Listener listener) {
        this.screenWidth = width;
        this.screenHeight = height;
        this.view = view;
        this.listener = listener;
        this.scroller = new Scroller(view.getContext(), new LinearInterpolator());
        this.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        curBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        nextBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
    }

    public void setStartPoint(float x, float y) {
        startX = x;
        startY = y;
        lastX = x;
        lastY = y;
    }

    public void setTouchPoint(float x, float y) {
        lastX = touchX;
        lastY = touchY;
        touchX = x;
        touchY = y;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public Direction getDirection() {
        return direction;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Whether a turn began since the last page was drawn into the images.
     */
    public void setStarted(boolean started) {
        this.started = started;
    }

    public boolean isStarted() {
        return started;
    }

    public Bitmap getNextBitmap() {
        return nextBitmap;
    }

    public Bitmap getCurBitmap() {
        return curBitmap;
    }

    /**
     * The page turned to becomes the page shown.
     */
    public void changePage() {
        Bitmap bitmap = curBitmap;
        curBitmap = nextBitmap;
        nextBitmap = bitmap;
    }

    public boolean onTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setStartPoint(x, y);
                setTouchPoint(x, y);
                moved = false;
                noPage = false;
                cancel = false;
                running = false;
                abortAnim();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!moved) {
                    moved = Math.abs(startX - x) > touchSlop;
                    if (moved) {
                        started = true;
                        if (x - startX > 0) {
                            setDirection(Direction.PRE);
                            noPage = !listener.hasPrev();
                        } else {
                            setDirection(Direction.NEXT);
                            noPage = !listener.hasNext();
                        }
                    }
                }
                if (moved && !noPage) {
                    // moving back against the turn cancels it on release
                    cancel = direction == Direction.NEXT ? x - touchX > 0 : x - touchX < 0;
                    running = true;
                    setTouchPoint(x, y);
                    view.invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (moved && !noPage) {
                    if (cancel) {
                        listener.onCancel();
                    }
                    startAnim();
                    view.invalidate();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Finishes the turn (or its cancel) by itself from the last touch point.
     */
    public void startAnim() {
        running = true;
        float offset = touchX - startX;
        float target;
        if (direction == Direction.NEXT) {
            target = cancel ? 0 : -screenWidth;
        } else {
            target = cancel ? 0 : screenWidth;
        }
        int dx = (int) (target - offset);
        int duration = Math.max(1, (int) (DURATION * Math.abs(dx) / (float) screenWidth));
        scroller.startScroll((int) touchX, (int) touchY, dx, 0, duration);
        view.postInvalidate();
    }

    /**
     * Moves the turn on by one frame; called from the view's computeScroll.
     */
    public void scrollAnim() {
        if (scroller.computeScrollOffset()) {
            setTouchPoint(scroller.getCurrX(), scroller.getCurrY());
            if (scroller.isFinished()) {
                finishAnim();
            }
            view.postInvalidate();
        }
    }

    /**
     * Ends a running turn at once, at its end.
     */
    public void abortAnim() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            setTouchPoint(scroller.getFinalX(), scroller.getFinalY());
            finishAnim();
            view.postInvalidate();
        }
    }

    private void finishAnim() {
        if (!running) {
            return;
        }
        running = false;
        if (!cancel) {
            changePage();
        }
    }

    public void draw(Canvas canvas) {
        if (running) {
            drawMove(canvas);
        } else {
            drawStatic(canvas);
        }
    }

    /**
     * The turn at touchX: both pages as far as they have moved.
     */
    protected abstract void drawMove(Canvas canvas);

    /**
     * The page shown, at rest.
     */
    protected void drawStatic(Canvas canvas) {
        canvas.drawBitmap(curBitmap, 0, 0, null);
    }
}
