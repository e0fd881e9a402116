package app.image3;

import android.content.Context;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

import app.download.storage.CacheDirs;

/**
 * Sizes of the storage that holds the downloads, and sizes written for people.
 */
public class FileSizeUtils {

    /**
     * 下载目录所在存储的可用空间 (字节)，读取失败返回 -1
     */
    public static long getAvailableSize(Context context) {
        try {
            return new StatFs(getDownloadRoot(context).getAbsolutePath()).getAvailableBytes();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 下载目录所在存储的总空间 (字节)，读取失败返回 -1
     */
    public static long getTotalSize(Context context) {
        try {
            return new StatFs(getDownloadRoot(context).getAbsolutePath()).getTotalBytes();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 格式化文件大小，如 1.50MB
     */
    public static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format((double) size / 1024) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format((double) size / (1024 * 1024)) + "MB";
        }
        return df.format((double) size / (1024 * 1024 * 1024)) + "GB";
    }

    private static File getDownloadRoot(Context context) {
        File dir = CacheDirs.getDefault(context).getDirectory();
        // StatFs needs an existing path; the folder may not have been made yet.
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        return dir;
    }
}
