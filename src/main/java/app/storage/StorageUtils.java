/*
 * Reads storage root paths from environment variables and reports the free and total bytes of the
 * app's external files directory. A helper formats byte counts as megabytes or gigabytes.
 */
package app.storage;

import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;

import app.file.util.StorageDirs;

import java.io.File;
import java.text.NumberFormat;

public class StorageUtils {
    public static final String EMULATED_STORAGE_NAME = "EMULATED_STORAGE_TARGET";
    public static final String EXTERNAL_STORAGE_NAME = "EXTERNAL_STORAGE";
    public static final String SECONDARY_STORAGE_NAME = "SECONDARY_STORAGE";
    public static final int INVALID_VALUE = -1;

    public static File getEmulatedStorage() {
        return getStorageDir(EMULATED_STORAGE_NAME);
    }

    public static File getExternalStorage() {
        return getStorageDir(EXTERNAL_STORAGE_NAME);
    }

    public static File getSecondaryStorage() {
        return getStorageDir(SECONDARY_STORAGE_NAME);
    }

    public static String getEnv(String name) {
        return System.getenv(name);
    }

    /**
     * Returns null when the variable is unset or empty, so each getter above can yield null.
     */
    public static File getStorageDir(String name) {
        File dir = null;
        String envPath = getEnv(name);
        if (!TextUtils.isEmpty(envPath)) {
            dir = new File(envPath);
        }
        return  dir;
    }

    /**
     * 获取外串存储可用空间真实大小
     */
    public static long getAvailableSpace(Context context) {
        File storageRoot = StorageDirs.externalFilesDirectory(context).getDirectory();
        // Queries StatFs on the app's external files directory; the byte figure is block count
        // times block size, both held as long before multiplying, and getTotalSpace works the same
        // way.
        StatFs stat = new StatFs(storageRoot.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();

        return availableBlocks * blockSize;
    }

    /**
     * 获取外串存储总空间大小
     */
    public static long getTotalSpace(Context context) {
        File storageRoot = StorageDirs.externalFilesDirectory(context).getDirectory();
        StatFs stat = new StatFs(storageRoot.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();

        return totalBlocks * blockSize;
    }
    /**
     * Divides by 1024 twice to get MiB and switches to GiB from 1024 MiB upward, with one fraction
     * digit in the default locale and a trailing space: 5,242,880 gives "5M " and 1,610,612,736
     * gives "1.5G " in an English locale.
     */
    public static String formatSize(long size) {
        NumberFormat formater = NumberFormat.getInstance();
        formater.setMaximumFractionDigits(1);

        String s;
        final double sz = size / (double) 1024 / 1024;
        if (sz >= 1024) {
            s = formater.format(sz / 1024) + "G ";
        }
        else {
            s = formater.format(sz) + "M ";
        }
        return s;
    }

}
