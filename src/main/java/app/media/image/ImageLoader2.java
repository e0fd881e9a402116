package app.media.image;

import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import app.util2.CommonUtils2;

/**
 * The app's Glide image loader. init is called once from the Application; get returns the loader
 * for a context.
 */
public class ImageLoader2 {
    public static volatile ImageLoader2 instance;

    public final Context context;

    public ImageLoader2(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Sets up Glide with the application context, so the first image load does not pay for it.
     */
    public static void init(Context context) {
        get(context);
        Glide.get(instance.context);
    }

    public static ImageLoader2 get(Context context) {
        if (instance == null) {
            synchronized (ImageLoader2.class) {
                if (instance == null) {
                    instance = new ImageLoader2(context);
                }
            }
        }
        return instance;
    }

    /**
     * Clears the memory cache now (on the main thread) and the disk cache on a background thread.
     */
    public void clearCache() {
        final Glide glide = Glide.get(context);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            glide.clearMemory();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                glide.clearDiskCache();
            }
        }).start();
    }

    /**
     * Loads url into imageView; placeholder (0 for none) shows while loading and on error.
     */
    public static void load(Context context, String url, ImageView imageView, int placeholder) {
        CommonUtils2.loadImage(context, url, imageView, placeholder);
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        CommonUtils2.loadImage(context, url, imageView);
    }

    public static void loadImage(Context context, String url, ImageView imageView, int placeholder) {
        CommonUtils2.loadImage(context, url, imageView, placeholder);
    }

    /**
     * Loads url with a placeholder while loading and an error image (0 for none).
     */
    public static void loadImage(Context context, String url, ImageView imageView, int placeholder, int error) {
        CommonUtils2.loadImage(context, url, imageView, placeholder, error);
    }

    /**
     * Loads an avatar url into imageView cut to a circle; placeholder shows while loading and on error.
     */
    public static void loadAvatar(Context context, String url, ImageView imageView, int placeholder) {
        Glide.with(context).load(url)
                .apply(RequestOptions.circleCropTransform().placeholder(placeholder).error(placeholder))
                .into(imageView);
    }
}
