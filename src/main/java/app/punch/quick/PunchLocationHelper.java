/*
 * Wraps a Baidu LocationClient in a lazily created shared instance that requests repeated location
 * fixes and hands each one to a single registered callback. The constructor builds the client on
 * the application context, applies the options and registers the inner listener, and start() then
 * starts the client and asks for a fix. The listener sends good fixes to onLocationUpdate and
 * failed or missing ones to onFallbackLocation. After either call, the callback's isDone() decides
 * whether stop() shuts the client down and clears the callback. The callback field is the state
 * shared between the caller and the listener thread.
 */
package app.punch.quick;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class PunchLocationHelper {

    public static final String TAG = "PunchLocationHelper";
    public static final boolean DEBUG_ENABLED = false;


    /**
     * Any exception while creating, configuring or registering is printed and swallowed; if
     * creation itself fails, client stays null and start and stop then do nothing.
     */
    public PunchLocationHelper(Context context) {
        try {
            client = new LocationClient(context.getApplicationContext());
            configureOptions();
            LocationReceiver receiver = new LocationReceiver();
            client.registerLocationListener(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Although declared after the constructor, this initializer runs before the constructor body,
     * so the null does not overwrite the client assigned there.
     */
    public LocationClient client = null;
    public LocationCallback callback;


    private void configureOptions() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        // A 1000 ms scan span makes the client deliver fixes repeatedly, so the listener keeps
        // firing until stop() is called.
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(true);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        option.setIsNeedAltitude(true);
        option.setWifiCacheTimeOut(10000);
        option.disableCache(true);
        client.setLocOption(option);
    }

    /**
     * Volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a partly constructed helper.
     */
    public static volatile PunchLocationHelper instance;

    /**
     * Only the context passed on the first call is used; contexts on later calls are ignored once
     * the instance exists.
     */
    public static PunchLocationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (PunchLocationHelper.class) {
                if (instance == null) {
                    instance = new PunchLocationHelper(context);
                }
            }
        }
        return instance;
    }


    /**
     * Safe to call repeatedly: an already started client is not restarted, and each call just
     * requests one more fix.
     */
    public void start() {
        if (client != null) {
            if (!client.isStarted()) {
                client.start();
            }
            if (client.isStarted()) {
                client.requestLocation();
            }
        }
    }

    public void stop() {
        if (client != null && client.isStarted()) {
            client.stop();
        }
        // The callback is cleared even when the client was never started, so any fix still in
        // flight is dropped by the listener.
        setCallback(null);
    }

    public void setCallback(LocationCallback locationObserver) {
        this.callback = locationObserver;
    }

    /**
     * isDone() is polled after every delivery, whether success or fallback; returning true stops
     * the client and clears the callback.
     */
    public interface LocationCallback {
        void onFallbackLocation(BDLocation bDLocation);

        boolean isDone();

        void onLocationUpdate(BDLocation bDLocation);
    }

    public class LocationReceiver extends BDAbstractLocationListener {

        @Override
        public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {
            super.onConnectHotSpotMessage(connectWifiMac, hotSpotState);
        }

        @Override
        public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
            super.onLocDiagnosticMessage(locType, diagnosticType, diagnosticMessage);
        }

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Server, network, criteria and offline failures go to onFallbackLocation, just like a
            // null location.
            if (bdLocation != null && bdLocation.getLocType() != BDLocation.TypeServerError && bdLocation.getLocType() != BDLocation.TypeOffLineLocationFail
                    && bdLocation.getLocType() != BDLocation.TypeNetWorkException && bdLocation.getLocType() != BDLocation.TypeCriteriaException) {
                // With no callback set, good fixes are dropped and the client keeps running.
                if (callback != null) {
                    callback.onLocationUpdate(bdLocation);
                    if (callback.isDone()) {
                        stop();
                    }
                }
            } else if (callback != null) {
                // Missing location or a failed fix
                callback.onFallbackLocation(bdLocation);
                if (callback.isDone()) {
                    stop();
                }
            }
        }
    }
}
