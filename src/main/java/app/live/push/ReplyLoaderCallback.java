package app.live.push;

import android.content.Context;

/**
 * 回放启动前的占用检查
 * A replay plays on the shared player, so it cannot start while the user's own live is being
 * pushed from the floating window.
 */
public class ReplyLoaderCallback {

    /**
     * True while the floating window pushes the user's own stream.
     */
    public static boolean isBusy() {
        return CastHelper.getActiveType() == CastHelper.TYPE_PUSH;
    }

    /**
     * Asks whether to go back to the running live instead.
     */
    public static void handleBusy(Context context) {
        CastHelper.showCastDialog(context);
    }
}
