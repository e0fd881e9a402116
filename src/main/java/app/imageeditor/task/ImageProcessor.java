package app.imageeditor.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;

import com.elnoren.imageeditlibrary.coper.CropImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap work of the crop tasks: decoding a Uri at a sample size that fits the request, turning
 * it upright by its Exif orientation, cutting the crop points out, scaling the result and writing
 * it to a Uri. Runs on the tasks' background threads.
 */
public final class ImageProcessor {

    private ImageProcessor() {
    }

    /**
     * A bitmap with the sample size it was decoded at (1 = full size).
     */
    public static final class ProcessedBitmap {
        public final Bitmap bitmap;
        public final int sampleSize;

        public ProcessedBitmap(Bitmap bitmap, int sampleSize) {
            this.bitmap = bitmap;
            this.sampleSize = sampleSize;
        }
    }

    /**
     * A bitmap turned upright, with the degrees it was turned by.
     */
    public static final class ScaledBitmap {
        public final Bitmap bitmap;
        public final int orientation;

        public ScaledBitmap(Bitmap bitmap, int orientation) {
            this.bitmap = bitmap;
            this.orientation = orientation;
        }
    }

    /**
     * Decodes the image at uri with the largest power-of-two sample size that keeps it at least
     * reqWidth x reqHeight.
     */
    public static ProcessedBitmap decodeBitmap(Context context, Uri uri, int reqWidth, int reqHeight) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(context, uri, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Failed to decode image bounds: " + uri);
        }
        int sampleSize = 1;
        while (bounds.outWidth / (sampleSize * 2) >= reqWidth && bounds.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        Bitmap bitmap = decodeSampled(context, uri, sampleSize);
        return new ProcessedBitmap(bitmap, sampleSize);
    }

    /**
     * Turns the bitmap upright by the Exif orientation of the image at uri. Without Exif data the
     * bitmap is returned as it is, with orientation 0.
     */
    public static ScaledBitmap fitToScreen(Bitmap bitmap, Context context, Uri uri) {
        int degrees = 0;
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in != null) {
                ExifInterface exif = new ExifInterface(in);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degrees = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degrees = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degrees = 270;
                        break;
                    default:
                        degrees = 0;
                        break;
                }
            }
        } catch (Exception ignored) {
            degrees = 0;
        } finally {
            closeQuietly(in);
        }
        if (bitmap == null || degrees == 0) {
            return new ScaledBitmap(bitmap, degrees);
        }
        return new ScaledBitmap(rotate(bitmap, degrees), degrees);
    }

    /**
     * Decodes the image at uri at sampleSize and cuts out the crop points, which are given in the
     * sampled image shifted by (offsetX, offsetY).
     */
    public static ProcessedBitmap cropUri(Context context, Uri uri, float[] cropPoints, int sampleSize,
                                          int offsetX, int offsetY, boolean fixAspectRatio, int aspectX, int aspectY,
                                          int reqWidth, int reqHeight, boolean flipHorizontally, boolean flipVertically) throws IOException {
        int sample = Math.max(1, sampleSize);
        Bitmap source = decodeSampled(context, uri, sample);
        float[] points = new float[cropPoints.length];
        for (int i = 0; i < cropPoints.length; i += 2) {
            points[i] = cropPoints[i] - offsetX;
            points[i + 1] = cropPoints[i + 1] - offsetY;
        }
        try {
            ProcessedBitmap cropped = cropBitmap(source, points, sample, fixAspectRatio, aspectX, aspectY,
                    flipHorizontally, flipVertically);
            return cropped;
        } finally {
            // The decoded source is only needed for the cut.
            source.recycle();
        }
    }

    /**
     * Cuts the rectangle the crop points span out of bitmap, trimmed to aspectX:aspectY when the
     * ratio is fixed, and flips it as asked. The result carries the given sample size.
     */
    public static ProcessedBitmap cropBitmap(Bitmap bitmap, float[] cropPoints, int sampleSize, boolean fixAspectRatio,
                                             int aspectX, int aspectY, boolean flipHorizontally, boolean flipVertically) {
        Rect rect = getRectFromPoints(cropPoints, bitmap.getWidth(), bitmap.getHeight(), fixAspectRatio, aspectX, aspectY);
        Matrix matrix = new Matrix();
        matrix.setScale(flipHorizontally ? -1 : 1, flipVertically ? -1 : 1);
        Bitmap result = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height(), matrix, true);
        if (result == bitmap) {
            // createBitmap hands back the source for a whole-image cut; the caller may recycle it.
            result = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
        }
        return new ProcessedBitmap(result, Math.max(1, sampleSize));
    }

    /**
     * The bounding rectangle of the points inside a width x height image; with a fixed ratio the
     * longer side is trimmed around the center.
     */
    public static Rect getRectFromPoints(float[] cropPoints, int width, int height, boolean fixAspectRatio, int aspectX, int aspectY) {
        float left = Float.MAX_VALUE;
        float top = Float.MAX_VALUE;
        float right = -Float.MAX_VALUE;
        float bottom = -Float.MAX_VALUE;
        for (int i = 0; i + 1 < cropPoints.length; i += 2) {
            left = Math.min(left, cropPoints[i]);
            right = Math.max(right, cropPoints[i]);
            top = Math.min(top, cropPoints[i + 1]);
            bottom = Math.max(bottom, cropPoints[i + 1]);
        }
        Rect rect = new Rect(
                Math.round(Math.max(0, left)),
                Math.round(Math.max(0, top)),
                Math.round(Math.min(width, right)),
                Math.round(Math.min(height, bottom)));
        if (fixAspectRatio && aspectX > 0 && aspectY > 0) {
            float ratio = (float) aspectX / aspectY;
            if (rect.width() > rect.height() * ratio) {
                int newWidth = Math.round(rect.height() * ratio);
                rect.left += (rect.width() - newWidth) / 2;
                rect.right = rect.left + newWidth;
            } else {
                int newHeight = Math.round(rect.width() / ratio);
                rect.top += (rect.height() - newHeight) / 2;
                rect.bottom = rect.top + newHeight;
            }
        }
        if (rect.width() <= 0) {
            rect.right = Math.min(width, rect.left + 1);
            rect.left = rect.right - 1;
        }
        if (rect.height() <= 0) {
            rect.bottom = Math.min(height, rect.top + 1);
            rect.top = rect.bottom - 1;
        }
        return rect;
    }

    /**
     * Scales the bitmap to the requested size as the options say. The source is recycled when a
     * new bitmap replaces it.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int reqWidth, int reqHeight, CropImageView.RequestSizeOptions options) {
        if (bitmap == null || reqWidth <= 0 || reqHeight <= 0 || options == null
                || options == CropImageView.RequestSizeOptions.NONE || options == CropImageView.RequestSizeOptions.SAMPLING) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap scaled = null;
        if (options == CropImageView.RequestSizeOptions.RESIZE_EXACT) {
            scaled = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, false);
        } else {
            float scale = Math.max(width / (float) reqWidth, height / (float) reqHeight);
            // RESIZE_INSIDE only shrinks; RESIZE_FIT also enlarges.
            if (scale > 1 || options == CropImageView.RequestSizeOptions.RESIZE_FIT) {
                scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (width / scale)), Math.max(1, (int) (height / scale)), false);
            }
        }
        if (scaled == null || scaled == bitmap) {
            return bitmap;
        }
        bitmap.recycle();
        return scaled;
    }

    /**
     * Writes the bitmap to uri in the given format and quality.
     */
    public static void saveBitmap(Context context, Bitmap bitmap, Uri uri, Bitmap.CompressFormat format, int quality) throws FileNotFoundException {
        OutputStream out = null;
        try {
            out = context.getContentResolver().openOutputStream(uri);
            if (out == null) {
                throw new FileNotFoundException("Failed to open output: " + uri);
            }
            bitmap.compress(format, quality, out);
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Turns the bitmap by degrees; the source is recycled when a new bitmap replaces it.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    private static Bitmap decodeSampled(Context context, Uri uri, int sampleSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = decode(context, uri, options);
        if (bitmap == null) {
            throw new IOException("Failed to decode image: " + uri);
        }
        return bitmap;
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new FileNotFoundException("Failed to open image: " + uri);
            }
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            closeQuietly(in);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
