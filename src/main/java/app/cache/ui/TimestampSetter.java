/*
 * Lets a caller replace a stored timestamp value after construction.
 */
package app.cache.ui;

public interface TimestampSetter {
    void setTimestamp(long timestamp);
}
