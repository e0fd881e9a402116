/*
 * Shows a native calculator keyboard for a web input box and scrolls the page so the box stays
 * visible. onInvoke reads value, name and height from JSON, stores the height plus
 * EXTRA_HEIGHT_DP, and opens the calculator on the UI thread with this object as its listener. The
 * calculator calls sendValue to forward values to JavaScript and adjustForKeyboard to scroll the
 * content. The active flag limits that scroll to once per invocation.
 */
package app.webapp.bridge;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.elnoren.lib_calculator_api.CommonParams;
import com.elnoren.lib_calculator_api.ICalculatorServices;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import base.lib.keyboard.KeyboardListener;
import app.util2.Logger2;
import d.g.w.filepicker.bridge.BaseProtocol;
import app.punch.quick.NavigationBarUtils;
import app.router.ServiceRouter;

import org.json.JSONObject;

@Protocol(name = "CLIENT_SHOW_CUSTOM_KEYBOARD")
@NBSInstrumented
public class CustomKeyboardProtocol extends BaseProtocol implements KeyboardListener {
    /**
     * Added to the height the page sends, so 250 is stored as 260.
     */
    public static final float EXTRA_HEIGHT_DP = 10;
    public final Activity activity;
    public float keyboardHeight;
    /**
     * Set by each invocation and cleared after the one scroll, or when parsing fails.
     */
    public boolean active = true;

    public CustomKeyboardProtocol(Activity activity, WebClient client) {
        super(activity, client);
        this.activity = activity;
    }

    @Override
    public void sendValue(String value) {
        try {
            JSONObject json = new JSONObject();
            json.put("value", value);

            // Sends {"value": ...} under this protocol's name; errors are only logged.
            this.sendToJs(this.getProtocolName(), NBSJSONObjectInstrumentation.toString(json));
        } catch (Exception e) {
            Logger2.error(this.getProtocolName(), Log.getStackTraceString(e));
        }
    }

    @Override
    public void onInvoke(String params) {
        try {
            active = true;
            JSONObject temp = new JSONObject(params);
            // getString throws when value, name or height is missing, and parseFloat throws on a
            // non-numeric height; either way the catch clears active and no calculator opens.
            String value = temp.getString("value");
            String boxLabel = temp.getString("name");
            keyboardHeight = Float.parseFloat(temp.getString("height")) + EXTRA_HEIGHT_DP;

            // Opening the calculator is posted to the UI thread.
            activity.runOnUiThread(() -> {
                ServiceRouter.getInstance().getService(ICalculatorServices.class).openCalculator(activity,buildParams(value,boxLabel),this);
            });

        } catch (Exception ex) {
            active = false;
            Logger2.error(this.getProtocolName(), Log.getStackTraceString(ex));
        }
    }

    @Override
    public void adjustForKeyboard(String tag, int flag) {
        // Does nothing when no invocation is pending or the screen is in full-screen mode.
        if (active && !ScreenState.isFullScreen()) {
            float score = 0f;
            float screenHeight = ScreenState.getScreenHeight();
            DisplayMetrics dm = new DisplayMetrics();
            Display display = activity.getWindowManager().getDefaultDisplay();
            display.getRealMetrics(dm);

            if (NavigationBarUtils.isNavigationBarShown(activity)) {
                // Example: real height 2340, flag 800 and a 120 navigation bar give webviewH 1420;
                // with screenHeight 2200 and keyboardHeight 260, score is 2200 - 1420 + 260 =
                // 1040.
                flag += NavigationBarUtils.getNavigationBarHeight(activity);
            }

            float webviewH = dm.heightPixels - flag;
            if (webviewH < screenHeight) {
                score = screenHeight - webviewH + keyboardHeight;
            } else if (webviewH >= screenHeight) {
                score = screenHeight - webviewH + keyboardHeight;
            }

            ScreenState.getInstance().getContentView().scrollBy(0, (int) score);
            // Cleared so later callbacks do not scroll again until the next onInvoke.
            active = false;
        }
    }

    private CommonParams buildParams(String value, String label){
        CommonParams params = new CommonParams();
        params.setValue(value);
        params.setInputBoxLabel(label);
        return params;
    }
}
