package app.file.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * 文件MIME类型
 */
public class MimeTypes {

    /**
     * 根据扩展名获取MIME类型，未知时返回null
     *
     * @param extension 扩展名，也可以是带扩展名的文件名
     */
    @Nullable
    public static String fromExtension(@Nullable String extension) {
        if (extension == null) {
            return null;
        }
        // A file name is reduced to the part after its last dot, so "a.jpg" and "jpg" agree.
        int dot = extension.lastIndexOf('.');
        if (dot >= 0) {
            extension = extension.substring(dot + 1);
        }
        if (extension.isEmpty()) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
    }

    /**
     * 根据扩展名（或文件名）获取MIME类型
     */
    @Nullable
    public static String getMimeType(@Nullable String extension) {
        return fromExtension(extension);
    }

    /**
     * 获取Uri的MIME类型：content类型的Uri问ContentResolver，其它按路径的扩展名
     */
    @Nullable
    public static String getMimeType(@NonNull Context context, @NonNull Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return context.getContentResolver().getType(uri);
        }
        return fromExtension(FileTypes.getExtension(uri.getLastPathSegment()));
    }
}
