/*
 * Named string constants for file extensions, grouped by kind, each lowercase and without the
 * leading dot. They mirror the arrays in FileTypes, which match case-insensitively, while
 * FileListAdapter.getIconResId compares some of them exactly, so "PDF" there gets the generic
 * icon.
 */
package app.files;

public class FileExtensions {
    // Extensions for audio files.
    public static final String AUDIO_MP3 = "mp3";
    public static final String AUDIO_M4A = "m4a";
    public static final String AUDIO_OGG = "ogg";
    public static final String AUDIO_WAV = "wav";
    public static final String AUDIO_WMA = "wma";
    public static final String AUDIO_AAC = "aac";
    public static final String AUDIO_AMR = "amr";
    public static final String AUDIO_FLAC = "flac";
    public static final String AUDIO_APE = "ape";

    // Extensions for video files.
    public static final String VIDEO_MP4 = "mp4";
    public static final String VIDEO_3GP = "3gp";
    public static final String VIDEO_MOV = "mov";
    public static final String VIDEO_AVI = "avi";
    public static final String VIDEO_MKV = "mkv";
    public static final String VIDEO_RM = "rm";
    public static final String VIDEO_RMVB = "rmvb";
    public static final String VIDEO_M4V = "m4v";
    public static final String VIDEO_WMV = "wmv";
    public static final String VIDEO_ASF = "asf";
    public static final String VIDEO_M3U8 = "m3u8";

    // Extensions for image files.
    public static final String IMAGE_JPG = "jpg";
    public static final String IMAGE_JPEG = "jpeg";
    public static final String IMAGE_PNG = "png";
    public static final String IMAGE_GIF = "gif";
    public static final String IMAGE_BMP = "bmp";
    public static final String IMAGE_SVG = "svg";
    public static final String IMAGE_WEBP = "webp";
    public static final String IMAGE_PSD = "psd";

    // Extensions for document files.
    public static final String DOCUMENT_TXT = "txt";
    public static final String DOCUMENT_DOC = "doc";
    public static final String DOCUMENT_DOCX = "docx";
    public static final String DOCUMENT_XLS = "xls";
    public static final String DOCUMENT_XLSX = "xlsx";
    public static final String DOCUMENT_PPT = "ppt";
    public static final String DOCUMENT_PPTX = "pptx";
    /**
     * "pdf" belongs to FileTypes.DOCUMENT_EXTENSIONS but not to EBOOK_EXTENSIONS, and getIconResId
     * gives it its own icon.
     */
    public static final String DOCUMENT_PDF = "pdf";
    /**
     * "wps" is its own FileTypes group; getIconResId gives it the Word icon, but isOfficeDocument
     * is false for it.
     */
    public static final String DOCUMENT_WPS = "wps";
    // Extensions for archive files.
    public static final String ARCHIVE_ZIP = "zip";
    public static final String ARCHIVE_RAR = "rar";
    // Extensions for package files.
    public static final String PACKAGE_APK = "apk";
    // Extensions for ebook files.
    public static final String EBOOK_EPUB = "epub";
    /**
     * pdz, pdzx and pdg also form FileTypes.PDZ_EXTENSIONS and share one icon.
     */
    public static final String EBOOK_PDZ = "pdz";
    public static final String EBOOK_PDZX = "pdzx";
    public static final String EBOOK_PDG = "pdg";
    /**
     * que and ti appear in no FileTypes array, so isEbook is false for them; getIconResId maps
     * both to the same icon by literal comparison.
     */
    public static final String EBOOK_QUE = "que";
    public static final String EBOOK_TI = "ti";
}
