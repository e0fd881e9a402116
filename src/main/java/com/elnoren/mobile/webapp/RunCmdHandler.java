package com.elnoren.mobile.webapp;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.elnoren.mobile.R;
import com.landicorp.android.band.LDBandControllerProxy;

import app.util2.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs band commands one at a time on its own thread, since the band's calls block until the band
 * answers. A command while the band is not connected goes to CmdListener.onDisconnect, so the
 * manager can reconnect and dispatch it again; otherwise the band's answer goes to
 * CmdListener.onResult as {"cmd", "result" 1, "data"}, or {"cmd", "result" 0, "msg"} when the band
 * gives none. Listener calls arrive on the main thread.
 */
public class RunCmdHandler extends Handler {
    public static final String TAG = "RunCmdHandler";

    public Context context;
    public LDBandControllerProxy controller;
    public CmdListener cmdListener;
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public RunCmdHandler(Context context, String threadName) {
        super(startThread(threadName));
        this.context = context;
    }

    private static Looper startThread(String threadName) {
        HandlerThread thread = new HandlerThread(threadName);
        thread.start();
        return thread.getLooper();
    }

    public void setController(LDBandControllerProxy controller) {
        this.controller = controller;
    }

    public void setCmdListener(CmdListener cmdListener) {
        this.cmdListener = cmdListener;
    }

    /**
     * Queues the command; commands run in the order they were queued.
     */
    public void runCmd(int cmd, ExecutorData data) {
        obtainMessage(cmd, data).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        int cmd = msg.what;
        LDBandControllerProxy controller = this.controller;
        if (controller == null || !controller.isDeviceConnect()) {
            Logger2.debug(TAG, "band not connected, cmd = " + cmd);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (cmdListener != null) {
                        cmdListener.onDisconnect();
                    }
                }
            });
            return;
        }
        String answer = controller.sendCommand(cmd);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", cmd);
            if (answer != null) {
                jsonObject.put("result", 1);
                jsonObject.put("data", answer);
            } else {
                jsonObject.put("result", 0);
                jsonObject.put("msg", context.getString(R.string.lakala_band_no_answer));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String result = jsonObject.toString();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cmdListener != null) {
                    cmdListener.onResult(result);
                }
            }
        });
    }

    /**
     * Drops the queued commands and ends the thread.
     */
    public void quit() {
        removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        getLooper().quit();
    }

    public interface CmdListener {
        /**
         * The band's answer to a command, as JSON for the page.
         */
        void onResult(String s);

        /**
         * A command came while the band was not connected.
         */
        void onDisconnect();
    }
}
