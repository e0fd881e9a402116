/*
 * Lets the web page replace the toolbar's left button with a custom icon button, or restore the
 * default one. It holds two left action views taken from the WebToolbar under R.id.title. These
 * are set by the four-argument constructor or by onViewCreated, and execute needs them set before
 * it runs. With show 1 and an icon, the second action shows a density-matched icon and calls
 * client.performOption with the page's option on click. With show 1 and no icon, both actions are
 * hidden, and any other show value restores the first. After a successful parse, pull is enabled
 * on whichever fragment is available.
 */
package app.webapp.protocol;

import android.app.Activity;
import android.view.View;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.mobile.webapp.ui.toolbar.WebActionView;
import com.elnoren.mobile.webapp.ui.toolbar.WebToolbar;
import com.elnoren.ocr.R;
import com.gartetor.ui.WebClient;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.base2.util.StringUtils2;
import app.util2.CommonUtils2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义左标题按钮协议
 */
@Protocol(name = "CLIENT_CUSTOM_LEFTBTN")
public class CustomLeftButtonProtocol extends BaseProtocol {
    /**
     * Default left action. It is visible when the page does not ask for a custom button.
     */
    public WebActionView leftWebAction;
    /**
     * Custom left action that shows the page-supplied icon and sends the page's option when
     * clicked.
     */
    public WebActionView leftWebAction2;

    /**
     * Fragment given to the four-argument constructor. It is used only when the inherited
     * webFragment is null.
     */
    public WebAppViewerFragment webAppFragment;

    public CustomLeftButtonProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String json) {
        try {
            JSONObject jsObject = new JSONObject(json);
            int isShow = jsObject.optInt("show");
            if (isShow == 1) {
                final String option = jsObject.optString("option");
                JSONObject iconObj = jsObject.optJSONObject("icon");
                if (iconObj != null) {
                    // getJSONObject throws JSONException when "android" is missing, which skips
                    // the rest of execute, including the pull setting.
                    JSONObject androidObj = iconObj.getJSONObject("android");
                    String sourceIcon = androidObj.optString("icon");
                    String hdIcon = androidObj.optString("iconHd");

                    // Each icon URL falls back to the other, so one is enough. For example, icon
                    // "a.png" with no iconHd uses "a.png" for both densities.
                    hdIcon = StringUtils2.isEmpty(hdIcon) ? sourceIcon : hdIcon;
                    sourceIcon = StringUtils2.isEmpty(sourceIcon) ? hdIcon : sourceIcon;

                    // Screens with a density above 2 get the HD icon; all others get the normal
                    // one.
                    if (activity.getResources().getDisplayMetrics().density > 2) {
                        CommonUtils2.loadImage2(activity, hdIcon, leftWebAction2.getIcon(), 0);
                    } else {
                        CommonUtils2.loadImage2(activity, sourceIcon, leftWebAction2.getIcon(), 0);
                    }

                    // option is final and captured, so the click sends this call's value; a later
                    // call installs a new listener in its place.
                    leftWebAction2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NBSActionInstrumentation.onClickEventEnter(view, this);
                            client.performOption(option);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    // The icon view inside the action is made visible together with the action
                    // itself.
                    leftWebAction2.getIcon().setVisibility(View.VISIBLE);
                    leftWebAction2.setVisibility(View.VISIBLE);
                    leftWebAction.setVisibility(View.GONE);
                } else {
                    leftWebAction2.setVisibility(View.GONE);
                    leftWebAction.setVisibility(View.GONE);
                }
            } else {
                leftWebAction2.setVisibility(View.GONE);
                leftWebAction.setVisibility(View.VISIBLE);
            }

            // The inherited webFragment takes precedence. This runs for every show value once
            // parsing succeeds.
            if (webFragment != null) {
                webFragment.setPullEnabled(true);
            } else if (webAppFragment != null) {
                webAppFragment.setPullEnabled(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Resolves both left actions from titleBar right away, so execute works before onViewCreated
     * runs.
     */
    public CustomLeftButtonProtocol(Activity activity, View titleBar, WebClient webClient,
                                    WebAppViewerFragment webAppViewerFragment) {
        super(activity, webClient);
        WebToolbar toolbar = titleBar.findViewById(R.id.title);
        this.leftWebAction = toolbar.getLeftWebAction();
        this.leftWebAction2 = toolbar.getLeftWebAction2();
        this.webAppFragment = webAppViewerFragment;
    }

    /**
     * Re-reads both left actions from a newly created title bar. webAppFragment is left unchanged.
     */
    @Override
    public void onViewCreated(View titleBar) {
        super.onViewCreated(titleBar);
        WebToolbar toolbar = titleBar.findViewById(R.id.title);
        this.leftWebAction = toolbar.getLeftWebAction();
        this.leftWebAction2 = toolbar.getLeftWebAction2();
    }
}
