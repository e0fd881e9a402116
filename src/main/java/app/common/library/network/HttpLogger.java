package app.common.library.network;

/**
 * Receives the lines that the HTTP client logs when logging is enabled.
 */
public interface HttpLogger {
    void log(String message);
}
