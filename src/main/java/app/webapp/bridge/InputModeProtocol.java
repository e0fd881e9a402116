/*
 * Sets how the activity window reacts to the soft keyboard from the page's inputMode value, either
 * adjustResize or adjustPan, compared after trimming and ignoring case. A missing key or any other
 * value leaves the window as it is, and a parse failure is only logged.
 */
package app.webapp.bridge;

import android.app.Activity;
import android.view.WindowManager;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

@Protocol(name = "CLIENT_ANDROID_INPUT_MODE")
public class InputModeProtocol extends BaseProtocol {

    public static final String MODE_ADJUST_RESIZE = "adjustResize";
    public static final String MODE_ADJUST_PAN = "adjustPan";

    public InputModeProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String executor) {
        try {
            JSONObject jsonObject = new JSONObject(executor);
            // The null fallback means a missing inputMode skips both branches instead of comparing
            // an empty string.
            String inputMode = jsonObject.optString("inputMode", null);
            if (inputMode != null) {
                if (inputMode.trim().equalsIgnoreCase(MODE_ADJUST_RESIZE)) {
                   getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                } else if (inputMode.trim().equalsIgnoreCase(MODE_ADJUST_PAN)) {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
