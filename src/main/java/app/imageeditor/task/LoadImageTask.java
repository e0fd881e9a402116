/*
 * Decodes an image Uri off the main thread for a CropImageView, requesting a size based on the
 * screen and its density, then passes the decoded bitmap through ImageProcessor.fitToScreen, which
 * also yields an orientation. The result, or the exception caught along the way, goes to the view
 * in onPostExecute. If the view is gone or the task was cancelled, any result bitmap is recycled.
 */
package app.imageeditor.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.elnoren.imageeditlibrary.coper.CropImageView;

import java.lang.ref.WeakReference;

public final class LoadImageTask extends AsyncTask<Void, Void, LoadImageTask.LoadResult> {

    public final Context context;
    public final Uri uri;
    public final int reqWidth;
    public final int reqHeight;

    public final WeakReference<CropImageView> viewRef;

    public LoadImageTask(CropImageView cropImageView, Uri uri) {
        this.uri = uri;
        this.viewRef = new WeakReference<>(cropImageView);
        this.context = cropImageView.getContext();
        DisplayMetrics displayMetrics = cropImageView.getResources().getDisplayMetrics();
        // Above 1x density the request shrinks by the density factor: a 1080x1920 screen at
        // density 3.0 requests 360x640. At density 1.0 or less the full pixel size is kept.
        double densityAdj = displayMetrics.density > 1.0f ? 1.0f / displayMetrics.density : 1.0d;
        this.reqWidth = (int) (((double) displayMetrics.widthPixels) * densityAdj);
        this.reqHeight = (int) (((double) displayMetrics.heightPixels) * densityAdj);
    }

    public Uri getUri() {
        return this.uri;
    }

    @Override
    public LoadResult doInBackground(Void... voidArr) {
        LoadResult result;
        try {
            if (!isCancelled()) {
                ImageProcessor.ProcessedBitmap decodeResult = ImageProcessor.decodeBitmap(this.context,
                        this.uri,
                        this.reqWidth,
                        this.reqHeight);
                // Checked again after the decode so that a task cancelled during decoding skips
                // fitting and returns null.
                if (!isCancelled()) {
                    ImageProcessor.ScaledBitmap fitToScreen = ImageProcessor.fitToScreen(decodeResult.bitmap,
                            this.context,
                            this.uri);
                    return new LoadResult(this.uri,
                            fitToScreen.bitmap,
                            decodeResult.sampleSize,
                            fitToScreen.orientation);
                }
            }
            result = null;
        } catch (Exception exception) {
            // Errors keep the Uri so the view can tell which load failed; sampleSize and
            // orientation are 0 in that case.
            result = new LoadResult(this.uri, exception);
        }
        return result;
    }

    @Override
    public void onPostExecute(LoadResult loadResult) {
        if (loadResult == null) return;

        boolean hanlded = false;
        if (!isCancelled()) {
            CropImageView cropImageView = this.viewRef.get();
            if (cropImageView != null) {
                hanlded = true;
                cropImageView.onImageLoaded(loadResult);
            }
        }
        // Only a bitmap that never reached the view is recycled; once onImageLoaded has received
        // it, the view holds it.
        if (!hanlded && loadResult.bitmap != null) {
            loadResult.bitmap.recycle();
        }
    }

    /**
     * Holds either a loaded bitmap with its sample size and orientation, or an error, always
     * tagged with the source Uri.
     */
    public static final class LoadResult {
        public final Bitmap bitmap;
        public final Exception error;
        public final int orientation;
        public final int sampleSize;
        public final Uri uri;

        public LoadResult(Uri uri, Exception exception) {
            this.uri = uri;
            this.bitmap = null;
            this.orientation = 0;
            this.sampleSize = 0;
            this.error = exception;
        }

        public LoadResult(Uri uri, Bitmap bitmap, int sampleSize, int orientation) {
            this.uri = uri;
            this.bitmap = bitmap;
            this.orientation = orientation;
            this.sampleSize = sampleSize;
            this.error = null;
        }
    }
}
