package app.live.push;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.elnoren.mobile.live.LiveService;

/**
 * Frees the shared live player when the screens that use it go away.
 */
public class ReaderSettings {

    /**
     * Called when a live screen is destroyed: the player is released unless the floating live
     * window still plays on it.
     */
    public static void release(Activity activity) {
        LiveManager manager = LiveManager.getInstance();
        manager.setDestroyed(true);
        if (manager.needRelease()) {
            manager.release();
        }
    }

    /**
     * Called on logout: closes the floating live window and releases the player, so the next
     * account starts without the live of the previous one.
     */
    public static void reset(Application application) {
        application.stopService(new Intent(application, LiveService.class));
        LiveManager manager = LiveManager.getInstance();
        manager.setLiveController(null);
        manager.setDestroyed(true);
        manager.release();
    }
}
