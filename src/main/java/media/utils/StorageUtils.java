package media.utils;

import android.content.Context;

import java.io.File;

/**
 * 播放器缓存目录
 */
public class StorageUtils {

    /**
     * 播放器缓存目录（字幕等），以 "/" 结尾
     */
    public static String getCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        File videoDir = new File(dir, "video-cache");
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        return videoDir.getAbsolutePath() + File.separator;
    }
}
