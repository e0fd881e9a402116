package app.client.mobile.study.home.mainpage.bridge;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import app.util2.StringUtils3;
import app.web.WebLauncher;
import app.webapp.bridge.action.JsBridgeAction;

import org.json.JSONObject;

/**
 * 网页卡片打开链接：{"url": ..., "title": ...} opens the address in a new web page.
 */
public class WebNavigateAction extends JsBridgeAction {

    public Fragment fragment;

    public WebNavigateAction(Activity activity, Fragment fragment, WebView webView) {
        super(activity, webView);
        actionName = "CLIENT_OPEN_URL";
        this.fragment = fragment;
    }

    @Override
    public void process(String json) {
        if (StringUtils3.isEmpty(json) || !fragment.isAdded()) return;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String url = jsonObject.optString("url");
            if (StringUtils3.isEmpty(url)) {
                url = jsonObject.optString("webUrl");
            }
            if (StringUtils3.isEmpty(url)) {
                return;
            }
            WebLauncher.launch(fragment, jsonObject.optString("title"), url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
