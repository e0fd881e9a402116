package app.cache.ui;

public interface SizeProvider {
    /**
     * The size in bytes of the cache this provider stands for; a clearer frees the cache and gives
     * the size freed.
     */
    long getSize();
}
