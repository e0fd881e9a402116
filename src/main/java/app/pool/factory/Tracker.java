package app.pool.factory;

/**
 * Marks whether a pooled object is handed out; {@link FactoryPools} sets it on acquire and
 * release.
 */
public class Tracker {
    public volatile boolean inUse;

    public void setInUse(boolean inUse) {
        this.inUse = inUse;
    }
}
