package app.client.mobile.webapp.protocol.course;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

/**
 * 页面（如资源库）选好了附件：把页面内容作为 "value" 交回打开它的界面并关闭页面；
 * 编辑面板收到后以 CLIENT_WEB_EXTRAINFO 转给它的页面
 */
@Protocol(name = "CLIENT_ATTACHMENT_SELECTED")
public class AttachmentSelectedProtocol extends BaseProtocol {

    public AttachmentSelectedProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
        // Only a page opened for a result has someone to hand the selection to.
        if (StringUtils3.isEmpty(data) || getActivity().getCallingActivity() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("value", data);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}
