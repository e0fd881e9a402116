/*
 * Carries a Context, a Bitmap and a width and height together as one value. The fields are public
 * and have no setters, so callers change them by direct assignment.
 */
package app.notice.model;

import android.content.Context;
import android.graphics.Bitmap;

public class BitmapSizeParams {

    public Context context;
    public Bitmap bitmap;
    public int width;
    public int height;

    public BitmapSizeParams(Context context, Bitmap bitmap, int width, int height) {
        this.context = context;
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
    }

    public Context getContext() {
        return context;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
