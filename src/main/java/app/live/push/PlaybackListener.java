package app.live.push;

/**
 * Events of the live and replay operation panels and of the gesture layer under them, handed on
 * to the screen that shows them. NoOpPlaybackListener answers each with nothing, so a screen
 * overrides only the events it handles.
 */
public interface PlaybackListener {

    void onPlay();

    void onPause();

    void onSeekStart();

    void onSeekComplete();

    void onBufferStart();

    void onBufferEnd();

    void onStop();

    void onFailed();

    void onFullscreenEnter();

    void onFullscreenExit();

    void onProgress(float progress);

    void onSpeedChanged(float speed);

    void onPrepared();

    void onResume();

    void onRenderStart();

    void onVolumeChanged();

    void onStart();

    void onReleased();

    void onDurationChanged(float duration);

    // operation panel of a live
    void onWriteNote();

    void onNext();

    // gesture layer over the picture
    void onSingleClick();

    void onDoubleClick();

    void onTouchStart();

    void onTouchEnd();

    /**
     * @param percent horizontal swipe as a part of the view's width
     */
    void onSeek(float percent);

    /**
     * @param percent vertical swipe as a part of the view's height, upwards positive
     */
    void onVolumeChange(float percent);

    void onBrightnessChange(float percent);

    // operation panel of a replay
    void onViewReplayEdit();

    void onLeftClick();

    void onRightClick();

    void onRewardClick();

    void onForwardClick();

    void onPraiseClick();

    void onZoomClick();

    void onRewardCountClick();

    void onScreenShotClick();

    void onWriteNoteClick();

    void onRotateClick();
}
