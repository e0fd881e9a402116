/*
 * Locks or unlocks the current web page from the JSON field forbiddenFlag. A value of 1 locks the
 * page and any other value unlocks it. Blank input changes nothing, and malformed JSON is caught
 * and printed.
 */
package app.webapp.protocol;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.util2.StringUtils3;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_SWIPE_EXIT")
public class SwipeExitProtocol extends BaseProtocol {

    public SwipeExitProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String json) {

        setSwipeForbidden(json);

    }

    public void setSwipeForbidden(String json) {

        // isBlank also rejects whitespace-only input.
        if (StringUtils3.isBlank(json)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing forbiddenFlag reads as 0, which unlocks the page.
            int forbiddenFlag = jsonObject.optInt("forbiddenFlag", 0);

            if (forbiddenFlag == 1) {

                // The inherited webFragment is preferred, with getWebFragment as a fallback; if
                // both are null the lock state is left unchanged.
                if (webFragment != null) {
                    webFragment.setPageLocked(true);
                } else if (getWebFragment() != null) {
                    getWebFragment().setPageLocked(true);
                }

            } else {
                if (webFragment != null) {
                    webFragment.setPageLocked(false);
                } else if (getWebFragment() != null) {
                    getWebFragment().setPageLocked(false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
