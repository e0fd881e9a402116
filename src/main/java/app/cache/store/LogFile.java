/*
 * A DirectoryLogBuilder whose appendPath drops its segments and returns the builder unchanged, and
 * whose write does nothing.
 */
package app.cache.store;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;

public class LogFile extends DirectoryLogBuilder {
    public LogFile(@NonNull Context context, @NonNull File directory) {
        super(context, directory);
    }

    @Override
    public DirectoryLogBuilder appendPath(@Nullable String... subpath) {
        return this;
    }

    @Override
    public void write() {
        // no op
    }
}
