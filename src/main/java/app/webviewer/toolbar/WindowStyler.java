/*
 * Sets the status bar colour through StatusBarUtil, using either a fixed default colour or one
 * supplied by the caller. When the app's protection mode is active, the current protection level
 * is passed along as an extra argument.
 */
package app.webviewer.toolbar;

import android.view.Window;

import app.base.lifecycle.AppLifecycleManager;
import app.main.base.statusbar.StatusBarUtil;

/**
 * Window样式处理器
 * 职责：状态栏颜色
 */
public class WindowStyler {
    
    /**
     * 应用默认状态栏
     */
    public void applyDefaultStatusBar(Window window) {
        // The default call passes false as the last flag, while the custom-colour call passes
        // true.
        if (AppLifecycleManager.getInstance().isProtectionActive()) {
            StatusBarUtil.setStatusBarColor(window, 
                    AppLifecycleManager.getInstance().getProtectionLevel(), 
                    0xfff35d4c, false);
        } else {
            StatusBarUtil.setStatusBarColor(window, 0xfff35d4c, false);
        }
    }
    
    /**
     * 应用自定义颜色状态栏
     */
    public void applyStatusBarColor(Window window, int color) {
        if (AppLifecycleManager.getInstance().isProtectionActive()) {
            StatusBarUtil.setStatusBarColor(window, 
                    AppLifecycleManager.getInstance().getProtectionLevel(), 
                    color, true);
        } else {
            StatusBarUtil.setStatusBarColor(window, color, true);
        }
    }
}
