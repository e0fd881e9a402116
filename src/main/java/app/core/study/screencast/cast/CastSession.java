package app.core.study.screencast.cast;

import android.os.Handler;
import android.os.Looper;

import com.elnoren.study.screencast.ClassCastScreenManager;

import app.core.study.screencast.cast.event.WsEvent;
import app.core.study.screencast.cast.socket.WsClient;
import app.core.study.screencast.cast.socket.WsClientManager;
import app.core.study.screencast.cast.socket.listener.WsListener;

import org.json.JSONObject;

/**
 * A running cast of one user: while started it reads the cast service's messages from the
 * websocket and takes their screen state ({"cmd":"screenState","state":n}) into
 * ClassCastScreenManager, so a cast ended on the classroom screen ends on the phone too.
 */
public class CastSession {
    public static final String CMD_SCREEN_STATE = "screenState";

    private final String puid;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WsClient client;
    private boolean started;

    private final WsListener listener = new WsListener() {
        @Override
        public void onWsEvent(WsEvent event) {
            if (event.isMessage()) {
                handleMessage(event.getMessage());
            }
        }
    };

    public CastSession(String puid) {
        this.puid = puid;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        CastState.getInstance().setActive(key(), true);
        client = WsClientManager.getInstance().getClient();
        if (client == null) {
            client = WsClientManager.getInstance().createClient(puid);
        }
        client.addListener(listener);
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        if (client != null) {
            client.removeListener(listener);
            client = null;
        }
        CastState.getInstance().setActive(key(), false);
    }

    private String key() {
        return "session:" + puid;
    }

    private void handleMessage(String message) {
        try {
            JSONObject object = new JSONObject(message);
            if (CMD_SCREEN_STATE.equals(object.optString("cmd"))) {
                final int state = object.optInt("state", 0);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ClassCastScreenManager.getInstance().setState(state);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
