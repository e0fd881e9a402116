package app.core.mobile.live;

import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.mobile.live.LiveController;

import app.live.push.LiveManager;
import app.util2.ToastUtils2;

/**
 * The state of the live window: whether one is on screen and what it shows. Only one live window
 * may be open at a time.
 */
public class LiveWindowManager {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_PLAYER = 1;   // 观看直播
    public static final int TYPE_STREAMER = 2; // 推流直播

    public static boolean isShowing() {
        LiveController controller = LiveManager.getInstance().getLiveController();
        return controller != null && controller.getWindowToken() != null;
    }

    /**
     * TYPE_PLAYER while a live is watched, TYPE_STREAMER while one is pushed, else TYPE_NONE.
     */
    public static int getShowingType() {
        LiveController controller = LiveManager.getInstance().getLiveController();
        if (controller == null || !isShowing()) {
            return TYPE_NONE;
        }
        if (controller.getLiveStreamer() != null) {
            return TYPE_STREAMER;
        }
        return controller.getLivePlayer() != null ? TYPE_PLAYER : TYPE_NONE;
    }

    public static void showCloseTip(Context context) {
        ToastUtils2.show(context, context.getString(R.string.live_close_window_tip));
    }
}
