package com.elnoren.imageeditlibrary.editimage.view.mosaic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Builds the effect layers the mosaic brush paints with: a pixelated copy and a blurred copy of
 * the image. The block size follows the image size set with setBitmapSize.
 */
public class MosaicUtil {

    /**
     * The effect a mosaic stroke paints.
     */
    public enum Effect {
        MOSAIC, BLUR, FLOWER
    }

    private static MosaicUtil instance;

    // Blocks per image's longer side.
    public static final int BLOCKS = 40;

    public int blockSize = 16;

    public static synchronized MosaicUtil getInstance() {
        if (instance == null) {
            instance = new MosaicUtil();
        }
        return instance;
    }

    /**
     * Sizes the mosaic blocks for an image of width x height.
     */
    public void setBitmapSize(int width, int height) {
        blockSize = Math.max(4, Math.max(width, height) / BLOCKS);
    }

    /**
     * A copy of the bitmap made of single-colour blocks.
     */
    public Bitmap makeMosaic(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        Rect rect = new Rect();
        for (int top = 0; top < height; top += blockSize) {
            for (int left = 0; left < width; left += blockSize) {
                int cx = Math.min(width - 1, left + blockSize / 2);
                int cy = Math.min(height - 1, top + blockSize / 2);
                paint.setColor(bitmap.getPixel(cx, cy));
                rect.set(left, top, Math.min(width, left + blockSize), Math.min(height, top + blockSize));
                canvas.drawRect(rect, paint);
            }
        }
        return result;
    }

    /**
     * A frosted copy of the bitmap: shrunk by the block size and stretched back with filtering.
     */
    public Bitmap makeBlur(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int factor = Math.max(2, blockSize / 2);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, width / factor), Math.max(1, height / factor), true);
        Bitmap result = Bitmap.createScaledBitmap(small, width, height, true);
        if (small != result && small != bitmap) {
            small.recycle();
        }
        return result;
    }
}
