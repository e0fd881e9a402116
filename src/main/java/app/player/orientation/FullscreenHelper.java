package app.player.orientation;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.elnoren.videoplayer.base.ABSBaseVideoPlayer;

/**
 * 横竖屏切换：点击全屏按钮或转动手机时进入/退出全屏播放
 */
public class FullscreenHelper {

    public Activity activity;
    public ABSBaseVideoPlayer player;
    public OrientationEventListener orientationListener;
    // 当前请求的屏幕方向，ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE (0) 为全屏
    public int screenType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    public boolean rotateEnabled = true;

    public FullscreenHelper(Activity activity, ABSBaseVideoPlayer player) {
        this.activity = activity;
        this.player = player;
        orientationListener = new OrientationEventListener(activity.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int rotation) {
                if (!rotateEnabled || rotation == ORIENTATION_UNKNOWN) {
                    return;
                }
                if (rotation <= 30 || rotation >= 330) {
                    // 竖直握持
                    if (screenType == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        exitFullscreen();
                    }
                } else if ((rotation >= 60 && rotation <= 120) || (rotation >= 240 && rotation <= 300)) {
                    // 横向握持
                    if (screenType != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        enterFullscreen();
                    }
                }
            }
        };
        orientationListener.enable();
    }

    /**
     * 是否跟随手机转动切换全屏
     */
    public void setRotateEnabled(boolean enabled) {
        this.rotateEnabled = enabled;
        if (enabled) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }
    }

    public void setEnabled(boolean enabled) {
        setRotateEnabled(enabled);
    }

    public int getScreenType() {
        return screenType;
    }

    public int getState() {
        return screenType;
    }

    /**
     * 全屏与竖屏之间切换
     */
    public void toggleFullscreen() {
        if (screenType == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            exitFullscreen();
        } else {
            enterFullscreen();
        }
    }

    public void enterFullscreen() {
        screenType = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        player.startWindowFullscreen(activity, true, true);
    }

    public void exitFullscreen() {
        screenType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        player.clearFullscreenLayout();
    }

    public void release() {
        orientationListener.disable();
    }
}
