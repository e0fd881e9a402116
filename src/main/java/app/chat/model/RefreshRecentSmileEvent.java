package app.chat.model;

/**
 * Asks the smiley panels to reload the recently used smileys.
 */
public class RefreshRecentSmileEvent {
}
