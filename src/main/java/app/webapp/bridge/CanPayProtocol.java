/*
 * Answers the web page's pay-capability query with "1" through invokeJs, but only when
 * AppConfig.payEnabled is set and a web client exists; otherwise no reply is sent.
 */
package app.webapp.bridge;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.util2.AppConfig;
import d.g.w.filepicker.bridge.BaseProtocol;

/**
 * @description 是否可支付的协议
 */
@Protocol(name = "CLIENT_CAN_PAY")
public class CanPayProtocol extends BaseProtocol {

    public CanPayProtocol(Activity activity, WebClient client) {
        super(activity, client);
        // Set to the same name as the annotation, since invokeJs uses it as the callback name.
        protocolName = "CLIENT_CAN_PAY";
    }

    @Override
    public void onInvoke(String params) {
        if(AppConfig.payEnabled){
            if(webClient != null){
                webClient.invokeJs(protocolName,"1");
            }
        }
    }
}
