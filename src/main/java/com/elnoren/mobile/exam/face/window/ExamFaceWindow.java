/*
 * Shows a small floating camera preview above the app through WindowManager, which the user can
 * drag or tap. addToWindow must be called before show, dismiss or close, because it sets
 * windowManager. It also sizes the preview for the orientation and places the window at the
 * position stored in SessionIds, or near the top right when none is stored. Touches go to a
 * GestureDetector: a drag moves the window and writes the new position back to SessionIds, and a
 * tap goes to the OnTapListener. dismiss keeps the layout params and removes the window; show adds
 * it back with them, while close stops the camera and removes the window.
 */
package com.elnoren.mobile.exam.face.window;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.elnoren.facedetection.widget.AspectRatio;
import com.elnoren.mobile.R;
import com.elnoren.mobile.exam.view.ExamCameraView;

import app.lib.face.camera.Size;
import app.core.base.util.DisplayUtils;
import collect.ids.SessionIds;

public class ExamFaceWindow extends FrameLayout {
    public WindowManager windowManager;
    public WindowManager.LayoutParams savedLayoutParams;
    public View contentView;
    public ExamCameraView cameraView;
    public GestureDetector gestureDetector;
    public OnTapListener onClickListener;
    public int mode;
    /**
     * Passes each touch to the gesture detector and returns its result, so the touch is consumed
     * only when the detector handles it.
     */
    public OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    };
    /**
     * startX and startY hold the window position at touch-down, and each scroll is measured from
     * them.
     */
    public GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        public int startX;
        public int startY;

        @Override
        public boolean onDown(MotionEvent e) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) contentView.getLayoutParams();
            startX = params.x;
            startY = params.y;
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (onClickListener != null) {
                onClickListener.onTap();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float dx = e2.getRawX() - e1.getRawX();
            float dy = e2.getRawY() - e1.getRawY();
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) contentView.getLayoutParams();
            int nx = (int) (startX + dx);
            int ny = (int) (startY + dy);
            SessionIds.setCourseId(nx);
            SessionIds.setClassId(ny);
            params.x = nx;
            params.y = ny;
            windowManager.updateViewLayout(contentView, params);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    };

    public ExamFaceWindow(@NonNull Context context) {
        super(context);
        initViews();
    }

    public ExamFaceWindow(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ExamFaceWindow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Runs from every constructor. It inflates the layout into this view and sets facing 1, which
     * isFacingFront counts as front, and turns on preview frames. It then routes touches to the
     * gesture detector.
     */
    private void initViews() {
        contentView = (LayoutInflater.from(getContext())).inflate(R.layout.face_collection_float_view, this, true);
        cameraView = (ExamCameraView) contentView.findViewById(R.id.vCamera);

        cameraView.setFacing(1);
        cameraView.setPictureAutoRotate(false);
        cameraView.setEnablePreviewFrame(true);

        contentView.setOnTouchListener(touchListener);
        gestureDetector = new GestureDetector((getContext()), gestureListener);
    }

    /**
     * The window is added back only after a dismiss has stored params and while it is detached.
     * Visibility is set before switchFacing, because switchFacing does nothing while the content
     * is hidden.
     */
    public void show() {
        cameraView.hideSnapshot();
        if (savedLayoutParams != null && !isAttachedToWindow()) {
            windowManager.addView(this, savedLayoutParams);
        }
        contentView.setVisibility(VISIBLE);
        if (!cameraView.isCameraOpened()) {
            switchFacing(1);
        }
    }

    public ExamCameraView getCameraView() {
        return cameraView;
    }

    public OnTapListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(OnTapListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Must run before the other window methods, since it is the only place windowManager is set.
     * The preview is 25x30 dp in portrait and 100x120 dp otherwise.
     */
    public void addToWindow(boolean visible, int orientation) {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        cameraView.setScreenOrientation(orientation);
        cameraView.setAspectRatio(AspectRatio.of(16, 9));
        cameraView.setPreviewSize(new Size(1280, 720));

        ViewGroup.LayoutParams params = cameraView.getLayoutParams();
        if (params != null) {
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                params.width = DisplayUtils.dpToPx(getContext(), 25f);
                params.height = DisplayUtils.dpToPx(getContext(), 30f);
            } else {
                params.width = DisplayUtils.dpToPx(getContext(), 100f);
                params.height = DisplayUtils.dpToPx(getContext(), 120f);
            }
            cameraView.setLayoutParams(params);
        }

        // A panel that is not focusable and not touch-modal lets touches outside the window and
        // key input go to the app below.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.RGBA_8888);
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        int screenWidth = point.x;
        int screenHeight = point.y;
        // Measuring with UNSPECIFIED gives the natural size before the view is attached, and the
        // default x needs that size. Example: screen width 1080, measured width 300, density 3: x
        // = 1080 - 300 - 30 = 750 and y = 255.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();
        int x;
        int y;
        // Reuse the last stored position, otherwise start near the top right corner
        if (SessionIds.hasIds()) {
            x = SessionIds.getCourseId();
            y = SessionIds.getClassId();
        } else {
            x = (screenWidth - width - dpToPx(getContext(), 10));
            y = dpToPx(getContext(), 85);
            SessionIds.setCourseId(x);
            SessionIds.setClassId(y);
        }
        layoutParams.x = x;
        layoutParams.y = y;
        // The window is added even when it is not meant to be visible; only its content is hidden
        // with GONE.
        windowManager.addView(this, layoutParams);
        if (!visible) {
            contentView.setVisibility(GONE);
        }
    }

    /**
     * Also returns true when there is no camera view.
     */
    public boolean isFacingFront() {
        return cameraView == null || cameraView.getFacing() == 1;
    }

    public boolean isContentVisible() {
        return contentView.getVisibility() == View.VISIBLE;
    }

    /**
     * Errors from stopping the camera or removing a window that is not attached are printed and
     * then ignored.
     */
    public void close() {
        try {
            cameraView.stop();
            windowManager.removeView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnTapListener {
        void onTap();
    }

    /**
     * The cast truncates the pixel value toward zero.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Keeps the current layout params, including any dragged position, so show can add the window
     * back at the same place. The attachment check lets repeated calls run without trying to
     * remove the view twice.
     */
    public void dismiss() {
        try {
            savedLayoutParams = (WindowManager.LayoutParams) contentView.getLayoutParams();
            cameraView.hideSnapshot();
            cameraView.stop();
            contentView.setVisibility(GONE);
            if (isAttachedToWindow()) {
                windowManager.removeView(ExamFaceWindow.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Does nothing while the content is hidden. The camera is stopped before the facing changes
     * and then started again. Switching to facing 0 calls captureSnapshot first.
     */
    public void switchFacing(int facingFront) {
        if (contentView.getVisibility() == VISIBLE) {
            if (facingFront == 0) {
                cameraView.captureSnapshot();
            }
            cameraView.stop();
            cameraView.setFacing(facingFront);
            cameraView.start();
        }
    }

    /**
     * Only shows or hides the snapshot; the camera itself keeps running.
     */
    public void setPreviewPaused(boolean build) {
        if (build) {
            cameraView.captureSnapshot();
        } else {
            cameraView.hideSnapshot();
        }
    }
}
