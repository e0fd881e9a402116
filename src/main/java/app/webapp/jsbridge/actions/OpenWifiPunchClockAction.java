/*
 * Answers CLIENT_OPEN_WIFIPUNCHCLOCK by passing the host activity and a null unit config to
 * WifiUtils.openPunchWithConfig; the params string is ignored.
 */
package app.webapp.jsbridge.actions;

import android.app.Activity;
import android.content.Context;

import com.elnoren.mobile.resource.WfwUnitConfig;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.punch.quick.WifiUtils;
import d.g.w.filepicker.bridge.BaseProtocol;

@Protocol(name = "CLIENT_OPEN_WIFIPUNCHCLOCK")
public class OpenWifiPunchClockAction extends BaseProtocol {

    public final Activity currentActivity;

    public OpenWifiPunchClockAction(Activity activity, WebClient client) {
        super(activity, client);
        this.currentActivity = activity;
    }

    @Override
    public void execute(String params) {
        // Casting null to WfwUnitConfig, and the activity to Context, selects the overload that
        // takes these two types.
        WifiUtils.openPunchWithConfig((Context) currentActivity, (WfwUnitConfig) null);
    }
}
