package app.core.study.screencast.cast;

import android.content.Context;
import android.content.Intent;

import com.elnoren.study.screencast.websocket.ScreenCastService;

/**
 * App-wide screen cast housekeeping: the context the cast service starts from, whether that
 * service runs, and the control mode of the cast panels (0 idle, 1 and 2 while the user drags
 * one of the two controls, e.g. progress and volume), so screen updates don't fight the drag.
 */
public class ScreenCastManager {
    public static final int MODE_NONE = 0;

    private static volatile ScreenCastManager instance;

    private Context appContext;
    private volatile boolean serviceRunning;
    private volatile int mode = MODE_NONE;

    public static ScreenCastManager getInstance() {
        if (instance == null) {
            synchronized (ScreenCastManager.class) {
                if (instance == null) {
                    instance = new ScreenCastManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the application context and resets the control mode.
     */
    public void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        mode = MODE_NONE;
    }

    /**
     * Starts the cast service (websocket and session) unless it already runs.
     */
    public void startService(Context context) {
        init(context);
        if (appContext == null || serviceRunning) {
            return;
        }
        Intent intent = new Intent(appContext, ScreenCastService.class);
        appContext.startService(intent);
    }

    public void setServiceRunning(boolean running) {
        serviceRunning = running;
    }

    public boolean isServiceRunning() {
        return serviceRunning;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Same as setMode, named as the media control panel calls it.
     */
    public void setControlState(int state) {
        setMode(state);
    }

    /**
     * Same as setMode, named as the image viewer calls it.
     */
    public void setCastMode(int castMode) {
        setMode(castMode);
    }

    /**
     * Same as setMode, named as the image compare screen calls it.
     */
    public void setOperationMode(int operationMode) {
        setMode(operationMode);
    }
}
