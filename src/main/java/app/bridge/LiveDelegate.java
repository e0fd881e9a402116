/*
 * Bridges the live-service calls to the cast helper, the shared live status manager and the device
 * push state, always using the application context from AppContext.
 */
package app.bridge;

import com.elnoren.mobile.live.LiveParams;

import app.attachment.videoupload.LiveStatusManager;
import app.live.push.CastHelper;
import app.live.push.DeviceUtils;
import app.livestatus.LiveStatusListener2;
import app.swipeback.AppContext;
import app.window.controller.listener.LiveService2;

public class LiveDelegate implements LiveService2 {

    @Override
    public boolean checkLiveState(boolean allowLaunch) {
        // Returns the cast state in every case; the cast screen opens only when casting is active
        // and allowLaunch is true.
        boolean casting = CastHelper.isActive();
        if (casting && allowLaunch) {
            CastHelper.open(AppContext.get());
        }
        return casting;
    }

    @Override
    public void startLive(LiveParams params, LiveStatusListener2 listener) {
        LiveStatusManager.getInstance(AppContext.get()).track(params, listener);
    }

    @Override
    public void joinLive(LiveStatusListener2 listener) {
        LiveStatusManager.getInstance(AppContext.get()).removeListener(listener);
    }

    @Override
    public boolean isLiveRunning() {
        return DeviceUtils.isPushing();
    }
}
