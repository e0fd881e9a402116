package app.live.push;

/**
 * Empty implementation of PlaybackListener, so callers can override only the events they need.
 */
public class NoOpPlaybackListener implements PlaybackListener {
    @Override
    public void onPlay() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onSeekStart() {

    }

    @Override
    public void onSeekComplete() {

    }

    @Override
    public void onBufferStart() {

    }

    @Override
    public void onBufferEnd() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onFailed() {

    }

    @Override
    public void onFullscreenEnter() {

    }

    @Override
    public void onFullscreenExit() {

    }

    @Override
    public void onProgress(float progress) {

    }

    @Override
    public void onSpeedChanged(float speed) {

    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onRenderStart() {

    }

    @Override
    public void onVolumeChanged() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onReleased() {

    }

    @Override
    public void onDurationChanged(float duration) {

    }
}
