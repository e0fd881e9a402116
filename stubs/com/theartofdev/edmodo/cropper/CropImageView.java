// Stand-in for com.theartofdev.edmodo.cropper.CropImageView of Android-Image-Cropper 2.x (not served by the
// registry): shows an image with a crop window over it. The image is loaded from a Uri and the crop is cut on
// a background thread; the listeners hear of both on the main thread. The crop window is set by code.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.InputStream;

public class CropImageView extends FrameLayout {

    private final ImageView mImageView;
    private final ProgressBar mProgressBar;
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private Bitmap mBitmap;
    private Uri mLoadedImageUri;
    private int mDegreesRotated;
    private final Rect mCropRect = new Rect();
    private boolean mShowCropOverlay = true;
    private boolean mShowProgressBar = true;

    private OnSetImageUriCompleteListener mOnSetImageUriCompleteListener;
    private OnCropImageCompleteListener mOnCropImageCompleteListener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mProgressBar = new ProgressBar(context);
        mProgressBar.setVisibility(GONE);
        addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Decodes the image on a background thread, shows it with the crop window over all of it, then
     * tells the listener (with the error when decoding failed).
     */
    public void setImageUriAsync(final Uri uri) {
        if (mShowProgressBar) {
            mProgressBar.setVisibility(VISIBLE);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Exception error = null;
                try {
                    InputStream stream = getContext().getContentResolver().openInputStream(uri);
                    try {
                        bitmap = BitmapFactory.decodeStream(stream);
                    } finally {
                        if (stream != null) {
                            stream.close();
                        }
                    }
                    if (bitmap == null) {
                        error = new IllegalStateException("Failed to decode image: " + uri);
                    }
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = bitmap;
                final Exception failure = error;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(GONE);
                        if (result != null) {
                            mLoadedImageUri = uri;
                            mDegreesRotated = 0;
                            setBitmap(result);
                        }
                        if (mOnSetImageUriCompleteListener != null) {
                            mOnSetImageUriCompleteListener.onSetImageUriComplete(CropImageView.this, uri, failure);
                        }
                    }
                });
            }
        }, "CropImageView-load").start();
    }

    private void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mImageView.setImageBitmap(bitmap);
        mCropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        invalidate();
    }

    /**
     * Cuts the crop window out of the image on a background thread and hands the result to the
     * crop-complete listener.
     */
    public void getCroppedImageAsync() {
        if (mBitmap == null) {
            return;
        }
        final Bitmap source = mBitmap;
        final Rect cropRect = new Rect(mCropRect);
        final Rect wholeRect = getWholeImageRect();
        if (mShowProgressBar) {
            mProgressBar.setVisibility(VISIBLE);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap cropped = null;
                Exception error = null;
                try {
                    cropped = Bitmap.createBitmap(source, cropRect.left, cropRect.top,
                            cropRect.width(), cropRect.height());
                } catch (Exception e) {
                    error = e;
                }
                final CropResult result = new CropResult(mLoadedImageUri, cropped, null, error,
                        new float[]{cropRect.left, cropRect.top, cropRect.right, cropRect.top,
                                cropRect.right, cropRect.bottom, cropRect.left, cropRect.bottom},
                        cropRect, wholeRect, mDegreesRotated, 1);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(GONE);
                        if (mOnCropImageCompleteListener != null) {
                            mOnCropImageCompleteListener.onCropImageComplete(CropImageView.this, result);
                        }
                    }
                });
            }
        }, "CropImageView-crop").start();
    }

    /**
     * Turns the image clockwise by the degrees; the crop window goes back to the whole image.
     */
    public void rotateImage(int degrees) {
        if (mBitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
        mDegreesRotated = ((mDegreesRotated + degrees) % 360 + 360) % 360;
        setBitmap(rotated);
    }

    public int getRotatedDegrees() {
        return mDegreesRotated;
    }

    /**
     * The bounds of the loaded image in its own pixels.
     */
    public Rect getWholeImageRect() {
        if (mBitmap == null) {
            return null;
        }
        return new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
    }

    public Rect getCropRect() {
        return mBitmap == null ? null : new Rect(mCropRect);
    }

    /**
     * Sets the crop window in image pixels, kept inside the image.
     */
    public void setCropRect(Rect rect) {
        if (mBitmap == null || rect == null) {
            return;
        }
        mCropRect.set(rect);
        if (!mCropRect.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight())) {
            mCropRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        }
        invalidate();
    }

    public boolean isShowCropOverlay() {
        return mShowCropOverlay;
    }

    public void setShowCropOverlay(boolean showCropOverlay) {
        if (mShowCropOverlay != showCropOverlay) {
            mShowCropOverlay = showCropOverlay;
            invalidate();
        }
    }

    public void setShowProgressBar(boolean showProgressBar) {
        mShowProgressBar = showProgressBar;
        if (!showProgressBar) {
            mProgressBar.setVisibility(GONE);
        }
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        mOnSetImageUriCompleteListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        mOnCropImageCompleteListener = listener;
    }

    /**
     * Draws the crop window border over the image, mapped through the image view's matrix.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!mShowCropOverlay || mBitmap == null) {
            return;
        }
        RectF window = new RectF(mCropRect);
        mImageView.getImageMatrix().mapRect(window);
        window.offset(mImageView.getLeft() + mImageView.getPaddingLeft(), mImageView.getTop() + mImageView.getPaddingTop());
        canvas.drawRect(window, mBorderPaint);
    }

    public enum CropShape {
        RECTANGLE,
        OVAL
    }

    public enum Guidelines {
        OFF,
        ON_TOUCH,
        ON
    }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /**
     * The outcome of a crop: the cropped bitmap or where it was written, or the error.
     */
    public static class CropResult {
        private final Uri mOriginalUri;
        private final Bitmap mBitmap;
        private final Uri mUri;
        private final Exception mError;
        private final float[] mCropPoints;
        private final Rect mCropRect;
        private final Rect mWholeImageRect;
        private final int mRotation;
        private final int mSampleSize;

        CropResult(Uri originalUri, Bitmap bitmap, Uri uri, Exception error, float[] cropPoints, Rect cropRect,
                   Rect wholeImageRect, int rotation, int sampleSize) {
            mOriginalUri = originalUri;
            mBitmap = bitmap;
            mUri = uri;
            mError = error;
            mCropPoints = cropPoints;
            mCropRect = cropRect;
            mWholeImageRect = wholeImageRect;
            mRotation = rotation;
            mSampleSize = sampleSize;
        }

        public Uri getOriginalUri() {
            return mOriginalUri;
        }

        public boolean isSuccessful() {
            return mError == null;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        public Uri getUri() {
            return mUri;
        }

        public Exception getError() {
            return mError;
        }

        public float[] getCropPoints() {
            return mCropPoints;
        }

        public Rect getCropRect() {
            return mCropRect;
        }

        public Rect getWholeImageRect() {
            return mWholeImageRect;
        }

        public int getRotation() {
            return mRotation;
        }

        public int getSampleSize() {
            return mSampleSize;
        }
    }
}
