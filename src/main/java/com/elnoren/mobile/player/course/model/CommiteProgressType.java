package com.elnoren.mobile.player.course.model;

/**
 * 提交播放进度的类型；序号就是提交给服务器的 isdrag 值（1 为拖动）
 */
public enum CommiteProgressType {
    TYPE_PLAYING,
    TYPE_DRAG,
    TYPE_PAUSE,
    TYPE_START,
    TYPE_COMPLETE
}
