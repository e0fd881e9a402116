/*
 * Builds cache keys for preload tasks and checks connectivity before PreloadManager dispatches
 * work.
 */
package app.preload.pool;

import android.app.Application;

import com.elnoren.mobile.webapp.preload.PreloadTask;

import app.base.lifecycle.AppLifecycleManager;
import app.base2.util.StringUtils2;

public class PreloadKeys {

    public static String buildCacheKey(PreloadTask.PreloadType type, String bid){
        if (type != null && StringUtils2.isNotEmpty(bid)){
            // If type.value() returned x and bid were 42, the key would be x_42; a null type or an
            // empty bid gives null.
            return type.value() + "_" + bid;
        }
        return null;
    }

    public static String buildTaskKey(PreloadTask task){
        if (task != null){
            return buildCacheKey(task.getType(),task.getKey());
        }
        return null;
    }

    public static boolean isNetworkConnected(){
        Application application = AppLifecycleManager.getInstance().getApplication();
        // Counts as offline while the application is not yet available.
        return application != null && StringUtils2.isNetworkConnected(application);
    }
}
