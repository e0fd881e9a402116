/*
 * Glide bitmap transformation that scales the source until it covers the requested size and keeps
 * its top-left corner, dropping any overflow on the right or bottom. The static paint and lock are
 * shared by all instances, so drawing is serialized across them. Equality, hashCode and the disk
 * cache key all come from the fixed ID, so every instance counts as the same transformation.
 */
package app.chat.message;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import java.security.MessageDigest;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 左上角裁剪
 */
public class LeftTopCropTransformation extends BitmapTransformation {
    public static final String ID = "com.elnoren.mobile.chat.LeftTopCrop";
    public static final byte[] ID_BYTES = ID.getBytes(Key.CHARSET);
    public static final Paint paint = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
    public static final Lock lock = new ReentrantLock();

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // A source already at the target size is returned as is, skipping the pool and the redraw.
        if (toTransform.getWidth() == outWidth && toTransform.getHeight() == outHeight) {
            return toTransform;
        }
        final Bitmap bitmap;

        Matrix m = new Matrix();
        float scale;
        // Cross-multiplying compares aspect ratios without division. A 200x100 source into 100x100
        // gives 20000 > 10000, so it scales by height (100/100 = 1.0) and its right half falls
        // outside the canvas. A 100x200 source scales by width instead and loses its bottom half.
        if (toTransform.getWidth() * outHeight > toTransform.getHeight() * outWidth) {
            //以高缩放
            scale = (float) outHeight / (float) toTransform.getHeight();
            m.setScale(scale, scale);
        } else {
            //以宽缩放
            scale = (float) outWidth / (float) toTransform.getWidth();
            m.setScale(scale, scale);
        }

        bitmap = pool.get(outWidth, outHeight,
                toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888);
        // We don't add or remove alpha, so keep the alpha setting of the Bitmap we were given.
        bitmap.setHasAlpha(toTransform.hasAlpha());

        lock.lock();
        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(toTransform, m, paint);
            canvas.setBitmap(null);
        } finally {
            lock.unlock();
        }

        return bitmap;

    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LeftTopCropTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
}
