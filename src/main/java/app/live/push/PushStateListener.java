/*
 * Events LivePusher fans out to every registered listener from its streamer callbacks.
 */
package app.live.push;

public interface PushStateListener {

    void onPushSucceeded();

    void onPushInitialized();

    void onPushError();

    void onCaptureError(int error, String msg);

    void onCameraServiceExit();
}
