package lib.media.video.api.listener;

/**
 * PlayerListener 的空实现，按需覆写
 */
public class PlayerListenerAdapter implements PlayerListener {

    @Override
    public void onPrepared() {
    }

    @Override
    public void onAutoCompletion() {
    }

    @Override
    public void onCompletion() {
    }

    @Override
    public void onBufferingUpdate(int percent) {
    }

    @Override
    public void onSeekComplete() {
    }

    @Override
    public void onError(int what, int extra) {
    }

    @Override
    public void onInfo(int what, int extra) {
    }

    @Override
    public void onVideoSizeChanged(int videoWidth, int videoHeight) {
    }

    @Override
    public void onBackFullscreen() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onMuteChanged(boolean mute) {
    }
}
