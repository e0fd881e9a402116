/*
 * Declares one action, write, which takes no arguments and returns nothing.
 */
package app.cache.store;

public interface LogSink {
    void write();
}
