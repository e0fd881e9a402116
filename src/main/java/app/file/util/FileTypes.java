/*
 * Classifies files by extension. Each is* method checks a string against one fixed array through
 * matchesAny, which ignores case. getExtension turns a File or a name into the string those checks
 * take. isOffice combines the Word, Excel and PPT checks, and FileUtils2.getFileIconRes chooses
 * icons from these methods.
 */
package app.file.util;

import android.support.annotation.Nullable;

import java.io.File;

public class FileTypes {

    // word 文档扩展名
    public static final String[] wordExtensions = {"", ""};
    // excel 文档扩展名
    public static final String[] excelExtensions = {"", ""};
    // ppt 文档扩展名
    public static final String[] pptExtensions = {"", ""};
    // doc文档扩展名
    public static final String[] docExtensions = {""};
    // 压缩文档扩展名
    public static final String[] archiveExtensions = {"", "", "", "", "", "", "", "", ""};
    // 所有图像文档扩展名
    public static final String[] imageExtensions = {"", "", "", "", "", "", "", ""};
    // 所有视频文档扩展名
    public static final String[] videoExtensions = {"", "", "", "", "", "", "", "", "", "", ""};
    // 所有音频文档扩展名
    public static final String[] audioExtensions = {"", "", "", "", "", "", "", "", ""};
    // 所有zip文档扩展名
    public static final String[] zipExtensions = {"", ""};
    // 独立格式文档扩展名
    public static final String[] singleExtensions = {""};
    // 照片文档扩展名
    public static final String[] photoExtensions = {"", "", "", ""};
    // pdz文档扩展名
    public static final String[] pdzExtensions = {"", "", ""};

    /**
     * 获取文档的扩展名
     */
    @Nullable
    public static String getExtension(@Nullable File file) {
        // A null file gives null instead of throwing.
        return file != null ? getExtension(file.getName()) : null;
    }

    /**
     * 文档是否为独立文件格式
     */
    public static boolean isSingleType(@Nullable String extension) {
        return matchesAny(extension, singleExtensions);
    }

    /**
     * 文件是否为音频文件
     */
    public static boolean isAudio(@Nullable String extension) {
        return matchesAny(extension, audioExtensions);
    }

    /**
     * 文件是否为照片文件
     */
    public static boolean isPhoto(@Nullable String extension) {
        return matchesAny(extension, photoExtensions);
    }

    /**
     * 文件是否为pdz文件
     */
    public static boolean isPdz(@Nullable String extension) {
        return matchesAny(extension, pdzExtensions);
    }

    /**
     * 文件是否为归档文件
     */
    public static boolean isArchiveFile(@Nullable String extension) {
        return matchesAny(extension, archiveExtensions);
    }

    /**
     * 文件是否为图像文件
     */
    public static boolean isImage(@Nullable String extension) {
        return matchesAny(extension, imageExtensions);
    }

    /**
     * 文件是否为Office文件
     */
    public static boolean isOffice(@Nullable String extension) {
        // True when any of the three checks matches; evaluation stops at the first one that is
        // true.
        return isWord(extension) || isExcel(extension) || isPpt(extension);
    }

    /**
     * 文件是否为Word文件
     */
    public static boolean isWord(@Nullable String extension) {
        return matchesAny(extension, wordExtensions);
    }

    /**
     * 文件是否为ppt文件
     */
    public static boolean isPpt(@Nullable String extension) {
        return matchesAny(extension, pptExtensions);
    }

    /**
     * 文件是否为Excel文件
     */
    public static boolean isExcel(@Nullable String extension) {
        return matchesAny(extension, excelExtensions);
    }

    /**
     * 文件是否为Doc文件
     */
    public static boolean isDoc(@Nullable String extension) {
        return matchesAny(extension, docExtensions);
    }

    /**
     * 文件是否为视频文件
     */
    public static boolean isVideo(@Nullable String extension) {
        return matchesAny(extension, videoExtensions);
    }

    /**
     * 文件是否为zip文件
     */
    public static boolean isZip(@Nullable String extension) {
        return matchesAny(extension, zipExtensions);
    }

    /**
     * 解析文件的扩展名
     *
     * @param name 文件的完整文件名
     * @return 文件的扩展名
     */
    @Nullable
    public static String getExtension(@Nullable String name) {
        if (name != null) {
            // The last dot is used, so "archive.tar.gz" gives "gz".
            int index = name.lastIndexOf('.');
            // The pre-increment moves index past the dot and then rejects a dot at the very end.
            // For "notes." the index becomes 6, which equals the length, so the result is null.
            // For "photo.JPG" it becomes 6 against a length of 9, so "JPG" comes back with its
            // case kept. A name with no dot gives null, and ".bashrc" gives "bashrc".
            if (index != -1 && ++index != name.length()) {
                return name.substring(index);
            }
        }
        return null;
    }

    public static boolean matchesAny(@Nullable String extension, @Nullable String[] extensions) {
        // A null extension or a null array counts as no match rather than an error.
        if (extension == null || extensions == null) return false;
        for (String ext : extensions) {
            // The comparison ignores case, so "JPG" and "jpg" match the same entry; the loop
            // returns on the first hit.
            if (ext.equalsIgnoreCase(extension)) {
                return true;
            }
        }
        return false;
    }
}
