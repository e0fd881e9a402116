package app.live.push;

import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.WindowStyle;

/**
 * Actions for the floating live window, including closing it.
 */
public interface LiveWindowHandler {
    /**
     * 在浮动窗口中打开直播视频
     * @param liveParams 打开参数
     */
    void open(LiveParams liveParams);

    /**
     * 在浮动窗中打开应用，标题由参数指定
     * @param liveParams 打开参数
     * @param title 标题
     */
    void openWithTitle(LiveParams liveParams, String title);

    /**
     * 使用一定的样式打开浮窗
     * @param liveParams 打开参数
     * @param style 打开的浮窗样式
     */
    void openWindow(LiveParams liveParams, WindowStyle style, int x, int y);

    /**
     * 设置用户用户交互控件的显示
     * @param hideToolbar 隐藏顶部标题
     * @param hideControls 隐藏控制按钮
     * @param hideDanmu 隐藏弹幕按钮
     */
    void setControls(boolean hideToolbar, boolean hideControls, boolean hideDanmu, boolean hideProgress);
    /**
     * 关闭
     * @param liveParams 参数
     */
    void close(LiveParams liveParams);
}
