/*
 * Groups extensions into kinds and answers, case-insensitively, whether an extension belongs to a
 * kind. getExtension pulls the extension from a name or File, and each is-method passes it with
 * one array to matchesAnyExtension. Groups overlap: DOCUMENT holds the Word, Excel, PowerPoint and
 * WPS sets plus pdf and txt, and EBOOK contains all of PDZ.
 */
package app.files;

import android.support.annotation.Nullable;

import java.io.File;

/**
 * File utility class.
 */
public class FileTypes {

    public static final String[] WORD_EXTENSIONS = new String[]{"doc", "docx"};
    public static final String[] EXCEL_EXTENSIONS = new String[]{"xls", "xlsx"};
    public static final String[] PPT_EXTENSIONS = new String[]{"ppt", "pptx"};
    public static final String[] WPS_EXTENSIONS = new String[]{"wps"};
    public static final String[] DOCUMENT_EXTENSIONS = new String[]{"pdf", "doc", "docx",
            "xls", "xlsx", "ppt", "pptx", "wps", "txt"};
    public static final String[] IMAGE_EXTENSIONS = new String[]{"jpg", "jpeg", "png",
            "gif", "bmp", "svg", "webp", "psd"};
    public static final String[] VIDEO_EXTENSIONS = new String[]{"mp4", "m3u8", "m4v", "3gp",
            "mov", "avi", "mkv", "rm", "rmvb", "wmv", "asf"};
    public static final String[] AUDIO_EXTENSIONS = new String[]{"mp3", "m4a", "ogg", "wav",
            "wma", "aac", "amr", "flac", "ape"};
    public static final String[] ARCHIVE_EXTENSIONS = new String[]{"zip", "rar"};
    public static final String[] APK_EXTENSIONS = new String[]{"apk"};
    public static final String[] EBOOK_EXTENSIONS = new String[]{"epub", "pdz", "pdzx", "pdg"};
    public static final String[] PDZ_EXTENSIONS = new String[]{"pdz", "pdzx", "pdg"};

    /**
     * A null File gives null, as does a name with no usable extension.
     */
    @Nullable
    public static String getExtension(@Nullable File file) {
        return file != null ? getExtension(file.getName()) : null;
    }

    // Text after the last dot; null when there is no dot or it ends the name.
    @Nullable
    public static String getExtension(@Nullable String filename) {
        String extension = null;

        if (filename != null) {
            // For "a.tar.gz" the last dot is at 5, so "gz" is returned; ".hidden" gives "hidden".
            // Case is kept as it appears in the name.
            int index = filename.lastIndexOf('.');
            if (index != -1) {
                // The pre-increment moves past the dot; if that equals the length, the dot was the
                // last character.
                if (++index != filename.length()) {
                    extension = filename.substring(index);
                }
            }
        }

        return extension;
    }

    public static boolean isWord(@Nullable String extension) {
        return matchesAnyExtension(extension, WORD_EXTENSIONS);
    }

    public static boolean isPpt(@Nullable String extension) {
        return matchesAnyExtension(extension, PPT_EXTENSIONS);
    }

    public static boolean isExcel(@Nullable String extension) {
        return matchesAnyExtension(extension, EXCEL_EXTENSIONS);
    }

    public static boolean isWps(@Nullable String extension) {
        return matchesAnyExtension(extension, WPS_EXTENSIONS);
    }

    /**
     * WPS is not counted here, though getIconResId treats it like Word.
     */
    public static boolean isOfficeDocument(@Nullable String extension) {
        return isWord(extension) || isExcel(extension) || isPpt(extension);
    }

    public static boolean isDocument(@Nullable String extension) {
        return matchesAnyExtension(extension, DOCUMENT_EXTENSIONS);
    }

    public static boolean isImage(@Nullable String extension) {
        return matchesAnyExtension(extension, IMAGE_EXTENSIONS);
    }

    public static boolean isVideo(@Nullable String extension) {
        return matchesAnyExtension(extension, VIDEO_EXTENSIONS);
    }

    public static boolean isAudio(@Nullable String extension) {
        return matchesAnyExtension(extension, AUDIO_EXTENSIONS);
    }

    public static boolean isArchive(@Nullable String extension) {
        return matchesAnyExtension(extension, ARCHIVE_EXTENSIONS);
    }

    public static boolean isApk(@Nullable String extension) {
        return matchesAnyExtension(extension, APK_EXTENSIONS);
    }

    public static boolean isEbook(@Nullable String extension) {
        return matchesAnyExtension(extension, EBOOK_EXTENSIONS);
    }

    public static boolean isPdz(@Nullable String extension) {
        return matchesAnyExtension(extension, PDZ_EXTENSIONS);
    }

    /**
     * True when any entry equals the extension ignoring case; a null extension, a null array or an
     * empty array gives false. Example: ("JPG", IMAGE_EXTENSIONS) matches "jpg".
     */
    public static boolean matchesAnyExtension(@Nullable String extension,
            @Nullable String[] extensions) {
        boolean result = false;

        if (extension != null && extensions != null) {
            for (String ext : extensions) {
                if (ext.equalsIgnoreCase(extension)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

}
