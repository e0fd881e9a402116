/*
 * Answers CLIENT_SUBSCRIPTION_MARKET by opening a resource market screen chosen from the JSON
 * params. Empty params open the market activity itself. Params with hasSubItem 1 and a positive
 * folderId open a fragment container that shows the market fragment for that folder, with a
 * slide-in transition. Any other params do nothing, and a JSON parse error is only printed.
 */
package app.webapp.jsbridge.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.market.ResourceMarketActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.api.ApiUrls;
import app.mobile.study.resource.market.ResourceMarketFragment;
import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

@Protocol(name = "CLIENT_SUBSCRIPTION_MARKET")
public class OpenSubscriptionMarketAction extends BaseProtocol {

    public OpenSubscriptionMarketAction(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String params) {
        // 参数: {'hasSubItem':..,'folderName':..,'folderId':..}
        if (StringUtils3.isEmpty(params)) {
            activity.startActivity(new Intent(activity, ResourceMarketActivity.class));
        } else {
            try {
                JSONObject paramsObj = new JSONObject(params);
                // optInt returns 0 for a missing or non-numeric key, so hasSubItem must be present
                // and equal to 1.
                if (paramsObj.optInt("hasSubItem") == 1) {
                    String folderName = paramsObj.optString("folderName");
                    int folderId = paramsObj.optInt("folderId");
                    // A folderId of 0, a negative one or a missing one stops here; for example
                    // {"hasSubItem":1,"folderName":"A","folderId":12} passes and builds the market
                    // URL for folder 12.
                    if (folderId > 0) {
                        Intent intent = new Intent(activity, FragmentContainerActivity.class);
                        intent.putExtra("url", ApiUrls.getRecMarketsUrl((Context) activity, (long) folderId));
                        // folderName is an empty string when the key is absent, because optString
                        // returns "" for missing keys.
                        intent.putExtra("title", folderName);
                        intent.putExtra("fragment", ResourceMarketFragment.class.getName());
                        activity.startActivity(intent);
                        // This runs right after startActivity so that the new screen slides in
                        // from the right while the current one fades out.
                        getActivity().overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
