/*
 * Declares the floating live window: show, update and remove take LiveParams, hide and dismiss
 * take nothing, other variants add a subtitle or a WindowStyle with custom x and y, and
 * updateFlags sets four boolean window options.
 */
package app.live.push;

import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.WindowStyle;

/**
 * 直播浮窗接口
 */
public interface LiveFloatView{

    void show(LiveParams liveParams);

    void update(LiveParams liveParams);

    void remove(LiveParams liveParams);

    void hide();

    void dismiss();

    void updateFlags(boolean canDrag, boolean fixEdge, boolean outside, boolean focus);

    void showWithSubtitle(LiveParams liveParams,String subTitle);

    void showWithStyle(LiveParams liveParams, final WindowStyle windowStyle, int customX, int customY);

    void updateWithStyle(LiveParams liveParams, final WindowStyle windowStyle, int customX, int customY);

}
