package com.zalveto.rtcengine.constants;

/**
 * Which camera of the device is meant: the front (facing the user) or the back one.
 */
public enum ZalveToRTCEngineCamera
{
    FRONT,
    BACK
}
