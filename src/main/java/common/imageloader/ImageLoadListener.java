package common.imageloader;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Told when an image finished loading; the other steps of the load are ignored.
 */
public abstract class ImageLoadListener extends SimpleImageLoadingListener {

    public abstract void onComplete(String imageUri, View view, Bitmap loadedImage);

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        onComplete(imageUri, view, loadedImage);
    }
}
