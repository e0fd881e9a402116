/*
 * Closes the hosting activity when the page calls CLIENT_ABANDON_FLAG. It sets RESULT_OK first if
 * the JSON carries abandonFlag 1. Nothing happens when the activity is already destroyed or is the
 * main tab activity.
 */
package app.webapp.protocol;

import android.app.Activity;

import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import org.json.JSONObject;

@Protocol(name = "CLIENT_ABANDON_FLAG")
public class AbandonFlagProtocol extends BaseProtocol {

    public AbandonFlagProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }


    @Override
    public void execute(String json) {

        closeIfAbandoned(json);

    }

    public void closeIfAbandoned(String json) {
        if (CommonUtils2.isActivityDestroyed(activity))
            return;

        // The main tab activity is never finished by this call.
        if (activity instanceof MainTabActivity) {
            return;
        }
        try {

            // flag stays 0 for empty input, a missing key or malformed JSON.
            int flag = 0;
            if (!StringUtils3.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                flag = jsonObject.optInt("abandonFlag", 0);
            }

            // Only the exact value 1 sets the result. For example, {"abandonFlag":2} finishes the
            // activity without setting a result.
            if (flag == 1) {
                activity.setResult(Activity.RESULT_OK);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs in finally, so the activity finishes even when parsing throws.
            activity.finish();
        }
    }
}
