/*
 * Closes one web page level. If the web fragment's parent is a FragmentHub, the back press goes to
 * that parent. Otherwise the activity finishes, and a level above 1 is passed back as level minus
 * one in a RESULT_OK intent. A destroyed activity is left alone.
 */
package app.webapp.protocol;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.base.FragmentHub;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import org.json.JSONObject;

@Protocol(name = "CLIENT_EXIT_LEVEL")
public class ExitLevelProtocol extends BaseProtocol {

    public ExitLevelProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String json) {

        handleExitLevel(json);
    }

    public void handleExitLevel(String json) {
        if (CommonUtils2.isActivityDestroyed(activity))
            return;
        // level stays 0 for empty or malformed JSON, which closes only the current level.
        int level = 0;
        try {

            if (!StringUtils3.isEmpty(json)) {
                JSONObject jsnObj = new JSONObject(json);
                level = jsnObj.optInt("level", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs in finally, so closing happens even when parsing throws.
            if (getWebFragment().getParentFragment() instanceof FragmentHub) {
                ((FragmentHub) getWebFragment().getParentFragment()).onBackPressed();
            } else {
                // For example, level 3 finishes with RESULT_OK and level 2 in the result, while
                // level 1 or below sets no result.
                if (level > 1) {
                    Intent data = new Intent();
                    data.putExtra("level", level - 1);
                    activity.setResult(Activity.RESULT_OK, data);
                }
                activity.finish();
            }
        }
    }
}
