/*
 * Opens one of three group screens, chosen by listType in the page's JSON. A value of 1 opens a
 * container activity hosting GroupCategoryFragment, and 2 opens the group market web page inside
 * GroupInSupermaketActivity. Any other value opens GroupListActivity with the showGroupPlaza flag.
 * Nothing is returned to the page.
 */
package app.group.protocol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.GroupCate;
import com.elnoren.mobile.group.GroupInSupermaketActivity;
import com.elnoren.mobile.group.branch.GroupListActivity;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import group.topic.detail.GroupCategoryFragment;

import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_GROUPLIST")
public class OpenGroupListProtocol extends BaseProtocol {

    public OpenGroupListProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            // Both keys default to 0, so params such as {"showGroupPlaza":1} with no listType fall
            // to the last branch and open the group list with the flag set to 1.
            int listType = jsonObject.optInt("listType", 0);
            int showGroupPlaza = jsonObject.optInt("showGroupPlaza", 0);
            if (listType == 1) {
                openGroupContainer();
            } else if (listType == 2) {
                // Load type, title, url and toolbar type are fixed values handed to the market
                // screen inside WebViewerParams.
                WebViewerParams webViewerParams = new WebViewerParams();
                webViewerParams.setLoadType(1);
                webViewerParams.setTitle("小组");
                webViewerParams.setUrl("http://group.portal.example/app/circle/market");
                webViewerParams.setToolbarType(2);
                openMarket(webViewerParams);
            } else {
                openV2Groups(showGroupPlaza);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openV2Groups(int showGroupPlaza) {
        Intent intent = new Intent(activity, GroupListActivity.class);
        intent.putExtra("showGroupPlaza", showGroupPlaza);
        activity.startActivity(intent);
    }

    private void openMarket(WebViewerParams webViewerParams) {
        Intent intent = new Intent(getActivity(), GroupInSupermaketActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("webViewerParams",webViewerParams);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    /**
     * The hosted fragment is named by class name in the "class" extra, and its arguments travel as
     * a nested Bundle under "data".
     */
    private void openGroupContainer() {
        GroupCate cate = new GroupCate();
        cate.setCateName("小组");
        cate.setIspublic(0);
        Intent intent = new Intent(getActivity(), ContainerFragmentActivity.class);
        intent.putExtra("class", GroupCategoryFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShowTopBar", true);
        bundle.putSerializable("cate", cate);
        intent.putExtra("data", bundle);
        activity.startActivity(intent);
    }
}
