package app.bookimport;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Tells book files apart by their extension. As a file filter it accepts directories, so a scan
 * goes on into them, and the book files the shelf can import: pdz, pdzx, epub, pdf and txt.
 */
public class FileTypeChecker implements FileFilter {

    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }
        return isPdz(file) || isPdzx(file) || isEpub(file) || isPdf(file) || isTxt(file);
    }

    private static boolean hasExtension(File file, String extension) {
        return file.getName().toLowerCase(Locale.ROOT).endsWith(extension);
    }

    public static boolean isPdz(File file) {
        return hasExtension(file, ".pdz");
    }

    public static boolean isPdzx(File file) {
        return hasExtension(file, ".pdzx");
    }

    public static boolean isEpub(File file) {
        return hasExtension(file, ".epub");
    }

    public static boolean isPdf(File file) {
        return hasExtension(file, ".pdf");
    }

    public static boolean isTxt(File file) {
        return hasExtension(file, ".txt");
    }
}
