package app.client.mobile.webapp.protocol.common;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.util2.StringUtils3;

import org.json.JSONObject;

/**
 * Bridge handler for CLIENT_GYROSCOPE_ROTATE_CHANGE: with "enable" 1 the page gets the rotation
 * rates of the gyroscope ("x", "y", "z" in rad/s) as they change, until it sends "enable" 0 or
 * the page is paused. A device without gyroscope answers "result" 0.
 */
@Protocol(name = "CLIENT_GYROSCOPE_ROTATE_CHANGE")
public class GyroscopeRotateProtocol extends BaseProtocol {

    public SensorManager sensorManager;
    public Sensor gyroscope;
    public boolean enabled;
    public boolean registered;

    public SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() != Sensor.TYPE_GYROSCOPE) {
                return;
            }
            try {
                JSONObject json = new JSONObject();
                json.put("result", 1);
                json.put("x", event.values[0]);
                json.put("y", event.values[1]);
                json.put("z", event.values[2]);
                sendResult(json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public GyroscopeRotateProtocol(Activity activity, WebClient client) {
        super(activity, client);
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        }
    }

    @Override
    public void handle(String params) {
        int enable = 1;
        if (!StringUtils3.isEmpty(params)) {
            try {
                enable = new JSONObject(params).optInt("enable", 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        enabled = enable == 1;
        if (!enabled) {
            unregister();
            return;
        }
        if (gyroscope == null) {
            enabled = false;
            sendResult("{\"result\":0}");
            return;
        }
        register();
    }

    private void register() {
        if (!registered && gyroscope != null) {
            registered = sensorManager.registerListener(listener, gyroscope, SensorManager.SENSOR_DELAY_UI);
        }
    }

    private void unregister() {
        if (registered) {
            sensorManager.unregisterListener(listener, gyroscope);
            registered = false;
        }
    }

    @Override
    public void onResume() {
        if (enabled) {
            register();
        }
    }

    @Override
    public void onPause() {
        unregister();
    }

    @Override
    public void destory() {
        enabled = false;
        unregister();
    }
}
