/*
 * Hosts one child group that the user can drag with one finger and pinch-zoom with two, holding
 * its scale between MAX_SCALE and MIN_SCALE. Touch handling does nothing until addSurfaceView
 * supplies the child, and removeView clears it. During a pinch only the child's scaleX/scaleY
 * change, with translation shifted so the point under the fingers stays put. On the final finger
 * lift, onTouchUp folds that gesture scale into currentScale and writes it into the child's layout
 * width and height. Every move goes through translateView, which clamps the child to this view,
 * and each scale change is sent to LessonOnlineManager.setVolume.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elnoren.mobile.conferencesw.LessonOnlineManager;

import app.cache.store.Logger2;

public class ScaleRootView extends FrameLayout {

    /**
     * Bounds for the overall scale, meaning currentScale times the in-gesture view scale, not for
     * either factor alone.
     */
    public static final float MAX_SCALE = 3f;
    public static final float MIN_SCALE = 1.0f;
    /**
     * Null until addSurfaceView runs, and null again after removeView takes it out; onTouchEvent
     * ignores touches while it is null.
     */
    public ViewGroup meetingSurfaceView;
    /**
     * True from a second pointer going down until a pointer goes up, the primary finger lifts, or
     * a move arrives with fewer than two pointers.
     */
    public boolean isZoom = false;
    /**
     * Held relative to the child's left/top, as calTouchCenterPoint returns it; x ==
     * Integer.MIN_VALUE marks "no anchor", so the next move only records a position.
     */
    public Point lastCenterPoint = new Point();
    /**
     * Finger spacing at the last zoom step; 0 means there is no baseline, and moves then skip
     * scaling.
     */
    public float lastDist;
    /**
     * Scale already committed into the child's layout size by onTouchUp; starts at 1.
     */
    public float currentScale = 1.0f;
    public static final float ZOOM_DISTANCE_THRESHOLD = 30;

    public ScaleRootView(@NonNull Context context) {
        this(context, null);
    }

    public ScaleRootView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Reports the starting scale of 1.0 through setVolume.
        LessonOnlineManager.getInstance(getContext()).setVolume(currentScale);
    }


    public void addSurfaceView(ViewGroup button, MarginLayoutParams params) {
        meetingSurfaceView = button;
        // Clears any old translation so the new child starts where its layout puts it.
        meetingSurfaceView.setTranslationX(0);
        meetingSurfaceView.setTranslationY(0);
        super.addView(button, params);
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
        // Drops the reference after removal so later touches are ignored instead of acting on a
        // detached view.
        if (meetingSurfaceView != null && view.equals(meetingSurfaceView)) {
            meetingSurfaceView = null;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here means this view is not handed the rest of the gesture.
        if (meetingSurfaceView == null) return false;
        // Masking strips the pointer-index bits, so POINTER_DOWN/POINTER_UP match whichever finger
        // caused them.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                //一根手指
                Logger2.getLogger().i("ScaleRootView","MotionEvent.ACTION_DOWN.....");
                Point centerTouchPoint = calTouchCenterPoint(event);
                Logger2.getLogger().i("ScaleRootView","MotionEvent.ACTION_DOWN.....centerTouchPoint=="+centerTouchPoint);
                // isZoom is normally false here, so this is the single finger's position and the
                // anchor for the first drag.
                lastCenterPoint.set(centerTouchPoint.x, centerTouchPoint.y);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                //两根手指
                Logger2.getLogger().i("ScaleRootView","MotionEvent.ACTION_POINTER_DOWN...");
                if (event.getPointerCount() < 2) {
                    Logger2.getLogger().i("ScaleRootView","MotionEvent.ACTION_POINTER_DOWN< 2....");
                } else {
                    // isZoom must be set before calTouchCenterPoint so the anchor becomes the
                    // midpoint of pointers 0 and 1 rather than the first finger alone.
                    isZoom = true;
                    lastDist = spacing(event);
                    Point targetCenterPoint = calTouchCenterPoint(event);
                    lastCenterPoint.set(targetCenterPoint.x, targetCenterPoint.y);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                Logger2.getLogger().i("ScaleRootView","MotionEvent.ACTION_POINTER_UP...");
                isZoom = false;
                lastDist = 0;
                // The sentinel makes the next MOVE re-anchor on the remaining finger instead of
                // jumping from the old midpoint.
                lastCenterPoint.set(Integer.MIN_VALUE, Integer.MIN_VALUE);
                break;
            case MotionEvent.ACTION_MOVE:
                Logger2.getLogger().i("ScaleRootView","MotionEvent.ACTION_MOVE.....");
                Point targetTouchPoint = calTouchCenterPoint(event);
                // First move after the anchor was reset: it records a position and does not pan.
                if (lastCenterPoint.x == Integer.MIN_VALUE) {
                    Logger2.getLogger().i("ScaleRootView","MotionEvent.ACTION_MOVE.....lastCenterPoint.x"+lastCenterPoint.x);
                    lastCenterPoint.set(targetTouchPoint.x, targetTouchPoint.y);
                    return true;
                } else {
                    float translationX = meetingSurfaceView.getTranslationX();
                    // A NaN or infinite translation is treated as 0 so it cannot carry into the
                    // new translation.
                    if (Float.isNaN(translationX) || Float.isInfinite(translationX)) {
                        translationX = 0f;
                    }
                    float translationY = meetingSurfaceView.getTranslationY();
                    if (Float.isNaN(translationY) || Float.isInfinite(translationY)) {
                        translationY = 0f;
                    }
                    if (isZoom) {
                        Logger2.getLogger().i("ScaleRootView","MotionEvent.ACTION_MOVE.....isZoom=="+isZoom);
                        // Same reset as ACTION_POINTER_UP when the second finger has gone without
                        // that event reaching this case.
                        if (event.getPointerCount() < 2) {
                            Logger2.getLogger().i("ScaleRootView","MotionEvent.ACTION_MOVE....event.getPointerCount() < 2");
                            isZoom = false;
                            lastDist = 0;
                            lastCenterPoint.set(Integer.MIN_VALUE, Integer.MIN_VALUE);
                            return true;
                        }
                        float newDist = spacing(event);
                        float oldScale = meetingSurfaceView.getScaleX();
                        if (lastDist == 0) {
                            Logger2.getLogger().i("ScaleRootView","MotionEvent.ACTION_MOVE.....lastDist == 0");
                            //上一次距离为0的情况下，直接不处理
                            return true;
                        }
                        // View scale times the spacing ratio gives the new gesture scale, e.g.
                        // oldScale 1.0, lastDist 100, newDist 120 gives 1.2; because lastDist is
                        // renewed each step, the ratios multiply across moves.
                        float tempScale = (newDist / (lastDist)) * oldScale;
                        // Clamps the overall scale to [MIN_SCALE, MAX_SCALE], e.g. currentScale 2
                        // and tempScale 1.8 gives 3.6 > 3, so tempScale becomes 3 / 2 = 1.5.
                        if (currentScale * tempScale > MAX_SCALE) {
                            //越过最大放大边界强制设为最大放大边界（在最大放大边界落地）
                            tempScale = MAX_SCALE / currentScale;
                        } else if (currentScale * tempScale < MIN_SCALE) {
                            tempScale = (float) 1 / currentScale;
                        }
                        Logger2.getLogger().i("ScaleRootView","MotionEvent.ACTION_MOVE.....scale =="+tempScale);
                        if (Float.isNaN(tempScale) || Float.isInfinite(tempScale)) {
                            return true;
                        }
                        meetingSurfaceView.setScaleX(tempScale);
                        meetingSurfaceView.setScaleY(tempScale);
                        // Reports the overall scale, committed scale times gesture scale.
                        LessonOnlineManager.getInstance(getContext()).setVolume(currentScale * tempScale);
                        PointF pCenter = new PointF(meetingSurfaceView.getWidth() / 2, meetingSurfaceView.getHeight() / 2);
                        pCenter.offset(-meetingSurfaceView.getLeft(), -meetingSurfaceView.getTop());
                        PointF centerTouchPointTemp = new PointF(lastCenterPoint);
                        centerTouchPointTemp.offset(-meetingSurfaceView.getLeft(), -meetingSurfaceView.getTop());
                        // The view scales around its centre, so a point d from the centre moves to
                        // d * (tempScale / oldScale); adding the difference keeps the touch point
                        // fixed, e.g. centre 500, touch 300, ratio 1.2 puts the point at 260, so
                        // translation grows by 40.
                        translationX = translationX + (centerTouchPointTemp.x - (pCenter.x + (centerTouchPointTemp.x - pCenter.x) * (tempScale / oldScale)));
                        translationY = translationY + (centerTouchPointTemp.y - (pCenter.y + (centerTouchPointTemp.y - pCenter.y) * (tempScale / oldScale)));
                        lastDist = newDist;
                    }
                    //处理平移
                    float transX = translationX + (targetTouchPoint.x - lastCenterPoint.x);
                    float transY = translationY + (targetTouchPoint.y - lastCenterPoint.y);
                    Logger2.getLogger().i("ScaleRootView","MotionEvent.ACTION_MOVE.....transX=="+transX+"----transY=="+transY);
                    translateView(transX, transY);
                    lastCenterPoint.set(targetTouchPoint.x, targetTouchPoint.y);
                }
                break;
            case MotionEvent.ACTION_UP:
                isZoom = false;
                Logger2.getLogger().i("ScaleRootView","MotionEvent.ACTION_UP.....");
                // Commits the gesture scale only on the last finger lifting; intermediate
                // pointer-ups keep it as view scale.
                onTouchUp();
                break;
        }
        return true;
    }

    private void onTouchUp() {
        float oldScale = meetingSurfaceView.getScaleX();
        Logger2.getLogger().i("ScaleRootView","onTouchUp1.....scale====="+oldScale);
        // View scale 1 means no pinch happened since the last commit, so layout is left alone.
        if (oldScale == 1f) {
            return;
        }
        // e.g. committed 1.5 and gesture 2 gives 3; the layout size is then this view's size times
        // 3, not the child's previous size times 2.
        currentScale *= oldScale;
        LessonOnlineManager.getInstance(getContext()).setVolume(currentScale);
        MarginLayoutParams params = (MarginLayoutParams) meetingSurfaceView.getLayoutParams();
        params.width = (int) (getWidth() * currentScale);
        params.height = (int) (getHeight() * currentScale);
        meetingSurfaceView.setLayoutParams(params);
        // Resets view scale so the enlarged layout is not scaled a second time.
        meetingSurfaceView.setScaleX(1);
        meetingSurfaceView.setScaleY(1);
        Logger2.getLogger().i("ScaleRootView","onTouchUp2.....");
    }

    private Point calTouchCenterPoint(MotionEvent event) {
        Point centerPoint = new Point();
        if (isZoom && event.getPointerCount() > 1) {
            // Midpoint of the first two pointers, truncated to whole pixels.
            centerPoint.set((int) ((event.getX(0) + event.getX(1)) / 2), (int) ((event.getY(0) + event.getY(1)) / 2));
        } else {
            Logger2.getLogger().i("ScaleRootView","calTouchCenterPoint:" + event.getX()+"----"+event.getY());
            centerPoint.set((int) event.getX(), (int) event.getY());
        }
        Logger2.getLogger().i("ScaleRootView","calTouchCenterPoint1:" + centerPoint);
        // Shifts into coordinates relative to the child's layout origin, the same frame that
        // lastCenterPoint is kept in.
        centerPoint.offset(-meetingSurfaceView.getLeft(), -meetingSurfaceView.getTop());
        Logger2.getLogger().i("ScaleRootView","calTouchCenterPoint2:" + centerPoint);
        return centerPoint;
    }

    /**
     * 平移视图，并将其限制在父布局范围内
     */
    private void translateView(float x, float y) {
        Logger2.getLogger().i("ScaleRootView","translationView1:" + x + "," + y);
        // Width is the child's laid-out width, which already includes currentScale; any in-progress
        // gesture scale is not included.
        float width = meetingSurfaceView.getWidth();
        float height = meetingSurfaceView.getHeight();
        // Translation is measured as if the untranslated child were centred in this view, so its
        // edges are this centre plus translation minus or plus half its size.
        PointF pCenter = new PointF(getWidth() / 2, getHeight() / 2);
        Logger2.getLogger().i("ScaleRootView","translationView1:width==="+width+"---height==="+height);
        Logger2.getLogger().i("ScaleRootView","translationView1:getWidth()==="+getWidth()+"---getHeight()==="+getHeight());
        Logger2.getLogger().i("ScaleRootView","translationView1:pCenter==="+pCenter);
        RectF rectF = new RectF();
        rectF.left = pCenter.x + x - width / 2f;
        rectF.top = pCenter.y + y - height/2f;
        rectF.right = rectF.left + width;
        rectF.bottom = rectF.top + height;
        Logger2.getLogger().i("ScaleRootView","translationView1:"+rectF);
        // A child no wider than this view is kept fully inside it, e.g. parent 1000, child 600, x
        // -300 gives left -100, so x becomes 300 - 500 = -200 and left lands on 0.
        if (width <= getWidth()) {
            if (rectF.left < 0) {
                x = width / 2f - pCenter.x;
            } else if (rectF.right > getWidth()) {
                x = getWidth() - width / 2f - pCenter.x;
            }
        } else {
            if (rectF.left > 0) {
                x = width / 2f - pCenter.x;
            } else if (rectF.right < getWidth()) {
                x = getWidth() - width / 2f - pCenter.x;
            }
        }

        // Same rule vertically: a child that fits is kept inside, and a taller child must cover
        // the full height.
        if (height <= getHeight()) {
            if (rectF.top < 0) {
                y = height / 2f - pCenter.y;
            } else if (rectF.bottom > getHeight()) {
                y = getHeight() - height / 2f - pCenter.y;
            }
        } else {
            if (rectF.top > 0) {
                y = height / 2f - pCenter.y;
            } else if (rectF.bottom < getHeight()) {
                y = getHeight() - height / 2f - pCenter.y;
            }
        }
        Logger2.getLogger().i("ScaleRootView","translationView2:" + x + "," + y);
        meetingSurfaceView.setTranslationX(x);
        meetingSurfaceView.setTranslationY(y);
    }


    /**
     * Distance between pointers 0 and 1; if reading them throws, for example with a single
     * pointer, it returns 0, which onTouchEvent treats as having no baseline.
     */
    private float spacing(MotionEvent event) {
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        } catch (Exception e) {
            Logger2.getLogger().d("ScaleRootView spacing error:", e);
        }
        return 0;
    }

    public ViewGroup getMeetingSurfaceView() {
        return meetingSurfaceView;
    }
}
