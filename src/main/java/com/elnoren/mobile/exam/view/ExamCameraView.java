/*
 * Shows a camera preview that adds a frozen snapshot overlay and a bottom hint strip, and shifts
 * the preview when the aspect ratio is 16:9. The screen orientation set by setScreenOrientation
 * decides the shift. In portrait, the preview moves sideways when the display rotation changes.
 * Otherwise it moves up, but only when the camera opens with facing value 1. captureSnapshot
 * freezes the current frame over the preview with the same shift, so the two line up. When the
 * camera reopens with facing 1, that snapshot is cleared one second later through
 * hideSnapshotTask.
 */
package com.elnoren.mobile.exam.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.facedetection.widget.AspectRatio;
import com.elnoren.facedetection.widget.CameraView;
import com.elnoren.mobile.R;

import app.core.base.util.DisplayUtils;

/**
 * 人脸识别视图
 */
public class ExamCameraView extends CameraView {
    /**
     * Starts at -1, so the first rotation reported by onDisplayRotationChanged always counts as a
     * change.
     */
    public int displayRotation = -1;
    public ImageView snapshotView;
    /**
     * Posted with a delay from the camera-open callback; onDetachedFromWindow cancels it.
     */
    public Runnable hideSnapshotTask = new Runnable() {
        @Override
        public void run() {
            hideSnapshot();
        }
    };
    /**
     * The last shifts applied to the TextureView, kept so captureSnapshot can offset the frozen
     * frame by the same amount; zero means no shift yet.
     */
    public int translationX;
    public int translationY;
    public int screenOrientation;
    public TextView collectingHint;

    public ExamCameraView(Context context) {
        this(context, null);
    }

    public ExamCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExamCameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The snapshot view is added before the hint, so the hint is drawn on top of any snapshot.
        initSnapshotView();
        initCollectingHint();
        registerFacingListener();
    }

    @Override
    public void onDisplayRotationChanged(int rotation) {
        // Repeated reports of the same rotation are ignored, so the offset is not reapplied for
        // nothing.
        if (displayRotation != rotation) {
            displayRotation = rotation;
            if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                adjustHorizontalOffset();
            }
        }
    }

    private void adjustHorizontalOffset() {
        // Runs only for a 16:9 ratio and rotation 90 or 270, and both rotations get the same -15dp
        // shift. Any other rotation leaves translationX and the TextureView as they were.
        if (AspectRatio.of(16, 9).equals(getAspectRatio())) {
            TextureView textureView = getTextureView();
            if (textureView != null) {
                if (displayRotation == 90) {
                    translationX = DisplayUtils.dip2px(getContext(), -15.0F);
                    textureView.setTranslationX(translationX);
                } else if (displayRotation == 270) {
                    translationX = DisplayUtils.dip2px(getContext(), -15.0F);
                    textureView.setTranslationX(translationX);
                }
            }
        }
    }

    private void adjustVerticalOffset() {
        // Shifts the preview up by 34dp for a 16:9 ratio; for any other ratio translationY stays
        // 0.
        if (AspectRatio.of(16, 9).equals(getAspectRatio())) {
            TextureView textureView = getTextureView();
            if (textureView != null) {
                translationY = DisplayUtils.dip2px(getContext(), -34.0F);
                textureView.setTranslationY(translationY);
            }
        }
    }

    private void registerFacingListener() {
        addCallback(new CameraView.Callback() {
            @Override
            public void onCameraOpened(CameraView cameraView) {
                // Only facing value 1 triggers the offset and the delayed snapshot removal. A
                // snapshot captured before reopening therefore stays visible for about 1000 ms
                // after the new camera opens.
                if (cameraView.getFacing() == 1) {
                    if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        adjustHorizontalOffset();
                    } else {
                        adjustVerticalOffset();
                    }
                    if (snapshotView.getVisibility() == View.VISIBLE) {
                        postDelayed(hideSnapshotTask, 1000);
                    }
                }
            }
        });
    }

    private void initSnapshotView() {
        snapshotView = new ImageView(getContext());
        snapshotView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // MATRIX scale type lets captureSnapshot position the bitmap with an image matrix instead
        // of scaling it to fit.
        snapshotView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(snapshotView);
        snapshotView.setVisibility(View.GONE);
    }

    private void initCollectingHint() {
        collectingHint = new TextView(getContext());
        collectingHint.setText(R.string.exam_face_collecting);
        collectingHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        collectingHint.setTextColor(Color.parseColor("#FFFFFF"));
        collectingHint.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        collectingHint.setSingleLine();
        collectingHint.setEllipsize(TextUtils.TruncateAt.END);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.parseColor("#40000000"));
        collectingHint.setBackground(shape);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // A fixed 18dp strip pinned to the bottom, with a single ellipsized line over a
        // translucent dark background.
        lp.height = DisplayUtils.dip2px(getContext(), 18.0F);
        lp.gravity = Gravity.BOTTOM;
        collectingHint.setLayoutParams(lp);
        addView(collectingHint);
    }

    public void captureSnapshot() {
        try {
            TextureView textureView = getTextureView();
            if (textureView != null) {
                // Copies the frame currently shown by the TextureView; the snapshot view then
                // covers the live preview until hideSnapshot runs.
                Bitmap snapshot = textureView.getBitmap();
                snapshotView.setVisibility(View.VISIBLE);
                if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    // The matrix is set only when a shift was recorded. For example, after a -15dp
                    // horizontal shift in portrait, the bitmap moves by the same pixels to match
                    // the preview.
                    if (translationX != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postTranslate(translationX, 0);
                        snapshotView.setImageMatrix(matrix);
                    }
                } else {
                    if (translationY != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postTranslate(0, translationY);
                        snapshotView.setImageMatrix(matrix);
                    }
                }
                snapshotView.setImageBitmap(snapshot);
            }
        } catch (Exception e) {
            // Any failure while grabbing or showing the frame is printed and swallowed, so the
            // preview keeps running.
            e.printStackTrace();
        }
    }

    public int getPictureRotation() {
        int rotation = getCameraDisplayOrientation();
        int pictureRotation;
        // Maps the display orientation to 90, 270 or 0, and facing value 1 mirrors it as 360 minus
        // that value. For example, 90 with facing 1 gives 270, and 270 gives 90.
        if (rotation == 90) {
            pictureRotation = Math.abs(rotation) % 360;
        } else if (rotation == 270) {
            pictureRotation = Math.abs(rotation);
        } else {
            pictureRotation = 0;
        }
        if (getFacing() == 1) {
            pictureRotation = 360 - pictureRotation;
        }
        return pictureRotation;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels a pending hide so it cannot run after the view leaves the window.
        removeCallbacks(hideSnapshotTask);
    }

    @Override
    public void setFacing(int facing) {
        super.setFacing(facing);
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
        // Only portrait hides the hint; other orientations leave its visibility as it was. The
        // value should be set before the camera opens, since the open callback reads it.
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (collectingHint != null) {
                collectingHint.setVisibility(View.GONE);
            }
        }
    }

    public void hideSnapshot() {
        // Clearing the bitmap drops the view's reference to the captured frame as well as hiding
        // it.
        snapshotView.setImageBitmap(null);
        snapshotView.setVisibility(View.GONE);
    }

    @Override
    public void addCallback(@NonNull CameraView.Callback listener) {
        super.addCallback(listener);
    }

    @Override
    public void removeCallback(@NonNull CameraView.Callback listener) {
        super.removeCallback(listener);
    }

    @Override
    public void stop() {
        super.stop();
    }
}
