package app.study.mobile.image.compress;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Compresses picked images for sending: each image is scaled so its longer side is at most
 * MAX_SIDE and written as JPEG to the path given for it.
 */
public class ImageCompressor {
    public static final int MAX_SIDE = 1920;
    public static final int QUALITY = 85;

    /**
     * Compresses uris[i] to paths[i] in the background; the result is true once all are written.
     */
    public static LiveData<Boolean> compress(final Context context, final List<Uri> uris, final List<String> paths) {
        final MutableLiveData<Boolean> result = new MutableLiveData<>();
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = true;
                for (int i = 0; i < uris.size() && i < paths.size(); i++) {
                    if (!compressOne(appContext, uris.get(i), paths.get(i))) {
                        success = false;
                    }
                }
                result.postValue(success);
            }
        }).start();
        return result;
    }

    private static boolean compressOne(Context context, Uri uri, String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return false;
            }
            try (OutputStream out = new FileOutputStream(path)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            } finally {
                bitmap.recycle();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
