/*
 * Computes the bytes available on the filesystem that holds the external files directory from
 * StorageDirs, as block size times available blocks.
 */
package app.util;

import android.content.Context;
import android.os.StatFs;

import java.io.File;

import app.file.util.StorageDirs;

public class StorageUtils {

    public static long getAvailableStorageSize(Context context) {
        long availableBlocks;
        long blockSize;
        // Any exception while finding the directory or reading StatFs is printed and gives 0.
        try {
            File extFile = StorageDirs.externalFilesDirectory(context).getDirectory();
            StatFs statFs = new StatFs(extFile.getAbsolutePath());

            blockSize = statFs.getBlockSizeLong();
            availableBlocks = statFs.getAvailableBlocksLong();
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
        // For example, 4096-byte blocks times 1000 available blocks gives 4096000.
        return blockSize * availableBlocks;
    }
}
