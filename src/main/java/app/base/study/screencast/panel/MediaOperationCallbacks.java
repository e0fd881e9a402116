package app.base.study.screencast.panel;

/**
 * 媒体播放浮窗上的窗口操作：关闭、最小化
 */
public interface MediaOperationCallbacks {
    void onClose(boolean locationOnly);

    void onMinimize();
}
