package common.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;

/**
 * Loads images through Universal Image Loader, and reads images the app saved to local files.
 */
public class ImageLoader2 {

    private static final ImageLoader2 instance = new ImageLoader2();

    public static ImageLoader2 getInstance() {
        return instance;
    }

    /**
     * Decodes the image saved at localPath, scaled down to about the given size; null when there
     * is no such file or it is no image.
     */
    public Bitmap getCachedBitmap(String localPath, ImageLoadOptions size) {
        if (localPath == null || !new File(localPath).isFile()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localPath, bounds);
        int sample = 1;
        if (size != null && size.getWidth() > 0 && size.getHeight() > 0) {
            while (bounds.outWidth / (sample * 2) >= size.getWidth() && bounds.outHeight / (sample * 2) >= size.getHeight()) {
                sample *= 2;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(localPath, options);
    }

    /**
     * Shows uri in imageView with the default options.
     */
    public void displayImage(String uri, ImageView imageView) {
        ImageLoader.getInstance().displayImage(uri, imageView);
    }

    /**
     * Decodes the image saved at localPath at full size; null when there is no such file.
     */
    public Bitmap loadBitmap(String localPath) {
        return getCachedBitmap(localPath, null);
    }

    /**
     * Loads uri in the background and tells listener of each step.
     */
    public void loadImage(String uri, ImageLoadingListener2 listener) {
        ImageLoader.getInstance().loadImage(uri, listener);
    }

    /**
     * Loads uri in the background at the given size and hands the bitmap to listener.
     */
    public void loadImage(String uri, ImageLoadOptions size, DisplayImageOptions options, ImageLoadListener listener,
                          ImageLoadingProgressListener progressListener) {
        ImageLoader.getInstance().loadImage(uri, size, options, listener, progressListener);
    }

    /**
     * Shows uri in imageView with the given options, telling listener when it is loaded.
     */
    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadListener listener,
                             ImageLoadingProgressListener progressListener) {
        ImageLoader.getInstance().displayImage(uri, imageView, options, listener, progressListener);
    }
    /**
     * Decodes the image saved at localPath at full size; null when there is no such file.
     */
    public Bitmap getCachedBitmap(String localPath) {
        return getCachedBitmap(localPath, null);
    }

    /**
     * Loads uri in the background and hands the bitmap to listener.
     */
    public void loadImage(String uri, ImageLoadListener listener) {
        ImageLoader.getInstance().loadImage(uri, listener);
    }
}
