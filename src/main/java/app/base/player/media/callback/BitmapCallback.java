package app.base.player.media.callback;

import android.graphics.Bitmap;

/**
 * 视频截图回调
 */
public interface BitmapCallback {

    /**
     * @param bitmap 截图，失败时为 null
     */
    void onBitmap(Bitmap bitmap);
}
