package com.elnoren.mobile.rklive;

/**
 * 直播视频窗口样式：NORMAL 为竖屏小窗，LARGE 为横屏全屏
 */
public enum RkWindowStyle {
    NORMAL,
    LARGE
}
