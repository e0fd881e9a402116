package app.client.mobile.webapp.protocol.course;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

/**
 * 设置配置：客户端没有这个界面，页面给了 url 时以网页打开，否则告诉页面打不开（status 0）
 */
@Protocol(name = "CLIENT_SETTING_CONFIG")
public class SettingConfigProtocol extends OpenActiveRepositoryProtocol {

    public SettingConfigProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }
}
