package app.image2;

import android.graphics.Bitmap;

import java.io.File;

/**
 * File helpers of the image screens: names for edited copies and removal of temporary images; and
 * bitmap scaling.
 */
public class BitmapScaler {

    /**
     * A suffix that makes a file name unique: the current time in milliseconds.
     */
    public static String newSuffix() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Deletes the file at the path; a null path or a missing file is left alone.
     *
     * @return true when the file was deleted
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * The bitmap stretched to width x height (filtered); the source itself when it already has
     * that size or is missing.
     */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0
                || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
