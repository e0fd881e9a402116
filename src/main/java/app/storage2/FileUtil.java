/*
 * Static helpers for deleting a file with retries and for showing byte counts as megabytes or
 * gigabytes.
 */
package app.storage2;

import app.cache.store.Logger2;

import java.io.File;
import java.text.NumberFormat;

public class FileUtil {

    public static final String TAG = "FileUtil";

    public static boolean forceDeleteFile(File file) {
        boolean result = false;
        int tryCount = 0;
        // Tries up to 10 times and waits 200 ms after each failure. tryCount is only incremented
        // while result is false, so a success on the 3rd try logs 3, while 10 failures log 11.
        while (!result && tryCount++ < 10) {
            result = file.delete();
            if (!result) {
                try {
                    synchronized (file) {
                        file.wait(200);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        Logger2.getLogger().v(TAG + ".forceDeleteFile", "tryCount = " + tryCount);
        return result;
    }

    public static String formatSize(long sizeBytes) {

        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(1);
        // Converts bytes to MiB, switching to GiB from 1024 MiB, with at most one decimal and a
        // trailing space. Example: 1,610,612,736 bytes is 1536 MiB, which gives "1.5G ".
        double size = (double) sizeBytes / 1024 / 1024;
        if (size >= 1024) {
            size /= 1024;
            return nf.format(size) + "G ";
        } else {
            return nf.format(size) + "M ";
        }
    }
}
