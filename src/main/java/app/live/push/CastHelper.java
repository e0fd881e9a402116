package app.live.push;

import android.content.Context;
import android.content.DialogInterface;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.live.LiveController;
import com.elnoren.mobile.live.LiveParams;

import app.imaging.GsonProvider;
import app.util2.ToastUtils2;

/**
 * 直播浮窗状态
 * Answers the screens that would open another live or live page whether a live is already
 * running in the floating window (held by LiveManager), of which kind, and shows the hint or
 * brings that live back to the front. Only one live runs at a time.
 */
public class CastHelper {
    /**
     * The floating live plays someone's stream; a stream can be switched into it.
     */
    public static final int TYPE_PLAY = 1;
    /**
     * The floating live pushes the user's own stream.
     */
    public static final int TYPE_PUSH = 2;

    public static final String ACTIVE_TIP = "正在直播中，请先关闭当前直播";

    public static boolean isActive() {
        return LiveManager.getInstance().getLiveController() != null;
    }

    public static boolean isCasting() {
        return isActive();
    }

    public static boolean isBusy() {
        return isActive();
    }

    public static boolean isRunning() {
        return isActive();
    }

    public static boolean isCastEnabled() {
        return isActive();
    }

    /**
     * TYPE_PLAY or TYPE_PUSH for the running live, 0 when none runs.
     */
    public static int getActiveType() {
        LiveController controller = LiveManager.getInstance().getLiveController();
        if (controller == null) {
            return 0;
        }
        return controller.getLiveStreamer() != null ? TYPE_PUSH : TYPE_PLAY;
    }

    public static int getCastMode() {
        return getActiveType();
    }

    public static int getMode() {
        return getActiveType();
    }

    public static int getCastStatus() {
        return getActiveType();
    }

    /**
     * Brings the live of the floating window back to its full screen.
     */
    public static void open(Context context) {
        LiveController controller = LiveManager.getInstance().getLiveController();
        if (controller == null) {
            return;
        }
        LiveParams liveParams = controller.getLiveParams();
        if (liveParams == null) {
            return;
        }
        LiveLauncher.startLiveOrFloat(context, "live", GsonProvider.getGson().toJson(liveParams), liveParams,
                liveParams.getLiveTitle(), true);
    }

    public static void openCastPanel(Context context) {
        open(context);
    }

    public static void startCast(Context context) {
        open(context);
    }

    public static void openCastSetting(Context context) {
        open(context);
    }

    public static void showActiveTip(Context context) {
        ToastUtils2.show(context, ACTIVE_TIP);
    }

    public static void showCastTip(Context context) {
        showActiveTip(context);
    }

    public static void showCastBusyHint(Context context) {
        showActiveTip(context);
    }

    public static void showCastingNotice(Context context) {
        showActiveTip(context);
    }

    public static void showCastingTip(Context context) {
        showActiveTip(context);
    }

    public static void showCastingHint(Context context) {
        showActiveTip(context);
    }

    public static void showRunningHint(Context context) {
        showActiveTip(context);
    }

    public static void showBusyTip(Context context) {
        showActiveTip(context);
    }

    /**
     * Asks whether to go back to the running live.
     */
    public static void showCastDialog(final Context context) {
        CustomerDialog dialog = new CustomerDialog(context);
        dialog.setTitleText(ACTIVE_TIP)
                .setOkButton("查看", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        open(context);
                    }
                });
        dialog.show();
    }
}
