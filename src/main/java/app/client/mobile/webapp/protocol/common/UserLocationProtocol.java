package app.client.mobile.webapp.protocol.common;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;

import com.baidu.location.BDLocation;
import com.elnoren.mobile.sign.util.LocationUtils;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

/**
 * Bridge handler for CLIENT_USER_LOCATION: locates the device once and answers the page with
 * "result" 1 and the place ("latitude", "longitude", "address", "city"), or "result" 0 when no
 * fix could be had.
 */
@Protocol(name = "CLIENT_USER_LOCATION")
public class UserLocationProtocol extends BaseProtocol {

    public boolean registered;
    public boolean waiting;

    public LocationUtils.LocationCallback callback = new LocationUtils.LocationCallback() {
        @Override
        public void onLocationReceived(BDLocation location) {
            if (!waiting) {
                return;
            }
            waiting = false;
            try {
                JSONObject json = new JSONObject();
                json.put("result", 1);
                json.put("latitude", location.getLatitude());
                json.put("longitude", location.getLongitude());
                json.put("address", location.getAddrStr());
                json.put("city", location.getCity());
                sendResult(json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLocationError(BDLocation location) {
            if (!waiting) {
                return;
            }
            waiting = false;
            sendResult("{\"result\":0}");
        }

        @Override
        public boolean shouldStopOnFix() {
            return true;
        }
    };

    public UserLocationProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        LocationUtils locationUtils = LocationUtils.getInstance(activity);
        if (!registered) {
            LifecycleOwner owner = getLifecycleOwner();
            if (owner == null) {
                sendResult("{\"result\":0}");
                return;
            }
            locationUtils.registerCallback(owner, callback);
            registered = true;
        }
        waiting = true;
        locationUtils.startLocation();
    }

    @Override
    public void destory() {
        waiting = false;
    }
}
