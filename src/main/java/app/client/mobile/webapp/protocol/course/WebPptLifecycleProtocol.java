package app.client.mobile.webapp.protocol.course;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.client.mobile.webapp.protocol.page.WebLifecycleProtocol;

/**
 * 网页 PPT 的生命周期：页面注册后，每次页面显示或离开时告知页面（state 1 显示，0 离开）
 */
@Protocol(name = "CLIENT_WEB_PPTLIFECYCLE")
public class WebPptLifecycleProtocol extends WebLifecycleProtocol {

    public WebPptLifecycleProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }
}
