/*
 * Holds one long timestamp in a public field, returned by getTimestamp.
 */
package app.chat.model;

public class TimestampHolder {
    public long timestamp;

    public TimestampHolder(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
