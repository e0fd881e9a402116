package app.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Scales, rotates, measures and saves bitmaps. Scaling keeps the aspect ratio; when nothing
 * changes, Bitmap.createBitmap hands back the source itself.
 */
public class BitmapUtils {

    /**
     * Scales to the given width; the height follows the aspect ratio.
     */
    public static Bitmap scaleByWidth(Bitmap bitmap, int newWidth) {
        return scaleByWidth(bitmap, newWidth, 0);
    }

    /**
     * Scales to the given width, then rotates by degree (0 leaves it upright).
     */
    public static Bitmap scaleByWidth(Bitmap bitmap, int newWidth, int degree) {
        return scale(bitmap, (float) newWidth / bitmap.getWidth(), degree);
    }

    /**
     * Scales to the given height; the width follows the aspect ratio.
     */
    public static Bitmap scaleByHeight(Bitmap bitmap, int newHeight) {
        return scaleByHeight(bitmap, newHeight, 0);
    }

    public static Bitmap scaleByHeight(Bitmap bitmap, int newHeight, int degree) {
        return scale(bitmap, (float) newHeight / bitmap.getHeight(), degree);
    }

    public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        return scaleByWidth(bitmap, width);
    }

    public static Bitmap scaleToHeight(Bitmap bitmap, int height) {
        return scaleByHeight(bitmap, height);
    }

    /**
     * Scales down to maxWidth when wider; a narrower bitmap is returned as it is.
     */
    public static Bitmap scaleToMaxWidth(Bitmap bitmap, int maxWidth) {
        return bitmap.getWidth() > maxWidth ? scaleByWidth(bitmap, maxWidth) : bitmap;
    }

    public static Bitmap scaleToMaxHeight(Bitmap bitmap, int maxHeight) {
        return bitmap.getHeight() > maxHeight ? scaleByHeight(bitmap, maxHeight) : bitmap;
    }

    public static Bitmap scale(Bitmap bitmap, float ratio, int degree) {
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        if (degree != 0) {
            matrix.postRotate(degree);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Stretches to exactly width x height.
     */
    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Width and height in pixels of the image file, read without decoding it; {0, 0} or
     * negative values when the file is no image.
     */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Writes the bitmap as JPEG (quality 100) to directory/name, replacing a file of that name.
     */
    public static boolean saveBitmap(File directory, String name, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        if (!directory.exists()) {
            directory.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(directory, name));
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Decodes the image at uri in the given config, sampled down (by powers of two) until it has
     * at most maxPixels pixels. Returns null when the uri can't be read or decoded.
     */
    public static Bitmap decode(Context context, Uri uri, Bitmap.Config config, int maxPixels) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(is, null, options);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(is);
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while ((long) (options.outWidth / sampleSize) * (options.outHeight / sampleSize) > maxPixels) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = config;
        try {
            is = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(is, null, options);
        } catch (IOException | OutOfMemoryError e) {
            return null;
        } finally {
            closeQuietly(is);
        }
    }

    private static void closeQuietly(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }
}
