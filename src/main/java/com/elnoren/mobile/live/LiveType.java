package com.elnoren.mobile.live;

/**
 * 直播类型
 * Whether a panel serves a running live (PLAY) or the replay of one (REPLAY).
 */
public enum LiveType {
    PLAY,
    REPLAY
}
