/*
 * Vibrates the device for a duration chosen by the web page, with 200 ms as the default. The
 * milliseconds key overrides it, and empty or malformed params keep 200. Zero or negative values
 * skip the vibration. Failures while getting or using the vibrator service are swallowed, so the
 * call never throws.
 */
package app.webapp.bridge;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.base2.util.StringUtils2;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

@Protocol(name = "CLIENT_SENSOR_VIBRATOR")
public class VibratorProtocol extends BaseProtocol {

    public VibratorProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void onInvoke(String params) {
        long milliseconds = 200L;
        if (StringUtils2.isNotEmpty(params)) {
            try {
                JSONObject jsonObj = new JSONObject(params);
                milliseconds = jsonObj.optLong("milliseconds", 200L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (milliseconds > 0L) {
            try {
                // A null fragment, a detached activity or a missing service ends in the empty
                // catch below.
                Vibrator m_Vibrator = (Vibrator) getFragment().getActivity().getApplication().getSystemService(Context.VIBRATOR_SERVICE);  //振动
                m_Vibrator.vibrate(milliseconds);
            } catch (Throwable ignored) {
            }
        }
    }
}
