/*
 * Turns a uri, file, document or media row into a UriFile, and hands out the asynchronous loader
 * that calls buildFromUri off the main thread. buildFromUri tries the uri kinds in a fixed order
 * and returns null when none of them yields a file.
 */
package app.files;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.provider.DocumentFile;

import com.elnoren.files.MediaColumns;
import com.elnoren.files.UriFile;

import java.io.File;

/** Creates files from plain files, documents and media entries. */
public class DefaultUriFileFactory implements UriFile.UriFileFactory {

    @NonNull
    @Override
    public UriFile.UriFileLoader getLoader() {
        return new AsyncUriFileLoader();
    }

    @Nullable
    @Override
    public UriFile fromUri(@NonNull Context context, @NonNull Uri uri) {
        return buildFromUri(context, uri);
    }

    @Nullable
    public static UriFile buildFromUri(@NonNull Context context, @NonNull Uri uri) {
        // File uris are checked first and built straight from their path, without asking any
        // provider.
        if (UriFile.isFileUri(uri))
            return new UriFile.UriFileBuilder(new File(uri.getPath())).build();
        UriFile file = null;
        // Tree uris only count from Android N, where DocumentsContract.isTreeUri exists.
        if (DocumentFile.isDocumentUri(context, uri) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && DocumentsContract.isTreeUri(uri))) {
            // Tree uris are tested before single documents, so a uri that passes both checks is
            // opened as a tree.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && DocumentsContract.isTreeUri(uri)) {
                DocumentFile document = DocumentFile.fromTreeUri(context, uri);
                if (document != null)
                    file = new UriFile.UriFileBuilder(document).build();
            } else  if (DocumentFile.isDocumentUri(context, uri)) {
                DocumentFile document = DocumentFile.fromSingleUri(context, uri);
                if (document != null)
                    file = new UriFile.UriFileBuilder(document).build();
            }
        }
        else if (UriFile.isMediaUri(uri)) {
            // Media uris are queried with the simple projection; when no row comes back the result
            // stays null.
            MediaColumns media = MediaQueries.queryByUri(context, uri, MediaColumns.SIMPLE_PROJECTION);
            if (media != null)
                file = new UriFile.UriFileBuilder(media).build();
        }
        return file;
    }

    @NonNull
    @Override
    public UriFile fromFile(@NonNull File file) {
        return new UriFile.UriFileBuilder(file).build();
    }

    @NonNull
    @Override
    public UriFile fromDocumentFile(@NonNull DocumentFile document) {
        return new UriFile.UriFileBuilder(document).build();
    }

    @NonNull
    @Override
    public UriFile fromMediaColumns(@NonNull MediaColumns media) {
        return new UriFile.UriFileBuilder(media).build();
    }
}
