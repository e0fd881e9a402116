/*
 * Location callback for one quick punch. A fresh fix fills the shared params with the current
 * Wi-Fi name, MAC, coordinates and address, then hands them to WifiPunchManager for Wi-Fi
 * verification. A fallback fix ends the punch with false.
 */
package app.punch.quick;

import com.baidu.location.BDLocation;
import com.elnoren.mobile.office.bean.QuickPunchParams;
import com.elnoren.mobile.office.bean.WiFiBean;

public class PunchLocationListener implements PunchLocationHelper.LocationCallback{
    public final WifiPunchManager owner;

    public PunchLocationListener(WifiPunchManager owner, QuickPunchParams params) {
        this.owner = owner;
        this.params = params;
    }

    /**
     * Mutated in place by each update, so the verify call receives the same object the caller
     * passed in.
     */
    public final QuickPunchParams params;

    @Override
    public void onFallbackLocation(BDLocation location) {
        WifiPunchManager.callFinishPunch(owner, false);
    }

    @Override
    public void onLocationUpdate(BDLocation location) {
        WiFiBean wifiBean = WifiUtils.getCurrentWifiBean(WifiPunchManager.getAppContext().getApplicationContext());
        params.setWifiName(WifiUtils.getWifiName(wifiBean));
        params.setWifiMac(WifiUtils.getWifiMac(wifiBean));
        params.setLatLng(WifiUtils.getLatLngString(location));
        params.setAddress(WifiUtils.getAddress(location));
        WifiPunchManager.callVerifyWifiPunch(owner, params);
    }

    @Override
    public boolean isDone() {
        // Reports done on every call.
        return true;
    }
}
