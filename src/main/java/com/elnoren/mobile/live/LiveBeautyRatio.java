package com.elnoren.mobile.live;

/**
 * 美颜参数
 * The beauty settings of the pusher, each from 0 to 1: skin smoothing (grind), whitening and
 * ruddiness.
 */
public class LiveBeautyRatio {
    public float grindRatio = 0.5f;
    public float whitenRatio = 0.5f;
    public float ruddyRatio = 0.5f;
}
