/*
 * Decides retries from an error value and count; receives failures.
 */
package d.g.w.player;

public interface ErrorHandler {
    boolean shouldRetry(int what, int count);

    void onFailure(Exception e);
}
