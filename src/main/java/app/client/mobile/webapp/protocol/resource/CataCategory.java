package app.client.mobile.webapp.protocol.resource;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.util2.StringUtils3;
import app.webapp.bridge.action.SubscribeResAction;
import d.g.w.filepicker.bridge.BaseProtocol;

/**
 * 订阅（认领）资源：交给 SubscribeResAction 处理，结果以同名协议回传页面
 */
@Protocol(name = "CLIENT_SUBSCRIBE_RES")
public class CataCategory extends BaseProtocol {

    public SubscribeResAction subscribeAction;

    public CataCategory(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        if (StringUtils3.isEmpty(params) || client == null) {
            return;
        }
        if (subscribeAction == null) {
            subscribeAction = new SubscribeResAction(activity, getLifecycleOwner(), client.getWebView());
        }
        subscribeAction.process(params);
    }
}
