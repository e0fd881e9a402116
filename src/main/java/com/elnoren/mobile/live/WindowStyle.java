package com.elnoren.mobile.live;

/**
 * 窗口大小状态
 * How the live picture is laid out: NORMAL in its 16:9 area above the chat, LARGE over the whole
 * screen.
 */
public enum WindowStyle {
    NORMAL,
    LARGE
}
