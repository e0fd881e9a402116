package com.elnoren.imageeditlibrary.coper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;

import app.imageeditor.task.CropImageTask;
import app.imageeditor.task.ImageProcessor;
import app.imageeditor.task.LoadImageTask;

/**
 * Shows an image fitted into the view with a crop window over it. The image is set as a bitmap
 * or loaded from a Uri off the main thread; rotation turns the image in steps; the crop is cut off
 * the main thread and handed to OnCropImageCompleteListener.
 */
public class CropImageView extends FrameLayout {

    public enum CropShape {
        RECTANGLE, OVAL
    }

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    /**
     * How the cropped image is sized to the requested width and height.
     */
    public enum RequestSizeOptions {
        NONE, SAMPLING, RESIZE_INSIDE, RESIZE_FIT, RESIZE_EXACT
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public interface OnSetCropOverlayMovedListener {
        void onCropOverlayMoved(Rect rect);
    }

    public final ImageView imageView;
    public final CropOverlayView cropOverlayView;
    public final ProgressBar progressBar;
    public final Matrix imageMatrix = new Matrix();

    public Bitmap bitmap;
    public Uri loadedImageUri;
    public int loadedSampleSize = 1;
    public int degreesRotated;

    // A crop rectangle (image pixels) set before the view was laid out; applied on layout.
    public Rect pendingCropRect;

    public WeakReference<LoadImageTask> loadTaskRef;
    public WeakReference<CropImageTask> cropTaskRef;

    public OnCropImageCompleteListener onCropImageCompleteListener;
    public OnSetCropOverlayMovedListener onSetCropOverlayMovedListener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        cropOverlayView = new CropOverlayView(context);
        addView(cropOverlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        cropOverlayView.setCropWindowChangeListener(new CropOverlayView.CropWindowChangeListener() {
            @Override
            public void onCropWindowChanged(boolean inProgress) {
                if (onSetCropOverlayMovedListener != null) {
                    onSetCropOverlayMovedListener.onCropOverlayMoved(getCropRect());
                }
            }
        });
    }

    /**
     * Shows the bitmap unrotated with the crop window over all of it.
     */
    public void setImageBitmap(Bitmap bitmap) {
        cancelLoad();
        loadedImageUri = null;
        loadedSampleSize = 1;
        setBitmap(bitmap, 0);
    }

    /**
     * Loads the image at uri off the main thread, sized to the screen and turned upright.
     */
    public void setImageUriAsync(Uri uri) {
        cancelLoad();
        setBitmap(null, 0);
        progressBar.setVisibility(View.VISIBLE);
        LoadImageTask task = new LoadImageTask(this, uri);
        loadTaskRef = new WeakReference<>(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Called by LoadImageTask on the main thread with the loaded image.
     */
    public void onImageLoaded(LoadImageTask.LoadResult result) {
        loadTaskRef = null;
        progressBar.setVisibility(View.GONE);
        if (result.error == null) {
            loadedImageUri = result.uri;
            loadedSampleSize = result.sampleSize;
            setBitmap(result.bitmap, 0);
        }
    }

    /**
     * Called by CropImageTask on the main thread with the cut image.
     */
    public void onImageCropped(CropImageTask.CropResult result) {
        cropTaskRef = null;
        progressBar.setVisibility(View.GONE);
        if (onCropImageCompleteListener != null) {
            onCropImageCompleteListener.onCropImageComplete(this, new CropResult(bitmap == null ? null : loadedImageUri,
                    result.bitmap, result.uri, result.error, getCropPoints(), getCropRect(), degreesRotated, result.sampleSize));
        }
    }

    private void setBitmap(Bitmap newBitmap, int degrees) {
        bitmap = newBitmap;
        degreesRotated = degrees;
        imageView.setImageBitmap(newBitmap);
        applyImageMatrix(true);
    }

    private void cancelLoad() {
        LoadImageTask task = loadTaskRef != null ? loadTaskRef.get() : null;
        if (task != null) {
            task.cancel(true);
        }
        loadTaskRef = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyImageMatrix(true);
    }

    /**
     * Fits the bitmap into the view, centered, and tells the overlay the image bounds. With
     * resetWindow the crop window goes back over the whole image, unless a crop rectangle waits.
     */
    private void applyImageMatrix(boolean resetWindow) {
        int width = getWidth();
        int height = getHeight();
        if (bitmap == null || width <= 0 || height <= 0) {
            cropOverlayView.setBounds(new RectF(), 1, 1);
            cropOverlayView.invalidate();
            return;
        }
        float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        imageMatrix.reset();
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate((width - bitmap.getWidth() * scale) / 2f, (height - bitmap.getHeight() * scale) / 2f);
        imageView.setImageMatrix(imageMatrix);
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageMatrix.mapRect(bounds);
        cropOverlayView.setBounds(bounds, 1 / scale, 1 / scale);
        if (pendingCropRect != null) {
            Rect rect = pendingCropRect;
            pendingCropRect = null;
            setCropRect(rect);
        } else if (resetWindow) {
            cropOverlayView.resetCropWindow();
        }
    }

    /**
     * The crop window in image pixels, or null without an image.
     */
    public Rect getCropRect() {
        if (bitmap == null) {
            return null;
        }
        float[] points = getCropPoints();
        return ImageProcessor.getRectFromPoints(points, bitmap.getWidth(), bitmap.getHeight(), false, 1, 1);
    }

    /**
     * The four corners of the crop window in image pixels: left-top, right-top, right-bottom,
     * left-bottom.
     */
    public float[] getCropPoints() {
        RectF window = cropOverlayView.getCropWindowRect();
        float[] points = new float[]{
                window.left, window.top,
                window.right, window.top,
                window.right, window.bottom,
                window.left, window.bottom};
        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);
        inverse.mapPoints(points);
        return points;
    }

    /**
     * Sets the crop window to rect, given in image pixels. Before layout it is kept and applied
     * once the view has its size.
     */
    public void setCropRect(Rect rect) {
        if (rect == null) {
            return;
        }
        if (bitmap == null || getWidth() <= 0 || getHeight() <= 0) {
            pendingCropRect = new Rect(rect);
            return;
        }
        RectF window = new RectF(rect);
        imageMatrix.mapRect(window);
        cropOverlayView.setCropWindowRect(window);
    }

    /**
     * Puts the crop window back over the whole image and undoes the rotation.
     */
    public void resetCropRect() {
        if (degreesRotated % 360 != 0) {
            rotateBitmap(-degreesRotated);
            degreesRotated = 0;
        }
        pendingCropRect = null;
        applyImageMatrix(true);
    }

    public int getRotatedDegrees() {
        return degreesRotated;
    }

    /**
     * Turns the image to the given rotation.
     */
    public void setRotatedDegrees(int degrees) {
        if (degreesRotated != degrees) {
            rotateImage(degrees - degreesRotated);
        }
    }

    /**
     * Turns the image by degrees (a multiple of 90) and puts the crop window over all of it.
     */
    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        int normalized = degrees % 360;
        if (normalized < 0) {
            normalized += 360;
        }
        rotateBitmap(normalized);
        degreesRotated = (degreesRotated + normalized) % 360;
        applyImageMatrix(true);
    }

    private void rotateBitmap(int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Cuts the crop window out of the image off the main thread, sized to reqWidth x reqHeight as
     * options say, and written to saveUri unless it is null. The result comes to
     * OnCropImageCompleteListener.
     */
    public void saveCroppedImageAsync(Uri saveUri, Bitmap.CompressFormat saveCompressFormat, int saveCompressQuality,
                                      int reqWidth, int reqHeight, RequestSizeOptions options) {
        if (bitmap == null) {
            return;
        }
        CropImageTask running = cropTaskRef != null ? cropTaskRef.get() : null;
        if (running != null) {
            running.cancel(true);
        }
        CropImageOptions cropOptions = cropOverlayView.options;
        progressBar.setVisibility(View.VISIBLE);
        CropImageTask task = new CropImageTask(this, bitmap, getCropPoints(), 1, cropOptions.fixAspectRatio,
                cropOptions.aspectRatioX, cropOptions.aspectRatioY, reqWidth, reqHeight, false, false,
                options, saveUri, saveCompressFormat, saveCompressQuality);
        cropTaskRef = new WeakReference<>(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.onCropImageCompleteListener = listener;
    }

    public void setOnSetCropOverlayMovedListener(OnSetCropOverlayMovedListener listener) {
        this.onSetCropOverlayMovedListener = listener;
    }

    /**
     * The outcome of a crop: the cut bitmap, or the Uri it was written to, or the error.
     */
    public static class CropResult {
        private final Uri originalUri;
        private final Bitmap bitmap;
        private final Uri uri;
        private final Exception error;
        private final float[] cropPoints;
        private final Rect cropRect;
        private final int rotation;
        private final int sampleSize;

        public CropResult(Uri originalUri, Bitmap bitmap, Uri uri, Exception error, float[] cropPoints,
                          Rect cropRect, int rotation, int sampleSize) {
            this.originalUri = originalUri;
            this.bitmap = bitmap;
            this.uri = uri;
            this.error = error;
            this.cropPoints = cropPoints;
            this.cropRect = cropRect;
            this.rotation = rotation;
            this.sampleSize = sampleSize;
        }

        public boolean isSuccessful() {
            return error == null;
        }

        public Uri getOriginalUri() {
            return originalUri;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        public float[] getCropPoints() {
            return cropPoints;
        }

        public Rect getCropRect() {
            return cropRect;
        }

        public int getRotation() {
            return rotation;
        }

        public int getSampleSize() {
            return sampleSize;
        }
    }
}
