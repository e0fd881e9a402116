package app.common.file;

import android.text.TextUtils;

import java.io.File;

import app.ext.file.AppFileManager;
import app.util2.Md5Utils;

/**
 * Local paths of the app's files, all under the folders of {@link AppFileManager}: a url gets a
 * file named by the md5 of the url (keeping the url's extension), a name gets a file of that
 * name. Every method returns null before AppFileManager is initialised or for an empty argument.
 */
public class PathUtils {

    public static final String DIR_VOICE = "voice";

    /**
     * The file for a url in the named folder.
     */
    public static String getPathForUrl(String dirName, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File dir = AppFileManager.getInstance().getDir(dirName);
        if (dir == null) {
            return null;
        }
        return new File(dir, Md5Utils.md5Hex(url) + getExtension(url)).getAbsolutePath();
    }

    /**
     * The file of the given name (its last path segment) in the named folder.
     */
    public static String getPathForName(String dirName, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        File dir = AppFileManager.getInstance().getDir(dirName);
        if (dir == null) {
            return null;
        }
        return new File(dir, new File(name).getName()).getAbsolutePath();
    }

    /**
     * ".jpg" for "https://host/a/b.jpg?x=1"; empty when the last segment has no short extension.
     */
    public static String getExtension(String url) {
        String path = url;
        int end = path.indexOf('?');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        end = path.indexOf('#');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return "";
        }
        String ext = name.substring(dot + 1);
        return ext.length() <= 5 && ext.matches("[A-Za-z0-9]+") ? "." + ext : "";
    }

    // cached copies of remote files

    public static String getCachePath(String key) {
        return getPathForUrl(AppFileManager.DIR_TEMP, key);
    }

    public static String getCacheFilePath(String url) {
        return getPathForUrl(AppFileManager.DIR_TEMP, url);
    }

    public static String buildCachePath(String path) {
        return getPathForUrl(AppFileManager.DIR_TEMP, path);
    }

    public static String convertUrl(String url) {
        return getPathForUrl(AppFileManager.DIR_TEMP, url);
    }

    public static String getPathFromMedia(String mediaPath) {
        return getPathForUrl(AppFileManager.DIR_TEMP, mediaPath);
    }

    // images

    public static String getImagePath(String url) {
        return getPathForUrl(AppFileManager.DIR_IMAGE, url);
    }

    public static String getCachedImagePath(String url) {
        return getPathForUrl(AppFileManager.DIR_IMAGE, url);
    }

    public static String getImageCachePath(String url) {
        return getPathForUrl(AppFileManager.DIR_IMAGE, url);
    }

    public static String getCachePathFromUrl(String url) {
        return getPathForUrl(AppFileManager.DIR_IMAGE, url);
    }

    public static String getLogoCachePath(String url) {
        return getPathForUrl(AppFileManager.DIR_IMAGE, url);
    }

    public static String getIconPath(String url) {
        return getPathForUrl(AppFileManager.DIR_IMAGE, url);
    }

    /**
     * Cover image saved for a local video file.
     */
    public static String getCoverPath(String videoPath) {
        String path = getPathForUrl(AppFileManager.DIR_IMAGE, videoPath);
        return path == null ? null : path.substring(0, path.length() - getExtension(videoPath).length()) + ".jpg";
    }

    public static String buildImagePath(String name) {
        return getPathForName(AppFileManager.DIR_IMAGE, name);
    }

    public static String getImageFilePath(String name) {
        return getPathForName(AppFileManager.DIR_IMAGE, name);
    }

    public static String getBookCoverPath(String name) {
        return getPathForName(AppFileManager.DIR_IMAGE, name);
    }

    /**
     * Where a changed copy (compressed, rotated) of a local image is written: the copy's file
     * name in the app's image folder.
     */
    public static String resolveSavePath(String filePath) {
        return getPathForName(AppFileManager.DIR_IMAGE, filePath);
    }

    public static String normalizePath(String filePath) {
        return getPathForName(AppFileManager.DIR_IMAGE, filePath);
    }

    // downloaded files

    public static String getDownloadPath(String url) {
        return getPathForUrl(AppFileManager.DIR_DOWNLOAD, url);
    }

    public static String getFilePath(String url) {
        return getPathForUrl(AppFileManager.DIR_DOWNLOAD, url);
    }

    public static String getFilePathByUrl(String url) {
        return getPathForUrl(AppFileManager.DIR_DOWNLOAD, url);
    }

    public static String getLocalPath(String url) {
        return getPathForUrl(AppFileManager.DIR_DOWNLOAD, url);
    }

    public static String getLocalPathByUrl(String url) {
        return getPathForUrl(AppFileManager.DIR_DOWNLOAD, url);
    }

    public static String getLocalFilePath(String url) {
        return getPathForUrl(AppFileManager.DIR_DOWNLOAD, url);
    }

    public static String buildLocalPath(String name) {
        return getPathForName(AppFileManager.DIR_DOWNLOAD, name);
    }

    /**
     * Where a file picked through a uri is copied before it is sent: its name in the temp folder.
     */
    public static String getCopyPath(String uriPath) {
        return getPathForName(AppFileManager.DIR_TEMP, uriPath);
    }

    public static String resolvePath(String uriPath) {
        return getPathForName(AppFileManager.DIR_TEMP, uriPath);
    }

    /**
     * A recording file in the voice folder; the caller adds the extension.
     */
    public static String getVoiceDir(String name) {
        return getPathForName(DIR_VOICE, name);
    }
}
