package app.base.study.screencast.panel;

/**
 * 媒体播放浮窗上的播放操作
 */
public interface MediaPlayCallbacks {
    void onNext();

    void onPrevious();

    void onPlay();

    void onItemSelected(int index);

    void onSeek(int time);
}
