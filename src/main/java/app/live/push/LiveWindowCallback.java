package app.live.push;

import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.WindowStyle;

/**
 * Callbacks for opening the live in a floating window and for setting which controls it shows.
 */
public interface LiveWindowCallback {
    /**
     * 在浮窗中打开直播
     * @param liveParams 直播参数
     */
    void open(LiveParams liveParams);

    /**
     * 在浮窗中打开直播，并指定标题
     * @param liveParams 直播参数
     * @param title 直播标题
     */
    void openWithTitle(LiveParams liveParams, String title);

    /**
     * 使用指定样式打开浮窗
     * @param liveParams 直播参数
     * @param style 样式定义
     */
    void openWindow(LiveParams liveParams, WindowStyle style, int gravity,int x_offset);

    /**
     * 设置浮窗控件显示情况
     * @param hideToolBar 顶部工具栏
     * @param hideControls 底部控制器
     * @param hideDanmu 弹幕开关
     * @param hideProgress 进度条
     */
    void setControls(boolean hideToolBar, boolean hideControls, boolean hideDanmu, boolean hideProgress);
}
