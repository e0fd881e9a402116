/*
 * Turns a Uri into a UriFile according to its kind, and implements the UriFile factory by
 * delegating either to that logic or to UriFile.Builder. resolveUriFile tries file URIs first,
 * then document and tree URIs through DocumentFile, then media-store URIs through a column query.
 * It returns null when no kind applies or the lookup yields nothing. createLoader hands out
 * AsyncUriFileLoader, whose task calls resolveUriFile again.
 */
package app.file.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.provider.DocumentFile;

import com.elnoren.android.file.UriFile;
import com.elnoren.files.MediaColumns;

import app.media.store.MediaStoreUtils;

import java.io.File;

/**
 * UriFile 工厂类
 */
public class UriPathResolver implements UriFile.UriFileFactory {

    /**
     * 根据Uri的类型，转换成相应的UriFile实例
     *
     * @param context 上下文
     * @param uri     文件Uri
     * @return UriFile转换实例
     */
    @Nullable
    public static UriFile resolveUriFile(@NonNull Context context, @NonNull final Uri uri) {
        if (UriFile.isFileUri(uri)) {
            // A file URI becomes a plain File built from the URI's path.
            return new UriFile.Builder(new File(uri.getPath())).build();
        } else if (DocumentFile.isDocumentUri(context, uri) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && DocumentsContract.isTreeUri(uri))) {
            // A tree URI is checked before a single document, so a URI that passes both tests is
            // opened with fromTreeUri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && DocumentsContract.isTreeUri(uri)) {
                final DocumentFile documentFile = DocumentFile.fromTreeUri(context, uri);
                // If DocumentFile creation gives null, control falls to the final return null and
                // the media-store branch is not tried.
                if (documentFile != null) {
                    return new UriFile.Builder(documentFile).build();
                }
            } else if (DocumentFile.isDocumentUri(context, uri)) {
                final DocumentFile documentFile = DocumentFile.fromSingleUri(context, uri);
                if (documentFile != null) {
                    return new UriFile.Builder(documentFile).build();
                }
            }
        } else if (UriFile.isMediaUri(uri)) {
            // Only the columns in SIMPLE_PROJECTION are queried, and a null result gives null.
            final MediaColumns mediaColumns = MediaStoreUtils.queryMediaColumns(context, uri, MediaColumns.SIMPLE_PROJECTION);
            if (mediaColumns != null) {
                return new UriFile.Builder(mediaColumns).build();
            }
        }
        return null;
    }

    @NonNull
    @Override
    public UriFile.UriFileLoader createLoader() {
        // Every call returns a new loader.
        return new AsyncUriFileLoader();
    }

    @Nullable
    @Override
    public UriFile fromUri(@NonNull Context context, @NonNull Uri uri) {
        return resolveUriFile(context, uri);
    }

    @NonNull
    @Override
    public UriFile fromFile(@NonNull File file) {
        return new UriFile.Builder(file).build();
    }

    @NonNull
    @Override
    public UriFile fromDocumentFile(@NonNull DocumentFile documentFile) {
        return new UriFile.Builder(documentFile).build();
    }

    @NonNull
    @Override
    public UriFile fromMediaColumns(@NonNull MediaColumns mediaColumns) {
        return new UriFile.Builder(mediaColumns).build();
    }

}
