package lib.media.video.api.listener;

/**
 * 播放管理器通知播放控件的回调
 */
public interface PlayerListener {

    void onPrepared();

    void onAutoCompletion();

    void onCompletion();

    void onBufferingUpdate(int percent);

    void onSeekComplete();

    void onError(int what, int extra);

    void onInfo(int what, int extra);

    void onVideoSizeChanged(int videoWidth, int videoHeight);

    void onBackFullscreen();

    void onPause();

    void onResume();

    void onRelease();

    void onMuteChanged(boolean mute);
}
