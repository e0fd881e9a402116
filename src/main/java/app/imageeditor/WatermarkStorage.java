/*
 * Resolves the watermark folders through StorageDirs: "watermark" under the external cache
 * directory, and "watermark/font" under the external files directory, asking StorageDirs to create
 * each level on every call.
 */
package app.imageeditor;

import android.content.Context;

import app.file.util.StorageDirs;

import java.io.File;

public class WatermarkStorage {

    public static final String WATERMARK_DIR = "watermark";
    public static final String FONT_DIR = "font";


    public static File getWatermarkDir(Context context){
        File file = StorageDirs.externalCacheDirectory(context)
                .createDirectory(WATERMARK_DIR).getDirectory();
        return file;
    }

    public static File getFontDir(Context context) {

        File file = StorageDirs.externalFilesDirectory(context)
                .createDirectory(WATERMARK_DIR)
                .createDirectory(FONT_DIR).getDirectory();
        return file;
    }

}
