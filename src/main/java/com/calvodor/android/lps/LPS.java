package com.calvodor.android.lps;

import android.content.Context;
import android.content.Intent;

import com.calvodor.android.lps.util.ZalveToLog;

import java.util.HashMap;
import java.util.Map;

/**
 * One LPS (long push connection) of a given type: an MQTT connection (NPSConnect) that the
 * server uses to push messages. The connection reports to RKPushNotifyService, which hands the
 * events to the listener registered for the type. RKPushService keeps the process running while
 * a connection works.
 */
public class LPS {

    public static final String TAG = "LPS";

    public static Context sContext;
    public static final Map<String, RKPushMessageListener> listeners = new HashMap<String, RKPushMessageListener>();

    public final String type;
    public NPSConnect connect;

    public LPS(String type) {
        this.type = type;
    }

    /**
     * The connection logs through the foundation log, whose debug lines show only in debug mode.
     */
    public static void setDebug(boolean debug) {
        com.calvodor.foundation.common.util.ZalveToLog.setDebug(debug);
    }

    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void registerNPSMessageListener(String type, RKPushMessageListener listener) {
        synchronized (listeners) {
            listeners.put(type, listener);
        }
    }

    public static void unregisterNPSMessageListener(String type) {
        synchronized (listeners) {
            listeners.remove(type);
        }
    }

    /**
     * Creates the connection of this type; an earlier one is closed first.
     */
    public synchronized void init(Context context, String clientId, String ip, String port, String password, String topic) {
        ZalveToLog.d(TAG, "init--type=" + type + ", clientId=" + clientId + ", host=" + ip + ":" + port);
        if (sContext == null) {
            setContext(context);
        }
        if (connect != null) {
            connect.disconnect();
        }
        connect = new NPSConnect(sContext, type);
        connect.setOnRemoveListener(new NPSConnect.OnRemoveListener() {
            @Override
            public void onRemove(NPSConnect removed) {
                synchronized (LPS.this) {
                    if (connect == removed) {
                        connect = null;
                    }
                }
            }
        });
    }

    /**
     * Connects to ip:port as clientId and subscribes to topic.
     */
    public synchronized void startLPS(String clientId, String ip, String port, String password, String topic) {
        if (connect == null) {
            init(sContext, clientId, ip, port, password, topic);
        }
        sContext.startService(new Intent(sContext, RKPushService.class));
        connect.connect(ip, port, clientId, password, topic);
    }

    public synchronized void unInit() {
        if (connect != null) {
            connect.disconnect();
            connect = null;
        }
        if (sContext != null) {
            sContext.stopService(new Intent(sContext, RKPushService.class));
        }
    }

    public synchronized ConnectState getConnectState() {
        return connect == null ? ConnectState.DISCONNECT : connect.getConnectState();
    }

    /**
     * Hands one event intent of a connection to the listener of its type.
     */
    public static void dispatch(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String type = intent.getType();
        RKPushMessageListener listener;
        synchronized (listeners) {
            listener = listeners.get(type);
        }
        if (listener == null) {
            ZalveToLog.w(TAG, "dispatch--no listener for type " + type + ", action " + intent.getAction());
            return;
        }
        String action = intent.getAction();
        if ("lps.message.receive".equals(action)) {
            listener.onReciveMessage(type, intent.getStringExtra("lps.message.key"));
        } else if ("lps.auth.result.broadcast".equals(action)) {
            listener.onReciveAuthResult(type, intent.getBooleanExtra("key.auth.result", false));
        } else if ("lps.connection.state.change".equals(action)) {
            listener.onConnectionChange(type, ConnectState.valueOf(intent.getIntExtra("key.connection.state.int", 0)));
        }
    }
}
