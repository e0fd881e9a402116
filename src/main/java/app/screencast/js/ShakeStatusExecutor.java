/*
 * Detects phone shakes with the accelerometer and reports them to the page. The constructor looks
 * up the SensorManager and the default accelerometer. execute reads "enable": 1 registers the
 * sensor listener, and any other value unregisters it. A reading that passes the threshold on any
 * axis sends {"shakeState":1}, but only while shaking is enabled and the page is not paused.
 * onPause marks the page paused and unregisters the listener. onResume marks the page active and
 * registers the listener again.
 */
package app.screencast.js;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 摇一摇执行器.
 *
 */

@Protocol(name = "CLIENT_SHAKE_STATUS")
public class ShakeStatusExecutor extends BaseProtocol {
    /**
     * The last "enable" value, defaulting to 0. The sensor callback checks it before sending.
     */
    public int shakeState;
    public SensorManager sensorManager;
    public ShakeSensorListener listener;
    public Sensor accelerometer;
    /**
     * Starts at -1, is set to 1 in onPause and to 0 in onResume. Results are sent only while it is
     * not 1.
     */
    public int pageState = -1;

    public ShakeStatusExecutor(Activity activity, WebClient client) {
        super(activity, client);
        initSensor();
    }

    private void initSensor() {
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    public void execute(String params) {
        applyConfig(params);
    }

    private void applyConfig(String params) {
        try {
            JSONObject json = new JSONObject(params);
            shakeState = json.optInt("enable");
            if (shakeState == 1) {
                registerShakeListener();
            } else {
                unregisterShakeListener();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If put fails, the error is printed and the object is returned without that field.
     */
    private String buildShakeJson(int state) {
        JSONObject object = new JSONObject();
        try {
            object.put("shakeState", state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }


    public class ShakeSensorListener implements SensorEventListener {
        /**
         * Compared with the absolute value of each raw accelerometer axis. For example, x = 18
         * triggers a result, while 16 on all three axes does not.
         */
        private final static int threshold = 17;

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                if ((Math.abs(x) > threshold || Math.abs(y) > threshold || Math.abs(z) > threshold)) {
                    if (shakeState == 1 && pageState != 1) {
                        // Every reading over the threshold sends its own result; nothing here
                        // limits how often that happens.
                        sendResult(buildShakeJson(1));
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    private void registerShakeListener() {
        // An existing listener is reused. Unregistering clears the field, so the next register
        // creates a fresh listener.
        if (listener == null) {
            listener = new ShakeSensorListener();
        }
        sensorManager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void unregisterShakeListener() {
        if (listener != null) {
            sensorManager.unregisterListener(listener, accelerometer);
            listener = null;
        }
    }

    @Override
    public void destory() {
        super.destory();
    }

    @Override
    public void onPause() {
        super.onPause();
        ShakeStatusExecutor.this.pageState = 1;
        unregisterShakeListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        ShakeStatusExecutor.this.pageState = 0;
        // Registers even when shakeState is not 1, but the callback still sends nothing in that
        // case.
        registerShakeListener();
    }

}
