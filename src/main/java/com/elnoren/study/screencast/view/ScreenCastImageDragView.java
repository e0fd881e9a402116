/*
 * A draggable strip of six image buttons that reports which button a gesture started on and moves
 * itself under the finger. A GestureDetector drives the work. onDown records the raw touch point
 * and highlights the button under it, tap and long-press callbacks turn that point into an area
 * number for the DragListener, and scrolls turn finger movement into a translation clamped to the
 * screen, status bar and visible keyboard. onTouchEvent feeds the detector, and on up or cancel it
 * restores the unpressed look and reports onTouchEnd. Two mode flags, compare and preview, choose
 * backgrounds and which buttons stay visible; compare wins when both are set.
 */
package com.elnoren.study.screencast.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnoren.study.screencast.R;

import app.list.KeyboardUtils;
import app.util2.DensityUtils;
import app.core.base.util.DisplayUtils;

public class ScreenCastImageDragView extends LinearLayout {
    private static final String TAG = "DragView";
    private ImageView laserPainterView;
    private ImageView spotlightView;
    private ImageView zoomLargeView;
    private ImageView zoomSmallView;
    private ImageView rotateView;
    private ImageView compareView;
    private boolean isPressing = false;
    private boolean isCompare = false;
    private boolean isPreview = false;

    /**
     * Display size in pixels, read once in initViews and used as the outer limit when clamping a
     * drag.
     */
    private int screenWidth;
    private int screenHeight;

    private int statusBarHeight;

    private GestureDetector gestureDetector;
    private DragListener touchListener;


    /**
     * Holds the state of one gesture: the raw down point, the translation when the gesture began,
     * and a cached keyboard height. It also hit-tests against the buttons' on-screen rectangles.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        private int downX;
        private int downY;
        private int startOffsetX;
        private int startOffsetY;
        private int screenTop;  //当前拖动Top到屏幕的距离
        private int screenLeft;
        private int keyboardOffset;

        // Each hit test compares the raw down point with the button's global visible rectangle,
        // both in screen coordinates. A hidden button has no visible rectangle and so never
        // matches.
        private boolean isOverLaserPainter() {
            Rect smallRect = new Rect();
            laserPainterView.getGlobalVisibleRect(smallRect);
            return smallRect.contains(downX, downY);
        }

        private boolean isOverSpotlight() {
            Rect smallRect = new Rect();
            spotlightView.getGlobalVisibleRect(smallRect);
            return smallRect.contains(downX, downY);
        }

        private boolean isOverZoomLarge() {
            Rect smallRect = new Rect();
            zoomLargeView.getGlobalVisibleRect(smallRect);
            return smallRect.contains(downX, downY);
        }

        private boolean isOverZoomSmall() {
            Rect smallRect = new Rect();
            zoomSmallView.getGlobalVisibleRect(smallRect);
            return smallRect.contains(downX, downY);
        }

        private boolean isOverRotate() {
            Rect smallRect = new Rect();
            rotateView.getGlobalVisibleRect(smallRect);
            return smallRect.contains(downX, downY);
        }

        private boolean isOverCompare(){
            Rect smallRect = new Rect();
            compareView.getGlobalVisibleRect(smallRect);
            return smallRect.contains(downX, downY);
        }

        // Gives the pressed look to the button numbered by area and the normal look to the others,
        // per mode. In compare mode only the laser and spotlight buttons get backgrounds, with the
        // corner spotlight variant, and zoom and rotate are hidden. In preview mode only rotate's
        // corner background changes, and compare is hidden.
        private void highlightArea(int area) {
            laserPainterView.setBackgroundResource(area == 1 ? R.drawable.study_screencast_laser_painter_press
                    : R.drawable.study_screencast_laser_painter_normal);

            if(isCompare) {
                spotlightView.setBackgroundResource(area == 2 ? R.drawable.study_screencast_spotlight_press_corner :
                        R.drawable.study_screencast_spotlight_normal_corner);

                zoomSmallView.setVisibility(GONE);
                zoomLargeView.setVisibility(GONE);
                rotateView.setVisibility(GONE);
            }else if (isPreview) {
                rotateView.setBackgroundResource(area ==5 ? R.drawable.study_screencast_controller_rotate_press_corner :
                        R.drawable.study_screencast_controller_rotate_normal_corner);

                zoomSmallView.setVisibility(VISIBLE);
                zoomLargeView.setVisibility(VISIBLE);
                rotateView.setVisibility(VISIBLE);
                compareView.setVisibility(GONE);
            }
            else{
                spotlightView.setBackgroundResource(area == 2 ? R.drawable.study_screencast_spotlight_press :
                        R.drawable.study_screencast_spotlight_normal);
                zoomLargeView.setBackgroundResource(area == 3 ? R.drawable.study_screencast_controller_zoomlarge_press :
                        R.drawable.study_screencast_controller_zoomlarge_normal);
                zoomSmallView.setBackgroundResource(area == 4 ? R.drawable.study_screencast_controller_zoomsmall_press :
                        R.drawable.study_screencast_controller_zoomsmall_normal);
                rotateView.setBackgroundResource(area == 5 ? R.drawable.study_screencast_controller_rotate_press :
                        R.drawable.study_screencast_controller_rotate_normal);
                compareView.setBackgroundResource(area == 6 ? R.drawable.study_screencast_controller_compare_press:
                        R.drawable.study_screencast_controller_compare_normal);
                zoomSmallView.setVisibility(VISIBLE);
                zoomLargeView.setVisibility(VISIBLE);
                rotateView.setVisibility(VISIBLE);
            }
        }

        // Checks the buttons in the fixed order 1 to 6, so the first match wins. It returns 0 when
        // the down point lies over no button.
        private int getTouchedArea() {
            return isOverLaserPainter() ? 1 :
                    isOverSpotlight() ? 2 :
                            isOverZoomLarge() ? 3 :
                                    isOverZoomSmall() ? 4 :
                                            isOverRotate() ? 5 :isOverCompare() ? 6: 0;
        }


        @Override
        public boolean onDown(MotionEvent e) {

            int[] location = new int[2];
            // The view's screen position is saved here. The raw coordinates are what the hit tests
            // use, so later tap and long-press callbacks resolve the area where the finger first
            // went down, not where it is lifted.
            getLocationOnScreen(location);
            screenLeft = location[0];
            screenTop = location[1];
            downX = (int) e.getRawX();
            downY = (int) e.getRawY();

            if (isOverLaserPainter()) {
                highlightArea(1);
            } else if (isOverSpotlight()) {
                highlightArea(2);
            } else if (isOverZoomLarge()) {
                highlightArea(3);
            } else if (isOverZoomSmall()) {
                highlightArea(4);
            } else if (isOverRotate()) {
                highlightArea(5);
            }else if(isOverCompare()){
                highlightArea(6);
            }

            // The translation from any earlier drag is saved as the base for this gesture. Scroll
            // deltas are measured from the down event and added to it, so the strip continues from
            // where it was left.
            startOffsetX = offsetX;
            startOffsetY = offsetY;

            return true;
        }


        @Override
        public void onLongPress(MotionEvent e) {
            isPressing = true;
            int x = (int) e.getX();
            int y = (int) e.getY();

            // Sets isPressing and reports the down-point area, which may be 0, to the listener's
            // long-press handler.
            int area = getTouchedArea();

            if (touchListener != null) {
                touchListener.onAreaLongPress(area);
            }

            super.onLongPress(e);
        }


        @Override
        public void onShowPress(MotionEvent e) {

            super.onShowPress(e);

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            isPressing = false;
            int x = (int) e.getX();
            int y = (int) e.getY();
            // Clears isPressing and reports the area under the original down point, so a tap
            // outside every button is reported as 0.
            int area = getTouchedArea();

            if (touchListener != null) {
                touchListener.onAreaSelected(area);
            }
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            isPressing = false;
            // The keyboard height is fetched once while the keyboard is shown and cleared when it
            // hides. This happens only when the context is an Activity; otherwise the last value
            // is kept.
            if (getContext() instanceof Activity) {
                if (KeyboardUtils.isKeyboardShown((Activity) getContext())) {

                    if (keyboardOffset == 0) {
                        keyboardOffset = KeyboardUtils.getKeyboardHeight((Activity) getContext());
                    }
                }else{
                    keyboardOffset = 0;
                }
            }


            float deltaX = e2.getRawX() - e1.getRawX();
            float deltaY = e2.getRawY() - e1.getRawY();
            // The new offset is the translation at gesture start plus the total finger movement.
            // It is then clamped against each edge of the screen.
            offsetX = (int) (startOffsetX + deltaX);
            offsetY = (int) (startOffsetY + deltaY);

            // Example: getLeft() 100 and a drag of -150 give -150; since -150 + 100 <= 0 it
            // becomes -100, putting the strip's left edge at the parent's zero.
            if (offsetX < 0 && offsetX + getLeft() <= 0) {
                offsetX = -getLeft();
            }

            // Example: screenWidth 1080, getRight() 900 and an offset of 300 give 1080 - 900 - 300
            // = -120 <= 0, so the offset becomes 180.
            if (offsetX > 0 && screenWidth - getRight() - offsetX <= 0) {
                offsetX = screenWidth - getRight();
            }

            //不超过状态栏下沿
            if (offsetY < 0 && offsetY + (getTop() - statusBarHeight) < 0) {
                // Example: statusBarHeight 60, getTop() 40 and an offset of -100 give -100 + (40 -
                // 60) = -120 < 0, so the offset becomes 20.
                offsetY = statusBarHeight - getTop();
            }
            // Example: screenHeight 1920, statusBarHeight 60, getBottom() 1700, no keyboard and an
            // offset of 300 give 1920 - 60 - 1700 - 300 = -140 < 0, so the offset becomes 160. A
            // shown keyboard lowers this limit by its height.
            if (offsetY > 0 && screenHeight - statusBarHeight - getBottom() - offsetY - keyboardOffset < 0) {
                StringBuilder sb = new StringBuilder();
                sb.append("onScroll:   keyBorad").append(keyboardOffset);
                sb.append("onScroll:   screenHeight").append(screenHeight);
                sb.append("onScroll:   statusBarHeight").append(statusBarHeight);
                sb.append("onScroll:   getBottom").append(getBottom());
                sb.append("onScroll:   mLastDistanceY").append(offsetY);
                offsetY = screenHeight - statusBarHeight - getBottom() - keyboardOffset;
            }



            //按偏移量移动位置
            setTranslationX(offsetX);
            StringBuilder sb = new StringBuilder();
            sb.append("onScroll:   mLastDistanceY").append(offsetY);
            // The stored offset stays unadjusted. Only the applied translation has
            // DensityUtils.getTopOffset subtracted, so the next gesture starts from the clamped
            // offset.
            setTranslationY(offsetY - DensityUtils.getTopOffset(getContext()));
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }
    };

    public DragListener getOnTouchListener() {
        return touchListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first, so on ACTION_UP a tap is reported through onAreaSelected before
        // onTouchEnd below.
        gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == event.ACTION_CANCEL) {
            laserPainterView.setBackgroundResource(R.drawable.study_screencast_laser_painter_normal);

            // Mirrors highlightArea with no area pressed, so the unpressed look matches the
            // current mode.
            if(isCompare) {
                spotlightView.setBackgroundResource(R.drawable.study_screencast_spotlight_normal_corner);
                zoomSmallView.setVisibility(GONE);
                zoomLargeView.setVisibility(GONE);
                rotateView.setVisibility(GONE);
            }else if (isPreview) {
                rotateView.setBackgroundResource(R.drawable.study_screencast_controller_rotate_normal_corner);
                zoomSmallView.setVisibility(VISIBLE);
                zoomLargeView.setVisibility(VISIBLE);
                rotateView.setVisibility(VISIBLE);
                compareView.setVisibility(GONE);
            }else{
                spotlightView.setBackgroundResource(R.drawable.study_screencast_spotlight_normal);
                zoomLargeView.setBackgroundResource(R.drawable.study_screencast_controller_zoomlarge_normal);
                zoomSmallView.setBackgroundResource(R.drawable.study_screencast_controller_zoomsmall_normal);
                rotateView.setBackgroundResource(R.drawable.study_screencast_controller_rotate_normal);
                compareView.setBackgroundResource(R.drawable.study_screencast_controller_compare_normal);
                zoomSmallView.setVisibility(VISIBLE);
                zoomLargeView.setVisibility(VISIBLE);
                rotateView.setVisibility(VISIBLE);
            }

            // Reported on every up or cancel, whether or not a tap or long press was detected.
            if (touchListener != null) {
                touchListener.onTouchEnd();
            }
        }



        return super.onTouchEvent(event);
    }

    public void setCompare(boolean isCompare){
        this.isCompare = isCompare;
    }


    public ScreenCastImageDragView(Context context) {
        this(context, null);
    }

    public void setOnTouchListener(DragListener listener) {
        touchListener = listener;
    }

    public ScreenCastImageDragView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setPreview(boolean isPreview) {
        this.isPreview = isPreview;
    }

    private void initViews() {
        screenWidth = DisplayUtils.getScreenWidth(getContext());
        screenHeight = DisplayUtils.getScreenHeight(getContext());

        // When the platform has no such dimension the identifier is 0, and statusBarHeight stays
        // 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        gestureDetector = new GestureDetector(getContext(), gestureListener);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.study_screencast_screen_image_control_drag_view, this, true);

        laserPainterView = rootView.findViewById(R.id.iv_screen_laser_painter);
        spotlightView = rootView.findViewById(R.id.iv_screen_spoltlight);
        zoomLargeView = rootView.findViewById(R.id.iv_screen_zoom_large);
        zoomSmallView = rootView.findViewById(R.id.iv_screen_zoom_small);
        rotateView = rootView.findViewById(R.id.iv_screen_rotate);
        compareView = rootView.findViewById(R.id.iv_screen_compare);
        // Being clickable makes the base onTouchEvent claim the down event. The view then keeps
        // getting the move and up events the detector needs.
        setClickable(true);
    }

    public ScreenCastImageDragView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Current translation, kept across gestures and written only by onScroll.
     */
    private int offsetX;
    private int offsetY;

    /**
     * 隐藏放大、缩小、旋转、对比按钮
     */
    public void hideControls() {
        // Changes only visibility and the spotlight background; the compare and preview flags keep
        // their values.
        zoomSmallView.setVisibility(GONE);
        zoomLargeView.setVisibility(GONE);
        rotateView.setVisibility(GONE);
        compareView.setVisibility(GONE);

        spotlightView.setBackgroundResource(R.drawable.study_screencast_spotlight_normal_corner);
    }

    /**
     * 重置控件的背景图、显示状态
     */
    public void resetControls() {
        // Restores the preview-style layout: compare hidden, the other buttons shown, and rotate
        // given its corner background.
        compareView.setVisibility(GONE);
        zoomSmallView.setVisibility(VISIBLE);
        zoomLargeView.setVisibility(VISIBLE);
        rotateView.setVisibility(VISIBLE);

        spotlightView.setBackgroundResource(R.drawable.study_screencast_spotlight_normal);
        rotateView.setBackgroundResource(R.drawable.study_screencast_controller_rotate_normal_corner);
    }


    /**
     * The area numbers match getTouchedArea: 1 laser, 2 spotlight, 3 zoom in, 4 zoom out, 5
     * rotate, 6 compare, 0 none.
     */
    public interface DragListener {
        void onAreaSelected(int area);

        void onAreaLongPress(int area);

        void onTouchEnd();
    }
}
