/*
 * Contract for turning a file's URI and name into an Intent that opens it, or null when none
 * applies.
 */
package app.files;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;

public interface FileOpener {

    @Nullable
    Intent resolveIntent(@Nullable Context context, @Nullable Uri uri, @Nullable String filename);

}
