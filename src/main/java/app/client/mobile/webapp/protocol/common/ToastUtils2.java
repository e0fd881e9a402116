package app.client.mobile.webapp.protocol.common;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;

/**
 * Bridge handler for CLIENT_DISMISS_MESSAGE: hides the message CLIENT_DISPLAY_MESSAGE shows.
 */
@Protocol(name = "CLIENT_DISMISS_MESSAGE")
public class ToastUtils2 extends BaseProtocol {

    public ToastUtils2(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        webClient.hideLoading();
    }
}
