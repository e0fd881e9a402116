/*
 * Opens the VR screen. The page's raw argument goes into an args bundle unparsed as vrParam,
 * together with the current web page title as title; blank input does nothing.
 */
package app.webapp.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.vr.VrActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

/**
 * 打开VR页面
 */
@Protocol(name = "CLIENT_VR_COMPONENT")
public class VrProtocol extends BaseProtocol {
    public VrProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    private void openVrActivity(String vrModel){
        Intent intent = new Intent(activity, VrActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("vrParam", vrModel);
        // webClient and its WebView are dereferenced without a null check, so both must be set
        // when execute runs.
        bundle.putString("title", webClient.getWebView().getTitle());
        intent.putExtra("args",bundle);
        activity.startActivity(intent);
    }

    @Override
    public void execute(String executor) {
        if(StringUtils3.isBlank(executor)){
            return;
        }

        openVrActivity(executor);
    }

}
