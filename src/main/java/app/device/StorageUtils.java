/*
 * Reports the mount state and free space of the primary external storage, using Environment for
 * the directory and state and StatFs for block counts.
 */
package app.device;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {
    /**
     * 检测当前存储空间是否可用， 可用返回true， 不可用返回false
     *
     * @return  true or false
     */
    public static boolean hasFreeSpace() {
        // Returns false when there is no directory, and true only when more than one free block is
        // available.
        File externalDir = getExternalStorageDir();
        if (externalDir == null) {
            return false;
        }

        StatFs stat = new StatFs(externalDir.getAbsolutePath());
        if (stat.getAvailableBlocks() > 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取系统存储路径
     *
     * @return 系统存储路径
     */
    public static File getExternalStorageDir() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * 获取系统存储路径
     *
     * @return 系统存储路径
     */
    public static String getExternalStoragePath() {
        return getExternalStorageDir().toString();
    }

    /**
     * 获取SD卡是否存在
     */

    public static boolean isExternalStorageMounted()
    {
        // "mounted" is the state string Environment reports when storage is mounted.
        boolean flag = Environment.getExternalStorageState().equals("mounted");
        return flag;
    }

    /**
     * 获取存储卡剩余容量
     *
     * @return SD卡剩余容量 单位Byte
     */
    public static long getExternalStorageFreeBytes()
    {
        long l = 0L;
        String mStorageFile = Environment.getExternalStorageState();
        // Free bytes are available blocks times block size, for example 10 × 4096 = 40960; the
        // result stays 0 when storage is not mounted.
        if (mStorageFile.equals("mounted")) {
            File file = getExternalStorageDir();
            StatFs mStorageFreeFile = new StatFs(file.getPath());
            long mFreBlock = mStorageFreeFile.getAvailableBlocks();
            long Size = mStorageFreeFile.getBlockSize();
            l = mFreBlock * Size;
        }
        return l;
    }
}
