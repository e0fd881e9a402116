/*
 * Builds a view intent for a content or file URI and returns it only when some installed activity
 * can handle it, otherwise null. File-scheme URIs are first rewritten through the app's file
 * provider, and every returned intent grants the receiver read permission on its data.
 */
package app.fileintent;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;

import com.elnoren.android.file.UriFile;

import app.file.util.FileTypes;
import app.files.FileOpener;

import java.io.File;

/**
 * Helper methods for file view intents
 */

public class FileViewIntents implements FileOpener {

    @Override
    @Nullable
    public Intent resolveIntent(@Nullable Context context, @Nullable Uri uri, @Nullable String mimeType) {
        // A null context or URI yields null at once, before any conversion or lookup.
        if (context == null || uri == null) {
            return null;
        }

        Uri target;
        if (UriFile.isFileUri(uri)) {
            // File URIs are shared through the app's file provider
            target = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".appFileProvider",
                    new File(uri.getPath()));
        } else {
            target = uri;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(target);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Whether the new-task flag is added depends only on the extension that FileTypes derives
        // from the MIME type.
        if (FileTypes.isSingleType(FileTypes.getExtension(mimeType))) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        PackageManager pm = context.getPackageManager();
        ComponentName cn = intent.resolveActivity(pm);
        return cn != null ? intent : null;
    }
}
