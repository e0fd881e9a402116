/*
 * Declares a single no-argument callback method, onResult, which carries no result value.
 */
package app.live.push;

public interface Callback2 {
    void onResult();
}
