package app.image2;

import java.io.File;

/**
 * File helpers of the image screens: names for edited copies and removal of temporary images.
 */
public class BitmapScaler {

    /**
     * A suffix that makes a file name unique: the current time in milliseconds.
     */
    public static String newSuffix() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Deletes the file at the path; a null path or a missing file is left alone.
     *
     * @return true when the file was deleted
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }
}
