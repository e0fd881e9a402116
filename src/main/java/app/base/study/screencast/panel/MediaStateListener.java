package app.base.study.screencast.panel;

/**
 * 媒体播放面板的状态事件（3：面板关闭）
 */
public interface MediaStateListener {
    void onEvent(int event);
}
