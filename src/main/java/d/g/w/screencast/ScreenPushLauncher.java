/*
 * Static entry points that start the screen-push flows by building launcher helpers and calling
 * start on them. launchShareWithCode and launchListShareWithFlag, and so the two shortcuts that
 * call them, drop a call that CommonUtils.isFastClick(500L) reports as too soon after the last
 * one; dispatchCommand and launchNamedShare have no such guard.
 */
package d.g.w.screencast;

import android.content.Context;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.attachment.bean.AttShareTeacherScreenData;

import java.util.List;

/**
 * 屏幕推送启动器
 * 负责处理推屏流程的发起
 */
public class ScreenPushLauncher {
    
    /**
     * 启动推屏（使用默认值 -1）
     */
    public static void launchShare(Context context, AttShareTeacherScreenData data) {
        // -1 is passed as the status when the caller gives none.
        launchShareWithCode(context, data, -1);
    }
    
    /**
     * 启动推屏（指定参数）
     */
    public static void launchShareWithCode(Context context, AttShareTeacherScreenData data, int status) {
        if (CommonUtils.isFastClick(500L)) {
            return;
        }
        new ScreenShareLauncher(context, data, status).start();
    }
    
    /**
     * 启动列表推屏
     */
    public static void launchListShare(Context context, String name, List<String> ips) {
        launchListShareWithFlag(context, name, ips, false);
    }
    
    /**
     * 启动列表推屏（指定标志）
     */
    public static void launchListShareWithFlag(Context context, String name, List<String> ips, boolean useIntranet) {
        if (CommonUtils.isFastClick(500L)) {
            return;
        }
        new StudentShowLauncher(context, name, ips, useIntranet).start();
    }
    
    public static void dispatchCommand(Context context, int cmd, String name, String ip) {
        // Forwards straight to ScreenShareLauncher.stopScreenShare with the command as given.
        ScreenShareLauncher.stopScreenShare(context, cmd, name, ip);
    }

    public static void launchNamedShare(Context context, String serviceName, List<String> ips, boolean dual, String pushType) {
        // Starts at once, without the fast-click check.
        new ScreenConnectHelper(context, serviceName, ips, dual, pushType).start();
    }
}
