/*
 * Four-method callback contract; NoOpStreamCallback gives each an empty body.
 */
package app.live.push;

public interface StreamCallback {

    void onReady();

    void onMessage(String message);

    void onMuteChanged(boolean mute);

    void onClose();
}
