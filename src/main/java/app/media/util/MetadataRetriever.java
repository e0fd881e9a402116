/*
 * Lets try-with-resources release a MediaMetadataRetriever; SneakyThrows lets checked exceptions
 * escape close().
 */
package app.media.util;

import android.media.MediaMetadataRetriever;

import lombok.SneakyThrows;

public class MetadataRetriever extends MediaMetadataRetriever implements AutoCloseable {
    @Override
    @SneakyThrows
    public void close() {
        release();
    }
}
