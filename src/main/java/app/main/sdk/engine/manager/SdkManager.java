package app.main.sdk.engine.manager;

import android.content.Context;

import app.base.lifecycle.AppLifecycleManager;
import app.live.push.LivePlayer;

/**
 * 直播引擎的初始化入口
 * Builds the shared live player with the application context before a live or replay screen
 * starts, so the screen finds the engine ready.
 */
public class SdkManager {

    public static class SingletonHolder {
        public static final SdkManager INSTANCE = new SdkManager();
    }

    public static SdkManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public SdkManager() {
    }

    /**
     * Builds the player if there is none yet; a player that already exists is kept.
     */
    public void init() {
        Context context = AppLifecycleManager.getInstance().getContext();
        if (context == null) {
            return;
        }
        LivePlayer.getInstance().initPlayer(context);
    }
}
