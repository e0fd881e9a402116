/*
 * Static helpers that read total and free space through StatFs, check a required size against free
 * space, and format byte counts with thousands separators.
 */
package app.storage2;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtil {

    /**
     * Holds 2 × 1024 × 1024 = 2,097,152 bytes.
     */
    public static final long TWO_MEGABYTES = (1024 * 1024 * 2);

    public static final int NONE = -1;

    @SuppressWarnings("deprecation")
    public static long getTotalInternalSize() {
        File path = Environment.getDataDirectory();
        StatFs statFs = new StatFs(path.getPath());

        // Both values are held as longs before multiplying, so the product does not overflow int.
        long blockSize = statFs.getBlockSize();
        long totalBlocks = statFs.getBlockCount();

        return totalBlocks * blockSize;
    }

    public static String formatBytes(long bytes) {
        // Uses whole-number division, so the value is truncated. Example: 1,536,000 bytes is 1500
        // KiB, then 1 MiB, giving "1MiB".
        String retStr = "";
        if (bytes >= 1024) {
            retStr = "KiB";
            bytes /= 1024;
            if (bytes >= 1024) {
                retStr = "MiB";
                bytes /= 1024;
            }
        } else {
            retStr = "B";
        }
        // Here we have now B, KiB, or MiB
        StringBuilder size = new StringBuilder(Long.toString(bytes));
        // Inserts a comma every three digits from the right. Example: "1234" gets a comma at index
        // 1, giving "1,234MiB".
        for (int i = size.length() - 3; i > 0; i -= 3) {
            size.insert(i, ',');
        }
        return size.append(retStr).toString();
    }

    @SuppressWarnings("deprecation")
    public static long getAvailableSize(String path) {
        StatFs fs = new StatFs(path);
        // The cast to long comes before the multiply, so a large block count times the block size
        // does not overflow int.
        long size = (long) fs.getBlockSize() * fs.getAvailableBlocks();
        return size;
    }

    public static boolean hasEnoughSpace(long spaceInBytes, String path) {
        // A request exactly equal to the free space counts as enough.
        if (spaceInBytes <= getAvailableSize(path)) {
            return true;
        }
        return false;
    }
}
