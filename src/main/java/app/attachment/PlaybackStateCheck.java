/*
 * A single query for whether playback is currently available.
 */
package app.attachment;

public interface PlaybackStateCheck {
    boolean isAvailable();
}
