/*
 * Decodes a GIF stream with Glide's standard decoder into a list of frames, each a drawable paired
 * with its display delay. Frames can optionally be scaled to a square of a given size. The
 * constructor does all the work. It reads the stream, then for each frame index advances the
 * decoder and takes that frame's bitmap. It resizes the bitmap if asked, wraps it in a drawable
 * bounded to its pixel size, and appends it with the delay for the same index.
 */
package com.elnoren.mobile.chat.widget.gif;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;

import java.io.InputStream;
import java.util.ArrayList;

public class GifDatas extends ArrayList<GifDatas.Frame> {

    public GifDatas(InputStream inputStream, int size) {
        GifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()));
        decoder.read(inputStream, 0);
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            // The decoder is advanced before each frame is fetched, so getNextFrame and
            // getDelay(i) describe the same frame.
            decoder.advance();
            Bitmap bitmap = decoder.getNextFrame();
            // A size of 0 or less keeps the decoded size. Any positive size stretches to size by
            // size without keeping the aspect ratio. For example, a 200x100 frame with size 50
            // scales by 0.25 and 0.5.
            if (size > 0) {
                bitmap = getNewBitmap(bitmap, size, size);
            }
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            // Bounds must be set explicitly, because a drawable drawn without bounds has an empty
            // area.
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            add(new Frame(drawable, decoder.getDelay(i)));
        }
    }

    private Bitmap getNewBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) newWidth / width);
        float scaleHeight = ((float) newHeight / height);
        matrix.postScale(scaleWidth, scaleHeight);
        // Filtering is on, so the scaled copy is smoothed rather than nearest-pixel.
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        // The source frame is recycled once the scaled copy exists, so only the returned bitmap
        // stays usable.
        bitmap.recycle();
        return resizeBmp;
    }


    /**
     * One decoded frame: its drawable and the delay taken from the decoder for that frame's index.
     */
    public static class Frame {
        public BitmapDrawable drawable;
        public int delay;

        public Frame(BitmapDrawable drawable, int delay) {
            this.drawable = drawable;
            this.delay = delay;
        }

        public int getDelay() {
            return delay;
        }

        public BitmapDrawable getDrawable() {
            return drawable;
        }
    }
}
