// Stand-in for the EasyScreenLive library (org.easydarwin.easyscreenlive.screen_live.EasyScreenLiveAPI).
// The capture and RTSP push engine is not here: pushing has no effect.
package org.easydarwin.easyscreenlive.screen_live;

import android.view.SurfaceView;

public class EasyScreenLiveAPI {

    public static void startPush(LiveRtspConfig config, SurfaceView surfaceView) {
    }

    public static void stopPush() {
    }
}
