/*
 * Measures and empties four cache folders: the image and voice paths from the chat SDK's PathUtil,
 * and the "voice" and "video_cache" folders from AppFileManager. Each size method and its clear
 * method resolve the same folder, so a caller can show a size, clear the folder and measure it
 * again.
 */
package app.attachment.videoupload;

import android.content.Context;

import com.hyphenate.util.PathUtil;

import app.datalist.BaseManager;
import app.ext.file.AppFileManager;

import java.io.File;

public class CacheManager extends BaseManager {

    public CacheManager(Context c) {
        super(c);
    }

    /**
     * Sums the lengths of the direct children only. Files inside subfolders are not counted, and a
     * subfolder adds only its own File.length(). A null folder gives 0, and so does a folder that
     * cannot be listed.
     */
    private long getDirSize(File dir) {
        if (dir == null) return 0;

        long size = 0;
        File[] files = dir.listFiles();
        if(files!=null) {
            for(File file: files) {
                size += file.length();
            }
        }
        return size;
    }

    /**
     * Deletes every file in the tree by recursing into subfolders, but keeps the folders
     * themselves, including dir. Failed deletes are ignored.
     */
    private void deleteRecursively(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for(File file: files) {
                if (file.isDirectory()) {
                    deleteRecursively(file);
                }
                else {
                    file.delete();
                }
            }
        }
    }

    public void clearImageCache() {
        File dir = PathUtil.getInstance().getImagePath();
        deleteRecursively(dir);
    }

    public long getImageSize() {
        return getDirSize(PathUtil.getInstance().getImagePath());
    }

    public void clearVoiceDir() {
        File dir = AppFileManager.getInstance().getDir("voice");
        deleteRecursively(dir);
    }

    public long getVoiceDirSize() {
        return getDirSize(AppFileManager.getInstance().getDir("voice"));
    }

    public void clearVideoCache() {
        File dir = AppFileManager.getInstance().getDir("video_cache");
        deleteRecursively(dir);
    }

    public long getVideoCacheSize() {
        return getDirSize(AppFileManager.getInstance().getDir("video_cache"));
    }

    public void clearVoicePath() {
        File dir = PathUtil.getInstance().getVoicePath();
        deleteRecursively(dir);
    }

    public long getVoiceSize() {
        return getDirSize(PathUtil.getInstance().getVoicePath());
    }
}
