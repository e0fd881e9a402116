package app.mobile.main.study.home.recommend.jsbridge;

import android.webkit.WebView;

import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;

import app.home.recommend.RecommendFilterFragment;
import app.util2.StringUtils3;
import app.webapp.bridge.action.JsBridgeAction;

import org.json.JSONObject;

/**
 * 网页卡片切换频道：{"id": ..., "channel": ...} reloads the filter page's list for that channel
 * with the default sort.
 */
public class ChannelAction extends JsBridgeAction {

    public RecommendFilterFragment fragment;

    public ChannelAction(RecommendFilterFragment fragment, WebView webView) {
        super(fragment.getActivity(), webView);
        actionName = "CLIENT_RECOMMEND_CHANNEL";
        this.fragment = fragment;
    }

    @Override
    public void process(String json) {
        if (StringUtils3.isEmpty(json) || !fragment.isAdded()) return;
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (!jsonObject.has("id")) {
                return;
            }
            ChannelItem item = new ChannelItem(jsonObject.optInt("id"), jsonObject.optString("channel"));
            fragment.applyFilter(item, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
