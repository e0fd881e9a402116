/*
 * Opens or closes the screen-casting socket at the web page's request. A request with
 * socketControl 0 disconnects ScreenCastSocket and stops there. Before stopping, it reinitialises
 * ScreenCastManager with the application when ClassCastScreenManager reports status 0. Any other
 * request connects the socket with the teaUid value when that value is non-empty. Empty input is
 * ignored, and parse errors are printed.
 */
package app.webapp.bridge2;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

import app.base.lifecycle.AppLifecycleManager;
import app.base2.util.StringUtils2;
import d.g.w.filepicker.bridge.BaseProtocol;
import app.core.study.screencast.cast.ScreenCastManager;
import app.core.screencast.socket.client.ScreenCastSocket;

/**
 * 连接（断开） webSocket
 */
@Protocol(name = "CLIENT_OPEN_WEBSOCKET")
public class OpenWebSocketProtocol extends BaseProtocol {


    public OpenWebSocketProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleData(String data) {
        if (!StringUtils2.isEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                if (object.has("socketControl")){// 这个字段即webSocket的开启与关闭
                    int socketControl = object.optInt("socketControl");
                    // Any other socketControl value, or a missing one, falls through to the
                    // connect path below.
                    if (socketControl == 0){// 断开连接
                        ScreenCastSocket.getInstance().disconnect();
                        if (ClassCastScreenManager.getInstance().getStatus()==0) {
                            ScreenCastManager.getInstance().init(AppLifecycleManager.getInstance().getApplication());
                        }
                        return;
                    }
                }

                String identity = object.optString("teaUid");
                // Without a teaUid nothing connects, and an existing connection is left as it is.
                if (!StringUtils2.isEmpty(identity)) {
                    ScreenCastSocket.getInstance().connect(identity);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
