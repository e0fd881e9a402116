/*
 * Handles the CLIENT_OPEN_RES bridge call. It turns the JSON params into a Resource with
 * ResourceParser and tags it with the current page URL as referer. The resource is then opened
 * through ResourceOpener, which is given the fragment so login can be handled first. Repeated taps
 * for the same callbackId are dropped, and every failure is only printed.
 */
package app.webapp.dalnetia;

import android.app.Activity;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.launch.ResourceOpener;
import app.launch.ResourceParser;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

/**
 * 打开资源
 */
@Protocol(name = "CLIENT_OPEN_RES")
public class OpenResProtocol extends BaseProtocol {

    public ResourceOpener resourceOpener = new ResourceOpener();

    public OpenResProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        // The fast-click check is keyed on this call's callbackId, so a quick second request from
        // the same page action is ignored.
        if(CommonUtils.isFastClick(callbackId)){
            return;
        }
        try {
            JSONObject data = new JSONObject(params);
            Resource resource = ResourceParser.parse(data);
            // The referer is read from the live WebView at handling time, so it reflects whatever
            // page is showing then.
            resource.setReferer(client.getWebView().getUrl());
            resourceOpener.openResourceWithLogin(getFragment().getContext(), getFragment(), resource);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
