package app.client.mobile.webapp.protocol.course;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.popup2.FunManager;
import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

/**
 * 课堂操作日志：页面的日志记录交给课堂功能上传
 */
@Protocol(name = "CLIENT_ICLASS_OPT_LOG")
public class IClassOptLogProtocol extends BaseProtocol {

    public IClassOptLogProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
        if (StringUtils3.isEmpty(data)) {
            return;
        }
        FunManager.getInstance().uploadLog(getActivity(), data);
    }
}
