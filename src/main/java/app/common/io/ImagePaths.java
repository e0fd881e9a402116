package app.common.io;

import android.text.TextUtils;

import app.swipeback.AppContext;

import java.io.File;

/**
 * Where images made by the app are kept.
 */
public class ImagePaths {

    /**
     * The file a picked image is compressed to before it is sent: its name (as .jpg) in the
     * cache's "compress" folder; null for an empty path.
     */
    public static String getCompressedPath(String sourcePath) {
        if (TextUtils.isEmpty(sourcePath)) {
            return null;
        }
        File dir = new File(AppContext.getContext().getCacheDir(), "compress");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = new File(sourcePath).getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return new File(dir, name + "_" + Math.abs(sourcePath.hashCode()) + ".jpg").getAbsolutePath();
    }
}
