package app.image2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.watermark.cache.PageBitmap;

/**
 * Decodes image files for the watermark screen.
 */
public class BitmapUtils {

    /**
     * Decodes the image file scaled down to fit within width x height. The page's offsets hold
     * the image's full width and height. mode 1 keeps the alpha channel (ARGB_8888); otherwise the
     * bitmap is RGB_565. A file that can not be decoded gives a page without bitmap.
     */
    public static PageBitmap loadImageInfo(String imageFile, int width, int height, int mode) {
        PageBitmap page = new PageBitmap();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return page;
        }
        page.setOffsetX(options.outWidth);
        page.setOffsetY(options.outHeight);

        int sampleSize = 1;
        if (width > 0 && height > 0) {
            while (options.outWidth / (sampleSize * 2) >= width || options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = mode == 1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile, options);
        if (bitmap != null && width > 0 && height > 0
                && (bitmap.getWidth() > width || bitmap.getHeight() > height)) {
            float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        page.setBitmap(bitmap);
        return page;
    }
}
