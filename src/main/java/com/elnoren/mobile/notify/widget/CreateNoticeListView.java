/*
 * ListView that can carry a dragged bitmap. startDrag turns dragging on, touch events then move
 * the bitmap instead of the list, and lifting the finger ends the drag and reports screen
 * coordinates to the DropListener. Resize times are also stored in shared KeyboardUtils fields, so
 * setSelectionFromTop can drop positioning requests that arrive right after the height changes.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import app.list.KeyboardUtils;

public class CreateNoticeListView extends ListView {
    public boolean dragging;
    public Bitmap dragBitmap;
    public DropListener dropListener;
    /**
     * startDrag replaces this with the caller's Point, so later moves write into that same object.
     */
    public Point dragPoint = new Point();

    public CreateNoticeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreateNoticeListView(Context context) {
        super(context);
    }

    private void updateDragPoint(MotionEvent event) {
        dragPoint.x = (int) event.getX();
        dragPoint.y = (int) event.getY();
        postInvalidate();
    }

    /**
     * Calls the parent directly, so it bypasses the resize guard in setSelectionFromTop below.
     */
    public void scrollSelectionFromTop(int position, int y) {
        super.setSelectionFromTop(position, y);
    }
    @Override public void dispatchDraw(Canvas canvas){
        super.dispatchDraw(canvas);
        if(!dragging) return;
        if(dragBitmap != null){
            final int width = dragBitmap.getWidth();
            final int height = dragBitmap.getHeight();
            // The bitmap is centred on the finger: a 100x40 bitmap at (200, 300) is drawn from
            // (150, 280).
            canvas.drawBitmap(dragBitmap, dragPoint.x - width / (float) 2, dragPoint.y - height / (float) 2, null);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(!dragging){
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                updateDragPoint(ev);
                break;
            case MotionEvent.ACTION_UP:
                endDrag(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                this.postInvalidate();
                break;
        }
        // While dragging, every event is consumed, so the list neither scrolls nor sees clicks.
        // Cancel ends the drag without a drop callback.
        return true;
    }

    private void endDrag(MotionEvent ev) {
        dragging = false;
        postInvalidate();
        // Raw coordinates are relative to the screen, unlike the view-local dragPoint.
        if(dropListener != null) dropListener.onDropped(((int) ev.getRawX()), ((int) ev.getRawY()));
    }

    public void setDropListener(DropListener l) {
        dropListener = l;
    }

    /**
     * 记录控件高度变大或变小的时间
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(h > oldh){
            KeyboardUtils.heightIncreaseTime  = System.currentTimeMillis();
        }else{
            KeyboardUtils.heightDecreaseTime = System.currentTimeMillis();
        }
    }

    // 高度变化后300ms内忽略定位请求
    @Override
    public void setSelectionFromTop(int position, int y) {
        if((System.currentTimeMillis()-KeyboardUtils.heightIncreaseTime) > 300 && (System.currentTimeMillis()-KeyboardUtils.heightDecreaseTime) > 300){
            super.setSelectionFromTop(position, y);
        }
        // Both times are reset after any call, so only the first request after a resize can be
        // dropped. For a resize at 1000 ms, a call at 1200 is skipped and a call at 1250 goes
        // through.
        KeyboardUtils.heightIncreaseTime = 0;
        KeyboardUtils.heightDecreaseTime = 0;
    }

    public void startDrag(Bitmap bm, Point point) {
        dragBitmap = bm;
        dragging = true;
        dragPoint = point;
        postInvalidate();
    }

    public interface DropListener{
        void onDropped(int x, int y);
    }
}
