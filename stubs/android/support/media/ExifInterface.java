// Stand-in for android.support.media.ExifInterface of the support library exifinterface 28 (not served by the
// registry): reads EXIF tags through android.media.ExifInterface.
package android.support.media;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

public class ExifInterface {

    public static final String TAG_ORIENTATION = android.media.ExifInterface.TAG_ORIENTATION;

    public static final int ORIENTATION_ROTATE_180 = android.media.ExifInterface.ORIENTATION_ROTATE_180;
    public static final int ORIENTATION_ROTATE_90 = android.media.ExifInterface.ORIENTATION_ROTATE_90;
    public static final int ORIENTATION_ROTATE_270 = android.media.ExifInterface.ORIENTATION_ROTATE_270;

    private final android.media.ExifInterface mExifInterface;

    public ExifInterface(@NonNull InputStream inputStream) throws IOException {
        mExifInterface = new android.media.ExifInterface(inputStream);
    }

    public int getAttributeInt(@NonNull String tag, int defaultValue) {
        return mExifInterface.getAttributeInt(tag, defaultValue);
    }
}
