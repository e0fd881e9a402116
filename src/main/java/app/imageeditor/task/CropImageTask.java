/*
 * Crops an image on a background thread for a CropImageView, from either a Uri (via
 * ImageProcessor.cropUri, with offsets) or an in-memory Bitmap (via ImageProcessor.cropBitmap).
 * The crop is then scaled per requestSizeOptions and either returned as a bitmap or saved to
 * saveUri and reported by that Uri. Exceptions are caught and returned inside a CropResult.
 * onPostExecute hands the result to the view if it still exists and the task was not cancelled;
 * otherwise it recycles any bitmap the result holds.
 */
package app.imageeditor.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.elnoren.imageeditlibrary.coper.CropImageView;

import java.lang.ref.WeakReference;

public final class CropImageTask extends AsyncTask<Void, Void, CropImageTask.CropResult> {

    /**
     * Held weakly so a pending task does not keep the view alive after it is gone.
     */
    public final WeakReference<CropImageView> viewRef;

    public final Context context;
    public final Uri sourceUri;
    /**
     * Each constructor leaves the other source null; doInBackground checks sourceUri before
     * bitmap.
     */
    public final Bitmap bitmap;

    public final float[] cropPoints;
    public final int aspectX;
    public final int aspectY;
    public final boolean fixAspectRatio;

    /**
     * Only the Uri constructor sets these; the Bitmap constructor fixes them at 0, and the
     * cropBitmap call never receives them.
     */
    public final int offsetX;
    public final int offsetY;
    public final int reqWidth;
    public final int reqHeight;

    public final boolean flipHorizontally;
    public final boolean flipVertically;

    public final CropImageView.RequestSizeOptions requestSizeOptions;
    public final Uri saveUri;
    public final Bitmap.CompressFormat saveCompressFormat;
    public final int saveCompressQuality;
    public final int sampleSize;


    /**
     * Bitmap source: sourceUri stays null, so doInBackground takes the cropBitmap branch when
     * bitmap is non-null.
     */
    public CropImageTask(CropImageView cropImageView, Bitmap bitmap, float[] cropPoints, int sampleSize, boolean fixAspectRatio, int aspectX, int aspectY, int reqWidth, int reqHeight, boolean flipHorizontally, boolean flipVertically, CropImageView.RequestSizeOptions requestSizeOptions, Uri saveUri, Bitmap.CompressFormat saveCompressFormat, int saveCompressQuality) {
        this.viewRef = new WeakReference<>(cropImageView);
        this.context = cropImageView.getContext();
        this.bitmap = bitmap;
        this.cropPoints = cropPoints;
        this.sourceUri = null;
        this.sampleSize = sampleSize;
        this.fixAspectRatio = fixAspectRatio;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        this.flipHorizontally = flipHorizontally;
        this.flipVertically = flipVertically;
        this.requestSizeOptions = requestSizeOptions;
        this.saveUri = saveUri;
        this.saveCompressFormat = saveCompressFormat;
        this.saveCompressQuality = saveCompressQuality;
        this.offsetX = 0;
        this.offsetY = 0;
    }

    public CropImageTask(CropImageView cropImageView, Uri sourceUri, float[] cropPoints, int sampleSize, int offsetX, int offsetY, boolean fixAspectRatio, int aspectX, int aspectY, int reqWidth, int reqHeight, boolean flipHorizontally, boolean flipVertically, CropImageView.RequestSizeOptions requestSizeOptions, Uri saveUri, Bitmap.CompressFormat saveCompressFormat, int saveCompressQuality) {
        this.viewRef = new WeakReference<>(cropImageView);
        this.context = cropImageView.getContext();
        this.sourceUri = sourceUri;
        this.cropPoints = cropPoints;
        this.sampleSize = sampleSize;
        this.fixAspectRatio = fixAspectRatio;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        this.flipHorizontally = flipHorizontally;
        this.flipVertically = flipVertically;
        this.requestSizeOptions = requestSizeOptions;
        this.saveUri = saveUri;
        this.saveCompressFormat = saveCompressFormat;
        this.saveCompressQuality = saveCompressQuality;
        this.bitmap = null;
    }

    public Uri getUri() {
        return this.sourceUri;
    }

    @Override
    public CropResult doInBackground(Void... voidArr) {
        Exception e;
        try {
            // A task cancelled before this point returns null without decoding or cropping
            // anything.
            if (!isCancelled()) {
                ImageProcessor.ProcessedBitmap result;
                if (this.sourceUri != null) {
                    result = ImageProcessor.cropUri(this.context,
                            this.sourceUri,
                            this.cropPoints,
                            this.sampleSize,
                            this.offsetX,
                            this.offsetY,
                            this.fixAspectRatio,
                            this.aspectX,
                            this.aspectY,
                            this.reqWidth,
                            this.reqHeight,
                            this.flipHorizontally,
                            this.flipVertically);
                } else if (this.bitmap != null) {
                    // Bitmap crops pass neither offsets nor reqWidth/reqHeight; sizing is left to
                    // scaleBitmap below.
                    result = ImageProcessor.cropBitmap(this.bitmap,
                            this.cropPoints,
                            this.sampleSize,
                            this.fixAspectRatio,
                            this.aspectX,
                            this.aspectY,
                            this.flipHorizontally,
                            this.flipVertically);
                } else {
                    // With neither source set, the result is an empty bitmap result with
                    // sampleSize 1 rather than an error.
                    return new CropResult((Bitmap) null, 1);
                }
                // Scaling runs for both sources, using the requested size and options stored at
                // construction.
                Bitmap scaleBitmap = ImageProcessor.scaleBitmap(result.bitmap,
                        this.reqWidth,
                        this.reqHeight,
                        this.requestSizeOptions);
                // Without a save target the scaled bitmap itself is the result, so it passes to
                // the view or is recycled in onPostExecute.
                if (this.saveUri == null) {
                    return new CropResult(scaleBitmap, result.sampleSize);
                }
                ImageProcessor.saveBitmap(this.context,
                        scaleBitmap,
                        this.saveUri,
                        this.saveCompressFormat,
                        this.saveCompressQuality);
                // Once saved, the in-memory bitmap is recycled because the result carries only
                // saveUri.
                if (scaleBitmap != null) {
                    scaleBitmap.recycle();
                }
                return new CropResult(this.saveUri, result.sampleSize);
            }
            return null;
        } catch (Exception e2) {
            e = e2;
            // saved records whether a save target was requested, not whether a save succeeded.
            return new CropResult(e, this.saveUri != null);
        }
    }

    @Override
    public void onPostExecute(CropResult cropResult) {
        // A null result has nothing to deliver or free.
        if (cropResult != null) {
            boolean z;
            if (isCancelled()) {
                z = false;
            } else {
                CropImageView cropImageView = this.viewRef.get();
                if (cropImageView != null) {
                    z = true;
                    cropImageView.onImageCropped(cropResult);
                } else {
                    z = false;
                }
            }
            // If the view did not receive the result, nothing else holds this bitmap, so it is
            // recycled here; Uri and error results have no bitmap.
            if (!z && cropResult.bitmap != null) {
                cropResult.bitmap.recycle();
            }
        }
    }

    /**
     * Holds one of three outcomes, told apart by which constructor built it: an error, an
     * in-memory bitmap, or a saved Uri.
     */
    public static final class CropResult {
        public final Bitmap bitmap;
        public final Exception error;
        public final boolean saved;
        public final int sampleSize;
        public final Uri uri;

        /**
         * Error form: sampleSize defaults to 1, and bitmap and uri are null.
         */
        public CropResult(Exception exception, boolean saved) {
            this.bitmap = null;
            this.uri = null;
            this.error = exception;
            this.saved = saved;
            this.sampleSize = 1;
        }

        public CropResult(Bitmap bitmap, int sampleSize) {
            this.bitmap = bitmap;
            this.uri = null;
            this.error = null;
            this.saved = false;
            this.sampleSize = sampleSize;
        }

        /**
         * Saved form: saved is always true and bitmap is null.
         */
        public CropResult(Uri uri, int sampleSize) {
            this.bitmap = null;
            this.uri = uri;
            this.error = null;
            this.saved = true;
            this.sampleSize = sampleSize;
        }
    }
}
