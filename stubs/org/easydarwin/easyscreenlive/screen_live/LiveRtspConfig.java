// Stand-in for the EasyScreenLive library (org.easydarwin.easyscreenlive.screen_live.LiveRtspConfig):
// the settings of one screen push.
package org.easydarwin.easyscreenlive.screen_live;

import android.content.Context;
import android.content.Intent;

import org.easydarwin.easyscreenlive.config.Config;

public class LiveRtspConfig {

    public int pushdev;
    public Intent capScreenIntent;
    public int capScreenCode;
    public String enableAudio;

    /** Reads the saved settings into this config. */
    public void initLiveRtspConfig(Context context) {
        enableAudio = Config.getEnableAudio(context);
    }
}
