package app.client.mobile.webapp.protocol.resource;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.webkit.WebLink;
import com.gartetor.ui.WebClient;

import app.share.webpage.WebPageSharer;
import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

/**
 * 转发页面信息：把当前页面连同页面给的摘录（extract）和转发信息（webinfo）写成笔记转发
 */
@Protocol(name = "CLIENT_TRANSFER_INFO")
public class TransferInfoProtocol extends BaseProtocol {

    public TransferInfoProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        if (StringUtils3.isEmpty(params) || client == null || client.getWebView() == null) {
            return;
        }
        WebLink page = new WebLink();
        page.setUrl(client.getWebView().getUrl());
        page.setTitle(client.getWebView().getTitle());
        WebPageSharer.shareFromJson(activity, page, params);
    }
}
