package com.elnoren.mobile.rklive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.OrientationEventListener;

import app.base.lifecycle.BaseActivity;

/**
 * 融科直播/回看页的基类：监听网络变化，跟随重力感应切换横竖屏
 */
public class RkBaseLiveActivity extends BaseActivity {
    public static final int ORIENTATION_PORTRAIT = 0;
    public static final int ORIENTATION_LANDSCAPE = 1;
    public static final int ORIENTATION_REVERSE_LANDSCAPE = 2;

    public ScreenOrientation forwardButton;
    private OrientationEventListener orientationListener;
    private boolean networkRegistered;
    private int sensorOrientation = ORIENTATION_PORTRAIT;

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            boolean hasNetwork = info != null && info.isConnected();
            boolean isMobile = hasNetwork && info.getType() == ConnectivityManager.TYPE_MOBILE;
            onNetworkChanged(hasNetwork, isMobile);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forwardButton = new ScreenOrientation();
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int degree) {
                if (degree == ORIENTATION_UNKNOWN) {
                    return;
                }
                int target;
                if (degree > 350 || degree < 10) {
                    target = ORIENTATION_PORTRAIT;
                } else if (degree > 80 && degree < 100) {
                    target = ORIENTATION_REVERSE_LANDSCAPE;
                } else if (degree > 260 && degree < 280) {
                    target = ORIENTATION_LANDSCAPE;
                } else {
                    return;
                }
                // 只在手机实际转动时跟随，按钮切换的方向保持到下一次转动
                if (target != sensorOrientation) {
                    sensorOrientation = target;
                    forwardButton.change(target);
                }
            }
        };
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        networkRegistered = true;
    }

    @Override
    public void onDestroy() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
        if (networkRegistered) {
            unregisterReceiver(networkReceiver);
            networkRegistered = false;
        }
        super.onDestroy();
    }

    /**
     * 网络变化
     *
     * @param hasNetwork 是否有网络
     * @param isMobile   是否为移动网络（播放前需提示流量）
     */
    public void onNetworkChanged(boolean hasNetwork, boolean isMobile) {
    }

    public void onScreenPortrait() {
    }

    public void onScreenLandscape() {
    }

    public void onScreenReverseLandscape() {
    }

    /**
     * 当前屏幕方向，切换时设置页面方向并通知页面
     */
    public class ScreenOrientation {
        private int orientation = ORIENTATION_PORTRAIT;

        void change(int target) {
            if (target == orientation) {
                return;
            }
            orientation = target;
            if (target == ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                onScreenLandscape();
            } else if (target == ORIENTATION_REVERSE_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                onScreenReverseLandscape();
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                onScreenPortrait();
            }
        }

        public boolean isReverse() {
            return orientation == ORIENTATION_REVERSE_LANDSCAPE;
        }

        /**
         * 从反向横屏回到竖屏
         */
        public void backFromReverse() {
            change(ORIENTATION_PORTRAIT);
        }

        public void backToPortrait() {
            change(ORIENTATION_PORTRAIT);
        }

        /**
         * 竖屏切横屏，横屏切回竖屏
         */
        public void toggleOrientation() {
            change(orientation == ORIENTATION_PORTRAIT ? ORIENTATION_LANDSCAPE : ORIENTATION_PORTRAIT);
        }
    }
}
