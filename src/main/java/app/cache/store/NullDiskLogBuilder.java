package app.cache.store;

import android.content.Context;
import android.support.annotation.Nullable;

import java.io.File;

/**
 * Handed out while Logger2 has no config: it takes every setting and writes nothing.
 */
public class NullDiskLogBuilder extends DiskLogBuilder {
    public NullDiskLogBuilder(@Nullable Context context, @Nullable File directory) {
        super(context, directory);
    }

    @Override
    public void write() {
        // no op
    }
}
