/*
 * Builds reader cache paths under the external cache dir: epub, epub/font, epub/parse/<url>, pdzx
 * and pdzx/unzip. Only path objects are made; no directory is created.
 */
package d.g.reader;

import android.content.Context;

import java.io.File;

public class ReaderFiles {

    public static final File getEpubDir(Context context) {
        return new File(context.getExternalCacheDir(), "epub");
    }

    public static final File getFontDir(Context context) {
        return new File(getEpubDir(context), "font");
    }

    public static final File getPdzxDir(Context context) {
        return new File(context.getExternalCacheDir(), "pdzx");
    }

    public static final File getUnzipDir(Context context) {
        return new File(getPdzxDir(context), "unzip");
    }

    /**
     * A url that contains separators adds nested directories.
     */
    public static final File getParseDir(Context context, String url) {
        return new File(getEpubDir(context), "parse" + File.separator + url);
    }
}
