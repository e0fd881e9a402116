/*
 * Reports a preloadNoteIgnore analytics event through MobclickAgent, using the application from
 * AppLifecycleManager as its context.
 */
package app.preload;

import com.umeng.analytics.MobclickAgent;

import app.base.lifecycle.AppLifecycleManager;

public class PreloadEvents {

    public static void logPreloadIgnore(){
        MobclickAgent.onEvent(AppLifecycleManager.getInstance().getApplication(),"preloadNoteIgnore");
    }
}
