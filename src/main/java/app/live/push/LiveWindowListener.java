/*
 * Declares four floating-window actions for a live stream: open, open with a title, open with a
 * style, gravity and offset, and set control visibility.
 */
package app.live.push;

import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.WindowStyle;

/**
 * 狭小区域内所有的 action
 *
 */

public interface LiveWindowListener {
    void open(LiveParams liveParams);

    void openWithTitle(LiveParams liveParams, String title);

    void openWindow(LiveParams liveParams, WindowStyle style,int gravity,int x_offset);

    void setControls(boolean hideToolBar, boolean hideControls, boolean hideDanmu, boolean hideProgress);
}
