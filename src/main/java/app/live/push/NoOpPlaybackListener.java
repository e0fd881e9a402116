/*
 * Implements PlaybackListener with every callback left empty, so an instance can be passed
 * wherever a listener is required and ignores all playback, gesture and click events. A subclass
 * can override just the callbacks it needs and inherit no-ops for the rest.
 */
package app.live.push;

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

    /**
     * Numeric arguments such as progress, speed, duration and percent are ignored like everything
     * else.
     */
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

    @Override
    public void onWriteNote() {

    }

    @Override
    public void onNext() {

    }

    /**
     * Touch and gesture callbacks are empty as well, so nothing is consumed or forwarded.
     */
    @Override
    public void onSingleClick() {

    }

    @Override
    public void onDoubleClick() {

    }

    @Override
    public void onTouchStart() {

    }

    @Override
    public void onTouchEnd() {

    }

    @Override
    public void onSeek(float percent) {

    }

    @Override
    public void onVolumeChange(float percent) {

    }

    @Override
    public void onBrightnessChange(float percent) {

    }

    /**
     * The click callbacks from here down also do nothing.
     */
    @Override
    public void onViewReplayEdit() {

    }

    @Override
    public void onLeftClick() {

    }

    @Override
    public void onRightClick() {

    }

    @Override
    public void onRewardClick() {

    }

    @Override
    public void onForwardClick() {

    }

    @Override
    public void onPraiseClick() {

    }

    @Override
    public void onZoomClick() {

    }

    @Override
    public void onRewardCountClick() {

    }

    @Override
    public void onScreenShotClick() {

    }

    @Override
    public void onWriteNoteClick() {

    }

    @Override
    public void onRotateClick() {

    }
}
