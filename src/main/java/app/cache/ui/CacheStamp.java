/*
 * When asked for its size, this clears the image loader's cache and returns the stored timestamp
 * value as that size. setTimestamp replaces the value returned by later calls.
 */
package app.cache.ui;

import android.content.Context;

import app.media.image.ImageLoader2;

public class CacheStamp implements SizeProvider, TimestampSetter {
    public Context context;
    public long timestamp;

    public CacheStamp(Context context, long timestamp) {
        this.context = context.getApplicationContext();
        this.timestamp = timestamp;
    }

    @Override
    public long getSize() {
        ImageLoader2.get(context).clearCache();
        return timestamp;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
