/*
 * Measures files and folder trees in bytes and turns byte counts into text or into numbers in
 * larger units. The three path-based entry points share one flow: a folder goes to
 * getDirectorySize, which recurses and adds getFileSize for every regular entry, and anything else
 * goes straight to getFileSize. Any exception leaves the total at 0. Units step by 1024, so KB, MB
 * and GB are binary multiples.
 */
package app.image3;

import app.util2.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FileSizes {

    /**
     * Unit codes accepted by convertSize and, through it, by getSizeInUnit.
     */
    public static final int UNIT_BYTE = 1;
    public static final int UNIT_KB = 2;
    public static final int UNIT_MB = 3;
    public static final int UNIT_GB = 4;

    /**
     * 获取指定文件或文件夹大小 (字节)
     * @param path  文件或文件夹路径
     * @param unit   单位 (字节、KB、MB、GB)
     * @return          返回以指定单位 (字节、KB、MB、GB)的文件大小
     */
    public static double getSizeInUnit(String path, int unit) {

        // Failures are logged and swallowed, so a missing or unreadable path yields 0 in the
        // requested unit rather than an exception.
        File file = new File(path);
        long blockSize = 0;
        try {
            if (file.isDirectory()) {
                blockSize = FileSizes.getDirectorySize(file);
            } else {
                blockSize = FileSizes.getFileSize(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("获取文件大小","获取失败!");
        }
        return FileSizes.convertSize(blockSize, unit);
    }

    /**
     * 获取指定文件或文件夹大小 (字节)
     * @param path  文件或文件夹路径
     * @return          返回文件大小 (字节)
     */
    public static long getSizeBytes(String path) {

        // Same lookup as getSizeInUnit, but it returns raw bytes and on failure only prints the
        // stack trace, with no logged error.
        File file = new File(path);
        long blockSize = 0;
        try {
            if (file.isDirectory()) {
                blockSize = FileSizes.getDirectorySize(file);
            } else {
                blockSize = FileSizes.getFileSize(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return blockSize;
    }

    /**
     * 获取指定文件夹大小
     * @return  返回文件夹字节数
     * @throws Exception
     */
    public static long getDirectorySize(File f) throws Exception{
        // listFiles returns null for an unreadable folder, which is then counted as empty.
        long size = 0;
        File flist[] = f.listFiles();
        if (flist == null) {
            return size;
        }
        // Depth-first: each subfolder's total is computed recursively before it is added, so the
        // result is the sum of every regular file below f.
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getDirectorySize(flist[i]);
            } else{
                size = size + getFileSize(flist[i]);
            }
        }
        return size;
    }

    /**
     * 获取指定文件或文件夹大小
     * @param file  文件或文件夹路径
     * @return          返回格式化后的文件大小
     */
    public static String getFormattedSize(String file) {
        File f = new File(file);
        long blockSize = 0;
        try {
            if (f.isDirectory()) {
                blockSize = FileSizes.getDirectorySize(f);
            } else {
                blockSize = FileSizes.getFileSize(f);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("获取文件大小","获取失败!");
        }
        return formatSize(blockSize);
    }

    /**
     * 获取指定文件的大小
     * @return  返回文件字节数
     * @throws Exception
     */
    public static long getFileSize(File f) throws Exception{
        long size = 0;
        if (f.exists()){
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(f);
                // The file length is used as the size; a failure to open gives 0.
                size = f.length();
            } catch (Exception e) {
                // 读取失败时返回0
            } finally {
                // The stream is never read. It is closed here whether or not the length was taken,
                // and a close failure does not change the size.
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // A missing path is reported and its size is 0.
            Logger2.error("获取文件大小", "文件不存在!");
        }
        return size;
    }

    /**
     * 格式化文件大小
     */
    public static String formatSize(long size) {

        // The pattern always prints two decimals with the default locale's separator, and the unit
        // switches at each power of 1024: 512 gives 512.00B, 1536 gives 1.50KB and 1572864 gives
        // 1.50MB.
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";

        if (size == 0) {

            fileSizeString = "0B";

        } else if (size < 1024) {

            fileSizeString = df.format((double) size) + "B";

        } else if (size < 1048576) { //1024 * 1024 = 1048576

            fileSizeString = df.format((double) size / 1024) + "KB";

        } else if (size < 1073741824) { // 1024 * 1024 * 1024 = 1073741824

            fileSizeString = df.format((double) size / 1048576) + "MB";

        } else {

            fileSizeString = df.format((double) size / 1073741824) + "GB";

        }
        return fileSizeString;
    }

    /**
     * 转换文件大小
     */
    public static double convertSize(long fileSize, int unit) {

        // Locale.US fixes the decimal point as '.', which Double.valueOf needs to parse the
        // formatted text back. The round trip rounds to two decimals: 1572864 bytes in UNIT_MB
        // gives 1.5, and 1000 bytes in UNIT_KB gives 0.98.
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        double convertedFileSize = 0.0;

        // An unknown unit matches no case and leaves the result at 0.0.
        switch (unit) {

            case UNIT_BYTE:
                convertedFileSize = Double.valueOf(df.format((double) fileSize));
                break;

            case UNIT_KB:
                convertedFileSize = Double.valueOf(df.format((double) fileSize / 1024));
                break;

            case UNIT_MB:
                convertedFileSize = Double.valueOf(df.format((double) fileSize / 1048576));
                break;

            case UNIT_GB:
                convertedFileSize = Double.valueOf(df.format((double) fileSize / 1073741824));
                break;
        }

        return convertedFileSize;
    }
}
