/*
 * A DiskLogBuilder built from a context and a directory. Its write is overridden to do nothing, so
 * calling write on it has no effect.
 */
package app.cache.store;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;

public class SimpleLogBuilder extends DiskLogBuilder {
    public SimpleLogBuilder(@NonNull Context context, @NonNull File directory) {
        super(context, directory);
    }

    @Override
    public void write() {
        // no op
    }
}
