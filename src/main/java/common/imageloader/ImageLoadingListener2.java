package common.imageloader;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Told of each step of an image load: started, loaded, failed (with the reason) or cancelled.
 */
public abstract class ImageLoadingListener2 implements ImageLoadingListener {

    public abstract void onStarted(String imageUri, View view);

    public abstract void onComplete(String imageUri, View view, Bitmap loadedImage);

    public abstract void onFailed(String imageUri, View view, FailReason failReason);

    public abstract void onCancelled(String imageUri, View view);

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        onStarted(imageUri, view);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        onComplete(imageUri, view, loadedImage);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        onFailed(imageUri, view, failReason);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        onCancelled(imageUri, view);
    }
}
