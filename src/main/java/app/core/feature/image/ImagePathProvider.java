package app.core.feature.image;

import android.content.Context;

import java.io.File;

/**
 * Where the camera saves the photo for text recognition: one file in the app's files directory,
 * overwritten by each new photo.
 */
public class ImagePathProvider {

    public static final String FILE_NAME = "ocr_pic.jpg";

    public static File getOutputFile(Context context) {
        return new File(context.getFilesDir(), FILE_NAME);
    }
}
