package app.cloud.audio;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Formats byte sizes for the cloud disk screens and tells a local file's kind (video, audio,
 * image, document) from its suffix and mime type.
 */
public class FileSizeFormatter {

    /**
     * Suffixes and the mime type of each, at the same index. The first entry is the installable
     * package, which is opened through its own intent.
     */
    public static final String[] SUFFIXES = {
            "apk",
            "mp4", "3gp", "avi", "flv", "mkv", "mov", "wmv", "rmvb", "rm", "mpg", "mpeg", "m4v", "webm", "ts",
            "mp3", "wav", "aac", "amr", "m4a", "ogg", "flac", "wma", "ape",
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic",
            "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "log", "epub", "pdz", "pdzx", "pdg", "rtf"
    };

    public static final String[] MIME_TYPES = {
            "application/vnd.android.package-archive",
            "video/mp4", "video/3gpp", "video/x-msvideo", "video/x-flv", "video/x-matroska", "video/quicktime",
            "video/x-ms-wmv", "video/vnd.rn-realvideo", "video/vnd.rn-realvideo", "video/mpeg", "video/mpeg",
            "video/x-m4v", "video/webm", "video/mp2t",
            "audio/mpeg", "audio/x-wav", "audio/aac", "audio/amr", "audio/mp4", "audio/ogg", "audio/flac",
            "audio/x-ms-wma", "audio/ape",
            "image/jpeg", "image/jpeg", "image/png", "image/gif", "image/bmp", "image/webp", "image/heic",
            "application/pdf", "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "text/plain", "text/plain", "application/epub+zip", "application/pdz", "application/pdzx",
            "application/pdg", "application/rtf"
    };

    private static final String[] DOCUMENT_MIME_TYPES = {
            "application/pdf", "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "text/plain", "application/epub+zip", "application/pdz", "application/pdzx", "application/pdg",
            "application/rtf"
    };

    private static final long KB = 1024;
    private static final long MB = KB * 1024;
    private static final long GB = MB * 1024;

    /**
     * Formats a byte count with two decimals in B, KB, MB or GB: 0 gives "0B", 1536 gives "1.50KB".
     */
    public static String format(double size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size <= 0) {
            return "0B";
        } else if (size < KB) {
            return df.format(size) + "B";
        } else if (size < MB) {
            return df.format(size / KB) + "KB";
        } else if (size < GB) {
            return df.format(size / MB) + "MB";
        }
        return df.format(size / GB) + "GB";
    }

    public static String formatSize(long size) {
        return format(size);
    }

    /**
     * The lower-case text after the last dot of the file name, or "" when the name has none.
     */
    public static String getFileSuffix(String path) {
        if (path == null) {
            return "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * The mime type of the file's suffix, or null when the suffix is not known.
     */
    public static String getMimeType(String path) {
        String suffix = getFileSuffix(path);
        for (int i = 0; i < SUFFIXES.length; i++) {
            if (SUFFIXES[i].equals(suffix)) {
                return MIME_TYPES[i];
            }
        }
        return null;
    }

    /**
     * Returns mimeType itself when it is a video type, else null; the audio, image and document
     * checks below follow the same rule.
     */
    public static String getVideoMimeType(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/") ? mimeType : null;
    }

    public static String getAudioMimeType(String mimeType) {
        return mimeType != null && mimeType.startsWith("audio/") ? mimeType : null;
    }

    public static String getImageMimeType(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/") ? mimeType : null;
    }

    public static String getDocumentMimeType(String mimeType) {
        for (String type : DOCUMENT_MIME_TYPES) {
            if (type.equals(mimeType)) {
                return mimeType;
            }
        }
        return null;
    }

    /**
     * Returns suffix itself when it names a video file, else null.
     */
    public static String getVideoSuffix(String suffix) {
        return getVideoMimeType(mimeTypeOfSuffix(suffix)) != null ? suffix : null;
    }

    /**
     * Returns suffix itself when it names an image file, else null.
     */
    public static String getImageSuffix(String suffix) {
        return getImageMimeType(mimeTypeOfSuffix(suffix)) != null ? suffix : null;
    }

    /**
     * The suffix of the file when the app can open it (video, audio, image or document), else
     * null.
     */
    public static String getOpenSuffix(String path) {
        String suffix = getFileSuffix(path);
        String mimeType = mimeTypeOfSuffix(suffix);
        if (getVideoMimeType(mimeType) != null || getAudioMimeType(mimeType) != null
                || getImageMimeType(mimeType) != null || getDocumentMimeType(mimeType) != null) {
            return suffix;
        }
        return null;
    }

    private static String mimeTypeOfSuffix(String suffix) {
        if (suffix == null) {
            return null;
        }
        return getMimeType("." + suffix.toLowerCase(Locale.ROOT));
    }
}
