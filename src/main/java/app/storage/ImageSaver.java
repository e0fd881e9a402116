package app.storage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decodes book cover images and saves them as JPEG files in a book's folder; saves bitmaps to files.
 */
public class ImageSaver {

    /**
     * The bitmap of the encoded image data, or null when the data is not an image.
     */
    public static Bitmap decodeImage(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Writes the bitmap as dir/fileName in JPEG, creating dir when missing; true when written.
     */
    public static boolean saveImage(File dir, String fileName, Bitmap bitmap) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, fileName));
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
     * Writes the bitmap to file in the given format and quality; true when written.
     */
    public static boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(format, quality, out);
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

    public static boolean saveBitmap(File dir, String fileName, Bitmap bitmap) {
        return saveImage(dir, fileName, bitmap);
    }

    public static boolean save(File dir, String fileName, Bitmap bitmap) {
        return saveImage(dir, fileName, bitmap);
    }
}
