/*
 * Callback2 that also hands over the finished bitmap via onBitmapReady.
 */
package app.imageedit.callback;

import android.graphics.Bitmap;

public interface BitmapCallback extends Callback2 {
    void onBitmapReady(Bitmap saveBit);
}
