/*
 * Resolves directories beneath the app's external-files cloud subdirectory. getNestedDirectory
 * makes one createDirectory call per segment, each below the previous one, so segments a and b
 * give cloud/a/b, while null or no segments return the cloud root itself.
 */
package app.cloud.audio;

import android.content.Context;

import com.elnoren.android.file.FileDirectory;

import app.file.util.StorageDirs;

/**
 * 网盘文件
 */
public class CloudFolders {

    public static final String CLOUD_DIR_NAME = "cloud";
    public static final String TRANSCODE_DIR_NAME = "video_transcoding";


    public static FileDirectory getCloudRootDirectory(Context ctx) {
        return StorageDirs.externalFilesSubdirectory(ctx, CLOUD_DIR_NAME);
    }

    public static FileDirectory getNestedDirectory(Context ctx, String... pathSegments) {
        FileDirectory dir = getCloudRootDirectory(ctx);
        if (pathSegments == null || pathSegments.length == 0) return dir;
        for (String seg : pathSegments) {
            dir = dir.createDirectory(seg);
        }
        return dir;
    }
}
