/*
 * StreamCallback whose four methods all do nothing, ignoring the message and mute arguments.
 */
package app.live.push;

public class NoOpStreamCallback implements StreamCallback {

    @Override
    public void onReady() {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onMuteChanged(boolean mute) {

    }

    @Override
    public void onClose() {

    }
}
