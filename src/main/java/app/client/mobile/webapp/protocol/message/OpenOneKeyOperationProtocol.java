package app.client.mobile.webapp.protocol.message;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.client.mobile.webapp.protocol.course.OpenActiveRepositoryProtocol;

/**
 * 打开一键操作：客户端没有这个界面，页面给了 url 时以网页打开，否则告诉页面打不开（status 0）
 */
@Protocol(name = "CLIENT_OPEN_ONEKEYOPERATION")
public class OpenOneKeyOperationProtocol extends OpenActiveRepositoryProtocol {

    public OpenOneKeyOperationProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }
}
