package app.reader.zip;

import android.content.Context;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;

/**
 * Unpacks a .pdzx book, a zip archive that may be encrypted with the device's unzip key, into a
 * folder.
 */
public class PdzxUnzipper {

    /**
     * Extracts every entry of src into desc, creating desc when missing. The key is used only when
     * the archive is encrypted. Returns false when src is no zip archive.
     */
    public static boolean unzip(Context context, File src, File desc, String key) throws ZipException {
        ZipFile zipFile = new ZipFile(src);
        if (!zipFile.isValidZipFile()) {
            return false;
        }
        if (zipFile.isEncrypted() && key != null) {
            zipFile.setPassword(key);
        }
        if (!desc.exists()) {
            desc.mkdirs();
        }
        zipFile.extractAll(desc.getAbsolutePath());
        return true;
    }
}
