// Stand-in for the face SDK's file helper (com.weltarix, outside engine): copies the files at the
// root of the app's assets into a folder (the SDK's model files live there) and deletes folders.
package com.weltarix.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileTool {

    public static void copyAssetFiles2(Context context, String destDir) {
        try {
            String[] names = context.getAssets().list("");
            if (names == null) {
                return;
            }
            File dir = new File(destDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            for (String name : names) {
                InputStream in;
                try {
                    in = context.getAssets().open(name);
                } catch (IOException e) {
                    // a folder, not a file
                    continue;
                }
                OutputStream out = new FileOutputStream(new File(dir, name));
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    in.close();
                    out.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void deleteFiles(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFiles(child);
            }
        }
        file.delete();
    }
}
