/*
 * Holds file extensions as public string constants, written in lowercase and without a leading
 * dot, for direct comparison with extension strings. FileUtils2.getFileIconRes does this for
 * pdfExt, epubExt and txtExt. It uses Objects.equals, so the comparison is case-sensitive and
 * "PDF" does not equal pdfExt. These constants are separate from the arrays in FileTypes, so
 * adding or changing one here alters no FileTypes check.
 */
package app.file.util;

/**
 * 文件扩展名
 */
public class FileExtensions {

    public static final String reservedExtA = "";
    public static final String reservedExtB = "";
    public static final String reservedExtC = "";
    public static final String reservedExtD = "";

    public static final String oggExt = "ogg";

    public static final String wavExt= "wav";

    public static final String reservedExtG = "";
    public static final String reservedExtH = "";
    public static final String reservedExtI = "";

    public static final String flacExt= "flac";

    public static final String reservedExtK = "";

    public static final String zipExt= "zip";

    public static final String reservedExtM = "";

    public static final String apkExt= "apk";

    /**
     * getFileIconRes compares an extension with this constant to choose the EPUB icon.
     */
    public static final String epubExt = "epub";

    public static final String reservedExtP = "";
    public static final String reservedExtQ = "";
    public static final String reservedExtR = "";
    public static final String reservedExtS = "";
    public static final String reservedExtT = "";

    /**
     * getFileIconRes compares an extension with this constant to choose the PDF icon.
     */
    public static final String pdfExt= "pdf";

    /**
     * getFileIconRes compares an extension with this constant to choose the TXT icon.
     */
    public static final String txtExt= "txt";

    public static final String docExt= "doc";

    public static final String reservedExtLowerD = "";
    public static final String reservedExtLowerE = "";
    public static final String reservedExtLowerF = "";
    public static final String reservedExtLowerG = "";
    public static final String reservedExtLowerH = "";
    public static final String reservedExtLowerI = "";

    /**
     * jpg and jpeg are two separate constants, so a comparison against one doesn't match the
     * other.
     */
    public static final String jpgExt= "jpg";
    public static final String jpegExt = "jpeg";

    public static final String pngExt= "png";

    public static final String gifExt= "gif";

    public static final String bmpExt= "bmp";

    public static final String svgExt= "svg";

    public static final String reservedExtLowerP = "";
    public static final String reservedExtLowerQ = "";
    public static final String reservedExtLowerR = "";
    public static final String reservedExtLowerS = "";
    public static final String reservedExtLowerT = "";

    public static final String reservedExtLowerU = "";

    public static final String reservedExtLowerV = "";

    public static final String aviExt= "avi";

    public static final String mkvExt= "mkv";

    public static final String reservedExtLowerY = "";
    public static final String reservedExtLowerZ = "";
}
