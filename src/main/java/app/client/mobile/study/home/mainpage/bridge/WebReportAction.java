package app.client.mobile.study.home.mainpage.bridge;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import app.home.recommend.cache.RecommendRefreshTimer;
import app.util2.StringUtils3;
import app.webapp.bridge.action.JsBridgeAction;

import org.json.JSONObject;

/**
 * 网页卡片统计上报：{"key": ..., "cataid": ...} reports that the page's resource was viewed,
 * like the list's own recommend items.
 */
public class WebReportAction extends JsBridgeAction {

    public Fragment fragment;

    public WebReportAction(Fragment fragment, WebView webView) {
        super(fragment.getActivity(), webView);
        actionName = "CLIENT_RECOMMEND_REPORT";
        this.fragment = fragment;
    }

    @Override
    public void process(String json) {
        if (StringUtils3.isEmpty(json)) return;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String key = jsonObject.optString("key");
            String cataid = jsonObject.optString("cataid");
            if (StringUtils3.isEmpty(key) || StringUtils3.isEmpty(cataid)) {
                return;
            }
            RecommendRefreshTimer.logRecommendView(key, cataid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
