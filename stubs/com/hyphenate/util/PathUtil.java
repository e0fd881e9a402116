// Stand-in for the Hyphenate IM SDK (com.hyphenate.util.PathUtil): the folders where chat images,
// voice and video files are kept, here under the app's own files folder.
package com.hyphenate.util;

import android.app.ActivityThread;
import android.app.Application;

import java.io.File;

public class PathUtil {

    private static PathUtil instance;

    public static synchronized PathUtil getInstance() {
        if (instance == null) {
            instance = new PathUtil();
        }
        return instance;
    }

    private File dir(String name) {
        Application app = ActivityThread.currentApplication();
        File root = app != null ? app.getFilesDir() : new File(System.getProperty("java.io.tmpdir"));
        File dir = new File(new File(root, "hyphenate"), name);
        dir.mkdirs();
        return dir;
    }

    public File getImagePath() {
        return dir("image");
    }

    public File getVoicePath() {
        return dir("voice");
    }

    public File getVideoPath() {
        return dir("video");
    }
}
