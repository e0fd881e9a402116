/*
 * Builds the Intent that opens FilesActivity, carrying a SelectOptions extra stored under the
 * EXTRA_OPTIONS key.
 */
package app.files;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.files.FilesActivity;
import com.elnoren.files.SelectOptions;

public class FilesIntents {
    public static final String EXTRA_OPTIONS = "options";

    public static final String EXTRA_RESULT = "result";

    public static Intent createIntent(@NonNull Context context, @Nullable SelectOptions options) {
        Intent intent = new Intent(context, FilesActivity.class);
        // A null options argument is replaced by a new SelectOptions, so the extra is never null.
        intent.putExtra(EXTRA_OPTIONS, options == null ? new SelectOptions() : options);
        return intent;
    }
}
